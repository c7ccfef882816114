package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

import java.io.File;

/**
 * Path separator conversions; a null path stays null.
 */
public class SystemPathAdpaterUtils {

	private SystemPathAdpaterUtils() {
		// Do not instantiate
	}

	public static String separatorsToUnix(String path) {
		return (path == null) ? null : path.replace('\\', '/');
	}

	public static String separatorsToSystem(String path) {
		return (path == null) ? null : path.replace(File.separatorChar == '/' ? '\\' : '/', File.separatorChar);
	}
}
