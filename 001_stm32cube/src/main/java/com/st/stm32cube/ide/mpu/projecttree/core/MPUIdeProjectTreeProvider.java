package com.st.stm32cube.ide.mpu.projecttree.core;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.projecttree.core.IMxUProjectTreeGenerator;
import com.st.stm32cube.ide.mcu.projecttree.registry.IMCUProjectTreeProvider;
import com.st.stm32cube.ide.mpu.projecttree.MPUProjectTreePlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Main entry point by which an external plug-in can handle the project generation for its own MCU family/serie.
 */

public class MPUIdeProjectTreeProvider implements IMCUProjectTreeProvider {

	/**
	 * Returns null when the project lacks the MPU nature or the nature lookup fails, so callers
	 * must handle null.
	 */
	@Override
	public IMxUProjectTreeGenerator getProjectTreeGenerator(IProject project, ITargetObject target) {

		IProject projectHandle = project;
		try {
			// check that's the project is a MPU project
			if (null == projectHandle
					.getNature("com.st.stm32cube.ide.mpu.projectnatures.core.MPUEmbeddedMCUProjectNature")) {
				return null;
			}
			return new MPUProjectTreeGenerator(projectHandle, target);
		} catch (CoreException e) {
			// The exception is logged but not rethrown, so a failed lookup looks the same as a
			// non-MPU project.
			MCULoggerPlugin.logException(MPUProjectTreePlugin.getUniqueIdentifier(), e);
		}
		return null;
	}

}
