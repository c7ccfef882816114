/* STAND-IN for CDT: a build configuration of a managed project. */
package org.eclipse.cdt.managedbuilder.core;

public interface IConfiguration extends IBuildObject {

	public IManagedProject getManagedProject();

	public IToolChain getToolChain();

	/** The configuration that this one was made from. */
	public IConfiguration getParent();
}
