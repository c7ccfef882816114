/*
 * Adds version 3 checks ahead of the V2 ones: workspace type, TrustZone usage, per-project CPU
 * secure mode, per-configuration source structure and linker script existence, then calls the V2
 * check. File-wide values that are null are skipped, but a present value must be accepted by the
 * matching enum's parser. The first failure is logged and returned as its ReturnCode. The parser's
 * projects are stored through setProjects before any check runs.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile.checker;

import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchCpuCoreSecureModeEnum;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchProjectStructureEnum;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchTargetAdapterEnum;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchWorkspaceTypeEnum;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.SystemPathAdpaterUtils;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.CubeScratchFileConfig;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.ICubeScratchFileParser;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * CubeScratch file V3 checker<br>
 * 
 * Checks the workspace type, TrustZone usage, CPU modes, source structure
 * and linker script files, then applies the V2 checks.
 */
public class CubeScratchFileV3Checker extends CubeScratchFileV2Checker {
	public CubeScratchFileV3Checker(Logger logger, ICubeScratchFileParser cubeScratchFileParser) {
		super(logger, cubeScratchFileParser);
	}
	
	@Override
	public ReturnCode check(boolean checkSourcecode) {
	
		// Initialize the set of projects involved
		setProjects(this.cubeScratchFileParser.getProjects());
		
		// workspace type
		String workspaceType = this.cubeScratchFileParser.getWorkspaceType();
		// A missing workspace type is accepted; only a value other than single-project or
		// multi-project, ignoring case, is an error.
		if (workspaceType != null) {
			try {
				ScratchWorkspaceTypeEnum.fromKey(workspaceType);
			} catch (IllegalArgumentException e) {
				if (this.logger != null) {
					this.logger.error(String.format(UiMessages.MxScratchFileChecker_WorkspaceType_Error_Text, workspaceType));
				}
				return ICubeScratchFileChecker.ReturnCode.ERROR__CUBESCRATCHFILE_WORKSPACETYPE_INVALID;
			}
		}

		// TrustZone usage 
		String trustzoneSupport = this.cubeScratchFileParser.getTrustZoneUsage();
		// Like the workspace type, TrustZone usage is optional and is validated only when present.
		if (trustzoneSupport != null) {
			try {
				ScratchTargetAdapterEnum.fromKey(trustzoneSupport);
			} catch (IllegalArgumentException e) {
				if (this.logger != null) {
					this.logger.error(String.format(UiMessages.MxScratchFileChecker_TrustZoneUsage_Error_Text, trustzoneSupport));
				}
				return ICubeScratchFileChecker.ReturnCode.ERROR__CUBESCRATCHFILE_TRUSTZONEUSAGE_INVALID;
			}
		}

		// Check the CPU (secure / non-secure) mode
		for (String project : this.cubeScratchFileParser.getProjects()) {
			String secure = this.cubeScratchFileParser.getSecure(project);
			// Each project's secure mode is optional; a present value that
			// ScratchCpuCoreSecureModeEnum.fromKey rejects ends the check.
			if ((secure != null)) {
				try {
					ScratchCpuCoreSecureModeEnum.fromKey(secure);
				} catch (IllegalArgumentException e) {
					if (logger != null) {
						logger.error(String.format(UiMessages.MxScratchFileChecker_CpuMode_Error_Text, secure));
					}
					return ICubeScratchFileChecker.ReturnCode.ERROR__CUBESCRATCHFILE_CPUMODE_INVALID;
				}
			}
		}

		// Get the source files structure
		Set<ScratchProjectStructureEnum> sourcesFilesStructures = new HashSet<>();
		// Parsed structures go into a set, which drops duplicates, so after the loop its size
		// counts the distinct structures across configurations; a configuration with no structure
		// adds nothing.
		for (CubeScratchFileConfig config : this.cubeScratchFileParser.getConfigs()) {
			String structure = this.cubeScratchFileParser.getSourceStructure(config);
			if ((structure != null)) {
				try {
					sourcesFilesStructures.add(ScratchProjectStructureEnum.fromString(this.cubeScratchFileParser.getSourceStructure(config)));
				} catch (IllegalArgumentException e) {
					if (this.logger != null) {
						this.logger.error(String.format(UiMessages.MxScratchFileChecker_ProjectStructureMode_Error_Text, structure));
					}
					return ICubeScratchFileChecker.ReturnCode.ERROR__CUBESCRATCHFILE_SOURCESTRUCTURE_INVALID;
				}
			}
		}

		// Mixed structures are rejected: two configurations with different structures leave two
		// entries and fail, while three with the same structure leave one and pass.
		if(sourcesFilesStructures.size() > 1) {
			if (this.logger != null) {
				this.logger.error(UiMessages.MxScratchFileChecker_HeterogeneousSourceStructure_Error_Text);
			}
			return ICubeScratchFileChecker.ReturnCode.ERROR__CUBESCRATCHFILE_SOURCESTRUCTURE_INVALID;			
		}

		// Check the linker script file. Without a local CMSIS repository the scripts have no
		// folder, and the base checks report the repository.
		if (this.cubeScratchFileParser.getLocalCmsisRepository() == null) {
			return super.check(checkSourcecode);
		}
		// Each linker script path is taken relative to the CMSIS folder, which is itself resolved
		// under the reference HAL drivers repository; separators are converted before the
		// existence test.
		for (final CubeScratchFileConfig conf : this.cubeScratchFileParser.getConfigs()) {
			for (final String linkerScriptFileRelativePath : this.cubeScratchFileParser.getLinkerScriptFiles(conf)) {
				File linkerScriptFile = new File(
						new File(this.cubeScratchFileParser.getReferenceHalDriversRepository(), this.cubeScratchFileParser.getLocalCmsisRepository()),
						SystemPathAdpaterUtils.separatorsToSystem(linkerScriptFileRelativePath));
				if (!linkerScriptFile.exists()) {
					if (this.logger != null) {
						this.logger.error(String.format(UiMessages.MxLinkerScriptFileChecker_LinkScriptFileDescription_Error_Text, conf.getUniqueConfigName()));
					}
					return ICubeScratchFileChecker.ReturnCode.ERROR__CUBESCRATCHFILE__LINKERFSCRIPTFILE_INVALID;
				}
			}
		}

		// Both exits into the V2 check pass the same checkSourcecode flag, so the V2 stages run
		// after the V3 ones whether or not a CMSIS repository is set.
		return super.check(checkSourcecode);
	}
}
