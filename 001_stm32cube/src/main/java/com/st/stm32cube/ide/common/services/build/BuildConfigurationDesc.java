package com.st.stm32cube.ide.common.services.build;

/**
 * A default build configuration: its name, whether it is a debug one, and the link scripts it
 * needs.
 */
public class BuildConfigurationDesc {

	private final String name;
	private final boolean isDebug;
	private final boolean inRamLinkScriptRequired;
	private final boolean inFlashLinkScriptRequired;

	public BuildConfigurationDesc(String name, boolean isDebug, boolean inRamLinkScriptRequired, boolean inFlashLinkScriptRequired) {
		this.name = name;
		this.isDebug = isDebug;
		this.inRamLinkScriptRequired = inRamLinkScriptRequired;
		this.inFlashLinkScriptRequired = inFlashLinkScriptRequired;
	}

	public String getName() {
		return name;
	}

	public boolean isDebug() {
		return isDebug;
	}

	public boolean isInRamLinkScriptRequired() {
		return inRamLinkScriptRequired;
	}

	public boolean isInFlashLinkScriptRequired() {
		return inFlashLinkScriptRequired;
	}
}
