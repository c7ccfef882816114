/*
 * Generates the startup code for a project. The public static entry delegates to a private helper,
 * which asks the factory for a generator matching the inputs' project and board and runs it with
 * the given inputs and progress monitor.
 */
package com.st.stm32cube.ide.common.services.startup;

import com.st.stm32cube.ide.mcu.startup.engine.IMxUStartupInputs;
import com.st.stm32cube.ide.mcu.startup.engine.MCUStartupGeneratorFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class StartupSetupService {

	public StartupSetupService() {
	}

	public static void doStartupSetup(IMxUStartupInputs startupInputs, IProgressMonitor monitor) throws CoreException {
		_doStartupSetup(startupInputs, monitor);
	}

	private static void _doStartupSetup(IMxUStartupInputs startupInputs, IProgressMonitor monitor)
			throws CoreException {
		MCUStartupGeneratorFactory.createStartupGenerator(startupInputs.getProject(), startupInputs.getBoard())
				.generate(startupInputs, monitor);
	}
}
