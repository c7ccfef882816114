package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;

import java.util.Locale;

/**
 * The natures of a project of the scratch file: "C", "C++", or "None" for a project without C
 * language.
 */
public enum ScratchProjectNatureEnum {
	C(ProjectLanguageEnum.C),
	CPP(ProjectLanguageEnum.CPP),
	None(null);

	private ProjectLanguageEnum projectLanguage;

	private ScratchProjectNatureEnum(ProjectLanguageEnum projectLanguage) {
		this.projectLanguage = projectLanguage;
	}

	public static ScratchProjectNatureEnum fromString(final String projectNatureStr) throws IllegalArgumentException {
		if (projectNatureStr != null) {
			switch (projectNatureStr.toLowerCase(Locale.ENGLISH)) {
			case "c": //$NON-NLS-1$
				return C;
			case "c++": //$NON-NLS-1$
			case "cpp": //$NON-NLS-1$
				return CPP;
			case "none": //$NON-NLS-1$
				return None;
			}
		}
		throw new IllegalArgumentException("Unknown project nature: " + projectNatureStr); //$NON-NLS-1$
	}

	/**
	 * @return the language of the project, null when it has none
	 */
	public ProjectLanguageEnum getProjectLanguage() {
		return this.projectLanguage;
	}
}
