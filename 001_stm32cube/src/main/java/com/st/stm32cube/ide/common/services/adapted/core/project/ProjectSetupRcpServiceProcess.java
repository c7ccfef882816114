/*
 * Sets up an existing project tree on the Eclipse RCP workspace from the values an
 * IPrimaryInputsIdeAdapter supplies. run stores the logger and calls the first doProjectSetup,
 * which works in order: it resolves the language, checks that the root project exists, and picks
 * the board or else the MCU as target. It then recovers the hierarchical project tree, maps each
 * configuration to a tree project while collecting its linked files, and may add a DeviceTree
 * folder for Cortex-A targets. The second doProjectSetup hands the built inputs to
 * HierarchicalProjectTreeSetupService. Every failure comes back as IdeServiceReturnData carrying a
 * ReturnCode, not as a thrown exception.
 */
package com.st.stm32cube.ide.common.services.adapted.core.project;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.common.services.adapted.AdaptedIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.adapted.AdvancedIdeServicesConstants;
import com.st.stm32cube.ide.common.services.adapted.UiMessages;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.PrimaryInputsVsProjectTreeMatcher;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeInputs;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeSetupService;
import com.st.stm32cube.ide.common.services.project.ProjectInputs;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * ProjectSetupRcpServiceProcess class defines set up process for Eclipse RCP
 * platform, using only a minimal set of input data from user.
 *
 */
public class ProjectSetupRcpServiceProcess {

	/**
	 * ProjectSetupRcpService return codes
	 */
	public enum ReturnCode implements IIdeServiceReturnCode {

		/**
		 * SUCCESS has no message, so getMessage returns the constant name.
		 */
		SUCCESS(0),
		/* Generic Errors */
		ERROR__PROJECT__NOTEXIST(3006,
				UiMessages.ProjectSetupService_Error_Project_NotExist_Text),
		/* Project setup specific errors */
		ERROR__PROJECTSETUP__INPUTS_INTERNAL(3007,
				UiMessages.ProjectSetupService_Error_Project_InputsInternal_Text),
		ERROR__PROJECTSETUP__PROCESS_INTERNAL(3008,
				UiMessages.ProjectSetupService_Error_Project_ProcessInternal_Text);

		/** Unique return code */
		private int code;
		/** Related message */
		private String message;

		/**
		 * For codes without a message text; getMessage then falls back to the constant name.
		 */
		private ReturnCode(int code) {
			this(code, null);
		}

		private ReturnCode(int code, String message) {
			this.code = Integer.valueOf(code);
			this.message = message;
		}

		/** {@inheritDoc} */
		@Override
		public int getReturnCode() {
			return this.code;
		}

		/** {@inheritDoc} */
		@Override
		public String getMessage() {
			// The enum does not override toString, so this is the constant name, e.g. "SUCCESS".
			if (this.message == null) {
				return this.toString();
			}
			return this.message;
		}

	}

	/**
	 * Tool logger.
	 */

	private Logger logger;

	/**
	 * Sets no state; the logger is assigned only in run, so run is the entry point that the
	 * private methods rely on.
	 */
	public ProjectSetupRcpServiceProcess() {
	}

	/**
	 * Set up an existing project managed by a RCP (Rich Client Platform).
	 */
	public IdeServiceReturnData run(Logger logger,
			ProjectLanguageEnum projectLanguage,
			ProjectInputs.ProjectSourceNatureEnum projectSourceNature,
			IPrimaryInputsIdeAdapter primaryInputsIdeAdapter) {

		// Each run overwrites this field; both doProjectSetup overloads use it for their error
		// exits.
		this.logger = logger;

		return doProjectSetup(projectLanguage, projectSourceNature, primaryInputsIdeAdapter);
	}

	private IdeServiceReturnData doProjectSetup(ProjectLanguageEnum projectLanguage,
			ProjectInputs.ProjectSourceNatureEnum projectSourceNature,
			IPrimaryInputsIdeAdapter primaryInputsIdeAdapter) {

		// #0: verify mandatory inputs
		if (projectLanguage == null) {
			// Language is taken in this order: the argument, then the adapter, then
			// CUBE_IDE_DEFAULT_PROJECT_LANGUAGE.
			projectLanguage = primaryInputsIdeAdapter.getProjectLanguage();
		}
		if (projectLanguage == null) {
			projectLanguage = AdvancedIdeServicesConstants.CUBE_IDE_DEFAULT_PROJECT_LANGUAGE;
		}

		String projectName = primaryInputsIdeAdapter.getRootProjectName();
		// Plain string join: workspace "/ws" and repository "Demo" give "/ws/Demo" where the
		// separator is "/". Step #1 passes only the workspace path.
		String projectRepository = primaryInputsIdeAdapter.getWorkspacePath() + File.separator
				+ primaryInputsIdeAdapter.getRootProjectRepository();

		try {
			// The returned project is discarded; the call serves as an existence check, and a
			// CoreException maps to ERROR__PROJECT__NOTEXIST with the project name and workspace
			// root location.
			ProjectUtilities.getProject(projectRepository, projectName);
		} catch (CoreException e) {
			MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
			return IdeServiceReturnData.logExit(this.logger, ReturnCode.ERROR__PROJECT__NOTEXIST,
					primaryInputsIdeAdapter.getRootProjectName(), ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		}

		ITargetObject target = null;
		Mcu mcu = primaryInputsIdeAdapter.getMcu();
		Board board = primaryInputsIdeAdapter.getBoard();

		// When both are present, the board wins over the MCU.
		if (board != null) {
			target = board;
		} else {
			target = mcu;
		}

		// #1: recover project metadata
		HierarchicalProjectTree projectTree = HierarchicalProjectTreeSetupService.getProjectTree(
				new HierarchicalProjectTreeInputs(primaryInputsIdeAdapter.getWorkspacePath(),
						primaryInputsIdeAdapter.getRootProjectName(),
						target,
						primaryInputsIdeAdapter.isTargetTrustZoneDisabled(),
						primaryInputsIdeAdapter.isTargetMultiCpuDisabled()),
				true);

		// A missing tree gives the same NOTEXIST code, but through exitOnError rather than
		// logExit.
		if (projectTree == null) {
			return IIdeService.exitOnError(this.logger, ReturnCode.ERROR__PROJECT__NOTEXIST, primaryInputsIdeAdapter.getRootProjectName(),
					ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		}

		// #2: check that input configurations (sub-project refs) match with the
		// discovered project tree
		Map<IProject, Map<File, String>> linkedFileMap = new HashMap<>();
		// The first configuration that matches no tree project aborts the whole setup with
		// PROCESS_INTERNAL, before anything is set up. Several configurations may resolve to one
		// project; their linked files merge into one map.
		for (String configName : primaryInputsIdeAdapter.getConfigs()) {
			IProject _project = PrimaryInputsVsProjectTreeMatcher.getProject(primaryInputsIdeAdapter,
					configName, projectTree);
			if (_project == null) {
				return IdeServiceReturnData.logExit(this.logger,
						ReturnCode.ERROR__PROJECTSETUP__PROCESS_INTERNAL,
						String.format(UiMessages.ProjectSetupService_Error_Project_ProjectRecoveryInternal_Text,
								configName));
			}
			if (!linkedFileMap.containsKey(_project)) {
				linkedFileMap.put(_project, new HashMap<File, String>());
			}

			Map<String, String> linkedFiles = primaryInputsIdeAdapter.getLinkedFiles(configName);
			for (String src : linkedFiles.keySet()) {
				// The key is a File of the source path and the value the adapter's string for it.
				// When a later configuration has the same source, it overwrites the earlier entry.
				linkedFileMap.get(_project).put(new File(src), linkedFiles.get(src));
			}
		}

		// #3: setup project tree inputs
		HierarchicalProjectTreeInputs projectInputs = new HierarchicalProjectTreeInputs(
				projectRepository,
				projectTree.getRootProject().getName(),
				target,
				projectLanguage, projectSourceNature,
				null,
				primaryInputsIdeAdapter.getProjectStructure(),
				primaryInputsIdeAdapter.isTargetTrustZoneDisabled(),
				primaryInputsIdeAdapter.isTargetMultiCpuDisabled());
		// Must run before the check below, which reads isUnderRootProjectMode.
		projectInputs.setUnderRootProjectModeEnable(primaryInputsIdeAdapter.isUnderRootProjectMode());
		
		// workaround to add device tree files into a Cortex-A project
		// get root project (i.e Mirror Project)
		if (!projectInputs.isUnderRootProjectMode() && !target.getCortexACpus().isEmpty()) {
			IProject rootProject = projectTree.getRootProject();
			if (rootProject != null) {
				// The parent of the root project's location is the folder searched for per-CPU
				// subfolders.
				File root = new File(rootProject.getLocation().toOSString()).getParentFile();
				if (root != null && root.exists()) {
					// Only the first Cortex-A CPU from the iterator is used. A short name S gives
					// the folder parent/S/DeviceTree, linked under the relative name S/DeviceTree.
					String cpuShortName = target.getCortexACpus().iterator().next().getShortName();
					String deviceTreeRepositoryName = "DeviceTree";
					File deviceTreeRepository = new File(root, cpuShortName + "/" + deviceTreeRepositoryName);
					if (deviceTreeRepository != null && deviceTreeRepository.exists()) {
						if (!linkedFileMap.containsKey(rootProject)) {
							linkedFileMap.put(rootProject, new HashMap<File, String>());
						}
						// Added only when that folder exists on disk; otherwise the map is left
						// unchanged.
						linkedFileMap.get(rootProject).put(deviceTreeRepository, cpuShortName + "/" + deviceTreeRepositoryName);
					}
				}
			}
			
		}
		
		// Attached after the DeviceTree step so that entry is included.
		projectInputs.addLinkedFiles(linkedFileMap);
		
		// #4: setup project
		return doProjectSetup(projectInputs);
	}

	/**
	 * A CoreException or InvocationTargetException from the tree setup becomes PROCESS_INTERNAL
	 * with the exception message; otherwise SUCCESS is returned.
	 */
	private IdeServiceReturnData doProjectSetup(HierarchicalProjectTreeInputs projectInputs) {

		try {
			HierarchicalProjectTreeSetupService.doProjectTreeSetup(projectInputs);
		} catch (CoreException | InvocationTargetException e) {
			MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(),
					e);
			return IdeServiceReturnData.logExit(this.logger,
					ReturnCode.ERROR__PROJECTSETUP__PROCESS_INTERNAL, e.getMessage());
		}

		return IIdeService.exitOnSuccess(null,
				ReturnCode.SUCCESS);
	}

}
