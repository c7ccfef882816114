/*
 * Holds the inputs a link script generator reads: project, target and board, CPU core mode,
 * TrustZone and multi-CPU flags, internal and external memory sets, stack and heap sizes, stack
 * address, the all-in-RAM flag and the script source file. The constructor stores the core data,
 * derives the board and then calls the subclass's setDefaults, so defaults are applied on every
 * instance. The memory getters filter the stored sets by memory type into new sorted sets and pick
 * the largest one as the main memory. The stack and heap getters use the main writable internal
 * memory to shrink the configured sizes when both do not fit.
 */
package com.st.stm32cube.ide.mcu.linker.core.engine;

import com.st.stm32cube.ide.mcu.linker.MCULinkerPlugin;
import com.st.stm32cube.ide.mcu.linker.UiMessages;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetPart;
import com.st.stm32cube.ide.mcu.productdb.core.Memory;
import com.st.stm32cube.ide.mcu.productdb.core.MemoryTypeEnum;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreSecureModeEnum;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * This class collect link script generation inputs
 */
public abstract class MxULinkScriptInputsAbstract implements IMxULinkScriptInputs{

	//thresholds used to clamp heap and stack sizes
	//according to the used memory available size
	public static int SMALL_CLAMP_SIZE = 2048 ;
	/**
	 * With SMALL_CLAMP_SIZE these fields are public, static and not final, so any code may change
	 * them, and the change affects every instance's clamped sizes.
	 */
	public static int DEFAULT_MIN_HEAP_SIZE= 512 ;
	public static int DEFAULT_SMALL_MIN_HEAP_SIZE= 256 ;
	public static int DEFAULT_MIN_STACK_SIZE= 1024 ;
	public static int DEFAULT_SMALL_MIN_STACK_SIZE= 512 ;


	//Project
	private IProject project;
	private ITargetPart target;
	private Board board;

	//Cortex Core characteristics
	private CpuCoreMode coreMode;
	private boolean isTrustZoneEnabled;
	private boolean isMultiCpuDisabled;

	//Device memories
	private Set<Memory> internalMemorySet;
	private Set<Memory> externalMemorySet;

	//Cpu Stack characteristics
	private int stackSize;
	/**
	 * Stays -1 until setStackAddress is called, so getStackAddress returns -1 when no address was
	 * ever given.
	 */
	private int stackAddress =-1;
	private int heapSize;

	private boolean isAllInRam;

	//Link script source file
	private String sourceFile;

	/**
	 * Being private, this constructor cannot be reached by subclasses, so every subclass must go
	 * through the public constructor and its target check.
	 */
	private MxULinkScriptInputsAbstract() {}

	/**
	 * A null target throws CoreException before any board is built. The memory sets are created
	 * before that check, so they already exist when setDefaults runs.
	 */
	public MxULinkScriptInputsAbstract(IProject project, ITargetPart target, CpuCoreMode coreMode, boolean isTZEnabled, boolean isMultiCPUDisabled) throws CoreException {
		this.project = project;
		this.target = target;
		this.coreMode = coreMode;
		this.isTrustZoneEnabled = isTZEnabled;
		this.isMultiCpuDisabled = isMultiCPUDisabled ;

		this.internalMemorySet = new HashSet<Memory>();
		this.externalMemorySet = new HashSet<Memory>();
		if(this.target==null) {
			throw new CoreException(new Status(IStatus.ERROR, MCULinkerPlugin.getUniqueIdentifier(), UiMessages.LinkScriptInputs_Error_Target_NotSpecified_Text));
		}
		else {
			// A Board target is reused as is; any other target is wrapped in a new Board built
			// from the core's CPU MCU, so coreMode must be non-null in that branch.
			if(this.target instanceof Board) {
				this.board = (Board) this.target ;
			}else {
				this.board = new Board(coreMode.getCore().getCpu().getMcu());
			}
		}
		// Called last from the constructor, so it sees the constructor's fields. Field
		// initializers declared in the subclass have not run yet at this point.
		setDefaults();
	}

	@Override
	public abstract void setDefaults();

	@Override
	public void setStackSize(int stackSize) {
		this.stackSize = stackSize;
	}

	@Override
	public void setStackAddress(int stackAddress) {
		this.stackAddress = stackAddress;
	}

	@Override
	public void setHeapSize(int heapSize) {
		this.heapSize = heapSize;
	}

	@Override
	public void setAllInRam(boolean isAllInRam) {
		this.isAllInRam = isAllInRam;
	}

	/**
	 * Replaces the whole set rather than appending to it; duplicates collapse according to
	 * Memory's equals and hashCode.
	 */
	@Override
	public void addInternalMemories(Collection<Memory> memories) {
		this.internalMemorySet.clear();
		this.internalMemorySet.addAll(memories);
	}

	@Override
	public void addExternalMemories(Collection<Memory> memories) {
		this.externalMemorySet.clear();
		this.externalMemorySet.addAll(memories);
	}

	@Override
	public IProject getProject() {
		return this.project;
	}

	@Override
	public Board getBoard() {
		return this.board;
	}

	@Override
	public CpuCoreMode getCoreMode() {
		return this.coreMode;
	}

	@Override
	public boolean isTrustZoneEnabled(){
		return this.isTrustZoneEnabled;
	}

	@Override
	public boolean isMultiCpuDisabled(){
		return this.isMultiCpuDisabled;
	}

	/**
	 * Returns the live set, not a copy, so changes made by the caller change this object's state
	 * and its hashCode.
	 */
	@Override
	public Set<Memory> getInternalMemorySet() {
		return this.internalMemorySet;
	}

	@Override
	public Set<Memory> getExternalMemorySet(){
		return this.externalMemorySet;
	}

	@Override
	public Set<Memory> getReadOnlyInternalMemorySet(){
		// TreeSet without a comparator orders entries by Memory's natural ordering, so Memory must
		// be Comparable or add throws ClassCastException.
		Set<Memory> romMemorySet = new TreeSet<Memory>();
		for (Memory memory : this.internalMemorySet) {
			if( MemoryTypeEnum.FLASH.equals(memory.getType()) || MemoryTypeEnum.ROM.equals(memory.getType())) {
				romMemorySet.add(memory);
			}
		}
		return romMemorySet;
	}

	/**
	 * Returns the largest FLASH or ROM internal memory, or null when there is none. Because the
	 * comparison is strict, a tie keeps the memory that comes first in sorted order.
	 */
	@Override
	public Memory getMainReadOnlyInternalMemory() {
		Memory mainMemory = null;
		int largestSize = Integer.MIN_VALUE;
		for (Memory memory : getReadOnlyInternalMemorySet()) {
			if(memory.getBytesSize() > largestSize) {
				largestSize = memory.getBytesSize();
				mainMemory = memory;
			}
		}
		return mainMemory;
	}

	@Override
	public Set<Memory> getWritableInternalMemorySet(){
		Set<Memory> ramMemorySet = new TreeSet<Memory>();
		for (Memory memory : this.internalMemorySet) {
			if( MemoryTypeEnum.RAM.equals(memory.getType())) {
				ramMemorySet.add(memory);
			}
		}
		return ramMemorySet;
	}

	/**
	 * Works like getMainReadOnlyInternalMemory, but over the internal memories of type RAM. The
	 * stack and heap getters use this result for their clamping.
	 */
	@Override
	public Memory getMainWritableInternalMemory() {
		Memory mainMemory = null;
		int largestSize = Integer.MIN_VALUE;
		for (Memory memory : getWritableInternalMemorySet()) {
			if(memory.getBytesSize() > largestSize) {
				largestSize = memory.getBytesSize();
				mainMemory = memory;
			}
		}
		return mainMemory;
	}

	@Override
	public Set<Memory> getWritableExternalMemorySet(){
		Set<Memory> ramMemorySet = new TreeSet<Memory>();
		for (Memory memory : this.externalMemorySet) {
			if( MemoryTypeEnum.RAM.equals(memory.getType()) ) {
				ramMemorySet.add(memory);
			}
		}
		return ramMemorySet;
	}

	@Override
	public Set<Memory> getReadOnlyExternalMemorySet(){
		Set<Memory> romMemorySet = new TreeSet<Memory>();
		for (Memory memory : this.externalMemorySet) {
			if( MemoryTypeEnum.FLASH.equals(memory.getType()) || MemoryTypeEnum.ROM.equals(memory.getType())) {
				romMemorySet.add(memory);
			}
		}
		return romMemorySet;
	}

	/**
	 * Example: main RAM of 2048 bytes, stack 1024 and heap 2048 give a sum of 3072, which is over
	 * 2048. Since 2048 is less than or equal to SMALL_CLAMP_SIZE, this returns 512. If the sum
	 * equals the RAM size, the configured size is returned. With no RAM, no clamping is done.
	 */
	@Override
	public int getStackSize() {
		//Set min stack size when the main internal writable memory cannot contain stack+heap
		if(getMainWritableInternalMemory()!=null && getMainWritableInternalMemory().getBytesSize() < this.stackSize+this.heapSize) {
			return (getMainWritableInternalMemory().getBytesSize() <= SMALL_CLAMP_SIZE?DEFAULT_SMALL_MIN_STACK_SIZE:DEFAULT_MIN_STACK_SIZE);
		} else {
			return this.stackSize;
		}
	}

	@Override
	public int getStackAddress() {
		return this.stackAddress;

	}

	/**
	 * Uses the same test as getStackSize on the raw fields, so both values are clamped together.
	 * In the 2048-byte example it returns 256, or 512 when the RAM is larger than 2048 bytes.
	 */
	@Override
	public int getHeapSize() {
		//Set min heap size when the main internal writable memory cannot contain stack+heap
		if(getMainWritableInternalMemory()!=null && getMainWritableInternalMemory().getBytesSize()< this.stackSize+this.heapSize) {
			return (getMainWritableInternalMemory().getBytesSize()<=SMALL_CLAMP_SIZE?DEFAULT_SMALL_MIN_HEAP_SIZE:DEFAULT_MIN_HEAP_SIZE);
		}
		else {
			return this.heapSize;
		}
	}

	@Override
	public boolean isAllInRam() {
		return this.isAllInRam;
	}

	/**
	 * True only for the Secure mode; any other secure mode of the core gives false.
	 */
	@Override
	public boolean isSecureProject() {
		return CpuCoreSecureModeEnum.Secure.equals(getCoreMode().getSecureMode());
	}

	/**
	 * Built from the same fields that equals compares. Project, target, board, the TrustZone and
	 * multi-CPU flags, stack address and source file are left out. coreMode must be non-null here.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((this.externalMemorySet == null) ? 0 : this.externalMemorySet.hashCode());
		result = prime * result + this.heapSize;
		result = prime * result
				+ ((this.internalMemorySet == null) ? 0 : this.internalMemorySet.hashCode());
		result = prime * result + (this.isAllInRam ? 1231 : 1237);
		result = prime * result + this.stackSize;
		result = prime * result + this.coreMode.hashCode();
		return result;
	}

	/**
	 * Compares the raw stored stack and heap sizes, not the clamped values returned by the
	 * getters, and requires both objects to have exactly the same runtime class.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MxULinkScriptInputsAbstract other = (MxULinkScriptInputsAbstract) obj;
		if (this.externalMemorySet == null) {
			if (other.externalMemorySet != null)
				return false;
		} else if (!this.externalMemorySet.equals(other.externalMemorySet))
			return false;
		if (this.heapSize != other.heapSize)
			return false;
		if (this.internalMemorySet == null) {
			if (other.internalMemorySet != null)
				return false;
		} else if (!this.internalMemorySet.equals(other.internalMemorySet))
			return false;
		if (this.isAllInRam != other.isAllInRam)
			return false;
		if (this.stackSize != other.stackSize)
			return false;

		if (!this.coreMode.equals(other.coreMode))
			return false;
		return true;
	}

	@Override
	public String getSourceFile() {
		return sourceFile;
	}

	@Override
	public void setSourceFile(String linkScriptFile) {
		this.sourceFile = linkScriptFile;

	}

}
