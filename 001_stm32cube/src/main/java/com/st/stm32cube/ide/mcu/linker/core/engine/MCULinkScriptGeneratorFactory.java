package com.st.stm32cube.ide.mcu.linker.core.engine;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.linker.MCULinkerPlugin;
import com.st.stm32cube.ide.mcu.linker.registry.IMCULinkScriptGeneratorProvider;
import com.st.stm32cube.ide.mcu.productdb.core.Board;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Creates the link script generator of a project: the one of the first registered provider that
 * handles it, else the MCU one.
 */
public class MCULinkScriptGeneratorFactory {

	public static final String EXTENSION_POINT_ID = "com.st.stm32cube.ide.mcu.linker.linkScriptGenerators"; //$NON-NLS-1$

	private MCULinkScriptGeneratorFactory() {
		// Do not instantiate
	}

	public static IMxULinkScriptGenerator createLinkScriptGenerator(IProject project, Board board) {
		for (IConfigurationElement elem : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
			try {
				IMxULinkScriptGenerator generator = ((IMCULinkScriptGeneratorProvider) elem.createExecutableExtension("class")) //$NON-NLS-1$
						.getLinkScriptGenerator(project, board);
				if (generator != null) {
					return generator;
				}
			} catch (CoreException e) {
				MCULoggerPlugin.logException(MCULinkerPlugin.getUniqueIdentifier(), e);
			}
		}
		return new MCULinkScriptGenerator(project, board);
	}
}
