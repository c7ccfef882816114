package com.st.stm32cube.ide.mcu.productdb;

import java.io.File;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The MCU Product Database plug-in class.
 */
public class MCUProductDbPlugin extends Plugin {

  /**
   * Plugin unique identifier.
   */
  public static final String PLUGIN_ID = "com.st.stm32cube.ide.mcu.productdb"; //$NON-NLS-1$

  /**
   * The shared instance.
   */
  private static MCUProductDbPlugin plugin;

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
  public static MCUProductDbPlugin getDefault() {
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
   * Returns the additional resources repository: the test one when set, else the folder that
   * the environment variable {@value MCUProductDbResources#ENV_STM32CUBEIDE_RESOURCES} names,
   * else null.
   */
  public static File getAdditionalFile() {
    if (MCUProductDbResources.testOrientedResourcesBackDoorRepository != null) {
      return MCUProductDbResources.testOrientedResourcesBackDoorRepository;
    }
    String resources = System.getenv(MCUProductDbResources.ENV_STM32CUBEIDE_RESOURCES);
    return (resources != null) ? new File(resources) : null;
  }
}
