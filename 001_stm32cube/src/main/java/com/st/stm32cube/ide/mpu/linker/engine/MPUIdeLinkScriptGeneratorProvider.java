/*
 * Creates an MPULinkScriptGenerator for a project only when it has the MPU embedded MCU project
 * nature. Otherwise null is returned, and also when reading the nature throws, after logging, so
 * callers treat null as "not handled here".
 */
package com.st.stm32cube.ide.mpu.linker.engine;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.linker.core.engine.IMxULinkScriptGenerator;
import com.st.stm32cube.ide.mcu.linker.registry.IMCULinkScriptGeneratorProvider;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mpu.linker.MPULinkerPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * MPU link script generator factory
 * 
 * @see IMCULinkScriptGeneratorProvider
 * @see MPULinkScriptGenerator
 */
public class MPUIdeLinkScriptGeneratorProvider implements IMCULinkScriptGeneratorProvider {

	@Override
	public IMxULinkScriptGenerator getLinkScriptGenerator(IProject project, Board board) {
		try {
			// A null nature means another provider must serve this project; a CoreException falls
			// through to the final null.
			if (project.getNature("com.st.stm32cube.ide.mpu.projectnatures.core.MPUEmbeddedMCUProjectNature") == null) { //$NON-NLS-1$
				return null;
			}
			return new MPULinkScriptGenerator(project, board);
		} catch (CoreException e) {
			MCULoggerPlugin.logException(MPULinkerPlugin.getUniqueIdentifier(), e);
		}
		return null;
	}

}
