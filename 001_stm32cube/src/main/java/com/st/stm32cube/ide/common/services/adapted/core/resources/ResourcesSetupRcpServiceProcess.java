/*
 * Finds the project tree for the given root project and target, then sets up the generated
 * resources for the projects that the primary-inputs configurations point to. First it walks every
 * primary-inputs configuration and every default build configuration of its project, and gathers
 * resources inputs from the generator set into one collection. Only then does it run the resources
 * setup for each gathered input. Both phases stop on the first CoreException and return an error
 * code whose message arguments describe the failure. The logger passed to run is kept in a field
 * so that the error exits can use it.
 */
package com.st.stm32cube.ide.common.services.adapted.core.resources;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.adapted.AdaptedIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.adapted.UiMessages;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.build.BuildConfigNameGenerator;
import com.st.stm32cube.ide.common.services.build.BuildConfigurationDesc;
import com.st.stm32cube.ide.common.services.build.DefaultBuildConfigDescFactory;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeInputs;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeSetupService;
import com.st.stm32cube.ide.common.services.resources.ResourcesSetupService;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.resources.core.engine.IMxUResourcesGenerator;
import com.st.stm32cube.ide.mcu.resources.core.engine.IMxUResourcesInputs;
import com.st.stm32cube.ide.mcu.resources.core.engine.MCUResourcesGeneratorSetFactory;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Class providing the logic implementation of the Resources setup service for RCP embedding
 */
public class ResourcesSetupRcpServiceProcess {


	/**
	 * Set by run before any other work, and read only by the error exits; the success exit passes
	 * null instead.
	 */
	private Logger logger;

	/**
	 * Enumeration of RCP services API return codes
	 */
	public enum ReturnCode implements IIdeServiceReturnCode {
		SUCCESS(0),
		ERROR__PROJECT__NOTEXIST(7001, UiMessages.ProjectSetupService_Error_Project_NotExist_Text),
		ERROR__RESOURCESSETUP__INPUTS_INTERNAL(7002, UiMessages.ResourcesSetupService_Error_Resources_InputsInternal_Text),
		ERROR__RESOURCESSETUP__PROCESS_INTERNAL(7003, UiMessages.ResourcesSetupService_Error_Resources_ProcessInternal_Text);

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
	 * Process the set-up of the MX generated resources
	 *
	 * @param logger the logger
	 * @param primaryInputsAdapter the primary inputs ide adapter
	 *
	 * @return the process execution status
	 */
	public IdeServiceReturnData run(Logger logger, IPrimaryInputsIdeAdapter primaryInputsAdapter) {
		this.logger = logger;
		return doResourcesSetup(primaryInputsAdapter);
	}

	private IdeServiceReturnData doResourcesSetup(IPrimaryInputsIdeAdapter primaryInputsIdeAdapter) {
		Board target = null;
		Mcu mcu = primaryInputsIdeAdapter.getMcu();
		Board board = primaryInputsIdeAdapter.getBoard();
		// With no board, the MCU is wrapped in a Board, so the tree lookup and the generator
		// factory always receive a Board.
		target = board != null ? board : new Board(mcu);
		HierarchicalProjectTree projectTree = HierarchicalProjectTreeSetupService.getProjectTree(
				new HierarchicalProjectTreeInputs(primaryInputsIdeAdapter.getWorkspacePath(),
						primaryInputsIdeAdapter.getRootProjectName(),
						target, primaryInputsIdeAdapter.isTargetTrustZoneDisabled(),
						primaryInputsIdeAdapter.isTargetMultiCpuDisabled()),
				false);
		// A null tree means the root project could not be resolved; the root project name and the
		// workspace root location become the message arguments.
		if (projectTree == null) {
			return IIdeService.exitOnError(logger, ReturnCode.ERROR__PROJECT__NOTEXIST,
					new Object[]{primaryInputsIdeAdapter.getRootProjectName(),
							ResourcesPlugin.getWorkspace().getRoot().getLocation().toString()});
		}
		return doResourcesSetup(projectTree, target, primaryInputsIdeAdapter);
	}


	private IdeServiceReturnData doResourcesSetup(HierarchicalProjectTree projectTree, Board target,
			IPrimaryInputsIdeAdapter primaryInputsIdeAdapter) {
		// All inputs are gathered before any setup runs, so an error while gathering leaves
		// nothing set up; inputs that compare equal are kept once.
		Set<IMxUResourcesInputs> resourcesInputsSet = new HashSet<>();

		for(String primaryInputsConfigName : primaryInputsIdeAdapter.getConfigs()) {
			CpuCoreMode coreMode = primaryInputsIdeAdapter.getCoreMode(primaryInputsConfigName);
			IProject project = projectTree.getProject(coreMode.getCore().getCpu(), coreMode);
			// A configuration whose core mode maps to no project in the tree is skipped without
			// error.
			if (project == null) continue;

			for (BuildConfigurationDesc config : DefaultBuildConfigDescFactory.getDefaultBuildConfigDescList(project, target)) {
				// The name only serves as a message argument if gathering inputs fails.
				String configName = new BuildConfigNameGenerator().getBuildConfigName(projectTree.getRootProject(), config.getName(), target, coreMode);
				try {
					// The generator set is requested with project, target and build type, not with
					// the current build configuration, so each build configuration of a project
					// repeats the same request.
					for(IMxUResourcesGenerator resourcesGenerator : MCUResourcesGeneratorSetFactory.createResourcesGeneratorSet(
							project,target, primaryInputsIdeAdapter.getProjectBuildType())) {
						resourcesInputsSet.add(resourcesGenerator.getResourcesInputs(coreMode));
					}
				} catch (CoreException e) {
					MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(),e);
					// The first CoreException aborts the whole service, including the remaining
					// configurations and projects.
					return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__RESOURCESSETUP__INPUTS_INTERNAL,
							new Object[]{configName, e.getMessage()});
				}

			}
		}

		/* Process the resources setup */
		for(IMxUResourcesInputs resourcesInputs :  resourcesInputsSet) {
			try {
				ResourcesSetupService.doResourcesSetup(resourcesInputs, new NullProgressMonitor());
			} catch (CoreException e) {
				MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(),e);
				return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__RESOURCESSETUP__PROCESS_INTERNAL,
						new Object[]{e.getMessage()});
			}
		}

		return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
	}

}
