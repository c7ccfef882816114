package com.st.stm32cube.ide.mpu.projecttree.core;

import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.projecttree.core.MxUProjectTreeGeneratorAbstract;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.util.Collection;
import java.util.HashSet;

import org.eclipse.core.resources.IProject;

/**
 * MPU specific project generator.
 */
public class MPUProjectTreeGenerator extends MxUProjectTreeGeneratorAbstract {

	/**
	 * Directory containing RemoteProc related files.
	 */
	public static final String REMOTEPROC_DIR = "RemoteProc";

	/**
	 * Class constructor.
	 *
	 * @param project
	 *            The project for which the project tree is built.
	 * @param target The Target object (MPU)
	 */
	public MPUProjectTreeGenerator(IProject project,ITargetObject target) {
		super(project,target);
	}

	/**
	 * Get the repository in which scripts are located.
	 *
	 * @return scripts repository path.
	 */
	@Override
	public String getScriptsRepository(CpuCoreMode coreMode) {
		// The same directory is returned for every core mode; coreMode is not used and may be
		// null.
		return REMOTEPROC_DIR;
	}

	@Override
	public Collection<String> getProjectDirectories(BuildSetupUtilities.BuildType type, CpuCoreMode coreMode) {
		// A set keeps each repository only once, even if two getters return the same path; order
		// is not kept.
		return new HashSet<String>() { { // anonymous set (avoids duplicate)
      // Includes
      add(getIncludesRepository(coreMode));
			// Sources and scripts only when a core mode is given
      
      if ( coreMode != null) {
        // With a null coreMode only the includes repository is returned.
        add(getSourcesRepository(coreMode));
        add(getScriptsRepository(coreMode));
      }
      // Startup files are added only for executable builds; equals on the constant also handles a
      // null type.
      if (BuildSetupUtilities.BuildType.Executable.equals(type) && coreMode != null) {
        add(getStartupRepository(coreMode));
      }
		} };
	}

}
