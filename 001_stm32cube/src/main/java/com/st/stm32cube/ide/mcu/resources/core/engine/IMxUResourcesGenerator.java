package com.st.stm32cube.ide.mcu.resources.core.engine;

import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Puts resources (sources, scripts) into the project of a core.
 */
public interface IMxUResourcesGenerator {

	public IMxUResourcesInputs getResourcesInputs(CpuCoreMode coreMode) throws CoreException;

	/**
	 * @return false when a resource could not be put
	 */
	public boolean generate(IMxUResourcesInputs resourcesInputs, IProgressMonitor monitor) throws CoreException;
}
