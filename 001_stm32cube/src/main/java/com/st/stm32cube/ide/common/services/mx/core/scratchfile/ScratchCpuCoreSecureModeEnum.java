/*
 * Maps the secure mode key of a scratch file project to the core secure mode of the target
 * adapter, matching the key without regard to letter case.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreSecureModeEnum;

/**
 * The secure modes of a project of the scratch file: "Secure" or "NonSecure".
 */
public enum ScratchCpuCoreSecureModeEnum {
	Secure("Secure", CpuCoreSecureModeEnum.Secure), //$NON-NLS-1$
	NonSecure("NonSecure", CpuCoreSecureModeEnum.NonSecure); //$NON-NLS-1$

	private String key;
	private CpuCoreSecureModeEnum coreSecureMode;

	private ScratchCpuCoreSecureModeEnum(String key, CpuCoreSecureModeEnum coreSecureMode) {
		this.key = key;
		this.coreSecureMode = coreSecureMode;
	}

	public static ScratchCpuCoreSecureModeEnum fromKey(final String key) throws IllegalArgumentException {
		for (ScratchCpuCoreSecureModeEnum secureMode : values()) {
			// A null key matches nothing, because equalsIgnoreCase returns false for null, so null
			// ends in the exception below.
			if (secureMode.key.equalsIgnoreCase(key)) {
				return secureMode;
			}
		}
		throw new IllegalArgumentException("Unknown secure mode: " + key); //$NON-NLS-1$
	}

	public String getKey() {
		return key;
	}

	public CpuCoreSecureModeEnum getCoreSecureMode() {
		return coreSecureMode;
	}
}
