/*
 * Builds the default core modes for the M-architecture cores of a target's CPUs; other cores get
 * none. The public method picks which CPUs to visit from the multi-CPU flag and merges each CPU's
 * modes into one set. The private helper gives each M core a NonSecure mode, plus a Secure mode
 * when the CPU supports TrustZone. Every mode gets the default symmetry mode.
 */
package com.st.stm32cube.ide.mcu.targetadapter.core;

import com.st.stm32cube.ide.mcu.productdb.core.Core;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;

import java.util.HashSet;
import java.util.Set;

public class MCUDefaultCpuCoreModesGenerator implements IMxUDefaultCpuCoreModesGenerator {
  
  private ITargetObject target = null;

  /**
   * Private constructor on purpose.
   */
  private MCUDefaultCpuCoreModesGenerator() {
    // None
  }
  
  /**
   * Constructor
   * @param target  : the MCU/MPU target object for which the Cores are used or not supported.
   */
  public MCUDefaultCpuCoreModesGenerator(ITargetObject target) {
    this.target = target;
  }

  @Override
  public Set<CpuCoreMode> getDefaults(Boolean trustZoneDisabled, Boolean multiCpuDisabled) {
    // The hash set relies on CpuCoreMode equality, so equal modes coming from different CPUs are
    // stored once.
    Set<CpuCoreMode> coreModes = new HashSet<>();
    // Only an explicit TRUE limits the result to master CPUs; null or FALSE visits every CPU.
    if (Boolean.TRUE.equals(multiCpuDisabled)) {
      // Single Cpu mode: return defaults for master Cpus only
      for (Cpu cpu : target.getCpus()) {
        if (cpu.isMaster()) {
          coreModes.addAll(getDefaults(cpu, trustZoneDisabled));
        }
      }
    } else {
      for (Cpu cpu : target.getCpus()) {
        coreModes.addAll(getDefaults(cpu, trustZoneDisabled));
      }
    }
    return coreModes;
  }

  private Set<CpuCoreMode> getDefaults(Cpu cpu, Boolean trustZoneDisabled) {
    Set<CpuCoreMode> coreModes = new HashSet<>();
    for (Core core  : cpu.getCores()) {
      if (core.getCpuCore().getArmArchitecture().isMArchitecture()) {
        // Only an explicit FALSE adds the Secure mode, so a null flag acts as disabled; with FALSE
        // on a TrustZone CPU each M core yields two modes.
        if ((cpu.isTrustZoneSupported()) && Boolean.FALSE.equals(trustZoneDisabled)) {
          CpuCoreMode coreMode = new CpuCoreMode(core, CpuCoreSecureModeEnum.Secure);
          coreModes.add(coreMode);
        }
        CpuCoreMode coreMode = new CpuCoreMode(core, CpuCoreSecureModeEnum.NonSecure);
        coreModes.add(coreMode);
      }
    }
    return coreModes;
  }

}
