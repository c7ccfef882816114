package com.st.stm32cube.ide.common.services.adapted.core.devicetree;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.common.services.adapted.AdaptedIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.adapted.UiMessages;
import com.st.stm32cube.ide.common.services.adapted.core.primaryinputs.IPrimaryInputsIdeAdapter;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeInputs;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTreeSetupService;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.slf4j.helpers.NOPLoggerFactory;

/**
 * Links the device tree repository into the MPU rich OS application project and writes its
 * manifest.prop from the manifest.vm template. The static getters read that file back.
 */
public class DeviceTreeSetupRcpServiceProcess {
	/**
	 * Name of the manifest file.
	 */
	private static final String DEVICETREE_MANIFEST_PROPERTY_FILENAME = "manifest.prop";

	/**
	 * Enumeration for the service's return code.
	 */
	public enum ReturnCode implements IIdeServiceReturnCode {
		SUCCESS(0),
		ERROR__PROJECT__NOTEXIST(7001, UiMessages.ProjectSetupService_Error_Project_NotExist_Text),
		ERROR__DEVICETREESETUP__INPUTS_INTERNAL(8002, UiMessages.DeviceTreeSetupService_Error_DeviceTree_InputsInternal_Text),
		ERROR__DEVICETREESETUP__PROCESS_INTERNAL(8003, UiMessages.DeviceTreeSetupService_Error_DeviceTree_ProcessInternal_Text),
		ERROR__DEVICETREESETUP__MANIFEST_INTERNAL(8004, UiMessages.DeviceTreeSetupService_Error_DeviceTree_ManifestGeneration_Text);

		private int code;
		private String message;

		ReturnCode(int code) {
			this(code, null);
		}

		ReturnCode(int code, String message) {
			this.code = code;
			this.message = message;
		}

		@Override
		public int getReturnCode() {
			return code;
		}

		@Override
		public String getMessage() {
			// Codes without a message, such as SUCCESS, report the constant name instead, so this
			// never returns null.
			if (message == null) {
				return this.toString();
			} else {
				return message;
			}
		}
	}

	/* Template file name for the manifest file */
	private static String DEVICETREE_MANIFEST_PROPERTY_FILETEMPLATE = "manifest.vm";

	/* Variables that must exist in the above manifest template file */
	private static String DEVICETREE_MANIFEST_PROPERTY_FILETEMPLATE_VERSION = "manifestVersion";
	/**
	 * These three are put into the template context only when the parent project is found, so the
	 * template may see them unset.
	 */
	private static String DEVICETREE_MANIFEST_PROPERTY_FILETEMPLATE_KERNEL = "kernel";
	private static String DEVICETREE_MANIFEST_PROPERTY_FILETEMPLATE_UBOOT = "uboot";
	private static String DEVICETREE_MANIFEST_PROPERTY_FILETEMPLATE_TFA = "tfa";

	/**
	 * Keys read back from manifest.prop by the getters below. If the generated file lacks a key,
	 * that getter returns null.
	 */
	private static String DEVICETREE_MANIFEST_PROPERTY_KEY = "MANIFEST_VERSION";
	private static String DEVICETREE_KERNEL_DT_PROPERTY_KEY = "KERNEL_DT";
	private static String DEVICETREE_UBOOT_DT_PROPERTY_KEY = "UBOOT_DT";
	private static String DEVICETREE_TFA_DT_PROPERTY_KEY = "TFA_DT";
    
	/* Workspace logger */
	private Logger logger;

	/**
	 * Stores the logger for the error exits below, so it must be set before any setup step runs.
	 */
	public IdeServiceReturnData run(Logger logger, IPrimaryInputsIdeAdapter primaryInputs) {
		/* Initialize the workspace logger */
		this.logger = logger;

		/* Run the setup */
		return doResourcesSetup(primaryInputs);
	}
	
	private IdeServiceReturnData doResourcesSetup(final IPrimaryInputsIdeAdapter primaryInputs) {

		Board board = null;

		/* Get the MCU device */
		Mcu mcu = primaryInputs.getMcu();

		/* Generate the board with the specified settings */
		Board boardInput = primaryInputs.getBoard();
		// With no board given, a default board is built from the MCU alone.
		if (boardInput != null) {
			board = boardInput;
		} else {
			board = new Board(mcu);
		}

		/* Generate the tree of projects */
		HierarchicalProjectTree projectTree = HierarchicalProjectTreeSetupService
				.getProjectTree(new HierarchicalProjectTreeInputs(primaryInputs.getWorkspacePath(),
																  primaryInputs.getRootProjectName(),
																  board,
																  primaryInputs.isTargetTrustZoneDisabled(),
																  primaryInputs.isTargetMultiCpuDisabled()),
																  false);

		/* If the root project is not generated, a project tree setup error occurred */
		if (projectTree == null) {
			// The error names the requested root project and the workspace root location.
			return IIdeService.exitOnError(logger,
										   ReturnCode.ERROR__PROJECT__NOTEXIST,
										   primaryInputs.getRootProjectName(),
										   ResourcesPlugin.getWorkspace().getRoot().getLocation().toString());
		}

		/* Perform the device tree setup on the project tree */
		return doDeviceTreeSetup(projectTree, board, primaryInputs);
	}
	
	/**
	 * Perform the device tree setup on the MPU rich OS application project.
	 *
	 * @param projectTree
	 *            - the project tree to work on.
	 * @param board
	 *            - the board description.
	 * @param primaryInputs
	 *            - the primary input data for the setup.
	 *
	 * @return a <tt>IdeServiceReturnData</tt> descriptor of the service (for the {@link IIdeService} compliance).
	 */
	private IdeServiceReturnData doDeviceTreeSetup(final HierarchicalProjectTree projectTree,
												final Board board,
												final IPrimaryInputsIdeAdapter primaryInputs) {
		
		/* Used for generating the manifest.prop file containing the MPU settings compatible with the loaded device tree resources */
		IProject project = projectTree.getRichOSApplicationProject();

		/* Exit without error if no MPU rich OS application project is on selected MCU, and if no device tree linkage is required (no source path) */
		if (project == null) {
			 /* Returns an error if DT resources linkage is required but there is no MPU rich OS application project */
			if (primaryInputs.getDeviceTreeRepository() != null) {
				// A repository was supplied but there is no project to link it into, so this is an
				// input error naming the root project.
				return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__DEVICETREESETUP__INPUTS_INTERNAL, projectTree.getRootProject().getName());
			}
			 /* Exit without error if no MPU rich OS application project is on selected MCU and if no device tree linkage is required */
			return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
		}

		/* Status of the device tree process */
		boolean status = true;

		try {
			// The link is made before the manifest is written, when there is a repository to link.
			// A CoreException here returns before any manifest is generated.
			if (primaryInputs.getDeviceTreeRepository() != null) {
				ProjectUtilities.addProjectLinkedFileResource(project, primaryInputs.getDeviceTreeRepository(), primaryInputs.getDeviceTreeRepository().getName());
			}

			// Manifest failures do not throw. They are reported as false and mapped to the
			// manifest error code below.
			if(addManifestVersionningFile(project, primaryInputs.getManifestVersion()) != true) {
				status = false;
			}
		} catch (CoreException e) {
			MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);

			/* Store the returned error */
			return IdeServiceReturnData.logExit(logger,
											 ReturnCode.ERROR__DEVICETREESETUP__PROCESS_INTERNAL,
											 e.getMessage());
		}

		if (status == false) {
			return IdeServiceReturnData.logExit(logger,
											 ReturnCode.ERROR__DEVICETREESETUP__MANIFEST_INTERNAL);
		}

		/* Returns the final status */
		 return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);
	}
	
	/**
	 * Returns false if any exception occurs while generating the file (it is logged). A failed
	 * refresh afterwards still returns true.
	 */
	public static boolean addManifestVersionningFile(IProject project, String manifestVersion) {
		
		VelocityEngine ve = null;
		VelocityContext ctx = null;
		PrintWriter pw = null;
	    File generatedFile = null;

		
		/* Configure the Velocity engine */
	    Thread currentThread = Thread.currentThread();
	    // The context class loader is switched to Velocity's own loader while the engine runs and
	    // is always restored in the finally block, even on failure.
	    ClassLoader previousContextClassLoader = currentThread.getContextClassLoader();
	    try {
	    	ve = new VelocityEngine();
	    	currentThread.setContextClassLoader(ve.getClass().getClassLoader());
			// Velocity's own log output is discarded.
			ve.addProperty("runtime.log.instance", new NOPLoggerFactory().getLogger(""));
			// manifest.vm is looked up in the plugin's resource location.
			ve.addProperty("file.resource.loader.path", AdaptedIdeServicesPlugin.getResourceLocation());
			ve.init();
			
			/* Initialize the template context */
			ctx = new VelocityContext();
			ctx.put(DEVICETREE_MANIFEST_PROPERTY_FILETEMPLATE_VERSION, manifestVersion);
			
			/* Update context with devicetree need */
			
			/* Get the parent project from the parent directory of the project location
			 * and generate the file content accordingly.
			 */
			IPath locationParent = project.getLocation().removeLastSegments(1);
			// The directory holding the project is mapped back to a workspace container. For
			// example, a project at /ws/Root/App gives /ws/Root. If Root is a project, kernel
			// becomes "./DeviceTree/Root/kernel". If the directory is not a workspace container,
			// the paths are left unset.
			IContainer container = ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(locationParent);
			if(container != null) {
				IProject parentProject = container.getProject();
				if(parentProject != null) {
					ctx.put(DEVICETREE_MANIFEST_PROPERTY_FILETEMPLATE_KERNEL, "./DeviceTree/" + parentProject.getName() + "/kernel");
					ctx.put(DEVICETREE_MANIFEST_PROPERTY_FILETEMPLATE_UBOOT, "./DeviceTree/" + parentProject.getName() + "/u-boot");
					ctx.put(DEVICETREE_MANIFEST_PROPERTY_FILETEMPLATE_TFA, "./DeviceTree/" + parentProject.getName() + "/tf-a");
				}
			}
			
			// The file is written straight to disk in the project location, replacing any existing
			// manifest.prop.
			generatedFile = project.getFile(DEVICETREE_MANIFEST_PROPERTY_FILENAME).getLocation().toFile();
			pw = new PrintWriter(generatedFile);
			// The template is read as UTF-8.
			ve.mergeTemplate(DEVICETREE_MANIFEST_PROPERTY_FILETEMPLATE, "UTF-8", ctx, pw);
			pw.close();
			
	    } catch (Exception e) {
	    	MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e);
	    	return false;
		} finally {
	    	currentThread.setContextClassLoader(previousContextClassLoader);
	    	// Closes the file also when the merge failed
	    	if (pw != null) {
	    		pw.close();
	    	}
		}

		/* After creating the file, refresh the project */
		if ((project != null) && project.exists() && project.isOpen()) {
			try {
				if (generatedFile != null) {
					IFile iFile = project.getFile(DEVICETREE_MANIFEST_PROPERTY_FILENAME);
					if (iFile != null) {
						iFile.refreshLocal(IResource.DEPTH_ONE, null);
					}
				}
				// The refresh makes the workspace see the file written outside it. A CoreException
				// here is ignored.
				project.refreshLocal(IResource.DEPTH_ONE, null);
			} catch (CoreException ex) {
				// continue
			}
		}
		
		return true;
	}

	/**
	 * Get the Manifest version of an MPU device tree project. The value comes from the manifest.prop file.
	 *
	 * @param project
	 *            - the STM32MPU device tree project (e.g. STM32MP153 project).
	 *
	 * @return the Manifest version
	 */
	public static String getDeviceTreeManifestVersion(IProject project) {
        // Each getter returns null when the project is null or missing, the file cannot be read,
        // or the key is absent.
        Properties prop = getDeviceTreeManifestProperties(project);
        return prop == null
        		? null
        		: prop.getProperty(DEVICETREE_MANIFEST_PROPERTY_KEY);
    }

	/**
	 * Get the path to Kernel Device Tree file of an MPU device tree project. The value comes from the manifest.prop file.
	 *
	 * @param project
	 *            - the STM32MPU device tree project (e.g. STM32MP153 project).
	 *
	 * @return the path to Kernel Device Tree without file name
	 */
	public static String getDeviceTreeManifestKernelDt(IProject project) {
        Properties prop = getDeviceTreeManifestProperties(project);
        return prop == null
        		? null
        		: prop.getProperty(DEVICETREE_KERNEL_DT_PROPERTY_KEY);
    }

	/**
	 * Get the path to u-boot Device Tree file of an MPU device tree project. The value comes from the manifest.prop file.
	 *
	 * @param project
	 *            - the STM32MPU device tree project (e.g. STM32MP153 project).
	 *
	 * @return the path to u-boot Device Tree without file name
	 */
	public static String getDeviceTreeManifestUbootDt(IProject project) {
        Properties prop = getDeviceTreeManifestProperties(project);
        return prop == null
        		? null
        		: prop.getProperty(DEVICETREE_UBOOT_DT_PROPERTY_KEY);
    }

	/**
	 * Get the path to TFA Device Tree file of an MPU device tree project. The value comes from the manifest.prop file.
	 *
	 * @param project
	 *            - the STM32MPU device tree project (e.g. STM32MP153 project).
	 *
	 * @return the path to TFA Device Tree without file name
	 */
	public static String getDeviceTreeManifestTfaDt(IProject project) {
        Properties prop = getDeviceTreeManifestProperties(project);
        return prop == null
        		? null
        		: prop.getProperty(DEVICETREE_TFA_DT_PROPERTY_KEY);
    }

	/**
	 * Read and get the Properties values of an MPU device tree project. The values come from the manifest.prop file.
	 *
	 * @param project
	 *            - the STM32MPU device tree project (e.g. STM32MP153 project).
	 *
	 * @return the properties
	 */
	private static Properties getDeviceTreeManifestProperties(IProject project) {
        if (project != null && project.exists()) {
        	FileReader fileReader = null;
        	Properties manifestProperties = new Properties();
            try {
            	// The file is read from disk directly, so it is found even before the workspace
            	// has been refreshed.
            	fileReader = new FileReader(new File(project.getLocation().toOSString(), DEVICETREE_MANIFEST_PROPERTY_FILENAME));
            	manifestProperties.load(fileReader);
            } catch (IOException | IllegalArgumentException e) {
                return null;
            } finally {
            	// A failure to close is only logged. The loaded properties are still returned.
            	if (fileReader != null) {
            		try {
            			fileReader.close();
            		} catch (IOException e2) {
                    	MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(), e2);
            		}
            	}
            }
            return manifestProperties;
        } else {
        	return null;
        }
    }
}
