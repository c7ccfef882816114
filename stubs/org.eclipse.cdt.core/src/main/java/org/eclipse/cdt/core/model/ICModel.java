/* STAND-IN for CDT: the C model of the workspace. */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

public interface ICModel {

	/**
	 * @return the C project of that name, null when the workspace has no such open project
	 */
	public default ICProject getCProject(String name) {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		return project.isOpen() ? () -> project : null;
	}
}
