package com.st.stm32cube.ide.mcu.productdb.core;

import java.util.Locale;

public enum MemoryTypeEnum {
  RAM,
  ROM,
  FLASH; // Just like RAM or Rom, but for non-volatile memory

  /**
   * Returns the Memory type of this instance following the 'explicit' key syntax.
   *
   * An IllegalArgumentException is thrown if the key does not represent a MemoryTypeEnum value.
   *
   * EXPLICIT KEY SYNTAX is : 'ram', 'rom' or 'flash'.
   *
   */
  public static MemoryTypeEnum fromExplicitKeyString(String memoryKeyTypeStr) throws IllegalArgumentException {
    // Case-insensitive, so the toString spellings "Ram", "Rom" and "Flash" parse back. Null and
    // unknown text both throw.
    if (memoryKeyTypeStr != null)
      switch (memoryKeyTypeStr.toLowerCase(Locale.ENGLISH)) {
        case "ram": return MemoryTypeEnum.RAM;
        case "rom": return MemoryTypeEnum.ROM;
        case "flash": return MemoryTypeEnum.FLASH;
        default: break;
      }
    throw new IllegalArgumentException("Unknown memory type: " + memoryKeyTypeStr);
  }

  /**
   * Returns the Memory type of this instance following the 'implicit' access mode syntax.
   *
   * Returns null if the access mode string is null.
   *
   * Interpreted case insensitively :
   *  - a string containing 'w' is interpreted as RAM,
   *  - otherwise default non-volatile memory, i.e. FLASH.
   *
   */
  public static MemoryTypeEnum fromString(String memoryAccessModeStr) {
    // ROM is never returned: "rx" gives FLASH and "RW" gives RAM.
    if (memoryAccessModeStr != null) {
      String _memoryAccessModeStr = memoryAccessModeStr.toLowerCase(Locale.ENGLISH);
      if (_memoryAccessModeStr.contains("w"))
        return MemoryTypeEnum.RAM;
      else
        return MemoryTypeEnum.FLASH;
    } else return null;
  }


  /**
   * Returns the new-gen representation of Memory access modes.
   *
   * An IllegalArgumentException is thrown for an unknown memory type.
   *
   */
  public String getAccessModes() throws IllegalArgumentException {
    // ROM and FLASH share "rx", so passing the result to fromString yields RAM for "xrw" and FLASH
    // for "rx". ROM does not survive that round trip.
    switch(this) {
      case RAM: return "xrw";
      case ROM: return "rx";
      case FLASH: return "rx";
      default: throw new IllegalArgumentException("Unknown memory acces mode(s)");
    }
  }

  /**
   * Returns the Memory type as in XML format.
   */
  @Override
  public String toString() {
    // These are the spellings used in the XML.
    switch(this) {
      case RAM: return "Ram";
      case ROM: return "Rom";
      case FLASH: return "Flash";
      default: return super.toString();
    }
  }
}
