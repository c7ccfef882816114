package com.st.stm32cube.ide.mcu.externaltools;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The external tools plug-in class. Each installed tool chain version is a bundle
 * "com.st.stm32cube.ide.mcu.externaltools.<family>.<version>" whose tools/bin folder holds the
 * compiler.
 */
public class MCUExternalToolsPlugin extends Plugin {

  /**
   * Plugin unique identifier.
   */
  public static final String PLUGIN_ID = "com.st.stm32cube.ide.mcu.externaltools"; //$NON-NLS-1$

  /**
   * The shared instance.
   */
  private static MCUExternalToolsPlugin plugin;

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
  public static MCUExternalToolsPlugin getDefault() {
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
   * Returns the folder of the compiler of a tool chain: tools/bin in the external tools bundle of
   * that family and version.
   *
   * @param toolchainFullQualifiedId
   *          the id of the family and version, ending with "<family>.<version>"
   * @throws IllegalArgumentException
   *          when no external tools bundle holds that tool chain
   */
  public static String getCompilerLocation(String toolchainFullQualifiedId)
      throws IOException, URISyntaxException, InterruptedException {
    for (Bundle bundle : getDefault().getBundle().getBundleContext().getBundles()) {
      String name = bundle.getSymbolicName();
      if (name != null && name.startsWith(PLUGIN_ID + ".") //$NON-NLS-1$
          && toolchainFullQualifiedId.endsWith(name.substring(PLUGIN_ID.length()))) {
        return new File(FileLocator.getBundleFile(bundle), "tools" + File.separator + "bin").getAbsolutePath(); //$NON-NLS-1$ //$NON-NLS-2$
      }
    }
    throw new IllegalArgumentException("No external tools for " + toolchainFullQualifiedId); //$NON-NLS-1$
  }
}
