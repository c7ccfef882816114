/*
 * Runs project setup and then build setup in one workspace on a fixture scratch file, and reads
 * the .cproject files these produce. An executable build gets a Debug and a Release configuration
 * with the target, toolchain, FPU, link script and defines. A static library build on a TrustZone
 * project gets its artifact options per side. An unknown build type is reported.
 */
package com.st.stm32cube.ide.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Build setup on projects that project setup made, through the launched engine.
 */
public class BuildSetupTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The common prefix of build option ids. The tests append the option name and its expected
	 * value to it.
	 */
	private static final String OPTION = "<option id=\"com.st.stm32cube.ide.mcu.build.option.";

	@Test
	public void executableConfigurationsTakeTheScratchFileAndDatabaseSettings() throws Exception {
		Fixture fixture = new Fixture(tmp.newFolder("gen"));
		File workspace = tmp.newFolder("ws");
		File scratch = fixture.scratchFile("v3", "demo");
		// Build setup works on the project that project setup creates, so both runs use the same
		// workspace and scratch file.
		assertEquals(0, Engine.run(workspace, "-projectSetup", "-cubeScratchFile", scratch.getPath()).exitCode);
		Engine.Result result = Engine.run(workspace, "-buildSetup", "-buildType", "exec", "-cubeScratchFile", scratch.getPath());
		assertEquals(result.output, 0, result.exitCode);

		String cproject = Fixture.read(new File(fixture.dir, "demo/STM32CubeIDE/.cproject"));
		String[] configs = cproject.split("<configuration ");
		// Splitting on "<configuration " yields the text before the first configuration plus one
		// piece per configuration, so three pieces means two configurations, Debug first.
		assertEquals(cproject, 3, configs.length);
		String debug = configs[1], release = configs[2];
		assertTrue(debug, debug.contains("name=\"Debug\"") && release.contains("name=\"Release\""));
		assertTrue(cproject.contains("<cproject active=\"Debug\">"));
		for (String config : new String[] { debug, release }) {
			assertTrue(config, config.contains("value=\"com.st.stm32cube.ide.mcu.toolchain.armnone.gnu-tools-for-stm32\""));
			assertTrue(config.contains("option.target_mcu\" value=\"STM32F407VGTx\""));
			assertTrue(config.contains("option.target_board\" value=\"STM32F4DISCOVERY\""));
			assertTrue(config.contains(OPTION + "fpu\" value=\"fpv4-sp-d16\""));
			assertTrue(config.contains(OPTION + "mcpu\" value=\"cortex-m4\""));
			assertTrue(config.contains(OPTION + "artifactType\" value=\"Executable\""));
			assertTrue(config.contains(OPTION + "path\" value=\"${gnu_tools_for_stm32_compiler_path}\""));
			assertTrue(config.contains(OPTION + "linkScript\" value=\"${workspace_loc:/${ProjName}/STM32F407VGTX_FLASH.ld}\""));
			assertTrue(config.contains("<value>USE_HAL_DRIVER</value>") && config.contains("<value>../../Core/Inc</value>"));
		}
		// Only Debug builds with O0 and the DEBUG define; Release uses O2 and has no DEBUG.
		assertTrue(debug.contains(OPTION + "optimization\" value=\"O0\"") && debug.contains("<value>DEBUG</value>"));
		assertTrue(release.contains(OPTION + "optimization\" value=\"O2\"") && !release.contains("<value>DEBUG</value>"));
	}

	@Test
	public void staticLibraryAndUnknownBuildType() throws Exception {
		Fixture fixture = new Fixture(tmp.newFolder("gen"));
		File workspace = tmp.newFolder("ws");
		File scratch = fixture.scratchFile("v3tz", "tz");
		assertEquals(0, Engine.run(workspace, "-projectSetup", "-cubeScratchFile", scratch.getPath()).exitCode);
		Engine.Result result = Engine.run(workspace, "-buildSetup", "-buildType", "bogus", "-cubeScratchFile", scratch.getPath());
		// The unknown build type is reported as error 404 with its name. Only the text is checked
		// here, not the exit code.
		assertTrue(result.output, result.output.contains("ERROR (404): Build type not supported: bogus"));
		result = Engine.run(workspace, "-buildSetup", "-buildType", "staticlib", "-cubeScratchFile", scratch.getPath());
		assertEquals(result.output, 0, result.exitCode);
		String secure = Fixture.read(new File(fixture.dir, "tz/STM32CubeIDE/Secure/.cproject"));
		assertTrue(secure.contains(OPTION + "artifactType\" value=\"StaticLibrary\""));
		assertTrue(secure.contains(OPTION + "artifactExtension\" value=\"a\""));
		// A TrustZone scratch file yields a Secure and a NonSecure project, and the secure option
		// is true only on the Secure one.
		assertTrue(secure.contains(OPTION + "secure\" type=\"boolean\" value=\"true\""));
		assertTrue(Fixture.read(new File(fixture.dir, "tz/STM32CubeIDE/NonSecure/.cproject"))
				.contains(OPTION + "secure\" type=\"boolean\" value=\"false\""));
	}
}
