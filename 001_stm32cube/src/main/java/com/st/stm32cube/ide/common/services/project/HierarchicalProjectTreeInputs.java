/*
 * Holds the inputs for building a hierarchical project tree. These are the target, the MCU and
 * board derived from it, repository, name, language, structure and source nature, plus the core
 * modes, and per-project maps of linked files and files to drop. The full constructor stores its
 * arguments and then calls setTargetDetails. That method reads the target and both disable flags,
 * so it must run last. It fills in the MCU, the board and, when none were given, default core
 * modes. Callers then add linked or useless files per project and read them back per project, as a
 * union, or as the links shared across projects.
 */
package com.st.stm32cube.ide.common.services.project;

import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetPart;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;
import com.st.stm32cube.ide.mcu.targetadapter.core.DefaultCpuCoreModesGeneratorFactory;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

public class HierarchicalProjectTreeInputs {
  private ITargetPart target;
  private Mcu mcu;
  private Board board;
  private String projectRepository;
  private String projectName;
  private ProjectLanguageEnum language;
  private ProjectStructureEnum structure;
  private ProjectInputs.ProjectSourceNatureEnum sourceNature;
  private Set<CpuCoreMode> coreModes;
  /**
   * Per project, maps a source file to its destination string for linking.
   */
  private Map<IProject, Map<File, String>> linkedFileResources;
  private Map<IProject, Set<File>> uselessFileResources;
  private boolean isTargetTrustZoneDisabled;
  private boolean isTargetMultiCpuDisabled;
  /**
   * Defaults to true in the public constructors and can only be changed through
   * setUnderRootProjectModeEnable.
   */
  private boolean isUnderRootProjectMode;

  // ---------------------------------------------------------------------------------------------------------
  private HierarchicalProjectTreeInputs() {
  }

  // ---------------------------------------------------------------------------------------------------------
  public HierarchicalProjectTreeInputs(String projectRepository, String projectName, ITargetObject target,
                                         boolean trustZoneDisable, boolean targetMultiCpuDisabled) {

    // Null language, source nature, core modes and structure mean the structure becomes Basic and
    // the core modes come from the defaults generator.
    this(projectRepository, projectName, target, null, null, null, null, trustZoneDisable, targetMultiCpuDisabled);
  }
  
  // ---------------------------------------------------------------------------------------------------------
  public HierarchicalProjectTreeInputs(String projectRepository, String projectName, ITargetObject target,
                                         ProjectLanguageEnum language, ProjectInputs.ProjectSourceNatureEnum sourceNature,
                                         Set<CpuCoreMode> coreModes, ProjectStructureEnum structure,
                                         boolean targetTrustZoneDisabled, boolean targetMultiCpuDisabled) {

    this.projectRepository = projectRepository;
    this.projectName = projectName;
    this.target = target;

    this.language = language;
    this.sourceNature = sourceNature;

    this.structure = structure;
    // A null structure falls back to ProjectStructureEnum.Basic.
    if (structure == null) {
      this.structure = ProjectStructureEnum.Basic;
    }

    // Copies into a new set so later additions do not touch the caller's set; null yields an empty
    // set that setTargetDetails then fills.
    this.coreModes = new HashSet<CpuCoreMode>();
    if (coreModes != null) {
      this.coreModes.addAll(coreModes);
    }

    this.linkedFileResources = new HashMap<IProject, Map<File,String>>();
    this.uselessFileResources = new HashMap<IProject, Set<File>>();

    // These flags must be set before setTargetDetails, which passes them to the defaults
    // generator.
    this.isTargetTrustZoneDisabled = targetTrustZoneDisabled;
    this.isTargetMultiCpuDisabled = targetMultiCpuDisabled;
    this.isUnderRootProjectMode = true;

    setTargetDetails();
  }

  // ---------------------------------------------------------------------------------------------------------
  private void setTargetDetails() {
    // A Board target supplies both board and MCU; an Mcu target supplies only the MCU, and the
    // board is then built by wrapping it in new Board(mcu).
    if (this.target instanceof Board) {
      this.board = (Board) target;
      this.mcu = this.board.getMcu();
    }
    if (this.target instanceof Mcu) {
      this.mcu = (Mcu) target;
    }
    
    if ((this.board == null) && (this.mcu != null)) {
      this.board = new Board(this.mcu);
    }
    
    // Defaults are generated only when no core modes were passed in, so explicit core modes are
    // never merged with defaults.
    if (this.coreModes.isEmpty()) {
      this.coreModes.addAll(DefaultCpuCoreModesGeneratorFactory.createDefaultCpuCoreModesGenerator(this.mcu).
                              getDefaults(this.isTargetTrustZoneDisabled, this.isTargetMultiCpuDisabled));
    }
  }


  public String getProjectRepository() {
    return projectRepository;
  }

  public String getProjectName() {
    return projectName;
  }

  public Mcu getMcu() {
    return mcu;
  }

  public Board getBoard() {
    return board;
  }

  public ITargetPart getTarget() {
    return target;
  }

  public ProjectLanguageEnum getLanguage() {
    return language;
  }

  public ProjectStructureEnum getStructure() {
    return structure;
  }

  public Set<CpuCoreMode> getCoreModes() {
    return coreModes;
  }

  public ProjectInputs.ProjectSourceNatureEnum getsourceNatureId() {
    return sourceNature;
  }

  // ---------------------------------------------------------------------------------------------------------
  public void addUselessFile(IProject project, File uselessFile) {
    // Creates the project's set on first use; adding the same file twice keeps one copy.
    if (!this.uselessFileResources.containsKey(project)) {
      this.uselessFileResources.put(project, new HashSet<File>());
    }
    this.uselessFileResources.get(project).add(uselessFile);
  }

  // ---------------------------------------------------------------------------------------------------------
  public void addUselessFiles(Map<IProject, Set<File>> uselessFiles) {
    for (IProject project : uselessFiles.keySet()) {
      if (!this.uselessFileResources.containsKey(project)) {
        this.uselessFileResources.put(project, new HashSet<File>());
      }
      // Merges into any files already recorded for that project rather than replacing them.
      this.uselessFileResources.get(project).addAll(uselessFiles.get(project));
    }
  }

  // ---------------------------------------------------------------------------------------------------------
  public void addLinkedFile(IProject project, File srcFile, String dest) {
    if (!this.linkedFileResources.containsKey(project)) {
      this.linkedFileResources.put(project, new HashMap<File, String>());
    }
    // A later call with the same project and source file replaces the earlier destination.
    this.linkedFileResources.get(project).put(srcFile, dest);
  }

  // ---------------------------------------------------------------------------------------------------------
  public void addLinkedFiles(Map<IProject, Map<File, String>> linkedFiles) {
    for (IProject project : linkedFiles.keySet()) {
      if (!this.linkedFileResources.containsKey(project)) {
        this.linkedFileResources.put(project, new HashMap<File, String>());
      }
      // putAll merges, so for a source file already present the incoming destination wins.
      this.linkedFileResources.get(project).putAll(linkedFiles.get(project));
    }
  }

  // ---------------------------------------------------------------------------------------------------------
  public Set<File> getUselessFileResources() {
    // Union of the useless files over all projects, in a new set.
    Set<File> uselessLinkedSet = new HashSet<File>();
    for (IProject project : uselessFileResources.keySet()) {
      uselessLinkedSet.addAll(uselessFileResources.get(project));
    }
    return uselessLinkedSet;
  }

  // ---------------------------------------------------------------------------------------------------------
  public Set<File> getUselessFileResources(IProject project) {
    if (!this.uselessFileResources.containsKey(project)) {
      return new HashSet<File>();
    }
    // Returns the stored set itself, so changes made by the caller change this object; a missing
    // project gets a fresh empty set that is not stored.
    return this.uselessFileResources.get(project);
  }

  // ---------------------------------------------------------------------------------------------------------
  public Map<File, String> getCommonLinkedFileResources() {

    // Returns the source files linked in at least two projects. It first collects the files linked
    // in only one project, then merges all links and removes those. Example: A links f1 and f2, B
    // links f2; the unshared map is {f1}, the merge is {f1, f2}, and the result is {f2}. When
    // projects give different destinations, the one kept depends on HashMap iteration order.
    Map<File, String> unSharedLinkedMap = new HashMap<File, String>();
    for (IProject project : this.linkedFileResources.keySet()) {
      for (File srcFile : this.linkedFileResources.get(project).keySet()) {
        boolean isShared = false;
        for (IProject _project : this.linkedFileResources.keySet()) {
          if (!_project.equals(project) && this.linkedFileResources.get(_project).containsKey(srcFile)) {
            isShared = true;
            break;
          }
        }
        if (!isShared) {
          unSharedLinkedMap.put(srcFile, this.linkedFileResources.get(project).get(srcFile));
        }
      }
    }
    
    Map<File, String> commmonLinkedMap = new HashMap<File, String>();
    for (IProject project : this.linkedFileResources.keySet()) {
      for (File srcFile : this.linkedFileResources.get(project).keySet()) {
        commmonLinkedMap.put(srcFile, this.linkedFileResources.get(project).get(srcFile));
      }
    }
    for (File file : unSharedLinkedMap.keySet()) {
      commmonLinkedMap.remove(file);
    }
    
    return commmonLinkedMap;
  }

  // ---------------------------------------------------------------------------------------------------------
  public Map<File, String> getLinkedFileResources(IProject project) {
    if (!this.linkedFileResources.containsKey(project)) {
      return new HashMap<File, String>();
    }
    // Returns the stored map itself, not a copy; an unknown project gets a new empty map.
    return this.linkedFileResources.get(project);
  }

  // ---------------------------------------------------------------------------------------------------------
  boolean isTargetTrustZoneDisabled() {
    return this.isTargetTrustZoneDisabled;
  }

  // ---------------------------------------------------------------------------------------------------------
  boolean isTargetMultiCpuDisabled() {
    return this.isTargetMultiCpuDisabled;
  }

  // ---------------------------------------------------------------------------------------------------------
  public boolean isUnderRootProjectMode() {
    return this.isUnderRootProjectMode;
  }

  // ---------------------------------------------------------------------------------------------------------
  public void setUnderRootProjectModeEnable(boolean underRootProjectModeEnable) {
    this.isUnderRootProjectMode = underRootProjectModeEnable;
  }
}
