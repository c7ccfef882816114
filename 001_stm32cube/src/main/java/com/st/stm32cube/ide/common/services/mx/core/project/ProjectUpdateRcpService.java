/*
 * Runs a project update described by a scratch file whose path comes in as the service's only
 * option. run reads that path, rejects a file that does not exist or cannot be read, then calls
 * doProjectUpdate. doProjectUpdate parses the file, checks it, wraps the parser in an IDE adapter
 * and hands that adapter to ProjectUpdateRcpServiceProcess with the CUBE source nature. Each
 * failing stage maps to its own return code. The logger passed to run is kept in a field so the
 * later steps log through the same logger.
 */
package com.st.stm32cube.ide.common.services.mx.core.project;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.adapted.core.project.ProjectUpdateRcpServiceProcess;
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
 * <p>This service runs an update as it is described in a CubeScratchFile, on a project.</p>
 */
public class ProjectUpdateRcpService extends IdeServiceAbstract {

    /**
     * Options accepted by this service; each constant holds a plain key, used with getOption to
     * find its value in the argument map, and a shorter alternative key.
     */
    private enum Options {
        CUBE_SCRATCH_FILE(
                UiMessages.UpdateService_OptionKeyPlain_CubeScratchFile_Text,
                UiMessages.UpdateService_OptionKeyShort_CubeScratchFile_Text
                ),
        ;

        private String key;
        private String shortKey;

        /**
         * The one-argument form leaves shortKey null; the only constant uses the two-argument
         * form.
         */
        Options(String key){
            this.key = key;
        }
        Options(String key, String shortKey){
            this.key = key;
            this.shortKey = shortKey;
        }

        public String getKey(){
            return key;
        }
        public String getShortKey(){
            return shortKey;
        }
    }

    /**
     * Codes this service reports: 0 for success and 1001 to 1003 for its own failures.
     */
    public enum ReturnCode implements IIdeServiceReturnCode  {
        SUCCESS(0),
        ERROR__IO__SCRATCH_FILE(1001, UiMessages.UpdateService_Error_CubeScratchFile_IO_Text),
        ERROR__CUBESCRATCHFILE__BADLYFORMED(1002, UiMessages.UpdateService_Error_CubeScratchFile_BadlyFormed_Text),
        ERROR__CUBESCRATCHFILE__UNSUPPORTED(1003,  UiMessages.SetupService_Error_CubeScratchFile_Unsupported_Text),
        ;
        private int code;
        private String message;

        ReturnCode(int code) {
            this(code, null);
        }
        ReturnCode(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public int getReturnCode() {
            return code;
        }

        /**
         * Falls back to the constant's name when no text was given, so SUCCESS yields "SUCCESS"
         * rather than null.
         */
        @Override
        public String getMessage() {
            if (message == null) {
                return toString();
            }
            return message;
        }
    }

    /**
     * Built once through double-brace initialization, an anonymous HashSet subclass, and
     * getOptionSet returns this same static instance to every caller, so a change made by one
     * caller is seen by all.
     */
    private static final Set<IdeServiceOption> optionSet = new HashSet<IdeServiceOption>() {{
        add(new IdeServiceOption(Options.CUBE_SCRATCH_FILE.getKey(),  Options.CUBE_SCRATCH_FILE.getShortKey(), false, false, false, UiMessages.UpdateService_OptionUsage_CubeScratchFile_Text));
    }};
    /**
     * Assigned at the start of run and read by doProjectUpdate, so doProjectUpdate relies on run
     * having set it first.
     */
    private Logger logger;

    /*
     * (non-Javadoc)
     * @see com.st.stm32cube.ide.common.services.core.IIdeService#getKey()
     */
    @Override
    public String getKey() {
        return UiMessages.ProjectUpdateService_OptionKeyPlain_Service_Text;
    }

    /*
     * (non-Javadoc)
     * @see com.st.stm32cube.ide.common.services.core.IIdeService#getDescription()
     */
    @Override
    public String getDescription() {
        return UiMessages.ProjectUpdateService_Description_Text;
    }

    /*
     * (non-Javadoc)
     * @see com.st.stm32cube.ide.common.services.core.IIdeService#getOptionSet()
     */
    @Override
    public Set<IdeServiceOption> getOptionSet() {
        return optionSet;
    }

    /*
     * (non-Javadoc)
     * @see com.st.stm32cube.ide.common.services.core.IIdeService#run(org.apache.log4j.Logger, java.util.Map, java.lang.Object[])
     */
    @SuppressWarnings({ })
    @Override
    public IdeServiceReturnData run(Logger logger, Map<IdeServiceOption, Object> argsMap, Object... objects) {

        this.logger = logger;
        
        // The option value is found by the scratch file key and cast to String to build the path.
        File cubeScratchFile = new File( (String)argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey())) );
        if( (cubeScratchFile == null) || !cubeScratchFile.exists() || !cubeScratchFile.canRead() ) {
            // Reports the raw option value rather than the File, so the message shows the path
            // exactly as it was given.
            return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__IO__SCRATCH_FILE, argsMap.get(getOption(Options.CUBE_SCRATCH_FILE.getKey())));
        }     
       
        return doProjectUpdate(cubeScratchFile);       
    }
    
    /**
     * The checker and the adapter both work from the same parser, so the parser is created first,
     * and the adapter is built only after the check returns SUCCESS.
     */
    private IdeServiceReturnData doProjectUpdate(File cubeScratchFile) {
        ICubeScratchFileParser cubeScratchFileParser = null;
        ICubeScratchFileChecker.ReturnCode checkStatus;
        try {
            cubeScratchFileParser = CubeScratchFileParserFactory.createCubeScratchFileParser(cubeScratchFile);
            ICubeScratchFileChecker cubeScratchFileChecker = CubeScratchFileCheckerFactory.createCubeScratchFileChecker(logger, cubeScratchFileParser);
            // Passes true here, where the resources setup service passes false to the same check
            // call.
            checkStatus = cubeScratchFileChecker.check(true);
        }
        catch(CoreException e) {
            MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
            // A CoreException from the factories or from the check is reported as a badly formed
            // file, the same as the XML parser errors below.
            return IIdeService.exitOnError(logger, ReturnCode.ERROR__CUBESCRATCHFILE__BADLYFORMED);
        }
        catch (ParserConfigurationException | SAXException e) {
            MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
            return IIdeService.exitOnError(logger, ReturnCode.ERROR__CUBESCRATCHFILE__BADLYFORMED);
        }
        catch (IOException e) {
            MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
            // Only plain I/O failures get the I/O code, with the file path added as detail.
            return IIdeService.exitOnError(logger, ReturnCode.ERROR__IO__SCRATCH_FILE, cubeScratchFile.toString());
        }

        if( !checkStatus.equals(ICubeScratchFileChecker.ReturnCode.SUCCESS) ) {
            // Returns the checker's own code unchanged, so the caller gets a checker code rather
            // than one from this class's ReturnCode.
            return IIdeService.exitOnError(logger, checkStatus);
        }

        IPrimaryInputsIdeAdapter cubeScratchFileParserIdeAdapter = null;
        try {
            cubeScratchFileParserIdeAdapter = new CubeScratchFileParserIdeAdapter(cubeScratchFileParser);
        }
        catch(CoreException e) {
            MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
            // After a successful check, a CoreException from the adapter is reported as
            // unsupported, unlike the same exception during parsing, which counts as badly formed.
            return IIdeService.exitOnError(logger, ReturnCode.ERROR__CUBESCRATCHFILE__UNSUPPORTED);
        }
        
        ProjectUpdateRcpServiceProcess projectUpdate = new ProjectUpdateRcpServiceProcess();
        // The process result is returned as is; the CUBE nature tells the process which kind of
        // source the inputs come from.
        return projectUpdate.run(logger, ProjectInputs.ProjectSourceNatureEnum.CUBE, cubeScratchFileParserIdeAdapter);
    }
}
