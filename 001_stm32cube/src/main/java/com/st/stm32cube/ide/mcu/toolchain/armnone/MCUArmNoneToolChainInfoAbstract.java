package com.st.stm32cube.ide.mcu.toolchain.armnone;

import com.st.stm32cube.ide.mcu.toolchain.IToolChainInfo;

/**
 * The tool chains that build for Arm Cortex cores without operating system (arm-none-eabi): they
 * share the managed-build tool chain and its options.
 */
public abstract class MCUArmNoneToolChainInfoAbstract implements IToolChainInfo {

	public static final String BASE_ID = "com.st.stm32cube.ide.mcu.toolchain.armnone"; //$NON-NLS-1$

	@Override
	public String getBaseId() {
		return BASE_ID;
	}

	@Override
	public String getFullQualifiedId() {
		return getId() + "." + getVersion(); //$NON-NLS-1$
	}

	@Override
	public String getBuildOptionBoardId() {
		return BASE_ID + ".option.target_board"; //$NON-NLS-1$
	}

	@Override
	public String getBuildOptionMcuId() {
		return BASE_ID + ".option.target_mcu"; //$NON-NLS-1$
	}
}
