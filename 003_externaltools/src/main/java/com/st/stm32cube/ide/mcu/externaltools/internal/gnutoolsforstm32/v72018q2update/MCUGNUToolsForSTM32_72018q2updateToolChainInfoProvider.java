package com.st.stm32cube.ide.mcu.externaltools.internal.gnutoolsforstm32.v72018q2update;

import com.st.stm32cube.ide.mcu.toolchain.IToolChainInfo;
import com.st.stm32cube.ide.mcu.toolchain.IToolChainInfoProvider;

/**
 * Tool chain info provider
 */
public class MCUGNUToolsForSTM32_72018q2updateToolChainInfoProvider implements IToolChainInfoProvider {

	/**
	 * Tool chain info
	 */
	private MCUGNUToolsForSTM32_72018q2updateToolChainInfo toolchainInfo;

	/**
	 * Constructor.
	 * Initialize the tool chain information
	 */
	public MCUGNUToolsForSTM32_72018q2updateToolChainInfoProvider() {
		// Built once per provider, so getToolChainInfo always returns this same instance.
		toolchainInfo = new MCUGNUToolsForSTM32_72018q2updateToolChainInfo();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.st.stm32cube.ide.mcu.toolchain.IToolChainInfoProvider#getToolChainInfo()
	 */
	@Override
	public IToolChainInfo getToolChainInfo() {
		return toolchainInfo;
	}

}
