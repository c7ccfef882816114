/*
 * Declares how default core modes are derived from two disable flags.
 */
package com.st.stm32cube.ide.mcu.targetadapter.core;

import java.util.Set;

public interface IMxUDefaultCpuCoreModesGenerator {

  public Set<CpuCoreMode> getDefaults(Boolean trustZoneDisabled, Boolean multiCpuDisabled);

}
