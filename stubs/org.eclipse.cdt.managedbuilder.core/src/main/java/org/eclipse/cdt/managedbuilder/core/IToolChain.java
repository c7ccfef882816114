/* STAND-IN for CDT: the tool chain of a configuration and its options. */
package org.eclipse.cdt.managedbuilder.core;

public interface IToolChain extends IHoldsOptions {

	public ITool[] getTools();
}
