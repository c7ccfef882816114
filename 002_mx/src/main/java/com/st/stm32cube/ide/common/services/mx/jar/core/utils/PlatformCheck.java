/*
 * Classifies the running platform from the os.name and os.arch system properties, computing each
 * result on first call and caching it in a static field.
 */
package com.st.stm32cube.ide.common.services.mx.jar.core.utils;

import java.util.Locale;

public class PlatformCheck {
	
	public enum OSType { Windows, MacOS, Unix, Other }
	public enum ArchType { x86, x86_64 }
	
	private static OSType detectedOS;
	private static ArchType detectedArch;
	
	public static OSType getOperatingSystemType() { 
		if (detectedOS == null) { 
			// "generic" stands in when the property is absent and matches no test, so it becomes
			// Other. English-locale lowercasing keeps the substring tests from depending on the
			// default locale.
			String OS = System.getProperty("os.name", "generic").toLowerCase(Locale.ENGLISH);
			// Tests run in order and the first match wins; for example, "linux" matches "nux" and
			// becomes Unix.
			if (isWindows(OS)) {
				detectedOS = OSType.Windows;
			} else if (isMac(OS)) {
				detectedOS = OSType.MacOS;
			} else if (isUnix(OS)) {
				detectedOS = OSType.Unix;
			} else if (isSolaris(OS)) {
				detectedOS = OSType.Other;
			} else {
				detectedOS = OSType.Other;
			}
		}
		return detectedOS;
	}
	
	public static ArchType getOperatingSystemArchitectureType() {
		if (detectedArch == null) {
			String Arch = System.getProperty("os.arch", "generic").toLowerCase(Locale.ENGLISH);
			// Any architecture containing "64" counts as x86_64, including "amd64" and "aarch64";
			// anything else, such as "arm", counts as x86.
			if ((Arch.indexOf("64") != -1)) {
				detectedArch = ArchType.x86_64;
			} else {
				detectedArch = ArchType.x86;
			}
		}
		return detectedArch;
	}
	
	private static boolean isWindows(String OS) {
		return (OS.indexOf("win") >= 0);
	}
	private static boolean isMac(String OS) {
		return (OS.indexOf("mac") >= 0);
	}
	
	private static boolean isUnix(String OS) {
		return (OS.indexOf("nix") >= 0 || OS.indexOf("nux") >= 0 || OS.indexOf("aix") >= 0 );
	}
	
	private static boolean isSolaris(String OS) {
		return (OS.indexOf("sunos") >= 0);
	}
}
