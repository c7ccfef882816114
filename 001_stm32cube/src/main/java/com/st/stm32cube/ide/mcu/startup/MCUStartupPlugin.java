package com.st.stm32cube.ide.mcu.startup;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The MCU startup plug-in class.
 */
public class MCUStartupPlugin extends Plugin {

  /**
   * Plugin unique identifier.
   */
  public static final String PLUGIN_ID = "com.st.stm32cube.ide.mcu.startup"; //$NON-NLS-1$

  /**
   * The shared instance.
   */
  private static MCUStartupPlugin plugin;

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
  public static MCUStartupPlugin getDefault() {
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
}
