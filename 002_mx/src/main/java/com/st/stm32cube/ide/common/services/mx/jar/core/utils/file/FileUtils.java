package com.st.stm32cube.ide.common.services.mx.jar.core.utils.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * File utilities of the plug-in.
 */
public class FileUtils {

	private FileUtils() {
		// Do not instantiate
	}

	/**
	 * Deletes a file, or a folder with all it holds; a missing path is left as it is.
	 */
	public static void delete(Path path) throws IOException {
		if (!Files.exists(path)) {
			return;
		}
		try (Stream<Path> paths = Files.walk(path)) {
			for (Path entry : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
				Files.delete(entry);
			}
		}
	}
}
