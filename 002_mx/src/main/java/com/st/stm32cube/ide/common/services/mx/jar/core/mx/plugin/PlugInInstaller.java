package com.st.stm32cube.ide.common.services.mx.jar.core.mx.plugin;

import com.st.stm32cube.ide.common.services.mx.jar.core.utils.PlatformCheck;
import com.st.stm32cube.ide.common.services.mx.jar.core.utils.file.FileUtils;
import com.st.stm32cube.ide.common.services.mx.jar.core.utils.zip.UnZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.zip.ZipInputStream;

/**
 * @brief Tool used to install/uninstall/query the installation status for the MX plugin.
 */
public class PlugInInstaller {

	/**
	 * @brief Relative path of the plugin folder used as base directory to install/uninstall/query for the
	 *        plugin installation status at user level.
	 */
	protected static final String PLUGIN_DESTINATION_USERSPACEROOT_DIRECTORY = ".stm32cubeide";
	
	
	/**
	 * @brief Relative path of the legacy configuration folder used by mx plugin at user level
	 * @note should normally be: ".eclipse"
	 */
	protected static final String PLUGIN_DESTINATION_LEGACYCONFIGURATIONROOT_DIRECTORY = ".eclipse";
	
	/**
	 * @brief Relative path of the configuration folder used by mx plugin at user level
	 * @note should normally be: ".eclipse.mx"
	 */
	protected static final String PLUGIN_DESTINATION_CONFIGURATIONROOT_DIRECTORY = ".eclipse.mx";
	
	/**
	 * @brief Relative path of the binaries folder  containing all installed plugin at user level.
	 */
	private static final String PLUGIN_DESTINATION_BINARIESROOT_DIRECTORY = "binaries";
	
	
	/**
	 * @brief Name of the PlugIn build stamp file (contains the PlugIn build number)
	 */
	private static final String PLUGIN_BUILD_STAMP_FILE = ".buildstamp";
	
	/**
	 * @brief Name of the PlugIn properties file which is part of its resources
	 */
	private static final String PLUGIN_PROPERTIES_FILE = "PlugIn.properties";
	
	/**
	 * @brief Name of the PlugIn property which contains the PlugIn root directory name.
	 */
	private static final String PLUGIN_PROPERTY_ROOT_DIRECTORY = "PlugInRootDirectory"; //$NON-NLS-1$
	
	/**
	 * @brief Name of the PlugIn property used to stores the PlugIn version list
	 */
	private static final String PLUGIN_PROPERTY_VERSION = "ListOfDisplayVersion"; //$NON-NLS-1$

	/**
	 * @brief Name of the PlugIn property used to stores the PlugIn build version
	 */
	private static final String PLUGIN_PROPERTY_BUILDVERSION = "PlugInVersion"; //$NON-NLS-1$

	/**
	 * @brief Name of the PlugIn property which contains the PlugIn binaries Zip resource file name.
	 */
	private static final String PLUGIN_PROPERTY_ZIP_RESOURCE = "PlugInZipResource"; //$NON-NLS-1$

	/**
	 * @brief Name of the PlugIn property which contains the PlugIn windows binary name.
	 */
	private static final String PLUGIN_PROPERTY_BINARYNAME_WINDOWS = "PlugInBinaryName_Windows"; //$NON-NLS-1$

	/**
	 * @brief Name of the PlugIn property which contains the PlugIn Unix binary name.
	 */
	private static final String PLUGIN_PROPERTY_BINARYNAME_UNIX = "PlugInBinaryName_Unix"; //$NON-NLS-1$

	/**
	 * @brief Name of the PlugIn property which contains the PlugIn MacOS binary name.
	 */
	private static final String PLUGIN_PROPERTY_BINARYNAME_MACOS = "PlugInBinaryName_MacOs"; //$NON-NLS-1$

	/**
	 * @brief Name of the PlugIn property which contains the PlugIn windows binary path.
	 */
	private static final String PLUGIN_PROPERTY_BINARYPATH_WINDOWS = "PlugInBinaryPath_Windows"; //$NON-NLS-1$

	/**
	 * @brief Name of the PlugIn property which contains the PlugIn Unix binary path.
	 */
	private static final String PLUGIN_PROPERTY_BINARYPATH_UNIX = "PlugInBinaryPath_Unix"; //$NON-NLS-1$

	/**
	 * @brief Name of the PlugIn property which contains the PlugIn MacOS binary path.
	 */
	private static final String PLUGIN_PROPERTY_BINARYPATH_MACOS = "PlugInBinaryPath_MacOs"; //$NON-NLS-1$

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Attributes																					 //
	///////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * @brief map used to read PlugIn properties.
	 */
	private Properties pluginProperties;

	/**
	 * @brief Defines the root path where to install/uninstall/query mx plugin installation status. 
	 */
	private PlugInRoot pluginRoot;
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Helper classes																				 //
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * @brief Defines the required user and product root path.
	 *
	 */
	private class PlugInRoot {
		
		private String productRoot;
		private String userRoot;
		
		/**
		 * @brief A non-parameterized Constructor.
		 */
		public PlugInRoot()
		{		
			// The no-argument constructor always takes the decoding branch.
			init(false /*do not preserve special characters when deducing plugin jar root path*/);
		}
		
		/**
		 * @brief Initialize user and product root path.
		 */
		private void init(boolean doPreserveSpecialCharacters) {
			
			File plugInJarLocation = null;
			
			try {
				if(doPreserveSpecialCharacters) {
					// Do not decode encoded URI from path since "java.net.URISyntaxException : Illegal number format" exception may occurs depending on locale used. 
					// Ex: with 'en_GB' no error but with 'fr_FR' error occurs when there is special character in the path like 'é' => %c3%a9,  
					// it converts the 'a9' into the character '©'.
					plugInJarLocation = new File(getClass().getProtectionDomain().getCodeSource().getLocation().getPath());
				}
				else {
					// toURI().getPath() decodes percent escapes, so "%20" in the jar location
					// becomes a space.
					plugInJarLocation = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI().getPath());
				}
			}
			catch (SecurityException e) {	
				e.printStackTrace();
			}
			catch (URISyntaxException e) {
				e.printStackTrace();
			}			
			
			// Product path: <directory of the plugin
			// jar>/binaries/<PlugInRootDirectory>/<ListOfDisplayVersion>. String concatenation
			// always gives a non-null result, and a missing property appears as the text "null" in
			// the path.
			// Without the jar's location there is no product root, and the user root serves.
			if (plugInJarLocation != null) {
				productRoot = plugInJarLocation.getParent() + "/" + PLUGIN_DESTINATION_BINARIESROOT_DIRECTORY + "/" + getRootDirectory() + "/" + getVersion(); //$NON-NLS-1$//$NON-NLS-2$
			}
			
			// User fallback path:
			// <user.home>/.stm32cubeide/binaries/<PlugInRootDirectory>/<ListOfDisplayVersion>.
			// Because the display version is part of the path, each version is installed in its
			// own directory.
			userRoot = System.getProperty("user.home") + "/" + PlugInInstaller.PLUGIN_DESTINATION_USERSPACEROOT_DIRECTORY + "/" + PLUGIN_DESTINATION_BINARIESROOT_DIRECTORY + "/" + getRootDirectory() + "/" + getVersion(); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		}
		
		/**
		 * @brief Get Product root directory.
		 * @return root directory path. 
		 */
		public String getProductRoot() {
			return productRoot;
		}

		/**
		 * @brief Get User root directory.<br>
		 * There is 2 root directories. One is for the currently software the plugin is installed in. The other one is dedicated for
		 * installation in user space directory. It would be used as a fall back when a directory write access is not possible on the 
		 * product path.  
		 * @return root directory path 
		 */
		public String getUserRoot() {
			return userRoot;
		}
	}
	

	
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Methods																						 //
	///////////////////////////////////////////////////////////////////////////////////////////////////

	
	/**
	 * @brief Constructor.
	 * @exception Exception Unable to read PlugIn property file.
	 */
	public PlugInInstaller() throws Exception {
						
		// Get properties from the resources of the plugin itself (inside the jar lib)
		InputStream fileStream = this.getClass().getClassLoader().getResourceAsStream(PLUGIN_PROPERTIES_FILE);
		
		pluginProperties = new Properties();
		
		try (fileStream) {
			pluginProperties.load(fileStream);
		} 
		catch (IOException | IllegalArgumentException  e) {
			// Properties are reset before rethrowing, so every getter would return null. The
			// exception still stops the object from being constructed.
			pluginProperties = null;
			throw e;
		}
		
		pluginRoot = new PlugInRoot();
	}
	


	/**
	 * @brief Get from PlugIn properties the root directory of the installed PlugIn. 
	 * @return the root directory of the installed PlugIn.
	 */
	private String getRootDirectory()
	{
		if (pluginProperties != null) {
			return pluginProperties.getProperty(PLUGIN_PROPERTY_ROOT_DIRECTORY);
		}
		
		return null;
	}
	

	/**
	 * @brief Get from PlugIn properties the root version of the installed PlugIn.
	 * @return the root version of the installed PlugIn.
	 */
	private String getVersion()
	{
		if (pluginProperties != null) {
			return pluginProperties.getProperty(PLUGIN_PROPERTY_VERSION);
		}
		
		return null;
	}

	
	/**
	 * @brief Get from PlugIn properties the build version of the installed PlugIn.
	 * @return the build version of the installed PlugIn.
	 */
	private String getBuildVersion()
	{
		if (pluginProperties != null) {
			return pluginProperties.getProperty(PLUGIN_PROPERTY_BUILDVERSION);
		}
		
		return null;
	}


	/**
	 * @brief Get from PlugIn properties the zip resource of the installed PlugIn.
	 * @return the zip resource of the installed PlugIn.
	 */
	private String getZipResourceFile()
	{
		if (pluginProperties != null) {
			return pluginProperties.getProperty(PLUGIN_PROPERTY_ZIP_RESOURCE);
		}
		
		return null;
	}


	/**
	 * @brief Get from PlugIn properties the path of the binary PlugIn main file relative to its root path.
	 * @return the path of the binary PlugIn main file relative to its root path.
	 */
	public String getBinary()
	{
		if (pluginProperties != null) {

			// Paths are joined with "/", which java.nio also accepts on Windows. For any other OS
			// type the method returns null.
			if (PlatformCheck.OSType.Windows.equals(PlatformCheck.getOperatingSystemType())) {
				return pluginProperties.getProperty(PLUGIN_PROPERTY_BINARYPATH_WINDOWS) + "/" + pluginProperties.getProperty(PLUGIN_PROPERTY_BINARYNAME_WINDOWS); //$NON-NLS-1$
			}
			else if (PlatformCheck.OSType.Unix.equals(PlatformCheck.getOperatingSystemType())) {
				return pluginProperties.getProperty(PLUGIN_PROPERTY_BINARYPATH_UNIX) + "/" + pluginProperties.getProperty(PLUGIN_PROPERTY_BINARYNAME_UNIX); //$NON-NLS-1$
			}
			else if (PlatformCheck.OSType.MacOS.equals(PlatformCheck.getOperatingSystemType())) {
				return pluginProperties.getProperty(PLUGIN_PROPERTY_BINARYPATH_MACOS) + "/" + pluginProperties.getProperty(PLUGIN_PROPERTY_BINARYNAME_MACOS); //$NON-NLS-1$
			}
		}
		
		return null;
	}
	

	/**
	 * @brief Install the PlugIn. The installation is done at product location. If this location is not 
	 *        available, the installation will fall back to user location.
	 * @return True if the installation succeeded, false otherwise.
	 * @note if product and user location is available then true is returned as soon as installation succeed.
	 */
	public boolean doInstall()
	{
		// The product root is tried first. The user root is only used when installing at the
		// product root fails.
		if((pluginRoot.getProductRoot() == null) && (pluginRoot.getUserRoot() == null)){
			return false;
		}
		else if ((pluginRoot.getProductRoot() != null) && (doInstall(new File(pluginRoot.getProductRoot())))){
			return true;
		}
		else if((pluginRoot.getUserRoot() != null) && (doInstall(new File(pluginRoot.getUserRoot())))){
			return true;
		}
		
		return false;
	}
	
	
	
	/**
	 * @brief Install the PlugIn to the given installation root Directory.
	 * @param installRootDirectory Directory where to install the PlugIn.
	 * @return True if installation succeeded, false otherwise.
	 */
	public boolean doInstall(File installRootDirectory)
	{
		// Check installRootDirectory is available
		if (installRootDirectory.exists()) {		
			// Reinstall
			if(!doUnInstall())
				return false; // No authorized to delete the product is case of product location
		}
		
		// After the reinstall step the directory is normally gone and gets created here. The else
		// branch only runs when it still exists.
		if (!installRootDirectory.exists()) {
			try {
				Files.createDirectories(installRootDirectory.toPath());			
			} catch (IOException e) {
				return false;
			}
		}
		else {
			// Check if the directory is accessible to installation, create a file and delete it to avoid 
			// product overwrites no read-writable directory.
			File writeTestFile = new File(installRootDirectory, ".writeTest");
			
			if(!installRootDirectory.canWrite()) {
				return false;
			}
			
			try {
				// A failed delete is ignored. If the file is still present, createFile below fails
				// and the install returns false.
				Files.delete(writeTestFile.toPath()); // remove file created by a previous installation
			} catch (IOException e1) {
				// Do nothing
			}
			
			try {
				Files.createFile(writeTestFile.toPath());				
			} catch (IOException e) {
				return false;
			}
		}
		
		// The zip resource name comes from the PlugInZipResource property and is loaded through
		// the same class loader as PlugIn.properties.
		InputStream zipResourceInputStream = this.getClass().getClassLoader().getResourceAsStream(getZipResourceFile());

		try {
			// Half the available processors are used for extraction, with at least one. For
			// example, 8 processors give 4 threads, while 3, 2 or 1 processors give 1.
			UnZipUtils.extract(new ZipInputStream(zipResourceInputStream), installRootDirectory.toPath(), true /*preserve root directory*/, true /*override existing files*/, Runtime.getRuntime().availableProcessors() > 1 ? Runtime.getRuntime().availableProcessors()/2  : 1 );
		}
		catch (IOException | InterruptedException | ExecutionException e) {
			e.printStackTrace();
			return false;
		}
		
		// Write file with build number to validate it at next load
		addBuildVersionStampFile(installRootDirectory);
		
		// Needed for Linux and MacOs
		Path execPath = Paths.get(installRootDirectory.getAbsolutePath(), getBinary());
		// Execute bits are only changed when the main binary is not already executable. A failure
		// here returns false, even though the files are already extracted and the stamp is
		// written.
		if (!Files.isExecutable(execPath)) {
			Set<PosixFilePermission> perms=new HashSet<>();
			perms.add(PosixFilePermission.OWNER_EXECUTE);
			perms.add(PosixFilePermission.GROUP_EXECUTE);
			perms.add(PosixFilePermission.OTHERS_EXECUTE);
			
			try {
				// The execute bits are added to the bits the file has, so that it stays readable.
				perms.addAll(Files.getPosixFilePermissions(execPath));
				Files.setPosixFilePermissions(execPath, perms);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		
		// Explicitly delete old configuration repository folders
		try {
			// Configuration folders are only removed after a successful extraction. Delete errors
			// are ignored, so they never change the result of the install.
			FileUtils.delete(new File(PlugIn.getEndUserLegacyConfigurationRepository()).toPath());
			FileUtils.delete(new File(PlugIn.getEndUserConfigurationRepository()).toPath());
			
		} catch (IOException e) {
			// Do nothing
		}
		
		return true;
	}

	/**
	 * @brief Add in the installation directory a file containing the build number.
	 * @param installRootDirectory installation directory where the build version file must be added. 
	 */
	private void addBuildVersionStampFile(File installRootDirectory) {

		try {
			// The stamp holds the PlugInVersion property in the platform default charset, and
			// readBuildVersionStampFile decodes it the same way. A write error is only logged, so
			// the install still returns true, but later checks see no stamp and report the PlugIn
			// as not installed.
			Files.write(getBuildStampFile(installRootDirectory).toPath(), getBuildVersion().getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @brief Get the build number from the file.
	 * @param installRootDirectory installation directory where the build version file must be read from. 
	 * @return The content of the buildstamp file or null if it does not exist.
	 * @note assume the installRootDirectory must be valid. 
	 */
	private String readBuildVersionStampFile(File installRootDirectory) {

		// The stamp file is located again for the read, and any read error gives null, just like a
		// missing file.
		if(getBuildStampFile(installRootDirectory).exists()) {
			try {
				return new String(Files.readAllBytes(getBuildStampFile(installRootDirectory).toPath()));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}	

	
	/**
	 * @brief Get the PlugIn build stamp file. 
	 * @param installRootDirectory installation directory where the PlugIn build stamp file is supposed to be located
	 * @return The PlugIn Build stamp file. (No check for existence is performed!)
	 */
	private File getBuildStampFile(File installRootDirectory) {
		return new File(installRootDirectory, PLUGIN_BUILD_STAMP_FILE);
	}
	

	/**
	 * @brief Uninstall the PlugIn. 
	 * @return True if the uninstall succeeded.
	 */
	public boolean doUnInstall()
	{
		boolean status = false;
		
		if((pluginRoot.getProductRoot() == null) && (pluginRoot.getUserRoot() == null)){
			return status;
		}
		
		// Both roots are always processed, even when the first uninstall succeeds.
		if (pluginRoot.getProductRoot() != null) {
			if(doUnInstall(new File(pluginRoot.getProductRoot())))
			{
    			// The result is true when at least one root was uninstalled.
    			status = true;
    		}
		} 
		
		if (pluginRoot.getUserRoot() != null) {
			if(doUnInstall(new File(pluginRoot.getUserRoot())))
			{
    			status = true;
    		}
		}
		
		return status;
	}
	
	
	
	/**
	 * @brief Uninstall the PlugIn to the given Root Directory
	 * @param installRootDirectory Installation Root Directory to delete
	 * @return True if uninstallation succeed.
	 */
	public boolean doUnInstall(File installRootDirectory)
	{
		// A directory that does not exist counts as a successful uninstall.
		if (installRootDirectory.exists()) {
			try {
				FileUtils.delete(installRootDirectory.toPath());
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}				

		}
		
		return true;
	}
	

	/**
	 * @brief Get the installation root path of the PlugIn.
	 * @return The installation root path of the PlugIn or null if not installed.
	 */
	public String isInstalled()
	{		
		if((pluginRoot.getProductRoot() == null) && (pluginRoot.getUserRoot() == null)){
			return null; // No root path available
		}
		else if ((pluginRoot.getProductRoot() != null) && (isInstalled(new File(pluginRoot.getProductRoot())))){
			return pluginRoot.getProductRoot();
		}
		else if((pluginRoot.getUserRoot() != null) && (isInstalled(new File(pluginRoot.getUserRoot())))){
			return pluginRoot.getUserRoot();
		}
		
		return null;
	}

	
	/**
	 * @brief Check if the PlugIn is installed on the given installation Root Directory
	 * @param installRootDirectory installation Root Directory to check
	 * @return True if the PlugIn is installed.
	 */
	private boolean isInstalled(File installRootDirectory)
	{
        // Check installRootDirectory is available and install
        boolean isExpansionAvailable = installRootDirectory != null && installRootDirectory.exists() && installRootDirectory.isDirectory() && installRootDirectory.canRead() && ((installRootDirectory.list().length != 0));
        
        // The directory must exist, be a readable directory and contain at least one entry before
        // its stamp is checked.
        if(!isExpansionAvailable) {
        	return false; // No installation detected!
        }
        else {
        	// Check if installed buildVersion is more recent or equal than the required one!
        	return isInstalledPlugInMoreRecentThanRequiredOne(getBuildVersion(), readBuildVersionStampFile(installRootDirectory));
        }	
	}
	
	/**
	 * @brief Check if the installed buildversion is more recent than the required build version to install in the product.  
	 * @param requiredBuildVersion is the required version to install in the eclipse product.
	 * @param installedBuildVersion is the installed build version in the eclipse product.  
	 * @return True, if the the installed build version in the product is higher or equal to the required build version
	 */
	private boolean isInstalledPlugInMoreRecentThanRequiredOne(String requiredBuildVersion, String installedBuildVersion) {
		
		// No build version detected=>build version too old to get the information
		if(installedBuildVersion == null || installedBuildVersion.isEmpty()){
			// A missing or empty .buildstamp means the directory is not counted as an
			// installation, so isInstalled() goes on to check the user root.
			return false;
		}else {
			// Before processing remove the prefix in order to skip special character which may be different in the prefix (i.e. "V5_77_" and "V5.77-")
			// Assume that prefix is not important in the comparison. Suffix identifies the nature of the release)
			String _requiredBuildVersion = requiredBuildVersion.replaceAll("^[^_\\-]*[_\\-]*",""); //$NON-NLS-1$ //$NON-NLS-2$
			String _installedBuildVersion = installedBuildVersion.replaceAll("^[^_\\-]*[_\\-]*",""); //$NON-NLS-1$ //$NON-NLS-2$
						
			// Before doing the compare remove any non-digit characters in order to compare only numbers
			_requiredBuildVersion = _requiredBuildVersion.replaceAll("[^0-9]*", ""); //$NON-NLS-1$ //$NON-NLS-2$
			_installedBuildVersion = _installedBuildVersion.replaceAll("[^0-9]*", ""); //$NON-NLS-1$ //$NON-NLS-2$
			
			// Do a comparison by numbers by comparing the value between the numbers start after the first inserted non-digit characters.
			// This assume all build version follow a logical number (>0) which increase over the development.
			if(_requiredBuildVersion.length() != _installedBuildVersion.length()) {
				return false; // Version numbers of different length are not comparable
			}		    	
			else {
				try {
					// A digit string that is equal to or higher than the required one passes. For
					// example, required "100" and installed "101" gives true. When both strings
					// end up empty, their lengths match, but Double.valueOf("") throws
					// NumberFormatException, so the result is false.
					if(Double.valueOf(_requiredBuildVersion) <= Double.valueOf(_installedBuildVersion))
						return true;
				} catch (NumberFormatException e) {
					return false; // Can not check numbers therefore the PlugIn return not supported and deactivate itself!
				}
			}
		}
		return false; // Default behaviour is not request not supported!
	}

}
