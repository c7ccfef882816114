/*
 * Runs the engine's -projectSetup and -projectRootModeSetup services on scratch files made by the
 * fixture, and checks the Eclipse .project and preference files they write under fixture.dir. It
 * also checks the numbered messages given for bad scratch files and bad command lines. setUp gives
 * each test a fresh fixture and workspace, and run passes its arguments unchanged to Engine.run,
 * so each call names the service and -cubeScratchFile itself. code finds the first numbered
 * message in the output, checks that the exit code agrees with it, and returns the number.
 */
package com.st.stm32cube.ide.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Project setup and root mode setup, from scratch files, through the launched engine.
 */
public class ProjectSetupTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Fixture fixture;
	private File workspace;

	/**
	 * Runs before each test, inside the per-test temporary folder, so no test sees files left by
	 * another.
	 */
	@Before
	public void setUp() throws Exception {
		fixture = new Fixture(tmp.newFolder("gen"));
		workspace = tmp.newFolder("ws");
	}

	private Engine.Result run(String... args) throws Exception {
		return Engine.run(workspace, args);
	}

	@Test
	public void singleProjectIsCreatedThenRootModeLinksTheIocFile() throws Exception {
		File scratch = fixture.scratchFile("v3", "demo");
		Engine.Result result = run("-projectSetup", "-cubeScratchFile", scratch.getPath());
		assertEquals(result.output, 0, result.exitCode);
		assertTrue(result.output.contains("INFO (0): SUCCESS"));
		String project = Fixture.read(new File(fixture.dir, "demo/STM32CubeIDE/.project"));
		assertTrue(project, project.contains("<name>demo</name>"));
		// With no -language given, the project is expected to be a C project with the root,
		// advanced-structure, non-under-root and single-CPU natures together.
		for (String nature : new String[] { "com.st.stm32cube.ide.mcu.MCUProjectNature", "org.eclipse.cdt.core.cnature",
				"com.st.stm32cube.ide.mcu.MCURootProjectNature", "com.st.stm32cube.ide.mcu.MCUAdvancedStructureProjectNature",
				"com.st.stm32cube.ide.mcu.MCUNonUnderRootProjectNature", "com.st.stm32cube.ide.mcu.MCUSingleCpuProjectNature" }) {
			assertTrue(nature, project.contains("<nature>" + nature + "</nature>"));
		}
		// The substring also rules out org.eclipse.cdt.core.ccnature, while
		// org.eclipse.cdt.core.cnature does not contain it.
		assertFalse(project.contains("ccnature"));
		assertTrue(Fixture.read(new File(fixture.dir, "demo/STM32CubeIDE/.settings/org.eclipse.cdt.core.prefs"))
				.contains("indexer/indexerId=org.eclipse.cdt.core.nullIndexer"));

		result = run("-projectRootModeSetup", "-cubeScratchFile", scratch.getPath());
		assertEquals(result.output, 0, result.exitCode);
		// Root mode rewrites the same .project: the link uses the Eclipse variable
		// PARENT-1-PROJECT_LOC, one folder above demo/STM32CubeIDE, with its braces URI-encoded as
		// %7B and %7D.
		assertTrue(Fixture.read(new File(fixture.dir, "demo/STM32CubeIDE/.project"))
				.contains("<locationURI>$%7BPARENT-1-PROJECT_LOC%7D/demo.ioc</locationURI>"));
	}

	@Test
	public void trustZoneGivesSecureAndNonSecureProjects() throws Exception {
		Engine.Result result = run("-projectSetup", "-cubeScratchFile", fixture.scratchFile("v3tz", "tz").getPath());
		assertEquals(result.output, 0, result.exitCode);
		String secure = Fixture.read(new File(fixture.dir, "tz/STM32CubeIDE/Secure/.project"));
		String nonSecure = Fixture.read(new File(fixture.dir, "tz/STM32CubeIDE/NonSecure/.project"));
		assertTrue(secure, secure.contains("<name>tz_Secure</name>") && secure.contains("MCUSecureProjectNature"));
		assertTrue(nonSecure, nonSecure.contains("<name>tz_NonSecure</name>") && nonSecure.contains("MCUNonSecureProjectNature"));
		// The non-secure project lists the secure one among its referenced projects.
		assertTrue(nonSecure, nonSecure.contains("<project>tz_Secure</project>"));
		assertTrue(Fixture.read(new File(fixture.dir, "tz/STM32CubeIDE/.project")).contains("MCURootProjectNature"));
	}

	@Test
	public void version2FileUnderRootInCpp() throws Exception {
		Engine.Result result = run("-projectSetup", "-language", "c++", "-cubeScratchFile", fixture.scratchFile("v2", "v2").getPath());
		assertEquals(result.output, 0, result.exitCode);
		// A version-2 scratch file puts .project straight under v2 rather than in STM32CubeIDE,
		// and -language c++ adds the C++ nature.
		String project = Fixture.read(new File(fixture.dir, "v2/.project"));
		assertTrue(project, project.contains("<name>v2</name>") && project.contains("org.eclipse.cdt.core.ccnature"));
		assertFalse(project.contains("MCUNonUnderRootProjectNature"));
	}

	@Test
	public void scratchFileErrors() throws Exception {
		File scratch = fixture.scratchFile("v3", "demo");
		String text = Fixture.read(scratch);
		File other = new File(fixture.dir, "other.xml");

		// none.xml is never written, so the scratch file is missing and 301 is expected.
		assertEquals(301, code("-projectSetup", "-cubeScratchFile", new File(fixture.dir, "none.xml").getPath()));
		Files.write(other.toPath(), "<ScratchFile>".getBytes());
		// Truncated XML and an unknown FileVersion both give 302; each variant rewrites other.xml
		// from the valid text with a single change.
		assertEquals(302, code("-projectSetup", "-cubeScratchFile", other.getPath()));
		Files.write(other.toPath(), text.replace("<FileVersion>3.0", "<FileVersion>9.9").getBytes());
		assertEquals(302, code("-projectSetup", "-cubeScratchFile", other.getPath()));
		Files.write(other.toPath(), text.replace("<cpucore>ARM Cortex-M4", "<cpucore>ARM Cortex-M99").getBytes());
		Engine.Result result = run("-projectSetup", "-cubeScratchFile", other.getPath());
		assertTrue(result.output, result.output.contains("ERROR (212): ERROR__CUBESCRATCHFILE__COREDESC_INVALID"));
		Files.write(other.toPath(), text.replace("<CmsisRepository>Drivers/CMSIS</CmsisRepository>", "").getBytes());
		result = run("-projectSetup", "-cubeScratchFile", other.getPath());
		// Only the number 222 is checked here, not the message name.
		assertTrue(result.output, result.output.contains("ERROR (222): "));
		// These two runs use the valid scratch file, so 304 and 305 come from the -language and
		// -src values alone.
		assertEquals(304, code("-projectSetup", "-language", "Pascal", "-cubeScratchFile", scratch.getPath()));
		assertEquals(305, code("-projectSetup", "-src", "foo", "-cubeScratchFile", scratch.getPath()));
		// None of the failed runs may have created the project folder of the valid scratch file.
		assertFalse(new File(fixture.dir, "demo/STM32CubeIDE").exists());
	}

	@Test
	public void commandLineErrors() throws Exception {
		// Two services in one call give 101, even though x.xml does not exist; a service without
		// -cubeScratchFile gives 103, and the option without a value gives 104.
		assertEquals(101, code("-projectSetup", "-projectRootModeSetup", "-cubeScratchFile", "x.xml"));
		assertEquals(103, code("-projectSetup"));
		assertEquals(104, code("-projectSetup", "-cubeScratchFile"));
	}

	/** The code of the exit data, which the exit code holds modulo 256. */
	private int code(String... args) throws Exception {
		Engine.Result result = run(args);
		// With (?m), ^ matches at the start of every output line; the first INFO, ERROR or WARNING
		// line with a number in parentheses is taken.
		java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("(?m)^(?:INFO|ERROR|WARNING) \\((\\d+)\\):").matcher(result.output);
		assertTrue(result.output, matcher.find());
		int code = Integer.parseInt(matcher.group(1));
		// Process exit codes keep only the low 8 bits, so 301 is expected as 301 & 0xff = 45,
		// while 101 stays 101.
		assertEquals(code & 0xff, result.exitCode);
		return code;
	}
}
