/*
 * Brings an existing MCU project up to date from a ProjectInputs bundle. It first reconciles the
 * project language, then removes useless and orphan linked resources. Next it moves projects that
 * carry the revA or revAev1 nature but not revAev2 onto revAev2, re-links the input files, and
 * refreshes the project. The migration step decides whether re-linking is forced, so it must run
 * before the link loop.
 */
package com.st.stm32cube.ide.common.services.project;

import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;

import java.io.File;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class ProjectUpdateService {

	public ProjectUpdateService() {
	}

	public static void doProjectUpdate(ProjectInputs projectInputs) throws CoreException, BuildException {

		// With a null language the whole language step is skipped and the build settings are left
		// as they are.
		if (projectInputs.getLanguage() != null) {
			// Update project language
			if (!projectInputs.getLanguage().equals(ProjectUtilities.getProjectLanguage(projectInputs.getProject()))) {
				// Conversion is chosen from the current language, for example C to C++. A current
				// language that is neither C nor CPP gets no conversion, but the new language is
				// still recorded below.
				if (ProjectLanguageEnum.C.equals(ProjectUtilities.getProjectLanguage(projectInputs.getProject()))) {
					// C/C++
					BuildSetupUtilities.convertToCpp(projectInputs.getProject());
				} else if (ProjectLanguageEnum.CPP
						.equals(ProjectUtilities.getProjectLanguage(projectInputs.getProject()))) {
					// C++/C
					BuildSetupUtilities.convertToC(projectInputs.getProject());
				}
			}
			ProjectUtilities.setProjectLanguage(projectInputs.getProject(), projectInputs.getLanguage());
		}

		// Cleanup before definitively add a file
		for (File uselessFile : projectInputs.getUselessFiles()) {
			// Runs before the add loop, so a file that is both useless and an input is removed and
			// then linked again.
			ProjectUtilities.removeProjectLinkedResource(projectInputs.getProject(), uselessFile, false);
		}
		// Ensure no orphan resources are still referenced.
		ProjectUtilities.removeProjectOrphanLinkResources(projectInputs.getProject(), false);

		// Stays false unless the revision migration below runs.
		boolean doForceLinkedResourcesUpdate = false;
		// check if we must update the project status from revA to revAev2, we need a refresh
		if (!projectInputs.getProject().hasNature("com.st.stm32cube.ide.mcu.MCUCubeIdeServicesRevAev2ProjectNature")
				&& (projectInputs.getProject().hasNature("com.st.stm32cube.ide.mcu.MCUCubeIdeServicesRevAProjectNature")
						|| projectInputs.getProject()
								.hasNature("com.st.stm32cube.ide.mcu.MCUCubeIdeServicesRevAev1ProjectNature"))) {
			ProjectUtilities.setProjectNature(projectInputs.getProject(),
					"com.st.stm32cube.ide.mcu.MCUCubeIdeServicesRevAev2ProjectNature", true);
			// Only revAev1 is passed with false here; this branch does not touch the revA nature.
			ProjectUtilities.setProjectNature(projectInputs.getProject(),
					"com.st.stm32cube.ide.mcu.MCUCubeIdeServicesRevAev1ProjectNature", false);
			// The Linked resources must be refresh/update only for under root projects.
			doForceLinkedResourcesUpdate = !projectInputs.getProject()
					.hasNature("com.st.stm32cube.ide.mcu.MCUNonUnderRootProjectNature");
		}

		// Forced re-linking applies only after a migration, and only to projects without the
		// non-under-root nature.
		for (File srcFile : projectInputs.getLinkedFileResources().keySet()) {
			ProjectUtilities.addProjectLinkedFileResource(projectInputs.getProject(), srcFile,
					projectInputs.getLinkedFileResources().get(srcFile), doForceLinkedResourcesUpdate);
		}

		projectInputs.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
	}
}
