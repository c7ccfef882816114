/*
 * Sets up the workspace projects listed in a Cube scratch file. run() reads two optional settings,
 * project language and source nature, converting each key to its enum and rejecting unknown keys;
 * an absent setting stays null and is passed on as null. It then checks the scratch file path and
 * calls doProjectSetup(). doProjectSetup() parses and checks the file, wraps the parser in an IDE
 * adapter, and runs ProjectSetupRcpServiceProcess. A logger field set in run() is read by
 * doProjectSetup(), so run() must come first.
 */
package com.st.stm32cube.ide.common.services.mx.core.project;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.adapted.core.project.ProjectSetupRcpServiceProcess;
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
import com.st.stm32cube.ide.common.services.project.ProjectInputs;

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
 * {@link ProjectSetupRcpService} is the RCP facade class of the 'setup' Cube IDE Service, that sets up in the
 * workspace the STM32Cube firmware projects listed in the STM32Cube scratch file.
 *
 */
public class ProjectSetupRcpService extends IdeServiceAbstract {

	/* Attributes. */
	private enum Options {

		/* Options. */
		PROJECT_LANGUAGE(UiMessages.ProjectSetupService_OptionKeyPlain_Language_Text),
		/**
		 * PROJECT_LANGUAGE uses the one-argument constructor, so its short key is null; its option
		 * below is built without one.
		 */
		PROJECT_SOURCE(UiMessages.ProjectSetupService_OptionKeyPlain_Source_Text, UiMessages.ProjectSetupService_OptionKeyShort_Source_Text),
		CUBE_SCRATCH_FILE(UiMessages.SetupService_OptionKeyPlain_CubeScratchFile_Text, UiMessages.SetupService_OptionKeyShort_CubeScratchFile_Text);

		/* Attributes. */
		private String key;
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
	 * Codes 301 to 305 belong to this service; the three scratch-file errors share their message
	 * texts with the link script service.
	 */
	public static enum ReturnCode implements IIdeServiceReturnCode {

		/* STM32Cube IDE application return codes. */
		SUCCESS(0),
		ERROR__IO__SCRATCH_FILE(301, UiMessages.SetupService_Error_CubeScratchFile_IO_Text),
		ERROR__CUBESCRATCHFILE__BADLYFORMED(302, UiMessages.SetupService_Error_CubeScratchFile_BadlyFormed_Text),
		ERROR__CUBESCRATCHFILE__UNSUPPORTED(303, UiMessages.SetupService_Error_CubeScratchFile_Unsupported_Text),
		ERROR__USAGE__PROJECTLANGUAGE_UNSUPPORTED(304, UiMessages.ProjectSetupService_Error_Project_LanguageNotSupported_Text),
		ERROR__USAGE__PROJECTSOURCETYPE_UNSUPPORTED(305, UiMessages.ProjectSetupService_Error_Project_SourceTypeNotSupported_Text);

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
			// Constants built without a message, such as SUCCESS, fall back to their enum name.
			if (this.message == null) {
				return this.toString();
			} else {
				return this.message;
			}
		}
	}

	/* Constants. */
	private static final Set<IdeServiceOption> optionSet = new HashSet<IdeServiceOption>() {{
		// The usage text is formatted with the supported language keys, so help output lists the
		// accepted values.
		this.add(new IdeServiceOption(Options.PROJECT_LANGUAGE.getKey(), true, false, false, String.format(UiMessages.ProjectSetupService_OptionUsage_Language_Text, ProjectLanguageEnum.getSupportedKeys())));
		this.add(new IdeServiceOption(Options.CUBE_SCRATCH_FILE.getKey(), Options.CUBE_SCRATCH_FILE.getShortKey(), false, false, false, UiMessages.SetupService_OptionUsage_CubeScratchFile_Text));
		// The usage text is formatted with the supported source nature keys in the same way.
		this.add(new IdeServiceOption(Options.PROJECT_SOURCE.getKey(), Options.PROJECT_SOURCE.getShortKey(), true, false, false, String.format(UiMessages.ProjectSetupService_OptionUsage_Source_Text, ProjectInputs.ProjectSourceNatureEnum.getSupportedKeys())));
	}};

	/* Coding. */
	private Logger logger;

	/* Service *********************************************************************************************************************************************/

	@Override
	public String getKey() {
		return UiMessages.ProjectSetupService_OptionKeyPlain_Service_Text;
	}

	@Override
	public String getDescription() {
		return UiMessages.ProjectSetupService_Description_Text;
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

		/* Target project language. */
		ProjectLanguageEnum projectLanguage = null;
		// The language is optional; when given, fromKey must map it to a constant, or the run
		// stops with 304 showing the raw value, for example an unrecognised "xyz".
		if (argsMap.get(this.getOption(Options.PROJECT_LANGUAGE.getKey())) != null) {
			projectLanguage = ProjectLanguageEnum.fromKey((String) argsMap.get(this.getOption(Options.PROJECT_LANGUAGE.getKey())));
			if (projectLanguage == null) {
				return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__USAGE__PROJECTLANGUAGE_UNSUPPORTED, argsMap.get(this.getOption(Options.PROJECT_LANGUAGE.getKey())));
			}
		}

		/* Target project source type. */
		ProjectInputs.ProjectSourceNatureEnum projectSourceNature = null;
		// The source nature follows the same rule: absent stays null, and a key that fromKey
		// cannot map stops the run with 305.
		if (argsMap.get(this.getOption(Options.PROJECT_SOURCE.getKey())) != null) {
			projectSourceNature = ProjectInputs.ProjectSourceNatureEnum.fromKey((String) argsMap.get(this.getOption(Options.PROJECT_SOURCE.getKey())));
			if (projectSourceNature == null) {
				return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__USAGE__PROJECTSOURCETYPE_UNSUPPORTED, argsMap.get(this.getOption(Options.PROJECT_SOURCE.getKey())));
			}
		}

		/* Scratch File. */
		File cubeScratchFile = new File((String) argsMap.get(this.getOption(Options.CUBE_SCRATCH_FILE.getKey())));
		// The path must name an existing, readable file; otherwise 301 is logged with the raw
		// option value.
		if ((cubeScratchFile == null) || (cubeScratchFile.exists() == false) || (cubeScratchFile.canRead() == false)) {
			return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__IO__SCRATCH_FILE, argsMap.get(this.getOption(Options.CUBE_SCRATCH_FILE.getKey())));
		}


		/* *** DO RUN SCRATCH FILE PROJECT SETUP PROCESS *** */

		return this.doProjectSetup(projectLanguage, projectSourceNature, cubeScratchFile);
	}

	/**
	 * Both enum arguments may be null when their options were not given; they reach the process
	 * unchanged.
	 */
	private IdeServiceReturnData doProjectSetup(ProjectLanguageEnum projectLanguage, ProjectInputs.ProjectSourceNatureEnum projectSourceNature, File cubeScratchFile) {

		/* *** PARSE AND CHECK CUBE SCRATCH FILE *** */

		ICubeScratchFileParser cubeScratchFileParser = null;
		ICubeScratchFileChecker.ReturnCode checkStatus;
		try {
			cubeScratchFileParser = CubeScratchFileParserFactory.createCubeScratchFileParser(cubeScratchFile);
			// This service checks with false, where the link script service passes true.
			checkStatus = CubeScratchFileCheckerFactory.createCubeScratchFileChecker(this.logger, cubeScratchFileParser).check(false);
		} catch (CoreException e) {

			/* Parser configuration error. */
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
			// Parser setup failures and XML parse failures both map to 302, while a read failure
			// maps to 301 with the file path.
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
		// A failing checker code is returned as is rather than translated into this service's
		// codes.
		if (checkStatus.equals(ICubeScratchFileChecker.ReturnCode.SUCCESS) == false) {

			/* Checking error. */
			return IIdeService.exitOnError(logger, checkStatus);
		}


		/* *** PRIMARY INPUTS *** */

		IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapter = null;
		try {
			// The adapter is built only after a successful check and gives the process its view of
			// the parsed file.
			cubeScratchFileParserIdeAdapter = new CubeScratchFileParserIdeAdapter(cubeScratchFileParser);
		} catch (CoreException e) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
			// The file parsed and checked but could not be adapted, so the run reports 303.
			return IIdeService.exitOnError(logger, ReturnCode.ERROR__CUBESCRATCHFILE__UNSUPPORTED);
		}


		/* *** RUN 'SETUP' SERVICE PROCESS *** */

		return new ProjectSetupRcpServiceProcess().run(this.logger, projectLanguage, projectSourceNature, cubeScratchFileParserIdeAdapter);
	}
}
