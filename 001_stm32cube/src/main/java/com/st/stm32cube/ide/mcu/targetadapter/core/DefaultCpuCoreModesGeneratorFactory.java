package com.st.stm32cube.ide.mcu.targetadapter.core;

import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mpu.targetadapter.core.MPUDefaultCpuCoreModesGenerator;

/**
 * Creates the generator of the default core modes of a target: the MPU one for a target with a
 * Cortex-A CPU, the MCU one otherwise.
 */
public class DefaultCpuCoreModesGeneratorFactory {

  private DefaultCpuCoreModesGeneratorFactory() {
    // Do not instantiate
  }

  public static IMxUDefaultCpuCoreModesGenerator createDefaultCpuCoreModesGenerator(ITargetObject target) {
    if (target != null && !target.getCortexACpus().isEmpty()) {
      return new MPUDefaultCpuCoreModesGenerator(target);
    }
    return new MCUDefaultCpuCoreModesGenerator(target);
  }
}
