/*
 * Runs whole project generation and update through the launched engine, with the same options the
 * plug-in passes, and then reads the generated .project, .cproject, settings, link script and
 * startup file. Each test gets a fresh fixture folder and workspace. Generation deletes the
 * scratch file, so each later run writes a new one through the fixture. The last test runs the
 * sub-services by their own keys on a generated project and checks several rejections.
 */
package com.st.stm32cube.ide.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Whole project generation and update, as the code generator's plug-in starts them, and their
 * sub-services by their own keys.
 */
public class GenerateUpdateTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Both fields are recreated before each test, so no project or workspace carries over between
	 * tests.
	 */
	private Fixture fixture;
	private File workspace;

	@Before
	public void setUp() throws Exception {
		fixture = new Fixture(tmp.newFolder("gen"));
		workspace = tmp.newFolder("ws");
	}

	/** Runs a service with the options that the plug-in passes. */
	private Engine.Result run(String service, File scratch) throws Exception {
		return Engine.run(workspace, "-rmiServerPort", "0", service, "-buildType", "exec", "-src", "cube", "-cubeScratchFile", scratch.getPath());
	}

	private String read(String path) throws Exception {
		return Fixture.read(new File(fixture.dir, path));
	}

	private static final String LINK = "<linkedFiles><linkedFile path=\"@DIR@/demo/Middlewares/extra.c\" name=\"Middlewares/extra.c\"/></linkedFiles><sourceStructure>";

	@Test
	public void generateThenUpdate() throws Exception {
		new File(fixture.dir, "demo/Middlewares").mkdirs();
		new File(fixture.dir, "demo/Middlewares/extra.c").createNewFile();
		// The three pairs do the following: add the linked file before sourceStructure, add
		// ASM_OLD as an assembler define, and set the heap to 0x3c0.
		File scratch = fixture.scratchFile("v3", "demo", "<sourceStructure>", LINK.replace("@DIR@", fixture.dir.getPath()),
				"<cincludes>", "<adefines><define>ASM_OLD</define></adefines><cincludes>", "<heapSize>0x800", "<heapSize>0x3c0");
		Engine.Result result = run("-projectGenerate", scratch);
		assertEquals(result.output, 0, result.exitCode);
		assertTrue(result.output, result.output.endsWith("INFO (0): SUCCESS\n"));
		assertFalse("cleanup deletes the scratch file", scratch.exists());
		String project = read("demo/STM32CubeIDE/.project");
		assertTrue(project, project.contains("com.st.stm32cube.ide.mcu.MCUCubeProjectNature") && project.contains("<name>demo.ioc</name>"));
		assertTrue(project.contains("<name>Middlewares/extra.c</name>"));
		assertTrue(read("demo/STM32CubeIDE/.settings/org.eclipse.cdt.core.prefs").contains("indexer/indexerId=org.eclipse.cdt.core.fastIndexer"));
		assertTrue(read("demo/STM32CubeIDE/.cproject").contains("<value>ASM_OLD</value>"));
		assertTrue(read("demo/STM32CubeIDE/STM32F407VGTX_FLASH.ld").contains("_Min_Heap_Size = 0x3c0 ;"));
		assertTrue(new File(fixture.dir, "demo/STM32CubeIDE/Application/User/Core/Startup/startup_stm32f407vgtx.s").isFile());

		// The update's pairs raise the heap to 0x600, change the optimization from O2 to O3,
		// replace the define, and add a removal list for ASM_OLD and one for the linked file.
		scratch = fixture.scratchFile("v3", "demo", "<heapSize>0x800", "<heapSize>0x600", "<optimization>O2", "<optimization>O3",
				"<define>USE_HAL_DRIVER</define>", "<define>NEW_DEFINE</define>",
				"<cincludes>", "<adefinestoremove><define>ASM_OLD</define></adefinestoremove><cincludes>",
				"<configs>", "<filestoremove><file><name>Middlewares/extra.c</name></file></filestoremove><configs>");
		result = run("-projectUpdate", scratch);
		assertEquals(result.output, 0, result.exitCode);
		assertTrue(read("demo/STM32CubeIDE/STM32F407VGTX_FLASH.ld").contains("_Min_Heap_Size = 0x600 ;"));
		assertFalse(read("demo/STM32CubeIDE/.project").contains("extra.c"));
		String[] configs = read("demo/STM32CubeIDE/.cproject").split("<configuration ");
		String debug = configs[1], release = configs[2];
		// The optimization change reaches only Release, which was at O2; Debug keeps O0.
		assertTrue(release, release.contains("optimization\" value=\"O3\"") && debug.contains("optimization\" value=\"O0\""));
		for (String config : new String[] { debug, release }) {
			assertTrue(config, config.contains("<value>NEW_DEFINE</value>") && config.contains("<value>USE_HAL_DRIVER</value>"));
			assertFalse(config, config.contains("<value>ASM_OLD</value>"));
			// The recorded build inputs list the defines in this order, with the new define after
			// USE_HAL_DRIVER.
			assertTrue("the record of the build inputs is updated", config.contains("USE_HAL_DRIVER | NEW_DEFINE | STM32F407xx"));
		}
		assertTrue(new File(fixture.dir, "demo/STM32CubeIDE/Application/User/Core/Startup/startup_stm32f407vgtx.s").isFile());
	}

	@Test
	public void generateTrustZoneAndVersion2Files() throws Exception {
		Engine.Result result = run("-projectGenerate", fixture.scratchFile("v3tz", "tz"));
		assertEquals(result.output, 0, result.exitCode);
		for (String side : new String[] { "Secure", "NonSecure" }) {
			assertTrue(read("tz/STM32CubeIDE/" + side + "/.cproject").contains("name=\"Release\""));
			assertTrue(new File(fixture.dir, "tz/STM32CubeIDE/" + side + "/STM32L552ZETXQ_FLASH.ld").isFile());
			assertTrue(new File(fixture.dir, "tz/STM32CubeIDE/" + side + "/Application/User/Core/Startup/startup_stm32l552zetxq.s").isFile());
		}
		// A new workspace keeps the version 2 project apart from the TrustZone one generated just
		// before.
		workspace = tmp.newFolder("ws2");
		result = run("-projectGenerate", fixture.scratchFile("v2", "v2"));
		assertEquals(result.output, 0, result.exitCode);
		assertTrue(read("v2/.cproject").contains("name=\"Debug\""));
		// A version 2 scratch file places .cproject and the link script directly in the project
		// folder, with no STM32CubeIDE subfolder.
		assertTrue(new File(fixture.dir, "v2/STM32F407VGTX_FLASH.ld").isFile());
	}

	@Test
	public void subServicesByTheirOwnKeysAndACheckerRejection() throws Exception {
		assertEquals(0, run("-projectGenerate", fixture.scratchFile("v3", "demo")).exitCode);
		File scratch = fixture.scratchFile("v3", "demo");
		// Each sub-service run on its own over the generated project ends with exit code 0.
		for (String service : new String[] { "-indexerSetup", "-projectUpdateSetup", "-updateScopeFinder" }) {
			Engine.Result result = run(service, scratch);
			assertEquals(service + result.output, 0, result.exitCode);
		}
		assertTrue(run("-buildUpdate", scratch).output.contains("ERROR (1104): "));
		assertTrue(run("-linkScriptUpdate", scratch).output.contains("ERROR (1204): "));
		// The part name is replaced and the board element removed, so the scratch target no longer
		// matches any configuration of the generated project.
		Engine.Result result = run("-updateScopeFinder", fixture.scratchFile("v3", "demo", "STM32F407VGTx", "STM32L552ZETxQ", "<board>STM32F4DISCOVERY</board>", ""));
		assertTrue("another target matches no configuration" + result.output, result.output.contains("ERROR (10005): No build configuration matches"));
		// The cleanup service is what deletes the scratch file.
		assertEquals(0, run("-cleanup", scratch).exitCode);
		assertFalse(scratch.exists());

		result = run("-projectGenerate", fixture.scratchFile("v3", "other", "<Toolchain>STM32CubeIDE", "<Toolchain>Other"));
		// An unsupported toolchain fails with error 201, and no STM32CubeIDE folder is created for
		// that project.
		assertTrue(result.output, result.output.endsWith("ERROR (201): ERROR__CUBESCRATCHFILE__TOOLCHAIN_UNSUPPORTED\n"));
		assertFalse(new File(fixture.dir, "other/STM32CubeIDE").exists());
	}
}
