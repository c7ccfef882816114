/*
 * A peripheral known only by its name. Equality and hash use the name alone, so sets of
 * peripherals drop repeated names.
 */
package com.st.stm32cube.ide.mcu.productdb.core;

/**
 * A peripheral of a target part.
 */
public class Peripheral {

  private final String name;

  public Peripheral(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof Peripheral && name.equals(((Peripheral) obj).name);
  }
}
