/*
 * Links a core number to the CPU that holds it. The core's type and FPU are read from that CPU on
 * each call, so a core has none of its own.
 */
package com.st.stm32cube.ide.mcu.productdb.core;

import com.st.stm32cube.common.ecosystemintegration.core.CpuCoreEnum;

/**
 * A core of a CPU; its type and FPU are the CPU's.
 */
public class Core {

  public static final String XMLKEY__ELEMENT = "core";
  public static final String XMLKEY__ID = "id";

  private final Integer id;
  private final Cpu cpu;

  public Core(Integer id, Cpu cpu) {
    this.id = id;
    this.cpu = cpu;
  }

  public Integer getId() {
    return id;
  }

  public Cpu getCpu() {
    return cpu;
  }

  public CpuCoreEnum getCpuCore() {
    return cpu.getCpuCore();
  }

  public Fpu getFpu() {
    return cpu.getFpu();
  }

  @Override
  public String toString() {
    // E.g. a CPU with short name CM4 and core id 1 gives CM4_Core1.
    return cpu + "_Core" + id; //$NON-NLS-1$
  }
}
