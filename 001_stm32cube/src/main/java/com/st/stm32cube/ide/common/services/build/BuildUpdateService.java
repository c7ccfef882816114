package com.st.stm32cube.ide.common.services.build;

import com.st.stm32cube.ide.common.services.IdeServicesPlugin;
import com.st.stm32cube.ide.common.services.UiMessages;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreSecureModeEnum;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * STM32Cube IDE Common Services - Build Update Service Static Class.
 */
public class BuildUpdateService {

  /**
   * Build update engine.
   *
   * @param aBuildParams - build parameters as inputs.
   * @param aProgressMonitor - the Eclipse Progress Monitor as input.
   * @throws CoreException - if any.
   * @throws BuildException - if any.
   * @throws NullPointerException - if any.
   */
  public static void doBuildUpdate(BuildInputs aBuildParams, IProgressMonitor aProgressMonitor)
      throws CoreException, BuildException, NullPointerException {

    // Get the Build Info object related to the IDE project
    IManagedBuildInfo aBuildInfo = ManagedBuildManager.getBuildInfo(aBuildParams.getProject());
    // A project without managed build info cannot be updated, so the update fails before any
    // configuration is touched.
    if (aBuildInfo == null) {
      throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(),
          UiMessages.BuildUpdateService_Error_BuildInfo_NotExist_Text));
    }

    // Get the Build Configuration referenced by the Build Configuration name provided within the specified Build
    // Parameters
    IConfiguration aConfiguration = null;
    // Names are compared exactly and case-sensitively; the first configuration with a matching
    // name is used.
    for (IConfiguration aCurrentConfiguration : aBuildInfo.getManagedProject().getConfigurations()) {
      if (aCurrentConfiguration.getName().equals(aBuildParams.getConfigName())) {
        aConfiguration = aCurrentConfiguration;
        break;
      }
    }
    // The error text names the configuration that was looked for.
    if (aConfiguration == null) {
      throw new CoreException(new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(),
          String.format(UiMessages.BuildUpdateService_Error_BuildConfig_NotExist_Text, aBuildParams.getConfigName())));
    }

    // The update adds entries, saves, then removes the useless entries and saves again; an entry
    // found both in a set and its useless set ends up removed.
    doBuildUpdate(aConfiguration, aBuildParams, true);
  }

  /**
   * Build update engine.
   *
   * @param aConfig - the target Build Configuration.
   * @param aBuildParams - build parameters as inputs.
   * @param aForceSave - not used; the Build Information is always saved.
   * @throws CoreException - if any.
   * @throws BuildException - if any.
   * @throws NullPointerException - if any.
   */
  public static void doBuildUpdate(IConfiguration aConfig, BuildInputs aBuildParams, boolean aForceSave)
      throws CoreException, BuildException, NullPointerException {

    /***** Add/Create new entries that are not present in the previous configuration *****/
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

    // Set optimization level if supported explicitly (i.e.: if not null)
    if (aBuildParams.getOptimizationLevel() != null) {
      // A null optimization level keeps the level the configuration already has.
      BuildSetupUtilities.setOptimizationLevel(aConfig, aBuildParams.getOptimizationLevel());
    }

    // Set to build as a TrustZone secure entity if any, or add the linked secure additional objects
    if (CpuCoreSecureModeEnum.Secure.equals(aBuildParams.getCoreMode().getSecureMode())) {
      // Only Secure and NonSecure modes are handled; no secure setting is removed here when the
      // mode differs.
      BuildSetupUtilities.setSecureMode(aConfig);
      // A null or empty secure library name leaves the library setting unchanged.
      if (aBuildParams.getSecureLibrary() != null && !aBuildParams.getSecureLibrary().isEmpty()) {
        BuildSetupUtilities.setSecureLibrary(aConfig, aBuildParams.getSecureLibrary());
      }
    } else if (CpuCoreSecureModeEnum.NonSecure.equals(aBuildParams.getCoreMode().getSecureMode())) {
      BuildSetupUtilities.addLinkedAdditionalObjectPaths(aConfig, aBuildParams.getLinkedSecureAdditionalObjectPathSet());
    }

    /***** Save the Build information [New Added Values] *****/
    ManagedBuildManager.saveBuildInfo(aBuildParams.getProject(), true);

    /***** Remove the no more necessary entries *****/
    // Remove the C Symbols paths to the build configuration
    BuildSetupUtilities.removeCSymbols(aConfig, aBuildParams.getCSymbolUselessSet());

    // Remove the ASM symbols to the build configuration
    BuildSetupUtilities.removeASMSymbols(aConfig, aBuildParams.getASMSymbolUselessSet());

    // Remove the C include paths to the build configuration
    BuildSetupUtilities.removeCIncludePaths(aConfig, aBuildParams.getCIncludePathUselessSet());

    // Remove the ASM include paths to the build configuration
    BuildSetupUtilities.removeASMIncludePaths(aConfig, aBuildParams.getASMIncludePathUselessSet());

    // Remove source paths to the build configuration
    BuildSetupUtilities.removeSourceEntries(aConfig, aBuildParams.getSourceEntryUselessSet());

    // Remove common source paths to the build configuration
    BuildSetupUtilities.removeSourceEntries(aConfig, aBuildParams.getCommonSourceEntryUselessSet());

    // Remove Libraries Paths
    BuildSetupUtilities.removeLinkedLibraryPaths(aConfig, aBuildParams.getLinkedLibraryPathUselessSet());

    // Remove directories to exclude from the build
    BuildSetupUtilities.removeExcludedPaths(aConfig, aBuildParams.getExcludePathUselessSet());

    /***** Save the Build information [Removing the Entries] *****/
    ManagedBuildManager.saveBuildInfo(aBuildParams.getProject(), true);

    // Set the defaults using the build inputs identifier
    BuildSetupUtilities.setDefaults(aConfig, aBuildParams.toString());

    /*****************************************************************************/
    /* NB: This function does NOT set the following parameters.                  */
    /* Ex.: Build Artifact Type, project languages, build artifact prefix, etc.. */
    /*****************************************************************************/
  }
}
