package com.st.stm32cube.ide.common.services.project;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.IdeServicesPlugin;

import java.io.File;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

/**
 * HierarchicalProjectTreeUpdateService is a Service used to perform a CubeProject update.<br>
 * It creates all the projects if needed and setup all of them.
 *
 */
public class HierarchicalProjectTreeUpdateService {

	/**
	 * Project Tree Initialization (IProject creation) and Project Update
	 * 
	 * @param projectInputs
	 *            {@link HierarchicalProjectTreeInputs} a list of input parameters
	 *            to be set for the {@link ProjectSetupService}
	 * @return {@link HierarchicalProjectTree} the updated project tree
	 * @throws CoreException
	 */
	public static HierarchicalProjectTree doProjectUpdate(HierarchicalProjectTreeInputs projectInputs)
			throws CoreException {

		HierarchicalProjectTree updatedProjectTree = new HierarchicalProjectTree();

		// A failed tree update fails this method as the root-project step below does, before the
		// root project is updated.
		try {
			// create HierarchicalProjectStructure
			updatedProjectTree = HierarchicalProjectTreeSetupService
					.HierarchicalProjectTreeSetup(projectInputs, true, true).get(true);
		} catch (CoreException | BuildException e) {
			MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
			throw new CoreException(new Status(Status.ERROR, IdeServicesPlugin.getUniqueIdentifier(), e.getMessage()));
		}

		// setup root project update
		try {
			// Unlike the setup path, the root project is not flagged as root. It keeps the default
			// under-root mode and receives only common linked files and useless files.
			ProjectInputs _projectInputs = new ProjectInputs(updatedProjectTree.getRootProject(),
					projectInputs.getsourceNatureId(), projectInputs.getTarget(), false,
					projectInputs.isTargetTrustZoneDisabled(), projectInputs.isTargetMultiCpuDisabled());
			
			Map<File, String> commonLinkedFiles = projectInputs.getCommonLinkedFileResources();

			for (File srcFile : commonLinkedFiles.keySet()) {
				if (!srcFile.getAbsoluteFile().toPath().startsWith(updatedProjectTree.getRootProject().getLocation().toFile().toPath())) {
					_projectInputs.addLinkedFile(srcFile, commonLinkedFiles.get(srcFile));
				}
			}

			// Every useless file is also passed to the root project.
			for (File uselessFile : projectInputs.getUselessFileResources()) {
				_projectInputs.addUselessFile(uselessFile);
			}

			ProjectUpdateService.doProjectUpdate(_projectInputs);
		} catch (CoreException | BuildException e) {
			MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
			// A BuildException is turned into a CoreException, keeping only the message, so
			// callers handle a single exception type.
			throw new CoreException(new Status(Status.ERROR, IdeServicesPlugin.getUniqueIdentifier(), e.getMessage()));
		}

		return updatedProjectTree;
	}
}
