package com.st.stm32cube.ide.mcu.projecttree.core;

import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.io.File;
import java.util.Collection;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Project tree generation interface
 */
public interface IMxUProjectTreeGenerator {

	/**
	 * These leaf names come last, after the nature and core prefixes, e.g. "Core/Src" for an
	 * advanced-structure project.
	 */
	public static final String SOURCES_DIR = "Src"; //$NON-NLS-1$
	public static final String INCLUDES_DIR = "Inc"; //$NON-NLS-1$
	public static final String STARTUP_DIR = "Startup"; //$NON-NLS-1$

	public static final String NONUNDERROOT_IDE_ROOT_REPOSITORY = "STM32CubeIDE"; //$NON-NLS-1$
	/**
	 * Built with File.separator, this is "Application\User" on Windows and "Application/User"
	 * elsewhere; implementations add one more separator before appending.
	 */
	public static final String NONUNDERROOT_PREFIX = "Application" + File.separator + "User"; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * This is inserted after NONUNDERROOT_PREFIX when both natures apply, giving
	 * "Application/User/Core/Src".
	 */
	public static final String ADVANCED_STRUCTURE_PREFIX = "Core"; //$NON-NLS-1$
  
  /**
   * Generate the project folder structure
   * @param buildType {@link BuildSetupUtilities.BuildType} the build configuration type of interest
   * @param coreMode {@link CpuCoreMode} to generate
   * @param monitor {@link IProgressMonitor}
   * @return The {@link Set} of {@link IFolder} generated
   * @throws CoreException 
   */
  public Set<IFolder>generate(BuildSetupUtilities.BuildType buildType, CpuCoreMode coreMode, IProgressMonitor monitor) throws CoreException;
  
  /**
   * Compute the list of needed project folder path for a given target depending on the build configuration type chosen
   * @param buildType {@link BuildSetupUtilities.BuildType} the build configuration type of interest
   * @param coreMode {@link CpuCoreMode} only project related to this CpuCore will be computed
   * @return {@link Collection} of project relative folder path
   */
  public Collection<String> getProjectDirectories(BuildSetupUtilities.BuildType buildType, CpuCoreMode coreMode);
  
  /**
   * Compute the Inc Project folder relative path
   * @param coreMode {@link CpuCoreMode} only project related to this CpuCore will be computed
   * @return the Inc folder relative path for the given project and Core
   */
  public String getIncludesRepository(CpuCoreMode coreMode);
  
  /**
   * Compute the Startup Project folder relative path
   * @param coreMode {@link CpuCoreMode} only project related to this CpuCore will be computed
   * @return the Startup folder relative path for the given project and Core
   */
  public String getStartupRepository(CpuCoreMode coreMode);

  /**
   * Compute the Src Project folder relative path
   * @param coreMode {@link CpuCoreMode} only project related to this CpuCore will be computed
   * @return the Src folder relative path for the given project and Core
   */
  public String getSourcesRepository(CpuCoreMode coreMode);

  /**
   * getter of the related project
   * @return the project
   */
  public IProject getProject();
  
  /**
   * @return the scripts repository of the project of a core mode, null when it has none
   */
  public default String getScriptsRepository(CpuCoreMode coreMode) {
    return null;
  }
}
