package com.st.stm32cube.ide.common.services.mx.core.linkscript;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.adapted.core.linkscript.LinkScriptSetupRcpServiceProcess;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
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
import org.eclipse.core.runtime.CoreException;
import org.xml.sax.SAXException;

/**
 * Service which configures the active link scripts of applicable projects of a given existing project
 * tree, on the basis of the model given by the cube scratch file.
 */
public class LinkScriptSetupRcpService extends IdeServiceAbstract
{
	/*
	 * Options
	 */

	/** Option keys. */
	private enum Options
	{
		/**
		 * Uses the shared SetupService option keys, not keys specific to this service.
		 */
		CUBE_SCRATCH_FILE(
				UiMessages.SetupService_OptionKeyPlain_CubeScratchFile_Text,
				UiMessages.SetupService_OptionKeyShort_CubeScratchFile_Text);

		private String key;

		private String shortKey;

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
		 * Codes are in the 600 range; SUCCESS is 0.
		 */
		SUCCESS(0),
		ERROR__IO__SCRATCH_FILE(
				601,
				UiMessages.SetupService_Error_CubeScratchFile_IO_Text),
		ERROR__CUBESCRATCHFILE__BADLYFORMED(
				602,
				UiMessages.SetupService_Error_CubeScratchFile_BadlyFormed_Text),
		ERROR__CUBESCRATCHFILE__UNSUPPORTED(
				603,
				UiMessages.SetupService_Error_CubeScratchFile_Unsupported_Text);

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
					UiMessages.SetupService_OptionUsage_CubeScratchFile_Text));
		}
	};

	/*
	 * Members
	 */

	/** Console logger. */
	private Logger logger;

	public LinkScriptSetupRcpService()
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
		return UiMessages.LinkScriptSetupService_OptionKeyPlain_Service_Text;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.st.stm32cube.ide.common.services.core.IIdeService#getDescription()
	 */
	@Override
	public String getDescription()
	{
		return UiMessages.LinkScriptSetupService_Description_Text;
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
		// Kept in a field because doLinkSetup uses it; each run call overwrites it.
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

		// Perform link section setup from Cube scratch file
		return doLinkSetup(cubeScratchFile);
	}

	/**
	 * Checks the cube scratch file and builds the primary inputs before running the setup process.
	 * 
	 * @param cubeScratchFile
	 *            Cube scratch file.
	 * @return
	 * 		The status of process.
	 */
	private IdeServiceReturnData doLinkSetup(File cubeScratchFile)
	{
		/*
		 *  Parse and check model 1
		 */

		ICubeScratchFileParser cubeScratchFileParser = null;
		// Only assigned inside the try; every catch returns, so it is always set when checked
		// below.
		ICubeScratchFileChecker.ReturnCode checkStatus;

		// Create scratch file parser witch is able to understand the given file
		try
		{
			// The checker runs with false here; the indexer service runs it with true.
			cubeScratchFileParser = CubeScratchFileParserFactory
					.createCubeScratchFileParser(cubeScratchFile);

			// Check the scratch file is not badly formed and supported
			checkStatus = CubeScratchFileCheckerFactory
					.createCubeScratchFileChecker(logger,
							cubeScratchFileParser)
					.check(false);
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
			return IIdeService
					.exitOnError(logger,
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
		 * Process with the IDE agnostic adapter
		 */

		LinkScriptSetupRcpServiceProcess processService = new LinkScriptSetupRcpServiceProcess();

		// Project lookup and link script setup are left to the process class, and its return data
		// is returned as is; this service does no project tree lookup itself.
		return processService.run(logger,
				cubeScratchFileParserIdeAdapter);
	}

}
