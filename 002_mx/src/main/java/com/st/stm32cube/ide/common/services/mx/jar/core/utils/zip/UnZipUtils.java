/*
 * Extracts a zip stream into a destination directory, optionally dropping the first entry and the
 * first name segment of every later entry. Directories are created inline, while each file entry
 * is handed to a pool task that writes it through ZipUtils.unzip, and the loop waits for that task
 * before it advances the stream. An entry that would land outside the destination raises a
 * ZipException, which, like any IOException, turns the result false. Task failures leave as
 * ExecutionException, and the stream is closed in every case.
 */
package com.st.stm32cube.ide.common.services.mx.jar.core.utils.zip;

import com.st.stm32cube.ide.common.services.mx.jar.core.utils.zip.internal.UnZipCallable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public class UnZipUtils {
	public static boolean extract(final ZipInputStream zipInputStream,
			final Path destinationPath, final boolean skipRoot,
			final boolean useDynamicBuffer, final int threadCount)
			throws ZipException, IOException, InterruptedException,
			ExecutionException {
		boolean status = true;

		ExecutorService executor = null;
		try {

			executor = Executors.newFixedThreadPool(threadCount);
			CompletionService<Path> completion = new ExecutorCompletionService<Path>(
					executor);

			ZipEntry zipEntry = zipInputStream.getNextEntry();
			if (skipRoot) {
				// With skipRoot the first entry is dropped unchecked, as if it were the root
				// folder itself.
				zipEntry = zipInputStream.getNextEntry();
			}
			for (; zipEntry != null; zipEntry = zipInputStream.getNextEntry()) {
				String entryName = zipEntry.getName();
				if (skipRoot) {
					// remove the root folder
					entryName = entryName.replaceFirst("[^\\/]+[\\/]*", "");
				}
				// With skipRoot, "root/src/a.c" resolves as "src/a.c" under destinationPath.
				Path path = destinationPath.resolve(entryName);
				// normalize folds "..", so an entry named "../x" resolves beside the destination
				// and fails this test.
				if (!path.toAbsolutePath().normalize().startsWith(
						destinationPath.toAbsolutePath().normalize())) {
					throw new ZipException("Entry is outside of the target directory: "
							+ zipEntry.getName());
				}

				if (zipEntry.isDirectory()) {
					Files.createDirectories(path);
				} else {
					// The original entry is passed and ZipUtils strips the root itself, because
					// the stripped name is local to this loop.
					completion.submit(new UnZipCallable(zipInputStream,
							zipEntry, destinationPath, skipRoot,
							useDynamicBuffer));
					// Entries share one stream, so each task must finish before getNextEntry moves
					// to the next entry. This keeps extraction sequential despite the pool. A
					// failed task stops the extraction with its ExecutionException.
					completion.take().get();
				}
			}

			// On the normal path no task is left running, so shutdown here and shutdownNow below
			// end the pool the same way.
			executor.shutdown();
		} catch (ZipException e) {
			status = false;
		} catch (IOException e) {
			status = false;
		} finally {
			if (executor != null)
				executor.shutdownNow();
			zipInputStream.close();
		}

		return status;
	}

}
