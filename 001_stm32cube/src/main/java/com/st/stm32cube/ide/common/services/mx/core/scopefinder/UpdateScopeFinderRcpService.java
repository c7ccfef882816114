/*
 * Runs an IDE service that reads a cube scratch file and finds which build configurations of which
 * projects are candidates for a build settings update. run stores the logger and requires the
 * single scratch file option to name a readable file. doUpdateScopeFinder then parses and checks
 * the file, wraps the parser in an IDE adapter and delegates the search to
 * UpdateScopeFinderRcpServiceProcess. The candidates that process found are merged into configMap,
 * which getBuildUpdateConfigCandidates hands out as a copy, so it is meant to be read after run.
 * Errors map to codes 901-903 or to the checker's own code.
 */
package com.st.stm32cube.ide.common.services.mx.core.scopefinder;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.adapted.core.scopefinder.UpdateScopeFinderRcpServiceProcess;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.xml.sax.SAXException;

/**
 * Instances keep state between calls: the logger from the last run and every candidate found so
 * far.
 */
public class UpdateScopeFinderRcpService extends IdeServiceAbstract {
  /** The logger, must be initialized in the run function */
  private Logger logger;

  /**
   * Map value is a ConfigurationMap
   * key: instance of the configuration candidate for update
   * value: configuration name
   */
  private Map<IProject, Map<IConfiguration, String>> configMap = new HashMap<>();

  /**
   * Enumeration of this service return codes
   */
  public enum ReturnCode implements IIdeServiceReturnCode {
    //@formatter:off
    SUCCESS(0),
    ERROR__IO__SCRATCH_FILE                                                (901, UiMessages.UpdateService_Error_CubeScratchFile_IO_Text),
    ERROR__CUBESCRATCHFILE__BADLYFORMED                                      (902, UiMessages.UpdateService_Error_CubeScratchFile_BadlyFormed_Text),
    /**
     * Error codes use the 900 range; the unsupported code reuses the setup service's message text.
     */
    ERROR__CUBESCRATCHFILE__UNSUPPORTED                                      (903, UiMessages.SetupService_Error_CubeScratchFile_Unsupported_Text);

    //@formatter:on

    private int code;
    private String message;

    /**
     * Only SUCCESS uses this constructor, so with no message getMessage returns the constant name.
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
    CUBE_SCRATCH_FILE( UiMessages.UpdateService_OptionKeyPlain_CubeScratchFile_Text,
                        UiMessages.UpdateService_OptionKeyShort_CubeScratchFile_Text);
    //@formatter:on

    private String key;
    private String shortKey;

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
   * Static and shared by all instances: the one option is required, takes a value and may appear
   * only once.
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
          UiMessages.UpdateService_OptionUsage_CubeScratchFile_Text));
      //@formatter:on
    }
  };

  @Override
  public String getKey() {
    return UiMessages.UpdateScopeFinderService_OptionKeyPlain_Service_Text;
  }


  @Override
  public String getDescription() {
    return UiMessages.UpdateScopeFinderService_Description_Text;
  }


  @Override
  public Set<IdeServiceOption> getOptionSet() {
    return optionSet;
  }


  @Override
  public IdeServiceReturnData run(Logger logger, Map<IdeServiceOption, Object> argsMap, Object... objects) {
    // Kept for doUpdateScopeFinder, which passes it to the checker, the process and the exit
    // helpers.
    this.logger = logger;

    // Check if the scratch file exists
    File cubeScratchFile = new File((String) argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey())));
    // Only a path to an existing, readable file passes; otherwise the raw argument string is
    // passed with the IO error code.
    if (cubeScratchFile == null || !cubeScratchFile.exists() || !cubeScratchFile.canRead()) {
      return IIdeService.exitOnError(logger, ReturnCode.ERROR__IO__SCRATCH_FILE,
                                     (String) argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey())));
    }
    return doUpdateScopeFinder(cubeScratchFile);
  }

  /**
   * Check if the given cube scratch file provide associated infos to update build settings
   *
   * @param cubeScratchFile scratch file
   * @return IdeServiceReturnData
   */
  private IdeServiceReturnData doUpdateScopeFinder(File cubeScratchFile) {

    ICubeScratchFileParser cubeScratchFileParser = null;
    ICubeScratchFileChecker.ReturnCode checkStatus;
    try {
      cubeScratchFileParser = CubeScratchFileParserFactory.createCubeScratchFileParser(cubeScratchFile);
      // Same parse and check steps as the root mode setup service, except that the checker is run
      // with true.
      checkStatus = CubeScratchFileCheckerFactory.createCubeScratchFileChecker(logger, cubeScratchFileParser)
                                                 .check(true);
    } catch (CoreException e) {
      // Log the error
      MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
      // CoreException and XML parser errors count as a badly formed file; an IOException gives the
      // IO error with the file path.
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
    // Any non-success result is returned as the checker's own code, not one of this service's
    // codes.
    if (!checkStatus.equals(ICubeScratchFileChecker.ReturnCode.SUCCESS)) {
      return IIdeService.exitOnError(logger, checkStatus);
    }

    IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapter = null;
    try {
      cubeScratchFileParserIdeAdapter = new CubeScratchFileParserIdeAdapter(cubeScratchFileParser);
    } catch (CoreException e) {
      // Log the error
      MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
      // A parsed and checked file that the adapter cannot take is reported as unsupported.
      return IIdeService.exitOnError(logger, ReturnCode.ERROR__CUBESCRATCHFILE__UNSUPPORTED);
    }

    UpdateScopeFinderRcpServiceProcess scopeFinder = new UpdateScopeFinderRcpServiceProcess();
    // No project is resolved here; the process receives only the adapter, and the candidates it
    // returns are keyed by project.
    IdeServiceReturnData returnCode = scopeFinder.run(logger, cubeScratchFileParserIdeAdapter);
    // Candidates are read only after run and are merged even when run returns an error. putAll
    // replaces the whole inner map for a project already present, so a later run for the same
    // project overwrites its earlier candidates instead of adding to them.
    configMap.putAll(scopeFinder.getBuildUpdateConfigCandidates());
    return returnCode;
  }

  public Map<IProject, Map<IConfiguration, String>> getBuildUpdateConfigCandidates(){
    // Returns a new outer map, so callers cannot add or remove projects in configMap. The inner
    // per-project maps are the same objects, so changing one changes the service's stored state.
    Map<IProject, Map<IConfiguration, String>> configMap = new HashMap<>();
    configMap.putAll(this.configMap);
    return configMap;
  }
}
