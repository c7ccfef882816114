package com.st.stm32cube.ide.common.services.mx.core.build;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.adapted.core.build.BuildUpdateRcpServiceProcess;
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
 * Service for updating the build settings of the given project configurations from a CubeMX scratch file.
 *   The scratch file is parsed and checked, then handed over to BuildUpdateRcpServiceProcess
 *   together with the configuration candidates passed in by the caller.
 */
public class BuildUpdateRcpService extends IdeServiceAbstract {

	// Defined locally
	private enum Options {
		/**
		 * BUILD_TYPE has only a long key, so its shortKey stays null.
		 */
		BUILD_TYPE (UiMessages.BuildUpdateService_OptionKeyPlain_BuildType_Text),
		CUBE_SCRATCH_FILE (UiMessages.UpdateService_OptionKeyPlain_CubeScratchFile_Text, UiMessages.UpdateService_OptionKeyShort_CubeScratchFile_Text),
		;
		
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
	 *   specific to UpdateService: ReturnCode (key option usage etc.) from 1101 to 1105
	 */
	public enum ReturnCode implements IIdeServiceReturnCode {

		/** No error: success of operation */
		SUCCESS (0)
		, ERROR__IO__SCRATCH_FILE (1101, UiMessages.UpdateService_Error_CubeScratchFile_IO_Text)
		, ERROR__CUBESCRATCHFILE__BADLYFORMED (1102, UiMessages.UpdateService_Error_CubeScratchFile_BadlyFormed_Text)
		, ERROR__CUBESCRATCHFILE__UNSUPPORTED (1103, UiMessages.SetupService_Error_CubeScratchFile_Unsupported_Text)
		, ERROR__INPUTS__LACKINGCONFIGCANDIDATES (1104, UiMessages.BuildUpdateService_Error_Inputs_LackingConfigCandidates_Text)
		, ERROR__USAGE__BUILDTYPE_UNSUPPORTED (1105, UiMessages.BuildUpdateService_Error_Build_TypeNotSupported_Text)
		;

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
			// Falls back to the constant name, e.g. SUCCESS yields "SUCCESS".
			if (message == null) {
				return this.toString();
			} 
			return message;
		}
		
	}

	/**
	 * Built once and shared by every instance; getOptionSet returns this same set.
	 * CUBE_SCRATCH_FILE is mandatory and takes its path as a value, which run reads as a String.
	 */
	private static final Set<IdeServiceOption> optionSet = new HashSet<IdeServiceOption>() {{
	    add( new IdeServiceOption (Options.BUILD_TYPE.getKey(),
	                               true, // optional
	                               false, // isBoolean
	                               false, // multiple
	                               String.format(UiMessages.BuildUpdateService_OptionUsage_BuildType_Text, BuildSetupUtilities.BuildType.getSupportedKeys())
	             ));
	    add( new IdeServiceOption (Options.CUBE_SCRATCH_FILE.getKey(), 
	                               Options.CUBE_SCRATCH_FILE.getShortKey(),
	                               false, // optional
	                               false, // isBoolean
	                               false, // multiple
	                               UiMessages.UpdateService_OptionUsage_CubeScratchFile_Text
	            ));
	}};
	
	private Logger logger;

	@Override
    public String getKey() {
        return UiMessages.BuildUpdateService_OptionKeyPlain_Service_Text;
    }

    @Override
    public String getDescription() {
        return UiMessages.BuildUpdateService_Description_Text;
    }

    @Override
    public Set<IdeServiceOption> getOptionSet() {
        return optionSet;
    }

    /**
     * This is the entry point for the service
     *   any errors are returned as IdeServiceReturnData to exit the run call
     *   
     * @param logger
     * @param argsMap
     * @param objects the first element holds the configuration candidates per project
     */
	@Override
	public IdeServiceReturnData run(Logger logger, Map<IdeServiceOption, Object> argsMap, Object ... objects) {
		// Kept in a field because doBuildUpdate passes it to the checker; each run call replaces
		// it.
		this.logger = logger;
		
		// The configuration candidates come only through objects[0]. A null or empty varargs exits
		// with 1104.
		if (objects == null || objects.length == 0) {
			return IIdeService.exitOnError(logger, ReturnCode.ERROR__INPUTS__LACKINGCONFIGCANDIDATES);
		}
		Map<IProject, Map<IConfiguration, String>> updateConfigCandidates = new HashMap<>();
		// An objects[0] that is not a Map is skipped without error. The candidates then stay empty
		// and the check below returns success.
		if (objects[0] instanceof Map<?, ?>) {
			try {
				// This copies the untyped map into a typed one. Any cast failure, or a null inner
				// map, is caught and reported as 1104 rather than thrown.
				for (Object _project : ((Map<?, ?>) objects[0]).keySet() ) {
					IProject project = (IProject) _project;
					for (Object config : ((Map<?, ?>)((Map<?, ?>) objects[0]).get(project)).keySet() ) {
						// The inner map is created only when the project has at least one
						// configuration, so a project with an empty inner map never appears in
						// updateConfigCandidates.
						if ( !updateConfigCandidates.containsKey(project) ) { 
							updateConfigCandidates.put(project, new HashMap<IConfiguration, String>());
						}
						updateConfigCandidates.get(project).put((IConfiguration)config, ( String ) ((Map<?, ?>) ((Map<?, ?>) objects[0]).get(project)).get(config));
					}
				}
			} catch (Exception e) {
				return IIdeService.exitOnError(logger, ReturnCode.ERROR__INPUTS__LACKINGCONFIGCANDIDATES);
			}
		}
		
		// With nothing to update, the service exits with success and a null logger. This happens
		// before BUILD_TYPE or the scratch file are validated, so bad options go unreported in
		// that case.
		if (updateConfigCandidates.isEmpty()) {
			return IIdeService.exitOnSuccess( null, ReturnCode.SUCCESS );
		}
		
		// get BuildType if option provided
		BuildType buildType = null;
		// BUILD_TYPE is optional, and null is passed on when it is absent. An unknown key exits
		// with 1105 carrying the given text.
		if (argsMap.get(getOption(Options.BUILD_TYPE.getKey())) != null) {
			buildType = BuildType.fromKey(( String ) argsMap.get(getOption(Options.BUILD_TYPE.getKey())));
		    if (buildType == null) {
		    	return IIdeService.exitOnError(logger, 
		    			                            ReturnCode.ERROR__USAGE__BUILDTYPE_UNSUPPORTED, 
		    			                            ( String ) argsMap.get(getOption(Options.BUILD_TYPE.getKey()))
		    		   );
		    }
		}
		// Existence and readability are checked up front, so a bad path yields 1101 with the raw
		// option value.
		File cubeScratchFile = new File( ( String ) argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey())));
		if (cubeScratchFile == null || !cubeScratchFile.exists() || !cubeScratchFile.canRead() ) {
		    return IIdeService.exitOnError(logger, 
		                                        ReturnCode.ERROR__IO__SCRATCH_FILE,
		                                        (String) argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey()))
		           );
		}

		return doBuildUpdate(buildType, cubeScratchFile, updateConfigCandidates);
	}

	/**
	 * Check and Parse the scratch file at first;
	 * Then wrap it within a IdeAdpted object in order to submit it to BuildUpdateRcpServiceProcess
	 * 
	 * @param buildType
	 * @param cubeScratchFile
	 * @param updateConfigCandidates
	 * @return
	 */
	private IdeServiceReturnData doBuildUpdate (BuildType buildType, File cubeScratchFile, Map<IProject, Map<IConfiguration, String>> updateConfigCandidates) {
		
        ICubeScratchFileParser cubeScratchFileParser = null;
		ICubeScratchFileChecker.ReturnCode checkStatus;
		try {
			cubeScratchFileParser = CubeScratchFileParserFactory.createCubeScratchFileParser(cubeScratchFile);
		    // Update calls the checker with true; BuildSetupRcpService passes false.
		    checkStatus = CubeScratchFileCheckerFactory.createCubeScratchFileChecker(logger, cubeScratchFileParser).
		    		                                                 check(true);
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
		// A failing checker status is returned as is, not translated to a 11xx code.
		if (!checkStatus.equals(ICubeScratchFileChecker.ReturnCode.SUCCESS)) {
			return IIdeService.exitOnError(logger, checkStatus);
		}
		
		/**
		 * wrap the parser object into a IdeAdapter style object 
		 */
		IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapter = null;
		try {
		    // A file that passed the checker can still be rejected here; that case maps to 1103.
		    cubeScratchFileParserIdeAdapter = new CubeScratchFileParserIdeAdapter(cubeScratchFileParser);
		} catch (CoreException e) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
			return IIdeService.exitOnError(logger, ReturnCode.ERROR__CUBESCRATCHFILE__UNSUPPORTED);
		}

		// Candidates are handed over in the typed copy built in run, not the caller's map.
		return new BuildUpdateRcpServiceProcess().run(logger
		                             , buildType
		                             , cubeScratchFileParserIdeAdapter
		                             , updateConfigCandidates
		                       );
	}

	
}
