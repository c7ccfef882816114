package com.st.stm32cube.ide.common.services.mx.core.cleanup;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.common.services.adapted.AdaptedIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceAbstract;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.core.helpers.HierarchicalProjectTreeRecoveryHelper;
import com.st.stm32cube.ide.common.services.mx.MxIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.CubeScratchFileParserIdeAdapter;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.checker.CubeScratchFileCheckerFactory;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.checker.ICubeScratchFileChecker;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.CubeScratchFileParserFactory;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.ICubeScratchFileParser;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeInputs;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeSetupService;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;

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
 * Cleanup service driven by one scratch-file option. It parses and checks the file, adapts it,
 * resolves the root project and its project tree, deletes the file, then removes orphan link
 * resources from the project.
 */
public class CleanupRcpService extends IdeServiceAbstract {
	// Support for debug
	private static final String ENV_CUBEIDE_SERVICES_DEBUG_MODE = "STM32CUBEIDE_SERVICES_DEBUG_MODE";

	private static enum Options {
		CUBE_SCRATCH_FILE(UiMessages.CleanupService_OptionKeyPlain_CubeScratchFile_Text, UiMessages.CleanupService_OptionKeyShort_CubeScratchFile_Text),  //$NON-NLS-1$;
		;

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
	};

	/**
	 * Codes 801 to 804 are specific to this service; SUCCESS is 0.
	 */
	public static enum ReturnCode implements IIdeServiceReturnCode {
		ERROR__IO__SCRATCH_FILE                 (801, UiMessages.SetupService_Error_CubeScratchFile_IO_Text),                   //$NON-NLS-1$
		ERROR__CUBESCRATCHFILE__BADLYFORMED     (802, UiMessages.SetupService_Error_CubeScratchFile_BadlyFormed_Text),          //$NON-NLS-1$
		ERROR__CUBESCRATCHFILE__UNSUPPORTED     (803, UiMessages.SetupService_Error_CubeScratchFile_Unsupported_Text),          //$NON-NLS-1$

		ERROR__PROJECT__NOTEXIST                (804, UiMessages.ProjectSetupService_Error_Project_NotExist_Text),              //$NON-NLS-1$

		SUCCESS(0)
		;

		private int code;
		private String message;

		private ReturnCode(int code) {			this(code, null);		}
		private ReturnCode(int code, String message) {
			this.code = Integer.valueOf(code);
			this.message= message;
		}

		@Override
		public int getReturnCode() {            return this.code;       }
		@Override
		public String getMessage() {    return message==null ? toString() : message;    }
	};


	/**
	 * Built once and shared by every instance. Option keys come from UiMessages through Options.
	 */
	private static final Set<IdeServiceOption> optionSet = new HashSet<IdeServiceOption>() {
		{
			add(new IdeServiceOption(Options.CUBE_SCRATCH_FILE.getKey(), Options.CUBE_SCRATCH_FILE.getShortKey(), false, false, false, UiMessages.CleanupService_OptionUsage_CubeScratchFile_Text)); //$NON-NLS-1$
		}
	};

	private Logger logger;


	public CleanupRcpService() {
	//Constructor
	}


	@Override
	public String getKey() {
		return UiMessages.CleanupService_OptionKeyPlain_Service_Text;
	}
	@Override
	public String getDescription() {
		return UiMessages.CleanupService_Description_Text;
	}
	@Override
	public Set<IdeServiceOption> getOptionSet() {
		return optionSet;
	}

	@Override
	public IdeServiceReturnData run(Logger logger, Map<IdeServiceOption, Object> argsMap, Object ...objects) {
		// Kept in a field so the helper steps log to the caller's logger. Each run replaces the
		// previous one.
		this.logger= logger;

		File cubeScratchFile= new File((String)argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey())));
		// Checked before parsing so a missing or unreadable path is reported with the raw option
		// value instead of a parse error.
		if ((cubeScratchFile != null) && (cubeScratchFile.exists()) && (cubeScratchFile.canRead()))
			return doCleanup(cubeScratchFile);
		else
			//IO error or File not found
			//Error, related primary input file cannot be read or does not exist.
			return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__IO__SCRATCH_FILE, argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey())));
	}

	/**
	 * Perform the cleanup operation related the processing of the cube scratch file.
	 *
	 * On exit, if no error are detected, we have the following state (the next to come must succeed):
	 * - IProjects have been cleaned up.
	 *
	 * @param cubeScratchFile.
	 * @return
	 */
	private IdeServiceReturnData doCleanup(File cubeScratchFile) {
		/* 1) Parse and check the cube scratch file */

		ICubeScratchFileParser cubeScratchFileParser = null;
		ICubeScratchFileChecker.ReturnCode checkStatus;

		try {
			// Parse
			cubeScratchFileParser= CubeScratchFileParserFactory.createCubeScratchFileParser(cubeScratchFile);
			// Check
			checkStatus= CubeScratchFileCheckerFactory.createCubeScratchFileChecker(logger, cubeScratchFileParser).check(true);
		} catch (CoreException ce) {
			// Parse and check failures both end here. CoreException is reported as a badly formed
			// file, and IOException as an IO error naming the file.
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), ce);
			// Exit on CoreException
			// TODO : CoreException does not necessarily correspond to a bad format problem in general
			return  IIdeService.exitOnError(logger, ReturnCode.ERROR__CUBESCRATCHFILE__BADLYFORMED);
		} catch (ParserConfigurationException | SAXException se) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), se);
			// Exit on parsing exception
			return  IIdeService.exitOnError(logger, ReturnCode.ERROR__CUBESCRATCHFILE__BADLYFORMED);
		} catch (IOException ioe) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), ioe);
			// Exit on IOException
			return  IIdeService.exitOnError(logger, ReturnCode.ERROR__IO__SCRATCH_FILE, cubeScratchFile.toString());
		}

		// Any checker code other than SUCCESS is returned unchanged rather than mapped to this
		// service's codes.
		if (! checkStatus.equals(ICubeScratchFileChecker.ReturnCode.SUCCESS))
			return  IIdeService.exitOnError(logger, checkStatus);


		/* 2) Create an adapter of the relevant parsed data */

		IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapter = null;
		try {
			// Adapter failure is reported as unsupported content, distinct from a badly formed
			// file.
			cubeScratchFileParserIdeAdapter= new CubeScratchFileParserIdeAdapter(cubeScratchFileParser);
		} catch (CoreException ce) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), ce);
			//Exit on CoreException
			//TODO : Need to improve the traceability of the error
			return  IIdeService.exitOnError(logger, ReturnCode.ERROR__CUBESCRATCHFILE__UNSUPPORTED);
		}


		/* 3) Try to get IProject */

		IProject project= null;
		String  projectName= cubeScratchFileParserIdeAdapter.getRootProjectName();
		// Repository path is the workspace path plus the root project repository, e.g. "/ws" and
		// "proj" give "/ws/proj". The tree lookup and the recovery below use the same path.
		String  projectRepository= cubeScratchFileParserIdeAdapter.getWorkspacePath()+ File.separator+ cubeScratchFileParserIdeAdapter.getRootProjectRepository();
		try {
			project= ProjectUtilities.getProject(projectRepository, projectName);
		} catch (CoreException ce) {
			MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), ce);
			// The reported location is the workspace root, not the computed repository path.
			return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__PROJECT__NOTEXIST, projectName, ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		}


		/* 4) Get the potential target object out of the cube scratch file */

		ITargetObject target= null;
		Mcu mcu= cubeScratchFileParserIdeAdapter.getMcu();
		Board board= cubeScratchFileParserIdeAdapter.getBoard();
		// A board takes precedence over the MCU when the adapter gives both.
		target= (board != null) ? board : mcu;


		/* 5) Get the project tree to be setup */

		HierarchicalProjectTree projectTree= null;
		projectTree= HierarchicalProjectTreeSetupService.getProjectTree(
						new HierarchicalProjectTreeInputs(
							projectRepository,
							cubeScratchFileParserIdeAdapter.getRootProjectName(),
							target,
							cubeScratchFileParserIdeAdapter.isTargetTrustZoneDisabled(),
							cubeScratchFileParserIdeAdapter.isTargetMultiCpuDisabled()),
						true);


		/* 6) Check project relationships, compare the tree we have with the 'expected' and 'recovered' one */
		if (projectTree != null) {
			// One project of the expected tree that is absent from the workspace is enough to
			// replace the whole tree with the one recovered from the repository path. The loop
			// stops at the first absent project.
			for (IProject projectItem : projectTree.getProjects())
				if (! projectItem.exists())
					{ projectTree= HierarchicalProjectTreeRecoveryHelper.getProjectTree(projectRepository); break; }
		} else
			projectTree= HierarchicalProjectTreeRecoveryHelper.getProjectTree(projectRepository);
		// A missing tree ends the run here, before the scratch file is deleted, so the file stays
		// on disk. Below, the file is deleted unless the debug variable equals "true" in any
		// letter case; an unset variable counts as false.
		if (projectTree == null) {
			//Error, we have nothing to setup...
			return  IIdeService.exitOnError(logger, ReturnCode.ERROR__PROJECT__NOTEXIST, cubeScratchFileParserIdeAdapter.getRootProjectName(), ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		}


		/* 7) Done with CubeScratchFile, just remove it unless in debug mode. On error continue anyway... */
		//If we failed before we don't come up to here
		if (! Boolean.parseBoolean(System.getenv(ENV_CUBEIDE_SERVICES_DEBUG_MODE)))
			cubeScratchFile.delete();


		/* Process the cleanup */

		return doCleanup(project, target, cubeScratchFileParserIdeAdapter);
	}


	private IdeServiceReturnData doCleanup(IProject project, ITargetObject target, IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapter) {
		/*                             */
		/* Cleanup IProject if exists  */
		/*                             */

		try {
			// Failure here is only logged. The service still returns SUCCESS.
			ProjectUtilities.removeProjectOrphanLinkResources(project, true);
		} catch (CoreException ce) {
			// Minor issue, only logged
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), ce);
		}


		return  IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
	}

}
