package com.st.stm32cube.ide.mcu.linker.core.engine;

import com.st.stm32cube.ide.mcu.productdb.core.ITargetPart;
import com.st.stm32cube.ide.mcu.productdb.core.Memory;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * The link script inputs of an MCU core: the memories of its CPU when the database gives them
 * (multi-CPU parts), else those of the MCU, and the default heap and stack sizes.
 */
public class MCULinkScriptInputs extends MxULinkScriptInputsAbstract {

	public MCULinkScriptInputs(IProject project, ITargetPart target, CpuCoreMode coreMode,
			boolean isTrustZoneEnabled, boolean isMultiCpuDisabled) throws CoreException {
		super(project, target, coreMode, isTrustZoneEnabled, isMultiCpuDisabled);
	}

	@Override
	public void setDefaults() {
		Collection<Memory> cpuMemories = getCoreMode().getCore().getCpu().getMemories();
		addInternalMemories(cpuMemories.isEmpty() ? getBoard().getMcu().getMemories() : cpuMemories);
		addExternalMemories(getBoard().getOnBoardMemories());
		// Small RAMs get the small defaults, as for the MPU cores
		if (getMainWritableInternalMemory() != null && getMainWritableInternalMemory().getBytesSize() <= SMALL_CLAMP_SIZE) {
			setStackSize(DEFAULT_SMALL_MIN_STACK_SIZE);
			setHeapSize(DEFAULT_SMALL_MIN_HEAP_SIZE);
		} else {
			setStackSize(DEFAULT_MIN_STACK_SIZE);
			setHeapSize(DEFAULT_MIN_HEAP_SIZE);
		}
	}
}
