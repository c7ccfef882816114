/*
 * Extracts in-memory zip archives whose entries all sit under one root folder "engine/" and checks
 * the resulting layout. Four cases are covered: the root folder is stripped, parent folders are
 * created for files, a write that fails aborts the extraction, and an entry that climbs out of the
 * destination is refused.
 */
package com.st.stm32cube.ide.common.services.mx.jar.core.utils.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ExecutionException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The layout that the installer extracts: one root folder, dropped, its folders before their files. */
public class UnZipUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each file entry holds its own name as content, so a test can tell from a file's bytes which
	 * entry produced it. Names ending in "/" are written as empty folder entries.
	 */
	private static ZipInputStream zip(String... entries) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			for (String entry : entries) {
				out.putNextEntry(new ZipEntry(entry));
				if (!entry.endsWith("/")) {
					out.write(entry.getBytes());
				}
			}
		}
		return new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	@Test
	public void theRootFolderIsDropped() throws Exception {
		File dest = tmp.newFolder("dest");
		assertTrue(UnZipUtils.extract(zip("engine/", "engine/plugins/", "engine/plugins/a.jar", "engine/configuration/", "engine/configuration/config.ini"),
				dest.toPath(), true, true, 2));
		// The file holds the text of the entry "engine/plugins/a.jar" but sits at plugins/a.jar,
		// which shows that the root folder was dropped.
		assertEquals("engine/plugins/a.jar", new String(Files.readAllBytes(new File(dest, "plugins/a.jar").toPath())));
		assertTrue(new File(dest, "configuration/config.ini").isFile());
		assertFalse(new File(dest, "engine").exists());
	}

	@Test
	public void filesWithoutFolderEntriesGetTheirFolders() throws Exception {
		File dest = tmp.newFolder("dest");
		// There is no folder entry for plugins/, yet the file still lands there.
		assertTrue(UnZipUtils.extract(zip("engine/", "engine/plugins/a.jar"), dest.toPath(), true, true, 1));
		assertTrue(new File(dest, "plugins/a.jar").isFile());
	}

	@Test(expected = ExecutionException.class)
	public void aFileThatCannotBeWrittenStopsTheExtraction() throws Exception {
		File dest = tmp.newFolder("dest");
		// A folder already occupies the path of a.jar, so writing that file fails. The failure
		// surfaces as the ExecutionException that java.util.concurrent uses for a failed task.
		new File(dest, "plugins/a.jar").mkdirs();
		UnZipUtils.extract(zip("engine/", "engine/plugins/a.jar", "engine/b.txt"), dest.toPath(), true, true, 1);
	}

	@Test
	public void anEntryOutsideTheDestinationStopsTheExtraction() throws Exception {
		File dest = tmp.newFolder("dest");
		// An entry whose path climbs out through ".." makes extract return false instead of
		// throwing, and nothing is written above the destination.
		assertFalse(UnZipUtils.extract(zip("engine/", "engine/../../outside.txt"), dest.toPath(), true, true, 1));
		assertFalse(new File(tmp.getRoot(), "outside.txt").exists());
	}
}
