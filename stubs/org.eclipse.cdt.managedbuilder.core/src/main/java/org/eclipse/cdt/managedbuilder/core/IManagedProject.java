/* STAND-IN for CDT: the managed-build side of a project. */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IResource;

public interface IManagedProject {

	public IResource getOwner();

	public IConfiguration[] getConfigurations();

	public IConfiguration getConfigurationByName(String name);
}
