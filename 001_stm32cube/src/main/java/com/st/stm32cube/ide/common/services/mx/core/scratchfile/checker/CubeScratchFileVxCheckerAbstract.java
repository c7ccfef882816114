/*
 * Validates the settings a scratch-file parser has read, before a project is built from them.
 * check asks the parser for each setting in a fixed order: toolchain, workspace path, root project
 * name, device and board for each configuration, at least one configuration, linked files, project
 * natures, HAL and CMSIS repositories, optimization levels, then the ioc file. It stops at the
 * first failure, logs it when a logger is present, and returns the matching ReturnCode. Subclasses
 * can change which project names have their nature checked through setProjects. Path checks test
 * for existence on the local file system through java.io.File.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile.checker;

import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchBuildOptimizationLevelEnum;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchProjectNatureEnum;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.SystemPathAdpaterUtils;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.CubeScratchFileConfig;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.ICubeScratchFileParser;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class CubeScratchFileVxCheckerAbstract implements ICubeScratchFileChecker{

  protected ICubeScratchFileParser cubeScratchFileParser;
  /**
   * Names passed to getProjectNature in check. The set starts as {null}, so the nature lookup runs
   * once with a null name unless a subclass calls setProjects.
   */
  protected Set<String> projects;

  /**
   * Private, so a subclass constructor must pass through the public constructor that takes the
   * logger and parser.
   */
  @SuppressWarnings("unused")
  private CubeScratchFileVxCheckerAbstract() {
    super();
  }

  /**
   * May be null. Every error branch in check tests it before logging.
   */
  protected Logger logger;

  public CubeScratchFileVxCheckerAbstract(Logger logger, ICubeScratchFileParser cubeScratchFileParser) {
    super();
    this.logger = logger;
    this.cubeScratchFileParser = cubeScratchFileParser;
    // An anonymous HashSet subclass whose instance initializer adds null. serialVersionUID is
    // declared because HashSet is Serializable.
    projects = new HashSet<String>() {
      private static final long serialVersionUID = 1L;

      { add(null); } };
  }

  protected Set<String> getProjects() {
    return projects;
  }

  /**
   * Copies the names into the existing set rather than swapping the reference. The clear also
   * drops the initial null entry.
   */
  protected void setProjects(Set<String> projects) {
    this.projects.clear();
    this.projects.addAll(projects);
  }

  @Override
  public ReturnCode check(boolean isUpdate) {
    // check toolchain
    if (!"STM32CubeIDE".equals(cubeScratchFileParser.getToolChain())) {
      if (logger != null)
        logger.error (String.format(UiMessages.MxScratchFileChecker_UnSupportedToolChain_Error_Text, cubeScratchFileParser.getToolChain()));
      return ReturnCode.ERROR__CUBESCRATCHFILE__TOOLCHAIN_UNSUPPORTED;
    }

    // check workspace path
    if (cubeScratchFileParser.getWorkspacePath() == null) {
      if (logger != null)
        logger.error (UiMessages.MxScratchFileChecker_WorkspaceDescription_Error_Text);
      return ReturnCode.ERROR__CUBESCRATCHFILE__WORKSPACEPATH_REQUIRED;
    }

    // check project name
    if (cubeScratchFileParser.getRootProjectName() == null) {
      if (logger != null)
        logger.error (UiMessages.MxScratchFileChecker_ProjectNameDescription_Error_Text);
      return ReturnCode.ERROR__CUBESCRATCHFILE__PROJECTNAME_REQUIRED;
    }

    // check device
    String deviceName = null;
    // The first configuration's device becomes the reference. A null device, or one that differs
    // from the reference, fails at once. For devices A, A, B, the third configuration returns
    // DEVICENAME_INVALID. An empty configuration set passes this loop.
    for (CubeScratchFileConfig config: cubeScratchFileParser.getConfigs()) {
      String _deviceName = cubeScratchFileParser.getDevice(config);
      if ( _deviceName == null) {
        if (logger != null)
          logger.error (String.format(UiMessages.MxScratchFileChecker_DeviceDescription_Error_Text, config.getUniqueConfigName()));
        return ReturnCode.ERROR__CUBESCRATCHFILE__DEVICENAME_REQUIRED;
      }

      // check that the device name is the same across all configurations
      if ( deviceName == null) {
        deviceName = _deviceName;
      } else if (!deviceName.equals(_deviceName)) {
        if (logger != null)
          logger.error (String.format(UiMessages.MxScratchFileChecker_UnsupportedMultipleDeviceDescription_Error_Text, deviceName, _deviceName));
        return ReturnCode.ERROR__CUBESCRATCHFILE__DEVICENAME_INVALID;
      }
    }
    // check optional board selection: same accross all configurations
    String boardName = null;
    // A board is optional. Null boards are never compared, and the first non-null board becomes
    // the reference. For boards null, X, Y: boardName becomes X at the second configuration, and Y
    // then returns BOARDNAME_INVALID.
    for (CubeScratchFileConfig config: cubeScratchFileParser.getConfigs()) {
      String _boardName = cubeScratchFileParser.getBoard(config);
      if ( boardName == null) {
        boardName = _boardName;
      } else if ((_boardName != null) && !boardName.equals(_boardName)) {
        if (logger != null)
          logger.error (String.format(UiMessages.MxScratchFileChecker_UnsupportedMultipleBoardDescription_Error_Text, boardName, _boardName));
        return ReturnCode.ERROR__CUBESCRATCHFILE__BOARDNAME_INVALID;
      }
    }

    // at least one configuration should be defined
    Set<CubeScratchFileConfig> configSet = cubeScratchFileParser.getConfigs();
    // The device and board loops do nothing on an empty set, so an empty configuration list is
    // reported here rather than earlier.
    if (configSet.isEmpty()) {
      if (logger != null)
        logger.error (UiMessages.MxScratchFileChecker_ConfigurationDescription_Error_Text);
      return ReturnCode.ERROR__CUBESCRATCHFILE__CONFIGITEM_REQUIRED;
    }

    boolean status;
    // for each configuration
    for (CubeScratchFileConfig config: cubeScratchFileParser.getConfigs()) {

      // check linked files or folder in the locations specification
      Map<String, String>  linkedMap = cubeScratchFileParser.getLinkedFiles(config);
      // Keys are source paths. Entries whose value equals the key are skipped. Any other source is
      // accepted if it exists as given, or if the parser reports isUnderRoot, or if it exists
      // relative to the workspace path.
      for (String srcFile: linkedMap.keySet()) {

        if (!srcFile.equals(linkedMap.get(srcFile))) { // not a self link
          status = false;
          // Runs exactly once: status is set true at the end, and the only other exit is the error
          // return.
          do {
            if ( new File(srcFile).exists()) {
              // file accessible as given
            } else if (cubeScratchFileParser.isUnderRoot()) {
              // folder under the workspace root
            } else if (new File(cubeScratchFileParser.getWorkspacePath() + File.separator +srcFile).exists()) {
              // files under the workspace folder
            } else {
              if (logger != null)
                logger.error(String.format (UiMessages.MxScratchFileChecker_LinkedFileAccess_Error_Text, srcFile));
              return ReturnCode.ERROR__CUBESCRATCHFILE__LINKEDFILE_INVALID;
            }
            status = true;
          } while(!status);
        }
      }
    }

    // check linked libraries
    for (CubeScratchFileConfig config: cubeScratchFileParser.getConfigs()) {
      Collection<String> linkedSet = cubeScratchFileParser.getLinkedLibraries (config);
      for (String library: linkedSet) {
      }
    }

    // check mcu active project nature
    {
      status = true;
      ProjectLanguageEnum lang = null;
      // status is false if
      //   nature is null or empty or not valid
      String projectNature = null;
      // Each name's nature must be non-empty and accepted by ScratchProjectNatureEnum.fromString.
      // lang keeps the language of the last nature that has one. Natures without a language pass
      // without changing lang.
      for (String project : projects) {
        projectNature = cubeScratchFileParser.getProjectNature(project);
        // do/while(false) lets the break statements leave this block. The check after it then
        // breaks out of the for loop.
        do {
          if ( (projectNature == null) || (projectNature.isEmpty())) {
            status = false;
            break;
          } else {
            try {
              ScratchProjectNatureEnum projectNatureEnum =ScratchProjectNatureEnum.fromString(projectNature);
              ProjectLanguageEnum _lang = projectNatureEnum.getProjectLanguage();
              // null language pass through
              if (_lang != null) 
                lang = _lang;
            } catch (IllegalArgumentException | NullPointerException e) {
              status = false;
              break;
            }
          }
        } while(false);
        // stop at the first invalid nature
        if (!status)
          break;
      }
      // projectNature still holds the failing value, so the message names it. It can be null or
      // empty.
      if (!status) {
        if (logger != null)
          logger.error (String.format(UiMessages.MxScratchFileChecker_ProjectNatureDescription_Error_Text, projectNature));
        return ReturnCode.ERROR__CUBESCRATCHFILE__PROJECTLANGUAGE_INVALID;
      }
      // Every nature was valid, but none supplied a language, so the project language is still
      // unknown.
      if (lang == null) {
        status = false;
        if (logger != null)
          logger.error (String.format(UiMessages.MxScratchFileChecker_LackingProjectLanguage_Error_Text));
        return ReturnCode.ERROR__CUBESCRATCHFILE__PROJECTLANGUAGE_INVALID;
      }
    }

    // check reference repositories
    String referenceHalDriversRepository = cubeScratchFileParser.getReferenceHalDriversRepository();
    // The path is converted to the system's separators, then checked for existence.
    if ( ( referenceHalDriversRepository == null) ||
        !(new File(SystemPathAdpaterUtils.separatorsToSystem(referenceHalDriversRepository)).exists())) {
      if (logger != null)
        logger.error(UiMessages.MxScratchFileChecker_ReferenceHalDriversRepository_Error_Text);
      return ReturnCode.ERROR__CUBESCRATCHFILE_REFHALDRIVERSREPOSITORY_INVALID;
    }
    String referenceCmsisRepository = cubeScratchFileParser.getLocalCmsisRepository();
    // The CMSIS path is resolved as a child of the HAL repository path. With HAL /r/hal and CMSIS
    // cmsis, the file checked is /r/hal/cmsis.
    if ((referenceCmsisRepository == null)
        || !(new File(SystemPathAdpaterUtils.separatorsToSystem(referenceHalDriversRepository), SystemPathAdpaterUtils.separatorsToSystem(referenceCmsisRepository)).exists())) {
      if (logger != null)
        logger.error(UiMessages.MxScratchFileChecker_ReferenceCmsisRepository_Error_Text);
      return ReturnCode.ERROR__CUBESCRATCHFILE_REFCMSISREPOSITORY_INVALID;
    }

    // check optimization
    for (CubeScratchFileConfig config: cubeScratchFileParser.getConfigs()) {
      // the optimization level is optional, but must be valid when set
      String optimizationLevel=cubeScratchFileParser.getOptimization(config);
      // status is reset for each configuration, so one configuration's result does not carry into
      // the next.
      status = true;
      // A null or empty level is accepted. Only a non-empty value that fromString rejects fails.
      if ( (optimizationLevel != null) && !(optimizationLevel.isEmpty())) {
        try {
          ScratchBuildOptimizationLevelEnum.fromString(cubeScratchFileParser.getOptimization(config));
        } catch (IllegalArgumentException e) {
          status = false;
        }
      }
      if (!status) {
        if (logger != null)
          logger.error (String.format(UiMessages.MxScratchFileChecker_OptimizationDescription_Error_Text, config.getUniqueConfigName()));
        return ReturnCode.ERROR__CUBESCRATCHFILE__OPTIMIZATIONDESC_INVALID;
      }
    }

    // check ioc file
    File iocFile = new File (cubeScratchFileParser.getWorkspacePath(), cubeScratchFileParser.getIocFileName());
    if (!iocFile.exists()) {
      if (logger != null)
        logger.error (String.format(UiMessages.MxScratchFileChecker_IocFileAccess_Error_Text, iocFile.getAbsoluteFile()));
      return ReturnCode.ERROR__CUBESCRATCHFILE__IOCFILE_INVALID;
    }

    // Reached only when every earlier check has passed.
    return ReturnCode.SUCCESS;
  }
}
