package com.st.stm32cube.ide.common.services.adapted.core.registry;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.adapted.AdaptedIdeServicesPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Loader of the contextual user interface registered on the extension point
 * {@value #EXTENSION_POINT_ID}; a headless run has none.
 */
public class MxIdeServicesRegistry {

	public static final String EXTENSION_POINT_ID = "com.st.stm32cube.ide.common.services.adapted.contextualUiProviders"; //$NON-NLS-1$

	/** Singleton instance. */
	private static MxIdeServicesRegistry fInstance = null;

	/**
	 * Returns the singleton instance.
	 */
	public static MxIdeServicesRegistry getInstance() {
		if (fInstance == null) {
			fInstance = new MxIdeServicesRegistry();
		}
		return fInstance;
	}

	private IMxIdeServicesContextualUiProvider fContextualUiProvider;

	// Private constructor: avoid instantiation
	private MxIdeServicesRegistry() {
		for (IConfigurationElement elem : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
			try {
				fContextualUiProvider = (IMxIdeServicesContextualUiProvider) elem.createExecutableExtension("class"); //$NON-NLS-1$
				break;
			} catch (CoreException e) {
				MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
			}
		}
	}

	/**
	 * @return the contextual user interface, null when none runs
	 */
	public IMxIdeServicesContextualUiProvider getContextualUiProvider() {
		return fContextualUiProvider;
	}
}
