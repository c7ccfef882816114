package com.st.stm32cube.ide.common.services.mx.rcp;

import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.mx.rcp.cmdline.parser.CmdLineParser;
import com.st.stm32cube.ide.common.services.mx.rcp.rmi.IMailBox;
import com.st.stm32cube.ide.common.services.version.VersionProvider;

import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Equinox application that runs exactly one IDE service picked from the command line, with
 * workspace auto-building switched off during the run. The result goes to an RMI mailbox when one
 * is reachable, and otherwise to "eclipse.exitdata".
 */
public class CubeIdeServices implements IApplication {

	// IIdeService run statuses
	public final static int RETURNCODE_SUCCESS = 0;

	// Debug Mode environment anchor
	private static final String ENV_CUBEIDE_SERVICES_REMOTEDEBUG_MODE = "STM32CUBEIDE_SERVICES_REMOTEDEBUG_MODE";
	/**
	 * 10 * 1000 = 10000 ms, so a 10 second pause.
	 */
	private static final int ENV_CUBEIDE_SERVICES_REMOTEDEBUG_MODE_TIMEOUT = 10 * 1000; // in ms



	/** Class Logger. */
	public static Logger logger;


	/**	Basic constructor. */
	public CubeIdeServices() {
	}

	@Override
	public Object start(IApplicationContext context) throws Exception {

		// Application start
		logger = Logger.getLogger(getClass().getName());		// Initialize the logger available in all classes

		PropertyConfigurator.configure(Thread.currentThread().getContextClassLoader().getResource("log4j.properties"));

		logger.info(UiMessages.Application_Step_Start_Text);
		logger.info(String.format(UiMessages.Application_Step_Version_Text, VersionProvider.getProductVersion(), VersionProvider.getBuildVersion()));


		// Handle Service Remote Debug Mode anchor
		if (Boolean.parseBoolean(System.getenv(ENV_CUBEIDE_SERVICES_REMOTEDEBUG_MODE))) {
			// The pause only happens when the variable holds "true" in any letter case; unset or
			// any other value parses as false.
			logger.info(String.format(UiMessages.Application_Step_DebugSleepStart_Text,ENV_CUBEIDE_SERVICES_REMOTEDEBUG_MODE, ENV_CUBEIDE_SERVICES_REMOTEDEBUG_MODE_TIMEOUT));
			Thread.sleep(ENV_CUBEIDE_SERVICES_REMOTEDEBUG_MODE_TIMEOUT);
			logger.info(UiMessages.Application_Step_DebugSleepEnd_Text);
		}

		logger.info(UiMessages.Application_Step_CommandLineAnalysis_Text);
		// Get command line arguments
		@SuppressWarnings("unchecked")
		Map<String, String[]> args = context.getArguments();

		// parse command line arguments
		CmdLineParser cmdLineParser = new CmdLineParser(logger);
		// parse() sets consumed entries of this array to null, and getRmiServerPort() later scans
		// the same array.
		CmdLineParser.ReturnCode returnCode = cmdLineParser.parse(args.get("application.args"));
		if (!returnCode.equals(CmdLineParser.ReturnCode.SUCCESS)) {
			cmdLineParser.showUsage();
			logger.info(UiMessages.Application_Step_End_Text);
			// A usage error ends like a failed service: its code is the exit code and goes to the
			// exit data.
			IdeServiceReturnData usageData = new IdeServiceReturnData(returnCode.getReturnCode(), returnCode.getMessage());
			System.setProperty("eclipse.exitdata", String.format("%s (%s): %s", usageData.getReturnMessageSeverity().toString(), usageData.getReturnCode(), usageData.getReturnMessage()));
			return usageData.getReturnCode();
		}

		// Disable auto-building while the service runs
		logger.info(UiMessages.Application_Step_Run_Text);
		boolean isBrandNewWorkspace = true;
		boolean isAutoBuild = false;

		IWorkspace workspace = ResourcesPlugin.getWorkspace();


		// A workspace with no projects counts as brand new, and its auto-building is left off
		// after the run.
		if (workspace.getRoot().getProjects().length > 0) {
			isBrandNewWorkspace = false;
		}

		IWorkspaceDescription description = workspace.getDescription();
		// Keep the previous setting so it can be restored at the end.
		isAutoBuild = description.isAutoBuilding();
		description.setAutoBuilding(false);

		try {
			// A failure to apply the setting is ignored, and the service runs with whatever
			// setting is in effect.
			workspace.setDescription(description);
		} catch (CoreException e) {
		}


		// If a server port was found, is there a server to communicate with ?
		IMailBox mailBox = getServerMailBox(cmdLineParser.getRmiServerPort());


		// Run the service
		IdeServiceReturnData returnData = cmdLineParser.getServiceInstance().run(logger, cmdLineParser.getOptionMap());

		if (returnData.getReturnCode() != RETURNCODE_SUCCESS) {
			logger.error(String.format(UiMessages.Application_Step_Fail_Text, returnData.getReturnCode(), returnData.getReturnMessage()));
			cmdLineParser.showUsage();
		}

		logger.info(UiMessages.Application_Step_End_Text);
		if (mailBox != null) {
			mailBox.setMessage(returnData.getReturnCode(), new IMailBox.Message(IMailBox.Message.Severity.fromString(returnData.getReturnMessageSeverity().toString()), returnData.getReturnMessage()));
		}

		// Report the result through the exit data unless it was sent to the RMI server
		if (mailBox != null && !Boolean.parseBoolean(System.getenv(ENV_CUBEIDE_SERVICES_REMOTEDEBUG_MODE))) {
			// Exit data stays empty only when the mailbox received the result; in remote debug
			// mode both channels carry it.
			System.setProperty("eclipse.exitdata", "");
		} else {
			// Format is "<severity> (<code>): <message>", with 0 as the success code.
			System.setProperty("eclipse.exitdata", String.format("%s (%s): %s", returnData.getReturnMessageSeverity().toString(), returnData.getReturnCode(), returnData.getReturnMessage()));
		}

		// Restore the auto-building setting of an existing workspace
		if (!isBrandNewWorkspace) {
			description.setAutoBuilding(isAutoBuild);

			try {
				workspace.setDescription(description);
			} catch (CoreException e) {
			}
		}

		// 0 (RETURNCODE_SUCCESS) on success, otherwise the service's own code.
		return returnData.getReturnCode();

	}

	@Override
	public void stop() {
		// nothing to do
	}

	/**
	 * Get an instance of the RMI Server MailBox (if any)
	 *
	 * @param rmiServerPort
	 * 		The port to use in order to lookup for the RMI server
	 * @return a stub (remote object) to the RMI Server MailBox if it exists and we were able to connect to it, otherwise null
	 */
	private IMailBox getServerMailBox(Integer rmiServerPort) {
		// A null port skips the lookup, and any lookup failure also yields null, so the run goes
		// on without RMI reporting.
		IMailBox mailBox = null;
		if (rmiServerPort != null) {
			try {
				Registry registry = LocateRegistry.getRegistry(rmiServerPort);
				// The binding name is derived from the same port by IMailBox.
				Remote remote = registry.lookup(IMailBox.getRmiServerMailBoxStub(rmiServerPort));
				if (remote instanceof IMailBox) {
					mailBox = (IMailBox) remote;
				}
			} catch (RemoteException | NotBoundException  e) {
			}
		}
		return mailBox;
	}

}
