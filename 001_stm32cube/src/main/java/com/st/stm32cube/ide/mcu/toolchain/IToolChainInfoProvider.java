package com.st.stm32cube.ide.mcu.toolchain;

/**
 * Gives the description of a tool chain; registered on the extension point
 * {@value ToolChainHelper#EXTENSION_POINT_ID}.
 */
public interface IToolChainInfoProvider {

	public IToolChainInfo getToolChainInfo();
}
