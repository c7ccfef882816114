/*
 * Checks the files that the engine's later setup services add to projects that -projectSetup has
 * already made. Each test calls setUp to generate a scratch file from a template into a fresh
 * folder and run project setup on it. It then runs -startupSetup, -linkScriptSetup,
 * -resourcesSetup or -deviceTreeSetup with the same scratch file and workspace, and reads the
 * results under fixture.dir through file. The project name given to setUp is the first folder of
 * every checked path: v3 gives one project, v3tz a Secure and NonSecure pair, and mp1 CM4 and CA7
 * projects.
 */
package com.st.stm32cube.ide.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Startup file, linker scripts, resources and device tree of the projects that project setup
 * made, through the launched engine.
 */
public class ProjectContentTest {

	/**
	 * JUnit makes a new temporary folder before each test and deletes it afterwards, so every test
	 * starts with an empty gen and ws. newFolder throws when the name already exists, so setUp can
	 * run only once per test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Fixture fixture;
	private File workspace;

	/**
	 * Must run before run or file, which read the fields it sets. Project setup has to exit with 0
	 * so that each later service finds the projects it works on.
	 */
	private File setUp(String template, String name) throws Exception {
		fixture = new Fixture(tmp.newFolder("gen"));
		workspace = tmp.newFolder("ws");
		File scratch = fixture.scratchFile(template, name);
		assertEquals(0, run("-projectSetup", scratch).exitCode);
		return scratch;
	}

	/**
	 * Every service in a test uses this one workspace and the scratch file that setUp returned.
	 */
	private Engine.Result run(String service, File scratch) throws Exception {
		return Engine.run(workspace, service, "-cubeScratchFile", scratch.getPath());
	}

	private File file(String path) {
		return new File(fixture.dir, path);
	}

	@Test
	public void startupFileIsCopiedAndAMissingSourceIsRejected() throws Exception {
		File scratch = setUp("v3", "demo");
		Engine.Result result = run("-startupSetup", scratch);
		assertEquals(result.output, 0, result.exitCode);
		// The copy must match this text exactly, which names the Core/Src source.
		assertEquals("/* Core/Src/startup_stm32f407vgtx.s */",
				Fixture.read(file("demo/STM32CubeIDE/Application/User/Core/Startup/startup_stm32f407vgtx.s")));
		// File.delete returns false for a missing file, so this also checks that the source was
		// there. Only the message of the second run is checked, not its exit code.
		assertTrue(file("demo/Core/Src/startup_stm32f407vgtx.s").delete());
		result = run("-startupSetup", scratch);
		assertTrue(result.output, result.output.contains("ERROR (216): ERROR__CUBESCRATCHFILE__STARTUPFILE_INVALID"));
	}

	@Test
	public void linkScriptsComeFromTheDatabaseWithTheScratchFileHeapAndStack() throws Exception {
		File scratch = setUp("v3", "demo");
		Engine.Result result = run("-linkScriptSetup", scratch);
		assertEquals(result.output, 0, result.exitCode);
		// Both scripts must hold the reference text and the heap and stack sizes from the scratch
		// file: 0x800 is 2048 bytes of heap and 0x1000 is 4096 bytes of stack.
		for (String script : new String[] { "STM32F407VGTX_FLASH.ld", "STM32F407VGTX_RAM.ld" }) {
			String content = Fixture.read(file("demo/STM32CubeIDE/" + script));
			assertTrue(content, content.contains("Reference linker script of the STM32F4 parts"));
			assertTrue(content, content.contains("_Min_Heap_Size = 0x800 ;") && content.contains("_Min_Stack_Size = 0x1000 ;"));
		}
		assertTrue(Fixture.read(file("demo/STM32CubeIDE/STM32F407VGTX_RAM.ld")).contains("} >RAM AT> RAM"));
	}

	@Test
	public void linkScriptsOfAPartWithoutReferenceComeFromTheTemplate() throws Exception {
		File scratch = setUp("v3tz", "tz");
		Engine.Result result = run("-linkScriptSetup", scratch);
		assertEquals(result.output, 0, result.exitCode);
		// Each half of the TrustZone part gets its own script with its own 256K flash origin, and
		// the non-secure one sets _estack on a line of its own.
		String secure = Fixture.read(file("tz/STM32CubeIDE/Secure/STM32L552ZETXQ_FLASH.ld"));
		assertTrue(secure, secure.contains("Linker script of STM32L552ZETxQ, secure."));
		assertTrue(secure, secure.contains("FLASH (rx) : ORIGIN = 0x0C000000, LENGTH = 256K"));
		String nonSecure = Fixture.read(file("tz/STM32CubeIDE/NonSecure/STM32L552ZETXQ_FLASH.ld"));
		assertTrue(nonSecure, nonSecure.contains("FLASH (rx) : ORIGIN = 0x08040000, LENGTH = 256K"));
		assertTrue(nonSecure, nonSecure.contains("\n_estack = 0x20040000;\n"));
	}

	@Test
	public void mpuPartGetsItsResourcesLinkScriptAndDeviceTree() throws Exception {
		File scratch = setUp("mp1", "mp1");
		// The services run in this order and each must exit with 0; the service name leads the
		// failure message so the failing one can be told apart.
		for (String service : new String[] { "-resourcesSetup", "-linkScriptSetup", "-deviceTreeSetup" }) {
			Engine.Result result = run(service, scratch);
			assertEquals(service + result.output, 0, result.exitCode);
		}
		assertTrue(file("mp1/STM32CubeIDE/CM4/Application/User/Core/Src/sysmem.c").isFile());
		assertTrue(file("mp1/STM32CubeIDE/CM4/Application/User/Core/Src/syscalls.c").isFile());
		assertTrue(file("mp1/STM32CubeIDE/CM4/RemoteProc/README").isFile());
		assertTrue(Fixture.read(file("mp1/STM32CubeIDE/CM4/RemoteProc/fw_cortex_m4.sh")).contains("fmw_name=\"mp1_CM4.elf\""));
		String script = Fixture.read(file("mp1/STM32CubeIDE/CM4/STM32MP157CAAX_RAM.ld"));
		assertTrue(script, script.contains("m_ipc_shm (xrw) : ORIGIN = 0x10040000, LENGTH = 64K"));
		assertEquals("MANIFEST_VERSION=1.0\nKERNEL_DT=./DeviceTree/mp1/kernel\nUBOOT_DT=./DeviceTree/mp1/u-boot\nTFA_DT=./DeviceTree/mp1/tf-a\n",
				Fixture.read(file("mp1/STM32CubeIDE/CA7/manifest.prop")));
		assertTrue(Fixture.read(file("mp1/STM32CubeIDE/CA7/.project")).contains("<name>DeviceTree</name>"));

		// A device tree folder that is named but missing is not linked; the manifest is still made.
		assertTrue(file("mp1/DeviceTree").delete() && file("mp1/STM32CubeIDE/CA7/manifest.prop").delete());
		Engine.Result result = run("-deviceTreeSetup", scratch);
		assertEquals(result.output, 0, result.exitCode);
		assertTrue(file("mp1/STM32CubeIDE/CA7/manifest.prop").isFile());
	}

	@Test
	public void mcuPartHasNoCommonResourcesNorDeviceTree() throws Exception {
		File scratch = setUp("v3", "demo");
		assertEquals(0, run("-resourcesSetup", scratch).exitCode);
		assertEquals(0, run("-deviceTreeSetup", scratch).exitCode);
		// Both services exit with 0 for this single-core part, yet neither makes the Src folder
		// nor a manifest.
		assertFalse(file("demo/STM32CubeIDE/Application/User/Core/Src").exists());
		assertFalse(file("demo/STM32CubeIDE/manifest.prop").exists());
	}
}
