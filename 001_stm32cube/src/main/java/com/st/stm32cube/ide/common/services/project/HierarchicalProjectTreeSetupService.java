package com.st.stm32cube.ide.common.services.project;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.common.services.IdeServicesPlugin;
import com.st.stm32cube.ide.mcu.productdb.core.Core;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreSecureModeEnum;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreSymmetryModeEnum;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuMode;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;

/**
 * HierarchicalProjectTreeSetupService is a Service used to perform a CubeProject setup.<br>
 * It creates all the projects if needed and setup all of them.
 *
 */
public class HierarchicalProjectTreeSetupService {

	/**
	 * Project Tree Initialization (IProject creation) and Project Setup
	 * 
	 * @param projectInputs
	 *            {@link HierarchicalProjectTreeInputs} a list of input parameters
	 *            to be set for the {@link ProjectSetupService}
	 * @param doSetup
	 *            {@link boolean} when set to true, a {@link ProjectSetupService} is
	 *            called
	 * @param isUpdate
	 *            {@link boolean} flag which defines if the setup has to be an
	 *            update (for file handling)
	 * @return {@link HierarchicalProjectTree} the created project tree
	 * @throws CoreException
	 * @throws BuildException
	 */
	protected static HierarchicalProjectTree HierarchicalProjectTreeSetup(HierarchicalProjectTreeInputs projectInputs,
			boolean doSetup, boolean isUpdate) throws CoreException, BuildException {
		// Create ProjectsHelper
		HierarchicalProjectTree projectTree = new HierarchicalProjectTree();
		// For a first-time setup this tree stays empty, so every project found below goes through
		// doProjectSetup and none through doProjectUpdate.
		HierarchicalProjectTree currentProjectTree = new HierarchicalProjectTree();

		if (isUpdate) {
			// On update, only projects that already exist are listed (includeNonExisting is
			// false). Projects already present are then updated, and new ones are set up.
			currentProjectTree = getProjectTree(projectInputs, false);
		}

		// create root project
		IProject rootProject;
		try {
			rootProject = ProjectUtilities.getProject(projectInputs.getProjectRepository(),
					projectInputs.getProjectName(), doSetup);
			projectTree.setRootProject(rootProject);
		} catch (CoreException e) {
			// rootProject must be assigned before the loop, so a failure here is logged and
			// rethrown instead of continuing.
			MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
			throw e;
		}

		// create cpu projects (for CPU which have multiple core configured in AMP and for multi-cpu project)
		try {

			// create core projects
			for (CpuCoreMode coreMode : projectInputs.getCoreModes()) {
				Core core = coreMode.getCore();
				Cpu cpu = core.getCpu();

				// Core projects sit under the root unless an intermediate CPU project is created
				// below. In that case they nest under that CPU project.
				IProject parentProject = rootProject;

				// A CPU project is inserted only for a multi-core CPU in AMP mode, or for a
				// multi-CPU MCU with TrustZone supported and not disabled.
				if ((cpu.isMultiCore() && CpuCoreSymmetryModeEnum.AMP.equals(CpuMode.getSymetry(cpu, projectInputs.getCoreModes()))) || 
						(cpu.getMcu().isMultiCpu() && cpu.isTrustZoneSupported() && !projectInputs.isTargetTrustZoneDisabled())) {

					// A null coreMode makes the name and location take the CPU short-name suffix.
					IProject project = ProjectUtilities
							.getProject(
									getProjectLocation(parentProject, cpu, null, projectInputs.isTargetTrustZoneDisabled(), projectInputs.isTargetMultiCpuDisabled()),
									getProjectName(parentProject, cpu, null, projectInputs.isTargetTrustZoneDisabled(), projectInputs.isTargetMultiCpuDisabled()), doSetup);

					projectTree.setCpuProject(project, cpu);
					parentProject = project;

					// launch project setup for cpu project if asked
					if (doSetup) {
						// CPU projects are never secure and get no language or structure, unlike
						// core projects.
						ProjectInputs _projectInputs = new ProjectInputs(project, projectInputs.getsourceNatureId(),
								projectInputs.getTarget(), false, projectInputs.isTargetTrustZoneDisabled(), projectInputs.isTargetMultiCpuDisabled());
						_projectInputs.setUnderRootProjectModeEnable(projectInputs.isUnderRootProjectMode());
						_projectInputs.setCpuProject(true);

						// If the project is in the tree of existing projects, it is updated.
						// Otherwise it is set up.
						if (!currentProjectTree.getProjects().contains(project)) {
							ProjectSetupService.doProjectSetup(_projectInputs);
						} else {
							ProjectUpdateService.doProjectUpdate(_projectInputs);
						}
					}
				}

				// The name and folder come from the parent plus one suffix. For example, parent
				// "App" in AMP with core id 1 gives "App_Core1". With no matching case the core
				// project reuses the parent's name and location.
				IProject project = ProjectUtilities
						.getProject(
								getProjectLocation(parentProject, cpu, coreMode, projectInputs.isTargetTrustZoneDisabled(), projectInputs.isTargetMultiCpuDisabled()),
								getProjectName(parentProject, cpu, coreMode, projectInputs.isTargetTrustZoneDisabled(), projectInputs.isTargetMultiCpuDisabled()), doSetup);

				projectTree.setProject(project, cpu, coreMode);

				// launch project setup for core project if asked
				if (doSetup) {
					// The secure flag is true only for the Secure mode. Language and structure are
					// passed only to core projects.
					ProjectInputs _projectInputs = new ProjectInputs(projectTree.getProject(cpu, coreMode),
							projectInputs.getLanguage(), projectInputs.getsourceNatureId(), projectInputs.getTarget(),
							coreMode.getSecureMode().equals(CpuCoreSecureModeEnum.Secure), projectInputs.getStructure(),
							projectInputs.isTargetTrustZoneDisabled(), projectInputs.isTargetMultiCpuDisabled());
					_projectInputs.setUnderRootProjectModeEnable(projectInputs.isUnderRootProjectMode());
					// Only SMP cores are marked RichOS capable.
					_projectInputs.setRichOSCapable(CpuCoreSymmetryModeEnum.SMP.equals(coreMode.getSymmetryMode()));

					IProject _project = projectTree.getProject(cpu, coreMode);

					// On update, every useless file from the inputs is added to each core project,
					// while linked files are looked up per project.
					if (isUpdate) {
						Map<File, String> linkedFiles = projectInputs.getLinkedFileResources(_project);

						for (File srcFile : linkedFiles.keySet()) {
							_projectInputs.addLinkedFile(srcFile, linkedFiles.get(srcFile));
						}
						for (File uselessFile : projectInputs.getUselessFileResources()) {
							_projectInputs.addUselessFile(uselessFile);
						}
					} else {
						Map<File, String> linkedFiles = projectInputs.getLinkedFileResources(_project);

						for (File srcFile : linkedFiles.keySet()) {
							_projectInputs.addLinkedFile(srcFile, linkedFiles.get(srcFile));
						}
					}

					if (!currentProjectTree.getProjects().contains(project)) {
						ProjectSetupService.doProjectSetup(_projectInputs);
					} else {
						ProjectUpdateService.doProjectUpdate(_projectInputs);
					}
				}
			}
		} catch (CoreException e) {
			// Created projects are deleted only on a first-time setup. An update keeps the
			// existing projects. Only projects already registered in the tree are affected.
			if (!isUpdate) {
				projectTree.deleteAll();
			}

			MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
			throw e;
		}

		return projectTree;
	}

	/**
	 * Generate the correct project location based on selected target and parent project
	 * 
	 * @param parent
	 * @param cpu
	 * @param coreMode
	 * @param isTrustZoneDisabled
	 * @param isMultiCpuDisabled
	 * @return
	 */
	private static String getProjectLocation(IProject parent, Cpu cpu, CpuCoreMode coreMode, boolean isTrustZoneDisabled, boolean isMultiCpuDisabled) {
		// Precedence: a null coreMode gives the CPU folder; otherwise TrustZone wins over AMP, and
		// AMP wins over multi-CPU. getProjectName must keep the same order so that folder and
		// project name stay aligned.
		String loc = parent.getLocation().toOSString();

		if (coreMode == null) {
			loc += File.separator + cpu.getShortName();
		} else {
			if (cpu.isTrustZoneSupported() && !isTrustZoneDisabled) {
				loc += File.separator + coreMode.getSecureMode().toString();
			} else {
				if (cpu.isMultiCore() && CpuCoreSymmetryModeEnum.AMP.equals(coreMode.getSymmetryMode())) {
					loc += File.separator + "Core" + coreMode.getCore().getId();
				} else {
					if (cpu.getMcu().isMultiCpu() && !isMultiCpuDisabled) {
						loc += File.separator + cpu.getShortName();
					}
				}
			}
		}
		
		return loc;
	}

	/**
	 * Generate the correct project name based on selected target and parent project
	 * 
	 * @param parent
	 * @param cpu
	 * @param coreMode
	 * @param isTrustZoneDisabled
	 * @param isMultiCpuDisabled
	 * @return
	 */
	private static String getProjectName(IProject parent, Cpu cpu, CpuCoreMode coreMode, boolean isTrustZoneDisabled, boolean isMultiCpuDisabled) {
		// The suffix rules mirror getProjectLocation, joined with "_" instead of the path
		// separator.
		String name = parent.getName();
		
		if (coreMode == null) {
			name += "_" + cpu.getShortName();
		} else {
			if (cpu.isTrustZoneSupported() && !isTrustZoneDisabled) {
				name += "_" + coreMode.getSecureMode().toString();
			} else {
				if (cpu.isMultiCore() && CpuCoreSymmetryModeEnum.AMP.equals(coreMode.getSymmetryMode())) {
					name += "_" + "Core" + coreMode.getCore().getId();
				} else {
					if (cpu.getMcu().isMultiCpu() && !isMultiCpuDisabled) {
						name += "_" + cpu.getShortName();
					}
				}
			}
		}
		
		return name;
	}

	/**
	 * The entry point of this ProjectSetupService
	 *
	 * @param projectInputs
	 *            a list of input parameters to be set for the
	 *            {@link ProjectSetupService}
	 * @return {@link HierarchicalProjectTree} the newly created project tree
	 * @throws CoreException
	 *             if there is an error
	 * @throws InvocationTargetException
	 */
	public static HierarchicalProjectTree doProjectTreeSetup(HierarchicalProjectTreeInputs projectInputs)
			throws CoreException, InvocationTargetException {

		HierarchicalProjectTree projectTree = new HierarchicalProjectTree();

		// A CoreException is logged inside HierarchicalProjectTreeSetup. It and a BuildException
		// reach callers as an InvocationTargetException, so no root setup follows a failed tree.
		try {
			// create HierarchicalProjectStructure
			projectTree = HierarchicalProjectTreeSetup(projectInputs, true, false).get(true);
		} catch (CoreException | BuildException e) {
			throw new InvocationTargetException(e);
		}

		// create root project setup
		try {
			// The root project is set up after its children, is never secure, and gets no
			// language.
			ProjectInputs _projectInputs = new ProjectInputs(projectTree.getRootProject(),
					projectInputs.getsourceNatureId(), projectInputs.getTarget(), false,
					projectInputs.isTargetTrustZoneDisabled(), projectInputs.isTargetMultiCpuDisabled());
			_projectInputs.setUnderRootProjectModeEnable(projectInputs.isUnderRootProjectMode());
			_projectInputs.setRootProject(true);

			Map<File, String> linkedFiles = projectInputs.getLinkedFileResources(projectTree.getRootProject());

			for (File srcFile : linkedFiles.keySet()) {
				_projectInputs.addLinkedFile(srcFile, linkedFiles.get(srcFile));
			}

			Map<File, String> commonLinkedFiles = projectInputs.getCommonLinkedFileResources();

			for (File srcFile : commonLinkedFiles.keySet()) {
				// Common files inside the root project folder are not linked.
				if (!srcFile.getAbsoluteFile().toPath().startsWith(projectTree.getRootProject().getLocation().toFile().toPath())) {
					_projectInputs.addLinkedFile(srcFile, commonLinkedFiles.get(srcFile));
				}
			}

			ProjectSetupService.doProjectSetup(_projectInputs);
			
			// set reference between projects
			if (!projectInputs.isTargetTrustZoneDisabled()) {
				for (CpuCoreMode coreMode : projectInputs.getCoreModes()) {
					Cpu cpu = coreMode.getCore().getCpu();
					
					if (coreMode.getSecureMode().equals(CpuCoreSecureModeEnum.Secure)) {
						setProjectReference(
								projectTree.getProject(cpu, coreMode), 
								projectTree.getProject(cpu, new CpuCoreMode(coreMode, CpuCoreSecureModeEnum.NonSecure)));
					}
				}
			}

			// set launch resource filter
			IProject rootProject = projectTree.getRootProject();

			// The launch resource filter is set only when the tree holds more than one project.
			if (rootProject != null && projectTree.getProjects().size() > 1) {
				ProjectUtilities.setLaunchResourceFilter(rootProject);
			}
		} catch (CoreException e) {
			MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
			// The failure is logged first, then surfaced to callers as an
			// InvocationTargetException.
			throw new InvocationTargetException(e);
		}

		return projectTree;
	}
	
	/**
	 * The referenced-project list of prj is replaced by referencePrj alone. Nothing happens if
	 * either is null. A failure is logged and swallowed, so the tree setup still completes.
	 */
	private static void setProjectReference(IProject referencePrj, IProject prj) {
		try {
			if (prj != null && referencePrj != null) {
				IProjectDescription prjDesc = prj.getDescription();
				prjDesc.setReferencedProjects(new IProject[]{referencePrj});
				
				prj.setDescription(prjDesc, null);
			}
		} catch (CoreException e) {
			MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
		}
	}

	/**
	 * get the project tree corresponding to setup.
	 * </br>
	 * Note : this call is without any progress monitor, therefore it cannot
	 * be cancelled.
	 * 
	 * @param projectInputs
	 *            a list of input parameters to be set for the
	 *            {@link ProjectSetupService}
	 * @param includeNonExisting if true, will compute the non existing projects, otherwise only return already existing ones
	 * @return {@link HierarchicalProjectTree}
	 */
	public static HierarchicalProjectTree getProjectTree(HierarchicalProjectTreeInputs projectInputs,
			boolean includeNonExisting) {
		// This is a dry run with no setup and isUpdate false. It returns null when tree building
		// fails, so callers must handle null.
		HierarchicalProjectTree projectTree;
		try {
			// create HierarchicalProjectStructure
			projectTree = HierarchicalProjectTreeSetup(projectInputs, false, false).get(includeNonExisting);
		} catch (CoreException | BuildException e) {
			projectTree = null;
		}
		return projectTree;
	}
}
