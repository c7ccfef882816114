/*
 * Regenerates link scripts for chosen project configurations, driven by a Cube scratch file. run()
 * reads a map of project to configuration to string from the first extra argument and copies it
 * into a typed map. It then resolves the scratch file path from the option map and hands both to
 * doLinkUpdate(). doLinkUpdate() parses and checks the file, wraps the parser in an IDE adapter,
 * and passes the adapter and candidates to LinkScriptUpdateRcpServiceProcess. Each failing stage
 * ends the run early with a return code, and run() must come first because it stores the logger
 * field that doLinkUpdate() reads.
 */
package com.st.stm32cube.ide.common.services.mx.core.linkscript;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.adapted.core.linkscript.LinkScriptUpdateRcpServiceProcess;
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
 * {@link LinkScriptUpdateRcpService} is the RCP facade class of the 'link script update' Cube IDE service,
 * that regenerates the link script file(s) for the designated STM32Cube project configuration(s).
 *
 */
public class LinkScriptUpdateRcpService extends IdeServiceAbstract {

	/* Attributes. */
	private enum Options {

		/* Options. */
		CUBE_SCRATCH_FILE(UiMessages.SetupService_OptionKeyPlain_CubeScratchFile_Text, UiMessages.SetupService_OptionKeyShort_CubeScratchFile_Text);

		/* Attributes. */
		private String key;
		/**
		 * Left null by the one-argument constructor; the only constant here uses the two-argument
		 * form, so it is set.
		 */
		private String shortKey;

		/* Constructors. */
		private Options(String key) {
			this.key = key;
		}

		private Options(String key, String shortKey) {
			this.key = key;
			this.shortKey = shortKey;
		}

		/* Methods. */
		public String getKey() {
			return this.key;
		}

		public String getShortKey() {
			return this.shortKey;
		}
	}

	/**
	 * Codes 1201 to 1204 belong to this service; SUCCESS is 0 and carries no message text.
	 */
	public static enum ReturnCode implements IIdeServiceReturnCode {

		/* STM32Cube IDE application return codes. */
		SUCCESS(0),
		ERROR__IO__SCRATCH_FILE(1201, UiMessages.SetupService_Error_CubeScratchFile_IO_Text),
		ERROR__CUBESCRATCHFILE__BADLYFORMED(1202, UiMessages.SetupService_Error_CubeScratchFile_BadlyFormed_Text),
		ERROR__CUBESCRATCHFILE__UNSUPPORTED(1203, UiMessages.SetupService_Error_CubeScratchFile_Unsupported_Text),
		/* Inputs errors or warnings. */
		ERROR__INPUTS__LACKINGCONFIGCANDIDATES(1204, UiMessages.LinkUpdateService_Error_Inputs_LackingConfigCandidates_Text);

		/* Attributes. */
		private int code;
		private String message;

		/* Constructors. */
		private ReturnCode(int code) {
			this(code, null);
		}

		private ReturnCode(int code, String message) {
			// Boxing then auto-unboxing into the int field leaves the value unchanged.
			this.code = Integer.valueOf(code);
			this.message = message;
		}

		/* Methods. */
		@Override
		public int getReturnCode() {
			return this.code;
		}

		@Override
		public String getMessage() {
			// Constants built without a message, such as SUCCESS, fall back to their enum name, so
			// SUCCESS yields "SUCCESS".
			if (this.message == null) {
				return this.toString();
			} else {
				return this.message;
			}
		}
	}

	/* Constants. */
	private static final Set<IdeServiceOption> optionSet = new HashSet<IdeServiceOption>() {{
		// The set is static, so every instance of the service exposes this same single
		// scratch-file option with its long and short key.
		this.add(new IdeServiceOption(Options.CUBE_SCRATCH_FILE.getKey(), Options.CUBE_SCRATCH_FILE.getShortKey(), false, false, false, UiMessages.SetupService_OptionUsage_CubeScratchFile_Text));
	}};

	/* Coding. */
	private Logger logger;

	/* Service *********************************************************************************************************************************************/

	@Override
	public String getKey() {
		return UiMessages.LinkScriptUpdateService_OptionKeyPlain_Service_Text;
	}

	@Override
	public String getDescription() {
		return UiMessages.LinkScriptUpdateService_Description_Text;
	}

	@Override
	public Set<IdeServiceOption> getOptionSet() {
		return optionSet;
	}

	@Override
	public IdeServiceReturnData run(Logger logger, Map<IdeServiceOption, Object> argsMap, Object... objects) {

		/* *** LOAD SERVICE PARAMETERS *** */

		/* logger */
		this.logger = logger;

		/* Check input objects. */
		if ((objects == null) || (objects.length == 0)) {
			// Without any extra argument there is nothing to update, so the run stops with 1204
			// before the option map is read.
			return IIdeService.exitOnError(logger, ReturnCode.ERROR__INPUTS__LACKINGCONFIGCANDIDATES);
		}

		/* Check update candidates. */
		Map<IProject, Map<IConfiguration, String>> updateConfigCandidates = new HashMap<>();
		// Only the first extra argument is read; if it is not a Map, the candidates stay empty and
		// the run ends at the success check below.
		if (objects[0] instanceof Map<?, ?>) {
			try {
				// Each key must be an IProject and each value a map keyed by IConfiguration; a
				// wrong type, or a null inner map, throws inside the try and becomes 1204.
				for (Object _project : ((Map<?, ?>) objects[0]).keySet()) {
					IProject project = (IProject) _project;
					for (Object _config : ((Map<?, ?>) ((Map<?, ?>) objects[0]).get(project)).keySet()) {
						IConfiguration config = (IConfiguration) _config;
						// The inner map is created on the first configuration of each project, so
						// a project whose inner map is empty adds no entry.
						if (!updateConfigCandidates.containsKey(project)) {
							updateConfigCandidates.put(project, new HashMap<>());
						}
						// Example: {projA: {debug: "a", release: "b"}} copies to projA with two
						// configurations, each keeping its string value.
						updateConfigCandidates.get(project).put(config, (String) ((Map<?, ?>) ((Map<?, ?>) objects[0]).get(project)).get(config));
					}
				}
			} catch (Exception e) {
				return IIdeService.exitOnError(logger, ReturnCode.ERROR__INPUTS__LACKINGCONFIGCANDIDATES);
			}
		}
		// No candidates means no work: the run reports success without touching the scratch file.
		if (updateConfigCandidates.isEmpty() == true) {
			return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
		}

		/* Scratch File. */
		File cubeScratchFile = new File((String) argsMap.get(this.getOption(Options.CUBE_SCRATCH_FILE.getKey())));
		// The path must name an existing, readable file; otherwise 1201 is logged with the raw
		// option value.
		if ((cubeScratchFile == null) || (cubeScratchFile.exists() == false) || (cubeScratchFile.canRead() == false)) {
			return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__IO__SCRATCH_FILE, argsMap.get(this.getOption(Options.CUBE_SCRATCH_FILE.getKey())));
		}


		/* *** DO RUN SCRATCH FILE LINK SCRIPT UPDATE PROCESS *** */

		return this.doLinkUpdate(cubeScratchFile, updateConfigCandidates);
	}

	/**
	 * Reads the logger field set by run(), so it must not be called before run().
	 */
	private IdeServiceReturnData doLinkUpdate(File cubeScratchFile, Map<IProject, Map<IConfiguration, String>> updateConfigCandidates) {

		/* *** PARSE AND CHECK CUBE SCRATCH FILE *** */

		ICubeScratchFileParser cubeScratchFileParser = null;
		ICubeScratchFileChecker.ReturnCode checkStatus;
		try {
			cubeScratchFileParser = CubeScratchFileParserFactory.createCubeScratchFileParser(cubeScratchFile);
			// This service asks the checker to check with true, where the setup service passes
			// false.
			checkStatus = CubeScratchFileCheckerFactory.createCubeScratchFileChecker(this.logger, cubeScratchFileParser).check(true);
		} catch (CoreException e) {

			/* Parser configuration error. */
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
			// Parser setup failures and XML parse failures both map to 1202, while a read failure
			// maps to 1201 with the file path.
			return IIdeService.exitOnError(logger, ReturnCode.ERROR__CUBESCRATCHFILE__BADLYFORMED);

		} catch (ParserConfigurationException | SAXException e) {

			/* XML parser error. */
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
			return IIdeService.exitOnError(logger, ReturnCode.ERROR__CUBESCRATCHFILE__BADLYFORMED);

		} catch (IOException e) {

			/* I/O error. */
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
			return IIdeService.exitOnError(logger, ReturnCode.ERROR__IO__SCRATCH_FILE, cubeScratchFile.toString());
		}
		// A failing checker code is returned as is, so callers can receive a code from the
		// checker's enum rather than from this one.
		if (checkStatus.equals(ICubeScratchFileChecker.ReturnCode.SUCCESS) == false) {

			/* Checking error. */
			return IIdeService.exitOnError(logger, checkStatus);
		}


		/* *** PRIMARY INPUTS *** */

		IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapter = null;
		try {
			cubeScratchFileParserIdeAdapter = new CubeScratchFileParserIdeAdapter(cubeScratchFileParser);
		} catch (CoreException e) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
			// The file parsed and checked but could not be adapted, so the run reports 1203.
			return IIdeService.exitOnError(logger, ReturnCode.ERROR__CUBESCRATCHFILE__UNSUPPORTED);
		}


		/* *** RUN 'LINK SCRIPT UPDATE' SERVICE PROCESS *** */

		return new LinkScriptUpdateRcpServiceProcess().run(this.logger, cubeScratchFileParserIdeAdapter, updateConfigCandidates);
	}
}
