package com.st.stm32cube.ide.mcu.projecttree.core;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.projecttree.registry.IMCUProjectTreeProvider;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Creates the project tree generator of a project: the one of the first registered provider that
 * handles it, else the MCU one.
 */
public class MCUProjectTreeGeneratorFactory {

	public static final String EXTENSION_POINT_ID = "com.st.stm32cube.ide.mcu.projecttree.projectTreeProviders"; //$NON-NLS-1$

	private MCUProjectTreeGeneratorFactory() {
		// Do not instantiate
	}

	public static IMxUProjectTreeGenerator createProjectTreeGenerator(IProject project, ITargetObject target) {
		for (IConfigurationElement elem : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
			try {
				IMxUProjectTreeGenerator generator = ((IMCUProjectTreeProvider) elem.createExecutableExtension("class")) //$NON-NLS-1$
						.getProjectTreeGenerator(project, target);
				if (generator != null) {
					return generator;
				}
			} catch (CoreException e) {
				MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.projecttree", e); //$NON-NLS-1$
			}
		}
		return new MCUProjectTreeGenerator(project, target);
	}
}
