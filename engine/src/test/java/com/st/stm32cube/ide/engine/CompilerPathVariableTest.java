package com.st.stm32cube.ide.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The compiler path variable, resolved by the variable manager of the engine's platform.
 */
public class CompilerPathVariableTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void resolvesToTheCompilerOfTheDefaultToolChain() throws Exception {
		File configuration = tmp.newFolder("configuration");
		Files.copy(new File(Engine.HOME, "configuration/config.ini").toPath(), new File(configuration, "config.ini").toPath());
		File[] framework = new File(Engine.HOME, "plugins").listFiles((dir, name) -> name.startsWith("org.eclipse.osgi_"));
		Map<String, String> properties = new HashMap<>();
		properties.put("osgi.framework", framework[0].toURI().toString());
		properties.put("osgi.install.area", Engine.HOME.toURI().toString());
		properties.put("osgi.configuration.area", configuration.toURI().toString());
		properties.put("osgi.instance.area", tmp.newFolder("ws").toURI().toString());
		properties.put("eclipse.ignoreApp", "true");
		properties.put("osgi.noShutdown", "true");
		EclipseStarter.setInitialProperties(properties);
		BundleContext context = EclipseStarter.startup(new String[0], null);
		try {
			Bundle variables = null;
			for (Bundle bundle : context.getBundles()) {
				if ("org.eclipse.core.variables".equals(bundle.getSymbolicName())) {
					variables = bundle;
				}
			}
			Object plugin = variables.loadClass("org.eclipse.core.variables.VariablesPlugin").getMethod("getDefault").invoke(null);
			Object manager = plugin.getClass().getMethod("getStringVariableManager").invoke(plugin);
			String path = (String) manager.getClass().getMethod("performStringSubstitution", String.class).invoke(manager,
					"${gnu_tools_for_stm32_compiler_path}");
			File tools = new File(path);
			assertEquals("bin", tools.getName());
			assertEquals("tools", tools.getParentFile().getName());
			assertTrue(path, tools.getParentFile().getParentFile().getName()
					.startsWith("com.st.stm32cube.ide.mcu.externaltools.gnu-tools-for-stm32.7-2018-q2-update_"));
		} finally {
			EclipseStarter.shutdown();
		}
	}
}
