package com.st.stm32cube.ide.mcu.productdb.core;

import java.util.Collection;

/**
 * A target that a project can be made for: an MCU or a board.
 */
public interface ITargetObject extends ITargetPart {

  public Mcu getMcu();

  public String getRefName();

  public Collection<Cpu> getCpus();

  public Cpu getCpu(String cpuId);

  public Collection<Cpu> getCortexMCpus();

  public Collection<Cpu> getCortexACpus();

  public Collection<Memory> getMemories();

  public boolean isMultiCpu();

  public boolean isCortexMMultiCpu();

  public boolean isTrustZoneSupported();
}
