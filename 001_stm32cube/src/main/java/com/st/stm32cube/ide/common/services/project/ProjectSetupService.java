/*
 * Applies the initial Eclipse setup to an MCU project described by a ProjectInputs bundle, then
 * refreshes the project from disk. doProjectSetup runs one fixed sequence: the base MCU nature, an
 * optional CDT conversion, role and revision natures, TrustZone and rich-OS natures, linked files,
 * registry add-on natures, and finally the refresh. Several steps depend on earlier ones: the
 * TrustZone step asks the project whether it already has the root nature, and the single-CPU
 * nature is added only when no add-on provider contributed a nature.
 */
package com.st.stm32cube.ide.common.services.project;

import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.common.projectcreation.registry.IMCUProjectCreationNatureProvider;
import com.st.stm32cube.common.projectcreation.registry.MCUProjectCreationRegistry;

import java.io.File;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ProjectSetupService {

	public ProjectSetupService() {
	}

	public static void doProjectSetup(ProjectInputs projectInputs) throws CoreException {
		ProjectUtilities.setProjectNature(projectInputs.getProject(), "com.st.stm32cube.ide.mcu.MCUProjectNature");

		// CDT conversion, language and indexer setup happen only when a language is given and the
		// target is not rich-OS capable; a rich-OS project skips this block even with a language
		// set.
		if (projectInputs.getLanguage() != null && !projectInputs.isRichOSCapable()) {
			ProjectUtilities.convertToCDTProject(projectInputs.getProject(), new NullProgressMonitor());
			ProjectUtilities.setProjectLanguage(projectInputs.getProject(), projectInputs.getLanguage());
			ProjectUtilities.disableIndexer(projectInputs.getProject());
		}

		// Root wins over CPU: a project flagged as both gets only the root nature.
		if (projectInputs.isRootProject()) {
			ProjectUtilities.setProjectNature(projectInputs.getProject(),
					"com.st.stm32cube.ide.mcu.MCURootProjectNature");
		} else if (projectInputs.isCpuProject()) {
			ProjectUtilities.setProjectNature(projectInputs.getProject(),
					"com.st.stm32cube.ide.mcu.MCUCpuProjectNature");

		}

		ProjectUtilities.setProjectNature(projectInputs.getProject(),
				"com.st.stm32cube.ide.mcu.MCUCubeIdeServicesRevAev2ProjectNature");

		if (!projectInputs.isUnderRootProjectMode()) {
			ProjectUtilities.setProjectNature(projectInputs.getProject(),
					"com.st.stm32cube.ide.mcu.MCUNonUnderRootProjectNature");
		}

		if (projectInputs.getSourceNatureId() != null) {
			ProjectUtilities.setProjectNature(projectInputs.getProject(),
					projectInputs.getSourceNatureId().getNatureId());
		}

		// A structure whose nature id is null or an empty string adds nothing.
		if (projectInputs.getStructure() != null && projectInputs.getStructure().getNatureId() != null
				&& !projectInputs.getStructure().getNatureId().isEmpty()) {
			ProjectUtilities.setProjectNature(projectInputs.getProject(), projectInputs.getStructure().getNatureId());
		}

		// Set nature for manually disabled features
		if (projectInputs.isTargetTrustZoneDisabled()) {
			ProjectUtilities.setProjectNature(projectInputs.getProject(),
					"com.st.stm32cube.ide.mcu.MCUEndUserDisabledTrustZoneProjectNature");
		}
		if (projectInputs.isTargetMultiCpuDisabled()) {
			ProjectUtilities.setProjectNature(projectInputs.getProject(),
					"com.st.stm32cube.ide.mcu.MCUEndUserDisabledMultiCpuProjectNature");
		}

		// This asks the project for the root nature instead of calling isRootProject(), so it must
		// stay after the root/CPU step above; a root project on a TrustZone MCU then gets neither
		// the secure nor the non-secure nature.
		if (projectInputs.getMcu().isTrustZoneSupported()
				&& !projectInputs.getProject().hasNature("com.st.stm32cube.ide.mcu.MCURootProjectNature")) {
			if (!projectInputs.isSecure()) {
				ProjectUtilities.setProjectNature(projectInputs.getProject(),
						"com.st.stm32cube.ide.mcu.MCUNonSecureProjectNature");
			} else {
				ProjectUtilities.setProjectNature(projectInputs.getProject(),
						"com.st.stm32cube.ide.mcu.MCUSecureProjectNature");
			}
		}

		if (projectInputs.isRichOSCapable()) {
			ProjectUtilities.setProjectNature(projectInputs.getProject(),
					"com.st.stm32cube.ide.mcu.MCURichOSCapableProjectNature");
			ProjectUtilities.setLaunchResourceFilter(projectInputs.getProject());
		}

		// Each key is a source file, and its map value is passed as the link target for that file.
		for (File srcFile : projectInputs.getLinkedFileResources().keySet()) {
			ProjectUtilities.addProjectLinkedFileResource(projectInputs.getProject(), srcFile,
					projectInputs.getLinkedFileResources().get(srcFile));
		}

		// Becomes true as soon as any provider returns at least one nature; a null or empty array
		// from every provider leaves it false.
		boolean isAddonProjectNature = false;
		// Set the add-ons project nature
		for (IMCUProjectCreationNatureProvider projectNatureProvider : MCUProjectCreationRegistry.getInstance()
				.getProjectNatureProviderSet()) {
			String[] projectNatures = null;
			String targetName = null;
			// The target name is the same for every provider: the board name, or the MCU name when
			// the board is generic.
			if (!projectInputs.getBoard().isGeneric()) {
				// use the board name as target name
				targetName = projectInputs.getBoard().getName();
			} else {
				// use the MCU name as target name
				targetName = projectInputs.getMcu().getName();
			}

			projectNatures = projectNatureProvider.getProjectNature(targetName);
			if (projectNatures != null) {
				for (String projectNature : projectNatures) {
					// Set nature for project add-on
					ProjectUtilities.setProjectNature(projectInputs.getProject(), projectNature);
					isAddonProjectNature = true;
				}
			}
		}
		// Fallback when no add-on nature was applied.
		if (!isAddonProjectNature) {
			ProjectUtilities.setProjectNature(projectInputs.getProject(),
					"com.st.stm32cube.ide.mcu.MCUSingleCpuProjectNature");
		}

		// Full-depth refresh with no progress monitor, so the workspace sees the natures and
		// linked resources added above.
		projectInputs.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
	}

}
