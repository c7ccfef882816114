package com.st.stm32cube.ide.common.services.adapted.core.startup;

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
import com.st.stm32cube.ide.common.services.startup.StartupSetupService;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.startup.engine.IMxUStartupGenerator;
import com.st.stm32cube.ide.mcu.startup.engine.IMxUStartupInputs;
import com.st.stm32cube.ide.mcu.startup.engine.MCUStartupGeneratorFactory;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * STM32Cube IDE Inputs Setup - Adapted IDE Service - Startup Setup Engine Class
 */
public class StartupSetupRcpServiceProcess {

  // STM32Cube IDE Logger instance
  private Logger logger;

  /**
   * STM32Cube IDE Inputs Setup - Adapted IDE Service - Startup Setup Return
   * Codes.
   */
  public enum ReturnCode implements IIdeServiceReturnCode {

    /**
     * SUCCESS carries no message, so getMessage() falls back to the constant name "SUCCESS".
     */
    SUCCESS(0),
    ERROR__PROJECT__NOTEXIST(5001, UiMessages.SetupService_Error_Project_NotExist_Text),
    ERROR__STARTUPSETUP__INPUTS_INTERNAL(5002, UiMessages.StartupSetupService_Error_Startup_InputsInternal_Text),
    ERROR__STARTUPSETUP__PROCESS_INTERNAL(5003, UiMessages.StartupSetupService_Error_Startup_ProcessInternal_Text);

    private int code;
    private String message;

    private ReturnCode(int aCode) {
      this(aCode, null);
    }

    private ReturnCode(int aCode, String aMessage) {
      code = Integer.valueOf(aCode);
      message = aMessage;
    }

    @Override
    public int getReturnCode() {
      return code;
    }

    @Override
    public String getMessage() {
      // A null message makes the enum constant name the message, so every code always yields
      // non-null text.
      if (message == null) {
        return toString();
      } else {
        return message;
      }
    }
  }

  /**
   * Constructor.
   */
  public StartupSetupRcpServiceProcess() {
  }

  /**
   * Execution method.
   * @param aLogger - the STM32Cube IDE Logger.
   * @param aPrimaryInputsIdeAdapter - the Adapted IDE Service Primary Inputs.
   * @return the Adapted IDE Service Return Data.
   */
  public IdeServiceReturnData run(Logger aLogger, IPrimaryInputsIdeAdapter aPrimaryInputsIdeAdapter) {

    // Stored on the instance rather than passed down; every exit path below reads this field, so
    // it must be set before doStartupSetup runs.
    logger = aLogger;

    // Proceed with doStartUpSetup
    return doStartupSetup(aPrimaryInputsIdeAdapter);
  }

  /**
   * Create Startups from primary inputs.
   * @param aPrimaryInputsIdeAdapter - the Adapted IDE Service Primary Inputs.
   * @return the Adapted IDE Service Return Data.
   */
  private IdeServiceReturnData doStartupSetup(IPrimaryInputsIdeAdapter aPrimaryInputsIdeAdapter) {

    // Use the input Board if any, otherwise build one from the input MCU
    Mcu mcu = aPrimaryInputsIdeAdapter.getMcu();
    // With no input Board, one is built from the input MCU, so the calls below always receive a
    // non-null Board.
    Board input_board = aPrimaryInputsIdeAdapter.getBoard();
    Board board = null;
    if (input_board != null) {
      board = input_board;
    } else {
      board = new Board(mcu);
    }

    // Retrieve the destination Hierarchical STM32Cube IDE Project Tree
    HierarchicalProjectTree aHierarchicalProjectTree =
        HierarchicalProjectTreeSetupService.getProjectTree(
            new HierarchicalProjectTreeInputs(aPrimaryInputsIdeAdapter.getWorkspacePath(),
                aPrimaryInputsIdeAdapter.getRootProjectName(),
                board,
                aPrimaryInputsIdeAdapter.isTargetTrustZoneDisabled(),
                aPrimaryInputsIdeAdapter.isTargetMultiCpuDisabled()
            ), false);
    // A null tree means the root project was not found; the error text gets the root project name
    // and the workspace root location.
    if (aHierarchicalProjectTree == null) {
      return IIdeService.exitOnError(logger, ReturnCode.ERROR__PROJECT__NOTEXIST,
          aPrimaryInputsIdeAdapter.getRootProjectName(),
          ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
    }

    // Proceed with doStartupSetup
    return doStartupSetup(aHierarchicalProjectTree, board, aPrimaryInputsIdeAdapter);
  }

  /**
   * Create Startups from the specified Hierarchical STM32Cube IDE Project Tree
   * and from primary inputs.
   * @param aHierarchicalProjectTree - the destination Hierarchical STM32Cube IDE
   *                                   Project Tree.
   * @param aBoard - the destination Board.
   * @param aPrimaryInputsIdeAdapter - the Adapted IDE Service Primary Inputs.
   * @return the Adapted IDE Service Return Data.
   */
  private IdeServiceReturnData doStartupSetup(HierarchicalProjectTree aHierarchicalProjectTree,
                                              Board aBoard,
                                              IPrimaryInputsIdeAdapter aPrimaryInputsIdeAdapter) {

    // If the project is built as static library configure no startup
    if (BuildSetupUtilities.BuildType.StaticLibrary.equals(aPrimaryInputsIdeAdapter.getProjectBuildType())) {
      // A static library gets no startup: success is returned with no logger before any
      // configuration is examined.
      return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
    }

    // Avoid duplicated Startup to be generated.
    Set<IMxUStartupInputs> aStartupInputsSet = new HashSet<>();

    // Iterates over the Build Configurations provided within the primary inputs
    for (String configName : aPrimaryInputsIdeAdapter.getConfigs()) {
      // Get the Core target mode related to this specified Configuration in primary inputs
      CpuCoreMode targetCoreMode = aPrimaryInputsIdeAdapter.getCoreMode(configName);
      // Retrieve the project corresponding to the destination Core Mode among the Hierarchical STM32Cube IDE Project
      // Tree
      IProject project = aHierarchicalProjectTree.getProject(targetCoreMode.getCore().getCpu(), targetCoreMode);
      // A configuration whose core mode maps to no project in the tree is skipped silently and is
      // not reported as an error.
      if (project == null) {
        continue;
      }

      // Iterates over default Build Configurations
      for (BuildConfigurationDesc currentBuildConfigDesc : DefaultBuildConfigDescFactory
          .getDefaultBuildConfigDescList(project, aBoard)) {
        // Compute the Build Configuration name
        String buildConfigName =
            new BuildConfigNameGenerator().getBuildConfigName(aHierarchicalProjectTree.getRootProject(),
                currentBuildConfigDesc.getName(),
                aBoard,
                targetCoreMode);
        // buildConfigName is only used by the error exit below, to name the configuration being
        // processed when it failed.
        try {
          // Get the corresponding Startup Generator Instance
          IMxUStartupGenerator aStartupGenerator = MCUStartupGeneratorFactory.createStartupGenerator(project, aBoard);
          // Retrieve Startup Inputs from the Startup Generator
          IMxUStartupInputs startupInputs = aStartupGenerator.getStartupInputs(targetCoreMode);
          // The startup file comes from the primary configuration name, so every default build
          // configuration of the same project receives the same file.
          startupInputs.setSourceFile(aPrimaryInputsIdeAdapter.getStartupFile(configName));
          // The set drops a duplicate only where the IMxUStartupInputs equals and hashCode methods
          // judge two inputs equal.
          aStartupInputsSet.add(startupInputs);

        } catch (CoreException ce) {
          MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), ce);
          // The first failure ends the whole setup; inputs already collected are never generated.
          return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__STARTUPSETUP__INPUTS_INTERNAL, buildConfigName,
              ce.getMessage());
        }
      }
    }
    // Iterates through MX Startup Setup Inputs Set and call startup generation process for each input
    for (IMxUStartupInputs aStartupInputs : aStartupInputsSet) {
      // Generation stops at the first failure and earlier startups stay generated; HashSet order
      // is unspecified, so which ones ran first is not defined.
      try {
        // A NullProgressMonitor reports no progress and offers no cancellation.
        StartupSetupService.doStartupSetup(aStartupInputs, new NullProgressMonitor());
      } catch (CoreException ce) {
        MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), ce);
        return IdeServiceReturnData.logExit(logger,
            ReturnCode.ERROR__STARTUPSETUP__PROCESS_INTERNAL, ce.getMessage());
      }
    }

    // Return the OK IdeServiceReturnData
    return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
  }
}
