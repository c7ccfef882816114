/*
 * Runs a command-style IDE service that takes one required option, a path to a cube scratch file,
 * and sets up an existing workspace project for root mode from it. run stores the caller's logger,
 * turns the option value into a File, and rejects it unless it exists and is readable.
 * doProjectRootModeSetup then parses and checks the file and wraps the parser in an IDE adapter.
 * Only when the parser reports that the file is not under root does it locate the project and hand
 * it, with the adapter's ioc file, to ProjectRootModeSetupRcpServiceProcess. Each failure is
 * mapped to one of the ReturnCode values 801-804 or to the checker's own code.
 */
package com.st.stm32cube.ide.common.services.mx.core.rootmode;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.adapted.core.rootMode.ProjectRootModeSetupRcpServiceProcess;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceAbstract;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.mx.MxIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.CubeScratchFileParserIdeAdapter;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.checker.CubeScratchFileCheckerFactory;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.checker.ICubeScratchFileChecker;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.CubeScratchFileParserFactory;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.ICubeScratchFileParser;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.xml.sax.SAXException;

/**
 * This class represents the service which applies the project root mode setup
 *
 */
public class ProjectRootModeSetupRcpService extends IdeServiceAbstract {

  // --------------------------------------------------------------------------------------------
  // Data
  // --------------------------------------------------------------------------------------------


  /**
   * Enumeration of this service return codes
   */
  public enum ReturnCode implements IIdeServiceReturnCode {
    //@formatter:off
    ERROR__IO__SCRATCH_FILE                                                (801, UiMessages.SetupService_Error_CubeScratchFile_IO_Text),
    /**
     * Each error code pairs a number in the 800 range with a localized message text; the exit
     * calls below pass extra values such as the scratch file path or the project name alongside
     * it.
     */
    ERROR__CUBESCRATCHFILE__BADLYFORMED                                      (802, UiMessages.SetupService_Error_CubeScratchFile_BadlyFormed_Text),
    ERROR__CUBESCRATCHFILE__UNSUPPORTED                                      (803, UiMessages.SetupService_Error_CubeScratchFile_Unsupported_Text),
    ERROR__PROJECT__NOTEXIST                                               (804, UiMessages.ProjectSetupService_Error_Project_NotExist_Text),

    SUCCESS(0);
    //@formatter:on

    private int code;
    private String message;

    /**
     * Only SUCCESS uses this constructor, so it has no message text and getMessage falls back to
     * its constant name.
     */
    private ReturnCode(int code) {
      this(code, null);
    }


    private ReturnCode(int code, String message) {
      this.code = Integer.valueOf(code);
      this.message = message;
    }


    @Override
    public int getReturnCode() {
      return code;
    }


    @Override
    public String getMessage() {
      // A null message means the constant was built without text, so the enum name, for example
      // "SUCCESS", is returned and callers never get null.
      if (message == null) {
        return toString();
      } else {
        return message;
      }
    }
  }



  /**
   * Enumeration of this service options keys
   */
  private enum Options {
    //@formatter:off
    CUBE_SCRATCH_FILE( UiMessages.SetupService_OptionKeyPlain_CubeScratchFile_Text,
                        UiMessages.SetupService_OptionKeyShort_CubeScratchFile_Text);
    //@formatter:on

    private String key;
    private String shortKey;

    /**
     * Leaves shortKey null, so getShortKey returns null for a constant built this way.
     */
    private Options(String key) {
      this.key = key;
    }

    private Options(String key, String shortKey) {
      this.key = key;
      this.shortKey = shortKey;
    }


    public String getKey() {
      return key;
    }


    public String getShortKey() {
      return shortKey;
    }
  }

  /**
   * Built once as a static anonymous HashSet subclass whose instance initializer adds the single
   * option: required, taking a value, and accepted only once. getOptionSet returns this same
   * shared set to every caller.
   */
  private static final Set<IdeServiceOption> optionSet = new HashSet<IdeServiceOption>() {
    // ---IdeServiceOptions definition ---
    {
      //@formatter:off
      this.add(new IdeServiceOption(
          Options.CUBE_SCRATCH_FILE.getKey(), Options.CUBE_SCRATCH_FILE.getShortKey(),
          /* optional */ false,
          /* isBoolean */ false,
          /* multiple */ false,
          UiMessages.SetupService_OptionUsage_CubeScratchFile_Text));
      //@formatter:on
    }
  };


  /** The logger, must be initialized in the run function */
  private Logger logger;



  // --------------------------------------------------------------------------------------------
  // Service Methods
  // --------------------------------------------------------------------------------------------

  @Override
  public String getKey() {
    return UiMessages.ProjectRootModeSetupService_OptionKeyPlain_Service_Text;
  }


  @Override
  public String getDescription() {
    return UiMessages.ProjectRootModeSetupService_Description_Text;
  }


  @Override
  public Set<IdeServiceOption> getOptionSet() {
    return optionSet;
  }


  @Override
  public IdeServiceReturnData run(Logger logger, Map<IdeServiceOption, Object> argsMap, Object... objects) {
    // Stored so doProjectRootModeSetup can pass it to the checker, the process and the exit
    // helpers; it must be set before that call.
    this.logger = logger;

    // Check if the scratch file exists
    File cubeScratchFile = null;
    try {
      // getOption maps the option key back to the IdeServiceOption used as the map key. If the
      // value is absent or not a String, the File constructor or the cast throws, and the catch
      // reports an IO error with the raw argument.
      cubeScratchFile = new File((String) argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey())));
    } catch (Exception e) {
      return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__IO__SCRATCH_FILE,
                                          argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey())));
    }
    // Rejects a path that names nothing or cannot be read before any parsing starts, using the
    // same IO error code as a bad argument.
    if (cubeScratchFile == null || !cubeScratchFile.exists() || !cubeScratchFile.canRead()) {
      return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__IO__SCRATCH_FILE,
                                          argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey())));
    }
    return doProjectRootModeSetup(cubeScratchFile);
  }


  // --------------------------------------------------------------------------------------------
  // code of the main part of the service
  // --------------------------------------------------------------------------------------------

  /**
   * Check if the given cube scratch file provide associated infos to apply Root Mode to the project, and do the setup
   *
   * @param cubeScratchFile
   * @return IdeServiceReturnData
   */
  private IdeServiceReturnData doProjectRootModeSetup(File cubeScratchFile) {

    // Stays null until the factory succeeds; it is needed again after the check to build the IDE
    // adapter and to ask isUnderRoot.
    ICubeScratchFileParser cubeScratchFileParser = null;
    ICubeScratchFileChecker.ReturnCode checkStatus;
    try {
      cubeScratchFileParser = CubeScratchFileParserFactory.createCubeScratchFileParser(cubeScratchFile);
      // The checker is created over the same parser and run with false; the scope finder service
      // runs the same check with true.
      checkStatus = CubeScratchFileCheckerFactory.createCubeScratchFileChecker(logger, cubeScratchFileParser)
                                                 .check(false);
    } catch (CoreException e) {
      // Log the error
      MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
      // Core errors from the factory or checker and XML parser errors are all reported as a badly
      // formed scratch file; only an IOException is reported as an IO error carrying the file
      // path.
      return IIdeService.exitOnError(logger, ReturnCode.ERROR__CUBESCRATCHFILE__BADLYFORMED);
    } catch (ParserConfigurationException | SAXException e) {
      // Log the error
      MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
      return IIdeService.exitOnError(logger, ReturnCode.ERROR__CUBESCRATCHFILE__BADLYFORMED);
    } catch (IOException e) {
      // Log the error
      MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
      return IIdeService.exitOnError(logger, ReturnCode.ERROR__IO__SCRATCH_FILE,
                                     cubeScratchFile.toString());
    }
    // A failed check returns the checker's own ReturnCode rather than one of this service's codes,
    // so callers may see either enum.
    if (!checkStatus.equals(ICubeScratchFileChecker.ReturnCode.SUCCESS)) {
      return IIdeService.exitOnError(logger, checkStatus);
    }

    IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapter = null;
    try {
      // A CoreException here means the file parsed and passed the check but cannot be taken by the
      // IDE adapter, which is reported as unsupported.
      cubeScratchFileParserIdeAdapter = new CubeScratchFileParserIdeAdapter(cubeScratchFileParser);
    } catch (CoreException e) {
      // Log the error
      MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
      return IIdeService.exitOnError(logger, ReturnCode.ERROR__CUBESCRATCHFILE__UNSUPPORTED);
    }
    // When the parser says the file is already under root, no project is looked up or changed and
    // SUCCESS is returned.
    if (!cubeScratchFileParser.isUnderRoot()) {

      IProject project = null;
      String projectName = cubeScratchFileParserIdeAdapter.getRootProjectName();
      // The project folder is the workspace path joined to the root project repository with the
      // platform separator; for example "/ws" and "app" give "/ws/app" where the separator is '/'.
      String projectRepository = cubeScratchFileParserIdeAdapter.getWorkspacePath() + File.separator
          + cubeScratchFileParserIdeAdapter.getRootProjectRepository();
      try {
        project = ProjectUtilities.getProject(projectRepository, projectName);
      } catch (CoreException e) {
        // Log the error
        MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
        // A lookup failure is reported as a missing project, naming the project and the Eclipse
        // workspace root location rather than the computed folder.
        return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__PROJECT__NOTEXIST, projectName,
                                              ResourcesPlugin.getWorkspace()
                                                             .getRoot()
                                                             .getLocation()
                                                             .toString());
      }
      // The process does the actual setup on the resolved project using the ioc file from the
      // adapter, and its return data is passed back unchanged.
      return new ProjectRootModeSetupRcpServiceProcess().run(logger, project, cubeScratchFileParserIdeAdapter.getIocFile());
    } else {
      return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
    }
  }



}
