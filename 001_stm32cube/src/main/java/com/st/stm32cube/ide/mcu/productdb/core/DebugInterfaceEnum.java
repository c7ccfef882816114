package com.st.stm32cube.ide.mcu.productdb.core;

import java.util.Locale;

/**
 * The debug interfaces of a target part.
 */
public enum DebugInterfaceEnum {
  SWD, JTAG;

  public static DebugInterfaceEnum fromString(String debugInterfaceStr) throws IllegalArgumentException {
    return valueOf(String.valueOf(debugInterfaceStr).trim().toUpperCase(Locale.ENGLISH));
  }
}
