/*
 * Validates each configuration the parser returns, in a fixed order: stack address, stack size,
 * heap size, memory descriptions, CPU core, FPU and startup file, then hands over to the generic
 * checks of the base class. Each stage loops over all configurations and stops at the first
 * failure. It logs a message naming the configuration when a logger is present and returns that
 * stage's ReturnCode. So a stack size error in one configuration is reported only after every
 * configuration has passed the stack address check.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile.checker;

import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchCpuCoreEnum;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchFpuCoreEnum;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchMemory;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.SystemPathAdpaterUtils;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.CubeScratchFileConfig;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.ICubeScratchFileParser;

import java.io.File;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * CubeScratch file V2 checker<br>
 *
 */
public class CubeScratchFileV2Checker extends CubeScratchFileVxCheckerAbstract {
	public CubeScratchFileV2Checker(Logger logger, ICubeScratchFileParser cubeScratchFileParser) {
		super(logger, cubeScratchFileParser);
	}

	/**
	 * Returns the first error code found, or the base class result when every stage passes;
	 * checkSourcecode is only passed through to the base check.
	 */
	@Override
	public ICubeScratchFileChecker.ReturnCode check(boolean checkSourcecode) {

		// stack start address
		for (final CubeScratchFileConfig conf : this.cubeScratchFileParser.getConfigs()) {
			String stackAddress = this.cubeScratchFileParser.getStackAddress(conf);
			// Only presence is tested here; the address text itself is not parsed.
			if (stackAddress == null) {
				if (this.logger != null) {
					this.logger.error(String.format(UiMessages.MxScratchFileChecker_StackAddressDescription_Error_Text, conf.getUniqueConfigName()));
				}
				return ICubeScratchFileChecker.ReturnCode.ERROR__CUBESCRATCHFILE__STACKADDRESS_INVALID;
			}
		}

		// stack size
		for (final CubeScratchFileConfig conf : this.cubeScratchFileParser.getConfigs()) {
			String stackSize = this.cubeScratchFileParser.getStackSize(conf);
			if (stackSize == null) {
				if (this.logger != null) {
					this.logger.error(String.format(UiMessages.MxScratchFileChecker_StackSizeDescription_Error_Text, conf.getUniqueConfigName()));
				}
				return ICubeScratchFileChecker.ReturnCode.ERROR__CUBESCRATCHFILE__STACKSIZE_INVALID;
			}
		}

		// heap size
		for (final CubeScratchFileConfig conf : this.cubeScratchFileParser.getConfigs()) {
			String heapSize = this.cubeScratchFileParser.getHeapSize(conf);
			if (heapSize == null) {
				if (this.logger != null) {
					this.logger.error(String.format(UiMessages.MxScratchFileChecker_HeapSizeDescription_Error_Text, conf.getUniqueConfigName()));
				}
				return ICubeScratchFileChecker.ReturnCode.ERROR__CUBESCRATCHFILE__HEAPSIZE_INVALID;
			}
		}

		// memory description
		for (final CubeScratchFileConfig conf : this.cubeScratchFileParser.getConfigs()) {
			Set<ScratchMemory> memories = this.cubeScratchFileParser.getMemories(conf);
			// A configuration needs at least one memory; a null or empty set fails with the same
			// code as a malformed entry.
			if (memories == null || memories.isEmpty()) {
				if (this.logger != null) {
					this.logger.error(String.format(UiMessages.MxScratchFileChecker_MemoryDescription_Error_Text, conf.getUniqueConfigName()));
				}
				return ICubeScratchFileChecker.ReturnCode.ERROR__CUBESCRATCHFILE__MEMORYDESC_INVALID;
			}
			else {
				for (final ScratchMemory memory : memories) {
					// Each memory must have a non-empty name, start address, access type and size,
					// tested in that order, and the size must parse as a decimal int. For example
					// "1024" passes, while "0x400" or a value above 2147483647 throws
					// NumberFormatException and fails.
					boolean isMemoryValid = true;
					// memory name
					if (memory.getName() == null || memory.getName().isEmpty()) {
						isMemoryValid = false;
					} // memory start address
					else if (memory.getStartAddress() == null || memory.getStartAddress().isEmpty()) {
						isMemoryValid = false;
					} // memory access type
					else if (memory.getAccessType() == null || memory.getAccessType().isEmpty()) {
						isMemoryValid = false;
					} // memory size
					else if (memory.getSize() == null || memory.getSize().isEmpty()) {
						isMemoryValid = false;
					}
					else {
						// check size is a number.
						try {
							Integer.parseInt(memory.getSize());
						} catch(NumberFormatException e) {
							isMemoryValid = false;
						}
					}

					if (!isMemoryValid) {
						if (this.logger != null) {
							this.logger.error(String.format(UiMessages.MxScratchFileChecker_MemoryDescription_Error_Text, conf.getUniqueConfigName()));
						}
						return ICubeScratchFileChecker.ReturnCode.ERROR__CUBESCRATCHFILE__MEMORYDESC_INVALID;
					}
				}
			}
		}

		// cpu core
		for (final CubeScratchFileConfig conf : this.cubeScratchFileParser.getConfigs()) {
			String cpuCoreString = this.cubeScratchFileParser.getCpuCore(conf);
			boolean isCpuCoreValid = true;
			// The core string must match, ignoring case, one of the names
			// ScratchCpuCoreEnum.fromString accepts, such as "ARM Cortex-M4"; an unknown name
			// raises IllegalArgumentException, which is turned into a failure flag.
			if (cpuCoreString == null || cpuCoreString.isEmpty()) {
				isCpuCoreValid = false;
			}
			else {
				try {
					ScratchCpuCoreEnum.fromString(this.cubeScratchFileParser.getCpuCore(conf));
				} catch (IllegalArgumentException e) {
					isCpuCoreValid = false;
				}
			}

			if (!isCpuCoreValid) {
				if (this.logger != null) {
					this.logger.error(String.format(UiMessages.MxScratchFileChecker_CpuCoreDescription_Error_Text, conf.getUniqueConfigName()));
				}
				return ICubeScratchFileChecker.ReturnCode.ERROR__CUBESCRATCHFILE__COREDESC_INVALID;
			}
		}

		// fpu
		for (final CubeScratchFileConfig conf : this.cubeScratchFileParser.getConfigs()) {
			String fpuString = this.cubeScratchFileParser.getFpu(conf);
			boolean isFpuValid = true; // true means that fpu is valid, false mean invalid
			// A missing FPU string fails just like one ScratchFpuCoreEnum.fromString rejects, so
			// every configuration must name an FPU.
			if(fpuString == null || fpuString.isEmpty()) {
				isFpuValid = false;
			}
			else { // the fpu exists
				try {
					ScratchFpuCoreEnum.fromString(this.cubeScratchFileParser.getFpu(conf));
				} catch (IllegalArgumentException e) {
					isFpuValid = false;
				}
			}

			if (!isFpuValid) {
				if (this.logger != null) {
					this.logger.error(String.format(UiMessages.MxScratchFileChecker_FpuCoreDescription_Error_Text, conf.getUniqueConfigName()));
				}
				return ICubeScratchFileChecker.ReturnCode.ERROR__CUBESCRATCHFILE__FPUDESC_INVALID;
			}
		}

		// Check exists for Startup files (a missing startup file is an error).
		for (final CubeScratchFileConfig cubeScratchFileConfig : this.cubeScratchFileParser.getConfigs()) {
			String startupFile = this.cubeScratchFileParser.getStartupFile(cubeScratchFileConfig);
			// The startup file path is converted to the platform's separators before the existence
			// test; a relative path is resolved against the process working directory.
			if (startupFile == null || !new File(SystemPathAdpaterUtils.separatorsToSystem(startupFile)).exists()) {
				if (this.logger != null) {
					this.logger.error(String.format(UiMessages.MxScratchFileChecker_StartupFileDescription_Error_Text, cubeScratchFileConfig.getUniqueConfigName()));
				}
				return ICubeScratchFileChecker.ReturnCode.ERROR__CUBESCRATCHFILE__STARTUPFILE_INVALID;
			}
		}

		// Reached only when every configuration has passed every stage above.
		return super.check(checkSourcecode);
	}
}
