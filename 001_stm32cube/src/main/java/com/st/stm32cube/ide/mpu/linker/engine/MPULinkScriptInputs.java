/*
 * Holds the memory layout and the stack and heap sizes that drive MPU linker script generation.
 * setDefaults files board memories as external and CPU memories as internal, sizes the stack and
 * heap from the main writable internal memory, and sets all-in-RAM. The lowest-addressed internal
 * memory counts as boot memory only when it starts at 0. The other internal memories, ordered by
 * start address, form the bank list that the bank getters read, and that list is rebuilt on each
 * call.
 */
package com.st.stm32cube.ide.mpu.linker.engine;

import com.st.stm32cube.ide.mcu.linker.core.engine.MxULinkScriptInputsAbstract;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetPart;
import com.st.stm32cube.ide.mcu.productdb.core.Memory;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class MPULinkScriptInputs extends MxULinkScriptInputsAbstract {
	private static int DEFAULT_MIN_HEAP_SIZE = 0x200;
	private static int DEFAULT_SMALL_MIN_HEAP_SIZE = 0x20;
	private static int DEFAULT_MIN_STACK_SIZE = 0x400;
	private static int DEFAULT_SMALL_MIN_STACK_SIZE = 0x40;

	public MPULinkScriptInputs(IProject project, ITargetPart target, CpuCoreMode coreMode,
			boolean isTrustZoneEnabled, boolean isMultiCpuDisabled) throws CoreException {
		super(project, target, coreMode, isTrustZoneEnabled, isMultiCpuDisabled);
	}

	@Override
	public void setDefaults() {
		
		// external memories = board memories; internal memories = cpu memories
		addExternalMemories(getBoard().getOnBoardMemories());
		addInternalMemories(getCoreMode().getCore().getCpu().getMemories());
		
		// try to tune with the best values
		if(getMainWritableInternalMemory() != null) {
			// Main writable memory above SMALL_CLAMP_SIZE bytes gets a 0x400 stack and 0x200 heap, otherwise
			// 0x40 and 0x20. With no writable internal memory, neither size is set here.
			if(getMainWritableInternalMemory().getBytesSize() > SMALL_CLAMP_SIZE) {
				setStackSize(DEFAULT_MIN_STACK_SIZE);
				setHeapSize(DEFAULT_MIN_HEAP_SIZE);
			} else {
				setStackSize(DEFAULT_SMALL_MIN_STACK_SIZE);
				setHeapSize(DEFAULT_SMALL_MIN_HEAP_SIZE);
			}
		}
		setAllInRam(true);
	}

	public Memory getBootMemory() {
		Memory bootMemory = null;
		int lowestStartAddress = Integer.MAX_VALUE;
		for (Memory m : getInternalMemorySet()) {
			// Start addresses are strings parsed with Integer.decode, so both hex forms such as
			// 0x10000 and decimal forms are accepted.
			if (Integer.decode(m.getStartAddress()) < lowestStartAddress) {
				lowestStartAddress = Integer.decode(m.getStartAddress());
				bootMemory = m;
			}
		}
		// A lowest address other than 0 yields null, and then no internal memory is left out of
		// the bank list.
		if (Integer.decode(bootMemory.getStartAddress()) == 0) {
			return bootMemory;
		} else return null;
	}

	List<Memory> getCoProMemoryList() {
		// The TreeMap sorts banks by ascending start address; when two memories share a start
		// address, only the last one put is kept.
		TreeMap<Integer, Memory> memoryMap = new TreeMap<>();
		for (Memory memory : getInternalMemorySet()) {
			if (!memory.equals(getBootMemory())) {
				memoryMap.put(Integer.decode(memory.getStartAddress()), memory);
			}
		}
		List<Memory> coproMemories = new ArrayList<>();
		for (Integer key : memoryMap.keySet()) {
			coproMemories.add(memoryMap.get(key));
		}
		return coproMemories;
	}

	public Memory getMemoryBank1() {
		// With fewer than three banks this throws IndexOutOfBoundsException; the generator
		// requires at least three banks before template generation.
		return getCoProMemoryList().get(0);
	}

	public Memory getMemoryBank2() {
		return getCoProMemoryList().get(1);
	}

	public Memory getMemoryBank3() {
		return getCoProMemoryList().get(2);
	}

	// Returns the memory banks beyond the first three
	public List<Memory> getExtraMemoryBanks() {
		// With five banks this returns the fourth and fifth; with three or fewer it returns a new
		// empty list.
		if (getCoProMemoryList().size() > 3) {
			return getCoProMemoryList().subList(3, getCoProMemoryList().size());
		} else return new ArrayList<>();
	}
}
