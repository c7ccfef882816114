package com.st.stm32cube.ide.mcu.externaltools.gnutoolsforstm32.v72018q2update;

/**
 * The tool chain info and the resolver must share VAR_COMPILER's exact name.
 */
public interface IMCUGNUToolsForSTM32Constants {
	/**
	 * The dynamic variable name of the compiler path
	 */
	public static final String VAR_COMPILER = "gnu_tools_for_stm32_compiler_path";
	/**
	 * The common compiler prefix
	 */
	public static final String COMPILER_PREFIX = "arm-none-eabi-";
}
