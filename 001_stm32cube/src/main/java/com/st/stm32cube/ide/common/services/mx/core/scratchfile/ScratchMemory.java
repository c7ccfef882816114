package com.st.stm32cube.ide.common.services.mx.core.scratchfile;

/**
 * Memory description in scratch file
 *
 */
public class ScratchMemory {

	/* The memory access type. */
	private String accessType;

	/* The memory name. */
	private String name;

	/* The memory size. */
	private String size;

	/* The start address. */
	private String startAddress;

	/**
	 * Constructor
	 */
	private ScratchMemory() {
		// Nothing
	}

	/**
	 * Constructor
	 */
	public ScratchMemory(final String name, final String accessType, final String startAddress, final String size) {
		// The values are stored as given, with no check here; CubeScratchFileV2Checker rejects
		// null or empty fields and a size that does not parse as an int.
		this.name = name;
		this.accessType = accessType;
		this.startAddress = startAddress;
		this.size = size;
	}

	/**
	 * Get the memory access type.
	 * @return The memory access type.
	 * @see {@link #accessType}
	 */
	public String getAccessType() {
		return this.accessType;
	}

	/**
	 * Get the memory name.
	 * This value identifies the memory.
	 * @return the memory name.
	 * @see {@link #name}
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Get the memory start address.
	 * @return The memory start address.
	 * @see {@link #startAddress}
	 */
	public String getStartAddress() {
		return this.startAddress;
	}

	/**
	 * Get the memory size.
	 * @return The memory size.
	 * @see {@link #size}
	 */
	public String getSize() {
		// The size is kept as text, so any numeric use must parse it.
		return this.size;
	}
}
