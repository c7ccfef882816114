/*
 * Read-only view of the primary inputs that drive project setup: the root project's name,
 * repository and workspace, the target MCU and board, the TrustZone and multi-CPU flags, and
 * settings keyed by a primary-inputs config name. Per-config values are read by passing the same
 * name to each getter. The link script update, for example, takes a name, calls getCoreMode to
 * find the owning project in a tree, and then reads heap, stack and memories for that name. Sizes
 * and addresses come back as text and are parsed by the caller.
 */
package com.st.stm32cube.ide.common.services.adapted.core.primaryinputs;

import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.ide.common.services.project.ProjectStructureEnum;
import com.st.stm32cube.ide.mcu.build.setup.BuildOptimizationLevelEnum;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.productdb.core.Memory;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;

public interface IPrimaryInputsIdeAdapter {
	public String getRootProjectName();
	public String getRootProjectRepository();
	public String getWorkspacePath();
	public Set<String> getFilesToRemove(final String primaryInputsConfigName);
	public Map<String, String> getSourceEntries(final String primaryInputsConfigName);
	public Set<String> getSourceEntriesToRemove(final String primaryInputsConfigName);
	public Set<String> getAIncludesToRemove(final String primaryInputsConfigName);
	public Set<String> getCIncludesToRemove(final String primaryInputsConfigName);
	public Set<String> getLinkedLibrariesToRemove(final String primaryInputsConfigName);
	public Set<String> getConfigs();
	public Mcu getMcu();
	/**
	 * May return null. The link script update then builds a Board from getMcu instead.
	 */
	public Board getBoard();
	/**
	 * A null or empty set means no internal memories are added to the link script inputs.
	 */
	public Set<Memory> getMemories(final String primaryInputsConfigName);
	public Set<String> getADefinesToRemove(final String primaryInputsConfigName);
	public Set<String> getCDefinesToRemove(final String primaryInputsConfigName);
	public Set<String> getADefines(final String primaryInputsConfigName);
	public Set<String> getCDefines(final String primaryInputsConfigName);
	public Collection<String> getAIncludes(final String primaryInputsConfigName) throws CoreException;
	public Collection<String> getCIncludes(final String primaryInputsConfigName) throws CoreException;
	/**
	 * Returned as text. The link script update treats null or empty as unset and parses any other
	 * value with Integer.decode, as it also does for the stack size and stack address.
	 */
	public String getHeapSize(final String primaryInputsConfigName);
	public String getStackSize(final String primaryInputsConfigName);
	public String getStackAddress(final String primaryInputsConfigName);
	public Set<String> getExcludedFileSet(final String primaryInputsConfigName) throws CoreException;
	public String getStartupFile(final String primaryInputsConfigName);
	public Map<String, String> getLinkedFiles(final String primaryInputsConfigName);
	public Collection<String> getLinkedLibraries(final String primaryInputsConfigName) throws CoreException;
	public Set<String> getLinkedSecureAdditionalObjects(final String secureConfigName, final String primaryInputsConfigName);
	public ProjectLanguageEnum getProjectLanguage();
	public BuildSetupUtilities.BuildType getProjectBuildType();
	public String getCmsisRepository();
	public String getReferenceHalDriversRepository();
	/**
	 * The link script update and the tree matcher call getCore().getCpu() on the result without a
	 * null check, so every name they pass needs a non-null core mode.
	 */
	public CpuCoreMode getCoreMode(final String primaryInputsConfigName);
	public BuildOptimizationLevelEnum getOptimizationLevel(final String primaryInputsConfigName);
	public boolean isDebugBuildConfigOptimizationForced(final String primaryInputsConfigName);
	public ProjectStructureEnum getProjectStructure();
	
	/**
	 * Both flags express "disabled", so callers that need an "enabled" value must negate them, as
	 * the link script generator call does for TrustZone.
	 */
	public boolean isTargetTrustZoneDisabled();
	public boolean isTargetMultiCpuDisabled();
	
	 public String getSecureLibrary(final String primaryInputsConfigName);
	 public boolean isUnderRootProjectMode();
	 public File getIocFile();
	 public String getInFlashLinkScriptFile(final String primaryInputsConfigName);
	 public String getInRamLinkScriptFile(final String primaryInputsConfigName);
	 public String getManifestVersion(); 
	 public File getDeviceTreeRepository();
}
