/*
 * Starts the engine in a separate JVM through the Equinox launcher jar of the assembled engine,
 * with the rcpApp application, a given workspace, and the service arguments. It waits for the
 * process, and returns its exit code together with all it printed.
 */
package com.st.stm32cube.ide.engine;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the assembled engine as its users do: its launcher jar, the application, a workspace.
 */
public class Engine {

	/** What a run left: the exit code and what it printed. */
	public static class Result {
		public final int exitCode;
		public final String output;

		Result(int exitCode, String output) {
			this.exitCode = exitCode;
			this.output = output;
		}
	}

	/**
	 * The engine folder comes from the system property "engine", with target/engine as the
	 * default.
	 */
	public static final File HOME = new File(System.getProperty("engine", "target/engine"));

	public static Result run(File workspace, String... serviceArgs) throws IOException, InterruptedException {
		// The launcher is found by its file name prefix in plugins, and the first match is used,
		// so the folder has to exist and hold at least one such jar.
		File[] launcher = new File(HOME, "plugins").listFiles((dir, name) -> name.startsWith("org.eclipse.equinox.launcher_"));
		List<String> cmd = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(), "-jar",
				launcher[0].getPath(), "-application", "com.st.stm32cube.ide.common.services.mx.rcpApp", "-data",
				workspace.getPath(), "-nosplash"));
		cmd.addAll(Arrays.asList(serviceArgs));
		File log = File.createTempFile("engine", ".log");
		// Standard error is merged into standard output and written to a temporary log. The log is
		// read as UTF-8 once the process has ended and then deleted.
		Process process = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
		int exitCode = process.waitFor();
		String output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		log.delete();
		return new Result(exitCode, output);
	}
}
