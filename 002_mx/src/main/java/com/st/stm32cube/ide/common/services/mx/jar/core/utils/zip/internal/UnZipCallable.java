/*
 * Wraps the current entry of a shared zip stream as a Callable for an executor: call renames its
 * worker thread with a per-instance number and delegates the write to ZipUtils.unzip, returning
 * the file written.
 */
package com.st.stm32cube.ide.common.services.mx.jar.core.utils.zip.internal;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnZipCallable implements Callable<Path> {
	private ZipInputStream zipInputStream;
	private ZipEntry zipEntry;
	private Path destinationPath;
	private boolean useDynamicBuffer;
	private boolean skipRoot;

	private long id;
	/**
	 * Shared by all instances; each constructor copies its current value into id and then
	 * increments it.
	 */
	private static long idCounter = 0l;

	public UnZipCallable(final ZipInputStream zipInputStream,
			final ZipEntry zipEntry, final Path destinationPath,
			final boolean skipRoot, final boolean useDynamicBuffer) {
		this.zipInputStream = zipInputStream;
		this.zipEntry = zipEntry;
		this.destinationPath = destinationPath;
		this.skipRoot = skipRoot;
		this.useDynamicBuffer = useDynamicBuffer;
		id = idCounter;
		idCounter++;
	}

	public Path call() throws FileNotFoundException, IOException {
		// A pool thread keeps this name after the task ends, until another task renames it.
		Thread.currentThread().setName(
				String.format("UnZip Task - Worker %d", id));
		return ZipUtils.unzip(zipInputStream, zipEntry, destinationPath,
				skipRoot, useDynamicBuffer);
	}

}
