package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

import com.st.stm32cube.common.ecosystemintegration.core.CpuCoreEnum;
import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.PrimaryInputsVsProjectTreeMatcher;
import com.st.stm32cube.ide.common.services.mx.MxIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.CubeScratchFileConfig;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.ICubeScratchFileParser;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeInputs;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeSetupService;
import com.st.stm32cube.ide.common.services.project.ProjectStructureEnum;
import com.st.stm32cube.ide.mcu.build.setup.BuildOptimizationLevelEnum;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.productdb.MCUProductDbResources;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Core;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.FpuCoreEnum;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.productdb.core.Memory;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreSecureModeEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Adapt scratch file parser to IDE
 */
public class CubeScratchFileParserIdeAdapter implements IPrimaryInputsIdeAdapter {

	/**
	 * The only state; set once by the public constructor and read by every getter.
	 */
	private ICubeScratchFileParser cubeScratchFileParser;

	/** Forbidden default constructor */
	@SuppressWarnings("unused")
	private CubeScratchFileParserIdeAdapter() {
		// Forbidden default constructor
	}

	/**
	 * Constructor
	 */
	public CubeScratchFileParserIdeAdapter(ICubeScratchFileParser cubeScratchFileParser) throws CoreException {
		// Must be assigned before check(), which reads the parser through the getters.
		this.cubeScratchFileParser = cubeScratchFileParser;
		check();
	}

	/*
	 * check scratch file parsing integrity
	 */
	private void check() throws CoreException {
		// MCU
		if (getMcu() == null) {
			// getMcu() looks up the device of the first configuration, so the error reports that
			// device; the parser must return at least one configuration or iterator().next()
			// throws NoSuchElementException.
			throw new CoreException(new Status(IStatus.ERROR, MxIdeServicesPlugin.getUniqueIdentifier(), String.format(
					UiMessages.MxScratchFileIdeAdapterChecker_UnSupportedTarget_Error_Text, cubeScratchFileParser.getDevice(cubeScratchFileParser.getConfigs().iterator().next()))));
		}

		// CPU core
		for (CubeScratchFileConfig config : cubeScratchFileParser.getConfigs()) {
			try {
				// Called only for its failure: an IllegalArgumentException raised while mapping
				// the core string is rewrapped as a CoreException with the same message, so
				// callers see one exception type.
				getCpuCore(config.getUniqueConfigName());
			} catch (IllegalArgumentException e) {
				throw new CoreException(
						new Status(IStatus.ERROR, MxIdeServicesPlugin.getUniqueIdentifier(), e.getMessage()));
			}
		}

		// CPU FPU, of the CPU that the configuration's core names
		for (CubeScratchFileConfig config : cubeScratchFileParser.getConfigs()) {
			for (Cpu cpu : getMcu().getCpus()) {
				// Only CPUs whose core equals the configuration's core are tested; a matching CPU
				// whose FPU reports a null core fails the whole check.
				if (cpu.getCpuCore().equals(getCpuCore(config.getUniqueConfigName())) && cpu.getFpu().getFpuCore() == null) {
					throw new CoreException(new Status(IStatus.ERROR, MxIdeServicesPlugin.getUniqueIdentifier(),
							String.format(UiMessages.MxScratchFileIdeAdapterChecker_UnSupportedCpuCore_Error_Text,
									"None")));
				}
			}
		}

		// Memories
		for (CubeScratchFileConfig config : cubeScratchFileParser.getConfigs()) {
			// getMemories returns an empty set when any single entry fails to convert, so one bad
			// memory line rejects the configuration here.
			Set<Memory> memorySet = getMemories(config.getUniqueConfigName());
			if (memorySet == null || memorySet.isEmpty()) {
				throw new CoreException(
						new Status(IStatus.ERROR, MxIdeServicesPlugin.getUniqueIdentifier(),
								UiMessages.MxScratchFileIdeAdapterChecker_UnSupportedMemoryDescription_Error_Text));
			}
		}

		// Optimization level
		for (CubeScratchFileConfig config : cubeScratchFileParser.getConfigs()) {
			// A null or empty optimization string is accepted; only a non-empty string must map to
			// a ScratchBuildOptimizationLevelEnum value.
			if (cubeScratchFileParser.getOptimization(config) != null && !cubeScratchFileParser.getOptimization(config).isEmpty()) {
				try {
					ScratchBuildOptimizationLevelEnum.fromString(cubeScratchFileParser.getOptimization(config));
				} catch (IllegalArgumentException e) {
					throw new CoreException(new Status(IStatus.ERROR, MxIdeServicesPlugin.getUniqueIdentifier(),
							String.format(UiMessages.MxScratchFileIdeAdapterChecker_UnsupportedOptimizationLevel_Error_Text,
									 cubeScratchFileParser.getOptimization(config))));
				}
			}
		}
	}

	@Override
	public String getRootProjectName() {
		return cubeScratchFileParser.getRootProjectName();
	}

	@Override
	public String getRootProjectRepository() {
		// Delegates to the static overload with the parser's root mode flag and workspace path.
		return getRootProjectRepository(isUnderRootProjectMode(), cubeScratchFileParser.getWorkspacePath());
	}

	/**
	 * @return the name of the root project repository
	 */
	public static String getRootProjectRepository(boolean isUnderRootProjectMode, String workSpacePath) {
		String rootProjectRepository;
		// In root-project mode the repository is the last segment of the workspace path, for
		// example "/ws/MyProj" gives "MyProj"; otherwise the fixed name "STM32CubeIDE" is used.
		if (isUnderRootProjectMode) {
			rootProjectRepository = new File(workSpacePath).getName();
		} else {
			rootProjectRepository = "STM32CubeIDE";
		}
		return rootProjectRepository;
	}

	@Override
	public String getWorkspacePath() {
		return getWorkspacePath(isUnderRootProjectMode(), cubeScratchFileParser.getWorkspacePath());
	}

	/**
	 * @return the absolute path to the workspace
	 */
	public static String getWorkspacePath(boolean isUnderRootProjectMode, String workSpacePath) {
		String workSpace = null;
		if (isUnderRootProjectMode) {
			// In root-project mode the workspace is the parent directory, for example "/ws/MyProj"
			// gives "/ws".
			workSpace = new File(workSpacePath).getParentFile().getAbsolutePath();
		} else {
			workSpace = new File(workSpacePath).getAbsolutePath();
		}
		// Passing the workspace as both arguments returns it unchanged when it exists as an
		// absolute path; otherwise leading ".." segments are dropped. The result uses Unix
		// separators.
		return pathDescriptionMultiPlatformAdapter(pathDescriptionAdapter(workSpace, workSpace));
	}

	/**
	 * Starts from the parser's explicit removal list and then adds linked files of sibling
	 * configurations in the same project that this configuration does not link itself.
	 */
	public Set<String> getFilesToRemove(String configName) {
		Set<String> files = new HashSet<>();
		files.addAll(cubeScratchFileParser.getFilesToRemove(CubeScratchFileConfig.getConfig(configName)));

		// - List linked files
		// - Compute the linked files diff with the other configs of the project:
		//   only the linked files specific to this config must be remove
		// - Other linked files can not be removed as they from another config
		CubeScratchFileConfig config = CubeScratchFileConfig.getConfig(configName);
		// Configurations are grouped by project name; projectName must be non-null since equals is
		// called on it.
		String projectName = config.getProjectName();
		// - Projects configurations (configs)
		Set<CubeScratchFileConfig> projectConfigSet = new HashSet<>();
		for (CubeScratchFileConfig _config : cubeScratchFileParser.getConfigs()) {
			if (projectName.equals(_config.getProjectName())) {
				// The configuration itself is left out, relying on CubeScratchFileConfig equality.
				if (!_config.equals(config)) {
					projectConfigSet.add(_config);
				}
			}
		}
		// - Linked files from the other configs of the project
		Set<String> excludedLinkedFiles = new HashSet<>();
		for (CubeScratchFileConfig _config : projectConfigSet) {
			excludedLinkedFiles.addAll(getLinkedFiles(_config.getUniqueConfigName()).keySet());
		}
		//- List of linked files of this config
		for (String linkedFile : getLinkedFiles(configName).keySet()) {
			// Subtraction example: this config links {x, y} and a sibling links {y, z}; after
			// removing x and y, z remains and is added to the files to remove.
			excludedLinkedFiles.remove(linkedFile);
		}

		// Add excluded linked files to the list of the files to remove
		files.addAll(excludedLinkedFiles);

		// Linked file keys are already workspace-anchored, Unix-form paths from getLinkedFiles;
		// the whole set is normalized again, and duplicates collapse in the set.
		return pathDescriptionMultiPlatformAdapter(pathDescriptionAdapter(cubeScratchFileParser.getWorkspacePath(), files));
	}

	public Map<String, String> getSourceEntries(String configName) {
		Map<String, String> sourceEntriesMap = new HashMap<>();
		// The parser map is fetched again for every entry; both key and value pass through the
		// same normalize, multi-project and Unix-separator chain.
		for (String sourceEntry : cubeScratchFileParser.getSourceEntries(CubeScratchFileConfig.getConfig(configName)).keySet()) {
			// Keys are transformed, so two source entries that adapt to the same destination leave
			// only the last one put.
			sourceEntriesMap.put(
					// Destination
					pathDescriptionMultiPlatformAdapter(
							multiProjectSourceEntryDescriptionAdapter(
									configName,
									pathDescriptionAdapter(
											cubeScratchFileParser.getWorkspacePath(),
											sourceEntry))),
					// Source
					pathDescriptionMultiPlatformAdapter(
							multiProjectSourceEntryDescriptionAdapter(
									configName,
									pathDescriptionAdapter(
											cubeScratchFileParser.getWorkspacePath(),
											cubeScratchFileParser.getSourceEntries(CubeScratchFileConfig.getConfig(configName)).get(sourceEntry)))));
		}
		return sourceEntriesMap;
	}

	public Set<String> getAIncludesToRemove(String configName) {
		// Include pipeline shared by the other include and library getters: normalize against the
		// workspace, keep absolute existing paths, give other paths the multi-project prefix, then
		// the root-mode prefix and Unix separators.
		Set<String> aIncludes = new HashSet<>();
		for (String aInclude : pathDescriptionAdapter(cubeScratchFileParser.getWorkspacePath(), cubeScratchFileParser.getAIncludesToRemove(CubeScratchFileConfig.getConfig(configName)))) {
			// Empty strings are dropped so they do not turn into a bare "../" prefix.
			if (aInclude.isEmpty()) {
				continue;
			}
			// For relative paths exists() resolves against the JVM working directory, not the
			// workspace, so they usually take the prefix branch.
			if (new File(aInclude).isAbsolute() && new File(aInclude).exists()) {
				aIncludes.add(aInclude);
			} else {
				aIncludes.add(multiProjectPathDescriptionAdapter(configName, aInclude));
			}
		}
		return pathDescriptionMultiPlatformAdapter(rootProjectModeModePathDescriptionAdapter(aIncludes));
	}

	public Set<String> getCIncludesToRemove(String configName) {
		// Same pipeline as getAIncludesToRemove, applied to the C include list.
		Set<String> cIncludes = new HashSet<>();
		for (String cInclude : pathDescriptionAdapter(cubeScratchFileParser.getWorkspacePath(), cubeScratchFileParser.getCIncludesToRemove(CubeScratchFileConfig.getConfig(configName)))) {
			if (cInclude.isEmpty()) {
				continue;
			}
			if (new File(cInclude).isAbsolute() && new File(cInclude).exists()) {
				cIncludes.add(cInclude);
			} else {
				cIncludes.add(multiProjectPathDescriptionAdapter(configName, cInclude));
			}
		}
		return pathDescriptionMultiPlatformAdapter(rootProjectModeModePathDescriptionAdapter(cIncludes));
	}

	public Set<String> getLinkedLibrariesToRemove(String configName) {
		// Same pipeline as getAIncludesToRemove, without the empty-string filter.
		Set<String> linkedLibraries = new HashSet<>();
		for (String linkedLibrary : pathDescriptionAdapter(cubeScratchFileParser.getWorkspacePath(), cubeScratchFileParser.getLinkedLibrariesToRemove(CubeScratchFileConfig.getConfig(configName)))) {
			if (new File(linkedLibrary).isAbsolute() && new File(linkedLibrary).exists()) {
				linkedLibraries.add(linkedLibrary);
			} else {
				linkedLibraries.add(multiProjectPathDescriptionAdapter(configName, linkedLibrary));
			}
		}
		return pathDescriptionMultiPlatformAdapter(rootProjectModeModePathDescriptionAdapter(linkedLibraries));
	}

	/**
	 * Source entries skip rootProjectModeModePathDescriptionAdapter; the source entry adapter
	 * strips the main source repository prefix instead of adding "../".
	 */
	public Set<String> getSourceEntriesToRemove(String configName) {
		return pathDescriptionMultiPlatformAdapter(
				multiProjectSourceEntryDescriptionAdapter(
						configName,
						pathDescriptionAdapter(
								cubeScratchFileParser.getWorkspacePath(),
								cubeScratchFileParser.getSourceEntriesToRemove(CubeScratchFileConfig.getConfig(configName)))));
	}

	/** @return all configurations for the target (M4, M7, M33...) **/
	public Set<String> getConfigs() {
		// Unique configuration names collected in a HashSet, so the parser's order is not kept;
		// size() of this set drives the single-project test in the multi-project adapters.
		Set<String> configSet = new HashSet<>();
		for (CubeScratchFileConfig config : cubeScratchFileParser.getConfigs()) {
			configSet.add(config.getUniqueConfigName());
		}
		return configSet;
	}

	@Override
	public Mcu getMcu() {
		// Returns whatever the product database gives for the first configuration's device;
		// check() treats null as an unsupported target.
		return MCUProductDbResources.getInstance().getMcu(cubeScratchFileParser.getDevice(cubeScratchFileParser.getConfigs().iterator().next()));
	}

	@Override
	public Board getBoard() {
		String boardName = cubeScratchFileParser.getBoard(cubeScratchFileParser.getConfigs().iterator().next());
		// A configuration without a board yields null before any database lookup.
		if (boardName == null) {
			return null;
		}
		return MCUProductDbResources.getInstance().getBoard(cubeScratchFileParser.getBoard(cubeScratchFileParser.getConfigs().iterator().next()));
	}

	/** @return the memories (RW: flash, RAM...) from the memory name (Flash, SRAM, DTCM...) **/
	public Set<Memory> getMemories(String configName) {
		Set<Memory> memorySet = new HashSet<>();
		// Each scratch memory becomes a Memory whose size is parsed as a decimal kilobyte count
		// and converted with Memory.fromKbytesToHex.
		for (ScratchMemory memory : cubeScratchFileParser.getMemories(CubeScratchFileConfig.getConfig(configName))) {
			try {
				memorySet.add(new Memory(
						memory.getName(),
						Memory.getMemoryType(memory.getAccessType()),
						memory.getStartAddress(),
						Memory.fromKbytesToHex(Integer.parseInt(memory.getSize()))));
			} catch (Exception e) {
				// Any failure, such as a size "64K" making Integer.parseInt throw
				// NumberFormatException, discards all memories built so far; check() rejects the
				// empty set.
				return new HashSet<>();
			}
		}
		return memorySet;
	}

	/** @return The CPU core from the configuration (Cortex_M4, Cortex_M7...) **/
	private CpuCoreEnum getCpuCore(String configName) {
		// Maps the parser's core string through ScratchCpuCoreEnum; called repeatedly and re-reads
		// the parser each time.
		return ScratchCpuCoreEnum.fromString( cubeScratchFileParser.getCpuCore(CubeScratchFileConfig.getConfig(configName))).toCpuCoreEnum();
	}

	/** @return The FPU.core from the configuration (Cortex_M4.FPU_SINGLE, Cortex_M7.FPU_SINGLE...) **/
	private FpuCoreEnum getFpuCore(String configName) {
		// The first CPU whose core matches decides the FPU core; FpuCoreEnum.None when no CPU
		// matches.
		for (Cpu cpu : getMcu().getCpus()) {
			if (cpu.getCpuCore().equals(getCpuCore(configName))) {
				return cpu.getFpu().getFpuCore();
			}
		}
		return FpuCoreEnum.None;
	}

	public Set<String> getADefinesToRemove(String configName) {
		// Defines are passed through as the parser gives them, with no path processing.
		return cubeScratchFileParser.getADefinesToRemove(CubeScratchFileConfig.getConfig(configName));
	}

	public Set<String> getCDefinesToRemove(String configName) {
		return cubeScratchFileParser.getCDefinesToRemove(CubeScratchFileConfig.getConfig(configName));
	}

	public Set<String> getADefines(String configName) {
		return cubeScratchFileParser.getADefines(CubeScratchFileConfig.getConfig(configName));
	}

	public Set<String> getCDefines(String configName) {
		return cubeScratchFileParser.getCDefines(CubeScratchFileConfig.getConfig(configName));
	}

	public Collection<String> getAIncludes(String configName) {
		// A List keeps the parser's include order while the contains checks in the adapters drop
		// duplicates; otherwise the same pipeline as getAIncludesToRemove.
		List<String> aIncludes = new ArrayList<>();
		for (String aInclude : pathDescriptionAdapter(cubeScratchFileParser.getWorkspacePath(), cubeScratchFileParser.getAIncludes(CubeScratchFileConfig.getConfig(configName)))) {
			if (aInclude.isEmpty()) {
				continue;
			}
			if (new File(aInclude).isAbsolute() && new File(aInclude).exists()) {
				aIncludes.add(aInclude);
			} else {
				aIncludes.add(multiProjectPathDescriptionAdapter(configName, aInclude));
			}
		}
		return pathDescriptionMultiPlatformAdapter(rootProjectModeModePathDescriptionAdapter(aIncludes));
	}

	public Collection<String> getCIncludes(String configName) {
		// Ordered C include list built like getAIncludes.
		List<String> cIncludes = new ArrayList<>();
		for (String cInclude : pathDescriptionAdapter(cubeScratchFileParser.getWorkspacePath(), cubeScratchFileParser.getCIncludes(CubeScratchFileConfig.getConfig(configName)))) {
			if (cInclude.isEmpty()) {
				continue;
			}
			if (new File(cInclude).isAbsolute() && new File(cInclude).exists()) {
				cIncludes.add(cInclude);
			} else {
				cIncludes.add(multiProjectPathDescriptionAdapter(configName, cInclude));
			}
		}
		return pathDescriptionMultiPlatformAdapter(rootProjectModeModePathDescriptionAdapter(cIncludes));
	}

	public String getHeapSize(String configName) {
		// Heap, stack size and stack address are returned as raw strings without parsing.
		return cubeScratchFileParser.getHeapSize(CubeScratchFileConfig.getConfig(configName));
	}

	public String getStackSize(String configName) {
		return cubeScratchFileParser.getStackSize(CubeScratchFileConfig.getConfig(configName));
	}

	public String getStackAddress(String configName) {
		return cubeScratchFileParser.getStackAddress(CubeScratchFileConfig.getConfig(configName));
	}

	public Set<String> getExcludedFileSet(String configName) {
		// Excluded files are only normalized and converted to Unix separators, with no
		// multi-project or root-mode prefix.
		return pathDescriptionMultiPlatformAdapter(
				pathDescriptionAdapter(
						cubeScratchFileParser.getWorkspacePath(),
						cubeScratchFileParser.getExcludedFileSet(CubeScratchFileConfig.getConfig(configName))));
	}

	public String getStartupFile(String configName) {
		// Startup file is normalized like the excluded files, with no project prefix.
		return pathDescriptionMultiPlatformAdapter(
				pathDescriptionAdapter(
						cubeScratchFileParser.getWorkspacePath(),
						cubeScratchFileParser.getStartupFile(CubeScratchFileConfig.getConfig(configName))));
	}

	/**
	 * @return the linked files map (<linkedPath, extensionName>) via project tree + linked file description aka link2html/example
	 *
	 * Note: extension name is only for project tree + linked file approach
	 */
	public Map<String, String> getLinkedFiles(String configName) {
		Map<String, String> linkedFileMap = new HashMap<>();
		for (String filePath : cubeScratchFileParser.getLinkedFiles(CubeScratchFileConfig.getConfig(configName)).keySet()) {
			// After normalization a path may still be relative; the next step anchors it to the
			// workspace.
			String _filePath = pathDescriptionAdapter(cubeScratchFileParser.getWorkspacePath(), filePath);
			// For source entries (link2html/examples), the path is relative to the repertory of the project
			if (!new File(_filePath).isAbsolute() && !new File(_filePath).exists()) {
				// For example, "Drivers/x.c" with workspace "/ws" becomes "/ws/Drivers/x.c";
				// absolute or existing paths are kept.
				_filePath = new StringBuilder(String.valueOf(cubeScratchFileParser.getWorkspacePath())).append(File.separator).append(_filePath).toString();
			}
			// Only the key is rewritten; the value, the extension name, is copied from the parser
			// unchanged.
			linkedFileMap.put(
					pathDescriptionMultiPlatformAdapter(_filePath),
					cubeScratchFileParser.getLinkedFiles(CubeScratchFileConfig.getConfig(configName)).get(filePath));
		}
		return linkedFileMap;
	}

	public CpuCoreMode getCoreMode(String configName) {
		Core core = null;
		// The break leaves only the inner loop, so when several CPUs have a matching core the last
		// one scanned wins.
		for (Cpu cpu : getMcu().getCpus()) {
			for (Core _core : cpu.getCores()) {
				if (_core.getCpuCore().equals(getCpuCore(configName))) {
					core = _core;
					break;
				}
			}
		}
		// Returns null when no core of the MCU matches the configuration's core.
		if (core == null) {
			return null;
		}

		String projectName = CubeScratchFileConfig.getConfig(configName).getProjectName();
		// Secure mode is stored per project, not per configuration; an absent value means
		// NonSecure.
		if (cubeScratchFileParser.getSecure(projectName) != null) {
			return new CpuCoreMode(
					core,
					ScratchCpuCoreSecureModeEnum.fromKey(cubeScratchFileParser.getSecure(projectName)).getCoreSecureMode());
		}
		return new CpuCoreMode(core, CpuCoreSecureModeEnum.NonSecure);
	}

	/** @return the linked library, static linked files map <path, name> **/
	public Collection<String> getLinkedLibraries(String configName) {
		List<String> linkedLibraries = new ArrayList<>();
		// Ordered library list built like getAIncludes, without the empty-string filter.
		for (String linkedLibrary : pathDescriptionAdapter(cubeScratchFileParser.getWorkspacePath(), cubeScratchFileParser.getLinkedLibraries(CubeScratchFileConfig.getConfig(configName)))) {
			if (new File(linkedLibrary).isAbsolute() && new File(linkedLibrary).exists()) {
				linkedLibraries.add(linkedLibrary);
			} else {
				linkedLibraries.add(multiProjectPathDescriptionAdapter(configName, linkedLibrary));
			}
		}
		return pathDescriptionMultiPlatformAdapter(rootProjectModeModePathDescriptionAdapter(linkedLibraries));
	}

	public ProjectLanguageEnum getProjectLanguage() {
		ProjectLanguageEnum lang;
		// The first project whose nature maps to a non-null language decides; null when none does.
		for (String project : cubeScratchFileParser.getProjects()) {
			lang = ScratchProjectNatureEnum.fromString(cubeScratchFileParser.getProjectNature(project)).getProjectLanguage();
			if (lang == null) {
				continue;
			}
			return lang;
		}
		return null;
	}

	public BuildSetupUtilities.BuildType getProjectBuildType() {
		if (cubeScratchFileParser.isStaticLibraryProject()) { return BuildSetupUtilities.BuildType.StaticLibrary; }
		return BuildSetupUtilities.BuildType.Executable;
	}

	/**
	 * @return the CMSIS repository absolute path
	 */
	public String getCmsisRepository() {
		// CMSIS path is the HAL drivers repository plus the parser's local CMSIS directory,
		// normalized again and converted to Unix separators.
		return pathDescriptionMultiPlatformAdapter(
				pathDescriptionAdapter(
						cubeScratchFileParser.getWorkspacePath(),
						new StringBuilder(String.valueOf(getReferenceHalDriversRepository())).append(File.separator).append(cubeScratchFileParser.getLocalCmsisRepository()).toString()));
	}

	/**
	 * @return HAl repository absolute path
	 */
	public String getReferenceHalDriversRepository() {
		return pathDescriptionMultiPlatformAdapter(
				pathDescriptionAdapter(
						cubeScratchFileParser.getWorkspacePath(),
						cubeScratchFileParser.getReferenceHalDriversRepository()));
	}

	/*
	 * @return formatted and normalised path description for the start to IDE
	 */
	private static String pathDescriptionAdapter(String workSpacePath, String filePath) {
		// Separators are first made system-specific so that File checks and the split below work
		// on the same form.
		String _filePath = SystemPathAdpaterUtils.separatorsToSystem(filePath);
		File file = new File(_filePath);
		if (file.isAbsolute() && file.exists()) {
			return _filePath;
		}
		file = new File(workSpacePath, _filePath);
		if (file.isAbsolute() && file.exists()) {
			// When the path resolves under the workspace, the relative form is returned, not the
			// resolved absolute path.
			return _filePath;
		}
		// The separator is quoted because on Windows "\" is a regex escape.
		String [] splittedFilePath = _filePath.split(Pattern.quote(File.separator));
		int idx;
		// Trim leading ".." segments if any
		for (idx = 0; idx < splittedFilePath.length; idx ++) {
			if (!splittedFilePath[idx].equals("..")) {
				break;
			}
		}
		// Only leading ".." segments are removed: "../../Drivers/CMSIS" that resolves nowhere
		// becomes "Drivers/CMSIS", while inner ".." segments stay.
		_filePath = String.join(File.separator, Arrays.copyOfRange(splittedFilePath, idx, splittedFilePath.length));
		return _filePath;
	}

	/*
	 * @return formatted and normalised path description for the start to IDE
	 */
	private static Set<String> pathDescriptionAdapter(String workSpacePath, Set<String> filePaths) {
		Set<String> filePathSet = new HashSet<>();
		// Delegates to the Collection overload and rewraps the result as a Set.
		filePathSet.addAll(pathDescriptionAdapter(workSpacePath, (Collection<String>) filePaths));
		return filePathSet;
	}

	/*
	 * @return formatted and normalised path description for the start to IDE
	 */
	private static Collection<String> pathDescriptionAdapter(String workSpacePath, Collection<String> filePaths) {
		List<String> filePathSet = new ArrayList<>();
		// Duplicates are removed with List.contains, keeping the first occurrence and the input
		// order.
		for (String filePath : filePaths) {
			String _filePath = pathDescriptionAdapter(workSpacePath, filePath);
			if (!filePathSet.contains(_filePath)) {
				filePathSet.add(_filePath);
			}
		}
		return filePathSet;
	}

	/*
	 * @return scrath file multi-platform path adapter
	 */
	private static String pathDescriptionMultiPlatformAdapter(String filePath) {
		return SystemPathAdpaterUtils.separatorsToUnix(filePath);
	}

	/*
	 * @return scrath file multi-platform path adapter
	 */
	private static Set<String> pathDescriptionMultiPlatformAdapter(Set<String> filePaths) {
		Set<String> filePathSet = new HashSet<>();
		filePathSet.addAll(pathDescriptionMultiPlatformAdapter((Collection<String>) filePaths));
		return filePathSet;
	}

	/*
	 * @return scrath file multi-platform path adapter
	 */
	private static Collection<String> pathDescriptionMultiPlatformAdapter(Collection<String> filePaths) {
		// Unix-separator conversion per element, dropping entries that become equal after
		// conversion.
		List<String> filePathSet = new ArrayList<>();
		for (String filePath : filePaths) {
			String _filePath = pathDescriptionMultiPlatformAdapter(filePath);
			if (!filePathSet.contains(_filePath)){
				filePathSet.add(_filePath);
			}
		}
		return filePathSet;
	}

	/*
	 * @return CubeMx path description for the start to IDE
	 */
	private Set<String> rootProjectModeModePathDescriptionAdapter(Set<String> filePaths) {
		Set<String> filePathSet = new HashSet<>();
		filePathSet.addAll(rootProjectModeModePathDescriptionAdapter((Collection<String>) filePaths));
		return filePathSet;
	}

	/*
	 * @return CubeMx path description for the start to IDE
	 */
	private Collection<String> rootProjectModeModePathDescriptionAdapter(Collection<String> filePaths) {
		// Applies the single-path root-mode prefix per element, keeping order and dropping
		// duplicates.
		List<String> filePathSet = new ArrayList<>();
		for (String filePath : filePaths) {
			String _filePath = rootProjectModeModePathDescriptionAdapter(filePath);
			if (!filePathSet.contains(_filePath)){
				filePathSet.add(_filePath);
			}
		}
		return filePathSet;
	}

	/**
	 * @param configName
	 * @return the main source repository from scratch file version 2 - aka with the per configuration properties handler
	 */
	private String getMainSourceRepository(String configName) {
		// The project for this configuration is looked up in a freshly built project tree; it is
		// used only for the fallback below.
		IProject project = PrimaryInputsVsProjectTreeMatcher.getProject(
				this,
				configName,
				HierarchicalProjectTreeSetupService.getProjectTree(
						new HierarchicalProjectTreeInputs(
								getWorkspacePath(),
								getRootProjectName(),
								getMcu(),
								isTargetTrustZoneDisabled(),
								isTargetMultiCpuDisabled()),
						true));
		String mainSourceRepository = cubeScratchFileParser.getMainSourceRepository(CubeScratchFileConfig.getConfig(configName));

		// Fall back to the project directory name when the scratch file gives no main source repository
		if (mainSourceRepository == null) {
			// Fallback: the name of the project's directory on disk.
			mainSourceRepository = project.getLocation().toFile().getName();
		}
		return mainSourceRepository;
	}

	/*
	 * @return CubeMx path description for the start to IDE
	 */
	private String rootProjectModeModePathDescriptionAdapter(String filePath) {
		// Relative paths that do not exist from the working directory get "../" unless under root
		// mode; "Inc" becomes "../Inc" outside root mode.
		if (!(new File(filePath).isAbsolute()) && !(new File(filePath).exists())) {
			return new StringBuilder(cubeScratchFileParser.isUnderRoot() ? "" : new StringBuilder("..").append(File.separator).toString()).append(filePath).toString();
		}
		return filePath;
	}

	/*
	 * @return CubeMx multi-projects path description for the start to IDE
	 */
	private Set<String> multiProjectPathDescriptionAdapter(String configName, Set<String> filePaths) {
		Set<String> filePathSet = new HashSet<>();
		for (String filePath : filePaths) {
			filePathSet.add(multiProjectPathDescriptionAdapter(configName, filePath));
		}
		return filePathSet;
	}

	/*
	 * @return CubeMx multi-projects path description for the start to IDE
	 */
	private String multiProjectPathDescriptionAdapter(String configName, String filePath) {
		if (new File(filePath).isAbsolute() && new File(filePath).exists()) {
			return filePath;
		}
		// Single-project case: at most one configuration and either a single-CPU MCU or multi-CPU
		// handling disabled; the path goes up one level only.
		if (getConfigs().size() <= 1 && (!getMcu().isMultiCpu() || isTargetMultiCpuDisabled())) {
			return new StringBuilder("..").append(File.separator).append(filePath).toString();
		} else {
			// The main source repository is inserted into the regex as is, followed by one or more
			// slashes or backslashes.
			Pattern localPattern = Pattern.compile(new StringBuilder("^").append(getMainSourceRepository(configName)).append("[\\\\/]+").toString());
			Matcher matcher = localPattern.matcher(filePath);
			// Example in root mode with main repository "CM7": "CM7/Core/Inc" becomes
			// "../Core/Inc", while "Drivers/X" falls through to "../../Drivers/X".
			if (matcher.find() && isUnderRootProjectMode()) {
				filePath = matcher.replaceFirst("");
				return new StringBuilder("..").append(File.separator).append(filePath).toString();
			}
			return new StringBuilder("..").append(File.separator).append("..").append(File.separator).append(filePath).toString();
		}
	}

	/*
	 * @return CubeMx multi-projects path description for the start to IDE
	 */
	private Set<String> multiProjectSourceEntryDescriptionAdapter(String configName, Set<String> sourceEntries) {
		Set<String> sourceEntrySet = new HashSet<>();
		// Set overload applying the single-entry adapter to each source entry.
		for (String sourceEntry : sourceEntries) {
			sourceEntrySet.add(multiProjectSourceEntryDescriptionAdapter(configName, sourceEntry));
		}
		return sourceEntrySet;
	}

	/**
	 * @param configName
	 * @return the common source entry for the target project
	 */
	private String getCommonSourceEntry(String configName) {
		// Rebuilds the project tree to find the project of the CPU that runs this configuration's
		// core.
		HierarchicalProjectTree projectTree =
				HierarchicalProjectTreeSetupService.getProjectTree(
						new HierarchicalProjectTreeInputs(
								getWorkspacePath(),
								getRootProjectName(),
								getMcu(),
								isTargetTrustZoneDisabled(),
								isTargetMultiCpuDisabled()),
						true);

		for (Cpu cpu : getMcu().getCpus()) {
			for (Core core : cpu.getCores()) {
				if (core.getCpuCore().equals(getCpuCore(configName))) {
					// The project is looked up with the configuration's core mode forced to
					// NonSecure.
					IProject project = projectTree.getProject(cpu, new CpuCoreMode(getCoreMode(configName), CpuCoreSecureModeEnum.NonSecure));
					if (project == null) {
						continue;
					}
					// Basic is tested before Advanced, so a project containing both primary source
					// folders reports Basic.
					if (project.getFolder(ScratchProjectStructureEnum.Basic.getPrimarySourceFolder()).exists()) {
						return ScratchProjectStructureEnum.Basic.getPrimarySourceFolder();
					}
					if (project.getFolder(ScratchProjectStructureEnum.Advanced.getPrimarySourceFolder()).exists()) {
						return ScratchProjectStructureEnum.Advanced.getPrimarySourceFolder();
					}
					return null;
				}
			}
		}
		return null;
	}

	/*
	 * @return CubeMx multi-projects path description for the start to IDE
	 */
	private String multiProjectSourceEntryDescriptionAdapter(String configName, String sourceEntry) {
		if (new File(sourceEntry).isAbsolute() && new File(sourceEntry).exists()) {
			return sourceEntry;
		}
		// In the single-project case source entries are returned unchanged, with no prefix.
		if (getConfigs().size() <= 1 && (!getMcu().isMultiCpu() || isTargetMultiCpuDisabled())) {
			return sourceEntry;
		}
		Pattern localPattern = Pattern.compile(new StringBuilder("^").append(getMainSourceRepository(configName)).append("$").toString());
		Matcher matcher = localPattern.matcher(sourceEntry);
		// An entry equal to the main source repository is replaced by the common primary source
		// folder, which can be null.
		if (matcher.find()) {
			return getCommonSourceEntry(configName);
		}
		localPattern = Pattern.compile(new StringBuilder("^").append(getMainSourceRepository(configName)).append("[\\\\/]+").toString());
		matcher = localPattern.matcher(sourceEntry);
		// A prefix match is stripped only in root-project mode; for main repository "CM4",
		// "CM4/Src" becomes "Src".
		if (matcher.find() && isUnderRootProjectMode()) {
			sourceEntry = matcher.replaceFirst("");
		}
		return sourceEntry;
	}

	public BuildOptimizationLevelEnum getOptimizationLevel(String configName) {
		try {
			// An optimization string that the mapping rejects with IllegalArgumentException yields
			// null, so callers must handle null.
			return ScratchBuildOptimizationLevelEnum.fromString(cubeScratchFileParser.getOptimization(CubeScratchFileConfig.getConfig(configName))).toBuildOptimizationLevelEnum();
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public boolean isDebugBuildConfigOptimizationForced(String configName) {
		return cubeScratchFileParser.isDebugBuildConfigOptimizationForced(CubeScratchFileConfig.getConfig(configName));
	}

	public ProjectStructureEnum getProjectStructure() {
		// An explicit source structure in the first configuration wins over any probing of the
		// disk.
		String sourceStructure = pathDescriptionMultiPlatformAdapter(cubeScratchFileParser.getSourceStructure(cubeScratchFileParser.getConfigs().iterator().next()));
		if (sourceStructure != null) {
			return ScratchProjectStructureEnum.fromString(sourceStructure).getProjectStructure();
		}

		// Root-project mode probes the root project folder, then one subfolder per CPU named by
		// its short name.
		if (isUnderRootProjectMode()) {
			HierarchicalProjectTree projectTree =
					HierarchicalProjectTreeSetupService.getProjectTree(
							new HierarchicalProjectTreeInputs(
									getWorkspacePath(),
									getRootProjectName(),
									getMcu(),
									isTargetTrustZoneDisabled(),
									isTargetMultiCpuDisabled()),
							true);
			// Try to get project structure from the projectTree root project
			ProjectStructureEnum projectStructure = getProjectStructure(projectTree.getRootProject().getLocation().toFile());
			if (projectStructure != null) {
				return projectStructure;
			}
			// Try to get project structure from the projectTree projects
			for (Cpu cpu : getMcu().getCpus()) {
				File cpuRepository = new File(projectTree.getRootProject().getLocation().toFile(), cpu.getShortName());
				projectStructure = getProjectStructure(cpuRepository);
				if (projectStructure != null){
					return projectStructure;
				}
			}
		} else {
			// Try to get project structure from the workspace
			ProjectStructureEnum projectStructure = getProjectStructure(new File(cubeScratchFileParser.getWorkspacePath()));
			if (projectStructure != null) {
				return projectStructure;
			}
			// Try to get project structure from the workspace projects
			for (String configName : getConfigs()) {
				projectStructure = getProjectStructure(new File(cubeScratchFileParser.getWorkspacePath(), getCpuCore(configName).getShortName()));
				if (projectStructure != null){
					return projectStructure;
				}
			}
		}
		// Basic is the default structure
		return ProjectStructureEnum.Basic;
	}

	private ProjectStructureEnum getProjectStructure(File repository) {
		if (repository != null && repository.exists() && repository.isDirectory()) {
			// Only direct children are examined, and listFiles gives no guaranteed order, so when
			// both primary source folders exist the first one listed decides.
			for (File file : repository.listFiles()){
				if( file.isDirectory() &&
						file.getName().equals(ScratchProjectStructureEnum.Basic.getPrimarySourceFolder())) {
					return ProjectStructureEnum.Basic;
				}
				if( file.isDirectory() &&
						file.getName().equals(ScratchProjectStructureEnum.Advanced.getPrimarySourceFolder())) {
					return ProjectStructureEnum.Advanced;
				}
			}
		}
		return null;
	}

	@Override
	public boolean isTargetTrustZoneDisabled() {
		// TrustZone counts as disabled unless the usage key maps to TZ_ENABLED; a missing value
		// means disabled.
		if (cubeScratchFileParser.getTrustZoneUsage() != null
				&& (ScratchTargetAdapterEnum.TZ_ENABLED.equals(ScratchTargetAdapterEnum.fromKey(cubeScratchFileParser.getTrustZoneUsage())))) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isTargetMultiCpuDisabled() {
		// Only for Cortex-M multi-CPU targets: disabled when the configurations don't cover every Cortex-M CPU
		if (getMcu().isCortexMMultiCpu()) {
			// Counts distinct cores across configurations; a dual-core MCU with configurations for
			// only one core gives 1 against 2 and reports multi-CPU disabled.
			Set<CpuCoreEnum> cpuCores= new HashSet<>();
			for (String configName : getConfigs()) {
				cpuCores.add(getCpuCore(configName));
			}
			if (getMcu().getCortexMCpus().size() != cpuCores.size()) {
				return true;
			}
		}
		return false;
	}

	public String getSecureLibrary(String configName) {
		// A fixed object name; the result does not depend on configName.
		return "secure_nsclib.o";
	}

	public Set<String> getLinkedSecureAdditionalObjects(String configName, String buildSecureConfigName) {
		HierarchicalProjectTree projectTree =
				HierarchicalProjectTreeSetupService.getProjectTree(
						new HierarchicalProjectTreeInputs(
								getWorkspacePath(),
								getRootProjectName(),
								getMcu(),
								isTargetTrustZoneDisabled(),
								isTargetMultiCpuDisabled()),
						true);
		IProject project = PrimaryInputsVsProjectTreeMatcher.getProject(this, configName, projectTree);
		Set<String> linkedAdditionalObjects = new HashSet<>();
		if (project != null && buildSecureConfigName != null) {
			// Only a non-secure configuration links the secure object, and only when its first
			// referenced project has the secure project nature.
			if (CpuCoreSecureModeEnum.NonSecure.equals(getCoreMode(configName).getSecureMode())) {
				try {
					IProject[] refPrjs = project.getReferencedProjects();
					if (refPrjs.length > 0) {
						IProject refPrj = refPrjs[0];
						if (refPrj.hasNature("com.st.stm32cube.ide.mcu.MCUSecureProjectNature")) {
							Cpu cpu = null;
							for (Cpu _cpu : getMcu().getCpus()) {
								if (_cpu.getCpuCore().equals(getCpuCore(configName))) {
									cpu = _cpu;
								}
							}
							if (cpu != null) {
								// Produces an Eclipse variable path such as
								// "${workspace_loc:/Proj_S/Debug/secure_nsclib.o}", using the
								// build configuration name given by the caller.
								linkedAdditionalObjects.add("${workspace_loc:/" + refPrj.getName() + "/" + buildSecureConfigName + "/" + "secure_nsclib.o" +"}");
							}
						}
					}
				} catch (CoreException e) {
					// A CoreException from the project queries is logged and an empty set is
					// returned.
					MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
				}
			}
		}
		return linkedAdditionalObjects;
	}

	public boolean isUnderRootProjectMode() {
		return cubeScratchFileParser.isUnderRoot();
	}

	@Override
	public File getIocFile() {
		// The .ioc file is resolved directly under the parser's workspace path.
		return new File(cubeScratchFileParser.getWorkspacePath(), cubeScratchFileParser.getIocFileName());
	}

	/** @return the absolute flash link script file **/
	public String getInFlashLinkScriptFile(String configName) {
		// Each name is prefixed with the CMSIS repository; the first containing "flash"
		// (case-insensitive) is returned, names containing "ram" are skipped, and any other name
		// is returned at once. ["a_RAM.ld", "a_FLASH.ld"] gives a_FLASH.ld, while ["a.ld",
		// "b_FLASH.ld"] gives a.ld.
		for (String linkScriptFile : cubeScratchFileParser.getLinkerScriptFiles(CubeScratchFileConfig.getConfig(configName))) {
			linkScriptFile = SystemPathAdpaterUtils.separatorsToSystem(new StringBuilder(String.valueOf(getCmsisRepository())).append(File.separator).append(linkScriptFile).toString());
			if (new File(linkScriptFile).getName().toLowerCase().contains("flash")) {
				return linkScriptFile;
			}
			if (new File(linkScriptFile).getName().toLowerCase().contains("ram")) {
				continue;
			}
			return linkScriptFile;
		}
		return null;
	}

	/** @return the absolute RAM link script file **/
	public String getInRamLinkScriptFile(String configName) {
		// Mirror of getInFlashLinkScriptFile with "ram" preferred and "flash" skipped; null when
		// only flash scripts are listed.
		for (String linkScriptFile : cubeScratchFileParser.getLinkerScriptFiles(CubeScratchFileConfig.getConfig(configName))) {
			linkScriptFile = SystemPathAdpaterUtils.separatorsToSystem(new StringBuilder(String.valueOf(getCmsisRepository())).append(File.separator).append(linkScriptFile).toString());
			if (new File(linkScriptFile).getName().toLowerCase().contains("ram")) {
				return linkScriptFile;
			}
			if (new File(linkScriptFile).getName().toLowerCase().contains("flash")) {
				continue;
			}
			return linkScriptFile;
		}
		return null;
	}

	public String getManifestVersion() {
		return cubeScratchFileParser.getManifestVersion();
	}

	public File getDeviceTreeRepository() {
		try {
			// A null repository string makes the File constructor throw NullPointerException,
			// which is caught so that null is returned, as for a path that does not exist.
			File deviceTreeRepository = new File(cubeScratchFileParser.getDeviceTreeRepository());
			if (deviceTreeRepository.exists()) {
				return deviceTreeRepository;
			}
		} catch (NullPointerException e) {
			// Do nothing
		}
		return null;
	}
}
