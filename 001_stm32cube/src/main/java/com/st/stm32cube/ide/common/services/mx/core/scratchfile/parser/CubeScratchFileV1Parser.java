package com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser;

import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchCpuCoreSecureModeEnum;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchMemory;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchTargetAdapterEnum;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.ScratchWorkspaceTypeEnum;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Utility class for scratch file - version 1
 */
public class CubeScratchFileV1Parser extends CubeScratchFileVxParserAbstract {

  public CubeScratchFileV1Parser(File cubeScratchFile)
      throws ParserConfigurationException, SAXException, IOException {
    super(cubeScratchFile);
  }

  /** Get the full project name/path */
  private String getFullProjectName() {
    return getStringItemFromRoot("ProjectName"); //$NON-NLS-1$
  }

  @Override
  public String getRootProjectName() {
    String fullProjectName = getFullProjectName();
    if (fullProjectName == null) {
      return null;
    }
    // In version 1 "ProjectName" holds a full path: "/ws/demo" gives root name "demo" here and
    // workspace path "/ws" below. A value with no separator has no parent, so the workspace path
    // is then null.
    File projectRepository = new File(fullProjectName);
    return projectRepository.getName();
  }

  @Override
  public String getWorkspacePath() {
    String fullProjectName = getFullProjectName();
    if (fullProjectName == null) {
      return null;
    }
    File projectRepository = new File(fullProjectName);
    return projectRepository.getParent();
  }

  @Override
  public String getWorkspaceType() {
    // Version 1 was dealing only with 'single project' workspace
    return ScratchWorkspaceTypeEnum.SINGLE_PROJECT.toString();
  }

  @Override
  public String getProjectNature(String projectName) {
    // Version 1 always reports the "C" nature, whatever project name is passed.
    return "C"; //$NON-NLS-1$
  }

  @Override
  public String getHeapSize(CubeScratchFileConfig config) {
    // In version 1 the value is NOT available
    return null;
  }

  @Override
  public String getStackSize(CubeScratchFileConfig config) {
    // In version 1 the value is NOT available
    return null;
  }

  @Override
  public String getStackAddress(CubeScratchFileConfig config) {
    // In version 1 the value is NOT available
    return null;
  }

  /**
   * Missing data is returned as an empty set rather than null, so callers can iterate without a
   * null check.
   */
  @Override
  public Set<ScratchMemory> getMemories(CubeScratchFileConfig config) {
    // In version 1 the value is NOT available
    return new HashSet<>();
  }

  @Override
  public String getCpuCore(CubeScratchFileConfig config) {
    // In version 1 the value is NOT available
    return null;
  }

  @Override
  public String getFpu(CubeScratchFileConfig config) {
    // In version 1 the value is NOT available
    return null;
  }

  @Override
  public Set<String> getExcludedFileSet(CubeScratchFileConfig config) {
    // In version 1 the value is NOT available
    return new HashSet<>();
  }

  @Override
  public String getStartupFile(CubeScratchFileConfig config) {
    // In version 1 the value is NOT available
    return null;
  }

  @Override
  public boolean isStaticLibraryProject() {
    // In version 1 the information is NOT available
    return false;
  }

  @Override
  protected String getRoot() {
    return "Project"; //$NON-NLS-1$
  }

  @Override
  public String getTrustZoneUsage() {
    // Version 1 always reports TrustZone as disabled.
    return ScratchTargetAdapterEnum.TZ_DISABLED.getKey();
  }

  @Override
  public String getSecure(String projectName) {
    // Every project is reported as non-secure, whatever name is passed.
    return ScratchCpuCoreSecureModeEnum.NonSecure.getKey();
  }

  @Override
  public String getIocFileName() {
    // When "ProjectName" is missing, the root project name is null and this yields "null.ioc".
    return getRootProjectName() + ".ioc";
  }
}
