/* STAND-IN for CDT: gives the description of a project and stores it back. */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface ICProjectDescriptionManager {

	/** @return the stored description of the project, null when it has none */
	public ICProjectDescription getProjectDescription(IProject project, boolean write);

	public ICProjectDescription createProjectDescription(IProject project, boolean loadIfExists) throws CoreException;

	/** Stores the description; its build data is saved by the listeners of the managed build. */
	public void setProjectDescription(IProject project, ICProjectDescription description, boolean force, IProgressMonitor monitor)
			throws CoreException;
}
