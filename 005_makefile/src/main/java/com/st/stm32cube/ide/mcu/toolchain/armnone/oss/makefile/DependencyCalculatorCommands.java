/*
 * Rewrites the GCC dependency-generation options from the CDT base class so that every -MT option
 * names the make rule's own target ($@) instead of a fixed path. All other options pass through
 * unchanged.
 */
package com.st.stm32cube.ide.mcu.toolchain.armnone.oss.makefile;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.makegen.gnu.DefaultGCCDependencyCalculator2Commands;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public class DependencyCalculatorCommands extends DefaultGCCDependencyCalculator2Commands {

	public DependencyCalculatorCommands(
			IPath oldDepFilePath,
			IResource buildResource,
			IBuildObject buildObject,
			ITool currentTool,
			IPath relativePathToTop) {
		super(oldDepFilePath, buildObject, currentTool, relativePathToTop);
	}

	public DependencyCalculatorCommands(
			IPath oldDepFilePath,
			IBuildObject buildObject,
			ITool currentTool,
			IPath relativePathToTop) {
		// Delegates to the five-argument constructor with no build resource.
		this(oldDepFilePath, null, buildObject, currentTool, relativePathToTop);
	}

	@Override
	public String[] getDependencyCommandOptions() {
		String[] depOptions = super.getDependencyCommandOptions();
		// A null array or null elements are left as they are. Matches are replaced in the array
		// returned by the base class, so an option like -MT"src/main.o" becomes -MT"$@".
		if (depOptions != null) {
			for (int i =0; i < depOptions.length; i++) {
				// Use the make target ($@) as the dependency target name
				if(depOptions[i] != null && depOptions[i].startsWith("-MT")) {
					depOptions[i] = "-MT\"$@\"";
				}
			}
		}
		return depOptions;
	}
}
