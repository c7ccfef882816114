/*
 * Rebuilds a HierarchicalProjectTree from a folder on disk. It imports and opens the folder's
 * project in the workspace, then finds the root project: either that project itself, by its root
 * nature, or by walking up parent folders. Next it imports every .project file found under the
 * root. The single device target and language shared by all these projects, plus three flags read
 * from project natures, feed HierarchicalProjectTreeSetupService. Any step that cannot settle a
 * value makes the method return null.
 */
package com.st.stm32cube.ide.common.services.core.helpers;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.common.utils.files.FileUtils;
import com.st.stm32cube.ide.common.services.IdeServicesPlugin;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeInputs;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeSetupService;
import com.st.stm32cube.ide.common.services.project.ProjectStructureEnum;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.targetadapter.core.DefaultCpuCoreModesGeneratorFactory;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * This class represents the helper used to recover the {@link HierarchicalProjectTree} from an existing environment
 *
 */
public class HierarchicalProjectTreeRecoveryHelper {

	/**
	 * Retrieves the {@link HierarchicalProjectTree} from the given repository
	 *
	 * @param repository
	 *            the project repository
	 * @return the {@link HierarchicalProjectTree} or {@code null} in case of errors
	 */
	public static HierarchicalProjectTree getProjectTree(final String repository) {

		File dotProjectFile = ProjectUtilities.getDotProjectFile(new File(repository));
		if (dotProjectFile == null) {
			return null;
		}
		File projectFile;
		IProject project = null;
		try {
			projectFile = dotProjectFile;
			// The description is read from the .project file itself, so the workspace project is
			// keyed by the name stored in that file, not by the folder name.
			IProjectDescription prjDesc = ResourcesPlugin.getWorkspace().loadProjectDescription(new Path(projectFile.getAbsolutePath()));
			project = ResourcesPlugin.getWorkspace().getRoot().getProject(prjDesc.getName());
			if (project != null) {
				if (!project.exists()) {
					project.create(prjDesc, null);
				}
			}
			// Reached when create did not leave the project in the workspace; opening a missing
			// project would fail.
			if ((project == null) || !project.exists()) {
				return null;
			}
			project.open(null);
		} catch (CoreException e) {
			MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
			return null;
		}

		// Only checked for null; the name itself is not used afterwards.
		String rootProjectName = ProjectUtilities.getProjectName(dotProjectFile);
		if (rootProjectName == null) {
			return null;
		}

		IProject rootProject = null;
		try {
			// A CoreException here is only logged, so the code falls through to the parent search
			// below.
			if (ProjectUtilities.hasProjectNature(project, "com.st.stm32cube.ide.mcu.MCURootProjectNature")) { //$NON-NLS-1$
				rootProject = project;
			}
		} catch (CoreException e) {
			MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
		}
		if (rootProject == null) {
			// get root project from the child
			rootProject = getRootProjectFromChild(project);
		}
		if (rootProject == null) {
			// didn't manage to get the root project
			return null;
		}
		// Holds whatever getRootProjectChildren finds under the root location; an empty set means
		// an IOException or no .project file at all.
		Set<File> dotProjectFileSet = new HashSet<>();
		dotProjectFileSet.addAll(getRootProjectChildren(rootProject));
		if (dotProjectFileSet.isEmpty()) {
			return null;
		}
		Set<IProject> projectSet = new HashSet<>();
		projectSet.add(rootProject);

		for (File _dotProjectFile : dotProjectFileSet) {
			try {
				projectFile = _dotProjectFile;
				IProjectDescription prjDesc = ResourcesPlugin.getWorkspace().loadProjectDescription(new Path(projectFile.getAbsolutePath()));
				project = ResourcesPlugin.getWorkspace().getRoot().getProject(prjDesc.getName());
				// The root project was added first, so its own .project, if listed, is skipped
				// rather than opened again.
				if (projectSet.contains(project)) {
					continue;
				}
				if (project != null) {
					if (!project.exists()) {
						project.create(prjDesc, null);
					}
				}
				// Failing to create any child project aborts the whole recovery, while a
				// CoreException in the catch below only skips that child.
				if ((project == null) || !project.exists()) {
					return null;
				}
				project.open(null);
				projectSet.add(project);
			} catch (CoreException e) {
				MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
			}
		}

		// get device target
		ITargetObject target = getRootProjectDeviceTarget(projectSet);
		if (target == null) {
			return null;
		}
		// get language
		ProjectLanguageEnum language = getRootProjectDeviceLanguage(projectSet);
		if (language == null) {
			return null;
		}
		// From here on, project is whatever the loop last resolved, so these three natures are
		// read from that project. If a nature check throws, the default on the left is kept.
		ProjectStructureEnum prjStructure = ProjectStructureEnum.Advanced;
		try {
			if (!ProjectUtilities.hasProjectNature(project, "com.st.stm32cube.ide.mcu.MCUAdvancedStructureProjectNature")) { //$NON-NLS-1$
				prjStructure = ProjectStructureEnum.Basic;
			}
		} catch (CoreException e) {
			MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
		}

		boolean isTrustZoneDisabled = false;
		try {
			if (ProjectUtilities.hasProjectNature(project, "com.st.stm32cube.ide.mcu.MCUEndUserDisabledTrustZoneProjectNature")) { //$NON-NLS-1$
				isTrustZoneDisabled = true;
			}
		} catch (CoreException e) {
			MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
		}
		boolean isMultiCpuDisabled = false;
		try {
			if (ProjectUtilities.hasProjectNature(project, "com.st.stm32cube.ide.mcu.MCUEndUserDisabledMultiCpuProjectNature")) { //$NON-NLS-1$
				isMultiCpuDisabled = true;
			}
		} catch (CoreException e) {
			MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
		}

		// The final false argument is passed straight to the setup service.
		HierarchicalProjectTree projectTree = HierarchicalProjectTreeSetupService.getProjectTree(
				new HierarchicalProjectTreeInputs(rootProject.getLocation().toOSString(), rootProject.getName(), target, language, null,
						DefaultCpuCoreModesGeneratorFactory.createDefaultCpuCoreModesGenerator(target).getDefaults(isTrustZoneDisabled, isMultiCpuDisabled),
						prjStructure, isTrustZoneDisabled, isMultiCpuDisabled), false);

		return projectTree;
	}

	private static ProjectLanguageEnum getRootProjectDeviceLanguage(Set<IProject> projectSet) {

		// Null languages are dropped before counting. For example, C, C and null give the set {C},
		// which is returned; C with C++ gives two entries and null.
		Set<ProjectLanguageEnum> languageSet = new HashSet<>();
		for (IProject project : projectSet) {
			ProjectLanguageEnum lang = ProjectUtilities.getProjectLanguage(project);
			if (lang != null) {
				languageSet.add(lang);
			}
		}
		if (languageSet.size() == 1) {
			return languageSet.iterator().next();
		}
		return null;
	}

	private static ITargetObject getRootProjectDeviceTarget(Set<IProject> projectSet) {

		Set<ITargetObject> targetSet = new HashSet<>();
		for (IProject project : projectSet) {
			ITargetObject target = null;
			try {
				// Projects without build info, a toolchain or an MCU option throw here and simply
				// do not count toward the target set.
				target = (new TargetHelper(project)).getMcu();
			} catch (CoreException | BuildException e) {
				// Nothing to do
			}
			if (target != null) {
				targetSet.add(target);
			}
		}
		// Target objects are put in a HashSet, so several projects yield one target only when
		// their objects are equal by equals and hashCode.
		if (targetSet.size() == 1) {
			return targetSet.iterator().next();
		}
		return null;
	}

	private static Collection<File> getRootProjectChildren(IProject rootProject) {
		Set<File> projectSet = new HashSet<>();
		if ((rootProject != null) && rootProject.exists()) {
			try {
				for (File file : FileUtils.getFiles(rootProject.getLocation().toFile(), ".project")) { //$NON-NLS-1$
					projectSet.add(file);
				}
				// On success the files found are returned; on IOException the set built so far is
				// logged and returned.
				return projectSet;
			} catch (IOException e) {
				MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
			}
		}
		return projectSet;
	}

	private static IProject getRootProjectFromChild(IProject project) {

		IProject _project = project;
		// Each pass tests one project for the root nature, then moves to the project whose
		// .project sits in the parent folder.
		while ((_project != null) && _project.exists()) {
			try {
				if (ProjectUtilities.hasProjectNature(_project, "com.st.stm32cube.ide.mcu.MCURootProjectNature")) { //$NON-NLS-1$
					return _project;
				}
			} catch (CoreException e) {
				MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
				// A nature-check failure ends the search with null.
				_project = null;
				break;
			}
			File projectRepository = _project.getLocation().toFile().getParentFile();
			File dotProjectFile = ProjectUtilities.getDotProjectFile(projectRepository);
			// Reaching a folder with no .project means no enclosing root project exists.
			if (dotProjectFile == null) {
				// no parent project
				return null;
			}
			String rootProjectName = ProjectUtilities.getProjectName(dotProjectFile);
			if (rootProjectName == null) {
				return null;
			}
			try {
				_project = ProjectUtilities.getProject(projectRepository.getAbsolutePath(), rootProjectName, false);
			} catch (CoreException e) {
				MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
				_project = null;
			}
		} // while
		// Loop exit leaves either null or a project that does not exist in the workspace.
		return _project;
	}

}
