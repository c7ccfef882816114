package com.st.stm32cube.ide.common.services.mx.jar.core.mx.plugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.regex.PatternSyntaxException;

/**
 * Shared plugin behaviour. The generate and update entry points drop the return code of the do*
 * methods, and target support is read from a bundled resource list.
 */
public abstract class PlugInAbstract implements PlugInInterface {

	/* ****************************************************************************************************************************** */
	/* PRIVATE CONSTANTS																											  */
	/* ****************************************************************************************************************************** */

	/** list of hosted targets */
	private static Collection<String> supportedTargets = new ArrayList<String>();
	
	/** resources to provide supported targets by the plugin */
	private static final String PLUGIN_SUPPORTEDTARGETS_RESSOURCE = "SupportedTargets.list";

	/* ****************************************************************************************************************************** */
	/* PUBLIC METHODS																												  */
	/* ****************************************************************************************************************************** */

	/**
	 * Generate project from CUBE scratch file
	 * 
	 * @param cubeScratchFile absolute path to scratch file to use for project generation
	 */
	@Override
	public void generate(String cubeScratchFile) {
		// Sanity check mode is off by default.
		generate(cubeScratchFile, false);
	}

	/**
	 * Generate project from CUBE scratch file
	 * 
	 * @param cubeScratchFile absolute path to scratch file to use for project generation
	 */
	public void generate(String cubeScratchFile, boolean sanityCheckMode) {
		// The return code is dropped; callers that need it call doGenerate directly.
		doGenerate(cubeScratchFile, sanityCheckMode);
	}

	/**
	 * Update project from CUBE scratch file
	 * 
	 * @param cubeScratchFile   absolute path to scratch file to use for updating the existing project
	 */
	@Override
	public void update(String cubeScratchFile) {
		update(cubeScratchFile, false);
	}

	/**
	 * Update project from CUBE scratch file
	 * 
	 * @param cubeScratchFile   absolute path to scratch file to use for updating the existing project
	 */
	public void update(String cubeScratchFile, boolean sanityCheckMode) {
		doUpdate(cubeScratchFile, sanityCheckMode);
	}

	/**
	 * Generate project from CUBE scratch file
	 * 
	 * @param cubeScratchInput absolute path to scratch file to use for project generation
	 * @return execution code (0 for success)
	 */
	public abstract int doGenerate(String cubeScratchInput, boolean sanityCheckMode);
	
	/**
	 * Update project from CUBE scratch file
	 * 
	 * @param cubeScratchInput absolute path to scratch file to use for project updating
	 * @return execution code (0 for success)
	 */
	public abstract int doUpdate(String cubeScratchInput, boolean sanityCheckMode);

	/**
	 * Install CubeIDE standalone plug-in
	 * 
	 * @return execution code (0 for success)
	 */
	public abstract int doInstall();
	
	/**
	 * UnInstall CubeIDE standalone plug-in
	 * 
	 * @return execution code (0 for success)
	 */
	public abstract int doUnInstall();

	/**
	 * Get Is the terminal and standalone plugin combination will provide proper services
	 * 
	 * @return a state of checking
	 */
	public abstract boolean isJvmSupported();

	/**
	 * Get message according to a return code
	 * 
	 * @param returnCode doXXXXX return Code
	 * @return message
	 */
	public abstract String getMessage(int returnCode);

	/**
	 * Return boolean to know if presented target is hosted by services 
	 * 
	 * @param targetName target name (generic main definition)
	 * @return true means the targetName match at least one target handled by the plug-in
	 */
	@Override
	public boolean isTargetSupported(String targetName) {
		if ((targetName == null) || (targetName.isEmpty())) {
			return false;
		}
		if (supportedTargets.isEmpty()) {
			// The list is loaded once, on first use, into a static collection shared by all
			// instances.
			InputStream fileStream = this.getClass().getClassLoader().getResourceAsStream(PLUGIN_SUPPORTEDTARGETS_RESSOURCE);
			if (fileStream == null) {
				return false;
			}
			try {
				String _supportedTargets = getFileContent(fileStream, "UTF-8");
				// Entries are split on commas, with the spaces and line ends around them left out:
				// "a, b\n" gives "a" and "b".
				supportedTargets.addAll(Arrays.asList(_supportedTargets.trim().split("\\s*,\\s*")));
				// A list with at most one entry is treated as invalid.
				if (supportedTargets.size() <= 1) {
					return false;
				}
			} catch (PatternSyntaxException | IOException e) {
				return false;
			}
		}
		// Only the requested name is lower-cased, so entries in the list must be lower case to
		// match.
		return supportedTargets.contains(targetName.toLowerCase());
	}
	
	/**
	 * Reads/Dumps content of a text file.
	 *
	 * @param fis an input stream to read file
	 * @param encoding encoding to use for decoding
	 * @return file content
	 * @throws IOException an I/O error occurs
	 */
	private static String getFileContent(InputStream fis, String encoding) throws IOException {
	    // Each line gets a '\n' appended, the last one included.
	    try (BufferedReader br = new BufferedReader(new InputStreamReader(fis, encoding))) {
	        StringBuilder sb = new StringBuilder();
	        String line;
	        while ((line = br.readLine()) != null) {
	            sb.append(line);
	            sb.append('\n');
	        }
	        return sb.toString();
	    }
	}
	
	/**
	 * Is the plugin supports root project Selection
	 * 
	 * @return boolean state
	 */
	@Override
	public boolean isRootSelectionSupported() {
		return true;
	}
	
	/**
	 * Is the root selection is under default mode (no user selection required)
	 * 
	 * @return boolean state
	 */
	@Override
	public boolean isUnderRootDefaultMode() {
		return true;
	}
	
	/**
	 * Is C/C++ language and version are supported
	 * 
	 * @param toolchain C Project toolchain definition
	 * @param language language name
	 * @param version language version
	 * @return boolean state
	 */
	@Override
	public boolean isLanguageSupported(String toolchain, String language, String version) {
		// language and version must not be null, and matching ignores case. toolchain is not used.
		switch(language.toLowerCase()) {
			case "c":
				switch(version.toLowerCase()) {
					case "c90":
					case "iso9899:199409":
					case "c99":
					case "c11":
					case "gnu90":
					case "gnu99":
					case "gnu11":
						return true;
						
					default:
						return false;
				}
				
			case "c++":
			case "cpp":
				switch(version.toLowerCase()) {
					case "c++98":
					case "c++11":
					case "c++14":
					case "gnu++98":
					case "gnu++11":
					case "gnu++14":
						return true;
						
					default:
						return false;
				}

		}
		return false;
	}

	/**
	 * Is tool version is supported
	 * 
	 * @param toolchain C Project toolchain definition
	 * @param compiler compiler name
	 * @param version compiler version
	 * @return boolean state
	 */
	@Override
	public boolean isCompilerSupported(String toolchain, String compiler, String version) {
		// Only gcc is accepted, in any case; toolchain and version are not used.
		switch(compiler.toLowerCase()) {
			case "gcc":
				return true;
				
			default:
				return false;
		}
	}
}
