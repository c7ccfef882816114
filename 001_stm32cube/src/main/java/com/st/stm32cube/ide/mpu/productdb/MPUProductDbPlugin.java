package com.st.stm32cube.ide.mpu.productdb;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The MPU Product Database plug-in class.
 */
public class MPUProductDbPlugin extends AbstractUIPlugin {

  /**
   * Plugin unique identifier.
   */
  public static final String PLUGIN_ID = "com.st.stm32cube.ide.mpu.productdb"; //$NON-NLS-1$

  /**
   * The shared instance.
   */
  private static MPUProductDbPlugin plugin;

  /**
   * Called by the framework while starting the plugin.
   */
  @Override
  public void start(BundleContext context) throws Exception {

    // The instance is published only after super.start returns, so until start completes
    // getDefault returns null and getUniqueIdentifier falls back to PLUGIN_ID.
    super.start(context);
    plugin = this;
  }

  /**
   * Called by the framework while stopping the plugin.
   */
  @Override
  public void stop(BundleContext context) throws Exception {

    // The instance is cleared before super.stop, so during and after shutdown getUniqueIdentifier
    // returns the constant PLUGIN_ID.
    plugin = null;
    super.stop(context);
  }

  /**
   * Returns the shared instance.
   */
  public static MPUProductDbPlugin getDefault() {

    return plugin;
  }

  /**
   * Return the unique identifier of the plugin.
   *
   * @return The plugin identifier.
   */
  public static String getUniqueIdentifier() {

    MPUProductDbPlugin plugin = getDefault();
    if (plugin == null) {
      return PLUGIN_ID;
    }

    // Once started, the identifier comes from the running bundle rather than the constant.
    return getDefault().getBundle().getSymbolicName();
  }

  /**
   * Returns the absolute paths of the resources directory of this plugin and of each of its fragments.
   *
   * @return The list of resource directory paths.
   */
  public static List<String> getResourceLocations() throws URISyntaxException, IOException {
    List<String> ressources = new ArrayList<>();
    
    List<Bundle> bundles = new ArrayList<>();
    // The plugin's own bundle always comes first in the result, followed by its fragments; a null
    // fragment array means there are none.
    Bundle bundle = Platform.getBundle(PLUGIN_ID);
    bundles.add(bundle);
    Bundle[] fragments = Platform.getFragments(bundle);
    if (fragments != null)
      bundles.addAll(Arrays.asList(fragments));

    for (Bundle entryBundle : bundles) {
      URL fileURL = entryBundle.getEntry(IMPUProductDbConstants.RESOURCES_DIRECTORY);
    
      // FileLocator.resolve turns the bundle URL into a native URL; fixFileURL accepts only the
      // file protocol and throws IllegalArgumentException otherwise.
      ressources.add(new File(fixFileURL(FileLocator.resolve(fileURL))).getAbsolutePath());
    }
    return ressources;
  }
  
  /**
   * Fixes a file URL.
   *
   * <p>
   * The URL may contain spaces replaced by '%20', so the URI is built
   * from new File(URL.getFile()).
   * </p>
   *
   * @param url
   *          The input URL.
   * @return The URI of the input URL.
   */
  public static URI fixFileURL(URL url) {

    // A null url throws NullPointerException here.
    if (!"file".equals(url.getProtocol())) { //$NON-NLS-1$
      throw new IllegalArgumentException();
    }
    return new File(url.getFile()).toURI();
  }
}
