package com.st.stm32cube.ide.mcu.projecttree.registry;

import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.projecttree.core.IMxUProjectTreeGenerator;

import org.eclipse.core.resources.IProject;

/**
 * Gives the project tree generator of the projects that it handles, null for the others.
 */
public interface IMCUProjectTreeProvider {

	public IMxUProjectTreeGenerator getProjectTreeGenerator(IProject project, ITargetObject target);
}
