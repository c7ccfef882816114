/*
 * Specializes the shared GNU Tools for STM32 toolchain info with a fixed version string and the
 * name of the dynamic variable that holds the compiler path.
 */
package com.st.stm32cube.ide.mcu.externaltools.internal.gnutoolsforstm32.v72018q2update;

import com.st.stm32cube.ide.mcu.externaltools.gnutoolsforstm32.MCUGNUToolsForSTM32ToolChainInfo;
import com.st.stm32cube.ide.mcu.externaltools.gnutoolsforstm32.v72018q2update.IMCUGNUToolsForSTM32Constants;

/**
 * Implementation for the GNU Tools for STM32 ToolChain
 */
public class MCUGNUToolsForSTM32_72018q2updateToolChainInfo extends MCUGNUToolsForSTM32ToolChainInfo {

	@Override
	public String getVersion() {
		return "7-2018-q2-update";
	}

	@Override
	public String getDynamicVariableName() {
		// The variable resolver answers this name with the default toolchain's compiler location.
		return IMCUGNUToolsForSTM32Constants.VAR_COMPILER;
	}

}
