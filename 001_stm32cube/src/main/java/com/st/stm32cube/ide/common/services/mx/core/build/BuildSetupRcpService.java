/*
 * Runs a build-setup command: it checks the build type and scratch-file options, parses and checks
 * the scratch file, and hands the parser to BuildSetupRcpServiceProcess together with the build
 * type. run stores the caller's logger in a field that doBuildSetup reads afterwards, so
 * doBuildSetup relies on run having set it first. Each early exit returns IdeServiceReturnData
 * carrying one of the codes 401 to 404 from ReturnCode, or the checker's own code. On success the
 * result comes straight from BuildSetupRcpServiceProcess.
 */
package com.st.stm32cube.ide.common.services.mx.core.build;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.adapted.core.build.BuildSetupRcpServiceProcess;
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
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities.BuildType;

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
 * Service for setting up the build settings of projects from a CubeMX scratch file.
 *   The scratch file is parsed and checked, then handed over to BuildSetupRcpServiceProcess.
 */
public class BuildSetupRcpService extends IdeServiceAbstract {

	// Defined locally
	private enum Options {
		/**
		 * Only the long form is given here, so this constant's shortKey stays null.
		 */
		BUILD_TYPE (UiMessages.BuildSetupService_OptionKeyPlain_BuildType_Text),
		CUBE_SCRATCH_FILE (UiMessages.SetupService_OptionKeyPlain_CubeScratchFile_Text, UiMessages.SetupService_OptionKeyShort_CubeScratchFile_Text)
		;

		/**
		 * Long form of the option; run passes it to getOption to find the matching entry in
		 * argsMap.
		 */
		private String key;
		private String shortKey;
        
		/**
		 * Definition of the option only by the long form (without shortKey)
		 * @param key
		 */
		Options(String key) {
			this.key = key;
		}

		/**
		 * Definition of the option by using both long (i.e. key) and short forms
		 * @param key
		 * @param shortKey
		 */
		Options(String key, String shortKey) {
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
	 * Return code
	 *   specific to BuildSetupRcpService: ReturnCode (key option usage etc.) from 401 to 404
	 */
	public enum ReturnCode implements IIdeServiceReturnCode {

		/** No error: success of operation */
		SUCCESS (0)
		, ERROR__IO__SCRATCH_FILE (401, UiMessages.SetupService_Error_CubeScratchFile_IO_Text)
		, ERROR__CUBESCRATCHFILE__BADLYFORMED (402, UiMessages.SetupService_Error_CubeScratchFile_BadlyFormed_Text)
		, ERROR__CUBESCRATCHFILE__UNSUPPORTED (403, UiMessages.SetupService_Error_CubeScratchFile_Unsupported_Text)
		, ERROR__USAGE__BUILDTYPE_UNSUPPORTED (404, UiMessages.BuildSetupService_Error_Build_TypeNotSupported_Text)
		;

		/**
		 * The int is boxed by Integer.valueOf and unboxed again on assignment, so the stored value
		 * equals the constructor argument.
		 */
		private int code;
		private String message;

		ReturnCode(int code) {
			this(code, null);
		}

		ReturnCode(int code, String message) {
			this.code = Integer.valueOf(code);
			this.message = message;
		}
		
		@Override
		public int getReturnCode() {
			return code;
		}
		
		@Override
		public String getMessage() {
			// SUCCESS is the only constant built without a message, so for it this falls back to
			// the constant name "SUCCESS".
			if (message == null) {
				return this.toString();
			} 
			return message;
		}
		
	}

	/**
	 * Built once and shared by every instance; getOptionSet returns this same set. BUILD_TYPE is
	 * optional and CUBE_SCRATCH_FILE mandatory; both take a value, which run reads as a String.
	 */
	private static final Set<IdeServiceOption> optionSet = new HashSet<IdeServiceOption>() {{
	    // The usage text is filled with the keys from BuildType.getSupportedKeys, so it lists the
	    // same keys that BuildType.fromKey is asked to match in run.
	    add( new IdeServiceOption (Options.BUILD_TYPE.getKey(),
	                               true, // optional
	                               false, // isBoolean
	                               false, // multiple
	                               String.format(UiMessages.BuildSetupService_OptionUsage_BuildType_Text, BuildSetupUtilities.BuildType.getSupportedKeys())
	             ));
	    // The scratch-file option is registered with both its long and short keys and is marked as
	    // not optional.
	    add( new IdeServiceOption (Options.CUBE_SCRATCH_FILE.getKey(), 
	                               Options.CUBE_SCRATCH_FILE.getShortKey(),
	                               false, // optional
	                               false, // isBoolean
	                               false, // multiple
	                               UiMessages.SetupService_OptionUsage_CubeScratchFile_Text
	            ));
	}};
	
	/**
	 * Set on each call to run and read by doBuildSetup, so the logger of the latest run call is
	 * the one used.
	 */
	private Logger logger;

	@Override
    public String getKey() {
        // Key under which this service is selected, taken from UiMessages.
        return UiMessages.BuildSetupService_OptionKeyPlain_Service_Text;
    }

    @Override
    public String getDescription() {
        return UiMessages.BuildSetupService_Description_Text;
    }

    @Override
    public Set<IdeServiceOption> getOptionSet() {
        return optionSet;
    }

	@Override
	public IdeServiceReturnData run(Logger logger, Map<IdeServiceOption, Object> argsMap, Object... objects) {
		this.logger = logger;
		
		// get BuildType if option provided
		BuildType buildType = null;
		// When the option is absent, buildType stays null and is forwarded as null to
		// BuildSetupRcpServiceProcess. When a value is given but BuildType.fromKey returns null
		// for it, the call stops with code 404 and the raw value.
		if (argsMap.get(getOption(Options.BUILD_TYPE.getKey())) != null) {
			buildType = BuildType.fromKey(( String ) argsMap.get(getOption(Options.BUILD_TYPE.getKey())));
		    if (buildType == null) {
		    	return IdeServiceReturnData.logExit(logger, 
		    			                            ReturnCode.ERROR__USAGE__BUILDTYPE_UNSUPPORTED, 
		    			                            ( String ) argsMap.get(getOption(Options.BUILD_TYPE.getKey()))
		    		   );
		    }
		}
		// The path must exist and be readable before any parsing starts; otherwise the call exits
		// with code 401 and the raw option value.
		File cubeScratchFile = new File( ( String ) argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey())));
		if (cubeScratchFile == null || !cubeScratchFile.exists() || !cubeScratchFile.canRead() ) {
		    return IdeServiceReturnData.logExit(logger, 
		                                        ReturnCode.ERROR__IO__SCRATCH_FILE,
		                                        argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey()))
		           );
		}

		// Only reached when the build type, if given, is supported and the scratch file is
		// readable.
		return doBuildSetup(buildType, cubeScratchFile);
	}

	/**
	 * Check and Parse the scratch file at first;
	 * Then wrap it within a IdeAdpted object in order to submit it to BuildSetupRcpServiceProcess
	 * 
	 * @param buildType 
	 * @param cubeScratchFile
	 * @return
	 */
	private IdeServiceReturnData doBuildSetup (BuildType buildType, File cubeScratchFile) {
		
        ICubeScratchFileParser cubeScratchFileParser = null;
		ICubeScratchFileChecker.ReturnCode checkStatus;
		try {
			// The parser is created first because the checker is built from it. The checker's
			// status decides, below, whether the same parser gets wrapped.
			cubeScratchFileParser = CubeScratchFileParserFactory.createCubeScratchFileParser(cubeScratchFile);
		    checkStatus = CubeScratchFileCheckerFactory.createCubeScratchFileChecker(logger, cubeScratchFileParser).
		    		check(false);
		} catch (CoreException e) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
			return IIdeService.exitOnError(logger, ReturnCode.ERROR__CUBESCRATCHFILE__BADLYFORMED);
		} catch (ParserConfigurationException | SAXException e) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
			return IIdeService.exitOnError(logger, ReturnCode.ERROR__CUBESCRATCHFILE__BADLYFORMED);
		} catch (IOException e) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
			return IIdeService.exitOnError(logger, 
					                             ReturnCode.ERROR__IO__SCRATCH_FILE,
					                             cubeScratchFile.toString()
			       );
		}
		// Any checker status other than SUCCESS is returned unchanged, so the caller can get a
		// checker code instead of one from this class's ReturnCode.
		if (!checkStatus.equals(ICubeScratchFileChecker.ReturnCode.SUCCESS)) {
			return IIdeService.exitOnError(logger, checkStatus);
		}
		
		/**
		 * wrap the parser object into a IdeAdapter style object
		 */
		IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapterIdeAdapter = null;
		try {
		    // The adapter is built only after the check succeeds. A CoreException here means the
		    // file parsed but could not be adapted, reported as 403.
		    cubeScratchFileParserIdeAdapterIdeAdapter = new CubeScratchFileParserIdeAdapter(cubeScratchFileParser);
		} catch (CoreException e) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
			return IIdeService.exitOnError(logger, ReturnCode.ERROR__CUBESCRATCHFILE__UNSUPPORTED);
		}

		// A new process object is created for every call, and its result is returned to the caller
		// without change.
		return new BuildSetupRcpServiceProcess().run(logger, 
		                                             buildType,
		                                             cubeScratchFileParserIdeAdapterIdeAdapter 
		                                            );
	}

	
}
