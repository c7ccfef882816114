/* STAND-IN for CDT: an option of a tool chain, valued as a string, a string list or a boolean. */
package org.eclipse.cdt.managedbuilder.core;

public interface IOption extends IBuildObject {

	public Object getValue();

	public String getStringValue() throws BuildException;

	public String[] getStringListValue() throws BuildException;

	public boolean getBooleanValue() throws BuildException;
}
