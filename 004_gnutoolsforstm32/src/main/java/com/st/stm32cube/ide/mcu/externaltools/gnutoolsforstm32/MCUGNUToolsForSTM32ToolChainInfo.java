/*
 * Describes one arm-none toolchain: a fixed display name, an id built from the inherited base id,
 * and default status.
 */
package com.st.stm32cube.ide.mcu.externaltools.gnutoolsforstm32;

import com.st.stm32cube.ide.mcu.toolchain.armnone.MCUArmNoneToolChainInfoAbstract;

public abstract class MCUGNUToolsForSTM32ToolChainInfo extends MCUArmNoneToolChainInfoAbstract {

  @Override
  public String getId() {
    // A base id of "x" yields "x.gnu-tools-for-stm32".
    return getBaseId() + ".gnu-tools-for-stm32";
  }

  @Override
  public String getName() {
    return "GNU Tools for STM32";
  }

  @Override
  public boolean isDefault() {
    return true;
  }
}
