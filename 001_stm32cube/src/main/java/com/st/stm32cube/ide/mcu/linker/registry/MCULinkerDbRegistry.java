package com.st.stm32cube.ide.mcu.linker.registry;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.linker.MCULinkerPlugin;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.wiring.BundleWiring;

/**
 * This class allows to access to all providers of the extension point {@code com.st.stm32cube.ide.mcu.linker.db}
 */
public class MCULinkerDbRegistry {

    /**
     * Given without the dot; the providers add "." or "*." themselves, so "ld" matches names such
     * as "a.ld".
     */
    private final static String LINKER_FILE_EXTENSION = "ld"; //$NON-NLS-1$

    /**
     * Created on the first getInstance call and kept for the life of the class.
     */
    private static MCULinkerDbRegistry fInstance = null;

    private final List<MCULinkerDbAccessProvider> fLinkerProviders;


    /**
     * Implementation of {@link MCULinkerDbAccessProvider} for resources from bundles.
     * Accesses the resources from the bundle using its {@link Bundle}.
     */
    private static class BundleAccessProvider extends MCULinkerDbAccessProvider {

        private final String fContributingPluginName;
        private final String fPath;
        private final String fFileExtension;

        /**
         * Creates new access provider usable to get to bundle resources.
         *
         * @param contributingPluginName <code>plugin-id</code> of the plug-in
         * @param path <code>path</code> to the repository directory inside the plug-in
         * @param fileExtension <code>file-extension</code> of the resources in the location
         */
        public BundleAccessProvider(String contributingPluginName, String path, String fileExtension) {
            this.fContributingPluginName = contributingPluginName;
            // Trailing slashes are stripped so the join in getUrl yields one separator, e.g.
            // "linkers//" becomes "linkers" and "a.ld" resolves to "linkers/a.ld".
            this.fPath = path.replaceFirst("/*$", ""); //$NON-NLS-1$ //$NON-NLS-2$
            this.fFileExtension = fileExtension;
        }

        @Override
        public URL getUrl(String filename) {
            // The bundle is looked up on every call, so a contributor that is not installed makes
            // this return null rather than failing at construction.
            Bundle bundle = Platform.getBundle(fContributingPluginName);
            if (bundle != null) {
                String path = String.join("/", fPath, filename); //$NON-NLS-1$
                // A URL is built only for a resource the bundle can actually find; otherwise null
                // is returned as the contract requires.
                if (bundle.getResource(path) != null) {
                    return getBundleUrl(path);
                }
            }
            return null;
        }

        @Override
        public List<URL> getUrls() {
            Bundle bundle = Platform.getBundle(fContributingPluginName);
            if (bundle != null) {
                // The wiring is null for a bundle that is not resolved, and then no resources are
                // listed.
                BundleWiring bundleWiring = bundle.adapt(BundleWiring.class);
                if (bundleWiring != null) {
                    String filePattern = "*." + fFileExtension; //$NON-NLS-1$

                    // The listing recurses into subdirectories of fPath and yields paths relative
                    // to the bundle root, e.g. "linkers/sub/a.ld".
                    Collection<String> resources = bundleWiring.listResources(fPath,
                            filePattern, BundleWiring.LISTRESOURCES_RECURSE);
                    // URLs that cannot be built are logged in getBundleUrl and dropped, so the
                    // list never holds null.
                    return resources.stream().map(this::getBundleUrl).filter((res) -> res != null).collect(Collectors.toList());
                }
            }
            return Collections.emptyList();
        }

        /**
         * Constructs a {@link URL} for accessing resource inside bundle's directory.
         *
         * @param path relative path from the base directory
         * @return {@code URL} path for the file specified with {@code path}
         */
        private URL getBundleUrl(String path) {
            try {
                return new URL(String.format("platform:/plugin/%s/%s", //$NON-NLS-1$
                        this.fContributingPluginName, path.replaceFirst("^/*", ""))); //$NON-NLS-1$ //$NON-NLS-2$
            } catch (MalformedURLException e) {
                MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.linker", e, //$NON-NLS-1$
                        "Invalid URL for " + path); //$NON-NLS-1$
                return null;
            }
        }


        @Override
        public String toString() {
            return String.format("%s(%s; %s)", //$NON-NLS-1$
                    getClass().getSimpleName(), this.fFileExtension, getBundleUrl("")); //$NON-NLS-1$
        }
    }


    /**
     * Implementation of {@link MCULinkerDbAccessProvider} for resources from filesystem.
     * Accesses the resources through interface provided by file system API.
     */
    private static class FilesystemAccessProvider extends MCULinkerDbAccessProvider {

        private final File fRepositoryPath;
        private final String fFileExtension;

        /**
         * Creates new filesystem access provider usable to get to filesystem resources.
         *
         * @param repositoryPath
         *            Path of the repository directory on the filesystem
         * @param fileExtension
         *            <code>file-extension</code> of the resources in the
         *            location
         */
        public FilesystemAccessProvider(File repositoryPath, String fileExtension) {
            this.fRepositoryPath = repositoryPath;
            this.fFileExtension = fileExtension;
        }

        @Override
        public URL getUrl(String filename) {
            File file = new File(this.fRepositoryPath, filename);
            // Directories and missing entries both yield null.
            if (file.isFile()) {
                return getFileUrl(file);
            }
            return null;
        }

        @Override
        public List<URL> getUrls() {
            // Only the top level of the repository directory is scanned; the bundle provider, by
            // contrast, recurses.
            return Arrays.asList(this.fRepositoryPath.listFiles())
                    .stream()
                    .filter((f) -> f.isFile() && f.getName().endsWith("." + this.fFileExtension)) //$NON-NLS-1$
                    .map(this::getFileUrl)
                    .filter((url) -> url != null)
                    .collect(Collectors.toList());
        }

        /**
         * Constructs a {@link URL} pointing to file specified in {@code file}.
         *
         * @param file {@link File} pointing to some filesystem object
         * @return {@code URL} to the filesystem object pointed by {@code file}
         */
        private URL getFileUrl(File file) {
            try {
                // Canonicalization resolves relative parts, "." and ".." so each file maps to one
                // URL; its IOException is logged and turned into null.
                return file.getAbsoluteFile().getCanonicalFile().toURI().toURL();
            } catch (IOException e) {
                MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.linker", e, //$NON-NLS-1$
                        "Invalid URL for " + file.getAbsolutePath()); //$NON-NLS-1$
                return null;
            }
        }


        @Override
        public String toString() {
            return String.format("%s(%s; %s)", //$NON-NLS-1$
                    getClass().getSimpleName(), this.fFileExtension, getFileUrl(this.fRepositoryPath));
        }
    }



    /**
     * Gets the instance of registry class.
     *
     * @return new or already existing instance
     */
    public static MCULinkerDbRegistry getInstance() {
        if (fInstance == null) {
            fInstance = new MCULinkerDbRegistry();
        }

        return fInstance;
    }


    /**
     * Constructor of the {@link MCULinkerDbRegistry}. Singleton pattern. Creates internal
     * {@link MCULinkerDbAccessProvider} instances.
     */
    private MCULinkerDbRegistry() {
        // Providers are collected once, so bundles or directories that change later are not seen
        // by this instance.
        this.fLinkerProviders = Collections.unmodifiableList(loadTargetProviders());
    }


    /**
     * Reads extension point and also the additional directory and gathers the
     * extensions declared there while creating the {@link MCULinkerDbAccessProvider}
     * instances.
     *
     * @return List of {@code Provider}s
     */
    private List<MCULinkerDbAccessProvider> loadTargetProviders() {
        List<MCULinkerDbAccessProvider> providers = new ArrayList<>();
        IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.st.stm32cube.ide.mcu.linker.db"); //$NON-NLS-1$
        for (IExtension ext : ep.getExtensions()) {
            IConfigurationElement[] configElements = ext.getConfigurationElements();
            // The contributor name is the bundle that BundleAccessProvider looks up later, so
            // "path" is relative to the declaring plug-in.
            String contributor = ext.getContributor().getName();
            for (IConfigurationElement elem : configElements) {
                // Other element kinds in the same extension are ignored.
                if (elem.getName().equals("LinkerRepository")) { //$NON-NLS-1$
                    try {
                        String path = elem.getAttribute("path"); //$NON-NLS-1$
                        providers.add(new BundleAccessProvider(contributor, path, LINKER_FILE_EXTENSION));
                    } catch (InvalidRegistryObjectException e) {
                        MCULoggerPlugin.logException(MCULinkerPlugin.getUniqueIdentifier(), e);
                    }
                }
            }
        }
        // Bundle repositories are listed before the filesystem one, so callers that walk the list
        // in order reach a bundle copy of a file name first.
        File additionalFile = MCULinkerPlugin.getAdditionalFile();
        if (additionalFile != null) {
            if (additionalFile.isDirectory()) {
                // Add the file system repository for the "linkers" subdirectory
                File repositoryPath = new File(additionalFile,
                        String.join(File.separator, "linkers")); //$NON-NLS-1$
                // The filesystem provider is added only when both the additional directory and its
                // "linkers" subdirectory exist.
                if (repositoryPath.isDirectory()) {
                    providers.add(new FilesystemAccessProvider(repositoryPath, LINKER_FILE_EXTENSION));
                }
            }
        }

        // An empty result becomes the shared immutable empty list; the constructor then wraps
        // either form as unmodifiable.
        if (providers.isEmpty()) {
            return Collections.emptyList();
        }

        return providers;
    }


    public List<MCULinkerDbAccessProvider> getLinkerProviders() {
        return this.fLinkerProviders;
    }
}
