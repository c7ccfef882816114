/*
 * Generates a project by running nine setup services in a fixed order, each given the same logger
 * and argument map: project, root mode, build, startup, linker script, resources, device tree,
 * indexer and cleanup. The first service that returns a nonzero code stops the chain and its data
 * is returned, so later steps do not run and earlier steps are not undone. If every step succeeds,
 * the cleanup service's data is the result. The option set declares the language, source, build
 * type and scratch-file options, so that one argument map can carry all of them to the
 * sub-services.
 */
package com.st.stm32cube.ide.common.services.mx.generate;

import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.ide.common.services.core.IdeServiceAbstract;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.build.BuildSetupRcpService;
import com.st.stm32cube.ide.common.services.mx.core.cleanup.CleanupRcpService;
import com.st.stm32cube.ide.common.services.mx.core.devicetree.DeviceTreeSetupRcpService;
import com.st.stm32cube.ide.common.services.mx.core.indexer.IndexerSetupService;
import com.st.stm32cube.ide.common.services.mx.core.linkscript.LinkScriptSetupRcpService;
import com.st.stm32cube.ide.common.services.mx.core.project.ProjectSetupRcpService;
import com.st.stm32cube.ide.common.services.mx.core.resources.ResourcesSetupRcpService;
import com.st.stm32cube.ide.common.services.mx.core.rootmode.ProjectRootModeSetupRcpService;
import com.st.stm32cube.ide.common.services.mx.core.startup.StartupSetupRcpService;
import com.st.stm32cube.ide.common.services.project.ProjectInputs;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * <p>
 * The RCP service MxGenerateProjectRcpService
 * - generate an STM32Cube project.
 * </p>
 * <p>Is to be used as a facade for all project generation
 * related service provider.
 * </p>
 *
 */
public class MxGenerateProjectRcpService extends IdeServiceAbstract {

    
    /** Option enumeration. */
    public enum Options {
        
        /**
         * PROJECT_LANGUAGE and BUILD_TYPE are built without a short key, so `getShortKey` returns
         * null for them and their options use the `IdeServiceOption` constructor without one.
         */
        PROJECT_LANGUAGE(
                UiMessages.ProjectSetupService_OptionKeyPlain_Language_Text),
        PROJECT_SOURCE(
                UiMessages.ProjectSetupService_OptionKeyPlain_Source_Text,
                UiMessages.ProjectSetupService_OptionKeyShort_Source_Text),
        BUILD_TYPE(
                UiMessages.BuildSetupService_OptionKeyPlain_BuildType_Text),
        /**
         * Built from the same UI key texts as the option in `StartupSetupRcpService`, so the value
         * parsed here is found under the same key when the map is handed to that service.
         */
        CUBE_SCRATCH_FILE(
                UiMessages.SetupService_OptionKeyPlain_CubeScratchFile_Text,
                UiMessages.SetupService_OptionKeyShort_CubeScratchFile_Text)
        ;
        
        private String key;
        private String shortKey;
        
        Options(String key) {
            this.key = key;
        }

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
    
    
    // Abstract overriding.
    
    @Override
    public String getKey() {
        return UiMessages.MxGenerateProjectService_OptionKeyPlain_Service_Text;
    }
    
    @Override
    public String getDescription() {
        return UiMessages.MxGenerateProjectService_Description_Text;
    }

    
    /**
     * Each usage text is formatted with the supported keys of the matching enum, so help output
     * lists the accepted values. The first three options pass true as their first flag and the
     * scratch-file option passes false; `IdeServiceOption` defines what the flags mean.
     */
    private static final Set<IdeServiceOption> optionSet = new HashSet<IdeServiceOption>() {{
        add(new IdeServiceOption(
                Options.PROJECT_LANGUAGE.getKey(),
                true,
                false,
                false,
                String.format(
                        UiMessages.ProjectSetupService_OptionUsage_Language_Text,
                        ProjectLanguageEnum.getSupportedKeys())));
        add(new IdeServiceOption(
                Options.PROJECT_SOURCE.getKey(),
                Options.PROJECT_SOURCE.getShortKey(),
                true,
                false,
                false,
                String.format(
                        UiMessages.ProjectSetupService_OptionUsage_Source_Text,
                        ProjectInputs.ProjectSourceNatureEnum.getSupportedKeys())
        ));
        add(new IdeServiceOption(
                Options.BUILD_TYPE.getKey(),
                true,
                false,
                false,
                String.format(
                        UiMessages.BuildSetupService_OptionUsage_BuildType_Text,
                        BuildSetupUtilities.BuildType.getSupportedKeys())
        ));    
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
        // The same static set is returned on each call; it is the only option declaration this
        // facade exposes.
        return optionSet;
    }
    
    
    /**
     * Executes the project generation tasks by delegating
     * to the various RCP service providers.
     */
    @Override
    public IdeServiceReturnData run(Logger logger, Map<IdeServiceOption, Object> argsMap, Object ... objects) {
        
        // Project Setup.
        IdeServiceReturnData returnData = new ProjectSetupRcpService().run(logger, argsMap);
        // Zero is success, as SUCCESS(0) in the startup service shows. Any other code returns at
        // once; for example an unreadable scratch file gives 501 from the startup step, and linker
        // script through cleanup never run.
        if (returnData.getReturnCode() != 0) {
            return returnData;
        }
        
        // Project root mode setup.
        returnData = new ProjectRootModeSetupRcpService().run(logger, argsMap);
        if (returnData.getReturnCode() != 0) {
            return returnData;
        }
        
        // Build setup.
        returnData = new BuildSetupRcpService().run(logger, argsMap);
        if (returnData.getReturnCode() != 0) {
            return returnData;
        }
        
        // Startup setup.
        returnData = new StartupSetupRcpService().run(logger, argsMap);
        // Startup setup runs after project, root mode and build setup have all returned zero, and
        // before the linker script step.
        if (returnData.getReturnCode() != 0) {
            return returnData;
        }
        
        // Linker Script.
        returnData = new LinkScriptSetupRcpService().run(logger, argsMap);
        if (returnData.getReturnCode() != 0) {
            return returnData;
        }
        
        // Resources.
        returnData = new ResourcesSetupRcpService().run(logger, argsMap);
        if (returnData.getReturnCode() != 0) {
            return returnData;
        }
        
        // Device tree and device cores.
        returnData = new DeviceTreeSetupRcpService().run(logger, argsMap);
        if (returnData.getReturnCode() != 0) {
            return returnData;
        }
        
        // Indexer.
        returnData = new IndexerSetupService().run(logger, argsMap);
        if (returnData.getReturnCode() != 0) {
            return returnData;
        }
        
        // Clean-up tasks.
        returnData = new CleanupRcpService().run(logger, argsMap);
        // The cleanup result is returned whether or not its code is zero, so this check and the
        // final return give the same data.
        if (returnData.getReturnCode() != 0) {
            return returnData;
        }
        
        // End.
        return returnData;
    }

}
