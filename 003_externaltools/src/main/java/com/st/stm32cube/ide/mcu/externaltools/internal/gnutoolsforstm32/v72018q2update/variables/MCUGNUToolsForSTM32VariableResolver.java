package com.st.stm32cube.ide.mcu.externaltools.internal.gnutoolsforstm32.v72018q2update.variables;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.externaltools.MCUExternalToolsPlugin;
import com.st.stm32cube.ide.mcu.externaltools.gnutoolsforstm32.v72018q2update.IMCUGNUToolsForSTM32Constants;
import com.st.stm32cube.ide.mcu.externaltools.internal.gnutoolsforstm32.v72018q2update.Activator;
import com.st.stm32cube.ide.mcu.toolchain.ToolChainHelper;

import java.io.IOException;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IDynamicVariableResolver;

/**
 * Variable resolver for the GNU Tools for STM32 ToolChain
 */
public class MCUGNUToolsForSTM32VariableResolver implements IDynamicVariableResolver {

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.core.variables.IDynamicVariableResolver#resolveValue(org.eclipse.core.variables.IDynamicVariable, java.lang.String)
	 */
	@Override
	public String resolveValue(IDynamicVariable dynamicVariable, String argument) throws CoreException {

		// Only the compiler path variable is handled; the argument is ignored and any other name
		// yields null.
		if (dynamicVariable.getName().equals(IMCUGNUToolsForSTM32Constants.VAR_COMPILER)) {
			// Return the compiler location of the default tool chain
			try {
				// Uses the current default tool chain, not this version's own, so the path follows
				// whichever chain is default.
				return MCUExternalToolsPlugin.getCompilerLocation(ToolChainHelper.getDefaultToolChain().getFullQualifiedId());
			} catch (IllegalArgumentException | InterruptedException | URISyntaxException | IOException e) {
				// Failures are logged rather than rethrown, so callers get null instead of a
				// CoreException.
				MCULoggerPlugin.logException(Activator.getUniqueIdentifier(), e);
			}
		}

		// Return null on error or if any other variable is requested
		return null;
	}

}
