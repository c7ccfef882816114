package com.st.stm32cube.ide.common.services.project;

import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.ide.common.services.IdeServicesPlugin;
import com.st.stm32cube.ide.common.services.UiMessages;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetPart;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A container class which contains all the necessary information to generate a
 * CPP or C project, which is common to any CubeProject type
 *
 */
public class ProjectInputs {

	/**
	 * IProject instance
	 */
	private IProject project;

	/**
	 * {@link ProjectLanguageEnum}
	 */
	private ProjectLanguageEnum language;

	/**
	 * {@link ProjectStructureEnum}
	 */
	private ProjectStructureEnum structure;

	/**
	 * {@link ITargetPart}
	 */
	private ITargetPart target;

	/**
	 * {@link ProjectSourceNatureEnum}
	 */
	private ProjectSourceNatureEnum sourceNature;

	/**
	 * mcu and board are derived from target by setTargetDetails, not passed in.
	 */
	private Mcu mcu;

	private Board board;

	/**
	 * Secure is set per project: true only for core projects in Secure mode.
	 */
	private boolean isSecure;

	/**
	 * {@link Map} of {@link File} of the resources to be linked within the project,
	 * with their destination.
	 */
	private Map<File, String> linkedFileResources;

	/**
	 * {@link Set} of {@link File} of the files which must be deleted.
	 */
	private Set<File> uselessFileResources;

	private boolean isTargetTrustZoneDisabled;

	private boolean isTargetMultiCpuDisabled;

	/**
	 * Defaults to true in the constructor. Callers override it with setUnderRootProjectModeEnable.
	 */
	private boolean isUnderRootProjectMode;

	private boolean isRootProject;

	private boolean isCpuProject;

	private boolean isRichOSCapable;

	/**
	 * Each nature pairs a project nature id with a user-facing key. A nature with an empty key is
	 * not offered as a user choice.
	 */
	public enum ProjectSourceNatureEnum {
		CUBE("com.st.stm32cube.ide.mcu.MCUCubeProjectNature", UiMessages.ProjectSetup_SourceNature_Cube_Key),
		MANAGED_MAKEFILE("com.st.stm32cube.ide.mcu.MCUManagedMakefileProjectNature",
				UiMessages.ProjectSetup_SourceNature_ManagedMakefile_Key),
		NONMANAGED_MAKEFILE("com.st.stm32cube.ide.mcu.MCUNonManagedMakefileProjectNature",
				UiMessages.ProjectSetup_NonManagedMakefile_Key),
		// example project is a platform nature => no user key
		CUBEEXAMPLE("com.st.stm32cube.ide.mcu.MCUCubeExampleProjectNature", "")
		;

		private String natureId;
		private String key;

		/**
		 * Constructor.
		 * 
		 * @param natureId
		 *            a string which indicates the project nature.
		 * @param key
		 *            a string which indicates the project nature.
		 */
		private ProjectSourceNatureEnum(String natureId, String key) {
			this.natureId = natureId;
			this.key = key;
		}

		/**
		 * Getter for projectNatureId.
		 * 
		 * @return a string which indicates the project nature.
		 */
		public String getNatureId() {
			return this.natureId;
		}

		/**
		 * Getter for key.
		 * 
		 * @return a key value
		 */
		public String getKey() {
			return this.key;
		}

		/**
		 * Returns all the supported key for new project source.
		 * 
		 * @return a Set of key value
		 */
		public static Collection<String> getSupportedKeys() {
			Set<String> supportedSet = new HashSet<>();

			for (ProjectSourceNatureEnum sourceNature : values()) {
				// Natures with an empty key are left out of the supported set.
				if (!sourceNature.key.isEmpty()) {
					supportedSet.add(sourceNature.key);
				}
			}
			return supportedSet;
		}

		/**
		 * Returns source nature corresponding to key.
		 * 
		 * @param key
		 *            the source nature key
		 * @return a ProjectSourceNatureEnum value
		 */
		public static ProjectSourceNatureEnum fromKey(String key) {
			for (ProjectSourceNatureEnum sourceNature : values()) {
				// The match is case-insensitive. A null or unknown key returns null, so callers
				// must check the result.
				if (sourceNature.key.equalsIgnoreCase(key)) {
					return sourceNature;
				}
			}
			return null;
		}
	}

	/**
	 * Constructor without language or project structure. Representation of the
	 * inputs set by the user via the New Project Wizard
	 *
	 * @param project
	 *            IProject instance
	 * @param sourceNature
	 *            project source nature {@link ProjectSourceNatureEnum}
	 * @param target
	 *            {@link ITargetPart}
	 * @param secure
	 *            secure mode
	 * @param targetTrustZoneDisabled
	 *            {@link boolean} set to force the disabling of trust zone
	 * @param targetMultiCpuDisabled
	 * 				{@link boolean} set to disable multi cpu project setup
	 * @throws CoreException
	 *             if any value is missing.
	 */
	public ProjectInputs(IProject project, ProjectSourceNatureEnum sourceNature, ITargetPart target, boolean secure,
			boolean targetTrustZoneDisabled, boolean targetMultiCpuDisabled) throws CoreException {
		// Fields are assigned before validation. If a check fails, the exception is thrown and the
		// partly filled object is discarded.
		this.project = project;
		this.language = null;
		this.structure = null;
		this.target = target;
		this.isSecure = secure;
		this.sourceNature = sourceNature;
		this.linkedFileResources = new HashMap<>();
		this.uselessFileResources = new HashSet<>();
		this.isTargetTrustZoneDisabled = targetTrustZoneDisabled;
		this.isTargetMultiCpuDisabled = targetMultiCpuDisabled;
		this.isUnderRootProjectMode = true;
		this.isRichOSCapable = false;

		// The null check must precede project.exists() to avoid a NullPointerException.
		if (project == null) {
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(),
					UiMessages.Inputs_Error_Project_NotSpecified_Text));
		}
		if (!project.exists()) {
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(),
					String.format(UiMessages.Inputs_Error_Project_NotExist_Text, project.getName())));
		}

		// target must be non-null before setTargetDetails, which derives mcu and board from it.
		if (target == null) {
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(),
					UiMessages.Inputs_Error_Target_NotSpecified_Text));
		}

		setTargetDetails();
	}

	/**
	 * Constructor with language and project structure. Representation of the inputs
	 * set by the user via the New Project Wizard
	 *
	 * @param project
	 *            IProject instance
	 * @param projectLanguage
	 *            a {@link ProjectLanguageEnum} value indicating the source
	 *            language
	 * @param projectStructure
	 *            a {@link ProjectStructureEnum} value indicating the project
	 *            structure
	 * @param sourceNature
	 *            project source nature {@link ProjectSourceNatureEnum}
	 * @param target
	 *            {@link ITargetPart}
	 * @param secure
	 *            secure mode
	 * @param targetTrustZoneDisabled
	 *            {@link boolean} set to force the disabling of trust zone
	 * @param targetMultiCpuDisabled
	 * 				{@link boolean} set to disable multi cpu project setup
	 * @throws CoreException
	 *             if any value is missing.
	 * @see ProjectStructureEnum
	 * @see ProjectLanguageEnum
	 */
	public ProjectInputs(IProject project, ProjectLanguageEnum projectLanguage,
			ProjectSourceNatureEnum sourceNature, ITargetPart target, boolean secure,
			ProjectStructureEnum projectStructure, boolean targetTrustZoneDisabled, boolean targetMultiCpuDisabled)
			throws CoreException {

		// The base checks run first, so a missing project or target is reported before a missing
		// language.
		this(project, sourceNature, target, secure, targetTrustZoneDisabled, targetMultiCpuDisabled);
		
		this.language = projectLanguage;
		this.structure = projectStructure;

		if (projectLanguage == null) {
			throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(),
					UiMessages.Inputs_Error_ProjectLanguage_NotSpecified_Text));
		}
	}

	/**
	 * Get target details according to target
	 */
	private void setTargetDetails() {
		// A Board target gives both the board and its MCU. An Mcu target gives only the MCU, and a
		// board is then built from it. Any other target type leaves both null.
		if (target instanceof Board) {
			this.board = (Board) target;
			this.mcu = this.board.getMcu();
		}

		if (target instanceof Mcu) {
			this.mcu = (Mcu) target;
		}
		
		// board is not always set
		if (this.board == null && this.mcu != null) {
			// This ensures getBoard is non-null whenever an MCU is known.
			this.board = new Board(this.mcu);
		}
	}

	/**
	 * Add a {@link File} resource in the set of {@link File} that has to be deleted
	 * in order to clean the project
	 * 
	 * @param uselessFile
	 */
	public void addUselessFile(File uselessFile) {
		// This is a set, so adding the same file twice keeps one entry.
		uselessFileResources.add(uselessFile);
		return;
	}

	/**
	 * Get the {@link Set} of {@link File} containing the resources that doesn't fit
	 * the current project and must be deleted in order to clean the project.
	 * 
	 * @return {@link Set} of {@link File}
	 */
	public Set<File> getUselessFiles() {
		// Returns the internal set, not a copy, so callers' changes affect these inputs.
		return uselessFileResources;
	}

	/**
	 * Add a {@link File} resource in the map of {@link File} that must be linked to
	 * this project
	 * 
	 * @param srcFile
	 * @param dest
	 */
	public void addLinkedFile(File srcFile, String dest) {
		// For a file already present, the new destination replaces the earlier one.
		linkedFileResources.put(srcFile, dest);
		return;
	}

	/**
	 * Get the {@link Map} of {@link File} of the resources to be linked within this
	 * project
	 * 
	 * @return {@link Map} of {@link File} of the resources to be linked within the
	 *         project, can be <strong>empty</strong>
	 */
	public Map<File, String> getLinkedFileResources() {
		// Returns the internal map, not a copy.
		return linkedFileResources;
	}

	/**
	 * Get the {@link IProject} associated to this project setup
	 * 
	 * @return {@link IProject}
	 */
	public IProject getProject() {
		return project;
	}

	/**
	 * Get the language
	 *
	 * @return ProjectLanguageEnum
	 * @see ProjectLanguageEnum
	 */
	public ProjectLanguageEnum getLanguage() {
		return language;
	}

	/**
	 * Get the structure
	 *
	 * @return ProjectStructureEnum
	 * @see ProjectStructureEnum
	 */
	public ProjectStructureEnum getStructure() {
		return structure;
	}

	/**
	 * Get the mcu
	 * 
	 * @return Mcu
	 */
	public Mcu getMcu() {
		return mcu;
	}

	/**
	 * Get the board
	 * 
	 * @return Board
	 */
	public Board getBoard() {
		return board;
	}

	/**
	 * Get the project source nature
	 *
	 * @return ProjectSourceNatureEnum
	 */
	public ProjectSourceNatureEnum getSourceNatureId() {
		return sourceNature;
	}

	/**
	 * Check if project is secure Project
	 *
	 * @return
	 */
	public boolean isSecure() {
		return isSecure;
	}

	/**
	 * Check if TrustZone is disabled for this project
	 * 
	 * @return
	 */
	public boolean isTargetTrustZoneDisabled() {
		return isTargetTrustZoneDisabled;
	}

	/**
	 * Check if MultiCPu is disabled for this project
	 * 
	 * @return
	 */
	public boolean isTargetMultiCpuDisabled() {
		return isTargetMultiCpuDisabled;
	}

	/**
	 * Check if project has to be setup in a 'under root project' mode (all files
	 * referencing root project folder instead of current project folder)
	 * 
	 * @return
	 */
	public boolean isUnderRootProjectMode() {
		return isUnderRootProjectMode;
	}

	/**
	 * Check if current project is a root project
	 * 
	 * @return
	 */
	public boolean isRootProject() {
		return isRootProject;
	}

	/**
	 * Check if current project is a CPU project
	 * 
	 * @return
	 */
	public boolean isCpuProject() {
		return isCpuProject;
	}
	
	/**
	 * Check if current project is RichOS capable
	 * 
	 * @return
	 */
	public boolean isRichOSCapable() {
		return isRichOSCapable;
	}

	public void setUnderRootProjectModeEnable(boolean underRootProjectModeEnable) {
		isUnderRootProjectMode = underRootProjectModeEnable;
	}

	/**
	 * Set whether current project is a root project
	 * 
	 * @param rootProject
	 */
	public void setRootProject(boolean rootProject) {
		isRootProject = rootProject;
	}

	/**
	 * Set whether current project is a CPU project
	 * 
	 * @param cpuProject
	 */
	public void setCpuProject(boolean cpuProject) {
		isCpuProject = cpuProject;
	}
	
	/**
	 * To be RichOS capable
	 * 
	 * @param richOSCapable
	 */
	public void setRichOSCapable(boolean richOSCapable) {
		isRichOSCapable = richOSCapable;
	}
}
