package com.st.stm32cube.ide.common.services.project;

/**
 * The structures of the project sources: a basic project has no structure nature.
 */
public enum ProjectStructureEnum {
	Basic(null),
	Advanced("com.st.stm32cube.ide.mcu.MCUAdvancedStructureProjectNature"); //$NON-NLS-1$

	private String natureId;

	private ProjectStructureEnum(String natureId) {
		this.natureId = natureId;
	}

	public String getNatureId() {
		return natureId;
	}
}
