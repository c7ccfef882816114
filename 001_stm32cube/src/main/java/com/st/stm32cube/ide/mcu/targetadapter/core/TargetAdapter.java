package com.st.stm32cube.ide.mcu.targetadapter.core;

import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;

/**
 * Static helpers. A feature counts as in use when the target or Cpu supports it and the project
 * does not carry the matching disable nature.
 */
public class TargetAdapter {

  /**
   * Check if the TrustZone feature is supported and used by this MCU and
   * if its usage is not disabled in the specified project
   * (the projectNature that corresponds to all disabled features does not exist for this project).
   *
   * @param target
   *          : the ITargetObject reference on which the TrustZone usage/configuration must be checked.
   *          Cannot be null.
   * @param project
   *          : The project from which the TrustZone Feature disable project nature must
   *          be read if it exists.
   *          An existing project is required, but some nature buildable projects may not exist
   *          even when targeted for a build. Thus a null value is allowed.
   * @return boolean value true if TrustZone feature is supported, used and enabled for this target and project,
   *         false otherwise
   */
  public static boolean isTrustZoneUsage(IProject project,
      ITargetObject target) {

    // Hardware support is checked first, so the project description is read only for targets that
    // support TrustZone.
    if (!target.isTrustZoneSupported()) {
      return false;
    }

    // A null, closed or missing project has no readable natures, so TrustZone then counts as used
    // whenever it is supported.
    if (!isTrustZoneUsed(project)) {
      return false;
    }

    return true;
  }

  /**
   * Check if the TrustZone feature is supported and used by this Cpu and
   * if its usage is not disabled in the specified project
   * (the projectNature that corresponds to all disabled features does not exist for this project).
   *
   * @param cpu
   *          : the Cpu reference on which the TrustZone usage/configuration must be checked. Cannot be null.
   * @param project
   *          : The project from which the TrustZone Feature disable project nature must
   *          be read if it exists.
   *          An existing project is required, but some nature buildable projects may not exist
   *          even when targeted for a build. Thus a null value is allowed.
   * @return boolean value true if TrustZone feature is supported, used and enabled for this target and project,
   *         false otherwise
   */
  public static boolean isTrustZoneUsage(IProject project,
      Cpu cpu) {

    // Same rule as the target overload, but support is read per Cpu. On a multi-CPU target the
    // results can therefore differ between CPUs.
    if (!cpu.isTrustZoneSupported()) {
      return false;
    }

    if (!isTrustZoneUsed(project)) {
      return false;
    }

    return true;
  }

  /**
   * @param project
   *          the project in scope
   * @return true if TrustZone is used in the specified project.
   */
  private static boolean isTrustZoneUsed(IProject project) {
    // Usage is opt-out: TrustZone is considered used unless the project carries this nature.
    if (hasProjectNature(project, "com.st.stm32cube.ide.mcu.MCUEndUserDisabledTrustZoneProjectNature")) {
      return false;
    }
    return true;
  }

  /**
   * Check if the MultiCpu feature is supported simultaneously by too many Cores for this
   * MCU and its usage is not disabled in the specified project
   * (the projectNature that corresponds to all disabled features does not exist for this project).
   *
   * @param target
   *          : the ITargetObject reference on which the MultiCpu feature must be checked.
   *          Cannot be null.
   * @param project
   *          : The project from which the MultiCpu feature disable project nature must
   *          be read if it exists.
   *          An existing project is required, but some nature buildable projects may not exist
   *          even when targeted for a build. Thus a null value is allowed.
   * @return boolean value true if MultiCpu feature is supported and enabled for this target and project,
   *         false otherwise
   */
  public static boolean isMultiCpuUsage(IProject project,
      ITargetObject target) {

    // Checked before the project, so single-CPU targets always give false, whatever natures the
    // project has.
    if (!target.isMultiCpu()) {
      return false;
    }

    if (!isMultiCpuUsed(project)) {
      return false;
    }

    return true;
  }
  
  
  private static boolean isMultiCpuUsed(IProject project) {
    // Opt-out as for TrustZone: multi-CPU counts as used unless this nature is present.
    if (hasProjectNature(project, "com.st.stm32cube.ide.mcu.MCUEndUserDisabledMultiCpuProjectNature")) {
      return false;
    }
    return true;
  }

  /**
   * Check if the specified project has a project nature that specifies which features are disabled.
   * @param project : the project to check for the disabled nature. Can be null.
   * @param projectNature : the nature to search for in the project.
   * @return true if the nature exists for this project, false otherwise.
   */
  private static boolean hasProjectNature(IProject project,
      String projectNature) {
    if (project == null) {
      return false;
    }
    // A null or empty nature name never matches, so the feature it would disable stays enabled.
    if ((projectNature == null) || (projectNature.isEmpty())) {
      return false;
    }
    
    try {
      IProjectDescription description = project.getDescription();
      for (String nature : description.getNatureIds()) {
        // The comparison ignores case, so a nature id that differs only in letter case still
        // counts as present.
        if (nature.equalsIgnoreCase(projectNature)) {
          return true;
        }
      }
    } catch (CoreException e) {
      // Thrown when the project is closed or does not exist: treat as nature not present
      return false;
    }
    
    return false;
  }
  
}
