package com.st.stm32cube.ide.mcu.linker.registry;

import com.st.stm32cube.common.logger.MCULoggerPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.NoSuchFileException;
import java.util.List;

/**
 * Abstracts loading of resource from variable locations, so the resource can be
 * either accessed from plug-ins or from filesystem.
 */
public abstract class MCULinkerDbAccessProvider {

    /**
     * Gets the resource as {@link URL}.
     *
     * @param filename
     *            Name of the resource to get
     * @return {@code URL} of the resource or null if resource cannot be found
     */
    public abstract URL getUrl(String filename);

    /**
     * Gets list of {@link URL} for all resources managed by this provider.
     *
     * @return list of {@code URL} objects to the resources or an empty list
     *         if no resource was found
     */
    public abstract List<URL> getUrls();

    /**
     * Gets the resource as {@link InputStream}. The default implementation
     * tries to get resource as {@code URL} and then open a stream to that
     * {@code URL}. Subtypes can override this implementation, if there is a
     * more efficient way of getting stream.
     *
     * @param filename
     *            Name of the resource to get
     * @return {@code InputStream} of the resource
     * @throws NoSuchFileException
     *             When the resource can't be found
     */
    public InputStream getInputStream(String filename)
            throws NoSuchFileException {
        // Resolution goes through getUrl, so a subtype that only implements getUrl still gets
        // stream access.
        URL url = getUrl(filename);
        if (url != null) {
            try {
                return url.openStream();
            } catch (IOException e) {
                // A URL that cannot be opened is logged and then treated like a missing resource,
                // so callers see a single failure type.
                MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.linker", e, //$NON-NLS-1$
                        "Unable to open stream for resource " + filename); //$NON-NLS-1$
            }
        }
        // Reached both when getUrl returns null and when opening fails; this method never returns
        // null.
        throw new NoSuchFileException(filename);
    }
}
