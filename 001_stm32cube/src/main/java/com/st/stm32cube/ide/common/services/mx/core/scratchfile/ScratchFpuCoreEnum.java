/*
 * Gives the scratch file's constant for an FPU name by letting the product database enum parse the
 * text and then taking the constant of the same name here; each constant wraps its database
 * counterpart.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

import com.st.stm32cube.ide.mcu.productdb.core.FpuCoreEnum;

/**
 * The FPUs of the scratch file: the FPU names of the product database ("fpv4-sp-d16", ...).
 */
public enum ScratchFpuCoreEnum {
	None(FpuCoreEnum.None),
	FPv4_SP_D16(FpuCoreEnum.FPv4_SP_D16),
	FPv5_SP_D16(FpuCoreEnum.FPv5_SP_D16),
	VFPv3_D32(FpuCoreEnum.VFPv3_D32),
	VFPv3_D16(FpuCoreEnum.VFPv3_D16),
	VFPv4_D32(FpuCoreEnum.VFPv4_D32),
	VFPv4_D16(FpuCoreEnum.VFPv4_D16),
	FPv5_D16(FpuCoreEnum.FPv5_D16),
	NEON_VFPv3(FpuCoreEnum.NEON_VFPv3),
	NEON_VFPv4(FpuCoreEnum.NEON_VFPv4);

	private FpuCoreEnum fpuCore;

	private ScratchFpuCoreEnum(FpuCoreEnum fpuCore) {
		this.fpuCore = fpuCore;
	}

	public static ScratchFpuCoreEnum fromString(final String fpuCoreStr) throws IllegalArgumentException {
		// valueOf throws IllegalArgumentException when no constant here has the returned name.
		return valueOf(FpuCoreEnum.fromString(fpuCoreStr).name());
	}

	public FpuCoreEnum toFpuCoreEnum() {
		return this.fpuCore;
	}
}
