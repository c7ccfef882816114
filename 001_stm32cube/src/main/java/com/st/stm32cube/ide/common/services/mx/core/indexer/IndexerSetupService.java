package com.st.stm32cube.ide.common.services.mx.core.indexer;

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
 * Service which enable the indexer on an existing project.
 */
public class IndexerSetupService extends IdeServiceAbstract
{
	/*
	 * Options
	 */

	private enum Options
	{
		/**
		 * The only option; the service reads it by its long key, and IdeServiceOption is also
		 * given the short key.
		 */
		CUBE_SCRATCH_FILE(
				UiMessages.IndexerService_OptionKeyPlain_CubeScratchFile_Text,
				UiMessages.IndexerService_OptionKeyShort_CubeScratchFile_Text);

		private String key;

		private String shortKey;

		/**
		 * Leaves shortKey null, so getShortKey returns null for constants built with this
		 * constructor.
		 */
		private Options(String key)
		{
			this.key = key;
		}

		private Options(String key,
				String shortKey)
		{
			this.key = key;
			this.shortKey = shortKey;
		}

		public String getKey()
		{
			return key;
		}

		public String getShortKey()
		{
			return shortKey;
		}
	}

	/** Error codes returned by the setup service. */
	public enum ReturnCode implements IIdeServiceReturnCode
	{
		/**
		 * Codes are in the 800 range, apart from the link-script service's 600 range; SUCCESS is
		 * 0.
		 */
		ERROR__IO__SCRATCH_FILE(
				801,
				UiMessages.SetupService_Error_CubeScratchFile_IO_Text),
		ERROR__CUBESCRATCHFILE__BADLYFORMED(
				802,
				UiMessages.SetupService_Error_CubeScratchFile_BadlyFormed_Text),
		ERROR__CUBESCRATCHFILE__UNSUPPORTED(
				803,
				UiMessages.SetupService_Error_CubeScratchFile_Unsupported_Text),
		ERROR__PROJECT__NOTEXIST(
				804,
				UiMessages.ProjectSetupService_Error_Project_NotExist_Text),
		SUCCESS(0);

		private int code;

		private String message;

		private ReturnCode(int code)
		{
			this(code,
					null);
		}

		private ReturnCode(int code,
				String message)
		{
			this.code = code;
			this.message = message;
		}

		public int getReturnCode()
		{
			return code;
		}

		public String getMessage()
		{
			// Without a message, the constant name is returned, so SUCCESS reports "SUCCESS".
			if(message == null)
			{
				return this.toString();
			}
			else
			{
				return message;
			}
		}
	}

	/*
	 * Static members
	 */

	/** Supported options. */
	private static final Set<IdeServiceOption> optionSet = new HashSet<IdeServiceOption>()
	{
		{
			add(new IdeServiceOption(
					Options.CUBE_SCRATCH_FILE.getKey(),
					Options.CUBE_SCRATCH_FILE.getShortKey(),
					false,
					false,
					false,
					UiMessages.IndexerService_OptionUsage_CubeScratchFile_Text));
		}
	};

	/*
	 * Members
	 */

	/** Console logger. */
	private Logger logger;

	public IndexerSetupService()
	{
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.st.stm32cube.ide.common.services.core.IdeServiceAbstract#getKey()
	 */
	@Override
	public String getKey()
	{
		return UiMessages.IndexerService_OptionKeyPlain_Service_Text;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.st.stm32cube.ide.common.services.core.IIdeService#getDescription()
	 */
	@Override
	public String getDescription()
	{
		return UiMessages.IndexerService_Description_Text;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.st.stm32cube.ide.common.services.core.IdeServiceAbstract#getOptionSet()
	 */
	@Override
	public Set<IdeServiceOption> getOptionSet()
	{
		return optionSet;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.st.stm32cube.ide.common.services.core.IIdeService# run(org.apache.log4j.Logger,
	 * java.util.Map, java.lang.Object[])
	 */
	@Override
	public IdeServiceReturnData run(Logger logger,
			Map<IdeServiceOption, Object> argsMap,
			Object... objects)
	{
		// Kept in a field because doSetupIndexer uses it; each run call overwrites it.
		this.logger = logger;

		/*
		 * Retrieve the path to the scratch file
		 */

		// Retrieve the value given by option
		File cubeScratchFile = new File((String) argsMap.get(getOption(Options.CUBE_SCRATCH_FILE
				.getKey())));

		// Check the scratch file exist and is readable
		if(cubeScratchFile == null || !cubeScratchFile.exists() || !cubeScratchFile.canRead())
		{
			// The error quotes the option value as given, not the resolved File.
			return IdeServiceReturnData
					.logExit(logger,
							ReturnCode.ERROR__IO__SCRATCH_FILE,
							argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey())));
		}

		return doSetupIndexer(cubeScratchFile);

	}

	/**
	 * Process to enable the indexer on the existing projects.
	 * 
	 * @param cubeScratchFile
	 *            Cube scratch file.
	 * @return
	 * 		The status of process.
	 */
	private IdeServiceReturnData doSetupIndexer(File cubeScratchFile)
	{
		/*
		 * Parse and check model 1
		 */

		ICubeScratchFileParser cubeScratchFileParser = null;
		// Only assigned inside the try; every catch returns, so it is always set when checked
		// below.
		ICubeScratchFileChecker.ReturnCode checkStatus;

		// Create scratch parser witch is able to understand the given file
		try
		{
			// The checker runs with true here; the link-script service runs it with false.
			cubeScratchFileParser = CubeScratchFileParserFactory
					.createCubeScratchFileParser(cubeScratchFile);

			// Check the scratch file is not badly formed and supported
			checkStatus = CubeScratchFileCheckerFactory
					.createCubeScratchFileChecker(logger,
							cubeScratchFileParser)
					.check(true);
		}
		catch(CoreException e)
		{
			// A CoreException from the parser factory or the checker is reported as a badly formed
			// file.
			MCULoggerPlugin
					.logException(MxIdeServicesPlugin.getUniqueIdentifier(),
							e);
			return IIdeService
					.exitOnError(logger,
							ReturnCode.ERROR__CUBESCRATCHFILE__BADLYFORMED);
		}
		catch(ParserConfigurationException | SAXException e)
		{
			// XML parser setup and parse failures give the same badly formed code.
			MCULoggerPlugin
					.logException(MxIdeServicesPlugin.getUniqueIdentifier(),
							e);
			return IIdeService
					.exitOnError(logger,
							ReturnCode.ERROR__CUBESCRATCHFILE__BADLYFORMED);
		}
		catch(IOException e)
		{
			// Only I/O failures give the I/O code, and that error carries the file path.
			MCULoggerPlugin
					.logException(MxIdeServicesPlugin.getUniqueIdentifier(),
							e);
			return IIdeService
					.exitOnError(logger,
							ReturnCode.ERROR__IO__SCRATCH_FILE,
							cubeScratchFile.toString());
		}

		// Check cube scratch file there is no error
		if(!checkStatus.equals(ICubeScratchFileChecker.ReturnCode.SUCCESS))
		{
			// The checker's own return code is passed on unchanged, not mapped to this service's
			// codes.
			return IIdeService.exitOnError(logger,
					checkStatus);
		}

		/*
		 * Retrieve the primary model
		 */

		IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapter = null;

		try
		{
			// The file already passed the check, so a failure here is reported as unsupported
			// content rather than bad format.
			cubeScratchFileParserIdeAdapter = new CubeScratchFileParserIdeAdapter(cubeScratchFileParser);
		}
		catch(CoreException e)
		{
			MCULoggerPlugin
					.logException(MxIdeServicesPlugin.getUniqueIdentifier(),
							e);
			return IIdeService
					.exitOnError(logger,
							ReturnCode.ERROR__CUBESCRATCHFILE__UNSUPPORTED);
		}

		/*
		 * Retrieve the root Eclipse project
		 */

		// Get references required to retrieve the eclipse project
		IProject project = null;
		String projectName = cubeScratchFileParserIdeAdapter.getRootProjectName();
		String workspacePath = cubeScratchFileParserIdeAdapter.getWorkspacePath();
		String repository = cubeScratchFileParserIdeAdapter.getRootProjectRepository();
		// The repository is resolved under the workspace path, e.g. "/ws" + "/" + "app" gives
		// "/ws/app". It is used both to find the root project and as the project tree location.
		String projectRepository = workspacePath + File.separator + repository;

		// Retrieve existing project
		try
		{
			// The found project is not used further; only the failure matters, and it is reported
			// as a missing root project.
			project = ProjectUtilities.getProject(projectRepository,
					projectName);
		}
		catch(CoreException e)
		{
			MCULoggerPlugin
					.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(),
							e);

			// The root project is not existing when it should
			return IdeServiceReturnData
					.logExit(logger,
							ReturnCode.ERROR__PROJECT__NOTEXIST,
							projectName,
							ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		}

		/*
		 * Retrieve the hierarchical project tree
		 */
		ITargetObject target = null;

		// Get primary inputs
		Mcu mcu = cubeScratchFileParserIdeAdapter.getMcu();
		// A board, when present, takes precedence over the MCU as the tree target.
		Board board = cubeScratchFileParserIdeAdapter.getBoard();

		// Consider primary inputs to build project tree
		if(board != null)
		{
			target = board;
		}
		else
		{
			target = mcu;
		}

		// Retrieve the corresponding project tree
		HierarchicalProjectTree projectTree = null;

		projectTree = HierarchicalProjectTreeSetupService.getProjectTree(
				new HierarchicalProjectTreeInputs(projectRepository,
						cubeScratchFileParserIdeAdapter.getRootProjectName(),
						target,
						cubeScratchFileParserIdeAdapter.isTargetTrustZoneDisabled(),
						cubeScratchFileParserIdeAdapter.isTargetMultiCpuDisabled()),
				true);

		// A tree from the setup service is kept only if all its projects exist; otherwise, or when
		// none is returned, it is rebuilt from the repository.
		if(projectTree != null)
		{
			// If there is at least one not opened project, force re-computation of project tree

			for(IProject treeProject : projectTree.getProjects())
			{
				// exists() tests presence in the workspace, not whether the project is open.
				if(!treeProject.exists())
				{
					projectTree = HierarchicalProjectTreeRecoveryHelper.getProjectTree(projectRepository);
					// One missing project is enough to rebuild the whole tree, so the loop stops
					// there.
					break;
				}
			}
		}
		else
		{
			projectTree = HierarchicalProjectTreeRecoveryHelper.getProjectTree(projectRepository);
		}

		// Project tree not existing
		if(projectTree == null)
		{
			// Reached only when both the setup service and the recovery helper returned no tree.
			return IIdeService
					.exitOnError(logger,
							ReturnCode.ERROR__PROJECT__NOTEXIST,
							cubeScratchFileParserIdeAdapter.getRootProjectName(),
							ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		}

		return doSetupIndexer(projectTree);
	}

	/**
	 * Enables the indexer on the application projects of the project tree.
	 *
	 * @param projectTree
	 *            Hierarchical project tree.
	 * @return
	 * 		The status of process.
	 */
	private IdeServiceReturnData doSetupIndexer(HierarchicalProjectTree projectTree)
	{
		// Only application projects get the indexer; a tree without any still ends in SUCCESS.
		for(IProject project : projectTree.getApplicationProjects())
		{
			ProjectUtilities
					.enableIndexer(project,
							1);
		}

		return IIdeService
				.exitOnSuccess(null,
						ReturnCode.SUCCESS);
	}

}
