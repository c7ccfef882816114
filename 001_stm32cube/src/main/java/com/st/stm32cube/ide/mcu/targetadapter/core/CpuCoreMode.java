package com.st.stm32cube.ide.mcu.targetadapter.core;

import com.st.stm32cube.ide.mcu.productdb.core.Core;

import java.util.Collection;

/**
 * A class that adds some information to a Core object.
 * It is used to report information related to a specific Core execution mode.
 */
public class CpuCoreMode {
  
  /** 
   * The core object reported
   */
  private Core core;

  /**
   * Enum value that specifies the Core Secure mode.
   */
  private CpuCoreSecureModeEnum secureMode;
  
  /**
   * Enum value that specifies the Core Symmetry mode.
   */
  private CpuCoreSymmetryModeEnum symmetryMode;

  /**
   * Private Constructor on purpose
   */
  private CpuCoreMode() {
  }
  
  /**
   * Constructor for a {@link CpuCoreMode} object
   * @param core : The core object field value. Cannot be null.
   * @param secureMode  : the secure mode field value. Cannot be null.
   * @param symmetryMode : the symmetry mode field value. Cannot be null.
   */
  public CpuCoreMode(Core core, CpuCoreSecureModeEnum secureMode, CpuCoreSymmetryModeEnum symmetryMode) {
    this.core = core;
    this.symmetryMode = symmetryMode;
    this.secureMode = secureMode;
  }
  
  /**
   * Constructor for a {@link CpuCoreMode} object with a default value for the symmetry mode
   * @param core : The core object field value. Cannot be null.
   * @param secureMode  : the secure mode field value. Cannot be null.
   */
  public CpuCoreMode(Core core, CpuCoreSecureModeEnum secureMode) {
    this.core = core;
    // Symmetry falls back to CpuCoreSymmetryModeEnum.getDefault(), which is AMP. A mode built this
    // way on an A-architecture core therefore makes isRichOSSupported return false until
    // setSymmetryMode(SMP) is called.
    this.symmetryMode = CpuCoreSymmetryModeEnum.getDefault();
    this.secureMode = secureMode;
  }
  
  /**
   * Constructor that clones an existing {@link CpuCoreMode} object
   * @param coreMode : Source object to clone. Cannot be null.
   */
  public CpuCoreMode(CpuCoreMode coreMode) {
    // Only references are copied, so the new instance shares the same Core object with the source.
    this.core = coreMode.getCore();
    this.symmetryMode = coreMode.getSymmetryMode();
    this.secureMode = coreMode.getSecureMode();    
  }

  /**
   * Constructor that clones an existing {@link CpuCoreMode} object but replaces the secure mode
   * @param coreMode : Source object to clone.
   * @param secureMode : the new secure mode.
   */
  public CpuCoreMode(CpuCoreMode coreMode, CpuCoreSecureModeEnum secureMode) {
    this.core = coreMode.getCore();
    this.symmetryMode = coreMode.getSymmetryMode();
    this.secureMode = secureMode;    
  }

  /**
   * Getter for the {@link CpuCoreMode#core} attribute
   * @return The core attribute value.
   */
  public Core getCore() {
    return core;
  }

  /**
   * Getter for the {@link CpuCoreMode#secureMode} attribute
   * @return The secureMode attribute value.
   */
  public CpuCoreSecureModeEnum getSecureMode() {
    return secureMode;
  }

  /**
   * Getter for the {@link CpuCoreMode#symmetryMode} attribute
   * @return The symmetryMode attribute value.
   */
  public CpuCoreSymmetryModeEnum getSymmetryMode() {
    return symmetryMode;
  }

  /**
   * Setter for the {@link CpuCoreMode#secureMode} attribute
   * @param secureMode : the new value for the attribute. Cannot be null.
   */
  public void setSecureMode(CpuCoreSecureModeEnum secureMode) {
    this.secureMode = secureMode;
  }

  /**
   * Setter for the {@link CpuCoreMode#symmetryMode} attribute
   * @param symmetryMode : the new value for the attribute. Cannot be null.
   */
  public void setSymmetryMode(CpuCoreSymmetryModeEnum symmetryMode) {
    this.symmetryMode = symmetryMode;
  }

  /**
   * hashCode and equals use the same three fields, so instances can be used in a HashSet. Changing
   * secureMode or symmetryMode through the setters while an instance is in a set leaves it stored
   * under its old hash.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((core == null) ? 0 : core.hashCode());
    result = prime * result + ((secureMode == null) ? 0 : secureMode.hashCode());
    result = prime * result + ((symmetryMode == null) ? 0 : symmetryMode.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // getClass is used rather than instanceof, so a subclass instance never equals a plain
    // CpuCoreMode.
    if (getClass() != obj.getClass()) {
      return false;
    }
    CpuCoreMode other = (CpuCoreMode) obj;
    if (core == null) {
      if (other.core != null) {
        return false;
      }
    }
    else if (!core.equals(other.core)) {
      return false;
    }
    // Enum constants are singletons, so reference comparison is enough, and it also handles null.
    if (secureMode != other.secureMode) {
      return false;
    }
    if (symmetryMode != other.symmetryMode) {
      return false;
    }
    return true;
  }

  /**
   * Check if a rich OS usage is supported with the set of Core modes provided in parameter.
   * A rich OS is supported if one core is an A-architecture one and it is not running
   * in an AMP configuration.
   * @param cpuCoreModes  : the set of core modes to be considered. Cannot be null.
   * @return True if the specified set of core modes supports a rich OS, False otherwise.
   */
  public static boolean isRichOSSupported(Collection<CpuCoreMode> cpuCoreModes) {
    boolean isRichOSSupported = false;

    // Only A-architecture cores affect the result. Any A core sets it true, and any A core in AMP
    // forces false and stops the loop, whatever its position. A collection that is empty or holds
    // only M cores gives false. A null symmetry mode does not count as AMP.
    for (CpuCoreMode cpuCoreMode: cpuCoreModes) {
      if (cpuCoreMode.getCore().getCpuCore().getArmArchitecture().isAArchitecture()) {
        isRichOSSupported = true;
      }
      if (cpuCoreMode.getCore().getCpuCore().getArmArchitecture().isAArchitecture() &&
          CpuCoreSymmetryModeEnum.AMP.equals(cpuCoreMode.getSymmetryMode())) {
        isRichOSSupported = false;
        break;
      }
    }
    return isRichOSSupported;
  }

}
