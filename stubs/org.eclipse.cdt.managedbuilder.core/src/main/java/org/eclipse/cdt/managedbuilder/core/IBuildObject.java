/* STAND-IN for CDT: an object of the build model. */
package org.eclipse.cdt.managedbuilder.core;

public interface IBuildObject {

	public String getId();

	public String getName();
}
