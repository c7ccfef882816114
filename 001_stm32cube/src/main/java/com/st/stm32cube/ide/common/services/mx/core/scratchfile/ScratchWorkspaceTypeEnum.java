/*
 * Maps the two workspace type keys to enum values, ignoring case, and rejects a null or unknown
 * key with IllegalArgumentException; toString renders each value back as a capitalized label.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

import java.util.Locale;

public enum ScratchWorkspaceTypeEnum {
	SINGLE_PROJECT,
	MULTI_PROJECT;

	public static ScratchWorkspaceTypeEnum fromKey(final String type) throws IllegalArgumentException {
		if (type != null) {
			switch (type.toLowerCase(Locale.ENGLISH)) {
			case "single-project":
				return SINGLE_PROJECT;
			case "multi-project":
				return MULTI_PROJECT;
			}
		}
		throw new IllegalArgumentException("Unknown workspace type: " + type);
	}

	@Override
	public String toString() {
		switch(this) {
		case SINGLE_PROJECT:
			return "Single-project";
		case MULTI_PROJECT:
			return "Multi-project";
		}
		return super.toString();
	}
}
