package com.st.stm32cube.ide.common.services.version;

import com.st.stm32cube.ide.common.services.IdeServicesPlugin;
import com.st.stm32cube.ide.common.services.UiMessages;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * Versions of the services, read from the version of the services bundle: the product version is
 * its major.minor.micro part and the build version its qualifier.
 */
public class VersionProvider {

	private VersionProvider() {
		// Do not instantiate
	}

	public static String getProductVersion() {
		Version version = getVersion();
		return (version == null) ? UiMessages.Application_Step_Version_Default_Text
				: String.format("%d.%d.%d", version.getMajor(), version.getMinor(), version.getMicro()); //$NON-NLS-1$
	}

	public static String getBuildVersion() {
		Version version = getVersion();
		return (version == null || version.getQualifier().isEmpty()) ? UiMessages.Application_Step_Version_Default_Text
				: version.getQualifier();
	}

	private static Version getVersion() {
		Bundle bundle = Platform.getBundle(IdeServicesPlugin.PLUGIN_ID);
		return (bundle == null) ? null : bundle.getVersion();
	}
}
