/*
 * Describes one memory region: its type, name, start address, optional aliased start addresses
 * keyed by alias id, a size kept as text and a minimum alignment. The size text is decoded on
 * demand into bytes or kilobytes. The secure start address falls back to the plain one when no
 * SECURE alias is present. Instances sort by type and then name, but they are equal by name alone.
 * Static helpers turn a kilobyte count into a hex string and map an access-mode string to RAM or
 * ROM.
 */
package com.st.stm32cube.ide.mcu.productdb.core;

import java.util.HashMap;
import java.util.Map;

public class Memory implements Comparable<Memory> {

  // Not a TargetPartAbstract derivative
  public static final String XMLKEY__ELEMENT = "memory";
  public static final String XMLKEY__NAME = "name";
  public static final String XMLKEY__START_ADDRESS = "address";
  public static final String XMLKEY__START_ADDRESS_ALIAS = "alias"; // Optional - a sub-element of "address"
  public static final String XMLKEY__START_ADDRESS_ALIAS_ATTR = "id"; // Mandatory if XMLKEY__START_ADDRESS_ALIAS - a sub-element of "address"
  public static final String XMLKEY__SIZE = "size";
  public static final String XMLKEY__MIN_ALIGN = "minalign";
  public static final String XMLKEY__TYPE = "type";


  private MemoryTypeEnum type;
  private String name;
  private String startAddress;

  /**
   * The 4-argument constructor fills this with an empty HashMap; the 6-argument one stores
   * whatever map it is given.
   */
  private Map<MemoryAliasIdEnum, String> aliasedStartAddresses;
  /**
   * Kept as text and parsed with Integer.decode, so either "0x20000" or "131072" gives 131072
   * bytes.
   */
  private String size;
  private int minAlignment;

  /**
   * Used by the 4-argument constructor, and whenever the 6-argument one receives a null alignment.
   */
  public static int DEFAULT_MIN_ALIGNMENT = 0x04;


  public MemoryTypeEnum getType() {
    return type;
  }

  public String getName() {
    return name;
  }

  public String getStartAddress() {
    return startAddress;
  }

  /**
   * This needs a non-null alias map.
   */
  public String getSecureStartAddress() {

    if (aliasedStartAddresses.containsKey(MemoryAliasIdEnum.SECURE))
      return aliasedStartAddresses.get(MemoryAliasIdEnum.SECURE);
    else return getStartAddress();
  }

  public String getSize() {
    return size;
  }

  public int getMinAlignment() {
    return minAlignment;
  }

  public int getBytesSize() {
    return Integer.decode(getSize());
  }

  /**
   * Integer division truncates, so 1536 bytes gives 1.
   */
  public int getKBytesSize() {
    return getBytesSize() / 1024;
  }

  @Override
  public String toString() {
    return "Memory " + getName() + " - type : " + getType().toString() + " - size : " + getSize();
  }

  private Memory() {
    // Prevent instantiating without arguments
  }

  /**
   * Specific constructor for Memory objects.
   */
  public Memory(String name, MemoryTypeEnum type, String startAddress, String size) {
    // Call the generic constructor with default alignment
    this(name, type, startAddress, new HashMap<MemoryAliasIdEnum, String>(), size, DEFAULT_MIN_ALIGNMENT);
  }

  /**
   * Specific constructor for Memory objects.
   */
  public Memory(String name, MemoryTypeEnum type, String startAddress, Map<MemoryAliasIdEnum, String> aliasedStartAddresses, String size, Integer minAlignment) {
    this.name = name;
    this.type = type;
    this.startAddress = startAddress;
    this.aliasedStartAddresses = aliasedStartAddresses;
    this.size = size;
    this.minAlignment = (minAlignment == null) ? DEFAULT_MIN_ALIGNMENT : minAlignment;
  }

  /**
   * type.toString() yields "Ram", "Rom" or "Flash", so "Flash_X" sorts before "Ram_X". equals and
   * hashCode ignore the type, so two memories with the same name are equal even when their types
   * differ.
   */
  @Override
  public int compareTo(Memory o) {
    // Sorted by type, then by name, case insensitive
    return (type.toString() + "_" + getName()).compareToIgnoreCase(o.type.toString() + "_" + o.getName());
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // A null name hashes to 31 (31*1+0), which matches equals treating two null names as equal.
    result = prime * result + ((name == null) ? 0 : name.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    Memory other = (Memory) obj;
    if (name == null) {
      if (other.name != null)
        return false;
    } else if (!name.equals(other.name))
      return false;
    return true;
  }

  // ----- UTILITY METHODS - BEGIN ----- //

  public static String fromKbytesToHex(Integer kbSize) throws NumberFormatException {
    // For example, 64 becomes 65536 and returns "0x10000"; inputs above 2097151 overflow the int
    // product.
    return "0x" + Integer.toHexString(kbSize * 1024);
  }

  public static MemoryTypeEnum getMemoryType(String memoryXmlType) throws IllegalArgumentException {
    // The "w" check comes first, so "rwx" gives RAM and "rx" gives ROM. The match is
    // case-sensitive, and it throws where MemoryTypeEnum.fromString would default to FLASH.
    if (memoryXmlType.contains("w"))
      return MemoryTypeEnum.RAM;
    else if (memoryXmlType.contains("r"))
      return MemoryTypeEnum.ROM;
    else throw new IllegalArgumentException(memoryXmlType);
  }

  // ----- UTILITY METHODS - END ----- //
}
