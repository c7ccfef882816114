/*
 * Adds the CPU and memory queries of a target to the tree node. Subclasses supply the CPUs, the
 * MCU and the reference name, and every query here walks getCpus afresh on each call.
 */
package com.st.stm32cube.ide.mcu.productdb.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A target (MCU or board): its CPUs and memories.
 */
public abstract class TargetObjectAbstract extends TargetPartAbstract implements ITargetObject {

  /**
   * Keeps insertion order; a memory equal to one already held is not added again.
   */
  private final Set<Memory> memories = new LinkedHashSet<>();

  protected TargetObjectAbstract(String name, Serie parentSerie) {
    super(name, parentSerie);
  }

  protected TargetObjectAbstract(String name, String parentNameStr) {
    super(name, parentNameStr);
  }

  @Override
  public abstract Collection<Cpu> getCpus();

  @Override
  public abstract Mcu getMcu();

  @Override
  public abstract String getRefName();

  @Override
  public Collection<Memory> getMemories() {
    return memories;
  }

  public void addMemories(Collection<Memory> memories) {
    this.memories.addAll(memories);
  }

  @Override
  public Cpu getCpu(String cpuId) {
    // Returns the first CPU whose id equals cpuId, or null when none does.
    for (Cpu cpu : getCpus()) {
      if (cpu.getId().equals(cpuId)) {
        return cpu;
      }
    }
    return null;
  }

  @Override
  public Collection<Cpu> getCortexMCpus() {
    List<Cpu> cpus = new ArrayList<>();
    for (Cpu cpu : getCpus()) {
      // A CPU counts as Cortex-M when its core's ARM architecture says M. The result is a new list
      // on each call.
      if (cpu.getCpuCore().getArmArchitecture().isMArchitecture()) {
        cpus.add(cpu);
      }
    }
    return cpus;
  }

  @Override
  public Collection<Cpu> getCortexACpus() {
    List<Cpu> cpus = new ArrayList<>();
    for (Cpu cpu : getCpus()) {
      if (cpu.getCpuCore().getArmArchitecture().isAArchitecture()) {
        cpus.add(cpu);
      }
    }
    return cpus;
  }

  @Override
  public boolean isMultiCpu() {
    return getCpus().size() > 1;
  }

  @Override
  public boolean isCortexMMultiCpu() {
    // True for more than one Cortex-M CPU; Cortex-A CPUs are not counted.
    return getCortexMCpus().size() > 1;
  }

  @Override
  public boolean isTrustZoneSupported() {
    // True as soon as any one CPU supports TrustZone; false when there are no CPUs.
    for (Cpu cpu : getCpus()) {
      if (cpu.isTrustZoneSupported()) {
        return true;
      }
    }
    return false;
  }
}
