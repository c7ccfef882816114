package com.st.stm32cube.ide.mcu.productdb.registry;

import com.st.stm32cube.common.logger.MCULoggerPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.NoSuchFileException;
import java.util.List;

/**
 * Base class for providers giving access to product database resources.
 */
public abstract class ProductDbAccessProvider {
	
	/**
	 * Returns a list of URLs for all resources available to this provider.
	 */
	public abstract List<URL> getUrls();
	
	/**
	 * Returns an URL for the given resource name, or {@code null} if the resource is not available from this provider.
	 */
	public abstract URL getUrl(String filename);
	
	/**
	 * Returns an {@link InputStream} for the given resource name.
	 * 
	 * @throws NoSuchFileException the resource is not available or could not be opened as a stream
	 */
	public InputStream getInputStream(String filename) throws NoSuchFileException {
		// Callers see one failure type: a NoSuchFileException both when no URL exists and when
		// opening it fails.
		URL url = getUrl(filename);
		if (url != null) {
			try {
				return url.openStream();
			} catch (IOException e) {
				// The open failure is only logged, not rethrown, so control falls through to the
				// NoSuchFileException below.
				MCULoggerPlugin.logException("com.st.stm32cube.ide.mcu.productdb", e, String.format("Unable to open stream for resource %s", filename)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		throw new NoSuchFileException(filename);
	}

}
