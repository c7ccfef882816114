/*
 * Launches the assembled engine without a service and with -version, and checks the exit code and
 * printed output of each.
 */
package com.st.stm32cube.ide.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The start of the engine: the usage without a service, and the version service.
 */
public class ApplicationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void noServiceShowsUsageAndEndsWithUsageError() throws Exception {
		// With no service argument, the engine prints the usage, which includes the -version line,
		// and exits with 102 after the matching error line.
		Engine.Result result = Engine.run(tmp.newFolder("ws"));
		assertEquals(result.output, 102, result.exitCode);
		assertTrue(result.output, result.output.contains("-version : "));
		assertTrue(result.output, result.output.contains("ERROR (102): ERROR__USAGE__SERVICETYPE_REQUIRED"));
	}

	@Test
	public void versionServiceLogsVersions() throws Exception {
		Engine.Result result = Engine.run(tmp.newFolder("ws"), "-version");
		assertEquals(result.output, 0, result.exitCode);
		// (?s) lets .* span line breaks, so the product version line with a twelve-digit build
		// only needs to come before the INFO (0) line.
		assertTrue(result.output, result.output.matches("(?s).*Product version 1\\.0\\.0, build v\\d{12}.*INFO \\(0\\): .*"));
	}
}
