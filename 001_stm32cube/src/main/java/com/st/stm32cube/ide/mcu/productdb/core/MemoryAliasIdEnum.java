package com.st.stm32cube.ide.mcu.productdb.core;

import java.util.Locale;

/**
 * The aliases of a memory start address.
 */
public enum MemoryAliasIdEnum {
  SECURE;

  public static MemoryAliasIdEnum fromString(String aliasIdStr) throws IllegalArgumentException {
    return valueOf(String.valueOf(aliasIdStr).trim().toUpperCase(Locale.ENGLISH));
  }
}
