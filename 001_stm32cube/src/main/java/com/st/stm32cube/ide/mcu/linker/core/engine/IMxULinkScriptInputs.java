package com.st.stm32cube.ide.mcu.linker.core.engine;

import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Memory;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.util.Collection;
import java.util.Set;

import org.eclipse.core.resources.IProject;

/**
 * This interface defines all the information that it is used by the implementation source to generate the linker script
 * file.
 * <p>
 * At the current state of this interface design it is expected that the source is framed relatively to one and only one
 * execution mode: on the consequence, the interface is intentionally not using field or parameters with this context
 * meaning. Such a {@link IMxULinkScriptInputs} object and its content is expected to be persisted and exchanged between
 * the component in a per-mode base and linker script output (e.g. files) will be generated on the consequence.
 *
 */
public interface IMxULinkScriptInputs {

	public void setDefaults();

	/**
	 * Written into the script in hex by the generator's update step, e.g. 1024 becomes 0x400. A
	 * negative value would print as two's complement, e.g. -1 as ffffffff.
	 */
	public void setStackSize(int size);

	/**
	 * Held as a signed int, so addresses at or above 0x80000000 read back as negative values.
	 */
	public void setStackAddress(int address);

	public void setHeapSize(int size);

	/**
	 * Passed to the linker database lookup, so it decides which reference script is used as the
	 * base.
	 */
	public void setAllInRam(boolean allInRam);

	/**
	 * Adds the given {@link Collection} of internal (MCU) {@link Memory} objects to the internal set of memories
	 * without checking the consistency of the entries: the responsibility to ensure this rests on the calling
	 * components.
	 * <p>
	 * The order in the collection is the one that will keep inside the internal memory set
	 * <p>
	 *
	 * @param addingInternalMemeories
	 * 		The collection of {@link Memory} object that is to be added, they should be internal (MCU) memories for
	 * 		correct linker script generation.
	 */
	public void addInternalMemories(Collection<Memory> addingInternalMemeories);

	/**
	 * Adds the given {@link Collection} of external (Board) {@link Memory} objects to the external set of memories
	 * without checking the consistency of the entries: the responsibility to ensure this rests on the calling
	 * components.
	 * <p>
	 * The order in the collection is the one that will keep inside the external memory set
	 * <p>
	 *
	 * @param addingExternalMemeories
	 * 		The collection of {@link Memory} object that is to be added, they should be external (Board) memories for
	 * 		correct linker script generation.
	 */
	public void addExternalMemories(Collection<Memory> addingExternalMemeories);

	/**
	 * Gets the {@link IProject} that the implementation of the {@link IMxULinkScriptInputs} is associated to: this
	 * project is used mainly for low infrastructure and related concerns.
	 *
	 * @return
	 * 		the {@link IProject} of the {@link IMxULinkScriptInputs} implementation.
	 */
	public IProject getProject();

	/**
	 * Gets the {@link Board} that the implementation of the {@link IMxULinkScriptInputs} is associated to: this
	 * board is used mainly for the management of the RAM/ROM repartition in the case of multi-memory.
	 *
	 * @return
	 * 		the {@link Board} of the {@link IMxULinkScriptInputs} implementation.
	 */
	public Board getBoard();

	/**
	 * Gets the {@link Set} of {@link Memory} elements that it keeps as internal MCU memories.
	 * <p>
	 * <b>NB</b>: since the {@link Memory} is an Java object, any of the set member do not exclude it to be also part of
	 * the external memory set.
	 * <p>
	 *
	 * @return
	 * 		the internal MCU {@link Memory} set or an <tt>empty</tt> one.
	 */
	public Set<Memory> getInternalMemorySet();

	/**
	 * Gets the {@link Set} of {@link Memory} elements that it keeps as external Board memories.
	 * <p>
	 * <b>NB</b>: since the {@link Memory} is an Java object, any of the set member do not exclude it to be also part of
	 * the internal memory set.
	 * <p>
	 *
	 * @return
	 * 		the external Board {@link Memory} set or an <tt>empty</tt> one.
	 */
	public Set<Memory> getExternalMemorySet();

	/**
	 * Gets the {@link Set} of read-only {@link Memory} elements that it keeps as internal memories.
	 * <p>
	 * <b>NB</b>: since the {@link Memory} is an Java object, any of the set member do not exclude it to be also part of
	 * the same of the another memory set.
	 * <p>
	 *
	 * @return
	 * 		the read-only {@link Memory} set or an <tt>empty</tt> one.
	 */
	public Set<Memory> getReadOnlyInternalMemorySet();
	
	/**
	 * Gets the root (main) read-only internal memory.
	 * @return
	 * 		the RO (main) memory as an {@link Memory} instance or <tt>null</tt> on the problem to be found.
	 */
	public Memory getMainReadOnlyInternalMemory();
	
	/**
	 * Gets the {@link Set} of writable {@link Memory} elements from the whole ones.
	 * <p>
	 * <b>NB</b>: since the {@link Memory} is an Java object, any of the set member do not exclude it to be also part of
	 * the same of the another memory set.
	 * <p>
	 *
	 * @return
	 * 		the writable {@link Memory} set or an <tt>empty</tt> one.
	 */
	public Set<Memory> getWritableInternalMemorySet();
	
	/**
	 * Gets the root (main) writable internal memory.
	 * @return
	 * 		the RW (main) memory as an {@link Memory} instance or <tt>null</tt> on the problem to be found.
	 */
	public Memory getMainWritableInternalMemory();

	/**
	 * Gets the {@link Set} of writable external {@link Memory} elements from the whole ones.
	 * <p>
	 * <b>NB</b>: since the {@link Memory} is an Java object, any of the set member do not exclude it to be also part of
	 * the same of the another memory set.
	 * <p>
	 *
	 * @return
	 * 		the writable external {@link Memory} set or an <tt>empty</tt> one.
	 */
	public Set<Memory> getWritableExternalMemorySet();

	/**
	 * Gets the {@link Set} of read-only {@link Memory} elements that it keeps as external memories.
	 * <p>
	 * <b>NB</b>: since the {@link Memory} is an Java object, any of the set member do not exclude it to be also part of
	 * the same of the another memory set.
	 * <p>
	 *
	 * @return
	 * 		the read-only {@link Memory} set or an <tt>empty</tt> one.
	 */
	public Set<Memory> getReadOnlyExternalMemorySet();

	public int getStackSize();

	public int getStackAddress();

	public int getHeapSize();

	public boolean isAllInRam();

	/**
	 * If the inputs process a secure project or not.
	 * <p>
	 * In the case of not-multi-cpu project, it is obtained on the basis of the currently mode indication; in the case
	 * of a multi-cpu, it is based on the project nature.
	 * <p>
	 *
	 * @return
	 * 		the information describing if the inputs are for a secure project or not.
	 */
	public boolean isSecureProject();

	/**
	 * Redeclared so implementations define value equality. Equal inputs must give equal hash
	 * codes, as required when they are used in hashed collections.
	 */
	@Override
	public int hashCode();

	@Override
	public boolean equals(Object anotherObject);

	/**
	 * May be null when the mode is unknown; it is passed as-is to the linker database lookup.
	 */
	public CpuCoreMode getCoreMode();

	public boolean isTrustZoneEnabled();

	/**
	 * True means multi-CPU is disabled, the reverse polarity of the isMultiCpuEnabled flag given
	 * to getLinkScriptInputs.
	 */
	public boolean isMultiCpuDisabled();

	/**
	 * Used as the base script only when the linker database has no reference script. A null path
	 * or a missing file makes generation fall back to the template.
	 */
	public String getSourceFile();

	public void setSourceFile(String path);

}
