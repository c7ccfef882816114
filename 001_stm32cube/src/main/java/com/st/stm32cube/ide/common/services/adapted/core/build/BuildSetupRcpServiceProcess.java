package com.st.stm32cube.ide.common.services.adapted.core.build;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.common.services.adapted.AdaptedIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.adapted.AdvancedIdeServicesConstants;
import com.st.stm32cube.ide.common.services.adapted.UiMessages;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.build.BuildConfigNameGenerator;
import com.st.stm32cube.ide.common.services.build.BuildConfigurationDesc;
import com.st.stm32cube.ide.common.services.build.BuildInputs;
import com.st.stm32cube.ide.common.services.build.BuildSetupService;
import com.st.stm32cube.ide.common.services.build.DefaultBuildConfigDescFactory;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeInputs;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeSetupService;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.linker.core.engine.MCULinkScriptGeneratorFactory;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.projecttree.core.MCUProjectTreeGeneratorFactory;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreSecureModeEnum;
import com.st.stm32cube.ide.mcu.toolchain.ToolChainHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Builds one BuildInputs per default build config of every primary-inputs config, then applies
 * them all. The first failure stops the run and returns its error code.
 */
public class BuildSetupRcpServiceProcess {

	/**
	 * Set by run and used for error reporting, so one instance must not serve two runs at the same
	 * time.
	 */
	private Logger logger;

	public IdeServiceReturnData run(Logger logger, BuildSetupUtilities.BuildType buildType, IPrimaryInputsIdeAdapter primaryInputsIdeAdapter)  {
		this.logger = logger;
		return doBuildSetup(buildType, primaryInputsIdeAdapter);
	}

	private IdeServiceReturnData doBuildSetup(BuildSetupUtilities.BuildType buildType, IPrimaryInputsIdeAdapter primaryInputsIdeAdapter) {
		//Get the target board or mcu from primary inputs
		Mcu mcu = primaryInputsIdeAdapter.getMcu();
		Board board = primaryInputsIdeAdapter.getBoard();
		// A board takes precedence over an MCU. If neither is given, the target stays null.
		ITargetObject target = null;
		if (board != null) {
			target = board;
		} else {
			target = mcu;
		}

		//get the project tree
		HierarchicalProjectTree projectTree = HierarchicalProjectTreeSetupService.getProjectTree(new HierarchicalProjectTreeInputs(primaryInputsIdeAdapter.getWorkspacePath(),
				primaryInputsIdeAdapter.getRootProjectName(), target, primaryInputsIdeAdapter.isTargetTrustZoneDisabled(), primaryInputsIdeAdapter.isTargetMultiCpuDisabled()), false);

		// A null tree means the root project could not be resolved in the workspace.
		if (projectTree == null) {
			return IIdeService.exitOnError(logger,BuildSetupRcpServiceProcess.ReturnCode.ERROR__PROJECT__NOTEXIST,
				 primaryInputsIdeAdapter.getRootProjectName(), ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		}

		// The build type comes from the argument first, then from primary inputs, then from the
		// IDE default (Executable).
		if (buildType == null) { // no BuildType was provided in inputs.
			buildType = primaryInputsIdeAdapter.getProjectBuildType();  // get BuildType from the primary inputs
		}

		if (buildType == null) { // no BuildType was provided in primary inputs.
			buildType = AdvancedIdeServicesConstants.CUBE_IDE_DEFAULT_BUILD_TYPE;  // select the default BuildType for this ide (executable)
		}

		return doBuildSetup(projectTree, buildType, target, primaryInputsIdeAdapter);
	}

	private IdeServiceReturnData doBuildSetup(HierarchicalProjectTree  projectTree, 
			BuildSetupUtilities.BuildType buildType, ITargetObject target,
			IPrimaryInputsIdeAdapter primaryInputsIdeAdapter) {

		// create a list of BuildInputs
		List<BuildInputs> buildInputList = new ArrayList<>();

		// discover all build configs to be configured
		for (String primaryInputsConfigName : primaryInputsIdeAdapter.getConfigs()) {

			CpuCoreMode coreMode = primaryInputsIdeAdapter.getCoreMode(primaryInputsConfigName); // get core selected for current config
			
			IProject project = projectTree.getProject(coreMode.getCore().getCpu(), coreMode); // get the project with all path changes per core
			// Configs whose core has no project in the tree are skipped without error.
			if (project == null)
				continue;

			// get all default build configs for the project and target
			for (BuildConfigurationDesc config : DefaultBuildConfigDescFactory.getDefaultBuildConfigDescList(project, target)) {

				String configName = new BuildConfigNameGenerator().getBuildConfigName(projectTree.getRootProject(), config.getName(), target, coreMode);

		        // Configs that need no flash link script get the RAM variant of the link script.
		        boolean isInRamDebugRequired = false;
		        if(!config.isInFlashLinkScriptRequired()) {
		        	// If we are creating a config that targets RAM
		        	isInRamDebugRequired = true;
		        }

				try {

					BuildInputs buildInputs = new BuildInputs(project, configName, config.isDebug(), buildType, ToolChainHelper.getDefaultToolChain().getId(), target);
					// set the core mode
					buildInputs.setCoreMode(coreMode);

					// Set default linkscript for all cores
					buildInputs.setLinkScript(MCULinkScriptGeneratorFactory.createLinkScriptGenerator(project, buildInputs.getBoard()).getLinkScript(isInRamDebugRequired, coreMode));

					// set the config specific paths
					buildInputs.addCSymbols(primaryInputsIdeAdapter.getCDefines(primaryInputsConfigName));
					buildInputs.addCIncludePaths(primaryInputsIdeAdapter.getCIncludes(primaryInputsConfigName));

					buildInputs.addASMSymbols(primaryInputsIdeAdapter.getADefines(primaryInputsConfigName));
					buildInputs.addASMIncludePaths(primaryInputsIdeAdapter.getAIncludes(primaryInputsConfigName));

					buildInputs.addLinkedLibraryPaths(primaryInputsIdeAdapter.getLinkedLibraries(primaryInputsConfigName));

					// overwrite configured optimisation level (compiler option -O) if building a release build or if we have debug build with forced optimization in the project
					if ((!buildInputs.isDebug() || primaryInputsIdeAdapter.isDebugBuildConfigOptimizationForced(primaryInputsConfigName)) && primaryInputsIdeAdapter.getOptimizationLevel(primaryInputsConfigName) != null) {
						buildInputs.setOptimizationLevel(primaryInputsIdeAdapter.getOptimizationLevel(primaryInputsConfigName));
					}

					// set the source entries
					Set<String> sourceEntries = new HashSet<>();
					// Keys are folder names that may need linking. The values, added after the
					// loop, are the entries the build uses.
					sourceEntries.addAll(primaryInputsIdeAdapter.getSourceEntries(primaryInputsConfigName).keySet());
					//Link all source entries (before any other properties are set)
					for (String sourceEntry : sourceEntries) {
						IFolder folder = project.getFolder(sourceEntry);
						if (folder.exists()) {
							//Nothing to do here
							continue;
						 }
						//Check to see if the folder exists in the project tree for this project
						IFolder realFolder = getSourceEntry(projectTree, project, sourceEntry);
						if (realFolder != null) {
							//Link it now!
							ProjectUtilities.addProjectLinkedFileResource(project, new File(realFolder.getLocation().toOSString()), sourceEntry);
						}
					}
					//Set source entries normally after they have been linked
					sourceEntries.clear();
					sourceEntries.addAll(primaryInputsIdeAdapter.getSourceEntries(primaryInputsConfigName).values());
					// StaticLibrary does not get the startup source entry
					if (!buildType.equals(BuildSetupUtilities.BuildType.StaticLibrary)) {
						// if there are other source entries, add the startup source entry so all files (inc. startup) are compiled
						if (!sourceEntries.isEmpty()) {
							sourceEntries.add(MCUProjectTreeGeneratorFactory.createProjectTreeGenerator(project, target).getStartupRepository(coreMode));
						}

					}
					buildInputs.addSourceEntries(sourceEntries);

					buildInputs.addExcludePaths(primaryInputsIdeAdapter.getExcludedFileSet(primaryInputsConfigName));

					// set build output management
					buildInputs.setManagedMakefile(true);

					// Set secure library flag
					buildInputs.setSecureLibrary(primaryInputsIdeAdapter.getSecureLibrary(primaryInputsConfigName));
					//get the secure config name and add its linked additional objects
					String secureConfigName = new BuildConfigNameGenerator().getBuildConfigName(projectTree.getRootProject(), config.getName(), target, new CpuCoreMode(coreMode,CpuCoreSecureModeEnum.Secure));
					buildInputs.addLinkedSecureAdditionalObjectPaths(primaryInputsIdeAdapter.getLinkedSecureAdditionalObjects(primaryInputsConfigName, secureConfigName));
					//Add buildInputs if not already added
					if(!buildInputList.contains(buildInputs)) {
						buildInputList.add(buildInputs);
					}
				} catch (CoreException e) {
					MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
					return IIdeService.exitOnError(logger,ReturnCode.ERROR__BUILDSETUP__INPUTS_INTERNAL, primaryInputsConfigName, e.getMessage());
				}
			}
		}

		// setup the projects for building
		for (BuildInputs buildInputs: buildInputList) {
			try {
				// call the internal service
				BuildSetupService.doBuildSetup(buildInputs, new NullProgressMonitor());
			} catch(CoreException | BuildException | NullPointerException e) {
				MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
				return IIdeService.exitOnError(logger,ReturnCode.ERROR__BUILDSETUP__PROCESS_INTERNAL, buildInputs.getConfigName(), e.getMessage());
			}
		}

		return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
	} 
	
	/**
	 * Checks the folder on the file system rather than as a workspace resource, recursing parent
	 * by parent until the tree has no parent.
	 */
	private IFolder getSourceEntry(HierarchicalProjectTree projectTree, IProject project, String sourceEntry) {
		IFolder folder = project.getFolder(sourceEntry);
		if (new File(folder.getLocation().toOSString()).exists()) {
			return folder;
		} else {
			IProject parentProject = projectTree.getParent(project);
			if (parentProject == null) {
				//Search ends here
				return null;
			}
			return getSourceEntry(projectTree, parentProject, sourceEntry);
		}
	}

	/**
	 * Codes are RETURNCODE_BASE_BUILDSETUP plus the offset: 4001, 4002 and 4003.
	 */
	public enum ReturnCode implements IIdeServiceReturnCode {
		SUCCESS(AdvancedIdeServicesConstants.RETURNCODE_SUCCESS),

		ERROR__PROJECT__NOTEXIST(AdvancedIdeServicesConstants.RETURNCODE_BASE_BUILDSETUP+1, UiMessages.SetupService_Error_Project_NotExist_Text),
		ERROR__BUILDSETUP__INPUTS_INTERNAL(AdvancedIdeServicesConstants.RETURNCODE_BASE_BUILDSETUP+2, UiMessages.BuildSetupService_Error_Build_InputsInternal_Text),
		ERROR__BUILDSETUP__PROCESS_INTERNAL(AdvancedIdeServicesConstants.RETURNCODE_BASE_BUILDSETUP+3, UiMessages.BuildSetupService_Error_Build_ProcessInternal_Text),
			;
		private int code; private String message;
		ReturnCode(int code) { this(code, null); }
		ReturnCode(int code, String message) { this.code = code; this.message = message; }
		@Override public int getReturnCode() { return code; }
		/**
		 * Without a message, the constant's name is returned.
		 */
		@Override public String getMessage() { return (message == null) ? toString() : message; }
	}

}
