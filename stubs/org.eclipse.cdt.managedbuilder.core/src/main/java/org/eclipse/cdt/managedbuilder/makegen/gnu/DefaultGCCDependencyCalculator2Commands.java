/*
 * STAND-IN for CDT: the options that make gcc write the dependency file of a source file while
 * compiling it. Without a build resource the makefile generator writes an explicit rule for the
 * file, so the options name its .d and .o files; otherwise they use make's $@.
 */
package org.eclipse.cdt.managedbuilder.makegen.gnu;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public class DefaultGCCDependencyCalculator2Commands {

	private final IPath source;
	private final IResource resource;
	private final IBuildObject buildContext;
	private final ITool tool;
	private final IPath topBuildDirectory;

	public DefaultGCCDependencyCalculator2Commands(IPath source, IResource resource, IBuildObject buildContext, ITool tool,
			IPath topBuildDirectory) {
		this.source = source;
		this.resource = resource;
		this.buildContext = buildContext;
		this.tool = tool;
		this.topBuildDirectory = topBuildDirectory;
	}

	public DefaultGCCDependencyCalculator2Commands(IPath source, IBuildObject buildContext, ITool tool, IPath topBuildDirectory) {
		this(source, null, buildContext, tool, topBuildDirectory);
	}

	/** Whether the options hold no file name, so that one pattern rule serves every file. */
	public boolean areCommandsGeneric() {
		return resource != null;
	}

	public String[] getDependencyCommandOptions() {
		if (areCommandsGeneric()) {
			return new String[] { "-MMD", "-MP", "-MF\"$(@:%.o=%.d)\"", "-MT\"$@\"" };
		}
		IPath file = source.removeFileExtension();
		return new String[] { "-MMD", "-MP", "-MF\"" + file.addFileExtension("d") + "\"", "-MT\"" + file.addFileExtension("o") + "\"" };
	}

	public IPath getSource() {
		return source;
	}

	public ITool getTool() {
		return tool;
	}

	public IBuildObject getBuildContext() {
		return buildContext;
	}

	public IPath getTopBuildDirectory() {
		return topBuildDirectory;
	}
}
