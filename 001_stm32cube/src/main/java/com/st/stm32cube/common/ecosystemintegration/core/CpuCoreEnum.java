package com.st.stm32cube.common.ecosystemintegration.core;

import java.util.Locale;

/**
 * The Arm CPU cores of the targets.
 */
public enum CpuCoreEnum {
	Cortex_A35("CA35", ArmArchitectureEnum.A),
	Cortex_A7("CA7", ArmArchitectureEnum.A),
	Cortex_M0("CM0", ArmArchitectureEnum.M),
	Cortex_M0plus("CM0PLUS", ArmArchitectureEnum.M),
	Cortex_M3("CM3", ArmArchitectureEnum.M),
	Cortex_M4("CM4", ArmArchitectureEnum.M),
	Cortex_M7("CM7", ArmArchitectureEnum.M),
	Cortex_M33("CM33", ArmArchitectureEnum.M);

	/**
	 * The architecture profile of a core: application (A) or microcontroller (M).
	 */
	public enum ArmArchitectureEnum {
		A, M;

		public boolean isAArchitecture() {
			return this == A;
		}

		public boolean isMArchitecture() {
			return this == M;
		}
	}

	private final String shortName;
	private final ArmArchitectureEnum armArchitecture;

	private CpuCoreEnum(String shortName, ArmArchitectureEnum armArchitecture) {
		this.shortName = shortName;
		this.armArchitecture = armArchitecture;
	}

	public String getShortName() {
		return shortName;
	}

	public ArmArchitectureEnum getArmArchitecture() {
		return armArchitecture;
	}

	/**
	 * @return "ARM Cortex-M4" for Cortex_M4: the name that fromString reads back
	 */
	@Override
	public String toString() {
		return "ARM " + name().replace('_', '-').replace("plus", "+"); //$NON-NLS-1$
	}

	public static CpuCoreEnum fromString(final String cpuCoreStr) throws IllegalArgumentException {
		for (CpuCoreEnum cpuCore : values()) {
			if (cpuCore.toString().equalsIgnoreCase(cpuCoreStr) || cpuCore.name().equalsIgnoreCase(cpuCoreStr)) {
				return cpuCore;
			}
		}
		throw new IllegalArgumentException("Unknown CPU core: " + cpuCoreStr); //$NON-NLS-1$
	}
}
