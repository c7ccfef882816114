package com.st.stm32cube.ide.mcu.linker.core.engine;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.common.utils.files.FileUtils;
import com.st.stm32cube.common.utils.metadata.ProjectMetadataUtils;
import com.st.stm32cube.common.utils.metadata.registry.MCUUtilsRegistry;
import com.st.stm32cube.ide.mcu.linker.MCULinkerPlugin;
import com.st.stm32cube.ide.mcu.linker.UiMessages;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Memory;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class MxULinkScriptGeneratorAbstract implements IMxULinkScriptGenerator
{
	private static String LINKERSCRIPT_INRAM_FILE_SUFFIX = "_RAM.ld";
	private static String LINKERSCRIPT_INFLASH_FILE_SUFFIX = "_FLASH.ld";

	// ====================================================================================================
	// ==> ATTRIBUTES
	// ====================================================================================================
	protected IProject	project;
	protected Board	board;

	private static final String PROJECT_METADATA_KEY__LINKERSCRIPT_CHECKSUM = "Analytics.LinkerScript.Checksum";

	// ====================================================================================================
	// ==> CONSTRUCTORS
	// ====================================================================================================
	@SuppressWarnings("unused")
	private MxULinkScriptGeneratorAbstract() {}

	public MxULinkScriptGeneratorAbstract(IProject project, Board board)
	{
		this.project = project;
		this.board = board;
	}

	
	// ====================================================================================================
	// ==> PUBLIC METHODS
	// ====================================================================================================
	@Override
	public String getLinkScript(boolean isAllInRam, CpuCoreMode coreMode)
	{
		// Returns an Eclipse variable path, e.g. "${workspace_loc:/${ProjName}/ABC_FLASH.ld}" for
		// MCU name "abc".
		return new StringBuilder("${workspace_loc:/${ProjName}/").append(getLinkScriptFileName(isAllInRam, coreMode)).append("}").toString();
	}


	@Override
	public String getLinkScriptFileName(boolean isAllInRam, CpuCoreMode coreMode)
	{
		// The upper-cased MCU name plus "_RAM.ld" or "_FLASH.ld", e.g. "abc" gives "ABC_RAM.ld".
		return new StringBuilder(getLinkScriptFilePrefix(coreMode)).append(getLinkScriptFileSuffix(isAllInRam)).toString();
	}


	// ====================================================================================================
	// ==> PRIVATE METHODS
	// ====================================================================================================
	private String getLinkScriptFilePrefix(CpuCoreMode coreMode)
	{
		// The CPU core mode is not taken into account yet: the prefix is the MCU name only
		return board.getMcu().getName().toUpperCase();
	}
	
	
	private String getLinkScriptFileSuffix(boolean isAllInRam)
	{
		return isAllInRam ? MxULinkScriptGeneratorAbstract.LINKERSCRIPT_INRAM_FILE_SUFFIX
										 : MxULinkScriptGeneratorAbstract.LINKERSCRIPT_INFLASH_FILE_SUFFIX;
	}
	
	// ====================================================================================================
	// ==> PUBLIC METHODS
	// ====================================================================================================
	@Override
	public Set<Memory> getMemories(String linkScriptFile, IProgressMonitor monitor)
	{
		Set<Memory> memorySet = new HashSet<>();

		File _linkScriptFile = new File(linkScriptFile);
		// Null is returned, not an empty set, when the file is missing or not writable.
		if (!_linkScriptFile.exists() || !_linkScriptFile.canWrite())
			return null;
		
		// Read the current content of the file
		Path path = Paths.get(linkScriptFile);
		Charset charset = StandardCharsets.UTF_8;
		try
		{
			String content = new String(Files.readAllBytes(path),charset);
			// The greedy prefix makes this capture the block after the last "MEMORY {" in the
			// file, up to its first "}". At least one character must come before MEMORY and after
			// the closing brace. No match yields an empty set.
			Pattern pattern = Pattern.compile("^[\\S\\s]+MEMORY\\s*\\{([^\\}]+)[\\S\\s]+$", Pattern.DOTALL);
			Matcher matcher = pattern.matcher(content);
			if (matcher.matches())
			{
				String memorySection = matcher.group(1);
				String[] memoryRegions = memorySection.split("\n");
				for (String memoryRegion : memoryRegions)
				{
					// Only "name (attrs) : ORIGIN = x, LENGTH = nK" lines are read, and lines that
					// don't fit are skipped. With "RAM (xrw) : ORIGIN = 0x20000000, LENGTH = 128K"
					// the groups are "RAM", "xrw", "0x20000000" and 128. A trailing "\r" from CRLF
					// files is absorbed by the final part.
					pattern = Pattern.compile("^\\s*(\\S+)\\s+\\(\\s*(\\S+)\\s*\\)\\s*:\\s*ORIGIN\\s*=\\s*(\\S+)\\s*,\\s*LENGTH\\s*=\\s*([0-9]+)[Kk]\\s*[\\S\\s]*$");
					matcher = pattern.matcher(memoryRegion);
					if (matcher.matches())
					{
						try
						{
							Memory memory = new Memory(
										matcher.group(1), 
										Memory.getMemoryType(matcher.group(2)), 
										matcher.group(3),
										Memory.fromKbytesToHex(Integer.parseInt(matcher.group(4)))
									);
							memorySet.add(memory);
						} 
						catch (IllegalArgumentException e)
						{
							MCULoggerPlugin.logException(MCULinkerPlugin.getUniqueIdentifier(), e);
							return null;
						}
					}
				}
			}
		} 
		catch (IOException e)
		{
			MCULoggerPlugin.logException(MCULinkerPlugin.getUniqueIdentifier(), e);
			return null;
		}
		
		return memorySet;
	}
	
	
	/**
	 * Changes in required in the Linker Script provided at the argument in order to pass STM32CubeIDE Copyright Check 
	 * 
	 * @param linkScriptContent
	 * @param monitor
	 * @return
	 */
	public String patchCopyright(String linkScriptContent, IProgressMonitor monitor)
	{
		// Null or empty input gives null, not an empty string.
		if (linkScriptContent == null || linkScriptContent.isEmpty())
			return null;

		String content = linkScriptContent;

		// Copyright should be in the ASCII char set !!! eliminate any non-ASCII char      
		content = content.replaceAll("[^\\p{ASCII}]", "");

		// References to "system workbench"
		content = content.replaceAll("System Workbench", "STM32CubeIDE");
		
		// copyright s referencing "Ac6"
		content = content.replaceAll("Ac6", "STMicroelectronics");
		
		return content;
	}
	
	@Override
	public File generate(IMxULinkScriptInputs linkScriptInputs, IProgressMonitor monitor) throws CoreException
	{
		// Make the link script content
		File generatedLinkScriptFile = null;
		String linkScriptContent = doGenerate(linkScriptInputs, monitor);
		if ((linkScriptContent == null) || (linkScriptContent.isEmpty()))
			return null;

		// The checksum comes from the generated string, so it is recorded independently of the
		// file write below.
		if (ProjectUtilities.hasProjectNature(project, "com.st.stm32cube.ide.mcu.MCUCubeProjectNature"))
			updateLinkScriptProjectMetadata(project, linkScriptContent, linkScriptInputs.isAllInRam());

		// Write it to the file
		generatedLinkScriptFile =  project.getFile(getLinkScriptFileName(linkScriptInputs.isAllInRam(), linkScriptInputs.getCoreMode())).getLocation().toFile();
		if (generatedLinkScriptFile.exists())
		{
			if (!generatedLinkScriptFile.canWrite())
				generatedLinkScriptFile.setWritable(true, true);
		}

		try (PrintWriter linkScriptWriter = new PrintWriter(generatedLinkScriptFile, StandardCharsets.UTF_8))
		{
			linkScriptWriter.print(linkScriptContent);
		} 
		catch (IOException e)
		{
			throw new CoreException(new Status(IStatus.ERROR, 
										MCULinkerPlugin.getUniqueIdentifier(), 
										UiMessages.LinkScriptGenerator_Error_IOAccess_Dialog_Text));
		}
		
		return generatedLinkScriptFile;
	}


	/**
	 * A null or empty result makes generate return null without writing a file.
	 */
	abstract public String doGenerate(IMxULinkScriptInputs linkScriptInputs, IProgressMonitor monitor) throws CoreException;


	@Override
	public boolean update(IMxULinkScriptInputs linkScriptInputs, String linkScriptFile, IProgressMonitor monitor)
	{
		File _linkScriptFile = new File(linkScriptFile);
		if (!_linkScriptFile.exists())
			return false;
		
		if (!_linkScriptFile.canWrite())
		{
			// Write access is attempted once; if it still fails, update gives up with false.
			_linkScriptFile.setWritable(true, true);
			if (!_linkScriptFile.canWrite())
				return false;
		}

		// Read the current content of the file
		Path path = _linkScriptFile.toPath();
		Charset charset = StandardCharsets.UTF_8;
		String linkScriptFileContent = null;
		try
		{
			linkScriptFileContent = new String(Files.readAllBytes(path), charset); 
		} 
		catch (IOException e)
		{
			return false;
		}
		
		// Evaluated on the content before it is rewritten; once the file is written, its checksum
		// no longer matches the one recorded from the old text.
		final boolean isCubeManagedLinkerScript = isCubeManagedLinkerScript(project,linkScriptFileContent,linkScriptInputs);
		
		// Make the link script content
		String updatedLinkScriptContent = doUpdate(linkScriptInputs, linkScriptFileContent, monitor);
		if ((updatedLinkScriptContent == null) || (updatedLinkScriptContent.isEmpty()))
			return false;
		
		// Write it to the file
		try (PrintWriter linkScriptWriter = new PrintWriter(_linkScriptFile, charset))
		{
			linkScriptWriter.print(updatedLinkScriptContent);
		} 
		catch (IOException e)
		{
			return false;
		}
		
		if( isCubeManagedLinkerScript ) {
			// Re-records the checksum from the content just written, so the next check finds an
			// exact match.
			updateLinkScriptProjectMetadata(project, updatedLinkScriptContent, linkScriptInputs.isAllInRam());
		}

		return true;
	}


	/**
	 * A null or empty result makes update return false and leave the file untouched.
	 */
	abstract public String doUpdate(IMxULinkScriptInputs linkScriptInputs, String linkScriptFileContent, IProgressMonitor monitor);


	
	// ====================================================================================================
	// ==> LinkerScript checksum management
	// ====================================================================================================
	protected static String getLinkScriptProjectMetadataKey(boolean allInRam)
	{
		// Builds keys like "Analytics.LinkerScript.Checksum.Flash" or "...Ram". The key without a
		// suffix holds the checksum of a script judged non-Cube.
		return new StringBuilder(PROJECT_METADATA_KEY__LINKERSCRIPT_CHECKSUM)
						.append(".")
						.append(allInRam? "Ram" : "Flash")
						.toString();
	}
	
	
	/**
	 * Safe getter of the Key used to save the MD5 sum of the Cube Managed LinkerScript 
	 * 
	 * @return
	 */
	protected static String getLinkScriptProjectMetadataKey()
	{
		return PROJECT_METADATA_KEY__LINKERSCRIPT_CHECKSUM;
	}
	
	
	/**
	 * Getter of the MD5 sum of the Linkerscript content made as this was managed by Cube  
	 * 
	 * @param project
	 * @param allInRam
	 * @return
	 */
	protected static String getLinkScriptProjectMetadata(IProject project, boolean allInRam)
	{
		return ProjectMetadataUtils.getProjectMetaData(project, true, getLinkScriptProjectMetadataKey(allInRam));
	}

	
	/**
	 * Generate the MD5 sum of a linker script file and save it in the Project Metadata
	 * 
	 * @param project
	 * @param linkScriptFile
	 * @param allInRam
	 */
	protected static String updateLinkScriptProjectMetadata(IProject project, File linkScriptFile, boolean allInRam)
	{
		String linkScriptMd5 = FileUtils.getFileMd5(linkScriptFile.getAbsolutePath());

		ProjectMetadataUtils.setProjectMetaData(project, true, getLinkScriptProjectMetadataKey(allInRam), linkScriptMd5);

		return linkScriptMd5;
	}
	

	/**
	 * Generate the MD5 sum of a linker script content and save it in the Project Metadata
	 * 
	 * @param project
	 * @param linkScriptContent
	 * @param allInRam
	 * @return
	 */
	protected static String updateLinkScriptProjectMetadata(IProject project, String linkScriptContent, boolean allInRam)
	{
		String linkScriptContentMd5 = FileUtils.getStringMd5(linkScriptContent);

		ProjectMetadataUtils.setProjectMetaData(project, true, getLinkScriptProjectMetadataKey(allInRam), linkScriptContentMd5);

		return linkScriptContentMd5;
	}

	
	/**
	 * Safe getter of the MD5 sum of the Cube Managed LinkerScript 
	 * 
	 * @param project
	 * @return
	 */
	protected static String getLinkScriptProjectMetadata(IProject project)
	{
		return ProjectMetadataUtils.getProjectMetaData(project, true, getLinkScriptProjectMetadataKey());
	}
	
	
	/**
	 * Generate the MD5 sum of a linker script and save it in the Project Metadata
	 * 
	 * @param project
	 * @param linkScriptContent
	 */
	protected static void updateLinkScriptProjectMetadata(IProject project, String linkScriptContent)
	{
		String linkScriptContentMd5 = FileUtils.getStringMd5(linkScriptContent);

		ProjectMetadataUtils.setProjectMetaData(project, true, getLinkScriptProjectMetadataKey(), linkScriptContentMd5);
	}
	
	
	protected static void removeLinkScriptProjectMetadata(IProject project)
	{
		ProjectMetadataUtils.removeProjectMetaData(project, true, getLinkScriptProjectMetadataKey());
	}

	/**
	 * Check if the content of the file at the argument location matches none of the MD5 sums previously stored in the Project Metadata  
	 * 
	 * @param project
	 * @param linkScriptFile
	 * @return
	 */
	public static boolean isLinkerScriptAnalysisRequired(IProject project, String linkScriptFile)
	{
		String linkScriptFileMd5 = FileUtils.getFileMd5(linkScriptFile);
		// Three stored checksums are compared, and a match with any one of them skips analysis.
		if (linkScriptFile != null)
		{
			// Matches the checksum recorded for the Flash LinkerScript
			if (linkScriptFileMd5.equalsIgnoreCase(getLinkScriptProjectMetadata(project, false)))
				return false;

			// Matches the checksum recorded for a non-Cube Managed LinkerScript
			if (linkScriptFileMd5.equalsIgnoreCase(getLinkScriptProjectMetadata(project)))
				return false;

			// Matches the checksum recorded for the RAM LinkerScript
			if (linkScriptFileMd5.equalsIgnoreCase(getLinkScriptProjectMetadata(project, true)))
				return false;
		}		
		// Anything else has to go through the analysis checking process
		return true;
	}

	
	/**
	 * Decides whether the script on disk still counts as Cube-generated. The checks run in order:
	 * a match with the non-Cube checksum means false, an exact match with the Cube checksum means
	 * true, and a match after both sides are normalised by the analyzer also means true. Anything
	 * else stores the current content as the non-Cube checksum and returns false.
	 */
	@Override
	public boolean isCubeManagedLinkerScript(IProject project, String linkScriptContent, IMxULinkScriptInputs linkScriptInputs )
	{

		// Irrelevant current MCU Support Pack is not available
		if( MCUUtilsRegistry.getInstance().getIdeDescriptorProvider() == null )
			return false;

		// Irrelevant if this is not a Cube Managed Project
		try {
			// A CoreException here is ignored and the check continues as for a Cube project.
			if( !ProjectUtilities.hasProjectNature(project,"com.st.stm32cube.ide.mcu.MCUCubeProjectNature") ) {
				return false;
			}
		}
		catch (CoreException ignored) {
		}
		
		// First, compare the calculated md5 sum of the current LinkScript content with value
		//        as recorded by non-Cube Generation ( recorded as properties within STM32CubeIDE_Project )
		final String customLinkScriptContentMd5CheckSum = getLinkScriptProjectMetadata(project);
		// A script the user already kept as non-Cube keeps returning false here on later calls, as
		// long as its content has not changed since.
		if (customLinkScriptContentMd5CheckSum != null && !customLinkScriptContentMd5CheckSum.isEmpty())
		{
			if (customLinkScriptContentMd5CheckSum.equalsIgnoreCase(FileUtils.getStringMd5(linkScriptContent)))
			{
				return false;
			}
		}
		
		// Retrieve the cube generated LinkScript Metadata saved with the Project
		String cubeManagedLinkScriptContentMd5CheckSum = getLinkScriptProjectMetadata(project, linkScriptInputs.isAllInRam());
		
		// When no checksum has been recorded yet with the Project ==> must be computed
		String generatedLinkScriptContent = null;
		// With no Cube checksum stored for this RAM/Flash variant, one is made from fresh
		// generation and saved, so later calls can compare directly.
		if (cubeManagedLinkScriptContentMd5CheckSum == null || cubeManagedLinkScriptContentMd5CheckSum.isEmpty())
		{
			try {
				// No progress monitor is available here, so null is passed.
				generatedLinkScriptContent = doGenerate(linkScriptInputs,null);
				cubeManagedLinkScriptContentMd5CheckSum = updateLinkScriptProjectMetadata(project, generatedLinkScriptContent, linkScriptInputs.isAllInRam());
			}
			catch (CoreException e)
			{
				MCULoggerPlugin.logException(MCULinkerPlugin.getUniqueIdentifier(), e);
			}
		}
		
		if (cubeManagedLinkScriptContentMd5CheckSum != null && !cubeManagedLinkScriptContentMd5CheckSum.isEmpty())
		{
			// Test optimistic : Current LinkScript is the non-changed version of that recorded at time of its auto-generation
			final String currentLinkerScriptContentMd5CheckSum = FileUtils.getStringMd5(linkScriptContent);
			if( currentLinkerScriptContentMd5CheckSum != null && currentLinkerScriptContentMd5CheckSum.equalsIgnoreCase(cubeManagedLinkScriptContentMd5CheckSum) ) {
				// Clears the non-Cube checksum so that isLinkerScriptAnalysisRequired no longer
				// matches on a stale custom value.
				removeLinkScriptProjectMetadata(project);
				return true;
			}

			// The MD5 sum of the whole content may not match even when the LinkScript has not been changed by the User
			//   ==> To ensure then that the LinkerScript has not been changed by the User, we test it "smarter"
			if (generatedLinkScriptContent == null)
			{
				try {
					generatedLinkScriptContent = doGenerate(linkScriptInputs,null);
					cubeManagedLinkScriptContentMd5CheckSum = updateLinkScriptProjectMetadata(project, generatedLinkScriptContent, linkScriptInputs.isAllInRam());
				}
				catch (CoreException e)
				{
					MCULoggerPlugin.logException(MCULinkerPlugin.getUniqueIdentifier(), e);
				}
			}
			if (generatedLinkScriptContent != null && !generatedLinkScriptContent.isEmpty())
			{
				// We make them parsed by the MCU LinkScript Analyzer in order to consider only Application Critical parts in the comparison
				IMxULinkScriptAnalyzer linkScriptAnalyzer = MCULinkScriptAnalyzerFactory.createLinkScriptAnalyzer(project, linkScriptInputs.getBoard());
				if (linkScriptAnalyzer != null)
				{
					// We make the MD5 of the updated LinkerScript from the Cube Enforced LinkerScript (parsed for application critical)
					final String _generatedLinkScriptContent = linkScriptAnalyzer.getApplicationCriticalLinkerScriptContent(generatedLinkScriptContent);
					final String _cubeManagedLinkScriptContentMd5CheckSum = FileUtils.getStringMd5(_generatedLinkScriptContent);
					
					// We make the MD5 of the updated LinkerScript by updating that currently being loaded (parsed for application critical) 
					final String _currentLinkerScriptContent = linkScriptAnalyzer.getApplicationCriticalLinkerScriptContent(doUpdate(linkScriptInputs,linkScriptContent,null));
					final String _currentLinkerScriptContentMd5CheckSum = FileUtils.getStringMd5(_currentLinkerScriptContent);

					// The comparison will now prove if the current document is application critical compliant
					if( _currentLinkerScriptContentMd5CheckSum != null && _currentLinkerScriptContentMd5CheckSum.equalsIgnoreCase(_cubeManagedLinkScriptContentMd5CheckSum) ) {
						removeLinkScriptProjectMetadata(project);
						return true;
					}
				}
			}
			
			// Apparently LinkerScript has been changed at least in its Application Critical part !!!
			// ==> The MD5 sum saved as property must always be the most up to date. 
			updateLinkScriptProjectMetadata(project, linkScriptContent);
			return false;

		}
		// Also reached when generation failed and no Cube checksum could be made; the script is
		// then treated as non-Cube.
		updateLinkScriptProjectMetadata(project, linkScriptContent);
		return false;
	}
	
}
