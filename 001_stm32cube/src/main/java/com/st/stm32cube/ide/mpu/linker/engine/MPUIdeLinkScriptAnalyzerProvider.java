/*
 * Creates an MPULinkScriptAnalyzer for a project only when it has the MPU embedded MCU project
 * nature. Otherwise null is returned, and also when reading the nature throws, after logging, so
 * callers treat null as "not handled here".
 */
package com.st.stm32cube.ide.mpu.linker.engine;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.linker.core.engine.IMxULinkScriptAnalyzer;
import com.st.stm32cube.ide.mcu.linker.registry.IMCULinkScriptAnalyzerProvider;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mpu.linker.MPULinkerPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * MPU link script analyzer factory
 *
 * @see IMCULinkScriptAnalyzerProvider
 * @see MPULinkScriptAnalyzer
 */
public class MPUIdeLinkScriptAnalyzerProvider implements IMCULinkScriptAnalyzerProvider {

	@Override
	public IMxULinkScriptAnalyzer getLinkScriptAnalyzer(IProject project, Board board) {
		try {
			// getNature returns null when the nature is absent, and throws CoreException when the
			// project cannot be queried.
			if (project.getNature("com.st.stm32cube.ide.mpu.projectnatures.core.MPUEmbeddedMCUProjectNature") == null) { //$NON-NLS-1$
				return null;
			}
			return new MPULinkScriptAnalyzer(project, board);
		} catch (CoreException e) {
			MCULoggerPlugin.logException(MPULinkerPlugin.getUniqueIdentifier(), e);
		}
		return null;
	}

}
