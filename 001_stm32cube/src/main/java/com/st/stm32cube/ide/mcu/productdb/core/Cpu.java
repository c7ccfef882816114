/*
 * Holds one CPU as read from the targets file: its core type, FPU, master and TrustZone flags, its
 * cores in the order added and the memories of this CPU alone. The parser builds it and then fills
 * in cores and memories. The owning MCU is not a constructor argument and is set later through
 * setMcu.
 */
package com.st.stm32cube.ide.mcu.productdb.core;

import com.st.stm32cube.common.ecosystemintegration.core.CpuCoreEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A CPU of an MCU and its cores.
 */
public class Cpu {

  public static final String XMLKEY__ELEMENT = "cpu";
  public static final String XMLKEY__ID = "id";
  public static final String XMLKEY__NAME = "name";
  public static final String XMLKEY__CORE = "core";
  public static final String XMLKEY__FPU = "fpu";
  public static final String XMLKEY__MASTER = "master";
  public static final String XMLKEY__TRUSTZONE = "trustzone";
  public static final String XMLKEY__MEMORIES = "memories";
  public static final String XMLKEY__CORES = "cores";

  private final String id;
  private final String shortName;
  private final CpuCoreEnum cpuCore;
  private final Fpu fpu;
  private final boolean master;
  private final boolean trustZoneSupported;
  private final List<Core> cores = new ArrayList<>();
  private final List<Memory> memories = new ArrayList<>();
  /**
   * Not final: it stays null until setMcu is called.
   */
  private Mcu mcu;

  public Cpu(String id, String shortName, CpuCoreEnum cpuCore, Fpu fpu, boolean master, boolean trustZoneSupported) {
    this.id = id;
    // A null short name falls back to the core type's short name, so cpuCore must not be null in
    // that case.
    this.shortName = (shortName != null) ? shortName : cpuCore.getShortName();
    this.cpuCore = cpuCore;
    this.fpu = fpu;
    this.master = master;
    this.trustZoneSupported = trustZoneSupported;
  }

  public String getId() {
    return id;
  }

  /** E.g. "CM4": the CPU in file and project names. */
  public String getShortName() {
    return shortName;
  }

  public CpuCoreEnum getCpuCore() {
    return cpuCore;
  }

  public Fpu getFpu() {
    return fpu;
  }

  public boolean isMaster() {
    return master;
  }

  public boolean isTrustZoneSupported() {
    return trustZoneSupported;
  }

  public Mcu getMcu() {
    return mcu;
  }

  public void setMcu(Mcu mcu) {
    this.mcu = mcu;
  }

  public Collection<Core> getCores() {
    return cores;
  }

  public Core getCore(String coreId) {
    for (Core core : cores) {
      // Matches on the decimal text of the core number: id 1 matches "1" but not "01". Returns
      // null when no core matches.
      if (core.getId().toString().equals(coreId)) {
        return core;
      }
    }
    return null;
  }

  public void addCore(Core core) {
    cores.add(core);
  }

  public boolean isMultiCore() {
    // True only from two cores up; zero or one core is not multi-core.
    return cores.size() > 1;
  }

  /** The memories of this CPU alone. */
  public Collection<Memory> getMemories() {
    return memories;
  }

  /**
   * Protected, so only this package (here the parser) and subclasses can add. The list keeps
   * duplicates.
   */
  protected void addMemories(Collection<Memory> memories) {
    this.memories.addAll(memories);
  }

  @Override
  public String toString() {
    return shortName;
  }
}
