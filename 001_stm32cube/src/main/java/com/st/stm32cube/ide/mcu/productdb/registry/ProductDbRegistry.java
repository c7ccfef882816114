/*
 * Builds, on first use, two fixed lists of providers for product database resources: one for
 * target description files with the xml extension and one for SVD files with the svd extension.
 * Each provider is either a bundle-backed provider, taken from a "path" attribute declared on the
 * product database extension point, or a filesystem-backed provider pointing into an external
 * repository directory. For target files, the extension bundles come first and the external
 * board_def directory is appended last. For SVD files, the external directory is placed first.
 * Callers get the same unmodifiable lists every time.
 */
package com.st.stm32cube.ide.mcu.productdb.registry;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.productdb.MCUProductDbPlugin;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.wiring.BundleWiring;

/**
 * Loader for registered product database providers from extensions and external repository.
 */
public class ProductDbRegistry {
	
	/**
	 * Each extension is used two ways: as an "*.ext" listing pattern for bundles, and as a ".ext"
	 * name-suffix filter for filesystem directories.
	 */
	private static final String SVD_FILE_EXTENSION = "svd";
	private static final String TARGET_FILE_EXTENSION = "xml";
	private static final String EMPTY_STRING = "";
	
	/** Singleton instance. */
	private static ProductDbRegistry fInstance = null;
	
	/**
	 * {@link ProductDbAccessProvider} to load resource files from Eclipse extensions.
	 */
	private static class BundleAccessProvider extends ProductDbAccessProvider {
		
		/**
		 * The contributing bundle is stored by symbolic name and looked up again on every call, so
		 * a bundle that is uninstalled later simply yields no resources.
		 */
		private final String fContributingPluginName;
		private final String fPath;
		private final String fFileExtension;
		
		public BundleAccessProvider(String contributingPluginName, String path, String fileExtension) {
			fContributingPluginName = contributingPluginName;
			// The regex strips any run of trailing slashes, so "dir//" becomes "dir". Joining with
			// "/" later then gives exactly one separator, as in "dir/a.xml".
			fPath = path.replaceFirst("/*$", EMPTY_STRING); // remove trailing slash(es) //$NON-NLS-1$
			fFileExtension = fileExtension;
		}

		@Override
		public URL getUrl(String filename) {
			// An unknown contributor returns null, which getInputStream turns into
			// NoSuchFileException, instead of failing here.
			final Bundle bundle = Platform.getBundle(fContributingPluginName);
			if (bundle == null) {
				return null;
			}
			
			String path = String.join("/", fPath, filename); //$NON-NLS-1$
			
			MCULoggerPlugin.debugLog("com.st.stm32cube.ide.mcu.productdb", MCUProductDbPlugin.getDefault().isDebugging(), "com.st.stm32cube.ide.mcu.productdb/debug/bundleaccessprovider", String.format("Looking for %s in bundle %s", path, fContributingPluginName)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			
			// getBundleUrl builds a platform URL without checking that the file exists, so
			// existence is checked here first; a missing resource yields null.
			if (bundle.getResource(path) == null) {
				return null;
			}
			
			final URL url = getBundleUrl(path);
			
			MCULoggerPlugin.debugLog("com.st.stm32cube.ide.mcu.productdb", MCUProductDbPlugin.getDefault().isDebugging(), "com.st.stm32cube.ide.mcu.productdb/debug/bundleaccessprovider", String.format("%s resolved to %s", filename, url)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			
			return url;
		}

		@SuppressWarnings("boxing")
		@Override
		public List<URL> getUrls() {
			final Bundle bundle = Platform.getBundle(fContributingPluginName);
			if (bundle == null) {
				return Collections.emptyList();
			}
			
			// The adapt call gives null when the bundle has no current wiring, for example when it
			// is not resolved, and the provider then lists nothing.
			final BundleWiring bundleWiring = bundle.adapt(BundleWiring.class);
			if (bundleWiring == null) {
				return Collections.emptyList();
			}
			
			// When no extension is set, null is passed as the pattern, so names are not filtered.
			final String filePattern = (fFileExtension != null)
					? "*." + fFileExtension //$NON-NLS-1$
					: null;
			
			// Option 1 is the OSGi local, non-recursive listing: only files directly inside fPath
			// that this bundle itself contains. The results are bundle paths such as "dir/a.svd".
			Collection<String> resources = bundleWiring.listResources(fPath, filePattern, 1);
			// Paths that fail URL construction come back as null from getBundleUrl and are
			// dropped, so one bad name does not break the whole listing.
			return resources.stream()
					.map(this::getBundleUrl)
					.filter(res -> res != null)
					.collect(Collectors.toList());
		}
		
		private URL getBundleUrl(String path) {
			try {
				// Leading slashes are removed so the URL keeps a single separator; for example
				// "/dir/a.xml" gives "platform:/plugin/<bundle>/dir/a.xml".
				return new URL(String.format("platform:/plugin/%s/%s", fContributingPluginName, path.replaceFirst("^/*", "")));  //$NON-NLS-1$//$NON-NLS-2$
			} catch (MalformedURLException e) {
				MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.productdb", e, "Invalid URL for " + path); //$NON-NLS-1$ //$NON-NLS-2$
				return null;
			}
		}
		
		@Override
		public String toString() {
			// An empty path gives the bundle root URL ending in "/", not the fPath directory.
			return String.format("%s(%s; %s)", getClass().getSimpleName(), fFileExtension, getBundleUrl(EMPTY_STRING)); //$NON-NLS-1$
		}
	}
	
	/**
	 * {@link ProductDbAccessProvider} to load resource files from filesystem.
	 */
	private static class FilesystemAccessProvider extends ProductDbAccessProvider {
		
		/**
		 * This is a directory whose immediate files are served; lookups never descend into
		 * subdirectories.
		 */
		private final File fRepositoryPath;
		private final String fFileExtension;
		
		public FilesystemAccessProvider(File repositoryPath, String fileExtension) {
			fRepositoryPath = repositoryPath;
			fFileExtension = fileExtension;
		}

		@Override
		public URL getUrl(String filename) {
			// The name is resolved relative to the repository directory. isFile() rejects both
			// missing entries and directories, and either case returns null.
			File file = new File(fRepositoryPath, filename);
			if (file.isFile()) {
				return getFileUrl(file);
			}
			return null;
		}

		@Override
		public List<URL> getUrls() {
			// listFiles() gives null when the path is not a readable directory, and the
			// empty-array fallback turns that into an empty list. The suffix test is
			// case-sensitive, so "A.SVD" would not match "svd".
			return Arrays.asList(Optional.ofNullable(fRepositoryPath.listFiles()).orElse(new File[0])).stream()
					.filter(f -> f.isFile() && f.getName().endsWith("." + fFileExtension)) //$NON-NLS-1$
					.map(this::getFileUrl)
					.filter(url -> url != null)
					.collect(Collectors.toList());
		}
		
		private URL getFileUrl(File file) {
			try {
				// Canonicalisation resolves "." and ".." segments and links before conversion. The
				// IOException it can throw is logged and mapped to null.
				return file.getAbsoluteFile().getCanonicalFile().toURI().toURL();
			} catch (IOException e) {
				MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.productdb", e, "Invalid URL for " + file.getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
				return null;
			}
		}
		
		@Override
		public String toString() {
			return String.format("%s(%s; %s)", getClass().getSimpleName(), fFileExtension, getFileUrl(fRepositoryPath)); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the singleton instance.
	 */
	public static ProductDbRegistry getInstance() {
		// The instance is created lazily on the first call. The extension registry and external
		// directories are read only once, so anything that changes later is not seen.
		if (fInstance == null) {
			fInstance = new ProductDbRegistry();
		}
		return fInstance;
	}
	
	//===========================================
	
	private final List<ProductDbAccessProvider> fTargetProviders;
	/**
	 * Both lists are wrapped as unmodifiable in the constructor, so the getters can hand them out
	 * directly.
	 */
	private final List<ProductDbAccessProvider> fSvdProviders;
	
	// Private constructor: avoid instantiation
	private ProductDbRegistry() {
		fTargetProviders = Collections.unmodifiableList(loadTargetProviders());
		fSvdProviders = Collections.unmodifiableList(loadSvdProviders());
	}
	
	//-------------------------------------------
	
	// Load target providers from extension point and optional external repository 
	private List<ProductDbAccessProvider> loadTargetProviders() {
		List<ProductDbAccessProvider> providers = new ArrayList<>();
		
		// Both loaders query the same extension point and tell repository kinds apart only by
		// configuration element name.
		IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.st.stm32cube.ide.mcu.productdb"); //$NON-NLS-1$
		for (IExtension ext : ep.getExtensions()) {
			IConfigurationElement[] elems = ext.getConfigurationElements();
			// The contributor's name is the bundle symbolic name that BundleAccessProvider later
			// passes to Platform.getBundle.
			String contributor = ext.getContributor().getName();
			for (IConfigurationElement elem : elems) {
				if (elem.getName().equals("TargetRepository")) { //$NON-NLS-1$
					try {
						String path = elem.getAttribute("path"); //$NON-NLS-1$
						providers.add(
								new BundleAccessProvider(contributor, path, TARGET_FILE_EXTENSION));
					}
					catch (InvalidRegistryObjectException e) {
						// A stale registry element is logged and skipped, so the remaining
						// extensions still get providers.
						MCULoggerPlugin.logException(MCUProductDbPlugin.getUniqueIdentifier(), e);
					}
				}
			}
		}
		
		// Check external repository for target description files (board_def)
		File additionalFile = MCUProductDbPlugin.getAdditionalFile();
		// The external repository is considered only when the additional location exists as a
		// directory, and then only if its board_def subdirectory is also a directory.
		if (additionalFile != null && additionalFile.isDirectory()) {
			File repositoryPath = new File(additionalFile, String.join(File.separator, "board_def")); //$NON-NLS-1$
			if (repositoryPath.isDirectory()) {
				providers.add(new FilesystemAccessProvider(repositoryPath, TARGET_FILE_EXTENSION));
			}
		}
		
		// An empty result is returned as the shared immutable empty list; the constructor wraps
		// either kind of list.
		if (providers.isEmpty()) {
			return Collections.emptyList();
		}
		return providers;
	};
	
	// Load SVD providers from extension point and optional external repository
	private List<ProductDbAccessProvider> loadSvdProviders() {
		List<ProductDbAccessProvider> providers = new ArrayList<>();
		
		// Check external repository for SVD files first
		File additionalFile = MCUProductDbPlugin.getAdditionalFile();
		// This check runs before the extension scan so the external SVD directory sits at index 0,
		// ahead of every bundle provider.
		if (additionalFile != null && additionalFile.isDirectory()) {
			// With two segments, the join gives "cmsis" plus the separator plus the subdirectory,
			// for example "cmsis/STMicroelectronics_CMSIS_SVD" on Unix.
			File repositoryPath = new File(additionalFile, String.join(File.separator, "cmsis", "STMicroelectronics_CMSIS_SVD")); //$NON-NLS-1$ //$NON-NLS-2$
			if (repositoryPath.isDirectory()) {
				providers.add(new FilesystemAccessProvider(repositoryPath, SVD_FILE_EXTENSION));
			}
		}
		
		IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.st.stm32cube.ide.mcu.productdb"); //$NON-NLS-1$
		for (IExtension ext : ep.getExtensions()) {
			IConfigurationElement[] elems = ext.getConfigurationElements();
			String contributor = ext.getContributor().getName();
			for (IConfigurationElement elem : elems) {
				// Only "SvdRepository" elements are picked here; "TargetRepository" elements on
				// the same extensions are left to loadTargetProviders.
				if (elem.getName().equals("SvdRepository")) { //$NON-NLS-1$
					try {
						String path = elem.getAttribute("path"); //$NON-NLS-1$
						providers.add(
								new BundleAccessProvider(contributor, path, SVD_FILE_EXTENSION));
					}
					catch (InvalidRegistryObjectException e) {
						MCULoggerPlugin.logException(MCUProductDbPlugin.getUniqueIdentifier(), e);
					}
				}
			}
		}
		
		if (providers.isEmpty()) {
			return Collections.emptyList();
		}
		return providers;
	};
	
	//-------------------------------------------
	
	/**
	 * Returns the list of registered {@link ProductDbAccessProvider} for SVD files.
	 */
	public List<ProductDbAccessProvider> getSvdProviders() {
		return fSvdProviders;
	}

	/**
	 * Returns the list of registered {@link ProductDbAccessProvider} for target description files.
	 */
	public List<ProductDbAccessProvider> getTargetProviders() {
		return fTargetProviders;
	}
}
