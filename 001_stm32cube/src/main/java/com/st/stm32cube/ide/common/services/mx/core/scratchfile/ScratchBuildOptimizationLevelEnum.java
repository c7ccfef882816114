/*
 * Maps the optimization level written in a scratch file to the compiler's optimization level; None
 * has no compiler level of its own and maps to O0, the same as O0.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

import com.st.stm32cube.ide.mcu.build.setup.BuildOptimizationLevelEnum;

import java.util.Locale;

/**
 * The optimization levels of the scratch file: "None", "O0", "O1", ... "Os", "Og", "Ofast".
 */
public enum ScratchBuildOptimizationLevelEnum {
	None(BuildOptimizationLevelEnum.O0),
	O0(BuildOptimizationLevelEnum.O0),
	O1(BuildOptimizationLevelEnum.O1),
	O2(BuildOptimizationLevelEnum.O2),
	O3(BuildOptimizationLevelEnum.O3),
	Os(BuildOptimizationLevelEnum.Os),
	Og(BuildOptimizationLevelEnum.Og),
	Ofast(BuildOptimizationLevelEnum.Ofast);

	private BuildOptimizationLevelEnum optimizationLevel;

	private ScratchBuildOptimizationLevelEnum(BuildOptimizationLevelEnum optimizationLevel) {
		this.optimizationLevel = optimizationLevel;
	}

	public static ScratchBuildOptimizationLevelEnum fromString(final String optimizationLevelStr) throws IllegalArgumentException {
		if (optimizationLevelStr != null) {
			for (ScratchBuildOptimizationLevelEnum level : values()) {
				// Both sides are lower-cased in the English locale and the input is trimmed, so "
				// og " gives Og; a leading dash is not removed here, so "-O2" throws.
				if (level.name().toLowerCase(Locale.ENGLISH).equals(optimizationLevelStr.trim().toLowerCase(Locale.ENGLISH))) {
					return level;
				}
			}
		}
		// Null input also ends here, so callers get one exception type for both null and unknown
		// names.
		throw new IllegalArgumentException("Unknown optimization level: " + optimizationLevelStr); //$NON-NLS-1$
	}

	public BuildOptimizationLevelEnum toBuildOptimizationLevelEnum() {
		return this.optimizationLevel;
	}
}
