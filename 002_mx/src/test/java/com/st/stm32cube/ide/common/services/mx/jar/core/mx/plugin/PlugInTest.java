package com.st.stm32cube.ide.common.services.mx.jar.core.mx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.st.stm32cube.ide.engine.Fixture;

/**
 * The code generator's calls on the plug-in: the engine is installed from the jar's engine.zip,
 * started on the scratch file, and its result read back through the mailbox.
 */
public class PlugInTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void userHome() throws Exception {
		System.setProperty("user.home", tmp.newFolder("home").getAbsolutePath());
	}

	@Test
	public void generateMakesTheProjectAndReportsTheEngineMessage() throws Exception {
		File scratch = new Fixture(tmp.newFolder("p")).scratchFile("v3", "demo");
		PlugIn plugIn = new PlugIn();
		int code = plugIn.doGenerate(scratch.getPath(), true);
		assertEquals(1000, code);
		assertTrue(new File(scratch.getParentFile(), "STM32CubeIDE/.cproject").exists());
		assertEquals("SUCCESS", plugIn.getMessage(code));
	}

	@Test
	public void scratchFileErrorsStopBeforeTheEngine() throws Exception {
		File dir = tmp.newFolder("s");
		File syntax = new File(dir, "syntax.xml");
		Files.write(syntax.toPath(), "<ScratchFile><FileVersion>".getBytes());
		File version = new File(dir, "version.xml");
		Files.write(version.toPath(), "<ScratchFile><FileVersion>9.0</FileVersion></ScratchFile>".getBytes());
		PlugIn plugIn = new PlugIn();
		assertEquals(PlugIn.ReturnCode.ERROR__FAIL_TO_GET_CUBE_SCRATCH_FILE.getReturnCode(), plugIn.doGenerate(new File(dir, "none.xml").getPath(), false));
		assertEquals(PlugIn.ReturnCode.ERROR__CUBE_SCRATCH_FILE_INVALID_SYNTAX.getReturnCode(), plugIn.doGenerate(syntax.getPath(), false));
		assertEquals(PlugIn.ReturnCode.ERROR__CUBE_SCRATCH_FILE_UNSUPPORTED_VERSION.getReturnCode(), plugIn.doUpdate(version.getPath(), false));
		assertFalse(new File(System.getProperty("user.home"), ".stm32cubeide/binaries").exists());
	}

	@Test
	public void targetsAreMatchedInLowerCase() throws Exception {
		PlugIn plugIn = new PlugIn();
		assertTrue(plugIn.isTargetSupported("STM32F407VGTx"));
		assertFalse(plugIn.isTargetSupported("STM32F999"));
	}
}
