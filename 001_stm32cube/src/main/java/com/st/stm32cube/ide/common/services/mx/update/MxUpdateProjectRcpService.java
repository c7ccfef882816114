/*
 * Updates an existing project by running five sub-services in a fixed order: project, update scope
 * finder, build, link script and cleanup. Each receives the same logger and argument map. The
 * first one that returns a non-zero code ends the run, and its data is returned unchanged. The
 * scope finder is kept as a local so that the build-config candidates it collects can be passed to
 * the build and link-script steps. The declared option set lists the language, source, build type
 * and scratch-file keys this service accepts.
 */
package com.st.stm32cube.ide.common.services.mx.update;

import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.ide.common.services.core.IdeServiceAbstract;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.build.BuildUpdateRcpService;
import com.st.stm32cube.ide.common.services.mx.core.cleanup.CleanupRcpService;
import com.st.stm32cube.ide.common.services.mx.core.linkscript.LinkScriptUpdateRcpService;
import com.st.stm32cube.ide.common.services.mx.core.project.ProjectUpdateRcpService;
import com.st.stm32cube.ide.common.services.mx.core.scopefinder.UpdateScopeFinderRcpService;
import com.st.stm32cube.ide.common.services.project.ProjectInputs;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class MxUpdateProjectRcpService extends IdeServiceAbstract {


	/**
	 * Option keys and short keys are taken from UiMessages; only the two-argument constructor sets
	 * shortKey, so getShortKey returns null for PROJECT_LANGUAGE and BUILD_TYPE.
	 */
	public enum Options {
		PROJECT_LANGUAGE(UiMessages.ProjectSetupService_OptionKeyPlain_Language_Text),
		PROJECT_SOURCE(UiMessages.ProjectSetupService_OptionKeyPlain_Source_Text, UiMessages.ProjectSetupService_OptionKeyShort_Source_Text),
		BUILD_TYPE(UiMessages.BuildSetupService_OptionKeyPlain_BuildType_Text),
		CUBE_SCRATCH_FILE(UiMessages.SetupService_OptionKeyPlain_CubeScratchFile_Text, UiMessages.SetupService_OptionKeyShort_CubeScratchFile_Text); 

		private String key;
		private String shortKey;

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
	 * Built once per class load through an anonymous HashSet subclass, and each usage text is
	 * formatted with the list of keys that its enum supports; the scratch-file option passes false
	 * as its first flag where the other three pass true.
	 */
	private static final Set<IdeServiceOption> optionSet = new HashSet<IdeServiceOption>() {{ 

		add(new IdeServiceOption(Options.PROJECT_LANGUAGE.getKey(), true, false, false,
				String.format(UiMessages.ProjectSetupService_OptionUsage_Language_Text, ProjectLanguageEnum.getSupportedKeys())));

		add(new IdeServiceOption(Options.PROJECT_SOURCE.getKey(), Options.PROJECT_SOURCE.getShortKey(), true, false, false, 
				String.format(UiMessages.ProjectSetupService_OptionUsage_Source_Text, ProjectInputs.ProjectSourceNatureEnum.getSupportedKeys())));

		add(new IdeServiceOption(Options.BUILD_TYPE.getKey(), true, false, false,
				String.format(UiMessages.BuildSetupService_OptionUsage_BuildType_Text, BuildSetupUtilities.BuildType.getSupportedKeys())));

		add(new IdeServiceOption(Options.CUBE_SCRATCH_FILE.getKey(),
					Options.CUBE_SCRATCH_FILE.getShortKey(),
					false, false, false,
					UiMessages.SetupService_OptionUsage_CubeScratchFile_Text));
	}};


	@Override 
	public String getKey() {
		return UiMessages.MxUpdateProjectService_OptionKeyPlain_Service_Text; 
	}

	@Override 
	public String getDescription() { 
		return UiMessages.MxUpdateProjectService_Description_Text;
	}

	@Override 
	public Set<IdeServiceOption> getOptionSet() { 
		return optionSet;
	}

	@Override 
	public IdeServiceReturnData run(Logger logger, Map<IdeServiceOption, Object> argsMap, Object ... objects) {

		IdeServiceReturnData returnData = null;

		// - Project
		returnData = new ProjectUpdateRcpService().run(logger, argsMap);
		if (returnData.getReturnCode() != 0) {
			return returnData;
		}

		// Kept in a variable, unlike the other steps, because getBuildUpdateConfigCandidates is
		// read after its run has filled it.
		UpdateScopeFinderRcpService buildUpdateScopeFinderIdeService = new UpdateScopeFinderRcpService();
		returnData = buildUpdateScopeFinderIdeService.run(logger, argsMap);
		if (returnData.getReturnCode() != 0) {
			return returnData;
		}

		// - Build
		returnData = new BuildUpdateRcpService().run(logger, argsMap, buildUpdateScopeFinderIdeService.getBuildUpdateConfigCandidates());
		if (returnData.getReturnCode() != 0) {
			return returnData;
		}

		// - LinkScript
		returnData = new LinkScriptUpdateRcpService().run(logger, argsMap, buildUpdateScopeFinderIdeService.getBuildUpdateConfigCandidates());
		if (returnData.getReturnCode() != 0) {
			return returnData;
		}

		// - Cleanup
		returnData = new CleanupRcpService().run(logger, argsMap);
		if (returnData.getReturnCode() != 0) {
			return returnData;
		}

		// Reaching here means all five steps returned 0, and the cleanup step's data is what the
		// caller gets.
		return returnData;
	}
}
