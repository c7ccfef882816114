package com.st.stm32cube.common.utils.metadata.registry;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.utils.MCUUtilsPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Loader of the IDE descriptor provider registered on the extension point
 * {@value #EXTENSION_POINT_ID}: the provider of the current MCU support pack.
 */
public class MCUUtilsRegistry {

	public static final String EXTENSION_POINT_ID = "com.st.stm32cube.common.utils.ideDescriptorProviders"; //$NON-NLS-1$

	/** Singleton instance. */
	private static MCUUtilsRegistry fInstance = null;

	/**
	 * Returns the singleton instance.
	 */
	public static MCUUtilsRegistry getInstance() {
		if (fInstance == null) {
			fInstance = new MCUUtilsRegistry();
		}
		return fInstance;
	}

	private Object fIdeDescriptorProvider;

	// Private constructor: avoid instantiation
	private MCUUtilsRegistry() {
		for (IConfigurationElement elem : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
			try {
				fIdeDescriptorProvider = elem.createExecutableExtension("class"); //$NON-NLS-1$
				break;
			} catch (CoreException e) {
				MCULoggerPlugin.logException(MCUUtilsPlugin.getUniqueIdentifier(), e);
			}
		}
	}

	/**
	 * @return the IDE descriptor provider, null when no MCU support pack is available
	 */
	public Object getIdeDescriptorProvider() {
		return fIdeDescriptorProvider;
	}
}
