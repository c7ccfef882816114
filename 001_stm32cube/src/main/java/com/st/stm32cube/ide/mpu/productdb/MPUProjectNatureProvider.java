package com.st.stm32cube.ide.mpu.productdb;

import com.st.stm32cube.common.projectcreation.registry.IMCUProjectCreationNatureProvider;
import com.st.stm32cube.ide.mcu.productdb.MCUProductDbResources;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;

/**
 * The projects made for an MPU, a target with a Cortex-A CPU, are MPU embedded MCU projects.
 */
public class MPUProjectNatureProvider implements IMCUProjectCreationNatureProvider {

	public static final String MPU_EMBEDDED_MCU_PROJECT_NATURE = "com.st.stm32cube.ide.mpu.projectnatures.core.MPUEmbeddedMCUProjectNature"; //$NON-NLS-1$

	@Override
	public String[] getProjectNature(String targetName) {
		ITargetObject target = MCUProductDbResources.getInstance().getTarget(targetName);
		if (target == null || target.getCortexACpus().isEmpty()) {
			return null;
		}
		return new String[] { MPU_EMBEDDED_MCU_PROJECT_NATURE };
	}
}
