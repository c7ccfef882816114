package com.st.stm32cube.test;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * An extension registry outside OSGi that Platform.getExtensionRegistry() gives, for the code that
 * reads extension points: the bundles' plugin.xml files and test contributions.
 */
public class TestRegistry {

	private static final Object TOKEN = new Object();
	private static IExtensionRegistry registry;

	private static synchronized IExtensionRegistry get() throws Exception {
		if (registry == null) {
			registry = RegistryFactory.createRegistry(null, TOKEN, null);
			RegistryFactory.setDefaultRegistryProvider(() -> registry);
		}
		return registry;
	}

	/** Contributes a plugin.xml file as the bundle of that id. */
	public static void contributeFile(String bundleId, String pluginXml) throws Exception {
		try (InputStream in = new FileInputStream(pluginXml)) {
			contribute(bundleId, in);
		}
	}

	/** Contributes the text of a plugin.xml as the bundle of that id. */
	public static void contribute(String bundleId, String pluginXml) throws Exception {
		contribute(bundleId, new ByteArrayInputStream(pluginXml.getBytes(StandardCharsets.UTF_8)));
	}

	private static void contribute(String bundleId, InputStream in) throws IOException, Exception {
		get().addContribution(in, ContributorFactorySimple.createContributor(bundleId), false, bundleId, null, TOKEN);
	}
}
