/*
 * Updates the linker scripts of workspace projects from primary inputs read through an adapter.
 * run stores the logger and then works in two passes. The first pass picks a board, builds the
 * hierarchical project tree, and collects link script inputs for each candidate project whose
 * primary-inputs configs map to it in the tree. The second pass hands each collected inputs object
 * to LinkScriptUpdateService along with that project's build configurations. The logger field is
 * set only by run and is read by every error exit, so the private methods rely on run having been
 * called first.
 */
package com.st.stm32cube.ide.common.services.adapted.core.linkscript;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.adapted.AdaptedIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.adapted.UiMessages;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.linkscript.LinkScriptUpdateService;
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

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

public class LinkScriptUpdateRcpServiceProcess {

	/**
	 * Replaced on each run call and passed to IIdeService.exitOnError so that errors are reported
	 * through the caller's logger.
	 */
	private Logger logger;

	public LinkScriptUpdateRcpServiceProcess() {
	}

	public enum ReturnCode implements IIdeServiceReturnCode {
		SUCCESS(0),
		ERROR__PROJECT__NOTEXIST(13004, UiMessages.SetupService_Error_Project_NotExist_Text),
		ERROR__LINKSCRIPTUPDATE__INPUTS_INTERNAL(13005, UiMessages.LinkUpdateService_Error_LinkScript_InputsInternal_Text),
		ERROR__LINKUPDATE__PROCESS_INTERNAL(13006, UiMessages.LinkUpdateService_Error_LinkScript_ProcessInternal_Text),
		ERROR__LINKUPDATE__SOURCEUPDATE(13007, UiMessages.LinkUpdateService_Error_LinkScript_SourceUpdate_Text);

		private int code;
		private String message;

		private ReturnCode(final int code) {
			this(code, null);
		}

		private ReturnCode(final int code, final String message) {
			this.code = code;
			this.message = message;
		}

		@Override
		public int getReturnCode() {
			return this.code;
		}

		/**
		 * Falls back to the enum constant name when no UI message was given, so SUCCESS reports
		 * "SUCCESS".
		 */
		@Override
		public String getMessage() {
			if (this.message == null) {
				return this.toString();
			}
			return this.message;
		}
	}

	/**
	 * In the candidate map, each inner map ties a build configuration to the primary-inputs config
	 * name that supplies its settings, and several configurations may share one name.
	 */
	public IdeServiceReturnData run(final Logger logger, final IPrimaryInputsIdeAdapter primaryInputsIdeAdapter,
			final Map<IProject, Map<IConfiguration, String>> updateConfigCandidates) {
		this.logger = logger;

		return this.doLinkUpdate(primaryInputsIdeAdapter, updateConfigCandidates);
	}

	private IdeServiceReturnData doLinkUpdate(final IPrimaryInputsIdeAdapter primaryInputsIdeAdapter,
			final Map<IProject, Map<IConfiguration, String>> updateConfigCandidates) {

		Board board = null;

		// extract MCU and board from primary input;
		// fall back to a board built from the MCU when none is given

		final Mcu mcu = primaryInputsIdeAdapter.getMcu();
		final Board adapterBoard = primaryInputsIdeAdapter.getBoard();

		if (adapterBoard != null) {
			board = adapterBoard;

		} else {
			// With no board in the primary inputs, a board is built from the MCU so that the
			// project tree and script generator still get a Board.
			board = new Board(mcu);
		}

		// A null tree means the root project was not found; the error then carries the root
		// project name and the workspace root location.
		final HierarchicalProjectTree projectTree = HierarchicalProjectTreeSetupService
				.getProjectTree(new HierarchicalProjectTreeInputs(primaryInputsIdeAdapter.getWorkspacePath(),
						primaryInputsIdeAdapter.getRootProjectName(),
						board, primaryInputsIdeAdapter.isTargetTrustZoneDisabled(),
						primaryInputsIdeAdapter.isTargetMultiCpuDisabled()),
						false);

		if (projectTree == null) {
			return IIdeService.exitOnError(this.logger, ReturnCode.ERROR__PROJECT__NOTEXIST,
					primaryInputsIdeAdapter.getRootProjectName(), ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		}

		return this.doLinkUpdate(projectTree, board, primaryInputsIdeAdapter, updateConfigCandidates);
	}

	private IdeServiceReturnData doLinkUpdate(final HierarchicalProjectTree projectTree, final Board board, final IPrimaryInputsIdeAdapter primaryInputsIdeAdapter,
			final Map<IProject, Map<IConfiguration, String>> updateConfigCandidates) {

		// Nothing to update for a static library project
		if (BuildSetupUtilities.BuildType.StaticLibrary.equals(primaryInputsIdeAdapter.getProjectBuildType())) {
			return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
		}

		// Inputs for all projects are collected before any script is touched, so a CoreException
		// here returns an error before any linker script has been rewritten.
		Set<IMxULinkScriptInputs> linkInputsSet =  new HashSet<>();

		for (IProject project : updateConfigCandidates.keySet()) {

			// Values are copied into a set so each config name is handled once; for example, Debug
			// and Release both mapped to "CM4" give a single pass.
			for (String primaryInputsConfigName : new HashSet<>(updateConfigCandidates.get(project).values())) {
				final CpuCoreMode coreMode = primaryInputsIdeAdapter.getCoreMode(primaryInputsConfigName);
				// The tree decides which project owns this config's CPU and core mode, and only a
				// candidate equal to that project is processed, so config names belonging to
				// another core's project are skipped.
				final IProject treeProject = projectTree.getProject(coreMode.getCore().getCpu(), coreMode);
				if (project != null && project.equals(treeProject)) {

					try {

						// retrieve needed inputs for link script modification
						final IMxULinkScriptGenerator linkScriptGenerator = MCULinkScriptGeneratorFactory
								.createLinkScriptGenerator(project, board);

						// The adapter reports TrustZone as disabled, so the flag is negated here,
						// while the multi-CPU flag is passed unchanged.
						final IMxULinkScriptInputs linkInputs = linkScriptGenerator.getLinkScriptInputs(coreMode,
								!primaryInputsIdeAdapter.isTargetTrustZoneDisabled(),
								primaryInputsIdeAdapter.isTargetMultiCpuDisabled());

						final String heapSize = primaryInputsIdeAdapter.getHeapSize(primaryInputsConfigName);
						if (heapSize != null && !heapSize.isEmpty()) {
							// Integer.decode accepts decimal, hex and leading-zero octal, so
							// "0x200" gives 512 and "0400" gives 256. A malformed string throws
							// NumberFormatException, which the CoreException handler does not
							// catch, so it propagates out of run.
							linkInputs.setHeapSize(Integer.decode(heapSize));
						}

						final String stackAddress = primaryInputsIdeAdapter.getStackAddress(primaryInputsConfigName);
						if (stackAddress != null && !stackAddress.isEmpty()) {
							// Integer.decode only accepts values up to 0x7FFFFFFF, so an address
							// such as "0x80000000" throws NumberFormatException rather than
							// wrapping to a negative int.
							linkInputs.setStackAddress(Integer.decode(stackAddress));
						}

						final String stackSize = primaryInputsIdeAdapter.getStackSize(primaryInputsConfigName);
						if (stackSize != null && !stackSize.isEmpty()) {
							linkInputs.setStackSize(Integer.decode(stackSize));
						}

						final Set<Memory> memorySet = primaryInputsIdeAdapter.getMemories(primaryInputsConfigName);
						if (memorySet != null && !memorySet.isEmpty()) {
							linkInputs.addInternalMemories(memorySet);
						}

						// Every collected inputs object is marked as not all-in-RAM, whatever the
						// adapter holds.
						linkInputs.setAllInRam(false);

						linkInputsSet.add(linkInputs);

					} catch (CoreException e) {
						// The exception is logged under this plugin's identifier and returned with
						// its message as an inputs error, ending the whole run.
						MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
						return IIdeService.exitOnError(this.logger, ReturnCode.ERROR__LINKSCRIPTUPDATE__INPUTS_INTERNAL, e.getMessage());
					}
				}
			}
		}

		for (IMxULinkScriptInputs linkInputs : linkInputsSet) {

			try {

				// The inputs are applied to every build configuration of their project, taken from
				// the keys of the inner candidate map. The call returns the linker scripts it
				// could not update.
				final Collection<String> failingLinkScripts = LinkScriptUpdateService.doLinkScriptUpdate(linkInputs,
						updateConfigCandidates.get(linkInputs.getProject()).keySet(),
						new NullProgressMonitor());

				if (!failingLinkScripts.isEmpty()) {
					// For failures a.ld and b.ld the text is "\n\t --> a.ld\n\t --> b.ld\n".
					// Processing stops at the first inputs with failures, and scripts already
					// updated by earlier inputs stay changed.
					String failingLinkerScriptsText = "\n"; //$NON-NLS-1$
					for (final String failingLinkerScript : failingLinkScripts) {
						failingLinkerScriptsText += "\t --> " + failingLinkerScript + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
					}
					return IIdeService.exitOnError(this.logger, ReturnCode.ERROR__LINKUPDATE__SOURCEUPDATE, failingLinkerScriptsText);
				}

			} catch (CoreException e) {
				MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
				return IIdeService.exitOnError(this.logger, ReturnCode.ERROR__LINKUPDATE__PROCESS_INTERNAL, e.getMessage());
			}
		}

		return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
	}

}
