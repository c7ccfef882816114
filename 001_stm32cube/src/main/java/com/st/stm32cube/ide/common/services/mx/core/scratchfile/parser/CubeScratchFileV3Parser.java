package com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.utils.files.FileUtils;
import com.st.stm32cube.ide.common.services.mx.MxIdeServicesPlugin;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Utility class for scratch file - version 3
 * <ul>
 * <li>Extends the version 2 parser with multi-project handling
 * </ul>
 */
public class CubeScratchFileV3Parser extends CubeScratchFileV2Parser {

  //================================================================================================================
  // XLM ROOT ELEMENTS KEYS

  /** XML Key: ScratchFile */
  private static final String XMLKEY__SCRATCHFILE = "ScratchFile"; //$NON-NLS-1$

  /** XML Key: Workspace */
  private static final String XMLKEY__WORKSPACE = "Workspace"; //$NON-NLS-1$

  /** XML Key: Workspace path */
  private static final String XMLKEY__WORKSPACE_PATH = "WorkspacePath"; //$NON-NLS-1$

  /** XML Key: Workspace type */
  private static final String XMLKEY__WORKSPACE_TYPE = "WorkspaceType"; //$NON-NLS-1$

  /** XML Key: .ioc file name */
  private static final String XMLKEY__IOCFILENAME = "IocFile"; //$NON-NLS-1$

  //================================================================================================================

  /** XML Key: Trust Zone Usage */
  private static final String XMLKEY_TRUSTZONEUSAGE = "TrustZone"; //$NON-NLS-1$

  /** XML Key: Trust Zone Library Name */
  private static final String XMLKEY__TRUSTZONELIBRARYNAME = "TrustZoneLibName"; //$NON-NLS-1$

  /** XML Key: Secure Mode */
  private static final String XMLKEY_SECUREMODE = "Secure"; //$NON-NLS-1$

  /** XML Key: Main Source Repository */
  private static final String XMLKEY__MAINSOURCESREPOSITORY = "mainSourceRepo"; //$NON-NLS-1$

  /** XML Key: Source Structure */
  private static final String XMLKEY__SOURCESSTRUCTURE = "sourceStructure"; //$NON-NLS-1$

  /** XML Key: Trust Zone Library Path */
  private static final String XMLKEY__EXEPATH = "ExePath"; //$NON-NLS-1$

  /** XML Key: Link Setting */
  private static final String XMLKEY__LINKERSETINGS = "LinkSettings"; //$NON-NLS-1$

  /** XML Key: Linker additional libraries */
  private static final String XMLKEY__LINKERADDITIONALLIBRARIES = "LinkAdditionalLibs"; //$NON-NLS-1$

  /** XML Key: Linker file */
  private static final String XMLKEY__LINKERFILE = "LinkerFile"; //$NON-NLS-1$

  /** XML Key: Manifest Version */
  private static final String XMLKEY_MANIFESTVERSION = "ManifestVersion"; //$NON-NLS-1$

  /** XML Key: Device Tree Repository */
  private static final String XMLKEY_DEVICETREEREPOSITORY = "DeviceTree"; //$NON-NLS-1$


  /**
   * Constructor
   *
   * @param cubeScratchFile The scratch file
   */
  public CubeScratchFileV3Parser(File cubeScratchFile)
      throws IOException, ParserConfigurationException, SAXException {
    super(cubeScratchFile);
  }

  //================================================================================================================

  /** Get the project Path */
  private String getProjectPath() {
    // Version 3 stores the location in "WorkspacePath" under the workspace root instead of
    // "ProjectPath". The private V2 method of the same name is not overridden, which is why
    // getWorkspacePath is redefined below.
    return getStringItemFromRoot(XMLKEY__WORKSPACE_PATH);
  }

  @Override
  public String getWorkspacePath() {
    String projectPath = getProjectPath();
    if (projectPath == null) {
      return null;
    }
    File projectPathFile = new File(projectPath);
    return projectPathFile.getAbsolutePath();
  }

  @Override
  public String getWorkspaceType() {
    return getStringItemFromRoot(XMLKEY__WORKSPACE_TYPE);
  }

  @Override
  protected String getRoot() {
    // Every root-relative lookup inherited from the earlier parsers, such as "ProjectName" or
    // "StaticLibraryProject", now resolves under ScratchFile/Workspace.
    return XMLKEY__SCRATCHFILE + "/" + XMLKEY__WORKSPACE; //$NON-NLS-1$
  }

  /*
   * HANDLING for multi-project
   */

  /**
   * Get the value of the element 'itemXPathExpressionSuffix' inside the node of the project 'projectName'.
   *
   * @param projectName              The name of the project
   * @param itemXPathExpressionSuffix The XPath expression for element 'itemName'
   * @return The String value
   */
  @SuppressWarnings("null")
  protected String getStringItemFromProject(String projectName, String itemXPathExpressionSuffix) {
    // Get project node
    Node projectNode = getProjectNode(projectName);
    // Null here means the project node was not found. A missing element inside an existing project
    // evaluates to an empty string, not null.
    if (projectNode == null) {
      return null;
    }
    // Get requested value into project node
    String expression = itemXPathExpressionSuffix;
    String value = null;
    try {
      // The suffix is evaluated relative to the project node, so it must be a relative path.
      value = (String) xpath.evaluate(expression, projectNode, XPathConstants.STRING);
    } catch (XPathExpressionException e) {
      MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
    }
    return value;
  }

  /**
   * Get the value of the element 'itemXPathExpressionSuffix' inside the node of the project 'project'.
   *
   * @param project                   The project
   * @param itemXPathExpressionSuffix The XPath expression for element 'itemName'
   * @return The Boolean value
   */
  @SuppressWarnings("null")
  protected Boolean getBooleanItemFromProject(String project, String itemXPathExpressionSuffix) {
    // Get project node
    Node projectNode = getProjectNode(project);
    if (projectNode == null) {
      return null;
    }
    // Get requested value into project node
    String expression = itemXPathExpressionSuffix;
    Boolean value = null;
    try {
      // A missing element evaluates to "" and yields FALSE. Null is returned only for an unknown
      // project or an invalid expression.
      value = Boolean.parseBoolean((String) xpath.evaluate(expression, projectNode, XPathConstants.STRING));
    } catch (XPathExpressionException e) {
      MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
    }
    return value;
  }

  /**
   * Retrieve the set of string elements to which the XPath expression evaluates inside the node of the project.
   *
   * @param project                   The project
   * @param itemXPathExpressionSuffix The XPath expression of the item
   * @return the Set of String, or null when the project node is not found
   */
  @SuppressWarnings("null")
  protected Set<String> getStringSetItemFromProject(String project, String itemXPathExpressionSuffix) {
    // Get project node
    Node projectNode = getProjectNode(project);
    if (projectNode == null) {
      return null;
    }
    // Get all requested values into project node
    Set<String> stringSet = new HashSet<>();
    String expression = itemXPathExpressionSuffix;
    NodeList nodeList = null;
    try {
      // An invalid expression throws before the loop, so an empty set is returned. Entries with
      // the same text content collapse into one.
      nodeList = (NodeList) xpath.evaluate(expression, projectNode, XPathConstants.NODESET);
      for (int i = 0; i < nodeList.getLength(); i++) {
        stringSet.add(nodeList.item(i).getTextContent());
      }
    } catch (XPathExpressionException e) {
      MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
    }
    return stringSet;
  }

  /**
   * Return all projects name
   *
   * @return The projects name
   */
  @Override
  public Set<String> getProjects() {
    // Resolves to ScratchFile/Workspace/Project/ProjectName, one entry per project.
    return getStringSetItemFromRoot("Project/ProjectName"); //$NON-NLS-1$
  }

  /**
   * Return all configurations as Project Name, Configuration Name
   * 
   * @return A set of {@link CubeScratchFileConfig}
   */
  @SuppressWarnings("nls")
  @Override
  public Set<CubeScratchFileConfig> getConfigs() {
    Set<CubeScratchFileConfig> configSet = new HashSet<>();

    // Project list
    Set<String> projectSet = getProjects();

    for (String projectName : projectSet) {
      // Config name list
      Set<String> configNameSet = new HashSet<>();
      // Selects the config names of the Project whose ProjectName child equals projectName
      // exactly. A config name used by several projects still yields one config per project,
      // because each config is paired with its project name.
      configNameSet.addAll(getStringSetItemFromRoot(
          "Project[ProjectName=\"" + projectName + "\"]" + "/" + "configs" + "/" + "config" + "/" + "name"));
      // Config
      for (String configName : configNameSet) {
        configSet.add(new CubeScratchFileConfig(projectName, configName));
      }
    }
    return configSet;
  }

  /**
   * Retrieve the config node
   *
   * @param config Configuration
   * @return The «config» node
   */
  @SuppressWarnings({ "null", "nls" })
  @Override
  protected Node getConfigNode(CubeScratchFileConfig config) {
    // The expression is absolute from the document root, e.g.
    // /ScratchFile/Workspace/Project[ProjectName="app"]/configs/config[name="Debug"]. It returns
    // null when no config matches. After an expression error the method logs and returns null.
    try {
      String configName = config.getConfigName();
      String projectName = config.getProjectName();
      // Build the XPath expression
      final String expression = "/" + getRoot() + "/" + "Project" + "[" + "ProjectName" + "=\"" + projectName
          + "\"]" + "/" + "configs" + "/" + "config" + "[" + "name" + "=\"" + configName + "\"]";
      // Evaluate
      return (Node) xpath.evaluate(expression, root, XPathConstants.NODE);
    } catch (XPathExpressionException e) {
      MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
    }

    return null;
  }

  // =================================================================================================================
  // =================================================================================================================

  /** {@inheritDoc} */
  @Override
  public String getRootProjectName() {
    // In version 3 the root project name is derived from the "IocFile" entry instead of
    // "ProjectName".
    return FileUtils.stripExtension(getIocFileName());
  }

  @Override
  public Set<String> getFilesToRemove(CubeScratchFileConfig config) {
    Set<String> fileSet = new HashSet<>();
    Set<String> result = getStringSetItemFromProject(config.getProjectName(), "filestoremove/file/name"); //$NON-NLS-1$
    // A project that the file does not hold has no file to remove.
    if (result == null) {
      return fileSet;
    }
    for (String file : result) {
      // An entry that exists relative to the workspace path is made absolute: "/ws" plus
      // "Core/a.c" gives "/ws/Core/a.c". Any other entry is kept verbatim, so a relative path that
      // does not exist yet stays relative.
      if (new File(getWorkspacePath(), file).exists()) {
        // relative path => build the absolute one
        fileSet.add(new File(getWorkspacePath(), file).getAbsolutePath());
      } else {
        // absolute path => use it as it is
        fileSet.add(file);
      }
    }
    return fileSet;
  }

  @Override
  public String getProjectNature(String projectName) {
    return getStringItemFromProject(projectName, XMLKEY__PROJECT_NATURE);
  }

  @Override
  public String getTrustZoneUsage() {
    String trustZoneUsage = getStringItemFromRoot(XMLKEY_TRUSTZONEUSAGE);
    // An empty value is reported as null, so callers see a single "absent" value.
    return trustZoneUsage.isEmpty() ? null : trustZoneUsage;
  }

  @Override
  public String getTrustZoneLibrary(CubeScratchFileConfig config) {
    // The library name is read from the LinkSettings element of the selected config.
    return getStringItemFromConfig(config,
                                   XMLKEY__LINKERSETINGS + "/" + XMLKEY__TRUSTZONELIBRARYNAME); //$NON-NLS-1$
  }

  @Override
  public String getTrustZoneLibraryPath(CubeScratchFileConfig config) {
    return getStringItemFromConfig(config, XMLKEY__EXEPATH);
  }

  @Override
  public String getSecure(String projectName) {
    String secure = getStringItemFromProject(projectName, XMLKEY_SECUREMODE);
    // An empty Secure element, or a project that the file does not hold, is reported as null.
    return (secure == null || secure.isEmpty()) ? null : secure;
  }

  // ====================================================================================
  @Override
  public String getMainSourceRepository(CubeScratchFileConfig config) {
    String mainRepository = getStringItemFromConfig(config, XMLKEY__MAINSOURCESREPOSITORY);
    // An empty value is reported as null, matching the "may be null" contract.
    return mainRepository.isEmpty() ? null : mainRepository;
  }

  @Override
  public String getSourceStructure(CubeScratchFileConfig config) {
    String structure = getStringItemFromConfig(config, XMLKEY__SOURCESSTRUCTURE);
    return structure.isEmpty() ? null : structure;
  }

  @Override
  public Set<String> getLinkerScriptFiles(CubeScratchFileConfig config) {
    // One entry per LinkerFile element under the config's LinkSettings. Entries with the same text
    // collapse into one.
    return getStringSetItemFromConfig(config, XMLKEY__LINKERSETINGS + "/" + XMLKEY__LINKERFILE); //$NON-NLS-1$
  }

  @Override
  public Set<String> getLinkerAdditionalLibraries(CubeScratchFileConfig config) {
    return getStringSetItemFromConfig(config,
                                      XMLKEY__LINKERSETINGS + "/" + XMLKEY__LINKERADDITIONALLIBRARIES); //$NON-NLS-1$
  }

  @Override
  public String getIocFileName() {
    return getStringItemFromRoot(XMLKEY__IOCFILENAME);
  }

  // ====================================================================================

  @Override
  public String getManifestVersion() {
    String manifestVersion = null;
    // The first project, in the iteration order of getProjects(), with a non-empty value wins.
    // Null means no project defines one.
    for (String projectName : getProjects()) {
      manifestVersion = getStringItemFromProject(projectName, XMLKEY_MANIFESTVERSION);
      if (manifestVersion != null && !manifestVersion.isEmpty()) {
        return manifestVersion;
      }
    }
    return null;
  }

  @Override
  public String getDeviceTreeRepository() {
    String deviceTreeRepoPath = null;
    // Same rule as the manifest version: the first non-empty value across projects is returned,
    // otherwise null.
    for (String projectName : getProjects()) {
      deviceTreeRepoPath = getStringItemFromProject(projectName, XMLKEY_DEVICETREEREPOSITORY);
      if (deviceTreeRepoPath != null && !deviceTreeRepoPath.isEmpty()) {
        return deviceTreeRepoPath;
      }
    }
    return null;
  }


}
