/*
 * Writes the link script for the project and board of the inputs. The generator is chosen by the
 * factory for that project and board, and a CoreException from it reaches the caller.
 */
package com.st.stm32cube.ide.common.services.linkscript;

import com.st.stm32cube.ide.mcu.linker.core.engine.IMxULinkScriptInputs;
import com.st.stm32cube.ide.mcu.linker.core.engine.MCULinkScriptGeneratorFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class LinkScriptSetupService {

	public LinkScriptSetupService() {
	}

	/**
	 * Writes the link script of the inputs into their project.
	 */
	public static void doLinkScriptSetup(IMxULinkScriptInputs linkScriptInputs, IProgressMonitor monitor) throws CoreException {
		MCULinkScriptGeneratorFactory.createLinkScriptGenerator(linkScriptInputs.getProject(), linkScriptInputs.getBoard())
				.generate(linkScriptInputs, monitor);
	}
}
