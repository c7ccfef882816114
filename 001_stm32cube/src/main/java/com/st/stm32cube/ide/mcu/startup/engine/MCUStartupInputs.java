/*
 * Startup inputs for an MCU core that add nothing to the abstract base. Project, target and core
 * mode go straight to the base constructor, which may throw CoreException.
 */
package com.st.stm32cube.ide.mcu.startup.engine;

import com.st.stm32cube.ide.mcu.productdb.core.ITargetPart;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * The startup inputs of an MCU core.
 */
public class MCUStartupInputs extends MxUStartupInputsAbstract {

	public MCUStartupInputs(IProject project, ITargetPart target, CpuCoreMode coreMode) throws CoreException {
		super(project, target, coreMode);
	}
}
