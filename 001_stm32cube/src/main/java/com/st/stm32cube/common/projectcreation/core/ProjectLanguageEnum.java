package com.st.stm32cube.common.projectcreation.core;

import com.st.stm32cube.common.projectcreation.UiMessages;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The languages of a project, each with the CDT nature that gives it.
 */
public enum ProjectLanguageEnum {
	C("org.eclipse.cdt.core.cnature", UiMessages.Project_CLanguage_Key), //$NON-NLS-1$
	CPP("org.eclipse.cdt.core.ccnature", UiMessages.Project_CPPLanguage_Key); //$NON-NLS-1$

	private String natureId;
	private String key;

	private ProjectLanguageEnum(String natureId, String key) {
		this.natureId = natureId;
		this.key = key;
	}

	public String getNatureId() {
		return this.natureId;
	}

	public String getKey() {
		return this.key;
	}

	/**
	 * Returns all the supported keys of the project languages.
	 */
	public static Collection<String> getSupportedKeys() {
		Set<String> supportedSet = new LinkedHashSet<>();
		for (ProjectLanguageEnum language : values()) {
			supportedSet.add(language.key);
		}
		return supportedSet;
	}

	/**
	 * Returns the language of a key, ignoring case, or null when the key is unknown.
	 */
	public static ProjectLanguageEnum fromKey(String key) {
		for (ProjectLanguageEnum language : values()) {
			if (language.key.equalsIgnoreCase(key)) {
				return language;
			}
		}
		return null;
	}
}
