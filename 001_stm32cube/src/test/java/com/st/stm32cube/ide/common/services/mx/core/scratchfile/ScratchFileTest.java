/*
 * Tests scratch file parsing and checking on template files from the engine's test resources, with
 * @DIR@ replaced by a temporary folder. setUp creates in that folder the files the templates name
 * (a firmware linker script, the project's ioc file and a startup file), so the unchanged v3
 * template passes the checker. Each checker case then swaps one piece of text to break one rule
 * and expects that rule's return code. The parser factory chooses the parser by file version: v2
 * gives a CubeScratchFileV2Parser, and an unknown version throws CoreException.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.st.stm32cube.ide.common.services.mx.core.scratchfile.checker.CubeScratchFileCheckerFactory;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.checker.ICubeScratchFileChecker.ReturnCode;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.CubeScratchFileConfig;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.CubeScratchFileParserFactory;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.CubeScratchFileV2Parser;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.ICubeScratchFileParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.eclipse.core.runtime.CoreException;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reading and checking scratch files: the engine tests' files, changed one rule at a time.
 */
public class ScratchFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File dir;

	@Before
	public void setUp() throws Exception {
		// The TemporaryFolder rule gives each test a new folder and deletes it afterwards.
		dir = tmp.getRoot();
		new File(dir, "fw/Drivers/CMSIS/Linker").mkdirs();
		// The files are created empty, and the checker cases below rename them in the template to
		// trigger the errors.
		new File(dir, "fw/Drivers/CMSIS/Linker/STM32F407VGTX_FLASH.ld").createNewFile();
		new File(dir, "demo/Core/Src").mkdirs();
		new File(dir, "demo/demo.ioc").createNewFile();
		new File(dir, "demo/Core/Src/startup_stm32f407vgtx.s").createNewFile();
	}

	private ICubeScratchFileParser parse(String template, String... replacements) throws Exception {
		String text = new String(Files.readAllBytes(new File("../engine/src/test/resources/scratch/" + template + ".xml").toPath()),
				StandardCharsets.UTF_8).replace("@DIR@", dir.getAbsolutePath());
		for (int i = 0; i < replacements.length; i += 2) {
			text = text.replace(replacements[i], replacements[i + 1]);
		}
		File file = new File(dir, "scratch.xml");
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return CubeScratchFileParserFactory.createCubeScratchFileParser(file);
	}

	private ReturnCode check(String... replacements) throws Exception {
		// The checker is built with a null first argument over a freshly written v3 file, and
		// check is called with false.
		return CubeScratchFileCheckerFactory.createCubeScratchFileChecker(null, parse("v3", replacements)).check(false);
	}

	@Test
	public void version3Reads() throws Exception {
		ICubeScratchFileParser parser = parse("v3");
		assertEquals(Collections.singleton("demo"), parser.getProjects());
		CubeScratchFileConfig config = parser.getConfigs().iterator().next();
		// A config can be looked up again by its unique name and compares equal to the parsed one.
		assertEquals(config, CubeScratchFileConfig.getConfig(config.getUniqueConfigName()));
		assertEquals("STM32F407VGTx", parser.getDevice(config));
		assertEquals("demo", parser.getRootProjectName());
		assertEquals(new HashSet<>(Arrays.asList("USE_HAL_DRIVER", "STM32F407xx")), parser.getCDefines(config));
		assertEquals("Core", parser.getSourceEntries(config).get("Core"));
		assertEquals(2, parser.getMemories(config).size());
		assertNull(parser.getTrustZoneUsage());
		// Removing the board element makes getBoard return null. The config from the first parse
		// is still used to query this second parser.
		assertNull(parse("v3", "<board>STM32F4DISCOVERY</board>", "").getBoard(config));
	}

	@Test
	public void version2ReadsItsExcludedFiles() throws Exception {
		ICubeScratchFileParser parser = parse("v2");
		assertTrue(parser instanceof CubeScratchFileV2Parser);
		CubeScratchFileConfig config = parser.getConfigs().iterator().next();
		// A v2 file gives one config whose two names are both "v2".
		assertEquals(new CubeScratchFileConfig("v2", "v2"), config);
		assertEquals(Collections.singleton("Middlewares/unused.c"), parser.getExcludedFileSet(config));
		assertTrue(parser.isUnderRoot());
	}

	@Test(expected = CoreException.class)
	public void unknownVersionIsRejected() throws Exception {
		// Rewriting the version to 1.0 makes the factory throw CoreException, which the test
		// expects.
		parse("v3", "<FileVersion>3.0", "<FileVersion>1.0");
	}

	@Test
	public void checkerRules() throws Exception {
		assertEquals(ReturnCode.SUCCESS, check());
		assertEquals(ReturnCode.ERROR__CUBESCRATCHFILE_WORKSPACETYPE_INVALID, check("Single-project", "Several"));
		// Dropping the start attribute of a memory makes its description invalid.
		assertEquals(ReturnCode.ERROR__CUBESCRATCHFILE__MEMORYDESC_INVALID, check(" start=\"0x20000000\"", ""));
		assertEquals(ReturnCode.ERROR__CUBESCRATCHFILE__STARTUPFILE_INVALID, check("startup_stm32f407vgtx.s<", "none.s<"));
		assertEquals(ReturnCode.ERROR__CUBESCRATCHFILE__PROJECTLANGUAGE_INVALID, check("<ProjectNature>C<", "<ProjectNature>Basic<"));
		assertEquals(ReturnCode.ERROR__CUBESCRATCHFILE__DEVICENAME_REQUIRED, check("<device>STM32F407VGTx</device>", ""));
		assertEquals(ReturnCode.ERROR__CUBESCRATCHFILE__IOCFILE_INVALID, check("demo.ioc<", "other.ioc<"));
		assertEquals(ReturnCode.ERROR__CUBESCRATCHFILE__LINKERFSCRIPTFILE_INVALID, check("STM32F407VGTX_FLASH.ld", "NONE.ld"));
	}
}
