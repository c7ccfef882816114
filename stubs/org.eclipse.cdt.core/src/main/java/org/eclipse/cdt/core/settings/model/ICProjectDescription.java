/* STAND-IN for CDT: the C project description, which holds the build data of the project. */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;

public interface ICProjectDescription {

	public IProject getProject();

	/** The build data of the project: the managed-build side keeps its configurations there. */
	public Object getBuildData();

	public void setBuildData(Object buildData);
}
