/*
 * Updates an existing project tree on the Eclipse RCP workspace from the values an
 * IPrimaryInputsIdeAdapter supplies. run stores the logger, and the first doProjectUpdate checks
 * that the root project exists and picks the board or else the MCU as target. It accepts the tree
 * only if every project in it exists, falling back to HierarchicalProjectTreeRecoveryHelper
 * otherwise. The second overload checks the nature, resolves the language and looks the tree up
 * again. It then maps each configuration to a tree project with its files to link and to remove.
 * The third overload passes the result to HierarchicalProjectTreeUpdateService. Failures come back
 * as IdeServiceReturnData carrying a ReturnCode.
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
import com.st.stm32cube.ide.common.services.core.helpers.HierarchicalProjectTreeRecoveryHelper;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeInputs;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeSetupService;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeUpdateService;
import com.st.stm32cube.ide.common.services.project.ProjectInputs;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * ProjectUpdateRcpServiceProcess class defines update process for Eclipse RCP
 * platform, using only a minimal set of input data from user.
 *
 */
public class ProjectUpdateRcpServiceProcess {

	/**
	 * ProjectUpdateRcpService return codes
	 */
	public enum ReturnCode implements IIdeServiceReturnCode {

		/**
		 * SUCCESS has no message, so getMessage returns the constant name.
		 */
		SUCCESS(0),
		/* Generic Errors */
		ERROR__PROJECT__NOTEXIST(
				11004,
				UiMessages.UpdateService_Error_Project_NotExist_Text),
		/**
		 * Shares its message text with CHECK_INTERNAL; only the numbers 11005 and 11006 tell them
		 * apart.
		 */
		ERROR__PROJECTUPDATE__NONCOMPLIANT_PROJECT(
				11005,
				UiMessages.ProjectUpdateService_Error_Project_CheckInternal_Text),
		ERROR__PROJECTUPDATE__CHECK_INTERNAL(
				11006,
				UiMessages.ProjectUpdateService_Error_Project_CheckInternal_Text),
		/* Project update specific errors */
		ERROR__PROJECTUPDATE__INPUTS_INTERNAL(
				3007,
				UiMessages.ProjectUpdateService_Error_Project_InputsInternal_Text),
		/**
		 * 3007 and 3008 are the same numbers the setup process's ReturnCode uses, so getReturnCode
		 * alone does not show which service failed.
		 */
		ERROR__PROJECTUPDATE__PROCESS_INTERNAL(
				3008,
				UiMessages.ProjectUpdateService_Error_Project_ProcessInternal_Text);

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
			// The enum does not override toString, so this is the constant name.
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
	 * Sets no state; the logger is assigned only in run.
	 */
	public ProjectUpdateRcpServiceProcess() {
	}

	/**
	 * Update an existing project managed by a RCP (Rich Client Platform).
	 */
	public IdeServiceReturnData run(Logger logger, ProjectInputs.ProjectSourceNatureEnum projectNature,
			IPrimaryInputsIdeAdapter primaryInputsIdeAdapter) {

		// Each run overwrites this field; every doProjectUpdate overload uses it for error exits.
		this.logger = logger;

		return doProjectUpdate(projectNature, primaryInputsIdeAdapter);
	}

	private IdeServiceReturnData doProjectUpdate(ProjectInputs.ProjectSourceNatureEnum projectNature,
			IPrimaryInputsIdeAdapter primaryInputsIdeAdapter) {

		IProject project = null;
		String projectName = primaryInputsIdeAdapter.getRootProjectName();
		// Plain string join of workspace path, separator and root project repository; the same
		// path is rebuilt in step #2.
		String projectRepository = primaryInputsIdeAdapter.getWorkspacePath() + File.separator
				+ primaryInputsIdeAdapter.getRootProjectRepository();

		try {
			// Kept for the nature check, the language lookup and the name given to the update
			// inputs. A CoreException maps to NOTEXIST.
			project = ProjectUtilities.getProject(projectRepository, projectName);
		} catch (CoreException e) {
			MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
			return IdeServiceReturnData.logExit(this.logger, ReturnCode.ERROR__PROJECT__NOTEXIST,
					projectName, ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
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

		// First check if project setup is compatible with the inputs
        HierarchicalProjectTree projectTree = null;
        // Step #2 of the update looks the tree up at the same projectRepository.
        projectTree = HierarchicalProjectTreeSetupService.getProjectTree(
                new HierarchicalProjectTreeInputs(projectRepository,
                		primaryInputsIdeAdapter.getRootProjectName(),
                        target,
                        primaryInputsIdeAdapter.isTargetTrustZoneDisabled(),
                        primaryInputsIdeAdapter.isTargetMultiCpuDisabled()),
                true);

        // The scan stops at the first tree project missing from the workspace.
        if (projectTree != null) {
            boolean complete = true;
            for (IProject p : projectTree.getProjects()) {
                if (p.exists()) {
                    continue;
                }
                complete = false;
                break;
            }

            // some projects of the tree are missing: recover the tree from the repository
            if (!complete) {
            	// Recovery uses only the repository path, without the target or the TrustZone and
            	// multi-CPU flags.
            	projectTree = HierarchicalProjectTreeRecoveryHelper.getProjectTree(	projectRepository);
            }

        } else {
        	projectTree = HierarchicalProjectTreeRecoveryHelper.getProjectTree(projectRepository);
        }

        // The tree itself is not passed on; this pass only decides whether to go ahead, and the
        // next overload looks the tree up again.
        if (projectTree == null) {
            return IIdeService.exitOnError(this.logger,
            		ReturnCode.ERROR__PROJECT__NOTEXIST,
                    primaryInputsIdeAdapter.getRootProjectName(),
                    ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
        }

		// update
		return doProjectUpdate(project, projectNature, target, primaryInputsIdeAdapter);
	}

	/**
	 * Runs in order: nature and language checks, tree lookup, per-configuration file maps,
	 * building the inputs, then the update.
	 */
	private IdeServiceReturnData doProjectUpdate(IProject project, ProjectInputs.ProjectSourceNatureEnum projectNature,
			ITargetObject target, IPrimaryInputsIdeAdapter primaryInputsIdeAdapter) {
		// #1: check project nature and language
		ProjectLanguageEnum projectLanguage = null;
		try {
            // check whether the selected project suits with the defined nature
            if (!ProjectUtilities.hasProjectNature(project, projectNature.getNatureId())) {
                return IdeServiceReturnData.logExit(this.logger,
                		ReturnCode.ERROR__PROJECTUPDATE__NONCOMPLIANT_PROJECT,
                		project.getName());
            }

            // resolve the project language
            projectLanguage = primaryInputsIdeAdapter.getProjectLanguage();
            // Language is taken in this order: the adapter, then the project itself, then
            // CUBE_IDE_DEFAULT_PROJECT_LANGUAGE.
            if (projectLanguage == null) {
            	projectLanguage = ProjectUtilities.getProjectLanguage(project);
            }

            if (projectLanguage == null) {
            	projectLanguage = AdvancedIdeServicesConstants.CUBE_IDE_DEFAULT_PROJECT_LANGUAGE;
            }

            if (projectLanguage == null) {
                return IdeServiceReturnData.logExit(this.logger,
                		ReturnCode.ERROR__PROJECTUPDATE__NONCOMPLIANT_PROJECT,
                		project.getName());
            }
        }
		catch (CoreException e) {
			// A CoreException from the nature or language lookup maps to CHECK_INTERNAL with the
			// exception message.
			MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(),e);
			return IdeServiceReturnData.logExit(this.logger, 
					ReturnCode.ERROR__PROJECTUPDATE__CHECK_INTERNAL,
					e.getMessage());
		}

		// #2: recover project tree structure
		String projectRepository = primaryInputsIdeAdapter.getWorkspacePath() + File.separator
				+ primaryInputsIdeAdapter.getRootProjectRepository();
		// This lookup has no recovery fallback, so a tree found earlier only through the recovery
		// helper can still come back null here and end in NOTEXIST.
		HierarchicalProjectTree projectTree = HierarchicalProjectTreeSetupService.getProjectTree(
				new HierarchicalProjectTreeInputs(projectRepository,
						primaryInputsIdeAdapter.getRootProjectName(),
						target,
						primaryInputsIdeAdapter.isTargetTrustZoneDisabled(),
						primaryInputsIdeAdapter.isTargetMultiCpuDisabled()),
				true);

		if (projectTree == null) {
			return IIdeService.exitOnError(this.logger,
					ReturnCode.ERROR__PROJECT__NOTEXIST,
					primaryInputsIdeAdapter.getRootProjectName(),
					ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		}

		// #3: check that input configurations (sub-project refs) match with the project tree
		Map<IProject, Map<File, String>> linkedFileMap = new HashMap<>();
		Map<IProject, Set<File>> uselessFileMap = new HashMap<>();
		// Any configuration that matches no tree project aborts with PROCESS_INTERNAL before
		// anything is changed. Configurations resolving to one project share its maps.
		for (String configName : primaryInputsIdeAdapter.getConfigs()) {
			IProject _project = PrimaryInputsVsProjectTreeMatcher.getProject(
					primaryInputsIdeAdapter, configName, projectTree);
			if (_project == null) {
				return IdeServiceReturnData.logExit(this.logger,
						ReturnCode.ERROR__PROJECTUPDATE__PROCESS_INTERNAL,
						String.format(UiMessages.ProjectUpdateService_Error_Project_ProjectRecoveryInternal_Text,
								configName));
			}

			if (!linkedFileMap.containsKey(_project)) {
				linkedFileMap.put(_project, new HashMap<>());
			}

			Map<String,String> linkFiles = primaryInputsIdeAdapter.getLinkedFiles(configName);
			for (String src : linkFiles.keySet()) {
				// A later configuration with the same source path overwrites the earlier entry.
				linkedFileMap.get(_project).put(new File(src), linkFiles.get(src));
			}


			// Files to remove go into a set per project, so a path named twice is kept once.
			if (!uselessFileMap.containsKey(_project)) {
				uselessFileMap.put(_project, new HashSet<>());
			}
			for (String uselessFile : primaryInputsIdeAdapter.getFilesToRemove(configName)) {
				uselessFileMap.get(_project).add(new File(uselessFile));
			}
		}

		// #4: setup project tree inputs
		// The inputs are named after the project found at the start, not the tree's root project.
		HierarchicalProjectTreeInputs projectInputs = new HierarchicalProjectTreeInputs(
				projectRepository,
				project.getName(),
				target,
				projectLanguage,
				projectNature,
				null,
				primaryInputsIdeAdapter.getProjectStructure(),
				primaryInputsIdeAdapter.isTargetTrustZoneDisabled(),
				primaryInputsIdeAdapter.isTargetMultiCpuDisabled());

		// Both maps are attached before the update runs.
		projectInputs.addLinkedFiles(linkedFileMap);
		projectInputs.addUselessFiles(uselessFileMap);
		
		// #5: update project
		return doProjectUpdate(projectInputs);
	}

	/**
	 * Only a CoreException is caught and turned into PROCESS_INTERNAL with its message; otherwise
	 * SUCCESS is returned.
	 */
	private IdeServiceReturnData doProjectUpdate(HierarchicalProjectTreeInputs projectInputs) {

		try {
			HierarchicalProjectTreeUpdateService.doProjectUpdate(projectInputs);
		} catch (CoreException e) {
			MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(),
					e);
			return IdeServiceReturnData.logExit(this.logger,
					ReturnCode.ERROR__PROJECTUPDATE__PROCESS_INTERNAL, e.getMessage());
		}

		return IIdeService.exitOnSuccess(null,
				ReturnCode.SUCCESS);
	}

}
