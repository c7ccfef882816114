/*
 * Names a configuration of a scratch file project by its project and configuration names, joined
 * with a colon into the unique name that equality, hashing and toString all use.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser;

/**
 * A configuration of a project of the scratch file. Its unique name "project:config" gives it
 * back through {@link #getConfig(String)}.
 */
public class CubeScratchFileConfig {

	private static final String SEPARATOR = ":"; //$NON-NLS-1$

	private final String projectName;
	private final String configName;

	public CubeScratchFileConfig(String projectName, String configName) {
		this.projectName = projectName;
		this.configName = configName;
	}

	public static CubeScratchFileConfig getConfig(String uniqueConfigName) {
		// Splits at the first colon: "app:Debug" gives app and Debug, and "a:b:c" gives a and b:c;
		// with no colon, indexOf gives -1 and substring throws StringIndexOutOfBoundsException.
		int separator = uniqueConfigName.indexOf(SEPARATOR);
		return new CubeScratchFileConfig(uniqueConfigName.substring(0, separator), uniqueConfigName.substring(separator + 1));
	}

	public String getProjectName() {
		return projectName;
	}

	public String getConfigName() {
		return configName;
	}

	public String getUniqueConfigName() {
		return projectName + SEPARATOR + configName;
	}

	@Override
	public int hashCode() {
		return getUniqueConfigName().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CubeScratchFileConfig && getUniqueConfigName().equals(((CubeScratchFileConfig) obj).getUniqueConfigName());
	}

	@Override
	public String toString() {
		return getUniqueConfigName();
	}
}
