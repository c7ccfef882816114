/*
 * Runs the device tree setup step from a cube scratch file. `run` takes the file path from the
 * option map and checks that the file exists and is readable. `doResourcesSetup` then parses the
 * file, checks it with `check(false)`, and wraps the parsed data in an IDE adapter. It hands the
 * adapter to `DeviceTreeSetupRcpServiceProcess` only when the parsed file names a device tree
 * repository, and otherwise reports success. `run` stores the caller's logger in a field that
 * `doResourcesSetup` reads, so `run` is the entry point.
 */
package com.st.stm32cube.ide.common.services.mx.core.devicetree;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.adapted.core.devicetree.DeviceTreeSetupRcpServiceProcess;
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

public class DeviceTreeSetupRcpService extends IdeServiceAbstract {

	/**
	 * Holds the service's only option, the scratch file path. `optionSet` is built from its key
	 * and short key, and `run` uses the same key to look up the argument through `getOption`.
	 */
	private static enum Options {
		CUBE_SCRATCH_FILE(UiMessages.SetupService_OptionKeyPlain_CubeScratchFile_Text, UiMessages.SetupService_OptionKeyShort_CubeScratchFile_Text),  //$NON-NLS-1$;
		;

		private String key;
		private String shortKey;

		/**
		 * This constructor leaves `shortKey` null. No constant here uses it.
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
	};

	/**
	 * Codes 701 to 703 identify this service's errors. `getMessage` falls back to the constant
	 * name when no message is given, so `SUCCESS.getMessage()` returns "SUCCESS".
	 */
	public static enum ReturnCode implements IIdeServiceReturnCode {

		SUCCESS(0),

		ERROR__IO__SCRATCH_FILE                 (701, UiMessages.SetupService_Error_CubeScratchFile_IO_Text),                   //$NON-NLS-1$
		ERROR__CUBESCRATCHFILE__BADLYFORMED     (702, UiMessages.SetupService_Error_CubeScratchFile_BadlyFormed_Text),          //$NON-NLS-1$
		ERROR__CUBESCRATCHFILE__UNSUPPORTED     (703, UiMessages.SetupService_Error_CubeScratchFile_Unsupported_Text),          //$NON-NLS-1$

		;

		private int code;
		private String message;

		private ReturnCode(int code) {			this(code, null);		}
		private ReturnCode(int code, String message) {
			// `Integer.valueOf` boxes the value and the assignment unboxes it into the int field,
			// so the stored code equals the argument.
			this.code= Integer.valueOf(code);
			this.message= message;
		}

		@Override
		public int getReturnCode() {            return this.code;       }
		@Override
		public String getMessage() {    return message== null ?  toString() : message;    }

	};


	/**
	 * Built with double-brace initialization, which creates an anonymous `HashSet` subclass
	 * holding one option. `getOptionSet` returns this same shared static instance.
	 */
	private static final Set<IdeServiceOption> optionSet = new HashSet<IdeServiceOption>() {
		{
			add(new IdeServiceOption(Options.CUBE_SCRATCH_FILE.getKey(), Options.CUBE_SCRATCH_FILE.getShortKey(), false, false, false, UiMessages.SetupService_OptionUsage_CubeScratchFile_Text)); //$NON-NLS-1$
		}
	};

	/**
	 * Assigned by `run` on each call and read by `doResourcesSetup` for the checker and for error
	 * reporting.
	 */
	private Logger logger;


	public DeviceTreeSetupRcpService() {
	//Constructor
	}


	@Override
	public String getKey() {
		return UiMessages.DeviceTreeSetupService_OptionKeyPlain_Service_Text;
	}
	@Override
	public String getDescription() {
		return UiMessages.DeviceTreeSetupService_Description_Text;
	}
	@Override
	public Set<IdeServiceOption> getOptionSet() {
		return optionSet;
	}

	@Override
	public IdeServiceReturnData run(Logger logger, Map<IdeServiceOption, Object> argsMap, Object ...objects) {
		this.logger= logger;

		// The option value is cast to `String` and used as the file path. The error branch reports
		// the raw argument value rather than the `File`.
		File cubeScratchFile= new File((String)argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey())));
		if ((cubeScratchFile != null) && (cubeScratchFile.exists()) && (cubeScratchFile.canRead()))
			return doResourcesSetup(cubeScratchFile);
		else
			//IO error or File not found
			//Error, related primary input file cannot be read or does not exist.
			return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__IO__SCRATCH_FILE, argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey())));
	}


	/**
	 * Perform the resources setup process related the processing of the cube scratch file.
	 *
	 * @param cubeScratchFile.
	 * @return
	 */
	private IdeServiceReturnData doResourcesSetup(File cubeScratchFile) {
		/* 1) Parse and check the cube scratch file */

		ICubeScratchFileParser cubeScratchFileParser = null;
		// Every exception path below returns, so by the equality test this holds the checker's
		// result.
		ICubeScratchFileChecker.ReturnCode checkStatus= null;

		// The parser is created first because the checker reads from it. `CoreException` and XML
		// parser failures both map to `BADLYFORMED`. An `IOException` maps to the IO code with the
		// file path.
		try {
			// Parse
			cubeScratchFileParser= CubeScratchFileParserFactory.createCubeScratchFileParser(cubeScratchFile);
			// Check
			checkStatus= CubeScratchFileCheckerFactory.createCubeScratchFileChecker(logger, cubeScratchFileParser).check(false);
		} catch (CoreException ce) {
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

		// A failing checker code is passed to `exitOnError` as it is, so the caller can receive an
		// `ICubeScratchFileChecker` code instead of one from this enum.
		if (! checkStatus.equals(ICubeScratchFileChecker.ReturnCode.SUCCESS))
			return  IIdeService.exitOnError(logger, checkStatus);


		/* 2) Create an adapter of the relevant parsed data */

		IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapter = null;
		// A `CoreException` while building the adapter maps to `UNSUPPORTED`. After this step, a
		// null device tree repository in the parsed file means there is nothing to set up, and the
		// method returns `SUCCESS` without running the process.
		try {
			cubeScratchFileParserIdeAdapter= new CubeScratchFileParserIdeAdapter(cubeScratchFileParser);
		} catch (CoreException ce) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), ce);
			//Exit on CoreException
			//TODO : Need to improve the traceability of the error
			return  IIdeService.exitOnError(logger, ReturnCode.ERROR__CUBESCRATCHFILE__UNSUPPORTED);
		}

		/* Process the resources setup, only when a device tree repository is given */

		if (cubeScratchFileParser.getDeviceTreeRepository() != null) 
			return new DeviceTreeSetupRcpServiceProcess().run(logger, cubeScratchFileParserIdeAdapter);
		else
			return  IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
	}

}
