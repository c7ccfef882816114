/*
 * Records which Eclipse projects make up a hierarchical tree and the role of each one, derived
 * from which of its Cpu and CpuCoreMode are null. A null cpu marks the root, a cpu with no core
 * mode marks a per-CPU project, and both set marks an application project. setProject replaces any
 * earlier entry for the same cpu or core mode; the getters scan the entry set to answer role
 * queries. A tree holding a single entry is treated as root-only: that entry is returned as root
 * and no CPU projects are reported. get returns a filtered copy, and deleteAll removes child
 * projects before the root.
 */
package com.st.stm32cube.ide.common.services.project;

import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreSymmetryModeEnum;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

public class HierarchicalProjectTree {
  // ---------------------------------------------------------------------------------------------------------
  private class Project {
    private IProject project;
    private Cpu cpu;
    private CpuCoreMode coreMode;

    private Project() {
    }
    
    public Project(IProject project, CpuCoreMode coreMode) {
      this.project = project;
      this.coreMode = coreMode;
      // With a core mode, the cpu is always derived from coreMode.getCore().getCpu() so the two
      // cannot disagree.
      if (coreMode == null) {
        this.cpu = null;
      } else {
        this.cpu = coreMode.getCore().getCpu();
      }
    }

    public Project(IProject project, Cpu cpu) {
      this.project = project;
      this.coreMode = null;
      this.cpu = cpu;
    }

    public IProject getProject() {
      return project;
    }

    public Cpu getCpu() {
      return cpu;
    }

    public CpuCoreMode getCoreMode() {
      return coreMode;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      // Entries belonging to different tree instances never compare equal, even for the same
      // project and core mode.
      result = prime * result + getEnclosingInstance().hashCode();
      result = prime * result + ((coreMode == null) ? 0 : coreMode.hashCode());
      result = prime * result + ((project == null) ? 0 : project.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      Project other = (Project) obj;
      if (!getEnclosingInstance().equals(other.getEnclosingInstance()))
        return false;
      if (coreMode == null) {
        if (other.coreMode != null)
          return false;
      } else if (!coreMode.equals(other.coreMode))
        return false;
      if (project == null) {
        if (other.project != null)
          return false;
      } else if (!project.equals(other.project))
        return false;
      return true;
    }

    private HierarchicalProjectTree getEnclosingInstance() {
      return HierarchicalProjectTree.this;
    }

  }

  // ---------------------------------------------------------------------------------------------------------
  private Set<Project> projectSet;
  
  // NB: We use a set to avoid duplicated entries
  // ---------------------------------------------------------------------------------------------------------
  public HierarchicalProjectTree() {
    projectSet = new HashSet<Project>();
  }

  // ---------------------------------------------------------------------------------------------------------
  private HierarchicalProjectTree(HierarchicalProjectTree projectTree) {
    this();
    projectSet.addAll(projectTree.projectSet);
  }

  // ---------------------------------------------------------------------------------------------------------
  public void setRootProject(IProject rootProject) {
    // The cast selects the Cpu constructor, giving an entry with both cpu and coreMode null, which
    // is the root marker.
    projectSet.add(new Project(rootProject, (Cpu) null));
  }

  // ---------------------------------------------------------------------------------------------------------
  public void setCpuProject(IProject cpuProject, Cpu cpu) {
    projectSet.add(new Project(cpuProject, cpu));
  }

  // ---------------------------------------------------------------------------------------------------------
  public IProject getRootProject() {
    // With one entry it is returned whatever its cpu, so a lone CPU project is still reported as
    // root.
    if (projectSet.size() == 1) {
      return projectSet.iterator().next().getProject();
    }

    // NB: this is a 'root' project if, not being associated to a 'cpu' or a 'cpu core' (as its peers in the set), 
    //     the 'cpu' is NULL
    for (Project project : projectSet) {
      if (project.getCpu() == null) {
        return project.getProject();
      }
    }

    return null;
  }

  // ---------------------------------------------------------------------------------------------------------
  public Set<IProject> getCpuProjects() {
    Set<IProject> cpuProjectSet = new HashSet<IProject>();
 
    if (projectSet.size() == 1) {
      return cpuProjectSet;
    }

    // NB: this is a 'cpu' project if, being associated to a 'cpu' as well as its peers in the set, 
    //     the 'cpu core' is NULL
    for (Project project : projectSet) {
      // Skips root entries (no cpu) and application entries (core mode set).
      if (project.getCpu() == null || project.getCoreMode() != null) {
        continue;
      }
      cpuProjectSet.add(project.getProject());
    }

    return cpuProjectSet;
  }

  // ---------------------------------------------------------------------------------------------------------
  public IProject getCpuProject(Cpu cpu) {
    if (projectSet.size() == 1) {
      return null;
    }

    // NB: this is the 'cpu' project (the provided one) if, being associated to a 'cpu' as well as its peers in the set, 
    //     the 'cpu core' is NULL
    for (Project project : projectSet) {
      if (project.getCpu() == null) {
        continue;
      }

      // cpu must be non-null once the loop reaches a non-root entry, since equals is called on it.
      if ((project.getCoreMode() == null) && cpu.equals(project.getCpu())) {
        return project.getProject();
      }
    }

    return null;
  }

  // ---------------------------------------------------------------------------------------------------------
  public void setProject(IProject project, Cpu cpu, CpuCoreMode coreMode) {
    // A null project is ignored, and a null cpu routes to setRootProject.
    if (project == null) {
      return;
    }

    if (cpu == null) {
      setRootProject(project);
      return;
    }
    // A core mode that belongs to another cpu is silently rejected, leaving the set unchanged.
    if ((coreMode != null) && !cpu.equals(coreMode.getCore().getCpu())) {
      return;
    }

    Project projectToBeRemoved = null;
    // Finds the entry this call replaces: for a cpu-level call, the entry with the same cpu and no
    // core mode; for a core-mode call, the entry with an equal core mode. Example: setting P2 for
    // core mode M after P1 was set for M removes P1 and adds P2.
    for (Project _project : projectSet) {
      if (coreMode == null) {
        if (_project.getCoreMode() == null) {
          if (cpu.equals(_project.getCpu())) {
            projectToBeRemoved = _project;
            break;
          }
        }
      } else {
        if (coreMode.equals(_project.getCoreMode())) {
          projectToBeRemoved = _project;
          break;
        }
      }
    }
    if (projectToBeRemoved != null) {
      projectSet.remove(projectToBeRemoved);
    }

    // The Project constructor is chosen to match, so a core-mode entry gets its cpu from the core
    // mode.
    if (coreMode == null) {
      projectSet.add(new Project(project, cpu));
    } else {
      projectSet.add(new Project(project, coreMode));
    }
  }

  // ---------------------------------------------------------------------------------------------------------
  public IProject getProject(Cpu cpu, CpuCoreMode coreMode) {
    if (cpu == null) {
      return getRootProject();
    }
    if (coreMode == null) {
      return getCpuProject(cpu);
    }

    // Returns null when the core mode does not belong to the requested cpu, even if an entry for
    // it exists.
    if (coreMode.getCore().getCpu().equals(cpu)) {
      for (Project project : projectSet) {
        if (coreMode.equals(project.getCoreMode())) {
          return project.getProject();
        }
      }
    }

    return null;
  }

  // ---------------------------------------------------------------------------------------------------------
  public Set<IProject> getProjects() {
    Set<IProject> projectSet = new HashSet<IProject>();

    for (Project project : this.projectSet) {
      projectSet.add(project.getProject());
    }

    return projectSet;
  }

  // ---------------------------------------------------------------------------------------------------------
  public Set<IProject> getApplicationProjects() {
    Set<IProject> projectSet = new HashSet<IProject>();

    for (Project project : this.projectSet) {
      // Only entries with both cpu and core mode count as application projects.
      if (project.getCpu() == null || project.getCoreMode() == null) {
        continue;
      }
      projectSet.add(project.getProject());
    }

    return projectSet;
  }

  // ---------------------------------------------------------------------------------------------------------
  public IProject getRichOSApplicationProject() {
    for (Project project : projectSet) {
      if (project.getCpu() == null || project.getCoreMode() == null) {
        continue;
      }
      
      // Picks the first application entry whose cpu core has an A-profile ARM architecture and
      // whose core mode is SMP; order follows HashSet iteration.
      if (!project.getCpu().getCpuCore().getArmArchitecture().isAArchitecture()) {
        continue;
      }
      
      if (!CpuCoreSymmetryModeEnum.SMP.equals(project.getCoreMode().getSymmetryMode())) {
        continue;
      }
      
      return project.getProject();
    }
    
    return null;
  }

  // ---------------------------------------------------------------------------------------------------------
  public boolean deleteAll() {

    // Collects every project except the root, so children are deleted before their root.
    Set<IProject> _projectSet = new HashSet<IProject>();
    for (Project project : projectSet) {
      _projectSet.add(project.getProject());
    }
    _projectSet.remove(getRootProject());
    
    for (IProject project : _projectSet) {
      // Stops at the first failed delete and returns false, leaving any projects not yet
      // processed, including the root, in place.
      if (!ProjectUtilities.deleteProject(project, true)) {
        return false;
      }
    }

    // getRootProject reads the unchanged entry set, so it returns the same root as before the
    // child deletions.
    if (!ProjectUtilities.deleteProject(getRootProject(), true)) {
      return false;
    }

    return true;
  }

  // ---------------------------------------------------------------------------------------------------------
  public HierarchicalProjectTree get(boolean includeNonExisting) {
    HierarchicalProjectTree projectTree = new HierarchicalProjectTree(this);
            
    // NB: delete all non-existing projects, if any.
    Set<Project> uselessProjectSet = new HashSet<Project>();
    // When includeNonExisting is false, entries whose project does not exist in the workspace are
    // dropped from the copy; the original tree is never changed.
    if (includeNonExisting == false) {
      for (Project project : projectTree.projectSet) {
        if (!project.getProject().exists()) {
          uselessProjectSet.add(project);
        }
      }
    }
    projectTree.projectSet.removeAll(uselessProjectSet);
    
    return projectTree;
  }

  // ---------------------------------------------------------------------------------------------------------
  public IProject getParent(IProject project) {
    // Keys each tree project by its OS-form location, then looks up the parent directory of the
    // given project's location. Example: a project at /ws/Root/CM4 resolves to the tree project
    // located at /ws/Root, or null if none is there.
    Map<String, IProject> projectMap = new HashMap<String, IProject>();
    for (Project _project : projectSet) {
      projectMap.put(_project.getProject().getLocation().toOSString(), _project.getProject());
    }
    
    return projectMap.get(new File(project.getLocation().toOSString()).getParent());
  }

  // ---------------------------------------------------------------------------------------------------------
  public Cpu getCpu(IProject project) {
    for (Project _project : projectSet) {
      // Root entries carry a null cpu and are skipped, so a project present only as root yields
      // null.
      if (project.equals(_project.getProject()) && (_project.getCpu() != null)) {
        return _project.getCpu();
      }
    }
    return null;
  }

  // ---------------------------------------------------------------------------------------------------------
  public Mcu getMcu() {
    // Takes the Mcu from the first entry that has a cpu, so all CPU entries are assumed to share
    // one MCU.
    for (Project _project : projectSet) {
      if (_project.getCpu() != null) {
        return _project.getCpu().getMcu();
      }
    }
    return null;
  }
}
