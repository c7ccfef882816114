/* STAND-IN for CDT: a kind of project (executable, static library) and its base configurations. */
package org.eclipse.cdt.managedbuilder.core;

public interface IProjectType extends IBuildObject {

	public IConfiguration[] getConfigurations();
}
