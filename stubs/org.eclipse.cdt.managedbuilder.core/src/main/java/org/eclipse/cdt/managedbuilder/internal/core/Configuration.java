/* STAND-IN for CDT: a build configuration: a name, the configuration it was made from and its tool chain values. */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

public class Configuration implements IConfiguration {

	private final String id;
	private final String name;
	private final IConfiguration parent;
	private final ToolChain toolChain;
	private final ManagedProject managedProject;

	/** A configuration of a tool chain definition. */
	public Configuration(String id, String name, ToolChain toolChain) {
		this(null, id, name, null, toolChain);
	}

	/** A configuration of a project, made from another one whose values it copies. */
	public Configuration(ManagedProject managedProject, Configuration parent, String id, String name) {
		this(managedProject, id, name, parent, new ToolChain(parent.toolChain));
	}

	public Configuration(ManagedProject managedProject, String id, String name, IConfiguration parent, ToolChain toolChain) {
		this.managedProject = managedProject;
		this.id = id;
		this.name = name;
		this.parent = parent;
		this.toolChain = toolChain;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IConfiguration getParent() {
		return parent;
	}

	@Override
	public IToolChain getToolChain() {
		return toolChain;
	}

	@Override
	public IManagedProject getManagedProject() {
		return managedProject;
	}
}
