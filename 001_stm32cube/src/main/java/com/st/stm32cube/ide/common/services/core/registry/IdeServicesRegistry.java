/*
 * Loads the IDE services contributed on the extension point once, when getInstance is first
 * called, and returns the same read-only list afterwards. Each contribution's "class" attribute is
 * instantiated and cast to IIdeService. A failure to create or cast is logged under the services
 * plug-in id, and that contribution is left out.
 */
package com.st.stm32cube.ide.common.services.core.registry;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.IdeServicesPlugin;
import com.st.stm32cube.ide.common.services.core.IIdeService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Loader of the IDE services registered on the extension point
 * {@value #EXTENSION_POINT_ID}.
 */
public class IdeServicesRegistry {

	public static final String EXTENSION_POINT_ID = "com.st.stm32cube.ide.common.services.ideServices"; //$NON-NLS-1$

	/** Singleton instance. */
	private static IdeServicesRegistry fInstance = null;

	/**
	 * Returns the singleton instance.
	 */
	public static IdeServicesRegistry getInstance() {
		// The registry is created lazily on the first call, so the extension registry is read only
		// once.
		if (fInstance == null) {
			fInstance = new IdeServicesRegistry();
		}
		return fInstance;
	}

	private final List<IIdeService> fServices;

	// Private constructor: avoid instantiation
	private IdeServicesRegistry() {
		// An ArrayList keeps the registry's order and keeps equal entries.
		List<IIdeService> services = new ArrayList<>();
		for (IConfigurationElement elem : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
			try {
				services.add((IIdeService) elem.createExecutableExtension("class")); //$NON-NLS-1$
			} catch (CoreException | ClassCastException e) {
				MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
			}
		}
		// getRegisteredIdeServices hands out this view, so callers cannot change the list of
		// services.
		fServices = Collections.unmodifiableList(services);
	}

	/**
	 * Returns the registered IDE services.
	 */
	public Collection<IIdeService> getRegisteredIdeServices() {
		return fServices;
	}
}
