/*
 * Runs the resources generator of the inputs with those inputs, then refreshes their project to
 * full depth so the workspace picks up file system changes made during generation; one monitor
 * serves both steps.
 */
package com.st.stm32cube.ide.common.services.resources;

import com.st.stm32cube.ide.mcu.resources.core.engine.IMxUResourcesInputs;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class ResourcesSetupService {

	public ResourcesSetupService() {
	}

	/**
	 * Puts the resources of the inputs' generator into their project.
	 */
	public static void doResourcesSetup(IMxUResourcesInputs resourcesInputs, IProgressMonitor monitor) throws CoreException {
		resourcesInputs.getResourcesGenerator().generate(resourcesInputs, monitor);
		resourcesInputs.getProject().refreshLocal(IResource.DEPTH_INFINITE, monitor);
	}
}
