/*
 * Finds a bundled linker script file for a target. The single instance is built when the class
 * loads: it resolves every URL given by the registered linker providers to a local file and keeps
 * each existing regular file under its lowercased name without extension. getLinkerScript then
 * walks these names and returns the first file that passes four name filters for target, memory,
 * secure mode and CPU. HashMap iteration order is undefined, so when several files match, which
 * one is returned is not fixed.
 */
package com.st.stm32cube.ide.mcu.linker.db;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.utils.files.FileUtils;
import com.st.stm32cube.ide.mcu.linker.MCULinkerPlugin;
import com.st.stm32cube.ide.mcu.linker.registry.MCULinkerDbAccessProvider;
import com.st.stm32cube.ide.mcu.linker.registry.MCULinkerDbRegistry;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreSecureModeEnum;
import com.st.stm32cube.ide.mcu.targetadapter.core.TargetAdapter;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;

/**
 *
 * Management of linker files.
 *
 */
public final class MCULinkerDbResources {

	private static MCULinkerDbResources instance = new MCULinkerDbResources();
	private Map<String, File> linkerFiles = new HashMap<>();

	private MCULinkerDbResources() {
		for (MCULinkerDbAccessProvider linkerProvider : MCULinkerDbRegistry.getInstance().getLinkerProviders()) {
			for (URL url : linkerProvider.getUrls()) {
				File linkerFile = null;
				try {
					// An IOException while resolving a URL is logged and that URL is skipped, so a
					// bad URL does not stop the scan.
					linkerFile = new File(MCULinkerPlugin.fixFileURL(FileLocator.resolve(url)));
				} catch (IOException e) {
					MCULoggerPlugin.logException(MCULinkerPlugin.getUniqueIdentifier(), e);
				}

				if (linkerFile != null && linkerFile.exists() && linkerFile.isFile()) {
					// Files whose names differ only in case or extension share one key, and the
					// file met last replaces the earlier one.
					linkerFiles.put(FileUtils.stripExtension(linkerFile.getName()).toLowerCase(), linkerFile);
				}
			}
		}
	}

	/**
	 * A null target returns null without touching the instance. Otherwise the result is null when
	 * no file name passes every filter.
	 */
	public static File getLinkerScript(IProject project, ITargetObject target, boolean allInRAM, CpuCoreMode cpuCoreMode){
		File linkerScriptFile =null;
		if(target != null) {
			linkerScriptFile = instance.doGetLinkerScript(project, target, allInRAM, cpuCoreMode);
		}

		return linkerScriptFile;
	}

	private File doGetLinkerScript(IProject project, ITargetObject target, boolean allInRAM, CpuCoreMode cpuCoreMode) {
		Mcu mcu = target.getMcu();
		for (String linkerFileName : linkerFiles.keySet()) {
			if (isTargetValid(linkerFileName, mcu.getName())) {
				if (isTargetMemoryValid(linkerFileName, allInRAM)) {
					if (isSecureModeValid(linkerFileName, project, cpuCoreMode)) {
						if (isCpuValid(linkerFileName, project, mcu, cpuCoreMode.getCore().getCpu())) {
							return linkerFiles.get(linkerFileName);
						}
					}
				}
			}
		}
		return null;
	}

	private boolean isTargetValid(String linkerFileName, String targetName) {
		// Example: the key "stm32f4xx_flash" gives "stm32f4..", then the regex "stm32f4....*". The
		// MCU name "stm32f407vgtx" matches, because it needs at least four characters after
		// "stm32f4".
		String target = linkerFileName.split("_")[0].replace("x", ".");
		return targetName.toLowerCase().matches(target + "...*");
	}

	private boolean isTargetMemoryValid(String linkerFileName, boolean allInRam) {
		// Scripts whose names contain "_ram" are used only for all-in-RAM builds; all other
		// scripts are used only for builds that are not all in RAM.
		return (allInRam && linkerFileName.contains("_ram")) || (allInRam == false && !linkerFileName.contains("_ram"));
	}

	/**
	 * With TrustZone in use, a Secure core needs "_s" in the name and a NonSecure core needs
	 * "_ns". Without TrustZone, only a NonSecure core is accepted, and only with names that
	 * contain neither.
	 */
	private boolean isSecureModeValid(String linkerFileName, IProject project, CpuCoreMode cpuCoreMode) {
		if (TargetAdapter.isTrustZoneUsage(project, cpuCoreMode.getCore().getCpu())) {
			if (CpuCoreSecureModeEnum.Secure.equals(cpuCoreMode.getSecureMode()) && linkerFileName.contains("_s")) {
				return true;
			}
			if (CpuCoreSecureModeEnum.NonSecure.equals(cpuCoreMode.getSecureMode()) && linkerFileName.contains("_ns")) {
				return true;
			}
		} else {
			if (CpuCoreSecureModeEnum.NonSecure.equals(cpuCoreMode.getSecureMode()) && !linkerFileName.contains("_s")
					&& !linkerFileName.contains("_ns")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * In multi-CPU use, the name must contain "_" plus the CPU short name in lower case. Otherwise
	 * any name with "_cm" followed by digits is rejected.
	 */
	private boolean isCpuValid(String linkerFileName, IProject project, ITargetObject target, Cpu cpu) {
		if (target.isCortexMMultiCpu() && TargetAdapter.isMultiCpuUsage(project, target)) {
			if (linkerFileName.contains("_" + cpu.getShortName().toLowerCase()))
				return true;
		} else {
			if (!linkerFileName.matches("\\S+_cm\\d+\\S*"))
				return true;
		}
		return false;
	}
}
