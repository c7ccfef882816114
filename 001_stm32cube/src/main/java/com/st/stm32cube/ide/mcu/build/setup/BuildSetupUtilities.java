package com.st.stm32cube.ide.mcu.build.setup;

import com.st.stm32cube.ide.mcu.productdb.MCUProductDbResources;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Core;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.Fpu;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.toolchain.IToolChainInfo;
import com.st.stm32cube.ide.mcu.toolchain.ToolChainHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.core.resources.IProject;

/**
 * Build settings of the managed-build configurations of the projects: each is an option of the
 * configuration's tool chain, whose definition gives its default.
 */
public class BuildSetupUtilities {

	private static final String OPTION = "com.st.stm32cube.ide.mcu.build.option."; //$NON-NLS-1$
	/** Whether the configuration links with the C++ linker (boolean). */
	public static final String OPTION_CPP_LINKER = OPTION + "cpplinker"; //$NON-NLS-1$
	public static final String OPTION_ARTIFACT_TYPE = OPTION + "artifactType"; //$NON-NLS-1$
	public static final String OPTION_ARTIFACT_EXTENSION = OPTION + "artifactExtension"; //$NON-NLS-1$
	public static final String OPTION_PREFIX = OPTION + "prefix"; //$NON-NLS-1$
	public static final String OPTION_PATH = OPTION + "path"; //$NON-NLS-1$
	public static final String OPTION_CPU = OPTION + "cpu"; //$NON-NLS-1$
	public static final String OPTION_CORE = OPTION + "core"; //$NON-NLS-1$
	public static final String OPTION_MCPU = OPTION + "mcpu"; //$NON-NLS-1$
	public static final String OPTION_FPU = OPTION + "fpu"; //$NON-NLS-1$
	public static final String OPTION_INSTRUCTION_SET = OPTION + "instructionSet"; //$NON-NLS-1$
	public static final String OPTION_DIALECT = OPTION + "dialect"; //$NON-NLS-1$
	public static final String OPTION_PARALLEL_BUILD = OPTION + "parallelBuild"; //$NON-NLS-1$
	public static final String OPTION_LINK_SCRIPT = OPTION + "linkScript"; //$NON-NLS-1$
	public static final String OPTION_SECURE = OPTION + "secure"; //$NON-NLS-1$
	public static final String OPTION_SECURE_LIBRARY = OPTION + "secureLibrary"; //$NON-NLS-1$
	public static final String OPTION_ADDITIONAL_OBJECTS = OPTION + "additionalObjects"; //$NON-NLS-1$
	public static final String OPTION_C_SYMBOLS = OPTION + "c.symbols"; //$NON-NLS-1$
	public static final String OPTION_ASM_SYMBOLS = OPTION + "asm.symbols"; //$NON-NLS-1$
	public static final String OPTION_C_INCLUDE_PATHS = OPTION + "c.includePaths"; //$NON-NLS-1$
	public static final String OPTION_ASM_INCLUDE_PATHS = OPTION + "asm.includePaths"; //$NON-NLS-1$
	public static final String OPTION_SOURCE_ENTRIES = OPTION + "sourceEntries"; //$NON-NLS-1$
	public static final String OPTION_LIBRARY_PATHS = OPTION + "libraryPaths"; //$NON-NLS-1$
	public static final String OPTION_EXCLUDED_PATHS = OPTION + "excludedPaths"; //$NON-NLS-1$
	public static final String OPTION_DEFAULTS = OPTION + "defaults"; //$NON-NLS-1$
	public static final String OPTION_OPTIMIZATION = OPTION + "optimization"; //$NON-NLS-1$
	public static final String OPTION_MANAGED_MAKEFILE = OPTION + "managedMakefile"; //$NON-NLS-1$
	public static final String OPTION_SCANNER_DISCOVERY = OPTION + "scannerDiscovery"; //$NON-NLS-1$

	/** The symbol that the debug configurations define. */
	public static final String DEBUG_SYMBOL = "DEBUG"; //$NON-NLS-1$

	private BuildSetupUtilities() {
		// Do not instantiate
	}

	/**
	 * Converts the build of a C++ project to C: its configurations link with the C linker.
	 */
	public static void convertToC(IProject project) throws BuildException {
		setCppLinker(project, false);
	}

	/**
	 * Converts the build of a C project to C++: its configurations link with the C++ linker.
	 */
	public static void convertToCpp(IProject project) throws BuildException {
		setCppLinker(project, true);
	}

	private static void setCppLinker(IProject project, boolean cppLinker) throws BuildException {
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		if (info != null) {
			for (IConfiguration config : info.getManagedProject().getConfigurations()) {
				ManagedBuildManager.setOption(config, config.getToolChain(), getOption(config, OPTION_CPP_LINKER), cppLinker);
			}
			ManagedBuildManager.saveBuildInfo(project, true);
		}
	}

	// ---------------------------------------------------------------- configurations

	/**
	 * Returns the base configuration of a build: among the tool chain's configurations of the
	 * project type, the debug or release one.
	 *
	 * @throws BuildException
	 *             when the tool chain defines none for that build type
	 */
	public static Configuration getBaseConfiguration(IConfiguration[] configs, BuildType buildType, boolean isDebug,
			IToolChainInfo toolChainInfo) throws BuildException {
		for (IConfiguration config : configs) {
			if (config.getName().equals(isDebug ? "Debug" : "Release")) { //$NON-NLS-1$ //$NON-NLS-2$
				return (Configuration) config;
			}
		}
		throw new BuildException(String.format("No %s configuration of %s for %s", isDebug ? "debug" : "release", buildType, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				toolChainInfo.getName()));
	}

	/**
	 * Adds to a project a configuration made from a base one, replacing one of the same name.
	 */
	public static Configuration addConfig(Configuration base, ManagedProject managedProject, ICProjectDescription projectDescription,
			String configName, IToolChainInfo toolChainInfo) {
		return managedProject.createConfiguration(base, base.getId() + "." + configName, configName); //$NON-NLS-1$
	}

	/**
	 * Makes the first configuration of the project, its debug one, the active one.
	 */
	public static void setActiveProjectConfiguration(ICProjectDescription projectDescription) {
		ManagedProject managedProject = new ManagedProject(projectDescription);
		if (managedProject.getConfigurations().length > 0) {
			managedProject.setDefaultConfiguration(managedProject.getConfigurations()[0]);
		}
	}

	// ---------------------------------------------------------------- options

	private static IOption getOption(IConfiguration config, String optionId) throws BuildException {
		IOption option = config.getToolChain().getOptionBySuperClassId(optionId);
		if (option == null) {
			throw new BuildException(String.format("%s has no option %s", config.getName(), optionId)); //$NON-NLS-1$
		}
		return option;
	}

	private static void set(IConfiguration config, String optionId, String value) throws BuildException {
		ManagedBuildManager.setOption(config, config.getToolChain(), getOption(config, optionId), value);
	}

	private static void set(IConfiguration config, String optionId, boolean value) throws BuildException {
		ManagedBuildManager.setOption(config, config.getToolChain(), getOption(config, optionId), value);
	}

	private static String getString(IConfiguration config, String optionId) throws BuildException {
		return getOption(config, optionId).getStringValue();
	}

	/** Adds values to a list option, keeping its order and no value twice. */
	private static void add(IConfiguration config, String optionId, Collection<String> values) throws BuildException {
		Set<String> list = new LinkedHashSet<>(Arrays.asList(getOption(config, optionId).getStringListValue()));
		list.addAll(values);
		ManagedBuildManager.setOption(config, config.getToolChain(), getOption(config, optionId), list.toArray(new String[0]));
	}

	private static void remove(IConfiguration config, String optionId, Collection<String> values) throws BuildException {
		List<String> list = new ArrayList<>(Arrays.asList(getOption(config, optionId).getStringListValue()));
		list.removeAll(values);
		ManagedBuildManager.setOption(config, config.getToolChain(), getOption(config, optionId), list.toArray(new String[0]));
	}

	private static IToolChainInfo getToolChainInfo(IConfiguration config) throws BuildException {
		IToolChainInfo toolChainInfo = ToolChainHelper.getToolChainInfo(config);
		if (toolChainInfo == null) {
			throw new BuildException(String.format("%s has no known tool chain", config.getName())); //$NON-NLS-1$
		}
		return toolChainInfo;
	}

	public static void setToolchain(IConfiguration config, IToolChainInfo toolChainInfo) throws BuildException {
		set(config, ToolChainHelper.OPTION_TOOLCHAIN_ID, toolChainInfo.getId());
	}

	public static void setBuildArtifactType(IConfiguration config, BuildType buildType) throws BuildException {
		set(config, OPTION_ARTIFACT_TYPE, buildType.toString());
	}

	/** Sets the extension of the artifact: elf for an executable, a for a static library. */
	public static void setBuildArtefactExtension(IConfiguration config) throws BuildException {
		set(config, OPTION_ARTIFACT_EXTENSION,
				BuildType.StaticLibrary.toString().equals(getString(config, OPTION_ARTIFACT_TYPE)) ? "a" : "elf"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void setPrefix(IConfiguration config, String prefix) throws BuildException {
		set(config, OPTION_PREFIX, prefix);
	}

	public static void setPath(IConfiguration config, String path) throws BuildException {
		set(config, OPTION_PATH, path);
	}

	public static void setMcu(IConfiguration config, Mcu mcu) throws BuildException {
		set(config, getToolChainInfo(config).getBuildOptionMcuId(), mcu.getName());
	}

	public static void setBoard(IConfiguration config, Board board) throws BuildException {
		set(config, getToolChainInfo(config).getBuildOptionBoardId(), board.getName());
	}

	/** Sets the core: its CPU, its id and the -mcpu of its type. */
	public static void setCore(IConfiguration config, Core core) throws BuildException {
		set(config, OPTION_CPU, core.getCpu().getId());
		set(config, OPTION_CORE, core.getId().toString());
		set(config, OPTION_MCPU, core.getCpuCore().name().toLowerCase().replace('_', '-').replace("plus", "+")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void setFpu(IConfiguration config, Fpu fpu) throws BuildException {
		set(config, OPTION_FPU, String.valueOf(fpu.getFpuCore()));
	}

	public static void setLinkScript(IConfiguration config, String linkScript) throws BuildException {
		set(config, OPTION_LINK_SCRIPT, linkScript);
	}

	/** Sets the Thumb instruction set, the one of the Cortex cores. */
	public static void setInstructionSet(IConfiguration config) throws BuildException {
		set(config, OPTION_INSTRUCTION_SET, "thumb"); //$NON-NLS-1$
	}

	/** Sets the C dialect of the projects: gnu11. */
	public static void setDialect(IConfiguration config) throws BuildException {
		set(config, OPTION_DIALECT, "gnu11"); //$NON-NLS-1$
	}

	/** Sets the build to use every processor of the machine. */
	public static void setInfoParallelBuild(IConfiguration config) throws BuildException {
		set(config, OPTION_PARALLEL_BUILD, true);
	}

	/** Builds a TrustZone secure project (-mcmse). */
	public static void setSecureMode(IConfiguration config) throws BuildException {
		set(config, OPTION_SECURE, true);
	}

	public static void setSecureLibrary(IConfiguration config, String secureLibrary) throws BuildException {
		set(config, OPTION_SECURE_LIBRARY, secureLibrary);
	}

	public static void addLinkedAdditionalObjectPaths(IConfiguration config, Set<String> paths) throws BuildException {
		add(config, OPTION_ADDITIONAL_OBJECTS, paths);
	}

	/** Adds C symbols, and the debug symbol to a debug configuration. */
	public static void addCSymbols(IConfiguration config, boolean isDebug, Set<String> symbols) throws BuildException {
		add(config, OPTION_C_SYMBOLS, withDebugSymbol(isDebug, symbols));
	}

	/** Adds assembler symbols, and the debug symbol to a debug configuration. */
	public static void addASMSymbols(IConfiguration config, boolean isDebug, Set<String> symbols) throws BuildException {
		add(config, OPTION_ASM_SYMBOLS, withDebugSymbol(isDebug, symbols));
	}

	private static Collection<String> withDebugSymbol(boolean isDebug, Set<String> symbols) {
		Set<String> all = new LinkedHashSet<>(symbols);
		if (isDebug) {
			all.add(DEBUG_SYMBOL);
		}
		return all;
	}

	public static void addCIncludePaths(IConfiguration config, Collection<String> paths) throws BuildException {
		add(config, OPTION_C_INCLUDE_PATHS, paths);
	}

	public static void addASMIncludePaths(IConfiguration config, Collection<String> paths) throws BuildException {
		add(config, OPTION_ASM_INCLUDE_PATHS, paths);
	}

	public static void addSourceEntries(IConfiguration config, Set<String> entries) throws BuildException {
		add(config, OPTION_SOURCE_ENTRIES, entries);
	}

	public static void addLinkedLibraryPaths(IConfiguration config, Collection<String> paths) throws BuildException {
		add(config, OPTION_LIBRARY_PATHS, paths);
	}

	public static void addExcludedPaths(IConfiguration config, Set<String> paths) throws BuildException {
		add(config, OPTION_EXCLUDED_PATHS, paths);
	}

	public static void removeCSymbols(IConfiguration config, Set<String> symbols) throws BuildException {
		remove(config, OPTION_C_SYMBOLS, symbols);
	}

	public static void removeASMSymbols(IConfiguration config, Set<String> symbols) throws BuildException {
		remove(config, OPTION_ASM_SYMBOLS, symbols);
	}

	public static void removeCIncludePaths(IConfiguration config, Set<String> paths) throws BuildException {
		remove(config, OPTION_C_INCLUDE_PATHS, paths);
	}

	public static void removeASMIncludePaths(IConfiguration config, Set<String> paths) throws BuildException {
		remove(config, OPTION_ASM_INCLUDE_PATHS, paths);
	}

	public static void removeSourceEntries(IConfiguration config, Set<String> entries) throws BuildException {
		remove(config, OPTION_SOURCE_ENTRIES, entries);
	}

	public static void removeLinkedLibraryPaths(IConfiguration config, Set<String> paths) throws BuildException {
		remove(config, OPTION_LIBRARY_PATHS, paths);
	}

	public static void removeExcludedPaths(IConfiguration config, Set<String> paths) throws BuildException {
		remove(config, OPTION_EXCLUDED_PATHS, paths);
	}

	/**
	 * Keeps the record of the build inputs that set the configuration up, saved at once with the
	 * build information of its project.
	 */
	public static void setDefaults(IConfiguration config, String defaults) throws BuildException {
		set(config, OPTION_DEFAULTS, defaults);
		if (config.getManagedProject() != null && config.getManagedProject().getOwner() instanceof IProject) {
			ManagedBuildManager.saveBuildInfo((IProject) config.getManagedProject().getOwner(), true);
		}
	}

	public static String getDefaults(IConfiguration config) throws BuildException {
		return getString(config, OPTION_DEFAULTS);
	}

	public static void setOptimizationLevel(IConfiguration config, BuildOptimizationLevelEnum optimizationLevel) throws BuildException {
		set(config, OPTION_OPTIMIZATION, optimizationLevel.toString());
	}

	public static void setManagedMakefile(IConfiguration config, boolean managedMakefile) throws BuildException {
		set(config, OPTION_MANAGED_MAKEFILE, managedMakefile);
	}

	public static void setScannerDiscovery(IConfiguration config, boolean scannerDiscovery) throws BuildException {
		set(config, OPTION_SCANNER_DISCOVERY, scannerDiscovery);
	}

	// ---------------------------------------------------------------- target

	/**
	 * @return the MCU that the configuration builds for
	 * @throws BuildException
	 *             when it names none that the database knows
	 */
	public static Mcu getMcu(IConfiguration config) throws BuildException {
		String mcuName = getString(config, getToolChainInfo(config).getBuildOptionMcuId());
		Mcu mcu = MCUProductDbResources.getInstance().getMcu(mcuName);
		if (mcu == null) {
			throw new BuildException(String.format("Unknown MCU %s in %s", mcuName, config.getName())); //$NON-NLS-1$
		}
		return mcu;
	}

	/**
	 * @return the board that the configuration builds for, the generic board of its MCU when the
	 *         database knows no board of that name
	 */
	public static Board getBoard(IConfiguration config) throws BuildException {
		Board board = MCUProductDbResources.getInstance().getBoard(getString(config, getToolChainInfo(config).getBuildOptionBoardId()));
		return (board != null) ? board : new Board(getMcu(config));
	}

	/**
	 * @return the core that the configuration builds for, null when its MCU has no such core
	 */
	public static Core getCore(IConfiguration config) throws BuildException {
		Cpu cpu = getMcu(config).getCpu(getString(config, OPTION_CPU));
		return (cpu == null) ? null : cpu.getCore(getString(config, OPTION_CORE));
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
