package com.st.stm32cube.ide.mcu.externaltools.internal.gnutoolsforstm32.v72018q2update;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends Plugin {

	// The shared instance
	private static Activator plugin;

	// The bundle context for this bundle.
	private static BundleContext context;

	// Plug-in ID
	public static final String PLUGIN_ID = "com.st.stm32cube.ide.mcu.externaltools.gnu-tools-for-stm32.7-2018-q2-update";

	/**
	 * Returns the bundle context for this bundle.
	 *
	 * @return the bundle context
	 */
	static BundleContext getContext() {
		return context;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext bundleContext) throws Exception {
		Activator.context = bundleContext;
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		// Cleared on stop so getContext and getUniqueIdentifier no longer refer to a bundle that
		// has stopped.
		context = null;
		plugin = null;
	}

	/**
	 * Return the Plug-in unique ID
	 *
	 * @return the Plug-in unique ID
	 */
	public static String getUniqueIdentifier() {
		// Before start or after stop the shared instance is null, so the fixed PLUGIN_ID is
		// returned instead of the bundle's symbolic name.
		if (getDefault() == null) {
			return PLUGIN_ID;
		}
		return getDefault().getBundle().getSymbolicName();
	}

	/**
	 * Returns the shared instance.
	 *
	 * @return the shared instance
	 */
	private static Activator getDefault() {
		return plugin;
	}

}
