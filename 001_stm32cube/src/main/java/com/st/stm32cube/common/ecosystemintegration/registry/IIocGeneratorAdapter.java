package com.st.stm32cube.common.ecosystemintegration.registry;

import java.io.File;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * 
 * An adapter for generating projects from '.ioc' files.<br>
 * Since this project is not in charge of defining specificities, this will be implemented after the core project is loaded, in a second project focusing on the specificities.<br>
 * Since IOC tree view is not impacted by specificities of a given chain, none is required in IOC tree view part, so this adapter is not used for this part.
 */
public interface IIocGeneratorAdapter
{
    /**
     * Generate the project from the given IOC file for a given target.<br>
     * For ioc generation to be allowed to generate a project in the Eclipse workspace, the '.ioc' file must be open for edition (in an editor) and saved already.
     * @param iocFileName       IOC (full) file path, as returned by project explorer when calling 'getLocation().getFileURI().toString()' on a folder.<br>
     *                          Else we can consider '/${path-of-selected-project-in-workspace}/${project-name}.ioc.<br>
     *                          '/help/toc.html' should produce '/help/toc.ioc'.
     * @param projectName       Name of project to produce.<br>
     *                          Null if command to be called with default project name.
     * @param abortOnConflict   True if system should abort if same project already exists in workspace, false if output should be generated anyway. You should also note that even if this option is set to false, non-allowed locations will be caught by generator and return null.
     * @param overwrite         True if all existing files in given IOC have to be overwritten
     * @param rootProjectMode       Root project mode stored as a raw integer (from IocGeneratorProjectRootMode enumeration).
     * @param projectStructureMode  Project structure mode stored as a raw integer (from IocGeneratorProjectStructureMode enumeration).
     * @param customFirmwareRepository  Absolute path to the custom firmware repository. null if no custom firmware repository to use.
     * @param firmwareName      Name of the firmware to select when creating the projects. null to use latest available version.
     * @param firmwareVersion   Version of the firmware to select when creating the projects. null to use latest available version.
     * @param target            Target identity on which code will be generated (board or microcontroller).
     * @param projectKey        Key identifying a project uniquely for a given firmware and a given target. null if only one project to choose for this target.
     * @param libraryCopyMode   Library copy mode stored as a raw integer (from IocGeneratorLibraryCopyMode enumeration).
     * @param cppProject        True if project must be used with C++ programming language.
     * @param trustZoneEnabled  True if trustzone is enabled.
     * @return Full (absolute) path to generated project, identified by the fact that it contains a '.project' file at its root (as '.ioc' has no other way to know the Eclipse project name it was generated for).<br>
     *         null if project could be be generated in the Eclipse workspace.
     */
    public File generate(final String iocFileName, final String projectName, final boolean abortOnConflict, final boolean overwrite, final int rootProjectMode, final int projectStructureMode, final String customFirmwareRepository, final String firmwareName, final String firmwareVersion, final String target, final String projectKey, final int libraryCopyMode, final Boolean cppProject, final Boolean trustZoneEnabled);
    
    /**
     * Update existing project code based on IOC configuration.
     * @param projectRootPath   Path to given project from which update should be done.
     * @param projectName       Name of project to produce.<br>
     * @param target            Target used to generate this updated version.
     * @param overwrite         True if all existing files in given IOC have to be overwritten
     * @param rootProjectMode       Root project mode as raw integer.
     * @param projectStructureMode  Project structure mode as raw integer.
     * @param customFirmwareRepository  Absolute path to the custom firmware repository. null if no custom firmware repository to use.
     * @param libraryCopyMode   Library copy mode as a raw integer (from IocGeneratorLibraryCopyMode enumeration).
     * @return Path to generated project.
     */
    public File update(final File projectRootPath, final String projectName, final String target, final boolean overwrite, final int rootProjectMode, final int projectStructureMode, final String customFirmwareRepository, final int libraryCopyMode);
    
    /**
     * @param iocFileHandle IOC file to inspect (ioc file to user via file handle method and not string path, as ResourceUtils methods only handle 'Files' instances and not string path).
     * @return Name of Eclipse project as written in generated project (this is not necessarily project generated from this ioc file).<br>
     *         null if cannot be identified/not found.
     */
    public String getProjectName(final File iocFileHandle);
    
    /**
     * @param iocFileHandle IOC file handle to inspect.
     * @return Name of MCU reference configured in (open) IOC file, if '.ioc' file content can be read.
     *         null if cannot be identified/not found.
     */
    public String getMcuName(final File iocFileHandle);
    
    /**
     * @param iocFileHandle IOC file handle to inspect.
     * @return Name of board reference configured in (open) IOC file, if '.ioc' file content can be read. null if cannot be identified/not found or if no board is used in this '.ioc'.
     */
    public String getBoardName(final File iocFileHandle);
    
    /**
     * @param iocFileHandle IOC file handle to inspect.
     * @return True if target ioc file states that TrustZone security is enabled.
     */
    public boolean isTrustZoneEnabled(final File iocFileHandle);
    
    /**
     * @param iocFileHandle IOC file handle to inspect.
     * @return True if target ioc file states that multi-CPU management is enabled.
     */
    public boolean isMultiCpuEnabled(final File iocFileHandle);
    
    /**
     * @param iocFileHandle IOC file handle to inspect.
     * @return True if C++ project to generate, false if C project to generate.
     */
    public boolean isCppProject(final File iocFileHandle);

    /**
     * @param iocFileHandle IOC file handle to inspect.
     * @return Root project mode used in this IOC (stored as raw integer).
     */
    public int getProjectRootMode(final File iocFileHandle);
    
    /**
     * @param iocFileHandle IOC file handle to inspect.
     * @return Project structure mode used in this IOC (stored as raw integer).
     */
    public int getProjectStructureMode(final File iocFileHandle);
    
    /**
     * @param iocFileHandle IOC file handle to inspect.
     * @return Library copy mode used in this IOC (stored as raw integer).
     */
    public int getLibraryCopyMode(final File iocFileHandle);
    
    /**
     * @param iocFileHandle IOC file handle to inspect.
     * @return Custom firmware repository path used in this IOC. null if not configured.
     */
    public String getCustomFirmwareRepository(final File iocFileHandle);
    
    /**
     * @param iocFileHandle IOC file handle to inspect.
     * @return Name of the firmware configured in iocFileHandle. automatic_update if the firmware is automatically updated.
     */
    public String getFirmwareName(final File iocFileHandle);
    
    /**
     * @param iocFileHandle IOC file handle to inspect.
     * @return Version of the firmware configured in iocFileHandle. latest_available if the firmware is automatically updated.
     */
    public String getFirmwareVersion(final File iocFileHandle);
    
    /**
     * @param mcuOrBoardName Name of MCU or board to check if it is supported by system or not.
     * @return True if given target is supported, false otherwise. If true, it is guaranteed that generation will occur, if false generation will abort.
     */
    public boolean isTargetSupported(final String mcuOrBoardName);
    
    /**
     * @param projectHandle Project to look ioc file in.
     * @return Ioc file handle or null if not found.
     */
    public IFile getIocHandle(final IProject projectHandle);
    
    /**
     * @param projectHandle Eclipse handle to project to inspect.
     * @return True if IOC configurations matches generated code, false if either not, or we cannot identify if it matches or not.
     */
    public boolean isIocInSyncWithSourceCode(final IProject projectHandle);
    
    /**
     * @param projectHandle Eclipse handle to project to inspect.
     * @return True if it corresponds to a single root folder (with all projects inside for instance).
     */
    public boolean isUnderRootProjectMode(final IProject projectHandle);
    
    /**
     * @param rootProjectMode Root project mode stored from IocGeneratorProjectRootMode enumeration.
     * @return True if it corresponds to a single root folder (with all projects inside for instance).
     */
    public boolean isUnderRootProjectMode(final int rootProjectMode);
    
    /**
     * Get the list of library copy modes supported by this ioc tree view instance, along with each descriptive text.<br>
     * To be returned as TreeSet as this class knows how to sort 2 different enumeration instances.
     * @param instanceWithDefaultVersion Indicates if default version should also be fetched as a possible option.<br>
     *                          If true, this version will be returned with a very specific toString() text which 'ANY_VERSION_STRING'.
     * @return List of supported library copy modes, with their individual details (from a descriptor point of view, see class description).
     */
    public TreeSet<IocGeneratorLibraryCopyMode> getLibraryCopyModeSet(final boolean instanceWithDefaultVersion);
    
    /**
     * Get the list of project structure modes supported by this ioc tree view instance, along with each descriptive text.<br>
     * To be returned as TreeSet as this class knows how to sort 2 different enumeration instances.
     * @return List of supported project structure modes, with their individual details (from a descriptor point of view, see class description).
     */
    public TreeSet<IocGeneratorProjectStructureMode> getProjectStructureModeSet();
    
    /**
     * Get the list of root project modes supported by this ioc tree view instance, along with each descriptive text.
     * @return List of supported root project modes, with their individual details (from a descriptor point of view, see class description).
     */
    public TreeSet<IocGeneratorProjectRootMode> getProjectRootModeSet();
}
