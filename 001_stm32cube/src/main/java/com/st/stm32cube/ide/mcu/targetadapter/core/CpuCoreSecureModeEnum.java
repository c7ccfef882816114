package com.st.stm32cube.ide.mcu.targetadapter.core;

import java.util.Locale;

/**
 * Enum values that describes how the Core is running 
 * in Trust-Zone configuration.
 */
public enum CpuCoreSecureModeEnum {
  /**
   * The core is running in Secure mode.
   */
  Secure,
  
  /**
   * The core is running in Non Secure mode.
   */
  NonSecure;
  
  /**
   * @param secureModeStr : String value to convert in Enum. Can be null or incorrect.
   * @return the Enum value corresponding to a String value
   */
  public static CpuCoreSecureModeEnum fromString(String secureModeStr) {
    // Matching ignores case, so "SECURE" and "Secure" both give Secure. Null or any other text
    // gives null instead of throwing. Locale.ENGLISH keeps the lowercasing independent of the
    // default locale.
    if (secureModeStr != null) {
      switch (secureModeStr.toLowerCase(Locale.ENGLISH)) {
      case "nonsecure":
        return NonSecure;
      case "secure":
        return Secure;
      default:
      }
    }
    return null;
  }
  
  @Override
  public String toString() {
    String res;
    switch (this) {
    case NonSecure:
      res = "NonSecure";
      break;
    case Secure:
      res = "Secure";
      break;
    // This branch is only reachable if a constant is added without its own case; it then returns
    // the constant name.
    default:
      res = super.toString();
    }
    return res;
  }
  
  /**
   * Get the default value for Secure mode.
   * @return default value for Secure mode.
   */
  public static CpuCoreSecureModeEnum getDefault() {
    return NonSecure;
  }
}
