package com.st.stm32cube.ide.mpu.resources.common.core;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.resources.UiMessages;
import com.st.stm32cube.ide.mcu.resources.core.engine.IMxUResourcesInputs;
import com.st.stm32cube.ide.mcu.resources.core.engine.MxUResourcesGeneratorAbstract;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;
import com.st.stm32cube.ide.mpu.projecttree.core.MPUProjectTreeGenerator;
import com.st.stm32cube.ide.mpu.resources.common.MPUResourcesPlugin;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Import the board specific common source files of STM32 MPU projects
 */
public class MPUCommonResourcesGenerator extends MxUResourcesGeneratorAbstract {

	/*
	 *  Name of the source (in the resource) of the file sysmem.c
	 */
	private static String SRC__SYSMEM__C_FILE = "sysmem.c";

	/*
	 *  Name of the source (in the resource) of the file syscalls.c
	 */
	private static String SRC__SYSCALL__C_FILE = "syscalls.c";
	
	/*
	 *  Name of the source (in the resource) of the file README
	 */
	private static String SRC__README_FILE = "README";

	/*
	 *  Name of the source (in the resource) of the fwload script file of a stm32mpulinux project
	 */
	private static String SRC__FWLOAD_TEMPLATE_SCRIPT_FILE = "fw_cortex_m4.sh__template";

  /*
	 *  Name of the source directory (in the resource) to bare_project files
	 */
  private static String SRC__BARE_PROJECT_DIRECTORY = "bare_project";
  
	/*
	 * Name of the variable used to initialise the binary file name using velocity in the FwLoad template file 
	 * In the velocity template file, this will be written like that ${binary}
	 */
  private static String TEMPLATE_VAR_BINARY_NAME = "binary";
  
	/**
	 *  Name of the destination (in the project) of the file sysmem.c in the stm32mpulinux project
	 */
	private static String DEST__SYSMEM__C_FILE = "sysmem.c";
	/**
	 *  Name of the destination (in the project) of the file syscalls.c in the stm32mpulinux project
	 */
	private static String DEST__SYSCALL__C_FILE = "syscalls.c";
	
	/**
	 *  Name of the destination (in the project) of the file README in the stm32mpulinux project
	 */
	private static String DEST__README_FILE = "README";

	/**
	 *  Name of the destination (in the project) of the fwload script file of the stm32mpulinux project
	 */
	private static String DEST__FWLOAD__SCRIPT_FILE = "fw_cortex_m4.sh";
	
  
	/**
	 * Class constructor.
	 *
	 * @param project
	 *          The project for which resources are generated.
	 * @param buildType
	 *          The build type.
	 * @param board
	 *          The active board.
	 */
	public MPUCommonResourcesGenerator(IProject project, BuildSetupUtilities.BuildType buildType, Board board) {
		super(project, buildType, board);
	}

	/**
	 * Generates the resources for a specific processor in a project.
	 *
	 * @param resourcesInputs Inputs data needed by the resources generator
	 * @param monitor
	 *          A progress indicator.
	 * @return True if the resources generation has been correctly done and false otherwise.
	 * @throws CoreException
	 * 	generation failure 
	 */
	@Override
	public boolean generate(final IMxUResourcesInputs  resourcesInputs, final IProgressMonitor monitor) throws CoreException {
		// status starts true and is only ever cleared, so a missing file or failed import never
		// stops later steps.
		boolean status = true;
		// Keys are source files in the resources, values are destination file names in the
		// project.
		Map<File, String> mapFile = new HashMap<>();

		Board board = resourcesInputs.getBoard();

		IProject project = resourcesInputs.getProject();
    
		// Managed files without any specific modification
		//************************************************

		// 1) Import/Copie in "Common" the file sysmem.c of the project in linux
		File srcSysMemCFile = new File(getBareProjectLocation(), SRC__SYSMEM__C_FILE);
		// If getBareProjectLocation returned null, new File(null, name) resolves the name against
		// the working directory, so this check usually fails.
		if ((null != srcSysMemCFile) && (srcSysMemCFile.exists())) {
			mapFile.put(srcSysMemCFile, DEST__SYSMEM__C_FILE);
		}
		else {
			// A missing source marks the run as failed but the other files are still imported.
			status = false;
		}
 
		// 2) Import/Copie in "Common" the file syscalls.c of the project in linux
		File srcSysCallCFile = new File(getBareProjectLocation(), SRC__SYSCALL__C_FILE);
		if ((null != srcSysCallCFile) && (srcSysCallCFile.exists())) {
			mapFile.put(srcSysCallCFile, DEST__SYSCALL__C_FILE);
		}
		else {
			status = false;
		}
		
		// Import the files sysmem.c and syscalls.c in Project
		if (!importResourcesToProject(resourcesInputs, mapFile)) {
			// The import runs even when a source was missing, copying only the files that were
			// found.
			status = false;
		}

		// *****************************************************
		// Managed File With modification
		// *****************************************************

		// Now we import the file required only in MPU projects in project and not in common
		// Here, we import the file in some specific case like generation of RemoteProc
		mapFile.clear();
		// 1) Import/Copie the file README of the project in linux
		File srcReadmeFile = new File(getBareProjectLocation(), SRC__README_FILE);
		// The map was cleared first so sysmem.c and syscalls.c are not copied again into the
		// scripts directory.
		if ((null != srcReadmeFile) && (srcReadmeFile.exists())) {
			mapFile.put(srcReadmeFile, DEST__README_FILE);
		}
		else {
			status = false;
		}

    // README goes into the scripts repository, which is "RemoteProc" for every core mode.
    if (!importResourcesToProject(
        new MPUProjectTreeGenerator(project , board).getScriptsRepository(resourcesInputs.getCoreMode()),
        mapFile)) {
      status = false;
    }

    // Create the fwLoad scirpt
    String binaryFile = project.getName() + ".elf";

    //   Use Template and velocity
    VelocityContext ctx = new VelocityContext();

    // Only the four-digit year is formatted, with pattern yyyy, and exposed to the template as
    // ${date}.
    ctx.put("date", new SimpleDateFormat("yyyy").format(new Date()));
    // The binary name is the project name plus ".elf"; project "Demo" gives "Demo.elf",
    // substituted for ${binary}.
    ctx.put(TEMPLATE_VAR_BINARY_NAME, binaryFile);

    File templateFile = new File(getBareProjectLocation(), SRC__FWLOAD_TEMPLATE_SCRIPT_FILE);
    // The template is rendered with Velocity and written as fw_cortex_m4.sh next to the README.
    if (!importTemplateResourceToProject(templateFile, ctx, new MPUProjectTreeGenerator(project , board)
            .getScriptsRepository(resourcesInputs.getCoreMode()),
        DEST__FWLOAD__SCRIPT_FILE)) {
      status = false;
    }
    
		// True only if every source file existed and every import succeeded.
		return status;
	}

	/**
	 * Returns the local path of the bare project resources
	 *
	 * @return the path of the bare project resources if it was successful. null otherwise.
	 */
    private static String getBareProjectLocation() {
            // URI to the Resource folder
            try {
                    // The path is the plugin resource location, a separator, then "bare_project".
                    File bareProjResources = new File (MPUResourcesPlugin.getResourceLocation() + File.separatorChar + SRC__BARE_PROJECT_DIRECTORY);
		return bareProjResources.getAbsolutePath();
            } catch (URISyntaxException | IOException e) {
                // Failures are logged and reported in an error dialog, then null is returned
                // instead of throwing.
                MCULoggerPlugin.logException(MPUResourcesPlugin.getUniqueIdentifier(), e);
                MCULoggerPlugin.errorDialog(MPUResourcesPlugin.getUniqueIdentifier(),
                        UiMessages.ResourcesGenerator_Error_Dialog_Title, UiMessages.ResourcesGenerator_Error_Internal_Dialog_Text,
                        e);
            }
            return null;
    }
	
	@Override
	public IMxUResourcesInputs getResourcesInputs( CpuCoreMode coreMode) throws CoreException {
		// The inputs use this generator's project, build type and target, together with the given
		// core mode.
		IMxUResourcesInputs resourcesInputs = new MPUResourcesInputs(getProject(), getBuildType(), getTarget(),coreMode, this);
		return resourcesInputs;
	}

}
