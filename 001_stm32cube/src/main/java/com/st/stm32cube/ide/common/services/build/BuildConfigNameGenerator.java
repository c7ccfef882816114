package com.st.stm32cube.ide.common.services.build;

import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;

/**
 * Names the build configurations: each project of a tree (one a core and secure mode) names its
 * configurations after the default ones, so that a configuration's name is also its output folder
 * in that project.
 */
public class BuildConfigNameGenerator {

	/**
	 * @return the name of the configuration made from a default one in the project of a core mode
	 */
	public String getBuildConfigName(IProject rootProject, String baseConfigName, ITargetObject target, CpuCoreMode coreMode) {
		return baseConfigName;
	}

	/**
	 * @return the names of the configurations that the setup makes in a project for a target
	 */
	public Set<String> getDefaultBuildConfigNameSet(IProject project, ITargetObject target) {
		Set<String> names = new LinkedHashSet<>();
		for (BuildConfigurationDesc desc : DefaultBuildConfigDescFactory.getDefaultBuildConfigDescList(project, target)) {
			names.add(getBuildConfigName(project, desc.getName(), target, null));
		}
		return names;
	}
}
