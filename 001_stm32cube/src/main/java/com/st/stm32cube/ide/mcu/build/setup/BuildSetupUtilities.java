package com.st.stm32cube.ide.mcu.build.setup;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.resources.IProject;

/**
 * Build settings of the managed-build configurations of the projects.
 */
public class BuildSetupUtilities {

	/** Whether the configuration links with the C++ linker (boolean). */
	public static final String OPTION_CPP_LINKER = "com.st.stm32cube.ide.mcu.build.option.cpplinker"; //$NON-NLS-1$

	private BuildSetupUtilities() {
		// Do not instantiate
	}

	/**
	 * Converts the build of a C project to C++: its configurations link with the C++ linker.
	 */
	public static void convertToC(IProject project) {
		setCppLinker(project, true);
	}

	/**
	 * Converts the build of a C++ project to C: its configurations link with the C linker.
	 */
	public static void convertToCpp(IProject project) {
		setCppLinker(project, false);
	}

	private static void setCppLinker(IProject project, boolean cppLinker) {
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		if (info != null) {
			for (IConfiguration config : info.getManagedProject().getConfigurations()) {
				((ToolChain) config.getToolChain()).setValue(OPTION_CPP_LINKER, cppLinker);
			}
			ManagedBuildManager.saveBuildInfo(project, true);
		}
	}

	/**
	 * The artifact that a project builds. toString gives the name that valueOf reads back.
	 */
	public enum BuildType {
		Executable("exec", "exe"), //$NON-NLS-1$ //$NON-NLS-2$
		StaticLibrary("staticlib", "lib"); //$NON-NLS-1$ //$NON-NLS-2$

		private final String key;
		private final String projectTypeSuffix;

		private BuildType(String key, String projectTypeSuffix) {
			this.key = key;
			this.projectTypeSuffix = projectTypeSuffix;
		}

		public String getKey() {
			return key;
		}

		/**
		 * @return the id of the managed-build project type of this artifact in a tool chain
		 */
		public String getId(String toolchainId) {
			return toolchainId + "." + projectTypeSuffix; //$NON-NLS-1$
		}

		/**
		 * Returns the build type of a key, ignoring case, or null when the key is unknown.
		 */
		public static BuildType fromKey(String key) {
			for (BuildType buildType : values()) {
				if (buildType.key.equalsIgnoreCase(key)) {
					return buildType;
				}
			}
			return null;
		}

		public static Collection<String> getSupportedKeys() {
			Set<String> supportedSet = new LinkedHashSet<>();
			for (BuildType buildType : values()) {
				supportedSet.add(buildType.key);
			}
			return supportedSet;
		}
	}
}
