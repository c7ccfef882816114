/* STAND-IN for CDT: the C++ project nature, which configures nothing. */
package org.eclipse.cdt.core;

public class CCProjectNature extends CProjectNature {
}
