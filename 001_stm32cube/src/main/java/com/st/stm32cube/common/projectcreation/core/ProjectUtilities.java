package com.st.stm32cube.common.projectcreation.core;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.MCUProjectCreationPlugin;
import com.st.stm32cube.common.projectcreation.UiMessages;
import com.st.stm32cube.common.utils.files.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.dom.IPDOMManager;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.internal.core.pdom.indexer.IndexerPreferences;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.internal.resources.PathVariableUtil;
import org.eclipse.core.resources.FileInfoMatcherDescription;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceFilterDescription;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

public class ProjectUtilities {
	
	/**
	 * Adding the provided language project type nature.
	 * 
	 * @param project IProject to define the language type.
	 * @param projectLanguage ProjectLanguageEnum containing language to be added to project.
	 * @throws CoreException.
	 */
	public static void setProjectLanguage(IProject project, ProjectLanguageEnum projectLanguage) throws CoreException {
		// C keeps the C nature and removes the C++ one; C++ needs both natures, since
		// getProjectLanguage requires the C nature before it looks for C++.
		if(ProjectLanguageEnum.C.equals(projectLanguage)) {
			setProjectNature(project, ProjectLanguageEnum.C.getNatureId(), true);
			setProjectNature(project, ProjectLanguageEnum.CPP.getNatureId(), false);
		} else if(ProjectLanguageEnum.CPP.equals(projectLanguage)) {
			setProjectNature(project, ProjectLanguageEnum.C.getNatureId(), true);
			setProjectNature(project, ProjectLanguageEnum.CPP.getNatureId(), true);
		} else {
			throw new CoreException(new Status(IStatus.ERROR, MCUProjectCreationPlugin.getUniqueIdentifier(), 
					String.format(UiMessages.ProjectSetup_NonSupportedLanguage_Error_Text, projectLanguage)));
		}
	}

	/**
	 * Tells which language nature is associated to the provided project.
	 *
	 * @param project IProject to check language type nature.
	 */
	public static ProjectLanguageEnum getProjectLanguage(IProject project) {
		ProjectLanguageEnum lang = null;
		try {
			/*
			 *  Priority to the C-Nature before C++-Nature.
			 */
			IProjectNature nature = project.getNature(ProjectLanguageEnum.C.getNatureId());
			// A project without the C nature is reported as having no language, even if it has the
			// C++ nature.
			if (nature==null) {
				return null;
			}
			lang = ProjectLanguageEnum.C;
			nature = project.getNature(ProjectLanguageEnum.CPP.getNatureId());
			if (nature!=null) {
				lang = ProjectLanguageEnum.CPP;
			}
		} catch (CoreException e1) {
			// On a CoreException the language found so far is returned, which may be C even when
			// the C++ check failed.
			MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e1);
		}
		return lang;
	}

	/**
	 * Tells which type of C language is associated to the provided C build configuration.
	 * @param config the configuration to check
	 * @return  the language of the config or null if is not set (probably because the project is not a C/C++ project).
	 */
	public static ProjectLanguageEnum getProjectLanguage(IConfiguration config) {
		IResource owner = config.getManagedProject().getOwner();
		if(owner instanceof IProject) {
			return getProjectLanguage((IProject)owner);
		}
		// A null owner would throw here, because its class is read for the message.
		MCULoggerPlugin.logErrorMessage(MCUProjectCreationPlugin.getUniqueIdentifier(), 
				"owner not instance of IProject: "+owner.getClass());
		return null;
	}

	/**
	 * Setting the provided nature to the provided project.
	 *
	 * @param project IProject
	 * @param projectNature String
	 * @throws CoreException
	 */
	public static void setProjectNature(IProject project, String projectNature) throws CoreException {
		setProjectNature(project, projectNature, true);
	}

	/**
	 * Checking whether the provided project holds the provided nature.
	 *
	 * @param project IProject
	 * @param projectNature String
	 * @return boolean flag indicating presence or non presence of provided project
	 * @throws CoreException
	 */
	public static boolean hasProjectNature(IProject project, String projectNature) throws CoreException {
		if (project == null) {
			throw new CoreException(new Status(IStatus.ERROR, MCUProjectCreationPlugin.getUniqueIdentifier(),
					UiMessages.ProjectSetup_NullProject_Error_Text));
		}

		if ((projectNature == null) || (projectNature.isEmpty())) {
			throw new CoreException(new Status(IStatus.ERROR, MCUProjectCreationPlugin.getUniqueIdentifier(),
					UiMessages.ProjectSetup_InvalidProjectNature_Error_Text));
		}

		try {
			IProjectDescription description = project.getDescription();
			for (String nature : description.getNatureIds()) {
				// Nature ids are compared ignoring case.
				if (nature.equalsIgnoreCase(projectNature)) {
					return true;
				}
			}
			return false;
		} catch (CoreException e) {
			throw e;
		}
	}

	/**
	 * Setting/Removing the provided nature to the provided project.
	 *
	 * @param project IProject
	 * @param projectNature String
	 * @param addMode boolean
	 * @throws CoreException
	 */
	public static void setProjectNature(IProject project, String projectNature, boolean addMode)
			throws CoreException {
		if (project == null) {
			throw new CoreException(new Status(IStatus.ERROR, MCUProjectCreationPlugin.getUniqueIdentifier(),
					UiMessages.ProjectSetup_NullProject_Error_Text));
		}

		if ((projectNature == null) || (projectNature.isEmpty())) {
			throw new CoreException(new Status(IStatus.ERROR, MCUProjectCreationPlugin.getUniqueIdentifier(),
					UiMessages.ProjectSetup_InvalidProjectNature_Error_Text));
		}

		try {
			IProjectDescription description = project.getDescription();

			String[] newNatures = null;
			String[] natures = description.getNatureIds();

			if (addMode) {
				// Add mode appends without checking whether the nature is already present.
				newNatures = new String[natures.length + 1];
				System.arraycopy(natures, 0, newNatures, 0, natures.length);
				newNatures[natures.length] = projectNature;
			} else {
				// The remove branch always shrinks the list by every entry equal to projectNature,
				// compared case-sensitively, unlike hasProjectNature.
				newNatures = removeElement(natures, projectNature);
			}

			// If the workspace rejects the new nature set, the description is left unchanged and
			// no exception is raised, so callers get no signal that the change was skipped.
			IStatus status = ResourcesPlugin.getWorkspace().validateNatureSet(newNatures);

			// check the status and decide what to do
			if (status.getCode() == IStatus.OK) {
				description.setNatureIds(newNatures);
				project.setDescription(description, null);
			}
		} catch (CoreException e) {
			throw e;
		}
	}

	/**
	 * Removing the provided element from the provided array.
	 *
	 * @param input String[]
	 * @param toRemove String
	 * @return input String[] without toRemove String
	 */
	private static String[] removeElement(String[] input, String toRemove) {

		ArrayList<String> result = new ArrayList<String>();
		String[] output = new String[0];

		for (String item : input) {
			if (!toRemove.equals(item)) {
				result.add(item);
			}
		}
		return result.toArray(output);
	}

	/**
	 * Getting the provided URI underlying project about Eclipse resource System
	 * location.
	 * 
	 * @param projectLocation String
	 * @return null if default project location within workspace (i.e. default
	 *         location within workspace) or is the provided project location
	 */
	public static String getProjectLocation(String projectLocation) {
		String resolvedLocation = projectLocation;
		if (resolvedLocation != null) {
			/*
			 * default location within workspace?
			 */
			if (new File(resolvedLocation).equals(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile())) {
				/*
				 * The default location is reported as null
				 */
				resolvedLocation = null;
			}
		}
		return resolvedLocation;
	}

	/**
	 * Getting the provided URI underlying project about Eclipse resource System
	 * location.
	 * 
	 * @param projectLocation String
	 * @return null if default project location within workspace (i.e. default
	 *         location within workspace) otherwise the designated URI
	 */
	public static URI getProjectLocationURI(String projectLocation) throws URISyntaxException {
		return ((getProjectLocation(projectLocation) == null) ? null
				: new File(getProjectLocation(projectLocation)).toURI());
	}

	/**
	 * Checking the proposed project name.
	 *
	 * @param projectName String
	 * @return IStatus according to the project name settings and management rule.
	 */
	public static IStatus checkProjectNameValidity(String projectName) {
		String errorMsg = null;
		if (projectName.isEmpty()) {
			errorMsg = UiMessages.ProjectSetup_ProjectName_EmptyName_Error_Text;
		} else if (!projectName.matches("^[a-zA-Z. 0-9_-]*$")) {
			errorMsg = UiMessages.ProjectSetup_ProjectName_UnSupportedCharacter_Error_Text;
		} else if (projectName.matches(".+\\s+$")) {
			errorMsg = UiMessages.ProjectSetup_ProjectName_ExtraEndingBlankChars_Error_Text;
		} else {	
			for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
				// An exact match is checked before the case-insensitive one, so "Blinky" against
				// an existing "Blinky" gives the plain "already exists" error and "blinky" gives
				// the case variant.
				if (project.getName().equals(projectName)) {
					errorMsg = UiMessages.ProjectSetup_ProjectName_ExistingAlready_Error_Text;
					break;
				}
				if (project.getName().equalsIgnoreCase(projectName)) {
					errorMsg = UiMessages.ProjectSetup_ProjectName_ExistingAlreadyButNotSameCase_Error_Text;
					break;
				}
			}
		}
		if (errorMsg != null) {
			return new Status(IStatus.ERROR, MCUProjectCreationPlugin.getUniqueIdentifier(), errorMsg);
		}
		return new Status(IStatus.OK, MCUProjectCreationPlugin.getUniqueIdentifier(), null);
	}

	/**
	 * Checking the proposed project location according to the proposed project
	 * name.
	 *
	 * @param projectLocation String
	 * @param projectName String
	 * @return IStatus according to the project location settings and management
	 *         rule.
	 */
	public static IStatus checkProjectLocationValidity(String projectLocation, String projectName) {
		IStatus projectNameValidityStatus = checkProjectNameValidity(projectName);
		if (!projectNameValidityStatus.isOK()) {
			return projectNameValidityStatus;
		}

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);

		String resolvedLocation = getProjectLocation(projectLocation);
		String errorMsg = null;
		String warningMsg = null;

		if (resolvedLocation != null) {
			try {
				URI projectLocationURI = getProjectLocationURI(projectLocation);
				try {
					/*
					 * project location testing
					 */
					IFileStore projectLocationFileStore = EFS.getStore(projectLocationURI);
					IFileInfo projectLocationFileStoreInfo = projectLocationFileStore.fetchInfo();
					// A missing folder is fine, since it will be created; an existing writable
					// directory only gives a warning.
					if (!projectLocationFileStoreInfo.exists()) {
						// OK no such folder exists
					} else if (!projectLocationFileStoreInfo.isDirectory()) {
						errorMsg = UiMessages.ProjectSetup_ProjectLocation_NonDirectory_Error_Text;
					} else if (projectLocationFileStoreInfo.getAttribute(EFS.ATTRIBUTE_READ_ONLY)) {
						// Cannot create project because selected folder is
						// read-only.
						errorMsg = UiMessages.ProjectSetup_ProjectLocation_ReadOnly_Error_Text;
					} else {
						warningMsg = UiMessages.ProjectSetup_ProjectLocation_AlreadyExisting_Warning_Text;
					}
				} catch (CoreException e) {
					errorMsg = UiMessages.ProjectSetup_ProjectLocation_Undef_Error_Text;
				}
				// The workspace's own location check runs last and its message replaces any error
				// found above.
				IStatus status = ResourcesPlugin.getWorkspace().validateProjectLocationURI(project, projectLocationURI);
				if (!status.isOK()) {
					errorMsg = status.getMessage();
				}
			} catch (URISyntaxException e) {
				errorMsg = UiMessages.ProjectSetup_ProjectLocation_InvalidPath_Error_Text;
			}
		}

		/*
		 * Project creation on a disk directory expected? According to a possibly
		 * existing directory above...
		 */
		if (errorMsg == null && warningMsg == null) {
			// This default-location check runs only when no explicit location produced an error or
			// warning.
			if (project != null) {
				IPath wsLoc = ResourcesPlugin.getWorkspace().getRoot().getLocation();
				IPath projLoc = wsLoc.append(projectName);
				File directory = projLoc.toFile();
				if (directory != null) {
					if (directory.exists()) {
						warningMsg = UiMessages.ProjectSetup_ProjectLocation_DirectoryAlreadyExisting_Warning_Text;
					}
				}
			}
		}

		if (errorMsg != null) {
			return new Status(IStatus.ERROR, MCUProjectCreationPlugin.getUniqueIdentifier(), errorMsg);
		}
		if (warningMsg != null) {
			return new Status(IStatus.WARNING, MCUProjectCreationPlugin.getUniqueIdentifier(), warningMsg);
		}

		return new Status(IStatus.OK, MCUProjectCreationPlugin.getUniqueIdentifier(), null);
	}

	/**
	 * Getting the provided project name underlying IProject object.
	 *
	 * @param projectName String
	 * @return IProject the designate project (handle in the workspace)
	 */
	public static IProject getProject(String projectName) throws CoreException {
		return getProject(null, projectName);
	}

	/**
	 * Getting the provided project location underlying IProject object.
	 *
	 * @param directory File
	 * @return existing directory IProject or null
	 */
	public static IProject getProject(File directory) throws CoreException {
		IProject project = null;

		if (directory != null) {
			if ((directory.exists()) && (directory.isDirectory())) {
				File dotProjectFile = getDotProjectFile(directory);

				if (dotProjectFile != null) {
					String projectName = getProjectName(dotProjectFile);
					if ((projectName != null) && (!projectName.isEmpty())) {
						// The project is looked up by the name stored in .project and is never
						// created from here.
						project = getProject(directory.getAbsolutePath(),projectName,false);
					}
				}
			}
		}
		return project;
	}

	/**
	 * Getting or creating the provided project name at the provided URI underlying
	 * IProject object.
	 *
	 * @param projectLocation String
	 * @param projectName String
	 * @return IProject the designate project (handle in the workspace)
	 */
	public static IProject getProject(String projectLocation, String projectName) throws CoreException {
		return getProject(projectLocation,projectName, true);
	}

	/**
	 * Getting or creating the provided project name at the provided URI underlying
	 * IProject object.
	 *
	 * @param projectLocation String
	 * @param projectName String
	 * @param createIfMissing boolean
	 * @return IProject the designate project (handle in the workspace)
	 */
	public static IProject getProject(String projectLocation, String projectName, boolean createIfMissing)
			throws CoreException {
		String resolvedLocation = projectLocation;
		if (resolvedLocation != null) {
			/*
			 * default location within workspace?
			 */
			if (new File(resolvedLocation).equals(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile())) {
				/*
				 * The default location is handled as no explicit location
				 */
				resolvedLocation = null;
			}
		}

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);

		// With createIfMissing false and no such project, the returned handle does not exist and
		// is not opened.
		if (project.exists() || createIfMissing) {
			if (!project.exists()) {
				if (resolvedLocation == null) {
					project.create(null);
				} else {
					Path location = Paths.get(resolvedLocation);
					// An explicit location directory is created first; if that fails, null is
					// returned instead of a project.
					if (Files.notExists(location)) {
						try {
							Files.createDirectories(location);
						} catch (IOException e) {
							MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
							return null;
						}
					}

					IProjectDescription description = ResourcesPlugin.getWorkspace()
							.newProjectDescription(project.getName());
					description.setLocation(new org.eclipse.core.runtime.Path(resolvedLocation));
					project.create(description, 0, null);
				}
			}

			// An existing but closed project is opened, so callers always receive an open project
			// when it exists or was created.
			if (!project.isOpen()) {
				project.open(null);
			}
		}
		return project;
	}

	/**
	 * Adding the CDT Project Nature.
	 * 
	 * @param project IProject
	 * @param monitor IProgressMonitor basic required for any workspace modification
	 * @throws CoreException
	 */
	public static IProject convertToCDTProject(IProject project, IProgressMonitor monitor) throws CoreException {
		IProject cdtProject = CCorePlugin.getDefault().createCDTProject(project.getDescription(), project, monitor);
	
		return cdtProject;
	}

	/**
	 * Setting indexer mode (enabling/disabling) to the CDT Nature embedded Index
	 * facility, ending the indexer pool.
	 * 
	 * @param project IProject
	 * @param enable boolean
	 * @param mode int
	 */
	private static void setIndexer(IProject project, boolean enable, int mode) {
		ICProject cProject = CCorePlugin.getDefault().getCoreModel().getCModel().getCProject(project.getName());
		String defaultIndexer = CCorePlugin.getIndexManager().getDefaultIndexerId();
		if (cProject != null) {
			/*
			 * Setting the default indexer for the provided workspace
			 */
			CCorePlugin.getIndexManager().setDefaultIndexerId(defaultIndexer);
			/*
			 * Setting the project indexer, or the null indexer when disabling.
			 */
			CCorePlugin.getIndexManager().setIndexerId(cProject, enable ? defaultIndexer : IPDOMManager.ID_NO_INDEXER);

			if (enable) {
				IndexerPreferences.setScope(project, mode);
				// Only when mode is 1 is indexing of unused headers turned off, written under the
				// same mode.
				if (mode == 1) {
					/*
					 * Disabling indexation of Unused files
					 */
					Properties props = IndexerPreferences.getProperties(project);
					props.setProperty("indexUnusedHeadersWithDefaultLang", "false");
					IndexerPreferences.setProperties(project, mode, props);
				}
			}
		}
	}

	/**
	 * Enabling the indexer pool for the provided project for the provided indexing
	 * mode.
	 * 
	 * @param project IProject
	 * @param mode int
	 */
	public static void enableIndexer(IProject project, int mode) {
		setIndexer(project, true, mode);
	}

	/**
	 * Disabling the indexer pool for the provided project.
	 * 
	 * @param project IProject
	 */
	public static void disableIndexer(IProject project) {
		setIndexer(project, false, 0);
	}

	/**
	 * Attaching a source external file or dir to a project.
	 *
	 * @param project IProject
	 * @param content File Resource file to import
	 * @param corePath String relative File source path
	 *
	 */
	public static void addProjectLinkedFileResource(IProject project, File content, String corePath)
			throws CoreException {
		addProjectLinkedFileResource(project, content, corePath, false);
	}

	/**
	 * Attaching a source external file or dir to a project.
	 *
	 * @param project IProject
	 * @param content File Resource file to import
	 * @param corePath String relative File source path
	 * @param force When true it forces the source link even it already exists
	 *
	 */
	public static void addProjectLinkedFileResource(IProject project, File content, String corePath, boolean force)
			throws CoreException {

		if ((content == null) || (!content.exists())) {
			return;
		}

		if (corePath == null) {
			return;
		}

		IResource folder = null;
		if (content.isDirectory()) {
			folder = project.getFolder(corePath);
		} else {
			folder = project.getFile(corePath);
		}

		// An existing resource is left as is unless force is set and it is already a link; a
		// forced linked resource is deleted and linked again, while a real file or folder is never
		// replaced.
		if ((folder.exists()) && ((force == false) || (folder.isLinked() == false))) {
			return;
		} else if ((folder.exists()) && (force == true) && (folder.isLinked() == true)) {
			folder.delete(true, null);
		}

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IPathVariableManager pathMan = workspace.getPathVariableManager();
		// The PROJECT_LOC path variable is set to the project location so the link source can be
		// stored relative to it rather than as an absolute path.
		String name = "PROJECT_LOC";
		String value = project.getLocation().toOSString();

		if ((pathMan.validateName(name).isOK() == true)
				&& (pathMan.validateValue(new org.eclipse.core.runtime.Path(value)).isOK() == true)) {
			pathMan.setURIValue(name, new File(value).toURI());

			IPath source = PathVariableUtil.convertToPathRelativeMacro(pathMan,
					new org.eclipse.core.runtime.Path(content.getAbsolutePath()), project, true, name);

			/*
			 * Adding the resource as a link to the integration process to the project.
			 */
			if (content.equals((new File(corePath)))) {
				createProjectFolder(project, project.getFolder(new File(corePath).getPath()));
				return;
			} else if (new File(corePath).getParentFile() != null) {
				createProjectFolder(project, project.getFolder(new File(corePath).getParentFile().getPath()));
			}

			IStatus status = project.getWorkspace().validateLinkLocation(folder, source);
			// A warning from link validation is accepted; only errors abort with the returned
			// status.
			if (status.isOK() || (status.getSeverity() == IStatus.WARNING)) {
				Exception e = null;
				boolean isLinkProcessSuccessfull = false;

				// Linking is tried up to 10 times; each failed attempt is logged as a warning and
				// the loop stops at the first success.
				int linkingAttempts = 10;
				while ((!isLinkProcessSuccessfull) && (linkingAttempts > 0)) {
					try {
						if (folder instanceof IFolder) {
							((IFolder) folder).createLink(source, IResource.REPLACE, null);
						} else if (folder instanceof IFile) {
							((IFile) folder).createLink(source, IResource.REPLACE, null);
						}
						isLinkProcessSuccessfull = true;
					} catch (Exception linkException) {
						e = linkException;
						MCULoggerPlugin
								.logException(MCUProjectCreationPlugin.getUniqueIdentifier(),
										(new CoreException(new Status(IStatus.WARNING,
												MCUProjectCreationPlugin.getUniqueIdentifier(),
												String.format(
														"Info: New attempt on error linking '%s' to '%s' as part of project '%s' context",
														source.toOSString(), corePath, project.getName())))));
					}
					linkingAttempts--;
				}

				// A final entry is logged only when at least one attempt failed: an error if every
				// attempt failed, otherwise an info noting the later success.
				if (e != null) {
					if (!isLinkProcessSuccessfull) {
						MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(),
								(new CoreException(new Status(IStatus.ERROR,
										MCUProjectCreationPlugin.getUniqueIdentifier(),
										String.format("Error: %s linking '%s' to '%s' as part of project '%s' context",
												e.getMessage(), source.toOSString(), corePath, project.getName())))));
					} else {
						MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(),
								(new CoreException(new Status(IStatus.INFO,
										MCUProjectCreationPlugin.getUniqueIdentifier(),
										String.format("Info: Success linking '%s' to '%s' as part of project '%s' context",
												source.toOSString(), corePath, project.getName())))));
					}
				}
			} else {
				throw new CoreException(status);
			}
		} else {
			throw new CoreException(new Status(IStatus.ERROR, MCUProjectCreationPlugin.getUniqueIdentifier(),
					UiMessages.ProjectSetup_InvalidProjectRelativeVarSetup_Error_Text));
		}
	}

	/**
	 * Deleting a dedicated project external linked resource after checking for its
	 * deletion from its source destination.
	 *
	 * @param project         IProject
	 * @param uselessFile     File
	 * @param doProjectRefesh boolean
	 *
	 */
	public static void removeProjectLinkedResource(IProject project, File uselessFile, boolean doProjectRefesh)
			throws CoreException {
		if (uselessFile == null) {
			return;
		}

		// Candidates are found by file name, then kept only when they are links whose target is
		// exactly uselessFile.
		for (IFile uselessFileResource : FileUtils.findFilesRecursively(project, uselessFile.getName())) {
			if ((uselessFileResource != null) && (uselessFileResource.exists())) {
				if (uselessFileResource.isLinked()) {
					if (uselessFileResource.getLocation().toFile().equals(uselessFile)) {
						File expectedSourceFolder = new File(project.getLocation().toFile(),
								uselessFileResource.getProjectRelativePath().toOSString());
						// The link is removed only if no real file exists at the same
						// project-relative path.
						if (!expectedSourceFolder.exists()) {
							uselessFileResource.delete(true, new NullProgressMonitor());

							doRefresh(project, doProjectRefesh);
							removeOrphanFolderResources(project, uselessFileResource, doProjectRefesh);
						}
					}
				}
			}
		}
	}

	/**
	 * Removing existing folders from the provided project that have no more any
	 * child attached.
	 * 
	 * @param project         IProject
	 * @param uselessChild    IResource
	 * @param doProjectRefesh boolean
	 * @throws CoreException
	 */
	private static void removeOrphanFolderResources(IProject project, IResource uselessChild, boolean doProjectRefesh)
			throws CoreException {
		IContainer parent = uselessChild.getParent();
		// Walks upward deleting folders that are empty both in the workspace and on disk, stopping
		// at the first linked folder, non-empty folder or the project itself.
		while ((parent != null) && (parent.isLinked() == false)) {
			if (parent instanceof IFolder) {
				IFolder folder = (IFolder) parent;

				if ((folder.members().length == 0)
						&& (new File(folder.getLocation().toOSString()).listFiles().length == 0)) {
					// The parent is read before the delete, since the folder handle is gone
					// afterwards.
					parent = folder.getParent();
					folder.delete(IResource.FORCE, new NullProgressMonitor());
				} else {
					break;
				}
			} else {
				break;
			}
		}
		doRefresh(project, doProjectRefesh);
	}

	/**
	 * Deleting all dedicated linked resources of a project.
	 *
	 * @param project         IProject
	 * @param doProjectRefesh boolean
	 *
	 */
	public static void removeProjectOrphanLinkResources(IProject project, boolean doProjectRefesh)
			throws CoreException {
		// A fresh visitor is built per call because its map keeps growing across visits.
		Map<File, IResource> resources = new ProjectRessourceVisitor().getResources(project);

		for (IResource resource : resources.values()) {
			if (resource.isLinked()) {
				// Only links whose target no longer exists on disk are deleted, followed by any
				// folders they leave empty.
				if (!resource.getLocation().toFile().exists()) {
					resource.delete(true, new NullProgressMonitor());

					removeOrphanFolderResources(project, resource, doProjectRefesh);
				}
			}
		}
	}

	/**
	 * Visits the whole workspace and keeps only resources of the given project, keyed by their
	 * file-system location.
	 */
	private static class ProjectRessourceVisitor implements IResourceVisitor {

		private IProject project;

		private Map<File, IResource> resourceMap = new HashMap<File, IResource>();

		public ProjectRessourceVisitor() {
			super();
		}

		@Override
		public boolean visit(IResource resource) {
			if (project.equals(resource.getProject())) {
				resourceMap.put(new File(resource.getLocation().toOSString()), resource);
			}
			return true;
		}

		public Map<File, IResource> getResources(IProject project) throws CoreException {
			this.project = project;

			ResourcesPlugin.getWorkspace().getRoot().accept(this);

			return resourceMap;
		}
	}

	private static void doRefresh(IProject project, boolean doProjectRefesh) throws CoreException {
		if (doProjectRefesh == true) {
			project.refreshLocal(IProject.DEPTH_INFINITE, null);
		}
	}

	/*
	 * The only way to create a folder that corresponds to a linked folder.
	 * Deleting it unfortunately doesn't erase from the file system the docking folder.
	 */
	private static void createProjectFolder(IProject project, IFolder folder) throws CoreException {
		if (folder == null) {
			return;
		}

		File folderToBeCreated = new File(project.getLocation().toOSString(),
				folder.getProjectRelativePath().toOSString());
		// A linked folder at this path is replaced by a real folder; an existing real folder is
		// left alone.
		if ((!folderToBeCreated.exists()) || (folder.isLinked() == true)) {
			if (folder.isLinked() == true) {
				folder.delete(false, null);
			}
			IContainer parent = folder.getParent();
			if (parent instanceof IFolder) {
				// Parents are created first by recursion, so creating this folder never fails for
				// a missing container.
				createProjectFolder(project, (IFolder) parent);
			}
			if (!folder.getLocation().toFile().exists()) {
				folder.create(false,true,null);
			} 
			// A refresh follows each creation so the workspace sees folders made on disk.
			project.refreshLocal(IProject.DEPTH_INFINITE, null);
		}
	}

	public static File getDotProjectFile(File projectRepository) {

		if (projectRepository == null) {
			return null;
		}

		File projectFile;
		if ((projectRepository.exists()) && (projectRepository.isDirectory())) {
			projectFile = new File(projectRepository, ".project");

			if ((projectFile != null) && (projectFile.exists()) && (projectFile.canRead())) {
				return projectFile;
			}
		}
		return null;
	}

	public static String getProjectName(File dotProjectFile) {
		if (dotProjectFile == null) {
			return null;
		}

		IProjectDescription description = null;
		IProject project = null;
		String projectName = null;

		if ((dotProjectFile.exists()) && (dotProjectFile.isFile()) && (dotProjectFile.canRead())) {
			try {
				description = ResourcesPlugin.getWorkspace()
						.loadProjectDescription(new org.eclipse.core.runtime.Path(dotProjectFile.getAbsolutePath()));
				// The name is taken from the project description, not from the directory name.
				project = ResourcesPlugin.getWorkspace().getRoot().getProject(description.getName());
				projectName = project.getName();
				return projectName;
			} catch (CoreException e) {
				MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
			}
		}
		return null;
	}

	public static void setLaunchResourceFilter(IProject project) throws CoreException {
		if (project != null) {
			// Excludes files named *.launch from this folder and, being inheritable, from all
			// subfolders.
			int type = IResourceFilterDescription.EXCLUDE_ALL | IResourceFilterDescription.FILES
					| IResourceFilterDescription.INHERITABLE;
			FileInfoMatcherDescription  matcherDesc = new FileInfoMatcherDescription("org.eclipse.ui.ide.multiFilter", "1.0-name-matches-false-false-" +
					"*.launch");
			
			// The filter is added only if an identical one is not already present, so repeated
			// calls do not stack filters.
			boolean isFound = Arrays.stream(project.getFilters()).anyMatch(f->{
				return f.getFileInfoMatcherDescription().equals(matcherDesc)
				&& f.getType() == type;
			});
			
			if (!isFound) {
				project.createFilter(type,matcherDesc,IResource.BACKGROUND_REFRESH,null);
			}
		}
	}

	public static boolean deleteProject(IProject project, boolean abortIfSourceControled) {
		if (project.exists()) {
			try {
				// The project itself is deleted only when clearing its content succeeded; content
				// cleanup aborted for source control leaves it in place and returns false.
				if (deleteProjectContent(project, abortIfSourceControled, false)) {
					project.delete(true, new NullProgressMonitor());
				} else {
					return false;
				}
			} catch (CoreException e) {
				MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
				// False is returned only when the delete throws.
				return false;
			}
		}
		return true;
	}

	public static boolean deleteProjectContent(IProject project, boolean abortIfSourceControled,
			boolean preserveSourceControlRepo, String... preservedFilesName) {
		if (project.exists()) {
			try {
				project.refreshLocal(IProject.DEPTH_INFINITE, null);
			} catch (CoreException e) {
				MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
			}

			File[] files = null;
			try {
				files = project.getLocation().toFile().listFiles(new FileFilter() {

					@Override
					public boolean accept(File pathName) {

						/*
						 * Skipping SourceControl repositories
						 */
						if (pathName.isDirectory()) {
							// Names are matched with contains, so directories such as ".github"
							// count as source control too.
							if ((pathName.getName().contains(".git") || pathName.getName().contains("CVS")
									|| pathName.getName().contains("CVSROOT")
									|| pathName.getName().contains(".hg") || pathName.getName().contains(".svn"))) {
								if (abortIfSourceControled == true) {
									// Throwing from the filter is the only way to stop listFiles;
									// it is caught below and turned into a false result.
									throw new SecurityException();
								}
								if (preserveSourceControlRepo == true) {
									return false;
								}
							}
						}

						/*
						 * Skipping IDE current file extension
						 */
						if (pathName.isFile() && pathName.getName().contains(".project")) {
							return false;
						}

						/*
						 * Skipping filtered file if any
						 */
						for (String fileName : preservedFilesName) {
							if (pathName.isFile() && pathName.getName().equals(fileName)) {
								return false;
							}
						}
						return true;
					}
				});
			} catch (SecurityException e) {
				return false;
			}

			if (files != null) {
				for (File file : files) {
					if (file.exists()) {
						try {
							// A failed delete is logged and the rest of the files are still
							// processed.
							FileUtils.delete(file.toPath());
						} catch (IOException e) {
							MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
						}
					}
				}

				try {
					project.refreshLocal(IProject.DEPTH_INFINITE, null);
					// Closing and reopening after the refresh makes the workspace reload the
					// project from what is left on disk.
					project.close(null);
					project.open(null);
				} catch (CoreException e) {
					MCULoggerPlugin.logException(MCUProjectCreationPlugin.getUniqueIdentifier(), e);
				}

				return true;
			}
		}
		return true;
	}
}
