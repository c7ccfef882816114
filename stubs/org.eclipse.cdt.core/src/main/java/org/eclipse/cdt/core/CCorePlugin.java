/* STAND-IN for CDT: the core plug-in, which makes C projects and hands out the model and the index manager. */
package org.eclipse.cdt.core;

import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class CCorePlugin extends Plugin {

	public static final String PLUGIN_ID = "org.eclipse.cdt.core";

	private static CCorePlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static CCorePlugin getDefault() {
		return plugin;
	}

	/**
	 * Creates the project from its description when it does not exist, and opens it.
	 */
	public IProject createCDTProject(IProjectDescription description, IProject projectHandle, IProgressMonitor monitor)
			throws CoreException {
		if (!projectHandle.exists()) {
			projectHandle.create(description, monitor);
		}
		if (!projectHandle.isOpen()) {
			projectHandle.open(monitor);
		}
		return projectHandle;
	}

	public CoreModel getCoreModel() {
		return CoreModel.getDefault();
	}

	public static IIndexManager getIndexManager() {
		return IIndexManager.INSTANCE;
	}
}
