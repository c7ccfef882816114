/*
 * Finds the project in a hierarchical tree that owns a primary-inputs config, by reading the
 * config's core mode from the adapter and looking up the tree by that mode's CPU and the mode
 * itself.
 */
package com.st.stm32cube.ide.common.services.adapted.core.primaryinputs;

import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import org.eclipse.core.resources.IProject;

public class PrimaryInputsVsProjectTreeMatcher {

	public static IProject getProject(final IPrimaryInputsIdeAdapter primaryInputsIdeAdapter,
			final String primaryInputsConfigName, final HierarchicalProjectTree projectTree) {

		final CpuCoreMode coreMode = primaryInputsIdeAdapter.getCoreMode(primaryInputsConfigName);

		final IProject project = projectTree.getProject(coreMode.getCore().getCpu(), coreMode);

		return project;
	}

}
