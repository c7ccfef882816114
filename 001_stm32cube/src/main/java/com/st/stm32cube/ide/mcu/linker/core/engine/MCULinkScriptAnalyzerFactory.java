/*
 * Asks each contribution to the analyzer extension point to build a provider, and returns the
 * first non-null analyzer that a provider gives for the project and board. A provider that fails
 * to build is logged and skipped.
 */
package com.st.stm32cube.ide.mcu.linker.core.engine;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.linker.MCULinkerPlugin;
import com.st.stm32cube.ide.mcu.linker.registry.IMCULinkScriptAnalyzerProvider;
import com.st.stm32cube.ide.mcu.productdb.core.Board;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Creates the link script analyzer of a project: the one of the first registered provider that
 * handles it, else null.
 */
public class MCULinkScriptAnalyzerFactory {

	public static final String EXTENSION_POINT_ID = "com.st.stm32cube.ide.mcu.linker.linkScriptAnalyzers"; //$NON-NLS-1$

	private MCULinkScriptAnalyzerFactory() {
		// Do not instantiate
	}

	public static IMxULinkScriptAnalyzer createLinkScriptAnalyzer(IProject project, Board board) {
		for (IConfigurationElement elem : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
			try {
				// A new provider is built from the contribution's class attribute on every call,
				// so providers keep no state between calls.
				IMxULinkScriptAnalyzer analyzer = ((IMCULinkScriptAnalyzerProvider) elem.createExecutableExtension("class")) //$NON-NLS-1$
						.getLinkScriptAnalyzer(project, board);
				if (analyzer != null) {
					return analyzer;
				}
			} catch (CoreException e) {
				MCULoggerPlugin.logException(MCULinkerPlugin.getUniqueIdentifier(), e);
			}
		}
		// Callers must check for null, since no default analyzer exists here.
		return null;
	}
}
