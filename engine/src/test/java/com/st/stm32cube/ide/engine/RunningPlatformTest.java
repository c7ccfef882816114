/*
 * Starts the engine's OSGi framework inside the test JVM once for the whole class, from the
 * installation at Engine.HOME, with a copied configuration and a temporary workspace. load finds a
 * bundle by symbolic name and loads a class through it, so the tests reach the running bundles'
 * classes by reflection rather than through the test class path. The tests check the expansion of
 * the compiler path variable and the resource locations of the MPU product database bundle. start
 * must succeed before any test runs, and stop shuts the framework down after all of them.
 */
package com.st.stm32cube.ide.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * What the engine's platform gives to code that runs in it: the compiler path variable and the
 * resources of the MPU product database.
 */
public class RunningPlatformTest {

	/**
	 * A static class rule makes one folder for all tests, deleted after the last one, so
	 * configuration and workspace outlive each single test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set by start and read by load; it is valid only while the framework runs.
	 */
	private static BundleContext context;

	@BeforeClass
	public static void start() throws Exception {
		File configuration = tmp.newFolder("configuration");
		// The configuration area points at this copy, so the framework writes its state to the
		// temporary folder instead of under Engine.HOME.
		Files.copy(new File(Engine.HOME, "configuration/config.ini").toPath(), new File(configuration, "config.ini").toPath());
		File[] framework = new File(Engine.HOME, "plugins").listFiles((dir, name) -> name.startsWith("org.eclipse.osgi_"));
		Map<String, String> properties = new HashMap<>();
		properties.put("osgi.framework", framework[0].toURI().toString());
		properties.put("osgi.install.area", Engine.HOME.toURI().toString());
		properties.put("osgi.configuration.area", configuration.toURI().toString());
		properties.put("osgi.instance.area", tmp.newFolder("ws").toURI().toString());
		// ignoreApp keeps startup from running an application, and noShutdown keeps the framework
		// alive after startup returns, so its bundles can be used until stop.
		properties.put("eclipse.ignoreApp", "true");
		properties.put("osgi.noShutdown", "true");
		EclipseStarter.setInitialProperties(properties);
		context = EclipseStarter.startup(new String[0], null);
	}

	@AfterClass
	public static void stop() throws Exception {
		EclipseStarter.shutdown();
	}

	private static Class<?> load(String bundleName, String className) throws Exception {
		// The first bundle whose symbolic name matches supplies the class; with no such bundle
		// installed, the test fails with the bundle name.
		for (Bundle bundle : context.getBundles()) {
			if (bundleName.equals(bundle.getSymbolicName())) {
				return bundle.loadClass(className);
			}
		}
		throw new AssertionError(bundleName);
	}

	@Test
	public void compilerPathIsTheCompilerFolderOfTheDefaultToolChain() throws Exception {
		// VariablesPlugin.getDefault is static, hence the null target; the variable is then
		// expanded through the string variable manager of the running platform.
		Object plugin = load("org.eclipse.core.variables", "org.eclipse.core.variables.VariablesPlugin").getMethod("getDefault").invoke(null);
		Object manager = plugin.getClass().getMethod("getStringVariableManager").invoke(plugin);
		String path = (String) manager.getClass().getMethod("performStringSubstitution", String.class).invoke(manager,
				"${gnu_tools_for_stm32_compiler_path}");
		File tools = new File(path);
		// The expected path is the tools/bin folder inside an unpacked tool-chain bundle whose
		// folder name starts with that prefix.
		assertEquals("bin", tools.getName());
		assertEquals("tools", tools.getParentFile().getName());
		assertTrue(path, tools.getParentFile().getParentFile().getName()
				.startsWith("com.st.stm32cube.ide.mcu.externaltools.gnu-tools-for-stm32.7-2018-q2-update_"));
		assertTrue(path, tools.getParentFile().getParentFile().isDirectory());
	}

	@Test
	public void mpuProductDbResourcesAreItsFolder() throws Exception {
		List<?> locations = (List<?>) load("com.st.stm32cube.ide.mpu.productdb", "com.st.stm32cube.ide.mpu.productdb.MPUProductDbPlugin")
				.getMethod("getResourceLocations").invoke(null);
		// Exactly one location is expected, and it must be a folder that holds mp1.xml.
		assertEquals(1, locations.size());
		assertTrue(new File((String) locations.get(0), "mp1.xml").isFile());
	}
}
