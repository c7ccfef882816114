package com.st.stm32cube.ide.mcu.startup.engine;

import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Puts the startup file of a core into its project.
 */
public interface IMxUStartupGenerator {

	public IMxUStartupInputs getStartupInputs(CpuCoreMode coreMode) throws CoreException;

	/**
	 * @return the startup file of the project
	 */
	public File generate(IMxUStartupInputs startupInputs, IProgressMonitor monitor) throws CoreException;

	public String getStartupFileName();

	public IProject getProject();
}
