package com.st.stm32cube.ide.mcu.productdb.core;

/**
 * The floating-point unit of a CPU; a null core means none is described.
 */
public class Fpu {

  private final FpuCoreEnum fpuCore;

  public Fpu(FpuCoreEnum fpuCore) {
    this.fpuCore = fpuCore;
  }

  public FpuCoreEnum getFpuCore() {
    return fpuCore;
  }

  @Override
  public String toString() {
    return String.valueOf(fpuCore);
  }
}
