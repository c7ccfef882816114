/*
 * Writes the zip stream's current entry to a file under a destination directory and returns that
 * file's path, or null when the stream, entry or destination is null. The buffer size is fixed or,
 * when asked, taken from the entry's declared size within bounds.
 */
package com.st.stm32cube.ide.common.services.mx.jar.core.utils.zip.internal;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
	private static final int DEFAULT_BUFFER_SIZE = 0x200; // 512 bytes
	private static final int MAX_BUFFER_SIZE = (int) Math.pow(2, 24); // 16 MiB

	public static Path unzip(final ZipInputStream zipInputStream,
			final ZipEntry zipEntry, final Path destinationPath,
			final boolean skipRoot, final boolean useDynamicBuffer)
			throws FileNotFoundException, IOException {
		if ((zipInputStream == null) || (zipEntry == null)
				|| (destinationPath == null))
			return null;

		int bufferSize = DEFAULT_BUFFER_SIZE;
		// This size corresponds to the uncompressed size of the entry.
		if (useDynamicBuffer) {
			// getSize is -1 when the size is unknown, which keeps 512; sizes of 2000 bytes and 20
			// MiB give 2000 and 16 MiB, and 0 gives 512.
			long uncompressedFileSize = zipEntry.getSize();
			if (uncompressedFileSize != -1) {
				if (uncompressedFileSize > MAX_BUFFER_SIZE) {
					bufferSize = MAX_BUFFER_SIZE;
				} else if (uncompressedFileSize <= 0) {
					bufferSize = DEFAULT_BUFFER_SIZE;
				} else {
					bufferSize = (int) uncompressedFileSize;
				}
			}
		}
		byte[] buffer = new byte[bufferSize];

		String entryName = zipEntry.getName();
		// The pattern also eats backslashes after the first segment, so "root/inc/a.h" becomes
		// "inc/a.h".
		if (skipRoot) {
			// remove the root folder
			entryName = entryName.replaceFirst("[^\\/]+[\\\\/]*", "");
		}

		File f = new File(destinationPath.toFile(), entryName);
		// Same containment test as the caller, but failing with a plain IOException from inside
		// the task.
		if (!f.toPath().toAbsolutePath().normalize().startsWith(
				destinationPath.toAbsolutePath().normalize())) {
			throw new IOException("Entry is outside of the target directory: "
					+ zipEntry.getName());
		}
		// An archive may hold no entry for the folders of its files.
		f.getParentFile().mkdirs();
		// Only the file stream is closed here; the zip stream stays open so the caller can move to
		// its next entry.
		try (BufferedOutputStream bufout = new BufferedOutputStream(
				new FileOutputStream(f), bufferSize)) {

			// Decompression with a buffer of bufferSize
			int len = 0;
			// read returns -1 at the end of the current entry, not of the whole archive.
			while ((len = zipInputStream.read(buffer, 0, bufferSize)) != -1) {
				bufout.write(buffer, 0, len);
			}
		}

		return f.toPath();
	}
}
