package com.st.stm32cube.ide.mcu.build.setup;

import java.util.Locale;

/**
 * The optimization levels of the compiler; toString gives the name that fromString reads back.
 */
public enum BuildOptimizationLevelEnum {
	O0, O1, O2, O3, Os, Og, Ofast;

	/**
	 * @param optimizationLevelStr
	 *            "O2" or "-O2", in any letter case
	 * @throws IllegalArgumentException
	 *             for a null, empty or unknown level
	 */
	public static BuildOptimizationLevelEnum fromString(String optimizationLevelStr) throws IllegalArgumentException {
		if (optimizationLevelStr != null) {
			String level = optimizationLevelStr.trim().replaceFirst("^-", "").toLowerCase(Locale.ENGLISH); //$NON-NLS-1$ //$NON-NLS-2$
			for (BuildOptimizationLevelEnum optimizationLevel : values()) {
				if (optimizationLevel.name().toLowerCase(Locale.ENGLISH).equals(level)) {
					return optimizationLevel;
				}
			}
		}
		throw new IllegalArgumentException("Unknown optimization level: " + optimizationLevelStr); //$NON-NLS-1$
	}
}
