/*
 * Drives the plug-in the code generator calls: generation and update against fixture scratch
 * files, early scratch-file errors, install and uninstall through the self-installing jar, the
 * build-stamp check, capability queries, and the release of the mailbox RMI port. The plug-in
 * installs the engine when needed, runs it on the scratch file, and reports a return code.
 * getMessage gives the text that goes with the last result.
 */
package com.st.stm32cube.ide.common.services.mx.jar.core.mx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;

import java.rmi.registry.LocateRegistry;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.st.stm32cube.ide.common.services.mx.jar.core.mx.main.SelfInstallJar;
import com.st.stm32cube.ide.common.services.mx.jar.core.mx.rmi.MailBox;
import com.st.stm32cube.ide.engine.Fixture;

/**
 * The code generator's calls on the plug-in: the engine is installed from the jar's engine.zip,
 * started on the scratch file, and its result read back through the mailbox.
 */
public class PlugInTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Points user.home at a fresh temporary folder before each test. The install test hands the
	 * same value to its child JVM, so both processes see one home.
	 */
	@Before
	public void userHome() throws Exception {
		System.setProperty("user.home", tmp.newFolder("home").getAbsolutePath());
	}

	@Test
	public void generateThenUpdateReportTheEngineResult() throws Exception {
		Fixture fixture = new Fixture(tmp.newFolder("p"));
		PlugIn plugIn = new PlugIn();
		int code = plugIn.doGenerate(fixture.scratchFile("v3", "demo").getPath(), true);
		// A successful engine run is reported as code 1000. The message for that code is the
		// engine's own SUCCESS text, whereas a new PlugIn with no result gives the generic
		// sentence checked in capabilityQueries.
		assertEquals(1000, code);
		assertEquals("SUCCESS", plugIn.getMessage(code));
		File linkScript = new File(fixture.dir, "demo/STM32CubeIDE/STM32F407VGTX_FLASH.ld");
		assertTrue(Fixture.read(linkScript).contains("_Min_Heap_Size = 0x800 ;"));

		// The second scratch file differs only by its heap size, and the update rewrites the
		// generated link script in place.
		code = plugIn.doUpdate(fixture.scratchFile("v3", "demo", "<heapSize>0x800", "<heapSize>0x600").getPath(), true);
		assertEquals(1000, code);
		assertEquals("SUCCESS", plugIn.getMessage(code));
		assertTrue(Fixture.read(linkScript).contains("_Min_Heap_Size = 0x600 ;"));
	}

	@Test
	public void scratchFileErrorsStopBeforeTheEngine() throws Exception {
		File dir = tmp.newFolder("s");
		File syntax = new File(dir, "syntax.xml");
		Files.write(syntax.toPath(), "<ScratchFile><FileVersion>".getBytes());
		File version = new File(dir, "version.xml");
		Files.write(version.toPath(), "<ScratchFile><FileVersion>9.0</FileVersion></ScratchFile>".getBytes());
		PlugIn plugIn = new PlugIn();
		// Uninstalling first lets the final assertion show that none of the three failing calls
		// installed or started the engine.
		new PlugInInstaller().doUnInstall();
		// Three failures map to three distinct codes: a missing file, XML cut short, and a
		// FileVersion of 9.0.
		assertEquals(PlugIn.ReturnCode.ERROR__FAIL_TO_GET_CUBE_SCRATCH_FILE.getReturnCode(), plugIn.doGenerate(new File(dir, "none.xml").getPath(), false));
		assertEquals(PlugIn.ReturnCode.ERROR__CUBE_SCRATCH_FILE_INVALID_SYNTAX.getReturnCode(), plugIn.doGenerate(syntax.getPath(), false));
		assertEquals(PlugIn.ReturnCode.ERROR__CUBE_SCRATCH_FILE_UNSUPPORTED_VERSION.getReturnCode(), plugIn.doUpdate(version.getPath(), false));
		assertNull("the engine is not installed, so not started", new PlugInInstaller().isInstalled());
	}

	/** SelfInstallJar, run twice as its users run it, then the uninstall. */
	@Test
	public void installReinstallAndUninstall() throws Exception {
		// Runs SelfInstallJar twice in a separate JVM with this test's classpath and home. The
		// second run has to succeed over the first installation.
		for (int run = 0; run < 2; run++) {
			Process install = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Duser.home=" + System.getProperty("user.home"), "-cp",
					new File(SelfInstallJar.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(), SelfInstallJar.class.getName()).inheritIO().start();
			assertEquals(0, install.waitFor());
		}
		PlugInInstaller installer = new PlugInInstaller();
		// isInstalled gives the installation root as a path string, or null when there is none.
		File root = new File(installer.isInstalled());
		// The engine binary has to be readable and executable by its owner and readable by others.
		// getPosixFilePermissions only works on POSIX file systems.
		assertTrue(Files.getPosixFilePermissions(new File(root, installer.getBinary()).toPath())
				.containsAll(Arrays.asList(PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.OTHERS_READ)));
		assertTrue(new File(root, "configuration/config.ini").isFile());
		assertEquals(PlugIn.ReturnCode.SUCCESS.getReturnCode(), new PlugIn().doUnInstall());
		assertNull(installer.isInstalled());

		File existing = tmp.newFolder("existing");
		// doInstall also accepts a folder that already exists.
		assertTrue("an existing folder that can be written", installer.doInstall(existing));
		assertTrue(new File(existing, "configuration/config.ini").isFile());
	}

	/** An installation counts when its stamp is the required build or a later one of the same form. */
	@Test
	public void buildStampRule() throws Exception {
		PlugInInstaller installer = new PlugInInstaller();
		assertTrue(installer.doInstall());
		File stamp = new File(installer.isInstalled(), ".buildstamp");
		String build = Fixture.read(stamp);
		assertTrue(build, build.matches("V1\\.0\\.0-[0-9]{12}"));
		// The rewritten stamp has a V0.9 prefix. Its number is equal to the original, or above it
		// where the number began with 2. The installation must still count.
		Files.write(stamp.toPath(), build.replace("-2", "-3").replace("V1.0.0", "V0.9").getBytes());
		assertNotNull(installer.isInstalled());
		// Each of these stamps makes the installation not count: a number lowered at its first
		// digit, a number one digit short, and an empty stamp.
		for (String older : new String[] { build.replace("-2", "-1"), build.substring(0, build.length() - 1), "" }) {
			Files.write(stamp.toPath(), older.getBytes());
			assertNull(older, installer.isInstalled());
		}
	}

	@Test
	public void capabilityQueries() throws Exception {
		PlugIn plugIn = new PlugIn();
		assertTrue(plugIn.isJvmSupported());
		assertTrue(plugIn.isTargetSupported("STM32F407VGTx") && plugIn.isTargetSupported("STM32MP157C-DK2"));
		assertFalse(plugIn.isTargetSupported("STM32F999"));
		// Both "C" and "cpp" are accepted as language names with their standards. C++ paired with
		// c11 is refused.
		assertTrue(plugIn.isLanguageSupported(null, "C", "GNU11") && plugIn.isLanguageSupported(null, "cpp", "c++14"));
		assertFalse(plugIn.isLanguageSupported(null, "C++", "c11"));
		assertTrue(plugIn.isCompilerSupported(null, "GCC", null));
		assertFalse(plugIn.isCompilerSupported(null, "clang", null));
		assertEquals("a child that exited with 0, without message", "IDE dedicated project generation is successful", plugIn.getMessage(1000));
		assertEquals("IDE dedicated project generation is failing", plugIn.getMessage(PlugIn.ReturnCode.ERROR__FAIL_TO_RUN_SERVICES.getReturnCode()));
	}

	@Test
	public void aDisconnectedMailBoxFreesItsPort() throws Exception {
		MailBox mailBox = MailBox.connectNewMailBox();
		MailBox.disconnectMailBox(mailBox);
		// the port comes free once the registry's accepting thread has left, a moment after the unexport
		for (long end = System.currentTimeMillis() + 5000;; Thread.sleep(20)) {
			try {
				// Creating a registry on the mailbox port proves the port is free. The registry is
				// unexported at once so that the port is released again.
				UnicastRemoteObject.unexportObject(LocateRegistry.createRegistry(mailBox.getRmiServerPort()), true);
				return;
			} catch (ExportException inUse) {
				// ExportException means the port is still taken. The loop retries every 20 ms and
				// rethrows the last failure after five seconds.
				if (System.currentTimeMillis() > end) {
					throw inUse;
				}
			}
		}
	}
}
