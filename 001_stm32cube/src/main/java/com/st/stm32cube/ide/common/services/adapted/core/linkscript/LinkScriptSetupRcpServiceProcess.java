package com.st.stm32cube.ide.common.services.adapted.core.linkscript;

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
import com.st.stm32cube.ide.common.services.linkscript.LinkScriptSetupService;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeInputs;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeSetupService;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.linker.core.engine.IMxULinkScriptGenerator;
import com.st.stm32cube.ide.mcu.linker.core.engine.IMxULinkScriptInputs;
import com.st.stm32cube.ide.mcu.linker.core.engine.MCULinkScriptGeneratorFactory;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.productdb.core.Memory;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Process that implements the ports based on the all the IDE specific codes. It is focused on the final
 * generation of the link scripts.
 *
 * Input:
 * - primaryInputs(IPrimaryInputsIdeAdapter)
 * Output:
 * - returnData(IdeServiceReturnData)
 */
public class LinkScriptSetupRcpServiceProcess {
	
	/* Workspace logger */
	private Logger logger;

	/**
	 * Enumeration for the service's return code.
	 */
	public enum ReturnCode implements IIdeServiceReturnCode {
		SUCCESS(0),
		ERROR__PROJECT__NOTEXIST(6004, UiMessages.SetupService_Error_Project_NotExist_Text),
		ERROR__LINKSCRIPTSETUP__INPUTS_INTERNAL(6005, UiMessages.LinkSetupService_Error_LinkScript_InputsInternal_Text),
		ERROR__LINKSETUP__PROCESS_INTERNAL(6006, UiMessages.LinkSetupService_Error_Link_ProcessInternal_Text);

		private int code;
		private String message;

		ReturnCode(int code) {
			this(code, null);
		}

		ReturnCode(int code, String message) {
			this.code = code;
			this.message = message;
		}

		@Override
		public int getReturnCode() {
			return code;
		}

		@Override
		public String getMessage() {
			// Codes without a message, such as SUCCESS, report the constant name instead.
			if (message == null) {
				return this.toString();
			} else {
				return message;
			}
		}
	}

	public IdeServiceReturnData run(Logger logger, IPrimaryInputsIdeAdapter primaryInputs) {		
		/* Initialize the workspace logger */
		this.logger = logger;

		/* Run the link setup */
		return doLinkSetup(primaryInputs);
	}

	/**
	 * Perform the link setup (code flash and/or ram link scripts) on target projects and their set of build configurations.
	 *
	 * @param primaryInputs
	 *            - the primary input data for the setup.
	 *
	 * @return a <tt>IdeServiceReturnData</tt> descriptor for the service (for the {@link IIdeService} compliance).
	 */
	private IdeServiceReturnData doLinkSetup(final IPrimaryInputsIdeAdapter primaryInputs) {

		Board board = null;

		/* Get the MCU device */
		Mcu mcu = primaryInputs.getMcu();

		/* Generate the board with the specified settings */
		Board boardInput = primaryInputs.getBoard();
		// With no board given, a default board is built from the MCU alone.
		if (boardInput != null) {
			board = boardInput;
		} else {
			board = new Board(mcu);
		}

		/* Generate the tree of projects */
		HierarchicalProjectTree projectTree = HierarchicalProjectTreeSetupService
				.getProjectTree(new HierarchicalProjectTreeInputs(primaryInputs.getWorkspacePath(),
																  primaryInputs.getRootProjectName(),
																  board,
																  primaryInputs.isTargetTrustZoneDisabled(),
																  primaryInputs.isTargetMultiCpuDisabled()),
																  false);

		/* If the root project is not generated, a project tree setup error occurred */
		if (projectTree == null) {
			// The error names the requested root project and the workspace root location.
			return IIdeService.exitOnError(logger,
										   ReturnCode.ERROR__PROJECT__NOTEXIST,
										   primaryInputs.getRootProjectName(),
										   ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		}

		/* Perform the link setup for target projects and their set of build configurations */
		return doLinkSetup(projectTree, board, primaryInputs);
	}

	/**
	 * Perform the link setup (code flash and/or ram link scripts) on target projects and their set of build configurations.
	 *
	 * @param projectTree
	 *            - the project tree to work on.
	 * @param board
	 *            - the board description.
	 * @param primaryInputs
	 *            - the primary input data for the setup.
	 *
	 * @return a <tt>IdeServiceReturnData</tt> descriptor of the service (for the {@link IIdeService} compliance).
	 */
	private IdeServiceReturnData doLinkSetup(final HierarchicalProjectTree projectTree,
											 final Board board,
											 final IPrimaryInputsIdeAdapter primaryInputs) {
		
		/* For Static Library projects, the link scripts must not be generated. Return without an error */
		if (BuildSetupUtilities.BuildType.StaticLibrary.equals(primaryInputs.getProjectBuildType()) == true) {
			// Static libraries are not linked, so having no scripts counts as success.
			return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
		}

		/* Link script inputs for each target (even for the duplicated project on a core in TrustZone mode) */
		Set<IMxULinkScriptInputs> linkInputsSet = new HashSet<>();

		/* Loop over each configuration */
		for (String primaryInputsConfigName : primaryInputs.getConfigs()) {

			/* Get the core mode for the project based on the secure mode and the core index */
			CpuCoreMode coreMode = primaryInputs.getCoreMode(primaryInputsConfigName);
			// The project is chosen by the core's CPU and its core mode. Configs whose project is
			// not in the tree are skipped.
			IProject project = projectTree.getProject(coreMode.getCore().getCpu(), coreMode);

			/* Move to the next project if the current one does not exist */
			if (project == null) {
				continue;
			}

			/* configList can be updated later, however assume as complete for each loop */
			for (BuildConfigurationDesc config : DefaultBuildConfigDescFactory
					.getDefaultBuildConfigDescList(project, board)) {

				// The name is used only to identify the failing configuration in the error report.
				String configName = new BuildConfigNameGenerator()
						.getBuildConfigName(projectTree.getRootProject(),
											config.getName(),
											board,
											coreMode);

				try {
					/* Retrieve the link script generator and get its input structure */
					IMxULinkScriptGenerator linkScriptGenerator =
								MCULinkScriptGeneratorFactory
									.createLinkScriptGenerator(project,	board);

					// The inputs carry a "disabled" flag while this call takes "enabled", hence
					// the negation.
					IMxULinkScriptInputs linkInputs =
								linkScriptGenerator
									.getLinkScriptInputs(coreMode,
											             !primaryInputs.isTargetTrustZoneDisabled(),
											             primaryInputs.isTargetMultiCpuDisabled());

					/* Set the heap size if any */
					String heapSize = primaryInputs.getHeapSize(primaryInputsConfigName);
					if ((heapSize != null) && (!heapSize.isEmpty())) {
						// Integer.decode accepts decimal, "0x"/"#" hex and leading-zero octal; for
						// example "0x200" gives 512. A malformed value, or one above 0x7FFFFFFF,
						// throws NumberFormatException, which is not a CoreException and so leaves
						// this method.
						linkInputs.setHeapSize(Integer.decode(heapSize));
					}

					/* Set the stack address if any */
					String stackAddress = primaryInputs.getStackAddress(primaryInputsConfigName);
					if ((stackAddress != null) && (!stackAddress.isEmpty())) {
						linkInputs.setStackAddress(Integer.decode(stackAddress));
					}

					/* Set the stack size if any */
					String stackSize = primaryInputs.getStackSize(primaryInputsConfigName);
					if ((stackSize != null) && (!stackSize.isEmpty())){
						linkInputs.setStackSize(Integer.decode(stackSize));
					}

					/* Set the additional memories if any */
					Set<Memory> memorySet = primaryInputs.getMemories(primaryInputsConfigName);
					if ((memorySet != null) && (!memorySet.isEmpty())) {
						linkInputs.addInternalMemories(memorySet);
					}

					/* Update the list of link scripts to generate */

					if (config.isInFlashLinkScriptRequired()) {
						/* Flash link script data */
						linkInputs.setAllInRam(false);
						linkInputs.setSourceFile(primaryInputs.getInFlashLinkScriptFile(primaryInputsConfigName));
						linkInputsSet.add(linkInputs);
					}
					if (config.isInRamLinkScriptRequired()) {
						/* RAM link script data, in inputs of their own when the flash script holds the first ones */
						if (config.isInFlashLinkScriptRequired()) {
							IMxULinkScriptInputs inFlashLinkInputs = linkInputs;
							linkInputs = linkScriptGenerator.getLinkScriptInputs(coreMode, inFlashLinkInputs.isTrustZoneEnabled(), inFlashLinkInputs.isMultiCpuDisabled());
							linkInputs.setHeapSize(inFlashLinkInputs.getHeapSize());
							linkInputs.setStackAddress(inFlashLinkInputs.getStackAddress());
							linkInputs.setStackSize(inFlashLinkInputs.getStackSize());
							linkInputs.addInternalMemories(inFlashLinkInputs.getInternalMemorySet());
						}
						linkInputs.setAllInRam(true);
						linkInputs.setSourceFile(primaryInputs.getInRamLinkScriptFile(primaryInputsConfigName));
						linkInputsSet.add(linkInputs);
					}

				} catch (CoreException e) {
					// One failing build configuration aborts the whole setup before any script is
					// generated.
					MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);

					/* Store the returned error */
					return IIdeService.exitOnError(logger,
												   ReturnCode.ERROR__LINKSCRIPTSETUP__INPUTS_INTERNAL,
												   configName,
												   e.getMessage());
				}
			}
		}

		/* Perform link script generation */
		for (IMxULinkScriptInputs linkInputs : linkInputsSet) {
			// Generation starts only after every configuration has been collected. Iteration order
			// over the HashSet is unspecified, and the first failure stops the loop, leaving
			// scripts already generated in place.
			try {
				LinkScriptSetupService.doLinkScriptSetup(linkInputs, new NullProgressMonitor());
			} catch (CoreException e) {
				MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);

				/* Store the returned error */
				return IIdeService.exitOnError(logger,
											   ReturnCode.ERROR__LINKSETUP__PROCESS_INTERNAL,
											   e.getMessage());
			}
		}

		/* Return the final status */
		return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
	}
}
