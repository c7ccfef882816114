package com.st.stm32cube.ide.common.services.adapted;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The adapted IDE services plug-in class.
 */
public class AdaptedIdeServicesPlugin extends Plugin {

  /**
   * Plugin unique identifier.
   */
  public static final String PLUGIN_ID = "com.st.stm32cube.ide.common.services.adapted"; //$NON-NLS-1$

  /**
   * The shared instance.
   */
  private static AdaptedIdeServicesPlugin plugin;

  /**
   * Called by the framework while starting the plugin.
   */
  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    plugin = this;
  }

  /**
   * Called by the framework while stopping the plugin.
   */
  @Override
  public void stop(BundleContext context) throws Exception {
    plugin = null;
    super.stop(context);
  }

  /**
   * Returns the shared instance.
   */
  public static AdaptedIdeServicesPlugin getDefault() {
    return plugin;
  }

  /**
   * Return the unique identifier of the plugin.
   *
   * @return The plugin identifier.
   */
  public static String getUniqueIdentifier() {
    if (getDefault() == null) {
      return PLUGIN_ID;
    }
    return getDefault().getBundle().getSymbolicName();
  }

  /**
   * Returns the absolute path of the resources directory of this plugin.
   */
  public static String getResourceLocation() throws URISyntaxException, IOException {
    URL fileURL = Platform.getBundle(PLUGIN_ID).getEntry("resources");
    return new File(fixFileURL(FileLocator.resolve(fileURL))).getAbsolutePath();
  }

  /**
   * Fixes a file URL, whose path may hold spaces, into a URI.
   */
  public static URI fixFileURL(URL url) {
    if (!"file".equals(url.getProtocol())) { //$NON-NLS-1$
      throw new IllegalArgumentException();
    }
    return new File(url.getFile()).toURI();
  }
}
