/*
 * Supplies the default Debug and Release build configuration descriptions, but only for projects
 * that carry the MPU embedded MCU project nature. Other projects get null. If the nature lookup
 * fails, the error is logged and printed, and null is returned.
 */
package com.st.stm32cube.ide.mpu.linker.core;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.build.BuildConfigurationDesc;
import com.st.stm32cube.ide.common.services.core.registry.IDefaultBuildConfigDescProvider;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetPart;
import com.st.stm32cube.ide.mpu.linker.MPULinkerPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * BuildConfiguration factory for the MPU embedded MCU project
 */
public class MPUDefaultBuildConfigDescProvider implements IDefaultBuildConfigDescProvider {

	/*
	 * Minimal build configuration description list
	 */
	private static final List<BuildConfigurationDesc> minimalBuildConfigDescList = new ArrayList<BuildConfigurationDesc>(){
		{			
			// Debug and Release differ only in the second constructor argument.
			add(new BuildConfigurationDesc("Debug", true, true, false)); //$NON-NLS-1$
			add(new BuildConfigurationDesc("Release", false, true, false)); //$NON-NLS-1$
		}
	};			
	
	@Override
	public List<BuildConfigurationDesc> getDefaultBuildConfigurationsDesc(IProject project, ITargetPart target) {
		try {
			if (!project.hasNature("com.st.stm32cube.ide.mpu.projectnatures.core.MPUEmbeddedMCUProjectNature")) { //$NON-NLS-1$
				return null;
			}
			// The same static list instance is returned on every call, so any change a caller
			// makes is seen by all later callers.
			return minimalBuildConfigDescList;
		} catch (CoreException e) {
			MCULoggerPlugin.logException(MPULinkerPlugin.getUniqueIdentifier(), e);
			e.printStackTrace();
		}
		return null;
	}

	
}
