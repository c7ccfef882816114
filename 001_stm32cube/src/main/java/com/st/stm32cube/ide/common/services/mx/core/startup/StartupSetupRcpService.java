/*
 * Runs the startup-setup step of project generation from a single scratch-file option. `run` reads
 * the file path from the argument map and rejects a missing or unreadable file. `doStartupSetup`
 * then parses the file with a factory-built parser, checks it with a factory-built checker, wraps
 * the parser in an IDE adapter and hands that adapter to `StartupSetupRcpServiceProcess`. Failures
 * are logged and mapped to `ReturnCode` values: core or XML errors become BADLYFORMED, read errors
 * the I/O code, and an adapter failure UNSUPPORTED. The logger given to `run` is kept in a field
 * that `doStartupSetup` reads, so `run` is the entry point.
 */
package com.st.stm32cube.ide.common.services.mx.core.startup;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.adapted.core.startup.StartupSetupRcpServiceProcess;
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
 * The RCP service StartupSetupRcpService - start up setup.
 *
 */
public class StartupSetupRcpService extends IdeServiceAbstract {

    /**
     * Option keys this service accepts: only the scratch-file option, which carries both a plain
     * and a short key.
     */
    private enum Options {
        
        CUBE_SCRATCH_FILE(
                UiMessages.SetupService_OptionKeyPlain_CubeScratchFile_Text,
                UiMessages.SetupService_OptionKeyShort_CubeScratchFile_Text)
                ;
        
        private String key;
        private String shortKey;
        
        /**
         * The one-argument form leaves `shortKey` null; the single constant here uses the
         * two-argument form.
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

    }

    /**
     * Result codes of this service: zero for success and 501 to 503 for the scratch-file failures;
     * the generation facade stops at any nonzero code.
     */
    public enum ReturnCode implements IIdeServiceReturnCode {
        SUCCESS(0),
        
        ERROR__IO__SCRATCH_FILE(   501,
                UiMessages.SetupService_Error_CubeScratchFile_IO_Text),
        ERROR__CUBESCRATCHFILE__BADLYFORMED(    502,
                UiMessages.SetupService_Error_CubeScratchFile_BadlyFormed_Text),
        ERROR__CUBESCRATCHFILE__UNSUPPORTED(    503,
                UiMessages.SetupService_Error_CubeScratchFile_Unsupported_Text);
        
        private int code;
        private String message;
        
        /**
         * Used by SUCCESS, whose message is therefore null, so `getMessage` yields the constant
         * name "SUCCESS".
         */
        private ReturnCode(int code) {
            this(code, null);
        }
        
        private ReturnCode(int code, String message) {
            // `Integer.valueOf` boxes the value, which is unboxed straight back into the int
            // field.
            this.code = Integer.valueOf(code);
            this.message = message;
        }

        @Override
        public int getReturnCode() {
            return code;
        }

        @Override
        public String getMessage() {
            // Without UI text the enum constant name stands in as the message.
            if (this.message == null) {
                return this.toString();
            } else {
                return this.message;
            }
        }

    }
    
    
    @Override
    public String getKey() {
        return UiMessages.StartupSetupService_OptionKeyPlain_Service_Text;
    }
    
    @Override
    public String getDescription() {
        return UiMessages.StartupSetupService_Description_Text;
    }
    
    /**
     * Double-brace initialization: an anonymous `HashSet` subclass whose instance initializer adds
     * the single scratch-file option with its usage text; the three boolean flags are interpreted
     * by `IdeServiceOption`.
     */
    private static final Set<IdeServiceOption> optionSet = new HashSet<IdeServiceOption>() {{
        add(new IdeServiceOption(
                Options.CUBE_SCRATCH_FILE.getKey(),
                Options.CUBE_SCRATCH_FILE.getShortKey(),
                false,
                false,
                false,
                UiMessages.SetupService_OptionUsage_CubeScratchFile_Text
        ));
    }};

    @Override
    public Set<IdeServiceOption> getOptionSet() {
        // The same static set is returned on each call and to each instance.
        return optionSet;
    }



    /**
     * Written by `run` and read by `doStartupSetup` and the checker factory, so one instance
     * shares it across calls.
     */
    private Logger logger;
    
    /**
     * Run the service steps.
     */
    @Override
    public IdeServiceReturnData run(Logger logger, Map<IdeServiceOption, Object> argsMap, Object ... objects) {
		// Stored first because `doStartupSetup` takes no logger parameter and reads this field.
		this.logger = logger;
		
    	// Check the Cube Scratch File (mandatory).
		File cubeScratchFile = new File((String)argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.
				getKey()))); // Mandatory.
        // A path that does not exist or cannot be read ends the run with the I/O code, reporting
        // the raw option value as given.
        if (cubeScratchFile == null ||
                !cubeScratchFile.exists() ||
                !cubeScratchFile.canRead()) {
            return IdeServiceReturnData.logExit(logger,
                    ReturnCode.ERROR__IO__SCRATCH_FILE,
                    argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey())));
        }

        // Proceed.
        return this.doStartupSetup(cubeScratchFile);
    }

    /**
     * Method in charge of instantiating the service process and executing it.
     */
    private IdeServiceReturnData doStartupSetup(File cubeScratchFile) {
        
        // Declared outside the try so the adapter step after the check can reuse the same parsed
        // file.
        ICubeScratchFileParser cubeScratchFileParser = null;
        ICubeScratchFileChecker.ReturnCode checkStatus;
        
        // Try to instantiate the parser and check Cube scratch file.
        try {
            cubeScratchFileParser = CubeScratchFileParserFactory.
                    createCubeScratchFileParser(cubeScratchFile);
            ICubeScratchFileChecker cubeScratchFileChecker =
                    CubeScratchFileCheckerFactory.
                        createCubeScratchFileChecker(logger, cubeScratchFileParser);
            // The checker is built over the parser just created, so a file that fails to parse
            // never reaches this check.
            checkStatus = cubeScratchFileChecker.check(false);
            
        }
        catch (CoreException ex) {
            // Core failures go to the plugin log with their stack trace while `exitOnError`
            // reports the badly-formed code through the service logger.
            MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), ex);
            return IIdeService.exitOnError(logger, ReturnCode.ERROR__CUBESCRATCHFILE__BADLYFORMED);
        }
        catch (ParserConfigurationException | SAXException ex) {
            // XML parser setup and SAX parse errors are treated the same as core failures: the
            // file counts as badly formed.
            MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), ex);
            return IIdeService.exitOnError(logger, ReturnCode.ERROR__CUBESCRATCHFILE__BADLYFORMED);
        }
        catch (IOException ex) {
            MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), ex);
            // A read error reports the file path itself rather than the raw option value used in
            // `run`.
            return IIdeService.exitOnError(logger, ReturnCode.ERROR__IO__SCRATCH_FILE, cubeScratchFile.toString());
        }

        // Exit on error.
        if (!checkStatus.equals(ICubeScratchFileChecker.ReturnCode.SUCCESS)) {
            return IIdeService.exitOnError(logger, checkStatus);
        }
        
        IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapter = null;
        try {
            // A file that parsed and passed the check but is refused by the adapter is reported as
            // unsupported, not badly formed.
            cubeScratchFileParserIdeAdapter = new CubeScratchFileParserIdeAdapter(cubeScratchFileParser);
        } catch (CoreException e) {
            MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
            return IIdeService.exitOnError(logger, ReturnCode.ERROR__CUBESCRATCHFILE__UNSUPPORTED);
        }

        // Run the service process.
        return new StartupSetupRcpServiceProcess().run(logger, cubeScratchFileParserIdeAdapter);
    }


}
