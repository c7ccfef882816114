package com.st.stm32cube.ide.mcu.linker.core.engine;

import com.st.stm32cube.ide.mcu.productdb.core.Memory;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.io.File;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This interface defines inputs and behavioral methods that are necessary throughout all the services that we need to
 * generate and update the linker script files. We identify inputs (as parameters) and outputs (as return data) with, as name,
 * the suffix "LinkScript" for all methods and <b>LinkScriptFileName</b> and <b>LinkScript</b> (only for name
 * getters) for the getters.
 *
 */
public interface IMxULinkScriptGenerator {

	/**
	 * Get an implementation of the {@link IMxULinkScriptInputs} object.
	 * <p>
	 * The fine and correct population of the linker script inputs information is very depending upon the product family,
	 * hence it is accepted the implementation of the interface had specialization of the default constructor with
	 * different/new semantics. This recommendation therefore allow to abstract the client from the low implementation
	 * details offering a kind of factory mechanism for the object.
	 * <p>
	 *
	 * @param coreMode
	 *            the core mode in use (TRUSTED vs UNTRUSTED); it can be null (unknown) depending on the client software
	 *            build strategy.
	 * @param isTrustZoneEnabled
	 *            This information tells if the TrustZone™ is enabled or not.
	 * @param isMultiCpuEnabled
	 *            This information tells if a multi-CPU configuration is enabled or not.
	 *
	 * @return the new instance of the {@link IMxULinkScriptInputs} object, as previously described.
	 *
	 * @throws CoreException
	 * 		If the boot linker script inputs settings generation has fallen into some problem.
	 */
	public abstract IMxULinkScriptInputs getLinkScriptInputs(CpuCoreMode coreMode, boolean isTrustZoneEnabled, boolean isMultiCpuEnabled)
			throws CoreException;

	/**
	 * Produces the linker script file for the given inputs; failures are reported as CoreException
	 * rather than a null result.
	 */
	public File generate(IMxULinkScriptInputs linkScriptInputs, IProgressMonitor monitor) throws CoreException;

	/**
	 * Reports its outcome as a boolean instead of throwing, so callers must check the result to
	 * know whether the content was applied.
	 */
	public boolean update(IMxULinkScriptInputs linkScriptInputs, String linkScriptContent, IProgressMonitor monitor);

	/**
	 * Gets the set of {@link Memory} associated with the given microcontroller.
	 *
	 * @param mcuId
	 * 		The MCU identifier as {@link String}
	 * @param monitor
	 * 		The {@link IProgressMonitor} object to manage UI Progress is any.
	 *
	 * @return the set of {@link Memory} associated with the given microcontroller; it returns an <tt>empty</tt> set in
	 * the case of no-supporting.
	 */
	public Set<Memory> getMemories(String mcuId, IProgressMonitor monitor);

	/**
	 * Gets the default file name of the file associated with the {@link IMxULinkScriptGenerator}
	 * implementation.
	 * <p>
	 * The generation and/or update service API set declares the meaning of its parameters that, depends on the context,
	 * and the function realization, may lead to an architecture of use that is ever forwarded to the client: this is an
	 * help that allows to abstract the client from any low details.
	 *
	 * @param isTrustZoneEnabled
	 *            the value TRUE if the TrustZone™ is enabled, otherwise FALSE.
	 * @param coreMode
	 *            the core mode in use (TRUSTED vs UNTRUSTED); it can be null (unknown) depending on the client software
	 *            build strategy.
	 *
	 * @return the default file name of the file associated with the {@link IMxULinkScriptGenerator}
	 * implementation.
	 */
	public String getLinkScriptFileName(boolean isTrustZoneEnabled, CpuCoreMode coreMode);

	/**
	 * Gets the name of the link script as stored in the toolchain repository; it can be null if so.
	 * <p>
	 * The generation and/or update service API set declares the meaning of its parameters that, depends on the context,
	 * and the function realization, may lead to an architecture of use that is ever forwarded to the client: this is an
	 * help that allows to abstract the client from any low details.
	 *
	 * @param isTrustZoneEnabled
	 *            the value TRUE if the TrustZone™ is enabled, otherwise FALSE.
	 * @param coreMode
	 *            the core mode in use (TRUSTED vs UNTRUSTED); it can be null (unknown) depending on the client software
	 *            build strategy.
	 *
	 * @return
	 * 		the name of the link script as stored in the toolchain repository.
	 */
	public String getLinkScript(boolean isTrustZoneEnabled, CpuCoreMode coreMode);

	/**
	 * Gets the estimate information to assess the fact a «linker» file is managed by the core or by the end-user.
	 *
	 * @param project
	 * 		The {@link IProject} object that it is be checked; it cannot be <tt>null</tt>.
	 * @param currentSourceFileName
	 * 		The absolute or relative name, only the name, to which the linker file is associated with; it can be null in
	 * 		the case of missing from the project.
	 * @param linkScriptInputs
	 * 		The inputs based on which gets the default link script name and/or the generation repositories.
	 *
	 * @return
	 * 		the <code>true</code> value if the boot script is identified to be core managed or not.
	 */
	public boolean isCubeManagedLinkerScript(IProject project, String currentSourceFileName,
	                                         IMxULinkScriptInputs linkScriptInputs);

	/**
	 * @return the name of the template that a link script is made from, in the template repository
	 */
	public String getLinkScriptTemplateFile();

}
