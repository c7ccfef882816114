package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

import com.st.stm32cube.ide.common.services.project.ProjectStructureEnum;

import java.util.Locale;

/**
 * The source structures of the scratch file: "Basic" sources under Src, "Advanced" ones under
 * Core.
 */
public enum ScratchProjectStructureEnum {
	Basic("Src", ProjectStructureEnum.Basic), //$NON-NLS-1$
	Advanced("Core", ProjectStructureEnum.Advanced); //$NON-NLS-1$

	private String primarySourceFolder;
	private ProjectStructureEnum projectStructure;

	private ScratchProjectStructureEnum(String primarySourceFolder, ProjectStructureEnum projectStructure) {
		this.primarySourceFolder = primarySourceFolder;
		this.projectStructure = projectStructure;
	}

	public static ScratchProjectStructureEnum fromString(final String structureStr) throws IllegalArgumentException {
		if (structureStr != null) {
			switch (structureStr.toLowerCase(Locale.ENGLISH)) {
			case "basic": //$NON-NLS-1$
				return Basic;
			case "advanced": //$NON-NLS-1$
				return Advanced;
			}
		}
		throw new IllegalArgumentException("Unknown source structure: " + structureStr); //$NON-NLS-1$
	}

	/** The top folder of the sources. */
	public String getPrimarySourceFolder() {
		return primarySourceFolder;
	}

	public ProjectStructureEnum getProjectStructure() {
		return projectStructure;
	}
}
