package com.st.stm32cube.ide.mpu.resources.common.core;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.resources.core.engine.IMxUResourcesGenerator;
import com.st.stm32cube.ide.mcu.resources.registry.IMCUResourcesGeneratorProvider;
import com.st.stm32cube.ide.mpu.resources.common.MPUResourcesPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Entry point for importing the resource file "common" of STM32MP1x project.
 */
public class MPUCommonResourcesGeneratorProvider implements IMCUResourcesGeneratorProvider {

    /**
     * Get a resources generator tied to the given project and build type.
     *
     * @param project The project for which the resources should be generated.
     * @param board The active board.
     * @param buildType
     *          The build type the resources generator will work with.
     * @return The resources generator interface if the generator could be created. This may return null if the
     *         project is not an MPU project or is a non-managed makefile project.
     */

  @Override
  public IMxUResourcesGenerator getResourcesGenerator(IProject project, Board board, BuildSetupUtilities.BuildType buildType) {

    // Returns null for projects without the MPU nature, and for non-managed makefile projects, so
    // neither gets generated common resources.
    try {
      // check that's the project is a MPU project
      if (!ProjectUtilities.hasProjectNature(project,
          "com.st.stm32cube.ide.mpu.projectnatures.core.MPUEmbeddedMCUProjectNature")) {
        return null;
      }
      // Nor an ECLIPSE makefile
      if (ProjectUtilities.hasProjectNature(project,
          "com.st.stm32cube.ide.mcu.MCUNonManagedMakefileProjectNature")) {
        return null;
      }

     // A new generator is created on every call, and none is cached.
     return new MPUCommonResourcesGenerator(project, buildType, board);
    } catch (CoreException e) {
      // The exception is logged, not rethrown, so the caller sees null just as for a non-MPU
      // project.
      MCULoggerPlugin.logException(MPUResourcesPlugin.getUniqueIdentifier(), e);
    }
		return null;
	}


}
