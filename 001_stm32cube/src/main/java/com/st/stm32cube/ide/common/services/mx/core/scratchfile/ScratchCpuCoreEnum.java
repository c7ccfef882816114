package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

import com.st.stm32cube.common.ecosystemintegration.core.CpuCoreEnum;

import java.util.Locale;

/**
 * Enum for Corein ScratchFile.
 * For more properties see {@linkplain CpuCoreEnum}.
 *
 */
public enum ScratchCpuCoreEnum {
	/**
	 * Each constant wraps the CpuCoreEnum of the same name, which toCpuCoreEnum() returns.
	 */
	Cortex_A35(CpuCoreEnum.Cortex_A35),
	Cortex_A7(CpuCoreEnum.Cortex_A7),
	Cortex_M0(CpuCoreEnum.Cortex_M0),
	Cortex_M0plus(CpuCoreEnum.Cortex_M0plus),
	Cortex_M3(CpuCoreEnum.Cortex_M3),
	Cortex_M4(CpuCoreEnum.Cortex_M4),
	Cortex_M7(CpuCoreEnum.Cortex_M7),
	Cortex_M33(CpuCoreEnum.Cortex_M33),

	;


	/* The core */
	private CpuCoreEnum cpuCore;

	/**
	 * Constructor
	 * @param cpuCore The core
	 */
	private ScratchCpuCoreEnum(CpuCoreEnum cpuCore) {
		this.cpuCore = cpuCore;
	}

	/**
	 * Find the corresponding instance from the specified string.
	 * This method is NOT case sensitive.
	 *
	 * @param cpuCoreStr The CPU Core string.
	 * @return The corresponding instance (not {@code null})
	 * @throws IllegalArgumentException is thrown when this method cannot find the cpu for the specified String
	 */
	public static ScratchCpuCoreEnum fromString(final String cpuCoreStr) throws IllegalArgumentException {
		// A null string falls through to the same IllegalArgumentException as an unknown name, so
		// this method never returns null.
		if (cpuCoreStr != null) {
			// Lowercasing with Locale.ENGLISH makes the match independent of the default locale;
			// every case label must stay lowercase or it can never match.
			switch (cpuCoreStr.toLowerCase(Locale.ENGLISH)) {
			case "arm cortex-a35":
				return Cortex_A35;
			case "arm cortex-a7":
				return Cortex_A7;
			case "arm cortex-m0":
				return Cortex_M0;
			case "arm cortex-m0+":
				return Cortex_M0plus;
			case "arm cortex-m3":
				return Cortex_M3;
			case "arm cortex-m4":
				return Cortex_M4;
			case "arm cortex-m7":
				return Cortex_M7;
			case "arm cortex-m33":
				return Cortex_M33;
			}
		}
		throw new IllegalArgumentException("Unknown CPU core: " + cpuCoreStr);	
	}

	/**
	 * Gets the enum representing the cpu core. which contains more details.
	 * @return the cpu core.
	 * @see {@linkplain #cpuCore}
	 */
	public CpuCoreEnum toCpuCoreEnum() {
		return this.cpuCore;
	}
}
