package com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser;

import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchMemory;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/** Base interface for scratch file parser implementation */
public interface ICubeScratchFileParser {

  /**
   * Get the project name
   *
   * @return The project name
   */
  public String getRootProjectName();

  /**
   * Get the workspace path
   *
   * @return The workspace path
   */
  public String getWorkspacePath();

  /**
   * Get the workspace type: single project / multiple projects
   *
   * @return The workspace type {@link  ScratchWorkspaceTypeEnum}
   */
  public String getWorkspaceType();

  /**
   * Get the project nature: C / C++
   *
   * @return The project nature {@link ScratchProjectNatureEnum}
   */
  public String getProjectNature(String projectName);

  /**
   * Get the local CMSIS repository, optional
   *
   * @return The local CMSIS repository (may be <b>null</b>)
   */
  public String getLocalCmsisRepository();

  /**
   * Get the local HAL Drivers repository, optional
   *
   * @return The local HAL Drivers repository (may be <b>null</b>)
   */
  public String getReferenceHalDriversRepository();

  /**
   * Get the toolchain config
   *
   * @return The toolchain config: TrueSTUDIO / MDK-ARM / etc.
   */
  public String getToolChain();

  /**
   * Get the tool version
   *
   * @return The tool version {@link ScratchToolVersionEnum}
   */
  public String getToolVersion();

  /**
   * Get the file version
   *
   * @return The file version
   */
  public String getFileVersion();


  /**
   * Get the list of files to remove
   *
   * @param config Configuration: Project name, Configuration Name
   * @return the configured file to remove.
   */
  public Set<String> getFilesToRemove(CubeScratchFileConfig config);


  /**
   * Get the source entries in cube
   *
   * @param config      The current configuration    
   * @return The sources entries.
   */
  public Map<String, String> getSourceEntries(CubeScratchFileConfig config);

  /**
   * Get the source entries to remove
   *
   * @param config Configuration: Project name, Configuration Name
   * @return The list of source entries to remove
   */
  public Set<String> getSourceEntriesToRemove(CubeScratchFileConfig config);


  /**
   * Get the path of asm includes to remove
   * 
   * @param config Configuration: Project name, Configuration Name
   * @return The list of includes
   */
  public Set<String> getAIncludesToRemove(CubeScratchFileConfig config);

  /**
   * Get the path of c includes to remove
   *
   * @param config Configuration: Project name, Configuration Name
   * @return The list of includes
   */
  public Set<String> getCIncludesToRemove(CubeScratchFileConfig config);

  /**
   * Return all internal projects
   *
   * @return The projects
   */
  public Set<String> getProjects();

  /**
   * Return all configuration as: Project Name, Configuration Name
   *
   * @return A set of {@link CubeScratchFileConfig}
   */
  public Set<CubeScratchFileConfig> getConfigs();


  /**
   * Get device (MCU)
   *
   * @param config Configuration: Project name, Configuration Name
   * @return The full device name
   */
  public String getDevice(CubeScratchFileConfig config);

  /**
   * Get memories configuration
   *
   * @param config Configuration: Project name, Configuration Name
   * @return The memories
   */
  public Set<ScratchMemory> getMemories(CubeScratchFileConfig config);

  /**
   * Get cpu core: Cortex M0 / M1 / M3 / M4
   *
   * @param config Configuration: Project name, Configuration Name
   * @return The cpu core
   */
  public String getCpuCore(CubeScratchFileConfig config);

  /**
   * Get floating point unit config
   *
   * @param config Configuration: Project name, Configuration Name
   * @return The floating point unit config
   */
  public String getFpu(CubeScratchFileConfig config);

  /**
   * Get the board config, optional
   *
   * @param config Configuration: Project name, Configuration Name
   * @return The board config
   */
  public String getBoard(CubeScratchFileConfig config);

  /**
   * Get the debug probe settings, optional
   *
   * @param config Configuration: Project name, Configuration Name
   * @return The debug probe settings
   */
  public String getDebugProbe(CubeScratchFileConfig config);

  /**
   * Get the optimization config: None / O0 / O1 / O3 / Os / etc.
   *
   * @param config Configuration: Project name, Configuration Name
   * @return The optimization config
   */
  public String getOptimization(CubeScratchFileConfig config);

  /**
   * Is the optimization for the DebugBuild config forced, optional.
   *
   * @param config Configuration: Project name, Configuration Name
   * @return True when forced, false otherwise
   */
  public boolean isDebugBuildConfigOptimizationForced(CubeScratchFileConfig config);

  /**
   * Address of file contains floc
   *
   * @param config Configuration: Project name, Configuration Name
   * @return The floc
   */
  public String getIcFloc(CubeScratchFileConfig config);

  /**
   * Get used "FREERTOS_USED" macro
   *
   * @param config Configuration: Project name, Configuration Name
   * @return FREERTOS_USED: YES | NO
   */
  public String getUsedFreeRTOS(CubeScratchFileConfig config);


  /**
   * Get the list of defines ( used by assembler editor ) to remove
   *
   * @param config Configuration: Project name, Configuration Name
   * @return The listed @define
   */
  public Set<String> getADefinesToRemove(CubeScratchFileConfig config);

  /**
   * Get the list of defines ( used by compiler editor ) to remove
   *
   * @param config Configuration: Project name, Configuration Name
   * @return The listed @define
   */
  public Set<String> getCDefinesToRemove(CubeScratchFileConfig config);

  /**
   * Get assembler DEFINES
   *
   * @param config Configuration: Project name, Configuration Name
   * @return The defined
   */
  public Set<String> getADefines(CubeScratchFileConfig config);

  /**
   * Get the list of linked libraries to remove in cube project
   *
   * @param config Configuration: Project name, Configuration Name
   * @return The list of linked libraries to remove
   */
  public Set<String> getLinkedLibrariesToRemove(CubeScratchFileConfig config);

  /**
   * Get C and C++ DEFINES
   *
   * @param config Configuration: Project name, Configuration Name
   * @return The defined
   */
  public Set<String> getCDefines(CubeScratchFileConfig config);

  /**
   * Get AS Include path
   *
   * @param config Configuration: Project name, Configuration Name
   * @return The include path
   */
  public Collection<String> getAIncludes(CubeScratchFileConfig config);

  /**
   * Get C and C++ include path
   *
   * @param config Configuration: Project name, Configuration Name
   * @return The include path
   */
  public Collection<String> getCIncludes(CubeScratchFileConfig config);  

  /**
   * Get heap size
   *
   * @param config Configuration: Project name, Configuration Name
   * @return The heap size
   */
  public String getHeapSize(CubeScratchFileConfig config);

  /**
   * Get stack size
   *
   * @param config Configuration: Project name, Configuration Name
   * @return The stack size
   */
  public String getStackSize(CubeScratchFileConfig config);

  /**
   * Get stack address
   *
   * @param config Configuration: Project name, Configuration Name
   * @return The stack address
   */
  public String getStackAddress(CubeScratchFileConfig config);

  /**
   * Get the set of file to exclude from build
   *
   * @param config Configuration: Project name, Configuration Name
   * @return The file list
   */
  public Set<String> getExcludedFileSet(CubeScratchFileConfig config);

  /**
   * Get startup file
   *
   * @param config Configuration: Project name, Configuration Name
   * @return The startup file
   */
  public String getStartupFile(CubeScratchFileConfig config);

  /**
   * Get the list of all linked files
   *
   * @param config Configuration: Project name, Configuration Name
   * @return The list of linked files
   */
  public Map<String, String> getLinkedFiles(CubeScratchFileConfig config);

  /**
   * Get the list of linked libraries in cube project
   *
   * @param config Configuration: Project name, Configuration Name
   * @return The linked libraries
   */
  public Collection<String> getLinkedLibraries(CubeScratchFileConfig config);

  /**
   * Get the cpu clock of mcu
   *
   * @param config Configuration: Project name, Configuration Name
   * @return The clock frequency
   */
  @Deprecated
  public String getCpuClock(CubeScratchFileConfig config);

  /**
   * Get use debug
   *
   * @param config Configuration: Project name, Configuration Name
   * @return <code>true</code> if using debug, <code>false</code> otherwise
   */
  @Deprecated
  public Boolean isUseDebug(CubeScratchFileConfig config);

  /**
   * Checks if the mcu, board, conf, etc. files are directly under repo or in subfolders.
   * 
   * @return <code>true</code> if the files are directly under repo, <code>false</code> when files are in subfolders.
   */
  public boolean isUnderRoot();

  /**
   * Is the project a static library project
   *
   * @return <code>true</code> if the project is a static library, <code>false</code> otherwise
   */
  public boolean isStaticLibraryProject();

  /**
   * Get the cube Name of the generated ioc file
   *
   * @return The intended ioc file name from Cube.
   */
  public String getIocFileName();

  // ====================================================================================
  // TRUST ZONE
  // ====================================================================================

  /**
   * Get the Trust Zone Usage
   *
   * @return If trust zone enabled or not
   */
  public String getTrustZoneUsage();

  /**
   * Get the Trust Zone Library associated to the given configuration
   *
   * @param config Configuration: Project name, Configuration Name
   * @return The Trust Zone Library
   */
  public String getTrustZoneLibrary(CubeScratchFileConfig config);

  /**
   * Get the Trust Zone Library path associated to the given configuration
   *
   * @param config Configuration: Project name, Configuration Name
   * @return The Trust Zone Library path
   */
  public String getTrustZoneLibraryPath(CubeScratchFileConfig config);

  /**
   * Get the Secure or Non Secure mode as String associated with a project
   *
   * @param projectName The project name
   * @return The Trust Zone mode String
   */
  public String getSecure(String projectName);

  // ====================================================================================

  /**
   * Get the main source repository for the given configuration
   *
   * @param config Configuration: Project name, Configuration Name
   * @return The main source repository for the given configuration (may be null)
   */
  public String getMainSourceRepository(CubeScratchFileConfig config);

  /**
   * Get the source structure for the given configuration
   *
   * @param config Configuration: Project name, Configuration Name
   * @return The source structure for the given configuration (may be null)
   */
  public String getSourceStructure(CubeScratchFileConfig config);

  /**
   * Get the Linker Script Files list depending on the configuration
   *
   * @param config Configuration: Project name, Configuration Name
   * @return The Linker script files list
   */
  public Set<String> getLinkerScriptFiles(CubeScratchFileConfig config);

  /**
   * Get the Linker Script AdditionalLibraries depending on the configuration
   *
   * @param config Configuration: Project name, Configuration Name
   * @return The Linker script AdditionalLibraries
   */
  public Set<String> getLinkerAdditionalLibraries(CubeScratchFileConfig config);

  // ====================================================================================
  
  /**
   * Retrieves the manifest version
   *
   * @return manifest version, null otherwise
   */
  public String getManifestVersion();

  /**
   * Retrieves the device tree repository path
   *
   * @return device tree repository, null otherwise
   */
  public String getDeviceTreeRepository();

}
