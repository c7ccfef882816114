/*
 * Reads version-2 scratch file values through XPath keys, with "Project" as the root.
 * Project-level values such as name, path, nature and static-library flag come from the root.
 * Per-configuration values such as heap, stack, memories, CPU, FPU, startup file and excluded
 * files come from the selected config node through the inherited config helpers. It replaces the
 * version-1 stubs that returned null or empty sets, keeps V1's trust zone and secure defaults, and
 * is the base that the V3 parser extends.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.mx.MxIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchMemory;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Utility class for scratch file - version 2
 * <ul>
 * <li>Extends the version 1 parser
 * </ul>
 */
public class CubeScratchFileV2Parser extends CubeScratchFileV1Parser {

  //================================================================================================================
  // XLM ROOT ELEMENTS KEYS

  /** XML Key: Project path */
  private static final String XMLKEY__PROJECT_PATH = "ProjectPath"; //$NON-NLS-1$

  /** XML Key: Project nature */
  protected static final String XMLKEY__PROJECT_NATURE = "ProjectNature"; //$NON-NLS-1$

  /** XML Key: Static library project */
  private static final String XMLKEY__STATIC_LIBRARY_PROJECT = "StaticLibraryProject"; //$NON-NLS-1$

  //================================================================================================================
  // XLM CONFIG KEYS

  /** XML Key: Heap Size */
  private static final String XMLKEY__HEAP_SIZE = "heapSize"; //$NON-NLS-1$

  /** XML Key: Stack Size */
  private static final String XMLKEY__STACK_SIZE = "stackSize"; //$NON-NLS-1$

  /** XML Key: Stack Address */
  private static final String XMLKEY__STACK_ADDRESS = "stackAddress"; //$NON-NLS-1$

  /** XML Key: Memories */
  private static final String XMLKEY__MEMORIES = "memories"; //$NON-NLS-1$

  /** XML Key: Memory */
  private static final String XMLKEY__MEMORY = "memory"; //$NON-NLS-1$

  /** XML Key: Memory name */
  private static final String XMLKEY__MEMORY_NAME = "name"; //$NON-NLS-1$

  /** XML Key: Memory start/address */
  private static final String XMLKEY__MEMORY_START = "start"; //$NON-NLS-1$

  /** XML Key: Memory size */
  private static final String XMLKEY__MEMORY_SIZE = "size"; //$NON-NLS-1$

  /** XML Key: Memory access */
  private static final String XMLKEY__MEMORY_ACCESS = "access"; //$NON-NLS-1$

  /** XML Key: Cpu core */
  private static final String XMLKEY__CPU_CORE = "cpucore"; //$NON-NLS-1$

  /** XML Key: Fpu */
  private static final String XMLKEY__FPU = "fpu"; //$NON-NLS-1$

  /** XML Key: Startup File */
  private static final String XMLKEY__STARTUPFILE = "startup"; //$NON-NLS-1$
  /**
   * This key is a path rather than one element name, so it selects every file element under
   * excludedFiles.
   */
  private static final String XMLKEY__EXCLUDED_FILES = "excludedFiles/file"; //$NON-NLS-1$

  //================================================================================================================

  public CubeScratchFileV2Parser(File cubeScratchFile) throws IOException, ParserConfigurationException, SAXException {
    super(cubeScratchFile);
  }

  //================================================================================================================

  /** Get the project Path */
  private String getProjectPath() {
    return getStringItemFromRoot(XMLKEY__PROJECT_PATH);
  }

  @Override
  public String getRootProjectName() {
    // Returned exactly as stored, whereas V1 keeps only the last path segment of ProjectName. For
    // example, "ws/Proj" is returned whole here but gives "Proj" in V1.
    return getStringItemFromRoot("ProjectName"); //$NON-NLS-1$
  }

  @Override
  public String getWorkspacePath() {
    // The workspace now comes from the separate ProjectPath item, not from the parent of
    // ProjectName as in V1.
    String projectPath = getProjectPath();
    if (projectPath == null) {
      return null;
    }
    File projectPathFile = new File(projectPath);
    // A relative path such as "ws" is resolved against the process working directory by
    // File.getAbsolutePath.
    return projectPathFile.getAbsolutePath();
  }

  @Override
  public String getProjectNature(String projectName) {
    // The projectName argument is not used: one root-level nature applies to every project in a
    // version-2 file.
    return getStringItemFromRoot(XMLKEY__PROJECT_NATURE);
  }

  @Override
  public String getHeapSize(CubeScratchFileConfig config) {
    return getStringItemFromConfig(config, XMLKEY__HEAP_SIZE);
  }

  @Override
  public String getStackSize(CubeScratchFileConfig config) {
    return getStringItemFromConfig(config, XMLKEY__STACK_SIZE);
  }

  @Override
  public String getStackAddress(CubeScratchFileConfig config) {
    return getStringItemFromConfig(config, XMLKEY__STACK_ADDRESS);
  }

  @Override
  public Set<ScratchMemory> getMemories(CubeScratchFileConfig config) {
    // Returns an empty set when the config has no memory elements, but null as soon as any memory
    // lacks a required attribute.
    Set<ScratchMemory> memorySet = new HashSet<>();

    final String expression = XMLKEY__MEMORIES + "/" + XMLKEY__MEMORY; //$NON-NLS-1$
    NodeList nodeList = getNodeItemsFromConfig(config, expression);
    // Checks each memory node in document order. If a file lists three memories and the second has
    // no "size", the method returns null, and the first memory already added is discarded too.
    for (int i = 0; i < nodeList.getLength(); i++) {
      final NamedNodeMap memoryAttributes = nodeList.item(i).getAttributes();
      String memoryName = null;
      // Memory name
      if (memoryAttributes.getNamedItem(XMLKEY__MEMORY_NAME) != null) {
        // Only the name is read before the checks; the other attribute values are read only once
        // all four are known to exist.
        memoryName = memoryAttributes.getNamedItem(XMLKEY__MEMORY_NAME).getNodeValue();
      }
      if (memoryName == null) {
        return null;
      }
      // Memory access
      if (memoryAttributes.getNamedItem(XMLKEY__MEMORY_ACCESS) == null) {
        return null;
      }
      // Memory size
      if (memoryAttributes.getNamedItem(XMLKEY__MEMORY_SIZE) == null) {
        return null;
      }
      // Memory start
      if (memoryAttributes.getNamedItem(XMLKEY__MEMORY_START) == null) {
        return null;
      }
      // Create a new scratch memory
      try {
        // Values are passed in the order name, access, start, size, which differs from the order
        // of the checks above.
        memorySet.add(new ScratchMemory(memoryName,
                                        memoryAttributes.getNamedItem(XMLKEY__MEMORY_ACCESS).getNodeValue(),
                                        memoryAttributes.getNamedItem(XMLKEY__MEMORY_START).getNodeValue(),
                                        memoryAttributes.getNamedItem(XMLKEY__MEMORY_SIZE).getNodeValue()));
      } catch (IllegalArgumentException e) {
        // The creation of memory object failed
        MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e, String.format(
            UiMessages.MxScratchFileIdeAdapterChecker_UnSupportedMemoryAccessType_Error_Text, e.getMessage()));
      }
    }
    return memorySet;
  }

  @Override
  public String getCpuCore(CubeScratchFileConfig config) {
    return getStringItemFromConfig(config, XMLKEY__CPU_CORE);
  }

  @Override
  public String getFpu(CubeScratchFileConfig config) {
    return getStringItemFromConfig(config, XMLKEY__FPU);
  }

  @Override
  public String getStartupFile(CubeScratchFileConfig config) {
    return getStringItemFromConfig(config, XMLKEY__STARTUPFILE);
  }

  @Override
  public Set<String> getExcludedFileSet(CubeScratchFileConfig config) {
    return getStringSetItemFromConfig(config, XMLKEY__EXCLUDED_FILES);
  }

  // =================================================================================================================
  // =================================================================================================================

  @Override
  @Deprecated
  public String getIcFloc(CubeScratchFileConfig config) {
    // This version always returns null for any config.
    return null;
  }

  @Override
  @Deprecated
  public String getUsedFreeRTOS(CubeScratchFileConfig config) {
    return null;
  }

  @Override
  public boolean isStaticLibraryProject() {
    // Only a case-insensitive "true" gives true. Calling equalsIgnoreCase on the literal also
    // handles a null result, so a missing item, "yes" or "1" all give false.
    String isStaticLibraryProject = getStringItemFromRoot(XMLKEY__STATIC_LIBRARY_PROJECT);
    if ("true".equalsIgnoreCase(isStaticLibraryProject)) { //$NON-NLS-1$
      return true;
    }
    return false;
  }

  @Override
  protected String getRoot() {
    // Same root as version 1; the V3 parser overrides this to point lookups into its own layout.
    return "Project"; //$NON-NLS-1$
  }

  @Override
  public String getIocFileName() {
    // Appends the extension to the root project name; for example, "Proj" becomes "Proj.ioc".
    return getRootProjectName() + ".ioc";
  }
}
