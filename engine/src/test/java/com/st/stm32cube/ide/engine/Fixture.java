package com.st.stm32cube.ide.engine;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A code generator's output for a scratch file of src/test/resources/scratch: the scratch file
 * with @DIR@ set to a folder, the .ioc file, the startup file and the firmware repository.
 */
public class Fixture {

	public final File dir;

	public Fixture(File dir) {
		this.dir = dir;
	}

	/**
	 * Writes scratch/<template>.xml for the project folder <name>, each pair of replacements
	 * applied, and returns it.
	 */
	public File scratchFile(String template, String name, String... replacements) throws IOException {
		File project = new File(dir, name);
		new File(dir, "fw/Drivers/CMSIS/Linker").mkdirs();
		new File(dir, "fw/Drivers/CMSIS/Linker/STM32F407VGTX_FLASH.ld").createNewFile();
		new File(project, "Core/Src").mkdirs();
		new File(project, name + ".ioc").createNewFile();
		new File(project, "DeviceTree").mkdirs();
		for (String startup : new String[] { "Core/Src/startup_stm32f407vgtx.s", "startup_stm32l552zetxq.s", "startup_stm32f407vgtx.s",
				"startup_stm32mp15xx.s" }) {
			Files.write(new File(project, startup).toPath(), ("/* " + startup + " */").getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = getClass().getResourceAsStream("/scratch/" + template + ".xml")) {
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("@DIR@", dir.getAbsolutePath());
			for (int i = 0; i < replacements.length; i += 2) {
				text = text.replace(replacements[i], replacements[i + 1]);
			}
			File scratch = new File(project, "scratch.xml");
			Files.write(scratch.toPath(), text.getBytes(StandardCharsets.UTF_8));
			return scratch;
		}
	}

	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
