/*
 * Holds one project configuration's build settings (target, toolchain, include paths, symbols,
 * source entries, libraries, link script, secure options) and converts them to and from a single
 * string. The constructor validates its arguments, derives MCU, board and core mode from the
 * target, and sets toolchain defaults. After that, callers fill the collections through add and
 * remove methods, and each remove records its entries in a matching "useless" set. toString writes
 * 24 fields in a fixed order separated by " || ", and fromString reads them back by position after
 * upgrading older revisions through a chain of converters. Path getters return new collections
 * with separators converted to Unix form, while symbol getters return the live sets.
 */
package com.st.stm32cube.ide.common.services.build;

import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.common.services.IdeServicesPlugin;
import com.st.stm32cube.ide.common.services.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.SystemPathAdpaterUtils;
import com.st.stm32cube.ide.mcu.build.setup.BuildOptimizationLevelEnum;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.productdb.MCUProductDbResources;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Core;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetPart;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreSecureModeEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The purpose of {@link BuildInputs} is to define a data model for all user directives about
 * build operations on an STM32Cube target project, including input script directives, user
 * interface directives, default setup directives ...<br>
 *
 */
@SuppressWarnings("unused")
public class BuildInputs {

	public static final String SECURE_LIBRARY_FILE = "secure_nsclib.o";

	/**
	 * Separates top-level fields; fromString quotes it with Pattern.quote because "|" is a regex
	 * metacharacter.
	 */
	private static final String TO_STRING_FIELD_SEPARATOR = " || ";
	/**
	 * Separates the items inside one collection field; getFieldItems splits on it.
	 */
	private static final String TO_STRING_FIELD_ITEMS_SEPARATOR = " | ";

	private IProject project;

	private String configName;
	private boolean isDebug;
	private BuildSetupUtilities.BuildType buildType;
	private String internalToolChainId;

	private ITargetPart target;
	private CpuCoreMode coreMode;

	/**
	 * Kept as an ArrayList so insertion order survives; the add method does its own duplicate
	 * check because a list allows repeats.
	 */
	private Collection<String> cIncludePathSet;
	private Collection<String> asmIncludePathSet;
	private Set<String> excludePathSet;
	private Set<String> cSymbolSet;
	private Set<String> asmSymbolSet;
	private Set<String> sourceEntrySet;
	private Set<String> commonSourceEntrySet;
	/**
	 * Also an ArrayList, so library order is kept in the order entries were first added.
	 */
	private Collection<String> linkedLibraryPathSet;
	private Set<String> linkedSecureAdditionalObjectPathSet;
	private String secureLibrary;
	
	private String prefix;
	private String path;
	private String linkScript;
	private boolean isManagedMakefile;

	private Mcu mcu;
	private Board board;

	/**
	 * These sets collect every entry passed to the matching remove method, whether or not it was
	 * present.
	 */
	private Set<String> cIncludePathUselessSet;
	private Set<String> asmIncludePathUselessSet;
	private Set<String> excludePathUselessSet;
	private Set<String> cSymbolUselessSet;
	private Set<String> asmSymbolUselessSet;
	private Set<String> sourceEntryUselessSet;
	private Set<String> linkedLibraryPathUselessSet;
	private BuildOptimizationLevelEnum optimizationLevel;

	/**
	 * Filled only by fromString with the source entries read from a stored string, and compared
	 * with the entries added since then by the useless-set getters.
	 */
	private Set<String> currentSourceEntrySet;
	private Set<String> currentCommonSourceEntrySet;

	/**
	 * Identifies the layout of a serialized string; toString always writes the active id in field
	 * 0, and fromString converts any other known id up to it.
	 */
	enum BuildInputsRevisionId {

		revA103("com.st.stm32cube.ide.common.services.build.inputs.revA.1.0.3"),
		revA102("com.st.stm32cube.ide.common.services.build.inputs.revA.1.0.2"),
		revA101("com.st.stm32cube.ide.common.services.build.inputs.revA.1.0.1"),
		revA100("com.st.stm32cube.ide.common.services.build.inputs.revA.1.0.0");

		private final String id;

		private BuildInputsRevisionId(String id) {
			this.id = id;
		}

		public String getId() {
			return this.id;
		}

		/**
		 * The newest revision; the converter chain in convert must end at this id for fromString's
		 * fixed indexes to apply.
		 */
		public static BuildInputsRevisionId getActiveId() {
			return revA103;
		}
	}

	private BuildInputs() {
		// Nothing to do
	}

	/**
	 * Collections are allocated before validation; validation then throws CoreException, in this
	 * order, for a null project, a project that does not exist, an unsupported project language, a
	 * null or empty config name, a null build type or a null target.
	 */
	public BuildInputs(IProject project, String configName, boolean isDebug, BuildSetupUtilities.BuildType buildType, String internalToolChainId, ITargetPart target) throws CoreException {
		this.project = project;
		this.configName = configName;
		this.isDebug = isDebug;
		this.buildType = buildType;
		this.internalToolChainId = internalToolChainId;
		this.target = target;
		this.coreMode = null;

		this.cIncludePathSet = new ArrayList<String>();
		this.asmIncludePathSet = new ArrayList<String>();
		this.excludePathSet = new HashSet<String>();
		this.cSymbolSet = new HashSet<String>();
		this.asmSymbolSet = new HashSet<String>();
		this.sourceEntrySet = new HashSet<String>();
		this.commonSourceEntrySet = new HashSet<String>();
		this.linkedLibraryPathSet = new ArrayList<String>();
		this.linkedSecureAdditionalObjectPathSet = new HashSet<String>();

		this.cIncludePathUselessSet = new HashSet<String>();
		this.asmIncludePathUselessSet = new HashSet<String>();
		this.excludePathUselessSet = new HashSet<String>();
		this.cSymbolUselessSet = new HashSet<String>();
		this.asmSymbolUselessSet = new HashSet<String>();
		this.sourceEntryUselessSet = new HashSet<String>();
		this.linkedLibraryPathUselessSet = new HashSet<String>();

		this.currentSourceEntrySet = new HashSet<String>();
		this.currentCommonSourceEntrySet = new HashSet<String>();

		// The null check must come before project.exists() and getName(), which would otherwise be
		// called on null.
		if (project == null) {
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), UiMessages.Inputs_Error_Project_NotSpecified_Text));
		}
		if (!project.exists()) {
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(),
					String.format(UiMessages.Inputs_Error_Project_NotExist_Text, project.getName())));
		}
		if (ProjectUtilities.getProjectLanguage(project) == null) {
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), UiMessages.Inputs_Error_Project_LanguageNotSupported_Text));
		}

		if ((configName == null) || configName.isEmpty()) {
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), UiMessages.Inputs_Error_Config_NotSpecifiedName_Text));
		}
		if (buildType == null) {
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), UiMessages.Inputs_Error_Build_NotSpecifiedType_Text));
		}
		if (target == null) {
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), UiMessages.Inputs_Error_Target_NotSpecified_Text));
		}

		// Runs only after target is known to be non-null.
		setTargetDetails();

		setBuildSetupDefaults();
	}

	/**
	 * A Board gives both board and its MCU, and an Mcu gives the MCU alone. Only a single-CPU MCU
	 * gets a default core mode: the first core of its first CPU, NonSecure. For a multi-CPU MCU,
	 * coreMode stays null until setCoreMode is called, and toString dereferences getCoreMode()
	 * without a check.
	 */
	private void setTargetDetails() {
		if (target instanceof Board) {
			this.board = (Board) target;
			this.mcu = this.board.getMcu();
		} else if (target instanceof Mcu) {
			this.mcu = (Mcu) target;
		}
		if ((this.mcu != null) && !mcu.isMultiCpu()) {
			this.coreMode = new CpuCoreMode(mcu.getCpus().iterator().next().getCores().iterator().next(), CpuCoreSecureModeEnum.NonSecure);
		}
		// - if the target part is the mcu, the board is a fake-up board built to collect data
		if ((this.board == null) && (this.mcu != null)) {
			// The wrapping board lets toString and other readers use getBoard() when the target
			// was an MCU; toString tests isGeneric to decide which name to write.
			this.board = new Board(mcu);
		}
	}

	private void setBuildSetupDefaults() {
		// GNU Tools for STM32
		this.prefix = "arm-none-eabi-";
		// String.format yields the variable reference "${gnu_tools_for_stm32_compiler_path}", left
		// for the build system to expand.
		this.path = String.format("${%s}", "gnu_tools_for_stm32_compiler_path"); // path to compilers

		// Optimization Level
		this.optimizationLevel = null; // the optimization is by default not specified
	}

	public void setConfigName(String configName) {
		this.configName = configName;
	}

	public void setOptimizationLevel(BuildOptimizationLevelEnum optimizationLevel) {
		this.optimizationLevel = optimizationLevel;
	}

	public BuildOptimizationLevelEnum getOptimizationLevel() {
		return optimizationLevel;
	}

	public void setCoreMode(CpuCoreMode coreMode) {
		this.coreMode = coreMode;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setLinkScript(String linkScript) {
		this.linkScript = linkScript;
	}

	public void setManagedMakefile(boolean isManagedMakefile) {
		this.isManagedMakefile = isManagedMakefile;
	}

	/**
	 * Keeps first-seen order and skips duplicates. For example, existing [a, b] plus [b, c, a]
	 * gives [a, b, c].
	 */
	public void addCIncludePaths(Collection<String> includePaths) {
		for (String includePath : includePaths) {
			if (!cIncludePathSet.contains(includePath)) {
				cIncludePathSet.add(includePath);
			}
		}
	}

	public void addLinkedLibraryPaths(Collection<String> linkedLibraryPaths) {
		for (String linkedLibraryPath : linkedLibraryPaths) {
			if (!linkedLibraryPathSet.contains(linkedLibraryPath)) {
				linkedLibraryPathSet.add(linkedLibraryPath);
			}
		}
	}
	
	/**
	 * Backed by a HashSet, so duplicates are dropped by the set itself and no order is kept.
	 */
	public void addLinkedSecureAdditionalObjectPaths(Collection<String> linkedSecureAdditionalObjectPaths) {
		linkedSecureAdditionalObjectPathSet.addAll(linkedSecureAdditionalObjectPaths);
	}

	public void addASMIncludePaths(Collection<String> asmIncludePaths) {
		for (String asmIncludePath : asmIncludePaths) {
			if (!asmIncludePathSet.contains(asmIncludePath)) {
				asmIncludePathSet.add(asmIncludePath);
			}
		}
	}

	public void addExcludePaths(Collection<String> excludePaths) {
		excludePathSet.addAll(excludePaths);
	}

	public void addCSymbols(Collection<String> cSymbols) {
		cSymbolSet.addAll(cSymbols);
	}

	public void addASMSymbols(Collection<String> asmSymbols) {
		asmSymbolSet.addAll(asmSymbols);
	}

	/**
	 * This private overload lets fromString fill the current* sets, which the public overloads
	 * cannot reach.
	 */
	private void addSourceEntries(Set<String> targetSourceEntries, Collection<String> sourceEntries) {
		targetSourceEntries.addAll(sourceEntries);
	}

	public void addSourceEntries(Collection<String> sourceEntries) {
		addSourceEntries(sourceEntrySet, sourceEntries);
	}

	public void addCommonSourceEntries(Collection<String> sourceEntries) {
		addSourceEntries(commonSourceEntrySet, sourceEntries);
	}

	/**
	 * ArrayList.removeAll drops every equal element, and every argument is recorded as useless
	 * even if it was never present.
	 */
	public void removeCIncludePaths(Collection<String> includePaths) {
		cIncludePathSet.removeAll(includePaths);
		cIncludePathUselessSet.addAll(includePaths);
	}

	public void removeLinkedLibraryPaths(Collection<String> linkedLibraryPaths) {
		linkedLibraryPathSet.removeAll(linkedLibraryPaths);
		linkedLibraryPathUselessSet.addAll(linkedLibraryPaths);
	}
	
	/**
	 * Unlike the other remove methods, nothing is recorded in a useless set here.
	 */
	public void removeLinkedSecureAdditionalObjectPaths(Collection<String> linkedSecureAdditionalObjectPaths) {
		linkedSecureAdditionalObjectPathSet.removeAll(linkedSecureAdditionalObjectPaths);
	}

	public void removeASMIncludePaths(Collection<String> asmIncludePaths) {
		asmIncludePathSet.removeAll(asmIncludePaths);
		asmIncludePathUselessSet.addAll(asmIncludePaths);
	}

	public void removeExcludePaths(Collection<String> excludePaths) {
		excludePathSet.removeAll(excludePaths);
		excludePathUselessSet.addAll(excludePaths);
	}

	public void removeCSymbols(Collection<String> cSymbols) {
		cSymbolSet.removeAll(cSymbols);
		cSymbolUselessSet.addAll(cSymbols);
	}

	public void removeASMSymbols(Collection<String> asmSymbols) {
		asmSymbolSet.removeAll(asmSymbols);
		asmSymbolUselessSet.addAll(asmSymbols);
	}

	public IProject getProject() {
		return project;
	}

	public BuildSetupUtilities.BuildType getBuildType() {
		return buildType;
	}

	public Mcu getMcu() {
		return mcu;
	}

	public String getLinkScript() {
		return pathDescriptionMultiPlatformAdapter(linkScript);
	}

	public Board getBoard() {
		return board;
	}

	public CpuCoreMode getCoreMode() {
		return coreMode;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Returns a new list, so changes to it do not reach the stored paths; entries that become
	 * equal after separator conversion appear once.
	 */
	public Collection<String> getCIncludePathSet() {
		return pathDescriptionMultiPlatformAdapter(cIncludePathSet);
	}

	public Collection<String> getLinkedLibraryPathSet() {
		return pathDescriptionMultiPlatformAdapter(linkedLibraryPathSet);
	}
	
	public Set<String> getLinkedSecureAdditionalObjectPathSet() {
		return pathDescriptionMultiPlatformAdapter(linkedSecureAdditionalObjectPathSet);
	}

	public String getSecureLibrary() {
		return secureLibrary;
	}
	
	public void setSecureLibrary(String secureLibrary) {
		this.secureLibrary = secureLibrary;
	}

	public Collection<String> getASMIncludePathSet() {
		return pathDescriptionMultiPlatformAdapter(asmIncludePathSet);
	}

	public Set<String> getExcludePathSet() {
		return pathDescriptionMultiPlatformAdapter(excludePathSet);
	}

	/**
	 * Returns the live set rather than a converted copy, so changes made through it alter this
	 * object.
	 */
	public Set<String> getCSymbolSet() {
		return cSymbolSet;
	}

	public Set<String> getASMSymbolSet() {
		return asmSymbolSet;
	}

	public Set<String> getSourceEntrySet() {
		return pathDescriptionMultiPlatformAdapter(sourceEntrySet);
	}

	public Set<String> getCommonSourceEntrySet() {
		return pathDescriptionMultiPlatformAdapter(commonSourceEntrySet);
	}

	public Set<String> getCIncludePathUselessSet() {
		return pathDescriptionMultiPlatformAdapter(cIncludePathUselessSet);
	}

	public Set<String> getLinkedLibraryPathUselessSet() {
		return pathDescriptionMultiPlatformAdapter(linkedLibraryPathUselessSet);
	}

	public Set<String> getASMIncludePathUselessSet() {
		return pathDescriptionMultiPlatformAdapter(asmIncludePathUselessSet);
	}

	public Set<String> getExcludePathUselessSet() {
		return pathDescriptionMultiPlatformAdapter(excludePathUselessSet);
	}

	public Set<String> getCSymbolUselessSet() {
		return cSymbolUselessSet;
	}

	public Set<String> getASMSymbolUselessSet() {
		return asmSymbolUselessSet;
	}

	/**
	 * Computed on each call as stored entries minus entries added since parsing. For example, a
	 * stored {src, lib} with {src} added gives {lib}.
	 */
	public Set<String> getSourceEntryUselessSet() {
		Set<String> sourceEntryUselessSet = new HashSet<String>();
		sourceEntryUselessSet.addAll(currentSourceEntrySet);
		sourceEntryUselessSet.removeAll(sourceEntrySet);
		return pathDescriptionMultiPlatformAdapter(sourceEntryUselessSet);
	}

	public Set<String> getCommonSourceEntryUselessSet() {
		Set<String> commonSourceEntryUselessSet = new HashSet<String>();
		commonSourceEntryUselessSet.addAll(currentCommonSourceEntrySet);
		commonSourceEntryUselessSet.removeAll(commonSourceEntrySet);
		return pathDescriptionMultiPlatformAdapter(commonSourceEntryUselessSet);
	}

	public String getConfigName() {
		return configName;
	}

	public String getInternalToolchainId() {
		return internalToolChainId;
	}

	public boolean isManagedMakefile() {
		return isManagedMakefile;
	}

	/**
	 * Returns its argument unchanged.
	 */
	public String setInternalToolchainId(String internalToolchainId) {
		this.internalToolChainId = internalToolchainId;
		return internalToolchainId;
	}

	public boolean isDebug() {
		return isDebug;
	}
	
	/**
	 * Field order here must match the indexes in fromString: 0 revision, 1 config, 2 debug, 3
	 * build type, 4 toolchain id, 5 board or MCU name, 6 CPU id, 7 core id, 8 prefix, 9 path, 10
	 * to 17 collections, 18 link script, 19 managed makefile, 20 secure mode, 21 optimization, 22
	 * secure library and 23 secure object paths.
	 */
	@Override
	public String toString() {

		String buildInputsStr = "";

		buildInputsStr = this.addToStringField(buildInputsStr, BuildInputsRevisionId.getActiveId().getId());

		buildInputsStr = this.addToStringField(buildInputsStr, this.getConfigName());
		buildInputsStr = this.addToStringField(buildInputsStr, this.isDebug());
		buildInputsStr = this.addToStringField(buildInputsStr, this.getBuildType().toString());
		// The String overload calls isEmpty on its field, so toolchain id, prefix, path and link
		// script must be non-null when toString runs.
		buildInputsStr = this.addToStringField(buildInputsStr, this.getInternalToolchainId());
		// Chooses the name written to field 5, which fromString passes to the product database
		// lookup.
		if (this.board.isGeneric()) {
			buildInputsStr = this.addToStringField(buildInputsStr, this.getMcu().getName());
		} else {
			// - only prefer board if not fake (i.e., generic)
			buildInputsStr = this.addToStringField(buildInputsStr, this.getBoard().getName());
		}
		buildInputsStr = this.addToStringField(buildInputsStr, this.getCoreMode().getCore().getCpu().getId());
		buildInputsStr = this.addToStringField(buildInputsStr, this.getCoreMode().getCore().getId().toString());
		buildInputsStr = this.addToStringField(buildInputsStr, this.getPrefix());
		buildInputsStr = this.addToStringField(buildInputsStr, this.getPath());
		buildInputsStr = this.addToStringField(buildInputsStr, this.getCIncludePathSet());
		buildInputsStr = this.addToStringField(buildInputsStr, this.getASMIncludePathSet());
		buildInputsStr = this.addToStringField(buildInputsStr, this.getExcludePathSet());
		buildInputsStr = this.addToStringField(buildInputsStr, this.getCSymbolSet());
		buildInputsStr = this.addToStringField(buildInputsStr, this.getASMSymbolSet());
		buildInputsStr = this.addToStringField(buildInputsStr, this.getSourceEntrySet());
		buildInputsStr = this.addToStringField(buildInputsStr, this.getCommonSourceEntrySet());
		buildInputsStr = this.addToStringField(buildInputsStr, this.getLinkedLibraryPathSet());
		buildInputsStr = this.addToStringField(buildInputsStr, this.getLinkScript());
		buildInputsStr = this.addToStringField(buildInputsStr, this.isManagedMakefile);
		buildInputsStr = this.addToStringField(buildInputsStr, this.getCoreMode().getSecureMode().toString());
		// Optional values are written as "" so the field count, and every later index, stays
		// fixed.
		buildInputsStr = this.addToStringField(buildInputsStr, this.optimizationLevel == null ? "" : this.optimizationLevel.toString());
		buildInputsStr = this.addToStringField(buildInputsStr, this.getSecureLibrary() == null ? "" : this.getSecureLibrary());
		buildInputsStr = this.addToStringField(buildInputsStr, this.getLinkedSecureAdditionalObjectPathSet());

		return buildInputsStr;
	}

	/**
	 * The first field is written without a leading separator.
	 */
	private String addToStringField(String buildInputsStr, boolean field) {
		if (buildInputsStr.isEmpty()) {
			return Boolean.valueOf(field).toString();
		}
		return buildInputsStr + BuildInputs.TO_STRING_FIELD_SEPARATOR + Boolean.valueOf(field).toString();
	}

	/**
	 * An empty field still appends a separator, keeping its position. For example, "x", then "",
	 * then "y" gives "x ||  || y", which splits back to [x, "", y].
	 */
	private String addToStringField(String buildInputsStr, String field) {
		if (field.isEmpty()) {
			return buildInputsStr + BuildInputs.TO_STRING_FIELD_SEPARATOR;
		}
		if (buildInputsStr.isEmpty()) {
			return field;
		}
		return buildInputsStr + BuildInputs.TO_STRING_FIELD_SEPARATOR + field;
	}

	/**
	 * An empty collection keeps its slot like an empty string, and a single item goes through the
	 * String overload. Otherwise items are joined with " | ": [a, b] after "x" gives "x || a | b".
	 * Item order follows the collection's iteration order.
	 */
	private String addToStringField(String buildInputsStr, Collection<String> field) {

		String _buildInputsStr = "";

		if (field.isEmpty()) {
			return buildInputsStr + BuildInputs.TO_STRING_FIELD_SEPARATOR;
		}
		if (field.size() == 1) {
			return this.addToStringField(buildInputsStr, field.iterator().next());
		}
		for (String fieldItem : field) {
			if (_buildInputsStr.isEmpty()) {
				_buildInputsStr = fieldItem;
			} else {
				_buildInputsStr += BuildInputs.TO_STRING_FIELD_ITEMS_SEPARATOR + fieldItem;
			}
		}
		if (buildInputsStr.isEmpty()) {
			return _buildInputsStr;
		}
		return buildInputsStr + BuildInputs.TO_STRING_FIELD_SEPARATOR + _buildInputsStr;
	}

	public static BuildInputs fromString(IProject project, String buildInputsStr) throws CoreException {

		// The limit of -1 keeps trailing empty fields; without it, an empty last field would
		// shorten the array and index 23 would fail.
		String[] buildInputsFields = buildInputsStr.split(Pattern.quote(BuildInputs.TO_STRING_FIELD_SEPARATOR), -1);

		// - if the build-inputs are stored in an old format, adapt it to the new one
		if (!BuildInputsRevisionId.getActiveId().getId().equals(buildInputsFields[0])) {
			buildInputsFields = BuildInputs.convert(buildInputsFields);
		}

		BuildInputs buildInputs = null;
		try {
			// The constructor's validation applies here, so a blank config or unresolved target
			// raises CoreException.
			buildInputs = new BuildInputs(project, buildInputsFields[1], // - config
					Boolean.parseBoolean(buildInputsFields[2]),		 	 // - debug
					BuildSetupUtilities.BuildType.valueOf(buildInputsFields[3]), // - build-type
					buildInputsFields[4],								 // - toolchain id
					MCUProductDbResources.getInstance().getTarget(buildInputsFields[5])); // - board/mcu
			// Field 6 selects the CPU by id within the target, and field 7 selects the core within
			// that CPU.
			final Cpu cpu = MCUProductDbResources.getInstance().getTarget(buildInputsFields[5]).getCpu(buildInputsFields[6]);
			final Core core = cpu.getCore(buildInputsFields[7]);
			buildInputs.setPrefix(buildInputsFields[8]);
			buildInputs.setPath(buildInputsFields[9]);
			buildInputs.addCIncludePaths(BuildInputs.getFieldItems(buildInputsFields[10]));
			buildInputs.addASMIncludePaths(BuildInputs.getFieldItems(buildInputsFields[11]));
			buildInputs.addExcludePaths(BuildInputs.getFieldItems(buildInputsFields[12]));
			buildInputs.addCSymbols(BuildInputs.getFieldItems(buildInputsFields[13]));
			buildInputs.addASMSymbols(BuildInputs.getFieldItems(buildInputsFields[14]));
			// Stored source entries go into the current* sets, so the parsed object starts with
			// empty sourceEntrySet and commonSourceEntrySet; entries added later are compared with
			// the stored ones by the useless-set getters.
			buildInputs.addSourceEntries(buildInputs.currentSourceEntrySet, BuildInputs.getFieldItems(buildInputsFields[15]));
			buildInputs.addSourceEntries(buildInputs.currentCommonSourceEntrySet, BuildInputs.getFieldItems(buildInputsFields[16]));
			buildInputs.addLinkedLibraryPaths(BuildInputs.getFieldItems(buildInputsFields[17]));
			buildInputs.setLinkScript(buildInputsFields[18]);
			buildInputs.setManagedMakefile(Boolean.parseBoolean(buildInputsFields[19]));
			// A null secure mode falls back to NonSecure; this replaces any core mode the
			// constructor derived.
			final CpuCoreSecureModeEnum _coreSecureMode = CpuCoreSecureModeEnum.fromString(buildInputsFields[20]);
			buildInputs.setCoreMode(_coreSecureMode == null ? new CpuCoreMode(core, CpuCoreSecureModeEnum.NonSecure) : new CpuCoreMode(core, _coreSecureMode));
			// An IllegalArgumentException leaves the level at the null set in
			// setBuildSetupDefaults.
			try {
				buildInputs.setOptimizationLevel(BuildOptimizationLevelEnum.fromString(buildInputsFields[21]));
			} catch (IllegalArgumentException e) {
				// Just keep the optimization level unspecified
			}
			// An empty field is stored as "", not null; toString writes "" in both cases.
			buildInputs.setSecureLibrary(buildInputsFields[22]);
			buildInputs.addLinkedSecureAdditionalObjectPaths(BuildInputs.getFieldItems(buildInputsFields[23]));
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), UiMessages.BuildSetupService_Error_UnresolvedDefaults_Text, e));
		} catch (CoreException e) {
			throw e;
		}

		return buildInputs;
	}

	/**
	 * Duplicates collapse and the empty string is removed, so an empty field gives an empty set.
	 * For example, "a | b | a" gives {a, b}. The HashSet does not keep the stored item order for
	 * the list-backed include and library fields.
	 */
	private static Collection<String> getFieldItems(String buildInputsFieldStr) {
		final String[] buildInputsFieldItems = buildInputsFieldStr.split(Pattern.quote(BuildInputs.TO_STRING_FIELD_ITEMS_SEPARATOR));
		final Set<String> fieldItemSet = new HashSet<String>();
		fieldItemSet.addAll(Arrays.asList(buildInputsFieldItems));
		fieldItemSet.remove("");
		return fieldItemSet;
	}

	/**
	 * The checks are sequential, not exclusive: each converter writes the next revision id into
	 * field 0, so a revA100 string passes through all three in turn.
	 */
	private static String[] convert(String[] buildInputsFields) {

		String[] _buildInputsFields = buildInputsFields;

		if (BuildInputsRevisionId.revA100.getId().equals(_buildInputsFields[0])) {
			_buildInputsFields = convertFromRevA100ToRevA101(_buildInputsFields);
		}
		if (BuildInputsRevisionId.revA101.getId().equals(_buildInputsFields[0])) {
			_buildInputsFields = convertFromRevA101ToRevA102(_buildInputsFields);
		}
		if (BuildInputsRevisionId.revA102.getId().equals(_buildInputsFields[0])) {
			_buildInputsFields = convertFromRevA102ToRevA103(_buildInputsFields);
		}
		return _buildInputsFields;
	}

	/**
	 * Appends two empty fields, which end up as secure mode and optimization level in the active
	 * layout. It merges A100 fields 14 and 15 (source and common source) into 14 and clears 15;
	 * these become fields 15 and 16 after the core-id insertion. For example, 14="a | b" and
	 * 15="c" give 14 holding a, b and c.
	 */
	private static String[] convertFromRevA100ToRevA101(String[] buildInputsFields) {

		final List<String> buildInputsFieldList = new ArrayList<String>();
		buildInputsFieldList.addAll(Arrays.asList(buildInputsFields));
		buildInputsFieldList.add(""); // appends an empty field
		buildInputsFieldList.add(""); // appends an empty field
		buildInputsFieldList.set(0, BuildInputsRevisionId.revA101.getId());
		String _buildInputsStr = "";
		final List<String> _buildInputs = new ArrayList<String>();
		// !!! merge source entries and common source entries into source entries for upgrading
		_buildInputs.addAll(BuildInputs.getFieldItems(buildInputsFields[14]));
		_buildInputs.addAll(BuildInputs.getFieldItems(buildInputsFields[15]));
		for (String fieldItem : _buildInputs) {
			if (_buildInputsStr.isEmpty()) {
				_buildInputsStr = fieldItem;
			} else {
				_buildInputsStr += BuildInputs.TO_STRING_FIELD_ITEMS_SEPARATOR + fieldItem;
			}
		}
		buildInputsFieldList.set(14, _buildInputsStr); // updates sourceEntry
		buildInputsFieldList.set(15, ""); // clears commonSourceEntry

		return buildInputsFieldList.toArray(new String[] {});
	}

	/**
	 * The two appended fields become secure library and secure object paths (fields 22 and 23)
	 * once the next step shifts them by one.
	 */
	private static String[] convertFromRevA101ToRevA102(String[] buildInputsFields) {

		final List<String> buildInputsFieldList = new ArrayList<String>();
		buildInputsFieldList.addAll(Arrays.asList(buildInputsFields));
		buildInputsFieldList.add("");
		buildInputsFieldList.add("");
		buildInputsFieldList.set(0, BuildInputsRevisionId.revA102.getId());

		return buildInputsFieldList.toArray(new String[] {});
	}

	/**
	 * A revA102 string has fields 0 to 22. The inserted "0" becomes field 7, which fromString
	 * reads as the core id, and old fields 7 to 22 shift to 8 to 23, giving the 24 fields toString
	 * writes.
	 */
	private static String[] convertFromRevA102ToRevA103(String[] buildInputsFields) {

		final List<String> buildInputsFieldList = new ArrayList<String>();
		// - add fields 0..6
		buildInputsFieldList.addAll(Arrays.asList(Arrays.copyOfRange(buildInputsFields, 0, 7)));
		// - inserts a new field 7 with value "0"
		buildInputsFieldList.add("0");
		// - add fields 7..22
		buildInputsFieldList.addAll(Arrays.asList(Arrays.copyOfRange(buildInputsFields, 7, 23)));
		buildInputsFieldList.set(0, BuildInputsRevisionId.revA103.getId());

		return buildInputsFieldList.toArray(new String[] {});
	}

	private static String pathDescriptionMultiPlatformAdapter(String filePath) {
		return SystemPathAdpaterUtils.separatorsToUnix(filePath);
	}

	/**
	 * The cast makes overload resolution pick the Collection version; without it this call would
	 * select this Set overload again and recurse.
	 */
	private static Set<String> pathDescriptionMultiPlatformAdapter(Set<String> filePaths) {
		final Set<String> filePathSet = new HashSet<String>();
		filePathSet.addAll(pathDescriptionMultiPlatformAdapter((Collection<String>) filePaths));
		return filePathSet;
	}

	/**
	 * Keeps first-seen order and drops entries that collide after conversion, using a linear
	 * contains check.
	 */
	private static Collection<String> pathDescriptionMultiPlatformAdapter(Collection<String> filePaths) {
		final List<String> filePathSet = new ArrayList<String>();
		for (String filePath : filePaths) {
			String _filePath = pathDescriptionMultiPlatformAdapter(filePath);
			if (!filePathSet.contains(_filePath)) {
				filePathSet.add(_filePath);
			}
		}
		return filePathSet;
	}
}
