package com.st.stm32cube.ide.mcu.resources.core.engine;

import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import org.eclipse.core.resources.IProject;

/**
 * The inputs of a resources generator for the project of a core; equal inputs are set up once.
 */
public interface IMxUResourcesInputs {

	public IProject getProject();

	public Board getBoard();

	public CpuCoreMode getCoreMode();

	/** The generator that these inputs are for. */
	public IMxUResourcesGenerator getResourcesGenerator();

	@Override
	public int hashCode();

	@Override
	public boolean equals(Object obj);
}
