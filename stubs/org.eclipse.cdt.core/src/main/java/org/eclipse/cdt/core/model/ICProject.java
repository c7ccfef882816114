/* STAND-IN for CDT: a C project of the model. */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;

public interface ICProject {

	public IProject getProject();

	public default String getElementName() {
		return getProject().getName();
	}
}
