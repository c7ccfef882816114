package com.st.stm32cube.ide.common.services.core.registry;

import com.st.stm32cube.ide.common.services.build.BuildConfigurationDesc;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetPart;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Gives the default build configurations of the projects that it handles, null for the others.
 */
public interface IDefaultBuildConfigDescProvider {

	public List<BuildConfigurationDesc> getDefaultBuildConfigurationsDesc(IProject project, ITargetPart target);
}
