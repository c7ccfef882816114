package com.st.stm32cube.ide.common.services.mx.jar.core.mx.plugin;

import com.st.stm32cube.ide.common.services.mx.jar.core.mx.rmi.MailBox;
import com.st.stm32cube.ide.common.services.mx.jar.core.mx.scratchfile.parser.CubeScratchFileParserFactory;
import com.st.stm32cube.ide.common.services.mx.jar.core.mx.scratchfile.parser.ICubeScratchFileParser;
import com.st.stm32cube.ide.common.services.mx.jar.core.utils.file.FileUtils;
import com.st.stm32cube.ide.common.services.mx.rcp.rmi.IMailBox;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import org.xml.sax.SAXParseException;

/**
 * Runs the installed RCP application as a child JVM to generate or update a project from a CUBE
 * scratch file, and turns the outcome into a return code.
 */
public class PlugIn extends PlugInAbstract {

	/* ****************************************************************************************************************************** */
	/* PRIVATE CONSTANTS																											  */
	/* ****************************************************************************************************************************** */

	private static final int SERVICES_ERROR_CODE_BASE = 1000;
	
	/**
	 * Both modes are read with Boolean(String): only the text "true", in any case, turns a mode
	 * on; an unset or other value leaves it off.
	 */
	private static final String ENV_CUBEIDE_SERVICES_DEBUG_MODE       = "STM32CUBEIDE_SERVICES_DEBUG_MODE";
	private static final String ENV_CUBEIDE_SERVICES_REMOTEDEBUG_MODE = "STM32CUBEIDE_SERVICES_REMOTEDEBUG_MODE";
	/**
	 * Eclipse creates this directory inside a workspace it has opened, so its presence marks a
	 * workspace as already in use.
	 */
	private static final String ECLIPSE_WORKSPACE_METADATA_DIRECTORY = ".metadata";
	
	/**
	 * STM32CubeIDE services return code
	 *
	 */
	public enum ReturnCode {

		/** success return code */
		SUCCESS                                       (0),
		/** error : fail to run to generate services to CubeIDE */
		ERROR__FAIL_TO_RUN_SERVICES                   (4),
		/** error : fail to install to standalone services engine to CubeIDE */
		ERROR__FAIL_TO_INSTALL                        (1),
		/** error : fail to un-install to standalone services engine to CubeIDE */
		ERROR__FAIL_TO_UNINSTALL                      (2),
		/** error : unsupported JVM */
		ERROR__FAIL_UNSUPPORTED_JVM                   (3),
		/** error : fail to create workspace */
		ERROR__FAIL_TO_CREATE_WORKSPACE               (11),
		/** error : project generation failed because standalone services engine is not installed */
		ERROR__FAIL_NOT_INSTALLED                     (12),
		/** error : fail to get CUBE scratch file */
		ERROR__FAIL_TO_GET_CUBE_SCRATCH_FILE          (21),
		/** error : CUBE scratch file has invalid syntax */
		ERROR__CUBE_SCRATCH_FILE_INVALID_SYNTAX       (22),
		/** error : CUBE scratch file has an unsupported version */
		ERROR__CUBE_SCRATCH_FILE_UNSUPPORTED_VERSION  (23),
		/** error : not implemented yet */
		NOT_IMPLEMENTED_YET                           (101),
		/**
		 * Codes from 1000 up come from doExecute as SERVICES_ERROR_CODE_BASE plus the child exit
		 * value, e.g. exit 3 gives 1003. Local failures use the small codes.
		 */
		;
		
		private int _code;
		
		/**
		 * Constructor of a new return status code
		 * @param code return status code
		 */
		private ReturnCode(int code) {
			this._code = code;
		}
		
		/**
		 * Get status return code 
		 * @return return status code
		 */
		public int getReturnCode() {
			return _code;
		}
	}

	/**
	 * Build a Cmd object that define how to run CubeIDE services engine plugin.
	 *
	 */
	public static class Cmd {

		/**
		 * Cmd Type : Update or Generate project
		 *
		 */
		public enum CmdEnum {
			/**
			 * Selects which project flag the RCP application receives: -projectGenerate or
			 * -projectUpdate.
			 */
			CMD_GENERATE,
			CMD_UPDATE;
		}

		/** possible CMD list */
		private CmdEnum cmdType;
		
		/** absolute path to Java Virtual Machine */
		private File javaExecutableFile;
		
		/** JVM options */
		private String jvmOptions;
		
		/** absolute path to Eclipse RCP launcher jar file */
		private File rcpAppLauncherJarFile;
		
		/** absolute path to workspace, use for running Eclipse RCP application */
		private File workspace;
		
		/** absolute path to CUBE scratch file */
		private File cubeScratchFile;
		
		/** represent RMI mail box */
		private MailBox mailBox;
		
		/** represent enabling debug mode option */
		private boolean debug;

		/**
		 * Hide standard default constructor
		 */
		@SuppressWarnings("unused") private Cmd() {
		}
		
		/**
		 * Build new Cmd object 
		 * 
		 * @param cmdType                    CmdEnum.CMD_GENERATE, CmdEnum.CMD_UPDATE
		 * @param javaExecutableFile         java executable file
		 * @param jvmOptions                 JVM options
		 * @param rcpAppLauncherJarFile      rcpApp launcher plugin file
		 * @param workspace                  workspace
		 * @param cubeScratchFile            CUBE scratch file
		 * @param mailBox                    RMI mailbox to talk with RCP application
		 * @param debug                      enable/disable debug mode
		 */
		public Cmd(CmdEnum cmdType, File javaExecutableFile, String jvmOptions, File rcpAppLauncherJarFile, File workspace, File cubeScratchFile, MailBox mailBox, boolean debug) {
			this.cmdType = cmdType;
			this.javaExecutableFile = javaExecutableFile;
			this.jvmOptions = jvmOptions;
			this.rcpAppLauncherJarFile = rcpAppLauncherJarFile;
			this.workspace = workspace;
			this.cubeScratchFile = cubeScratchFile;
			this.mailBox = mailBox;
			this.debug = debug;
		}

		/**
		 * Get Eclipse command to run 
		 * 
		 * @return Eclipse command
		 */
		public String[] get() {
			// Stays null for a null command type, since neither branch matches.
			String[] cmd = null;
			if (CmdEnum.CMD_GENERATE.equals(cmdType)) {
				cmd = getGenerateCmd();
			}
			else if (CmdEnum.CMD_UPDATE.equals(cmdType)) {
				cmd = getUpdateCmd();
			}
			return cmd;
		}

		/**
		 * Get Eclipse CLI command for generating project 
		 * 
		 * @return Eclipse CLI command to use for generating project
		 */
		private String[] getGenerateCmd() {
			// Order matters: the JVM options and -D properties must come before -jar, and
			// everything after the jar path goes to the RCP application.
			List<String> cmd = new ArrayList<String>() {
				private static final long serialVersionUID = 1L;
				{
					add(getSpaceSafeAbsolutePath(javaExecutableFile));
					// jvmOptions must not be null; an empty string means no option is passed.
					if (! jvmOptions.isEmpty()) {
						add(jvmOptions);
					}
					if (debug) {
						addAll(getDebugCmd());
					}
					// Turns off OSGi file locking and points the configuration at the per-user
					// area that doExecute deletes before each run.
					add("-Dosgi.locking=none");
					add("-Dosgi.configuration.area="+getEndUserConfigurationRepository());
					add("-jar");
					add(getSpaceSafeAbsolutePath(rcpAppLauncherJarFile));
					add("-application");
					add("com.st.stm32cube.ide.common.services.mx.rcpApp");
					add("-data");
					add(getSpaceSafeAbsolutePath(workspace));
					add("-rmiServerPort");
					// Port 0 is passed when there is no mailbox.
					add((mailBox == null)?"0":Integer.toString(mailBox.getRmiServerPort()));
					add("-projectGenerate");
					add("-buildType");
					add("exec");
					add("-src");
					add("cube");
					add("-cubeScratchFile");
					add(getSpaceSafeAbsolutePath(cubeScratchFile));
				}
			};
			return cmd.toArray(new String[0]);
		}

		/**
		 * Get Eclipse CLI command for updating project 
		 * 
		 * @return Eclipse CLI command to use for updating project
		 */
		private String[] getUpdateCmd() {
			// Same arguments as getGenerateCmd except -projectUpdate; keep the two lists in step.
			List<String> cmd = new ArrayList<String>() {
				private static final long serialVersionUID = 1L;
				{
					add(getSpaceSafeAbsolutePath(javaExecutableFile));
					if (! jvmOptions.isEmpty()) {
						add(jvmOptions);
					}
					if (debug) {
						addAll(getDebugCmd());
					}
					add("-Dosgi.locking=none");
					add("-Dosgi.configuration.area="+getEndUserConfigurationRepository());
					add("-jar");
					add(getSpaceSafeAbsolutePath(rcpAppLauncherJarFile));
					add("-application");
					add("com.st.stm32cube.ide.common.services.mx.rcpApp");
					add("-data");
					add(getSpaceSafeAbsolutePath(workspace));
					add("-rmiServerPort");
					add((mailBox == null)?"0":Integer.toString(mailBox.getRmiServerPort()));
					add("-projectUpdate");
					add("-buildType");
					add("exec");
					add("-src");
					add("cube");
					add("-cubeScratchFile");
					add(getSpaceSafeAbsolutePath(cubeScratchFile));
				}
			};
			return cmd.toArray(new String[0]);
		}

		/**
		 * Get Eclipse CLI command for debugging
		 * 
		 * @return Eclipse debug CLI arguments
		 */
		private List<String> getDebugCmd()
		{
			List<String> cmd = new ArrayList<String>() {
				private static final long serialVersionUID = 1L;
				{
					add("-Xdebug");
					// suspend=n lets the child start without waiting for a debugger, which can
					// attach on port 1044.
					add("-Xrunjdwp:transport=dt_socket,server=y,suspend=n,address=1044");
				}
			};
			return cmd;
		}
		
		/**
		 * Get absolute path of a file, quoted on Windows when it contains spaces
		 * 
		 * @param file file to get path from
		 * @return absolute path
		 */
		private String getSpaceSafeAbsolutePath(File file) {
			// Quotes are added only on Windows and only for paths with spaces. There the arguments
			// are joined into one command line, so an unquoted path would split at its spaces.
			String _file = file.getAbsolutePath();
			if ((System.getProperty("os.name").toLowerCase().indexOf("win") >= 0) && (_file.contains(" "))) {
				_file = "\""+_file+"\"";
			}
			return _file;
		}
	}
	
	/* ****************************************************************************************************************************** */
	/* PRIVATE VARIABLES																											  */
	/* ****************************************************************************************************************************** */

	/** install service object manages plugin root directory and installed components */
	private PlugInInstaller installer;
	
	/** mailbox used for RMI connection */
	private MailBox mailBox;

	/* ****************************************************************************************************************************** */
	/* PUBLIC CONSTRUCTOR																											  */
	/* ****************************************************************************************************************************** */

	/**
	 * Constructor.
	 */
	public PlugIn() throws Exception {
		installer = new PlugInInstaller();
	}

	/* ****************************************************************************************************************************** */
	/* PROTECTED/PRIVATE METHODS																									  */
	/* ****************************************************************************************************************************** */

	/**
	 * Setupmailbox
	 * 
	 * @return operation status
	 */
	private boolean setupMailBox() {
		/** create a mailbox if not exists and reset it for next usage */
		if (mailBox == null) {
			// connectNewMailBox may return null. The method then reports false and mailBox stays
			// null, so the command passes port 0.
			mailBox = MailBox.connectNewMailBox();
			if (mailBox == null) {
				return false;
			}
		}
		// Clearing drops messages from a previous run, so getMessage only sees the results of this
		// run.
		mailBox.clear();
		return true;
	}
	
	/* ****************************************************************************************************************************** */
	/* PUBLIC METHODS																												  */
	/* ****************************************************************************************************************************** */
	
	/*
	 * (non-Javadoc)
	 * @see com.st.stm32cube.ide.common.services.mx.jar.core.mx.plugin.PlugInAbstract#doGenerate(java.lang.String, boolean)
	 */
	@Override
	public int doGenerate(String cubeScratchInput, boolean sanityCheckMode) {
		return doExecute(cubeScratchInput, Cmd.CmdEnum.CMD_GENERATE, sanityCheckMode);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.st.stm32cube.ide.common.services.mx.jar.core.mx.plugin.PlugInAbstract#doUpdate(java.lang.String, boolean)
	 */
	@Override
	public int doUpdate(String cubeScratchInput, boolean sanityCheckMode) {
		return doExecute(cubeScratchInput, Cmd.CmdEnum.CMD_UPDATE, sanityCheckMode);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.st.stm32cube.ide.common.services.mx.jar.core.mx.plugin.PlugInAbstract#doInstall()
	 */
	@Override
	public int doInstall() {
		return ( installer.doInstall() ?
			ReturnCode.SUCCESS.getReturnCode() :
			ReturnCode.ERROR__FAIL_TO_INSTALL.getReturnCode());
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.st.stm32cube.ide.common.services.mx.jar.core.mx.plugin.PlugInAbstract#doUnInstall()
	 */
	@Override
	public int doUnInstall() {
		return ( installer.doUnInstall() ?
			ReturnCode.SUCCESS.getReturnCode() :
			ReturnCode.ERROR__FAIL_TO_UNINSTALL.getReturnCode());
	}
	
	/**
	 * Execute RCP application
	 * 
	 * @param cubeScratchInput CUBE scratch file
	 * @param cmd CMD_GENERATE or CMD_UPDATE 
	 * @param sanityCheckMode create an empty ioc file in the workspace if missing
	 * @return execution return code
	 */
	private int doExecute(String cubeScratchInput, Cmd.CmdEnum cmd, boolean sanityCheckMode) {
		// The status is not checked. Without a mailbox the run continues, and the messages fall
		// back to the generic text.
		setupMailBox();
		
		File cubeScratchFile = new File(cubeScratchInput);
		String workspacePath = null;
		ICubeScratchFileParser cubeScratchFileParser = null;
		try {
			// The factory returns null for an unsupported version. Syntax and I/O errors arrive as
			// exceptions and map to their own codes.
			cubeScratchFileParser = CubeScratchFileParserFactory.createCubeScratchFileParser(cubeScratchFile);
		} catch (SAXParseException e1) {
			e1.printStackTrace();
			return ReturnCode.ERROR__CUBE_SCRATCH_FILE_INVALID_SYNTAX.getReturnCode();
		} catch (IOException e2) {
			e2.printStackTrace();
			return ReturnCode.ERROR__FAIL_TO_GET_CUBE_SCRATCH_FILE.getReturnCode();
		}

		if (cubeScratchFileParser == null) {
			return ReturnCode.ERROR__CUBE_SCRATCH_FILE_UNSUPPORTED_VERSION.getReturnCode();
		}
		
		// A random suffix gives each run its own workspace, e.g.
		// <user.home>/.stm32cubeide/.workspace_12345.
		workspacePath = getEndUserSpaceRepository()+"/.workspace_"+ThreadLocalRandom.current().nextLong(0, Long.MAX_VALUE);
		File workspace = new File(workspacePath);
		File workspaceMetaData = new File(workspace, ECLIPSE_WORKSPACE_METADATA_DIRECTORY);
		boolean isWorkSpaceActive = false;
		// An existing directory that holds .metadata counts as active and is left in place after
		// the run. A plain file at this path is an error.
		if (workspace.exists()) {
			if (! workspace.isDirectory()) {
				return ReturnCode.ERROR__FAIL_TO_CREATE_WORKSPACE.getReturnCode();
			}
			if (workspaceMetaData.exists()) {
				isWorkSpaceActive = true;
			}
		}
		
		// Installs on demand, then asks again, because the install may have failed.
		if (installer.isInstalled() == null) {
			doInstall();
		}
		String installRepository = installer.isInstalled();
		if (installRepository == null) {
			return ReturnCode.ERROR__FAIL_NOT_INSTALLED.getReturnCode();
		}
		
		File javaExecutableFile = getJavaExecutableFile();
		if (javaExecutableFile == null) {
			return ReturnCode.ERROR__FAIL_UNSUPPORTED_JVM.getReturnCode();
		}

		String jvmOptions = ""; 
		// -d64 is passed only when the running JVM is 1.8 or older.
		if (isLegacyJvm()) {
			jvmOptions = "-d64";
		}

		// Sanity mode creates the workspace directory and an empty .ioc file named by the scratch
		// file when it is missing. A failure here is only printed and the run goes on.
		if (sanityCheckMode) {
			File iocFile = new File(cubeScratchFileParser.getWorkspacePath(), cubeScratchFileParser.getIocFileName());
			if (! iocFile.exists()) {
				try {
					Files.createDirectories(new File(cubeScratchFileParser.getWorkspacePath()).toPath());
					iocFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		File jarFile = getRcpLauncherJarFile(new File(installRepository));
		// Remote debug is on only when the variable is "true", in any case.
		Cmd _cmd = new Cmd(cmd, javaExecutableFile, jvmOptions, jarFile, workspace, cubeScratchFile, mailBox, Boolean.parseBoolean(System.getenv(ENV_CUBEIDE_SERVICES_REMOTEDEBUG_MODE)));
		if (Boolean.parseBoolean(System.getenv(ENV_CUBEIDE_SERVICES_DEBUG_MODE))) {
			// Debug mode prints the command and keeps a copy of the scratch file as a dot-prefixed
			// sibling, e.g. p.xml becomes .p.xml, replacing any earlier copy.
			System.out.println("\t--> " +String.join(" ",_cmd.get()));
			try {
				Files.copy(cubeScratchFile.toPath(), new File(cubeScratchFile.getParentFile(),"."+cubeScratchFile.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
			} catch (IOException e) {
			}
		}
		try {
			// Deletes the per-user OSGi configuration so each run starts without configuration
			// left by an earlier one. A failure to delete is ignored.
			FileUtils.delete(new File(getEndUserConfigurationRepository()).toPath());
		} catch (IOException e1) {
			/** silent exception */
		}
		Process p = null;
		try {
			// Blocks until the child exits. An I/O error or an interrupt returns
			// ERROR__FAIL_TO_RUN_SERVICES, and the finally block still runs.
			// The child writes its log to this process's output, so no unread pipe can fill up
			// and block it.
			p = new ProcessBuilder(_cmd.get()).inheritIO().start();
			p.waitFor();
		} catch (IOException | InterruptedException e) {
			return ReturnCode.ERROR__FAIL_TO_RUN_SERVICES.getReturnCode();
		}
		finally {
			if (p != null) {
				// Has no effect once the child has exited; it only ends a child still running when
				// the wait was interrupted.
				p.destroy();
			}
		}
		
		// Cleanup applies only to a workspace this run did not find active. Deleting .metadata is
		// retried until it is gone or 10000 ms have passed, since it can fail while files are in
		// use.
		if (! isWorkSpaceActive) {
			/** try to remove .metadata left by the RCP application, for at most 10 seconds */
			if (workspaceMetaData.exists()) {
				long start = System.currentTimeMillis();
				while ((workspaceMetaData.exists()) && (System.currentTimeMillis()-start < 10000)) {
						try {
							FileUtils.delete(workspaceMetaData.toPath());
						} catch (IOException e) {
							/** silent exception */
							;
						}
				}
				
				// The workspace directory is removed only when nothing else is left in it.
				if (workspace.listFiles().length == 0) {
					try {
						FileUtils.delete(workspace.toPath());
					} catch (IOException e) {
						/** fail to remove this active workspace*/
						/** silent exception */
						;
					}
				}
			}
		}	
		// p is not null here, because every failure to start returned earlier. For example, child
		// exit 2 gives 1002.
		return SERVICES_ERROR_CODE_BASE + p.exitValue();
	}
	
	/**
	 * Get message according to a return code
	 * 
	 * @param returnCode
	 * @return message
	 */
	private IMailBox.Message doGetMessage(int returnCode) {
		if (mailBox != null) {
			// Subtracting the base turns the doExecute code back into the child exit value, e.g.
			// 1003 looks up message 3.
			IMailBox.Message message = mailBox.getMessage(returnCode - SERVICES_ERROR_CODE_BASE);
			if (message != null) {
				return message;
			}
		}
		// Fallback when no mailbox message is found: only code 0, or a child that exited with 0,
		// counts as success.
		if (returnCode != ReturnCode.SUCCESS.getReturnCode() && returnCode != SERVICES_ERROR_CODE_BASE) {
			return new IMailBox.Message(IMailBox.Message.Severity.ERROR, "IDE dedicated project generation is failing");		
		}
		return new IMailBox.Message(IMailBox.Message.Severity.INFO, "IDE dedicated project generation is successful");		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.st.stm32cube.ide.common.services.mx.jar.core.mx.plugin.PlugInAbstract#getMessage(int)
	 */
	@Override
	public String getMessage(int returnCode) {
		return doGetMessage(returnCode).getMessage();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.st.stm32cube.ide.common.services.mx.jar.core.mx.plugin.PlugInAbstract#isJvmSupported()
	 */
	@Override
	public boolean isJvmSupported() {
		return (getJavaExecutableFile() != null);		
	}
	
	/**
	 * Get rcpLauncherJarFile
	 * 
	 * @param rcpAppInstallRepository path to install repository of original standalone RCP application
	 * @return rcpLauncherJarFile
	 */
	private File getRcpLauncherJarFile(File rcpAppInstallRepository) {
		// Matches the launcher jar by regular expression, e.g.
		// org.eclipse.equinox.launcher_1.5.0.jar. The search under plugins is recursive and
		// returns the first match.
		return lookForFile(new File(rcpAppInstallRepository, "plugins"), new String[] {"org.eclipse.equinox.launcher_\\S+.jar"});
	}
	
	/**
	 * isLegacyJvm
	 * 
	 * @return true if JVM version is up to 1.8, <code>null</code> if the version cannot be parsed
	 */
	private Boolean isLegacyJvm() {
		// The major version is the first two dot-separated parts: "1.8.0_292" gives 1.8, "11.0.2"
		// gives 11.0, and "17" stays 17. An unparsable value returns null.
		String version = System.getProperty("java.version");
		String[] _version = version.split("\\.");
		String majorVersion = "";
		if (_version.length == 1) {
			majorVersion = _version[0];
		}
		else if (_version.length > 1) {
			majorVersion = _version[0]+"."+_version[1];
		}
		try {
			// Anything above 1.8 is a modern JVM; 1.8 and below count as legacy.
			if (Double.parseDouble(majorVersion) > 1.8) {
				return false;
			}
		}
		catch (NumberFormatException e) {
			/** invalid JVM */
			return null;
		}
		/** this is a legacy JVM */
		return true;
	}
	
	/**
	 * Get the absolute path to Java Virtual Machine executable file, searched under the "java.home" directory.
	 * The JVM must be at least 1.8 and 64 bits.
	 *
	 * @return java executable file or <code>null</code> if not found
	 */
	public static File getJavaExecutableFile() {
		// Same version parsing as isLegacyJvm, but here versions below 1.8 and unparsable versions
		// are rejected.
		String version = System.getProperty("java.version");
		String[] _version = version.split("\\.");
		String majorVersion = "";
		if (_version.length == 1) {
			majorVersion = _version[0];
		}
		else if (_version.length > 1) {
			majorVersion = _version[0]+"."+_version[1];
		}
		try {
			if (Double.parseDouble(majorVersion) < 1.8) {
				return null;
			}
		}
		catch (NumberFormatException e) {
			/** invalid java version */
			return null;
		}
		// Only a 64-bit JVM is accepted. A missing or non-numeric data model property also rejects
		// it.
		String xBits = System.getProperty("sun.arch.data.model");
		if (xBits == null) {
			return null;
		}
		try {
			if (Integer.parseInt(xBits) != 64) {
				return null;
			}
		}
		catch (NumberFormatException e) {
			return null;
		}
		String javaHome = System.getProperty("java.home");
		// Searches java.home recursively and returns the first file named exactly java or
		// java.exe. Siblings come from a HashSet, so which one is found first is not fixed.
		return lookForFile(new File(javaHome), new String[] {"java","java.exe"});
	}

	/**
	 * Look for file in folder (recursively)
	 *
	 * @param rootDirectory root directory where searching file
	 * @param fileNames an array of file names to search
	 * @return theMatched file or <code>null</code> if not found
	 */
	private static File lookForFile(File rootDirectory, String[] fileNames) {
		// Depth-first. Each name is a regular expression that must match the whole file name, as
		// String.matches requires.
		for (File f:getFiles(rootDirectory)) {
			if (f.isFile()) {
				for (String fileName:fileNames) {
					if (f.getName().matches(fileName)) {
						return f;
					}
				}
			}
			else {
				File _f = lookForFile(f, fileNames);
				if ( _f != null) {
					return _f;
				}
			}
		}
		return null;
	}

	/**
	 * Get a set of Files from a directory
	 *
	 * @param rootDirectory root directory where getting files
	 * @return a set of list as a <code>java.util.Set</code> object
	 */
	private static Set<File> getFiles(File rootDirectory) {
		Set<File> fileSet = new HashSet<File>();
		if ((rootDirectory != null) && (rootDirectory.exists()) && (rootDirectory.isDirectory())) {
			fileSet.addAll(Arrays.asList(rootDirectory.listFiles()));
		}
		return fileSet;
	}

	/**
	 * Get the path to user folder where the services data are stored
	 *
	 * @return the absolute path to user folder where the services data are stored
	 */
	protected static String getEndUserSpaceRepository() {
		// Built with "/" on every platform, e.g. user.home /home/u gives /home/u/.stm32cubeide.
		return (new StringBuilder().append(System.getProperty("user.home")).append("/").append(".stm32cubeide").toString());
	}

	/**
	 * Get the path to user folder where the eclipse configuration is installed
	 *
	 * @return the absolute path to user folder where the configuration directory is installed
	 */
	protected static String getEndUserConfigurationRepository() {
		// e.g. /home/u/.stm32cubeide/.eclipse.mx. It is passed to the child as
		// osgi.configuration.area and deleted before each run.
		return (new StringBuilder().append(getEndUserSpaceRepository()).append("/").append(".eclipse.mx").toString());
	}

	/**
	 * Get the path to user folder where the legacy eclipse configuration is installed
	 *
	 * @return the absolute path to user folder where the configuration directory is installed
	 */
	protected static String getEndUserLegacyConfigurationRepository() {
		return (new StringBuilder().append(getEndUserSpaceRepository()).append("/").append(".eclipse").toString());
	}
}
