/*
 * Works out the project-relative folders for sources, includes and startup code of a core mode,
 * and creates them in the workspace. If the project contains a main.c or main.cpp, the sources
 * folder is the folder of that file, and the includes and startup folders are its siblings.
 * Otherwise the path is a nature-based prefix, followed by a per-core prefix that subclasses may
 * override, followed by the fixed Src, Inc or Startup name. generate gathers these paths through
 * getProjectDirectories and then creates each folder together with its missing parents.
 */
package com.st.stm32cube.ide.mcu.projecttree.core;

import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.common.utils.files.FileUtils;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.productdb.core.Core;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.io.File;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Abstraction of empty project content creation
 */
public abstract class MxUProjectTreeGeneratorAbstract implements IMxUProjectTreeGenerator {

	protected IProject project;
	private ITargetObject target;

	/**
	 * Hiding the default constructor forces subclasses to supply a project and a target.
	 */
	@SuppressWarnings("unused")
	private MxUProjectTreeGeneratorAbstract() {
		// prevent using the default constructor
	}

	public MxUProjectTreeGeneratorAbstract(IProject project, ITargetObject target) {
		this.project = project;
		this.target = target;
	}
	
	@Override
  public IProject getProject(){
    return this.project;
  }
  
	public ITargetObject getTarget(){
		   return this.target;
	  }
	
  @Override
  public Set<IFolder> generate(BuildSetupUtilities.BuildType type, CpuCoreMode coreMode, IProgressMonitor monitor) throws CoreException {

    Set<IFolder> ifolderSet = new HashSet<>();
    
    // A null collection is accepted and simply produces an empty set.
    Collection<String> directories = getProjectDirectories(type, coreMode);
    if (directories != null)
    	for (String dir : directories)
    		ifolderSet.add(getProject().getFolder(new Path(dir)));

    // HashSet iteration order is undefined, which does not matter because createProjectFolder
    // creates parents first.
    for (IFolder ifolder : ifolderSet){
      createProjectFolder(getProject(), ifolder, monitor);
    }
    
    return ifolderSet;   
  }
  

  
  
private void createProjectFolder(IProject project, IFolder ifolder,IProgressMonitor monitor){
    try
    {
      // The recursion climbs through folder parents and stops at the project, because an IProject
      // is not an IFolder.
      if(ifolder.getParent()!=null && ifolder.getParent() instanceof IFolder){
        createProjectFolder( project, (IFolder)ifolder.getParent(), monitor);
      }
      
      // force=true and local=true are passed. A CoreException is only printed, so generate still
      // returns the folder even when creation failed.
      if (!ifolder.exists())	ifolder.create(true, true, new NullProgressMonitor());
      
    } catch (CoreException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * The result is concatenated directly before "Src", "Inc" or "Startup", so an override must end
   * with a separator. The core may be null here.
   */
  protected String getCorePrefix(Core core){
    return "";
  }
  
  
	/**
	 * With both natures on Unix, the result is "Application/User/Core/"; with neither it is "".
	 * Any CoreException discards a partial prefix and returns "".
	 */
	protected String getProjectNaturePrefix() {
		String ret = "";
		try {
			if (ProjectUtilities.hasProjectNature(project, "com.st.stm32cube.ide.mcu.MCUNonUnderRootProjectNature")) //$NON-NLS-1$
				ret += NONUNDERROOT_PREFIX + File.separator;

			if (ProjectUtilities.hasProjectNature(project, "com.st.stm32cube.ide.mcu.MCUAdvancedStructureProjectNature")) //$NON-NLS-1$
				ret += IMxUProjectTreeGenerator.ADVANCED_STRUCTURE_PREFIX + File.separator;

		} catch (CoreException e) {
			return "";
		}
		return ret;
	}

	@Override
	public String getSourcesRepository(CpuCoreMode coreMode) {

		// The result is null both when no main file exists and when the main file sits at the
		// project root, because its parent is null. In both cases the fallback prefix scheme is
		// used.
		File mainSrcRepository = getMainSrcRepository(project);

		if (mainSrcRepository != null) {
			// The relative folder is made absolute under the project and relativised back, which
			// normalises it. For example "Core/Src" stays "Core/Src".
			java.nio.file.Path mainSrcRepositoryPath = Paths
					.get(project.getLocation().toFile().getAbsolutePath(), mainSrcRepository.toString());
			java.nio.file.Path projectPath = Paths.get(project.getLocationURI());
			return projectPath.relativize(mainSrcRepositoryPath).toString();
		} else
			return getProjectNaturePrefix() + getCorePrefix(coreMode == null ? null : coreMode.getCore()) + SOURCES_DIR;
	}

	@Override
	public String getStartupRepository(CpuCoreMode coreMode) {
		File mainSrcRepository = getMainSrcRepository(project);

		if (mainSrcRepository != null) {
			// This is the parent of the sources folder, for example "Core/Src" gives "Core". A
			// sources folder directly under the project, such as "Src", has no parent, and the
			// project itself becomes the root.
			File startupRepositoryRoot = mainSrcRepository.getParentFile();

			java.nio.file.Path startupRepositoryRootPath;
			if (startupRepositoryRoot == null)
				startupRepositoryRootPath = Paths.get(project.getLocation().toFile().getAbsolutePath());
			else
				startupRepositoryRootPath = Paths.get(project.getLocation().toFile().getAbsolutePath(),
						startupRepositoryRoot.toString());
			java.nio.file.Path projectPath = Paths.get(project.getLocationURI());

			String rootPath = projectPath.relativize(startupRepositoryRootPath).toString();

			// An empty relative path means the root is the project, giving "Startup"; otherwise
			// the result is, for example, "Core/Startup".
			return rootPath.isEmpty() ? STARTUP_DIR
					: (rootPath + File.separator + STARTUP_DIR);
		} else
			return getProjectNaturePrefix() + getCorePrefix(coreMode.getCore()) + STARTUP_DIR;
	}

	@Override
	public String getIncludesRepository(CpuCoreMode coreMode) {

		File mainSrcRepository = getMainSrcRepository(project);

		if (mainSrcRepository != null) {
			File incRepositoryRoot = mainSrcRepository.getParentFile();

			java.nio.file.Path incRepositoryRootPath;

			if (incRepositoryRoot == null)
				incRepositoryRootPath = Paths.get(project.getLocation().toFile().getAbsolutePath());
			else
				incRepositoryRootPath = Paths.get(project.getLocation().toFile().getAbsolutePath(),
						incRepositoryRoot.toString());

			java.nio.file.Path projectPath = Paths.get(project.getLocationURI());
			
			String rootPath = projectPath.relativize(incRepositoryRootPath).toString();
			
			return rootPath.isEmpty() ? INCLUDES_DIR
					: (rootPath + File.separator + INCLUDES_DIR);
			
		} else
			return getProjectNaturePrefix() + getCorePrefix(coreMode == null ? null : coreMode.getCore()) + INCLUDES_DIR;
	}

  
	@Override
	public Collection<String> getProjectDirectories(BuildSetupUtilities.BuildType type, CpuCoreMode coreMode) {
		// An anonymous HashSet fills itself in an instance initializer, so equal paths collapse.
		// The startup folder is added only for executable builds that have a core mode.
		return new HashSet<String>() {

			{
				add(getSourcesRepository(coreMode));
				add(getIncludesRepository(coreMode));

				if (BuildSetupUtilities.BuildType.Executable.equals(type) && coreMode != null) {
					add(getStartupRepository(coreMode));
				}
			}
		};

	};

	protected File getMainSrcRepository(IProject project) {

		IFile mainFile = null;
		try {
			// main.c is searched first and main.cpp only when it is absent. A CoreException during
			// the search counts as nothing found.
			mainFile = FileUtils.findFileRecursively(project, "main.c"); //$NON-NLS-1$
			if (mainFile == null)
				mainFile = FileUtils.findFileRecursively(project, "main.cpp"); //$NON-NLS-1$
		} catch (CoreException e) {
			// Nothing found
		}

		if (mainFile == null)
			return null;

		// The parent of the project-relative file path is returned, so "Core/Src/main.c" gives
		// "Core/Src".
		return mainFile.getProjectRelativePath().toFile().getParentFile();

	}

}
