/*
 * Asks every provider registered on the extension point for a generator for the project, board and
 * build type. It gathers the non-null answers in registry order.
 */
package com.st.stm32cube.ide.mcu.resources.core.engine;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.resources.MCUResourcesPlugin;
import com.st.stm32cube.ide.mcu.resources.registry.IMCUResourcesGeneratorProvider;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Creates the resources generators of a project: those of the providers registered on
 * {@value #EXTENSION_POINT_ID} that handle it.
 */
public class MCUResourcesGeneratorSetFactory {

	public static final String EXTENSION_POINT_ID = "com.st.stm32cube.ide.mcu.resources.resourcesGenerators"; //$NON-NLS-1$

	private MCUResourcesGeneratorSetFactory() {
		// Do not instantiate
	}

	public static Set<IMxUResourcesGenerator> createResourcesGeneratorSet(IProject project, Board board, BuildSetupUtilities.BuildType buildType) {
		Set<IMxUResourcesGenerator> generators = new LinkedHashSet<>();
		for (IConfigurationElement elem : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
			try {
				// A new provider object is created from the class attribute on each call.
				IMxUResourcesGenerator generator = ((IMCUResourcesGeneratorProvider) elem.createExecutableExtension("class")) //$NON-NLS-1$
						.getResourcesGenerator(project, board, buildType);
				if (generator != null) {
					// The linked set keeps registry order and drops a generator equal to one
					// already added.
					generators.add(generator);
				}
			} catch (CoreException e) {
				MCULoggerPlugin.logException(MCUResourcesPlugin.getUniqueIdentifier(), e);
			}
		}
		// The set is empty when no provider handles the project.
		return generators;
	}
}
