package com.st.stm32cube.ide.mcu.productdb.core;

import java.util.Locale;

public enum FpuCoreEnum {
  None,
  FPv4_SP_D16,
  FPv5_SP_D16,
  VFPv3_D32,
  VFPv3_D16,
  VFPv4_D32,
  VFPv4_D16,
  FPv5_D16,

  NEON_VFPv3,
  NEON_VFPv4;

  /**
   * Returns the GCC representation of this instance.
   *
   */
  @Override
  public String toString() {
    // Each string here is accepted back by fromString, so a name changed here must also be added
    // there or the value will no longer parse.
    switch(this) {
      case None: return "none";
      case FPv4_SP_D16: return "fpv4-sp-d16";
      case FPv5_SP_D16: return "fpv5-sp-d16";
      case VFPv3_D32: return "vfpv3-d32";
      case VFPv3_D16: return "vfpv3-d16";
      case VFPv4_D32: return "vfpv4-d32";
      case VFPv4_D16: return "vfpv4-d16";
      case FPv5_D16: return "fpv5-d16";
      case NEON_VFPv3: return "neon-vfpv3";
      case NEON_VFPv4: return "neon-vfpv4";
      default: return super.toString();
    }
  }

  /**
   * Returns an instance of this enum under a string representation.
   *
   * An IllegalArgumentException may be thrown in case of unknown string
   *
   * @param fpuCoreStr the FPU core represented in string format
   * @return the corresponding instance
   */
  public static FpuCoreEnum fromString(String fpuCoreStr) throws IllegalArgumentException {
    // Matching ignores case using a fixed locale, so the result does not depend on the default
    // locale. Both hyphen and underscore spellings are accepted, so lower-cased constant names
    // like "fpv5_d16" also parse.
    if (fpuCoreStr != null)
      switch (fpuCoreStr.toLowerCase(Locale.ENGLISH)) {
        case "none": return None;
        case "fpv4-sp-d16":
        case "fpv4_sp_d16": return FPv4_SP_D16;
        case "fpv5-sp-d16":
        case "fpv5_sp_d16": return FPv5_SP_D16;
        case "vfpv3-d32":
        case "vfpv3_d32": return VFPv3_D32;
        case "vfpv3-d16":
        case "vfpv3_d16": return VFPv3_D16;
        case "vfpv4-d32":
        case "vfpv4_d32": return VFPv4_D32;
        case "vfpv4-d16":
        case "vfpv4_d16": return VFPv4_D16;
        case "fpv5-d16":
        case "fpv5_d16": return FPv5_D16;
        case "neon-vfpv3":
        case "neon_vfpv3": return NEON_VFPv3;
        case "neon-vfpv4":
        case "neon_vfpv4": return NEON_VFPv4;
        default: break;
      }
    // Reached for null as well as for unknown text, so null gives "Unknown FPU core: null" rather
    // than a NullPointerException.
    throw new IllegalArgumentException("Unknown FPU core: " + fpuCoreStr);
  }
}
