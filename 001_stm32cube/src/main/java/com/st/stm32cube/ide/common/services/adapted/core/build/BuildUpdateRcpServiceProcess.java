/*
 * Updates the managed-build settings of a set of CDT project configurations from values supplied
 * by a primary-inputs adapter. run stores the logger and delegates to the first doBuildUpdate,
 * which picks the target, resolves the project tree and settles the build type. The second
 * doBuildUpdate first builds one BuildInputs per project/configuration pair, then applies them all
 * through BuildUpdateService. Every configuration's inputs are gathered before any update is
 * applied, so a failure while gathering leaves every configuration unchanged. Most failures end
 * the process at once with an error return code.
 */
package com.st.stm32cube.ide.common.services.adapted.core.build;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.common.services.adapted.AdaptedIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.adapted.AdvancedIdeServicesConstants;
import com.st.stm32cube.ide.common.services.adapted.UiMessages;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.build.BuildInputs;
import com.st.stm32cube.ide.common.services.build.BuildUpdateService;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeInputs;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeSetupService;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities.BuildType;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.projecttree.core.MCUProjectTreeGeneratorFactory;
import com.st.stm32cube.ide.mcu.toolchain.ToolChainHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

public class BuildUpdateRcpServiceProcess
{
  /**
   * Assigned by run on every call and used by the private steps when reporting errors, so the
   * private methods depend on run having been called first.
   */
  private Logger logger ;

  /**
   * Return codes for this service; each has a numeric code and an optional message text.
   */
  public static enum ReturnCode implements IIdeServiceReturnCode {

    SUCCESS (0), ERROR__PROJECT__NOTEXIST (12006, UiMessages.UpdateService_Error_Project_NotExist_Text),
    ERROR__BUILDUPDATE__INPUTS_INTERNAL__CREATION ( 12007, UiMessages.BuildUpdateService_Error_Build_InputsInternal_Creation_Text),
    ERROR__BUILDUPDATE__PROCESS_INTERNAL ( 12008, UiMessages.BuildUpdateService_Error_Build_ProcessInternal_Text)
    ;

    private int code;
    private String message;

    /**
     * Leaves message null, so getMessage falls back to the constant's name; for example, SUCCESS
     * reports "SUCCESS".
     */
    private ReturnCode (int code)
    {
      this(code,null);
    }

    private ReturnCode (int code, String message)
    {
      this.code = code;
      this.message = message;
    }

    @Override
    public int getReturnCode ()
    {
      return this.code;
    }

    @Override
    public String getMessage ()
    {
      if (this.message==null)
      {
        return this.toString();
      }
      return this.message;
    }
  }

  /**
   * Entry point; updateConfigCandidates maps each project to its configurations, and each
   * configuration to the string key that is passed to the adapter's getters.
   */
  public IdeServiceReturnData run(Logger logger,BuildType buildType, IPrimaryInputsIdeAdapter primaryInputsIdeAdapter ,
                                  Map<IProject, Map<IConfiguration, String>> updateConfigCandidates) {
    this.logger = logger ;
    return doBuildUpdate ( buildType, primaryInputsIdeAdapter , updateConfigCandidates) ;
  }

  private IdeServiceReturnData doBuildUpdate(BuildType buildType, IPrimaryInputsIdeAdapter primaryInputsIdeAdapter,
                                             Map<IProject, Map<IConfiguration, String>> updateConfigCandidates) {

    ITargetObject target = null;
    Mcu mcu = primaryInputsIdeAdapter.getMcu() ;
    Board board = primaryInputsIdeAdapter.getBoard();
    // A board takes precedence over the MCU when both are given; target is null only if the
    // adapter returns neither.
    target = board != null ? board : mcu;
    HierarchicalProjectTree projectTree = HierarchicalProjectTreeSetupService.getProjectTree (
            new HierarchicalProjectTreeInputs(primaryInputsIdeAdapter.getWorkspacePath(),
                    primaryInputsIdeAdapter.getRootProjectName(), target, primaryInputsIdeAdapter.isTargetTrustZoneDisabled() ,
                    primaryInputsIdeAdapter.isTargetMultiCpuDisabled()) , false);
    // A null tree means the root project could not be resolved; the error is reported with the
    // root project name and the workspace root location.
    if ( projectTree == null )
    {
      return IIdeService.exitOnError ( logger ,ReturnCode.ERROR__PROJECT__NOTEXIST,
                           new Object[] { primaryInputsIdeAdapter.getRootProjectName(),
                           ResourcesPlugin.getWorkspace().getRoot().getLocation().toString() } );
    }
    // The build type is resolved in order: the explicit argument, then the adapter's project build
    // type, then the IDE default, so it is never null below.
    if (buildType == null) {
      buildType = primaryInputsIdeAdapter.getProjectBuildType();
    }
    if (buildType == null) {
      buildType = AdvancedIdeServicesConstants.CUBE_IDE_DEFAULT_BUILD_TYPE;
    }

    return this.doBuildUpdate(projectTree, buildType, target, primaryInputsIdeAdapter, updateConfigCandidates);
  }

  /**
   * Builds and applies the settings for every candidate configuration, using projectTree to locate
   * source folders that are missing from a project.
   */
  private IdeServiceReturnData doBuildUpdate(HierarchicalProjectTree projectTree, BuildType buildType,
                                             ITargetObject target, IPrimaryInputsIdeAdapter primaryInputsIdeAdapter,
                                             Map<IProject, Map<IConfiguration, String>> updateConfigCandidates) {

    List<BuildInputs> buildInputList = new ArrayList<>();
    for (IProject project : updateConfigCandidates.keySet()) {
      Map<IConfiguration, String> _updateConfigCandidates = updateConfigCandidates.get(project);
      for (IConfiguration config : _updateConfigCandidates.keySet()) {
        BuildInputs buildInputs = null;
        try {
          // The core returned here is discarded; the call only checks that the configuration
          // resolves, and a failure aborts the whole run before any update is applied.
          BuildSetupUtilities.getCore(config);
        } catch (BuildException e) {
          MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
          return IIdeService.exitOnError(logger, ReturnCode.ERROR__BUILDUPDATE__PROCESS_INTERNAL,
                                         new Object[] { config.getName(), e.getMessage() });
        }
        try {
          // Starts from the configuration's current default settings; if parsing fails, the
          // exception is only logged and buildInputs stays null, which triggers the fallback
          // below.
          buildInputs = BuildInputs.fromString(project, BuildSetupUtilities.getDefaults(config));
          buildInputs.setConfigName(config.getName());
        } catch (CoreException | BuildException e) {
          // Log and ignore
          MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
        }
        // Fallback inputs use the default toolchain together with the resolved build type and
        // target; failing to get the toolchain aborts the run.
        if (buildInputs == null) {
          try {
            String intToolchainId = ToolChainHelper.getDefaultToolChain().getId();
            buildInputs = new BuildInputs(project, config.getName(), true, buildType, intToolchainId, target);
          } catch (CoreException e) {
            MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
            return IIdeService.exitOnError(logger, ReturnCode.ERROR__BUILDUPDATE__INPUTS_INTERNAL__CREATION,
                                           new Object[] { config.getName(), e.getMessage() });
          }
        }
        try {
          // All removals run before any additions, and each adapter getter is keyed by the
          // configuration's candidate string.
          buildInputs.removeCSymbols(primaryInputsIdeAdapter.getCDefinesToRemove(_updateConfigCandidates.get(config)));
          buildInputs.removeCIncludePaths(primaryInputsIdeAdapter.getCIncludesToRemove(_updateConfigCandidates.get(config)));
          buildInputs.removeASMSymbols(primaryInputsIdeAdapter.getADefinesToRemove(_updateConfigCandidates.get(config)));
          buildInputs.removeASMIncludePaths(primaryInputsIdeAdapter.getAIncludesToRemove(_updateConfigCandidates.get(config)));
          buildInputs.removeLinkedLibraryPaths(primaryInputsIdeAdapter.getLinkedLibrariesToRemove(_updateConfigCandidates.get(config)));

          buildInputs.addCSymbols(primaryInputsIdeAdapter.getCDefines(_updateConfigCandidates.get(config)));
          buildInputs.addCIncludePaths(primaryInputsIdeAdapter.getCIncludes(_updateConfigCandidates.get(config)));
          buildInputs.addASMSymbols(primaryInputsIdeAdapter.getADefines(_updateConfigCandidates.get(config)));
          buildInputs.addASMIncludePaths(primaryInputsIdeAdapter.getAIncludes(_updateConfigCandidates.get(config)));
          buildInputs.addLinkedLibraryPaths(primaryInputsIdeAdapter.getLinkedLibraries(_updateConfigCandidates.get(config)));

          // The optimization level is changed only for non-debug inputs or when the adapter forces
          // it; for example, a debug configuration without forcing keeps its level, and a null
          // level leaves the setting unchanged.
          if (!buildInputs.isDebug() || primaryInputsIdeAdapter.isDebugBuildConfigOptimizationForced(
              _updateConfigCandidates.get(config))) {
            if (primaryInputsIdeAdapter.getOptimizationLevel(_updateConfigCandidates.get(config)) != null) {
              buildInputs.setOptimizationLevel(primaryInputsIdeAdapter.getOptimizationLevel(_updateConfigCandidates.get(config)));
            }
          }

          // The keys of the source-entry map are folder names relative to the project; any key
          // without a folder in the project gets a linked resource to the nearest folder found up
          // the project tree, and is skipped if none is found.
          Set<String> sourceEntries = new HashSet<>();
          sourceEntries.addAll(primaryInputsIdeAdapter.getSourceEntries(_updateConfigCandidates.get(config)).keySet());

          for (String sourceEntry : sourceEntries) {
            if (!project.getFolder(sourceEntry).exists()) {
              IFolder sourceEntryFolder = getSourceEntry(projectTree, project, sourceEntry);
              if (sourceEntryFolder != null) {
                ProjectUtilities.addProjectLinkedFileResource(project, new File(sourceEntryFolder.getLocation().toOSString()), sourceEntry);
              }
            }
          }
          // The same set is reused for the map's values, which are the entries actually added to
          // the build.
          sourceEntries.clear();
          sourceEntries.addAll(primaryInputsIdeAdapter.getSourceEntries(_updateConfigCandidates.get(config)).values());
          // For builds other than static libraries with at least one entry, the startup repository
          // for the inputs' core mode is added as well; an empty set stays empty.
          if (!buildType.equals(BuildType.StaticLibrary)) {
            if (!sourceEntries.isEmpty()) {
              // Project Startup
              sourceEntries.add(MCUProjectTreeGeneratorFactory.createProjectTreeGenerator(project, target)
                  .getStartupRepository(buildInputs.getCoreMode()));
            }
          }
          buildInputs.addSourceEntries(sourceEntries);

          buildInputs.addExcludePaths(primaryInputsIdeAdapter.getExcludedFileSet(_updateConfigCandidates.get(config)));
          buildInputs.setSecureLibrary(primaryInputsIdeAdapter.getSecureLibrary(_updateConfigCandidates.get(config)));

          // Always null here, so the secure-object lookup receives no secure configuration name.
          String secureConfigName = null;
          buildInputs.addLinkedSecureAdditionalObjectPaths(primaryInputsIdeAdapter.getLinkedSecureAdditionalObjects(
              _updateConfigCandidates.get(config), secureConfigName));

          // The duplicate check depends on BuildInputs equality, so equal inputs from different
          // candidates are applied only once.
          if (!buildInputList.contains(buildInputs)) {
            buildInputList.add(buildInputs);
          }
        } catch (CoreException e) {
          MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
          // This error reports the candidate string rather than the configuration name.
          return IIdeService.exitOnError(logger, ReturnCode.ERROR__BUILDUPDATE__PROCESS_INTERNAL,
                                         new Object[] { _updateConfigCandidates.get(config), e.getMessage() });
        }
      }
    }

    // Updates are applied in list order; the first failure stops the loop, while configurations
    // already updated keep their changes.
    for (BuildInputs buildInputs : buildInputList) {
      try {
        BuildUpdateService.doBuildUpdate(buildInputs, new NullProgressMonitor());
      } catch (CoreException | BuildException | NullPointerException e) {
        MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
        return IIdeService.exitOnError(logger, ReturnCode.ERROR__BUILDUPDATE__PROCESS_INTERNAL,
                                       new Object[] { buildInputs.getConfigName(), e.getMessage() });
      }
    }

    // The success result is produced without the logger.
    return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
  }

  // Searches the folder in the project, then up through its parent projects
  private IFolder getSourceEntry(HierarchicalProjectTree projectTree, IProject project, String sourceEntry) {
    // Recurses through projectTree.getParent until a folder exists or there is no parent, so the
    // result is the folder from the closest project in the hierarchy.
    IFolder folder = project.getFolder(sourceEntry);
    // Existence is checked with java.io.File on the resolved location, so the check looks at the
    // file system rather than at the workspace resource.
    if (new File(folder.getLocation().toOSString()).exists()) {
      return folder;
    }
    IProject parentProject = projectTree.getParent(project);
    if (parentProject == null) {
      return null;
    }
    return getSourceEntry(projectTree, parentProject, sourceEntry);
  }
}
