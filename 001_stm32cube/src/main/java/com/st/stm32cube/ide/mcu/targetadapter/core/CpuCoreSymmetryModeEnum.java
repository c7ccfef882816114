package com.st.stm32cube.ide.mcu.targetadapter.core;

import java.util.Locale;

/**
 * Enum values that describes how the Core is running 
 * in multi-core configuration.
 */
public enum CpuCoreSymmetryModeEnum {
  /**
   * The core is running in Symmetric Multi-Processing mode.
   */
  SMP,
  
  /**
   * The core is running in Asymmetric multi-Processing mode.
   */
  AMP;
  

  /**
   * Translates a String value into a {@link CpuCoreSymmetryModeEnum} value
   * @param symmetryModeStr : String value to convert into a {@link CpuCoreSymmetryModeEnum}. Can be null or incorrect.
   * @return The converted {@link CpuCoreSymmetryModeEnum} value, or null.
   */
  public static CpuCoreSymmetryModeEnum fromString(String symmetryModeStr) {
    if (symmetryModeStr != null) {
      // Matching ignores case, so "Smp" gives SMP. Null or unknown text gives null, so callers
      // must handle null. Locale.ENGLISH keeps the result the same under any default locale.
      switch (symmetryModeStr.toLowerCase(Locale.ENGLISH)) {
      case "smp":
        return SMP;
      case "amp":
        return AMP;
      default:
      }
    }
    return null;
  }
  
  @Override
  public String toString() {
    String res;
    switch (this) {
    case SMP:
      res = "SMP";
      break;
    case AMP:
      res = "AMP";
      break;
    default:
      res = super.toString();
    }
    return res;
  }

  /**
   * Get the default value for SymmetryMode.
   * @return default value for SymmetryMode.
   */
  public static CpuCoreSymmetryModeEnum getDefault() {
    // Because AMP is the default, CpuCoreMode's two-argument constructor yields modes that
    // isRichOSSupported rejects for A-architecture cores.
    return AMP;
  }
}
