package com.st.stm32cube.ide.mcu.productdb.core;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A board and its MCU. A generic board stands for an MCU on no known board.
 */
public class Board extends TargetObjectAbstract {

  public static final String XMLKEY__ELEMENT = "board";
  public static final String XMLKEY__NAME = "name";
  public static final String XMLKEY__MCU = "mcu";
  public static final String XMLKEY__MARKETING_STATUS = "status";
  public static final String XMLKEY__MEMORIES = "memories";

  private final boolean generic;
  private Mcu mcu;
  private final Set<Memory> onBoardMemories = new LinkedHashSet<>();

  /**
   * The generic board of an MCU.
   */
  public Board(Mcu mcu) {
    super(mcu.getName(), mcu.getName());
    this.generic = true;
    this.mcu = mcu;
  }

  /**
   * A board of the database, whose MCU is linked afterwards by name.
   */
  protected Board(String name, String mcuName) {
    super(name, mcuName);
    this.generic = false;
  }

  protected void setMcu(Mcu mcu) {
    this.mcu = mcu;
    setParent(mcu);
  }

  public boolean isGeneric() {
    return generic;
  }

  @Override
  public Mcu getMcu() {
    return mcu;
  }

  @Override
  public String getRefName() {
    return getName();
  }

  @Override
  public Collection<Cpu> getCpus() {
    return mcu.getCpus();
  }

  @Override
  public Collection<Memory> getMemories() {
    return mcu.getMemories();
  }

  public Collection<Memory> getOnBoardMemories() {
    return onBoardMemories;
  }

  protected void addOnBoardMemories(Collection<Memory> memories) {
    onBoardMemories.addAll(memories);
  }

  @Override
  public int hashCode() {
    return super.hashCode() * 31 + Boolean.hashCode(generic);
  }

  @Override
  public boolean equals(Object obj) {
    return super.equals(obj) && generic == ((Board) obj).generic;
  }
}
