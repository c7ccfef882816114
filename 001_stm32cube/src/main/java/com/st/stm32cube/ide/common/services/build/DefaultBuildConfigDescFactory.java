/*
 * Finds the default build configurations of a project by asking each provider on the extension
 * point, in registry order. It returns the first list that is not null. A provider that fails to
 * instantiate is logged and skipped. When no provider answers, the MCU provider's list is used.
 */
package com.st.stm32cube.ide.common.services.build;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.IdeServicesPlugin;
import com.st.stm32cube.ide.common.services.core.registry.IDefaultBuildConfigDescProvider;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetPart;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * The default build configurations of a project: those of the first provider registered on
 * {@value #EXTENSION_POINT_ID} that handles it, else the MCU ones.
 */
public class DefaultBuildConfigDescFactory {

	public static final String EXTENSION_POINT_ID = "com.st.stm32cube.ide.common.services.defaultBuildConfigDescProviders"; //$NON-NLS-1$

	private DefaultBuildConfigDescFactory() {
		// Do not instantiate
	}

	public static List<BuildConfigurationDesc> getDefaultBuildConfigDescList(IProject project, ITargetPart target) {
		for (IConfigurationElement elem : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
			try {
				// A new provider is instantiated on every call; nothing is cached between calls.
				List<BuildConfigurationDesc> descList = ((IDefaultBuildConfigDescProvider) elem.createExecutableExtension("class")) //$NON-NLS-1$
						.getDefaultBuildConfigurationsDesc(project, target);
				// Null means the provider does not handle this project. An empty list still counts
				// as an answer and ends the search.
				if (descList != null) {
					return descList;
				}
			} catch (CoreException e) {
				MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
			}
		}
		// This fallback is used when there are no contributions, or when all of them failed or
		// returned null.
		return new MCUDefaultBuildConfigDescProvider().getDefaultBuildConfigurationsDesc(project, target);
	}
}
