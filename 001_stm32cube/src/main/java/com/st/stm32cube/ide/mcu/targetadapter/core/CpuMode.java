package com.st.stm32cube.ide.mcu.targetadapter.core;

import com.st.stm32cube.ide.mcu.productdb.core.Cpu;

import java.util.Set;

/**
 * Modes of the CPUs among a set of core modes.
 */
public class CpuMode {

  private CpuMode() {
    // Do not instantiate
  }

  /**
   * Returns the symmetry of the cores of a CPU in a set of core modes: that of its first core
   * mode found, AMP (the default) when it has none.
   */
  public static CpuCoreSymmetryModeEnum getSymetry(Cpu cpu, Set<CpuCoreMode> coreModes) {
    for (CpuCoreMode coreMode : coreModes) {
      if (coreMode.getCore() != null && cpu.equals(coreMode.getCore().getCpu())) {
        return coreMode.getSymmetryMode();
      }
    }
    return CpuCoreSymmetryModeEnum.AMP;
  }
}
