/* STAND-IN for CDT: the build information of a project. */
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedBuildInfo {

	public IManagedProject getManagedProject();

	public IConfiguration getDefaultConfiguration();
}
