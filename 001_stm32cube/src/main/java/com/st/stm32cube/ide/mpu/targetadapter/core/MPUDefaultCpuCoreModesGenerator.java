package com.st.stm32cube.ide.mpu.targetadapter.core;

import com.st.stm32cube.ide.mcu.productdb.core.Core;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreSecureModeEnum;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreSymmetryModeEnum;
import com.st.stm32cube.ide.mcu.targetadapter.core.IMxUDefaultCpuCoreModesGenerator;

import java.util.HashSet;
import java.util.Set;

/**
 * Generate Cpu Core Mode defaults for MPU based on target options.
 */
public class MPUDefaultCpuCoreModesGenerator implements IMxUDefaultCpuCoreModesGenerator {

	private ITargetObject target;

	/**
	 * Kept private so every instance is built with a target, which getDefaults reads without a
	 * null check.
	 */
	@SuppressWarnings("unused")
	private MPUDefaultCpuCoreModesGenerator() {
		// Prevent empty constructor
	}

	/**
	 * Constructor
	 * 
	 * @param target
	 *          ITargetObject
	 */
	public MPUDefaultCpuCoreModesGenerator(ITargetObject target) {
		this.target = target;
	}

	@Override
	public Set<CpuCoreMode> getDefaults(Boolean trustZoneDisabled, Boolean multiCpuDisabled) {
		Set<CpuCoreMode> coreModes = new HashSet<>();

		// Linux support is always assumed
		boolean isOpenStLinuxSupported = true;

		if(isOpenStLinuxSupported) {
			// Collect the modes of every cpu of the target
			for (Cpu cpu : target.getCpus()) {
				// Every cpu is covered here, so Cortex-M and Cortex-A modes end up together in one
				// set.
				coreModes.addAll(getDefaults(cpu, trustZoneDisabled));
			}
		} else {	
			for (Cpu cpu : target.getCortexMCpus()) {
				coreModes.addAll(getDefaults(cpu, trustZoneDisabled));
			}
			for (Cpu cpu : target.getCortexACpus()) {
				if(coreModes.isEmpty()) {
					// Only fill modes with Cortex-A cores in case there is no Cortex-M modes found!
					coreModes.addAll(getDefaults(cpu, trustZoneDisabled));
				}
			}
		}

		// A new set is built on each call; it is empty when the target has no cpus.
		return coreModes;
	}

	/**
	 * GetDefaults
	 * 
	 * @param cpu
	 *          cpu
	 * 
	 * @param trustZoneDisabled
	 *          TrustZoneDisabled
	 * 
	 * @return a set of CpuCoreMode
	 */
	private Set<CpuCoreMode> getDefaults(Cpu cpu, Boolean trustZoneDisabled) {
		Set<CpuCoreMode> coreModes = new HashSet<>();

		for (Core core : cpu.getCores()) {
			// Cores that are neither M nor A architecture add no mode. Secure mode is added only
			// when trustZoneDisabled is exactly FALSE; a null value drops it the same as TRUE.
			if(core.getCpuCore().getArmArchitecture().isMArchitecture()) {
				// Cortex-M cores can be set in secure or non secure 
				if(cpu.isTrustZoneSupported() && Boolean.FALSE.equals(trustZoneDisabled)) {
					// The trustzone is supported and not disabled
					coreModes.add(new CpuCoreMode(core, CpuCoreSecureModeEnum.Secure));
				}
				// The non secure mode is always available
				coreModes.add(new CpuCoreMode(core, CpuCoreSecureModeEnum.NonSecure));
			} else if(core.getCpuCore().getArmArchitecture().isAArchitecture()) {
				// Cortex-A cores are always set in symmetric mode and non secure
				coreModes.add(new CpuCoreMode(core, CpuCoreSecureModeEnum.NonSecure, CpuCoreSymmetryModeEnum.SMP));
			}
		}
		// Empty when the cpu has no cores.
		return coreModes;
	}
}
