package com.st.stm32cube.ide.mcu.resources.registry;

import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.resources.core.engine.IMxUResourcesGenerator;

import org.eclipse.core.resources.IProject;

/**
 * Gives the resources generator of the projects that it handles, null for the others.
 */
public interface IMCUResourcesGeneratorProvider {

	public IMxUResourcesGenerator getResourcesGenerator(IProject project, Board board, BuildSetupUtilities.BuildType buildType);
}
