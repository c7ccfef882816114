/*
 * Reads the nature providers contributed on the extension point once, when getInstance is first
 * called, and keeps them for the life of the singleton. For each contribution, its "class"
 * attribute is instantiated and cast to the provider interface. A contribution that fails either
 * step is logged under the project creation plug-in id and left out, so callers only see providers
 * that were created.
 */
package com.st.stm32cube.common.projectcreation.registry;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.MCUProjectCreationPlugin;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Loader of the project nature providers registered on the extension point
 * {@value #EXTENSION_POINT_ID}.
 */
public class MCUProjectCreationRegistry {

	public static final String EXTENSION_POINT_ID = "com.st.stm32cube.common.projectcreation.projectNatureProviders"; //$NON-NLS-1$

	/** Singleton instance. */
	private static MCUProjectCreationRegistry fInstance = null;

	/**
	 * Returns the singleton instance.
	 */
	public static MCUProjectCreationRegistry getInstance() {
		// The instance is made lazily on the first call; later calls return it, so contributions
		// added after that call are not seen.
		if (fInstance == null) {
			fInstance = new MCUProjectCreationRegistry();
		}
		return fInstance;
	}

	private final Set<IMCUProjectCreationNatureProvider> fProviders;

	// Private constructor: avoid instantiation
	private MCUProjectCreationRegistry() {
		// A LinkedHashSet keeps the registry's order of contributions and drops a provider equal
		// to one already added.
		Set<IMCUProjectCreationNatureProvider> providers = new LinkedHashSet<>();
		for (IConfigurationElement elem : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
			try {
				providers.add((IMCUProjectCreationNatureProvider) elem.createExecutableExtension("class")); //$NON-NLS-1$
			} catch (CoreException | ClassCastException e) {
				MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
			}
		}
		// The set is wrapped read-only, so callers of getProjectNatureProviderSet cannot add or
		// remove providers.
		fProviders = Collections.unmodifiableSet(providers);
	}

	/**
	 * Returns the registered project nature providers.
	 */
	public Set<IMCUProjectCreationNatureProvider> getProjectNatureProviderSet() {
		return fProviders;
	}
}
