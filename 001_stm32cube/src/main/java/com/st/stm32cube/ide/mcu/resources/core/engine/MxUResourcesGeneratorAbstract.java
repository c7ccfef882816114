package com.st.stm32cube.ide.mcu.resources.core.engine;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.projecttree.core.MCUProjectTreeGenerator;
import com.st.stm32cube.ide.mcu.resources.MCUResourcesPlugin;
import com.st.stm32cube.ide.mcu.resources.UiMessages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.exception.VelocityException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.slf4j.helpers.NOPLoggerFactory;

/**
 * Abstract class to provide helper method for the resources generators.
 */
public abstract class MxUResourcesGeneratorAbstract implements IMxUResourcesGenerator {

	/** Project to generate resources in */
	private IProject project;

	/** Build configuration type (Debug or Release) */
	private BuildSetupUtilities.BuildType buildType;

	/** Target to generate resources for */
	private ITargetObject target;

	/** Default Ctor not to be used */
	@SuppressWarnings("unused")
	private MxUResourcesGeneratorAbstract() {
		super();
	}

	/**
	 * @param project Project to generate resources in
	 * @param buildType Build configuration type (Debug or Release)
	 * @param target Target to generate resources for
	 */
	public MxUResourcesGeneratorAbstract(IProject project, BuildSetupUtilities.BuildType buildType, ITargetObject target) {
		super();

		this.project = project;
		this.buildType = buildType;
		this.target = target;
	}

	/**
	 * Create the file parent repositories (if not existing yet).
	 * This method ensure that the prent of this repository (or the repository itself) is existing;<br>
	 * The primary limitation of this method is that a single <i>parent</i> repository shall pre-exist the execution of this method when calling it for a <code>file</code> which
	 * is actually not in this <i>parent</i> repository: to ensure <code>file</code> repository is actually created a second call of the method shall be performed (now that a
	 * <i>parent</i> of the expected one is existing).
	 *
	 * @param file file to create the parent repository for
	 * @throws CoreException
	 */
	static protected void createParentRepositories(IResource file) throws CoreException {

		// The whole project is refreshed first so the exists() checks below see the file system,
		// not a stale workspace view.
		file.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);

		if (null != file && !file.exists()) {
			// Only a folder parent is handled; when the parent is the project itself there is
			// nothing to create.
			if (IResource.FOLDER == file.getParent().getType()) {
				IFolder fileParentFolder = (IFolder) file.getParent();
				// The missing ancestors are created first, then the direct parent: for
				// Core/Src/main.c with Core absent, Core then Src are created.
				if (!fileParentFolder.getParent().exists()) {
					createParentRepositories(fileParentFolder);
				}
				if (!fileParentFolder.exists()) {
					// Force is true so a folder already present on disk but out of sync with
					// the workspace does not fail creation.
					fileParentFolder.create(IResource.NONE, true, null);
				}
			}
		}
	}

	/**
	 * @return <code>project</code> Project to generate resources into
	 */
	public IProject getProject() {
		return project;
	}

	/**
	 * @return <code>buildType</code> Build configuration type to generate resources for
	 */
	public BuildSetupUtilities.BuildType getBuildType() {
		return buildType;
	}

	/**
	 * @return <code>target</code> Target to generate resources for
	 */
	public ITargetObject getTarget() {
		return target;
	}

	/**
	 * Import the files from the list in the destination directory
	 *
	 * @param parentFolderPath Parent folder where to import the files in (the project relative path is handled by the Eclipse <code>IFolder</code> object itself)
	 * @param resourceFilesMap Map of resource files to be imported in the project, with their destination names
	 *
	 * @return <code>true</code> if imported properly, <code>false</code> otherwise
	 */
	protected boolean importResourcesToProject(String parentFolderPath, Map<File, String> resourceFilesMap) {

		// With an explicit folder the module inputs are never consulted, so passing null for them
		// is allowed here.
		return doImportResourcesToProject(null, parentFolderPath, resourceFilesMap);
	}

	/**
	 * Import the files from the list in the destination directory as configured by the module parameters
	 *
	 * @param resourcesInputs Module parameters instance
	 * @param resourceFilesMap Map of resource files to be imported in the project, with their destination names
	 *
	 * @return <code>true</code> if imported properly, <code>false</code> otherwise
	 */
	protected boolean importResourcesToProject(IMxUResourcesInputs resourcesInputs, Map<File, String> resourceFilesMap) {

		// With no folder path, each file's folder is chosen from its extension, so resourcesInputs
		// must not be null.
		return doImportResourcesToProject(resourcesInputs, null, resourceFilesMap);
	}

	/**
	 * Import the file into the project at the specified location, create the location if it is not existing.
	 *
	 * @param templateFile Template file to be generated from
	 * @param templateContext Template context to get template variables from
	 * @param parentFolderPath Parent folder where to import the resource into (the project relative path is handled by the Eclipse <code>IFolder</code> object itself)
	 * @param resourceName Resource destination name
	 *
	 * @return <code>true</code> if the resolution finished normally, <code>false</code> otherwise
	 */
	protected boolean importTemplateResourceToProject(File templateFile, VelocityContext templateContext, String parentFolderPath, String resourceName) {

		try {
			// Resolving failures have already been shown in a dialog, so they are only turned into
			// false here.
			doTemplateFileResolving(templateFile, templateContext, parentFolderPath, resourceName);
		} catch (CoreException e) {
			return false;
		}
		return true;
	}

	/**
	 * Import the files from the list in the destination directory; if any <code>parentFolderPath</code> or <code>IMxUResourcesInputs</code> is provided, it is taken into
	 * account.<br>
	 * They cannot be both provided at the same time. In case both are provided, only the <code>parentFolderPath</code> is taken into account.
	 *
	 * @param resourcesInputs Optional module parameters instance
	 * @param parentFolderPath Optional Parent folder where to import the files in (the project relative path is handled by the Eclipse <code>IFolder</code> object itself)
	 * @param resourceFilesMap Map of resource files to be imported in the project, with their destination names
	 *
	 * @return <code>true</code> if imported properly, <code>false</code> otherwise
	 */
	private boolean doImportResourcesToProject(IMxUResourcesInputs resourcesInputs, String parentFolderPath, Map<File, String> resourceFilesMap) {

		// The loop stops at the first failed file, and files imported before it stay in the
		// project.
		for (File resourceFile : resourceFilesMap.keySet()) {

			String resourceParentFolderPath = null;
			// Folder chosen by extension for the core mode: .c goes to the sources, .h to the
			// includes, and .s to the startup repository.
			if (null == parentFolderPath) {
				if (resourceFile.getName().endsWith(".c")) {
					resourceParentFolderPath = new MCUProjectTreeGenerator(project, resourcesInputs.getBoard()).getSourcesRepository(resourcesInputs.getCoreMode());
				} else if (resourceFile.getName().endsWith(".h")) {
					resourceParentFolderPath = new MCUProjectTreeGenerator(project, resourcesInputs.getBoard()).getIncludesRepository(resourcesInputs.getCoreMode());
				} else if (resourceFile.getName().endsWith(".s")) {
					resourceParentFolderPath = new MCUProjectTreeGenerator(project, resourcesInputs.getBoard()).getStartupRepository(resourcesInputs.getCoreMode());
				}
			} else {
				resourceParentFolderPath = parentFolderPath;
			}
			boolean importError = importFileToProject(resourceFile, resourceParentFolderPath, resourceFilesMap.get(resourceFile));

			// importFileToProject returns true on success, so a false result aborts the remaining
			// imports.
			if (!importError) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Import the <code>resourceFile</code> into the project under the <code>parentFolderPath</code> project folder
	 *
	 * @param resourceFile Resource file to be imported
	 * @param parentFolderPath The path of the parent folder for the file (cannot be <code>null</code>!)
	 * @param destinationName Name for resource file to be created in project
	 *
	 * @return <code>true</code> if the import finished normally, <code>false</code> otherwise
	 */
	private boolean importFileToProject(File resourceFile, String parentFolderPath, String destinationName) {

		InputStream contents;
		try {
			contents = new FileInputStream(resourceFile);
		} catch (FileNotFoundException e) {
			MCULoggerPlugin.logException(MCUResourcesPlugin.getUniqueIdentifier(), e);
			MCULoggerPlugin.errorDialog(MCUResourcesPlugin.getUniqueIdentifier(), UiMessages.ResourcesGenerator_Error_Dialog_Title,
					UiMessages.ResourcesGenerator_Error_Internal_Dialog_Text, e);
			return false;
		}
		// The stream is closed here, also when the file exists and is not created from it.
		try (InputStream resourceContents = contents) {
			return doImportFileToProject(resourceContents, parentFolderPath, destinationName);
		} catch (IOException e) {
			MCULoggerPlugin.logException(MCUResourcesPlugin.getUniqueIdentifier(), e);
			return false;
		}
	}

	/**
	 * Import the <code>resourceContents</code> into the project under the <code>parentFolderPath</code> project folder
	 *
	 * @param resourceContents Eclipse stream handle to content of the resource file to be imported
	 * @param parentFolderPath The path of the parent folder for the file (cannot be <code>null</code>!)
	 * @param destinationName Name for resource file to be created in project
	 *
	 * @return <code>true</code> if the import finished normally, <code>false</code> otherwise
	 */
	private boolean doImportFileToProject(InputStream resourceContents, String parentFolderPath, String destinationName) {

		try {
			// Project-relative path, e.g. "Core/Src" + '/' + "main.c" gives "Core/Src/main.c".
			IFile destFile = project.getFile(parentFolderPath + File.separatorChar + destinationName);
			// Only create the file when not already present in the project
			if (!destFile.exists()) {
				// Parent folders are only created for a new file; an existing file keeps its
				// current content.
				createParentRepositories(destFile);
				destFile.create(resourceContents, true, null);
			}
			// The refresh runs for both new and existing files so the workspace matches the disk
			// before returning.
			destFile.refreshLocal(IResource.DEPTH_ONE, null);
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
			return true;

		} catch (CoreException e) {
			MCULoggerPlugin.logException(MCUResourcesPlugin.getUniqueIdentifier(), e);
			MCULoggerPlugin.errorDialog(MCUResourcesPlugin.getUniqueIdentifier(), UiMessages.ResourcesGenerator_Error_Dialog_Title,
					UiMessages.ResourcesGenerator_Error_Internal_Dialog_Text, e);
			return false;
		}
	}

	/**
	 * This method physically resolves the template files. The generated file is placed in <code>parentFolder</code>, named <code>destinationName</code>
	 *
	 * @param template Template file object to be resolved
	 * @param templateContext Template context to get template variables from
	 * @param parentFolder Parent folder where to import the resource into<br>
	 * 		  The project relative path (including any project <i>RootFolder</i> prefix) is handled by the Eclipse <code>IFolder</code> object itself)
	 * @param destinationName Resource destination name<br>
	 * 		Actual generated file extension shall be provided
	 *
	 * @return file object generated from template resolving
	 *
	 * @throws CoreException in case of resolving error
	 */
	private File doTemplateFileResolving(File template, VelocityContext templateContext, String parentFolder, String destinationName) throws CoreException {

		File generatedLinkScriptFile = null;
		Thread currentThread = Thread.currentThread();
		// The caller's context class loader is saved here so the finally block can restore it on
		// every exit path.
		ClassLoader contextClassLoader = currentThread.getContextClassLoader();
		// Catch order matters: ResourceNotFoundException, ParseErrorException and
		// MethodInvocationException are VelocityException subclasses, so they must come before it,
		// and it must come before Exception.
		try {
			VelocityEngine templateEngine = new VelocityEngine();
			// Use the Velocity engine class loader as context class loader while resolving; restored in finally
			currentThread.setContextClassLoader(templateEngine.getClass().getClassLoader());

			// A no-op logger discards all Velocity log output.
			templateEngine.addProperty("runtime.log.instance", new NOPLoggerFactory().getLogger(""));
			// The loader path is the template's own folder, so mergeTemplate below takes only the
			// file name, and included templates resolve from that folder.
			templateEngine.addProperty("file.resource.loader.path", template.getParentFile().getAbsolutePath());
			templateEngine.init();

			if (null == templateContext) {
				MCULoggerPlugin.errorDialog(MCUResourcesPlugin.getUniqueIdentifier(), UiMessages.ResourceTemplateResolver_Error_Dialog_Title,
						UiMessages.ResourceTemplateResolver_Error_InvalidTemplateContext_Dialog_Text, new IOException());
				throw new CoreException(
						new Status(IStatus.ERROR, MCUResourcesPlugin.getUniqueIdentifier(), UiMessages.ResourceTemplateResolver_Error_InvalidTemplateContext_Dialog_Text));
			}

			// Generate file into the parent folder
			generatedLinkScriptFile = project.getFile(parentFolder + File.separatorChar + destinationName).getLocation().toFile();
			// This writes through java.io at the file's local location, bypassing the workspace.
			// The parent folder must already exist, and any existing content is replaced.
			try (PrintWriter templateOutputWriter = new PrintWriter(generatedLinkScriptFile)) {
				// The template is read as UTF-8 and merged with the variables from templateContext.
				templateEngine.mergeTemplate(template.getName(), "UTF-8", templateContext, templateOutputWriter);
			}

		} catch (ResourceNotFoundException e) {
			popupErrorDialog(e, UiMessages.ResourceTemplateResolver_Error_MissingTemplate_Dialog_Text);
			throw new CoreException(new Status(IStatus.ERROR, MCUResourcesPlugin.getUniqueIdentifier(), UiMessages.ResourceTemplateResolver_Error_MissingTemplate_Dialog_Text));

		} catch (ParseErrorException e) {
			popupErrorDialog(e, UiMessages.ResourceTemplateResolver_Error_InvalidTemplate_Dialog_Text);
			throw new CoreException(new Status(IStatus.ERROR, MCUResourcesPlugin.getUniqueIdentifier(), UiMessages.ResourceTemplateResolver_Error_InvalidTemplate_Dialog_Text));

		} catch (MethodInvocationException e) {
			popupErrorDialog(e, UiMessages.ResourceTemplateResolver_Error_InvalidTemplate_Dialog_Text);
			throw new CoreException(new Status(IStatus.ERROR, MCUResourcesPlugin.getUniqueIdentifier(), UiMessages.ResourceTemplateResolver_Error_InvalidTemplate_Dialog_Text));

		} catch (VelocityException e) {
			popupErrorDialog(e, UiMessages.ResourceTemplateResolver_Error_VelocityInitialization_Dialog_Text);
			throw new CoreException(new Status(IStatus.ERROR, MCUResourcesPlugin.getUniqueIdentifier(), UiMessages.ResourceTemplateResolver_Error_VelocityInitialization_Dialog_Text));

		} catch (IOException e) {
			popupErrorDialog(e, UiMessages.ResourceTemplateResolver_Error_IOAccess_Dialog_Text);
			throw new CoreException(new Status(IStatus.ERROR, MCUResourcesPlugin.getUniqueIdentifier(), UiMessages.ResourceTemplateResolver_Error_IOAccess_Dialog_Text));

		} catch (Exception e) {
			popupErrorDialog(e, UiMessages.ResourceTemplateResolver_Error_Internal_Dialog_Text);
			throw new CoreException(new Status(IStatus.ERROR, MCUResourcesPlugin.getUniqueIdentifier(), UiMessages.ResourceTemplateResolver_Error_Internal_Dialog_Text));
		} finally {
			// The restore runs even when an error dialog was shown and a CoreException is
			// propagating.
			currentThread.setContextClassLoader(contextClassLoader);
		}

		return generatedLinkScriptFile;
	}

	/**
	 * Post an error dialog
	 *
	 * @param exception Internal error encountered, leading to generation failure
	 * @param errorMsg Error message to be displayed in the dialog
	 */
	private void popupErrorDialog(Exception exception, String errorMsg) {

		MCULoggerPlugin.errorDialog(MCUResourcesPlugin.getUniqueIdentifier(), UiMessages.ResourceTemplateResolver_Error_Dialog_Title, errorMsg, exception);
	}
}
