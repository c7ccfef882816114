/*
 * Adds nothing to its base; the factory returns it when no registered provider gives a generator
 * for the project.
 */
package com.st.stm32cube.ide.mcu.projecttree.core;

import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;

import org.eclipse.core.resources.IProject;

/**
 * The project tree of an MCU project.
 */
public class MCUProjectTreeGenerator extends MxUProjectTreeGeneratorAbstract {

	public MCUProjectTreeGenerator(IProject project, ITargetObject target) {
		super(project, target);
	}
}
