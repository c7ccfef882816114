/* STAND-IN for CDT: what holds options. */
package org.eclipse.cdt.managedbuilder.core;

public interface IHoldsOptions extends IBuildObject {

	public IOption[] getOptions();

	/** @return the option of that id, null when none is set */
	public IOption getOptionBySuperClassId(String superClassId);
}
