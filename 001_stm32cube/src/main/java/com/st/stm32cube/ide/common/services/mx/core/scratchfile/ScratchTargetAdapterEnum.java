package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

/**
 * The TrustZone usages of the scratch file: "Enabled" or "Disabled".
 */
public enum ScratchTargetAdapterEnum {
	TZ_ENABLED("Enabled"), //$NON-NLS-1$
	TZ_DISABLED("Disabled"); //$NON-NLS-1$

	private String key;

	private ScratchTargetAdapterEnum(String key) {
		this.key = key;
	}

	public static ScratchTargetAdapterEnum fromKey(final String key) throws IllegalArgumentException {
		for (ScratchTargetAdapterEnum usage : values()) {
			if (usage.key.equalsIgnoreCase(key)) {
				return usage;
			}
		}
		throw new IllegalArgumentException("Unknown TrustZone usage: " + key); //$NON-NLS-1$
	}

	public String getKey() {
		return key;
	}
}
