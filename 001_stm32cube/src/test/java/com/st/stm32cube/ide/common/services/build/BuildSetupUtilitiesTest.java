/*
 * Tests the build setup rules on configurations created from managed-build tool chain definitions
 * loaded into a test registry. A one-time setup registers plugin.xml contributions and a GNU tool
 * chain provider, points the product database at a targets file, and keeps the default tool chain,
 * which every test then builds from. newConfiguration finds the base configuration for a build
 * type and debug flag, copies it into a new managed project and binds the tool chain, so each test
 * works on its own configuration. The tests cover build-type and optimization-level lookups, base
 * configuration defaults, target settings read back, list options and default configuration names.
 */
package com.st.stm32cube.ide.common.services.build;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.st.stm32cube.ide.mcu.build.setup.BuildOptimizationLevelEnum;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities.BuildType;
import com.st.stm32cube.ide.mcu.productdb.MCUProductDbResources;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.toolchain.IToolChainInfo;
import com.st.stm32cube.ide.mcu.toolchain.IToolChainInfoProvider;
import com.st.stm32cube.ide.mcu.toolchain.ToolChainHelper;
import com.st.stm32cube.ide.mcu.toolchain.armnone.MCUArmNoneToolChainInfoAbstract;
import com.st.stm32cube.test.TestRegistry;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The build settings rules, on configurations of the tool chain definitions that the bundles
 * ship, and the names of the default configurations.
 */
public class BuildSetupUtilitiesTest {

	/** The GNU tool chain as the 003 and 004 parts describe it. */
	public static class GnuToolChainProvider implements IToolChainInfoProvider {
		@Override
		public IToolChainInfo getToolChainInfo() {
			// Only the id, name, default flag, version and variable name are given here. The base
			// id, the full id and the board and MCU option ids come from the abstract class, so
			// the id is the armnone base id plus ".gnu-tools-for-stm32", and the full id adds "."
			// and the version.
			return new MCUArmNoneToolChainInfoAbstract() {
				@Override
				public String getId() {
					return getBaseId() + ".gnu-tools-for-stm32";
				}

				@Override
				public String getName() {
					return "GNU Tools for STM32";
				}

				@Override
				public boolean isDefault() {
					// Being marked default makes getDefaultToolChain return it ahead of any
					// provider that is not marked default.
					return true;
				}

				@Override
				public String getVersion() {
					return "7-2018-q2-update";
				}

				@Override
				public String getDynamicVariableName() {
					return "gnu_tools_for_stm32_compiler_path";
				}
			};
		}
	}

	/**
	 * Set once in register and shared by every test. getBaseId names the managed-build tool chain,
	 * and getId names the project types.
	 */
	private static IToolChainInfo toolChain;

	@BeforeClass
	public static void register() throws Exception {
		// All contributions must be in the registry before getDefaultToolChain runs, because
		// ToolChainHelper reads its providers on its first call and caches the list; a provider
		// added later would not be seen.
		TestRegistry.contributeFile("org.eclipse.cdt.managedbuilder.core", "../stubs/org.eclipse.cdt.managedbuilder.core/src/main/resources/plugin.xml");
		TestRegistry.contributeFile("com.st.stm32cube.ide.mcu.toolchain", "bundles/com.st.stm32cube.ide.mcu.toolchain/plugin.xml");
		TestRegistry.contributeFile("com.st.stm32cube.ide.mcu.externaltools.gnutoolsforstm32", "../004_gnutoolsforstm32/bundle/plugin.xml");
		// The point id equals ToolChainHelper.EXTENSION_POINT_ID, and the "class" attribute is the
		// one ToolChainHelper passes to createExecutableExtension.
		TestRegistry.contribute("gnu", "<plugin><extension point=\"com.st.stm32cube.ide.mcu.toolchain.toolChainInfoProviders\"><provider class=\""
				+ GnuToolChainProvider.class.getName() + "\"/></extension></plugin>");
		// getMcu and getBoard in the tests below resolve names from this targets file.
		MCUProductDbResources.setTestOrientedSupportedTargetsBoardDefFile(
				new File("bundles/com.st.stm32cube.ide.mcu.productdb/resources/db/targets.xml"));
		toolChain = ToolChainHelper.getDefaultToolChain();
	}

	/**
	 * These are the extension configurations of the tool chain with the base id, within the
	 * project type that the build type names from the tool chain id.
	 */
	private static IConfiguration[] baseConfigurations(BuildType buildType) {
		return ManagedBuildManager.getExtensionConfigurations(ManagedBuildManager.getExtensionToolChain(toolChain.getBaseId()),
				ManagedBuildManager.getProjectType(buildType.getId(toolChain.getId())));
	}

	private static IConfiguration newConfiguration(BuildType buildType, boolean isDebug) throws BuildException {
		// Picks the base by build type and debug flag. As baseConfigurationsOfTheToolChain checks,
		// an empty array throws BuildException.
		Configuration base = BuildSetupUtilities.getBaseConfiguration(baseConfigurations(buildType), buildType, isDebug, toolChain);
		// The copy gets the id "cfg" and the base's name, which is why a debug executable reads
		// back as "Debug".
		IConfiguration config = new ManagedProject(new ManagedProject.Data(null)).createConfiguration(base, "cfg", base.getName());
		BuildSetupUtilities.setToolchain(config, toolChain);
		return config;
	}

	@Test
	public void buildTypesByKeyAndName() {
		// fromKey ignores case ("EXEC" gives Executable) and returns null for an unknown key
		// rather than throwing.
		assertSame(BuildType.Executable, BuildType.fromKey("EXEC"));
		assertSame(BuildType.StaticLibrary, BuildType.fromKey("staticlib"));
		assertNull(BuildType.fromKey("dll"));
		for (BuildType buildType : BuildType.values()) {
			assertSame(buildType, BuildType.valueOf(buildType.toString()));
		}
		// The supported keys come in a fixed order: exec, then staticlib.
		assertEquals(Arrays.asList("exec", "staticlib"), BuildType.getSupportedKeys().stream().toList());
		// fromString takes the flag form with a dash in any case: "-os" gives Os. The toString of
		// a level parses back to the same level.
		assertSame(BuildOptimizationLevelEnum.Os, BuildOptimizationLevelEnum.fromString("-os"));
		assertSame(BuildOptimizationLevelEnum.O2, BuildOptimizationLevelEnum.fromString(BuildOptimizationLevelEnum.O2.toString()));
		// Unlike BuildType.fromKey, an empty, unknown or null level throws
		// IllegalArgumentException.
		for (String bad : new String[] { "", "O9", null }) {
			try {
				BuildOptimizationLevelEnum.fromString(bad);
				// This AssertionError is not an IllegalArgumentException, so it escapes the catch
				// and fails the test, naming the input that was accepted.
				throw new AssertionError(bad);
			} catch (IllegalArgumentException expected) {
				// the level of a build inputs record may be empty
			}
		}
	}

	@Test
	public void baseConfigurationsOfTheToolChain() throws BuildException {
		// The debug executable base is named Debug with optimization O0; the release one has Os.
		IConfiguration debug = newConfiguration(BuildType.Executable, true);
		assertEquals("Debug", debug.getName());
		assertEquals("O0", debug.getToolChain().getOptionBySuperClassId(BuildSetupUtilities.OPTION_OPTIMIZATION).getStringValue());
		assertEquals("Os", newConfiguration(BuildType.Executable, false).getToolChain()
				.getOptionBySuperClassId(BuildSetupUtilities.OPTION_OPTIMIZATION).getStringValue());
		IConfiguration library = newConfiguration(BuildType.StaticLibrary, false);
		// For a static library the artefact extension is set to "a".
		BuildSetupUtilities.setBuildArtefactExtension(library);
		assertEquals("a", library.getToolChain().getOptionBySuperClassId(BuildSetupUtilities.OPTION_ARTIFACT_EXTENSION).getStringValue());
		try {
			BuildSetupUtilities.getBaseConfiguration(new IConfiguration[0], BuildType.Executable, true, toolChain);
			throw new AssertionError();
		} catch (BuildException expected) {
			// no base configuration
		}
	}

	@Test
	public void targetSettingsReadBack() throws BuildException {
		IConfiguration config = newConfiguration(BuildType.Executable, true);
		// CPU "1", core "0" of this MCU must exist in the targets file.
		Mcu mcu = MCUProductDbResources.getInstance().getMcu("STM32H745ZITx");
		BuildSetupUtilities.setMcu(config, mcu);
		// A Board built from an MCU reads back as generic. Setting a named board afterwards
		// replaces it.
		BuildSetupUtilities.setBoard(config, new Board(mcu));
		BuildSetupUtilities.setCore(config, mcu.getCpu("1").getCore("0"));
		assertSame(mcu, BuildSetupUtilities.getMcu(config));
		assertTrue(BuildSetupUtilities.getBoard(config).isGeneric());
		assertSame(mcu.getCpu("1").getCore("0"), BuildSetupUtilities.getCore(config));
		BuildSetupUtilities.setBoard(config, MCUProductDbResources.getInstance().getBoard("NUCLEO-H745ZI-Q"));
		assertEquals("NUCLEO-H745ZI-Q", BuildSetupUtilities.getBoard(config).getName());
	}

	@Test
	public void listOptionsKeepOrderWithoutDuplicatesAndDebugSymbol() throws BuildException {
		IConfiguration config = newConfiguration(BuildType.Executable, true);
		// The expected array traces as follows: the first call gives B, A, DEBUG; the second skips
		// the duplicate A and appends C; removing B leaves A, DEBUG, C.
		BuildSetupUtilities.addCSymbols(config, true, new LinkedHashSet<>(Arrays.asList("B", "A")));
		BuildSetupUtilities.addCSymbols(config, false, new LinkedHashSet<>(Arrays.asList("A", "C")));
		BuildSetupUtilities.removeCSymbols(config, Collections.singleton("B"));
		assertArrayEquals(new String[] { "A", "DEBUG", "C" },
				config.getToolChain().getOptionBySuperClassId(BuildSetupUtilities.OPTION_C_SYMBOLS).getStringListValue());
		// The defaults record is stored as a string and read back unchanged.
		BuildSetupUtilities.setDefaults(config, "record");
		assertEquals("record", BuildSetupUtilities.getDefaults(config));
	}

	@Test
	public void defaultConfigurationNames() {
		Mcu mcu = MCUProductDbResources.getInstance().getMcu("STM32F407VGTx");
		// With a null project, the default set for this MCU is exactly Debug and Release. Set
		// equality ignores order. A requested name comes back unchanged.
		assertEquals(new LinkedHashSet<>(Arrays.asList("Debug", "Release")), new BuildConfigNameGenerator().getDefaultBuildConfigNameSet(null, mcu));
		assertEquals("Release", new BuildConfigNameGenerator().getBuildConfigName(null, "Release", mcu, null));
		// The first default description is a debug one that needs both a RAM and a flash link
		// script.
		BuildConfigurationDesc debug = DefaultBuildConfigDescFactory.getDefaultBuildConfigDescList(null, new Board(mcu)).get(0);
		assertTrue(debug.isDebug() && debug.isInRamLinkScriptRequired() && debug.isInFlashLinkScriptRequired());
	}
}
