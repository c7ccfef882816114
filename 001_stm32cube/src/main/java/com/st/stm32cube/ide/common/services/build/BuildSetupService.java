package com.st.stm32cube.ide.common.services.build;

import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.mcu.build.MCUBuildPlugin;
import com.st.stm32cube.ide.mcu.build.UiMessages;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreSecureModeEnum;
import com.st.stm32cube.ide.mcu.toolchain.IToolChainInfo;
import com.st.stm32cube.ide.mcu.toolchain.ToolChainHelper;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * STM32Cube IDE Common Services - Build Setup Service Static Class.
 */
public class BuildSetupService {

  /**
   * Build setup engine.
   * @param buildInputs - build inputs table.
   * @param progressMonitor - the Eclipse Progress Monitor as input.
   * @throws CoreException - if any.
   * @throws BuildException - if any.
   * @throws NullPointerException - if any.
   */
  public static void doBuildSetup(BuildInputs buildInputs, IProgressMonitor progressMonitor)
      throws CoreException, BuildException, NullPointerException {

    // Retrieve IDE project object
    IProject project = buildInputs.getProject();

    // Check if project is of proper type
    if (ProjectUtilities.getProjectLanguage(project) == null) {
      // A project with no language is not a CDT project and is rejected before any project
      // description is read or changed.
      throw new CoreException(new Status(IStatus.ERROR, MCUBuildPlugin.getUniqueIdentifier(),
          UiMessages.BuildSetup_NonCdtProject_Error_Text));
    }

    doBuildSetup(project, buildInputs);
  }

  /**
   * Build setup engine.
   *
   * @param aProject - the IDE project as target of the Build System setup.
   * @param aBuildParams - build parameters as inputs.
   * @throws CoreException - if any.
   * @throws BuildException - if any.
   * @throws NullPointerException - if any.
   */
  private static void doBuildSetup(IProject aProject, BuildInputs aBuildParams)
      throws CoreException, BuildException, NullPointerException {

    // Retrieve CDT Project Description
    ICProjectDescriptionManager mngr = CoreModel.getDefault().getProjectDescriptionManager();
    // The description is requested writable; when the project has none yet, a new one is created.
    ICProjectDescription projDesc = mngr.getProjectDescription(aProject, true);
    if (projDesc == null) {
      projDesc = mngr.createProjectDescription(aProject, false);
    }

    // Retrieve the CDT Toolchain
    IToolChainInfo tcInfo = ToolChainHelper.getDefaultToolChain();
    // Base configurations come from the default toolchain's extension configurations, limited to
    // the project type whose id derives from the build type and toolchain id.
    IConfiguration[] configs = ManagedBuildManager
        .getExtensionConfigurations(ManagedBuildManager.getExtensionToolChain(tcInfo.getBaseId()),
            ManagedBuildManager
                .getProjectType(aBuildParams.getBuildType().getId(tcInfo.getId())));

    // Set the build configuration
    Configuration configBase =
        BuildSetupUtilities.getBaseConfiguration(configs, aBuildParams.getBuildType(),
            aBuildParams.isDebug(), tcInfo);
    // A new configuration named after the requested config name is added to the project
    // description, copied from the chosen base.
    Configuration config = BuildSetupUtilities.addConfig(configBase, new ManagedProject(projDesc),
        projDesc, aBuildParams.getConfigName(), tcInfo);
    // Options are applied before the configuration is made active and the description is stored,
    // so the stored description already holds them.
    doBuildSetup(config, aBuildParams);

    // Set as active configuration
    BuildSetupUtilities.setActiveProjectConfiguration(projDesc);

    // Apply project description
    mngr.setProjectDescription(aProject, projDesc, true, null);
  }

  /**
   * Build setup engine.
   *
   * @param aConfig - target Build Configuration.
   * @param aBuildParams - build parameters as inputs.
   * @throws CoreException - if any.
   * @throws BuildException - if any.
   * @throws NullPointerException - if any.
   */
  private static void doBuildSetup(IConfiguration aConfig, BuildInputs aBuildParams)
      throws CoreException, BuildException, NullPointerException {

    // Set the build tool chain
    BuildSetupUtilities.setToolchain(aConfig,
        ToolChainHelper.getToolChainInfoFromIntId(aBuildParams.getInternalToolchainId()));

    // Set the output build artifact type [static lib, executable, etc]
    BuildSetupUtilities.setBuildArtifactType(aConfig, aBuildParams.getBuildType());

    // Set the build artifact prefix
    BuildSetupUtilities.setPrefix(aConfig, aBuildParams.getPrefix());

    // Set the build artifact path
    BuildSetupUtilities.setPath(aConfig, aBuildParams.getPath());

    // Set the MCU
    BuildSetupUtilities.setMcu(aConfig, aBuildParams.getMcu());

    // Set the Core
    BuildSetupUtilities.setCore(aConfig, aBuildParams.getCoreMode().getCore());

    // Set the link script
    if (aBuildParams.getLinkScript() != null) {
      // With no link script, the value inherited from the base configuration is kept.
      BuildSetupUtilities.setLinkScript(aConfig, aBuildParams.getLinkScript());
    }

    // Set the FPU settings
    BuildSetupUtilities.setFpu(aConfig, aBuildParams.getCoreMode().getCore().getFpu());

    // Set the Board
    BuildSetupUtilities.setBoard(aConfig, aBuildParams.getBoard());

    // Set the instructions set
    BuildSetupUtilities.setInstructionSet(aConfig);

    // Set the build artefact extension
    BuildSetupUtilities.setBuildArtefactExtension(aConfig);

    // Set the language dialect
    BuildSetupUtilities.setDialect(aConfig);

    // Set parallelism info
    BuildSetupUtilities.setInfoParallelBuild(aConfig);

    // Set to build as a TrustZone secure entity if any, or add the linked secure additional objects
    if (CpuCoreSecureModeEnum.Secure.equals(aBuildParams.getCoreMode().getSecureMode())) {
      // Only Secure and NonSecure modes are handled; any other secure mode gets neither the secure
      // settings nor the linked secure objects.
      BuildSetupUtilities.setSecureMode(aConfig);
      // A null or empty secure library name is treated as absent and leaves the library unset.
      if (aBuildParams.getSecureLibrary() != null && !aBuildParams.getSecureLibrary().isEmpty()) {
        BuildSetupUtilities.setSecureLibrary(aConfig, aBuildParams.getSecureLibrary());
      }
    } else if (CpuCoreSecureModeEnum.NonSecure.equals(aBuildParams.getCoreMode().getSecureMode())) {
      BuildSetupUtilities.addLinkedAdditionalObjectPaths(aConfig, aBuildParams.getLinkedSecureAdditionalObjectPathSet());
    }

    // Add the C Symbols paths to the build configuration
    BuildSetupUtilities.addCSymbols(aConfig, aBuildParams.isDebug(), aBuildParams.getCSymbolSet());

    // Add the ASM symbols to the build configuration
    BuildSetupUtilities.addASMSymbols(aConfig, aBuildParams.isDebug(), aBuildParams.getASMSymbolSet());

    // Add the C include paths to the build configuration
    BuildSetupUtilities.addCIncludePaths(aConfig, aBuildParams.getCIncludePathSet());

    // Add the ASM include paths to the build configuration
    BuildSetupUtilities.addASMIncludePaths(aConfig, aBuildParams.getASMIncludePathSet());

    // Add source paths to the build configuration
    BuildSetupUtilities.addSourceEntries(aConfig, aBuildParams.getSourceEntrySet());

    // Add common source paths to the build configuration
    BuildSetupUtilities.addSourceEntries(aConfig, aBuildParams.getCommonSourceEntrySet());

    // Add Linked Libraries Paths
    BuildSetupUtilities.addLinkedLibraryPaths(aConfig, aBuildParams.getLinkedLibraryPathSet());

    // Add the directories to exclude from the build
    BuildSetupUtilities.addExcludedPaths(aConfig, aBuildParams.getExcludePathSet());

    // Set the defaults using the build inputs identifier
    BuildSetupUtilities.setDefaults(aConfig, aBuildParams.toString());

    // Set optimization level if supported explicitly (i.e.: if not null)
    if (aBuildParams.getOptimizationLevel() != null) {
      // A null optimization level keeps the level inherited from the base configuration.
      BuildSetupUtilities.setOptimizationLevel(aConfig, aBuildParams.getOptimizationLevel());
    }

    // Set if Managed Makefile
    boolean setManagedMakefile = aBuildParams.isManagedMakefile();
    BuildSetupUtilities.setManagedMakefile(aConfig, setManagedMakefile);

    // Set scanner discovery
    BuildSetupUtilities.setScannerDiscovery(aConfig, false);
  }

  /**
   * Build setup engine.
   *
   * @param aConfig - target Build Configuration.
   * @param aBuildParams - build parameters as inputs.
   * @throws CoreException - if any.
   * @throws BuildException - if any.
   * @throws NullPointerException - if any.
   */
  public static void applyBuildSetup(IConfiguration aConfig, BuildInputs aBuildParams)
      throws CoreException, BuildException, NullPointerException {

    // Applies the options to an existing configuration and saves the build info; unlike
    // doBuildSetup, it neither creates a configuration nor checks that the project is a CDT
    // project.
    doBuildSetup(aConfig, aBuildParams);

    // Save IDE Build Setup information
    ManagedBuildManager.saveBuildInfo(aBuildParams.getProject(), true);
  }
}
