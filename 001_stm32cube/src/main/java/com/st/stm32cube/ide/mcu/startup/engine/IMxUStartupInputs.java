package com.st.stm32cube.ide.mcu.startup.engine;

import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import org.eclipse.core.resources.IProject;

/**
 * Interface for any setting to be used in a MCU Startup generator
 */
public interface IMxUStartupInputs {

	/**
	 * @return <code>project</code> Project for paremeters to be set for
	 */
	public IProject getProject();

	/**
	 * @return <code>board</code> Board for parameters to be set for
	 */
	public Board getBoard();

	/**
	 * @return <code>coreMode</code> CPU/Core mode for parameters to be set for
	 */
	public CpuCoreMode getCoreMode();

	/**
	 * @return <code>sourceFile</code> External source file when provided, <code>null</code> otherwise
	 */
	public String getSourceFile();

	/**
	 * Sets the <code>sourceFile</code> file to be used for generation.
	 * <i>sourceFile</i> file is e.g. a file already generated with CubeMX for a given target.
	 *
	 * @param sourceFile startup source file
	 */
	public void setSourceFile(String sourceFile);

	/**
	 * These are redeclared so implementations compare by value. MxUStartupInputsAbstract uses
	 * board, core mode, source file and target.
	 */
	@Override
	public int hashCode();

	@Override
	public boolean equals(Object obj);
}
