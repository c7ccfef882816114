/*
 * Works out, for each project of the tree found for the root project and target, which of its
 * build configurations should be updated, and which primary-inputs configuration each one belongs
 * to. A build configuration qualifies when its board or MCU equals the target and its core matches
 * a primary-inputs configuration that maps to the same project. When the qualifying set differs
 * from the project's default build configurations, a contextual UI, if one is registered, lets the
 * user pick from it. The results build up in configMap, and getBuildUpdateConfigCandidates hands
 * out a copy. run must come first, because it sets the logger that the error exits use.
 */
package com.st.stm32cube.ide.common.services.adapted.core.scopefinder;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.adapted.AdaptedIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.adapted.UiMessages;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.adapted.core.registry.IMxIdeServicesContextualUiProvider;
import com.st.stm32cube.ide.common.services.adapted.core.registry.MxIdeServicesRegistry;
import com.st.stm32cube.ide.common.services.build.BuildConfigNameGenerator;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeInputs;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeSetupService;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Core;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Class providing the logic implementation of the Build Scope Finder update service for RCP embedding
 */
public class UpdateScopeFinderRcpServiceProcess {


	private Logger logger;

	/**
	 * Maps each project to its chosen configurations, each with its primary-inputs configuration
	 * name; it is never cleared, so repeated run calls on one instance add to it.
	 */
	private Map<IProject, Map<IConfiguration,String>> configMap = new HashMap<>();

	/**
	 * Enumeration of RCP services API return codes
	 */
	public enum ReturnCode implements IIdeServiceReturnCode {
		SUCCESS(0),
		ERROR__PROJECT__NOTEXIST(10005, UiMessages.UpdateService_Error_Project_NotExist_Text),
		ERROR__UPDATESCOPEFINDER__INPUTS_INTERNAL__MISSING_ATTRIBUTES(10004, UiMessages.UpdateScopeFinderService_Error_Build_InputsInternal_MissingAttribute_Text),
		ERROR__UPDATESCOPEFINDER__INPUTS_INTERNAL__UNMATCHING_CONFIG(10005, UiMessages.UpdateScopeFinderService_Error_Build_InputsInternal_UnmatchingConfig_Text),
		ERROR__UPDATESCOPEFINDER__PROCESS_INTERNAL(10006, UiMessages.UpdateScopeFinderService_Error_Build_ProcessInternal_Text);

		private int code;
		private String message;

		private ReturnCode(int code) {
			this(code, null);
		}

		private ReturnCode(int code, String message) {
			this.code = code;
			this.message = message;
		}

		@Override
		public int getReturnCode() {
			return code;
		}
		@Override
		public String getMessage() {
			// Constants built without a message, such as SUCCESS, report their constant name.
			return message == null ? toString() : message;
		}
	}

	/**
	 * Process the Build update
	 *
	 * @param logger the logger
	 * @param primaryInputsAdapter the primary inputs ide adapter
	 *
	 * @return the process execution status
	 */
	public IdeServiceReturnData run(Logger logger, IPrimaryInputsIdeAdapter primaryInputsAdapter) {
		this.logger = logger;
		return doUpdateScopeFinder(primaryInputsAdapter);
	}

	private IdeServiceReturnData doUpdateScopeFinder(IPrimaryInputsIdeAdapter primaryInputsIdeAdapter) {

		ITargetObject target = null;
		Mcu mcu = primaryInputsIdeAdapter.getMcu();
		Board board = primaryInputsIdeAdapter.getBoard();
		// Unlike the resources setup, a lone MCU is used as is, so the target may be a Mcu; that
		// is why each configuration is checked against both its board and its MCU.
		target = board != null ? board: mcu;

		/* Get the project tree to perform the update on */
		HierarchicalProjectTree projectTree = HierarchicalProjectTreeSetupService.getProjectTree(
				new HierarchicalProjectTreeInputs(primaryInputsIdeAdapter.getWorkspacePath(),
						primaryInputsIdeAdapter.getRootProjectName(),
						target, primaryInputsIdeAdapter.isTargetTrustZoneDisabled(), primaryInputsIdeAdapter.isTargetMultiCpuDisabled()),
				false);

		// The error message arguments are the root project name and the workspace root location.
		if (projectTree == null) {
			return IIdeService.exitOnError(logger, ReturnCode.ERROR__PROJECT__NOTEXIST,
					new Object[]{primaryInputsIdeAdapter.getRootProjectName(),
							ResourcesPlugin.getWorkspace().getRoot().getLocation().toString()});
		}

		return doUpdateScopeFinder(projectTree, target, primaryInputsIdeAdapter);
	}


	private IdeServiceReturnData doUpdateScopeFinder(HierarchicalProjectTree projectTree, ITargetObject target,
			IPrimaryInputsIdeAdapter primaryInputsIdeAdapter) {

		/* Iterate over the project tree */
		for(IProject project : projectTree.getProjects()) {

			IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
			// A project without managed build info is skipped and adds nothing.
			if (buildInfo == null) continue;

			// Both maps are keyed by build configuration name: the first gives the configuration
			// object, the second the primary-inputs configuration it matched.
			Map<String,IConfiguration> configNameMap = new HashMap<>();
			Map<String,String> projectVsPrimaryInputsConfigMap = new HashMap<>();


			/* Identify the build configurations of this project which are matching the Primary Inputs CPU/core and to be updated */
			IConfiguration[] configs = buildInfo.getManagedProject().getConfigurations();
			for(IConfiguration config : configs) {

				Board board = null;
				Mcu mcu = null;
				Core core = null;
				try {
					board = BuildSetupUtilities.getBoard(config);
					mcu = BuildSetupUtilities.getMcu(config);

					// The configuration must belong to the target, either through its board or
					// through its MCU.
					if(target.equals(board) || target.equals(mcu)) {

						// A configuration with no core (null) matches every primary-inputs core
						// that maps to this project.
						core = BuildSetupUtilities.getCore(config);

						for(String primaryInputsConfigName : primaryInputsIdeAdapter.getConfigs()) {

							// The primary-inputs configuration must resolve to this very project,
							// and its CPU core must equal the configuration's core, if the
							// configuration has one.
							if(project.equals(projectTree.getProject(primaryInputsIdeAdapter.getCoreMode(primaryInputsConfigName).getCore().getCpu(), primaryInputsIdeAdapter.getCoreMode(primaryInputsConfigName)))
									&& ((core != null && core.getCpuCore().equals(primaryInputsIdeAdapter.getCoreMode(primaryInputsConfigName).getCore().getCpuCore())) || core == null)) {
								configNameMap.put(config.getName(), config);
								// If several primary-inputs configurations match one build
								// configuration, the last one in iteration order is kept.
								projectVsPrimaryInputsConfigMap.put(config.getName(), primaryInputsConfigName);
							}

						}
					}
				} catch (BuildException e) {
					MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(),e);
					// A missing attribute on any configuration aborts the whole service; the
					// configuration name and the exception text become message arguments.
					return IIdeService.exitOnError(logger, ReturnCode.ERROR__UPDATESCOPEFINDER__INPUTS_INTERNAL__MISSING_ATTRIBUTES,
							new Object[]{config.getName(), e.getMessage()});
				}
			}

			// A project with no matching configuration ends the run with an error, but configMap
			// keeps the entries already added for earlier projects.
			if(projectVsPrimaryInputsConfigMap.keySet().isEmpty()) {
				return IIdeService.exitOnError(logger, ReturnCode.ERROR__UPDATESCOPEFINDER__INPUTS_INTERNAL__UNMATCHING_CONFIG, new Object[]{});
			}

			/* Process the update */
			/* End-user confirmation is requested only in case the matching build configurations
			 * differ from the default build configurations */
			/* get the default build configurations matching the target object */
			Set<String> defaultBuildConfigurationSet = new BuildConfigNameGenerator().getDefaultBuildConfigNameSet(project, target);
			boolean isEndUserConfirmationRequired = false;

			// Example: a project has Debug, Release and Custom, but the defaults are only Debug
			// and Release; 3 differs from 2, so the user is asked.
			if (configs.length != defaultBuildConfigurationSet.size()) {
				isEndUserConfirmationRequired = true;
			}

			// The matched names and the default names must be exactly the same set; a match on
			// Debug alone, against defaults Debug and Release, also requires confirmation.
			if(!defaultBuildConfigurationSet.containsAll(projectVsPrimaryInputsConfigMap.keySet()) ||
					!projectVsPrimaryInputsConfigMap.keySet().containsAll(defaultBuildConfigurationSet))	{
				isEndUserConfirmationRequired = true;
			}

			/* End-user validation of auto build configuration. This is performed only if required. */
			Collection<String> updateConfigs = projectVsPrimaryInputsConfigMap.keySet();
			if(isEndUserConfirmationRequired) {

				// A true value marks a matched name that is also a default, which the selection UI
				// receives along with the candidates.
				Map<String,Boolean> projectVsDefaultCommonConfigMap = new HashMap<>();
				for(String projectConfigName : projectVsPrimaryInputsConfigMap.keySet()) {
					projectVsDefaultCommonConfigMap.put(projectConfigName, defaultBuildConfigurationSet.contains(projectConfigName));
				}
				/* User selection of build configurations only in case Contextual-UI provider is available,
				 * otherwise all the matching build configurations are returned */

				/* Check if contextual UI available */
				IMxIdeServicesContextualUiProvider contextualUiProvider =  MxIdeServicesRegistry.getInstance().getContextualUiProvider();
				if (contextualUiProvider != null) {
					// The returned names replace the full matched set, so only the selected
					// configurations are recorded.
					updateConfigs = contextualUiProvider.getSelected(projectVsDefaultCommonConfigMap,
							UiMessages.BuildUpdateService_EndUserCall_BuildConfigCandidates_Dialog_Title,
							UiMessages.BuildUpdateService_EndUserCall_BuildConfigCandidates_Dialog_Msg);
				} else {
					// Without a contextual UI, every matched configuration is taken, exactly as
					// when no confirmation is needed.
					updateConfigs = projectVsDefaultCommonConfigMap.keySet();
				}
			}
			for(String projectConfigName : updateConfigs) {
				if(!configMap.containsKey(project)) configMap.put(project, new HashMap<IConfiguration,String>());
				// The configuration object and the primary-inputs name are both looked up by the
				// name the selection returned.
				configMap.get(project).put(configNameMap.get(projectConfigName), projectVsPrimaryInputsConfigMap.get(projectConfigName));
			}
		}



		return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
	}

	/**
	 * @return Projects and their related build configuration(s) to be updated
	 */
	public Map<IProject, Map<IConfiguration,String>> getBuildUpdateConfigCandidates() {
		// Only the outer map is copied; the per-project inner maps are the same objects held in
		// the field.
		Map<IProject, Map<IConfiguration,String>> configMap = new HashMap<IProject, Map<IConfiguration,String>>();
		configMap.putAll(this.configMap);
		return configMap;
	}


}
