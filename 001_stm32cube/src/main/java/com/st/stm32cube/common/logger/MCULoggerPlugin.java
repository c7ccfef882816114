package com.st.stm32cube.common.logger;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The logger plug-in class: logs on behalf of the other plug-ins, each entry in the log of the
 * plug-in whose id is given. The engine is headless, so an error dialog is logged too.
 */
public class MCULoggerPlugin extends Plugin {

  /**
   * Plugin unique identifier.
   */
  public static final String PLUGIN_ID = "com.st.stm32cube.common.logger"; //$NON-NLS-1$

  /**
   * The shared instance.
   */
  private static MCULoggerPlugin plugin;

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
  public static MCULoggerPlugin getDefault() {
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
   * Logs an exception.
   */
  public static void logException(String pluginId, Throwable e) {
    logException(pluginId, e, e.getMessage());
  }

  /**
   * Logs an exception with a message.
   */
  public static void logException(String pluginId, Throwable e, String message) {
    log(pluginId, new Status(IStatus.ERROR, pluginId, String.valueOf(message), e));
  }

  /**
   * Logs an error message.
   */
  public static void logErrorMessage(String pluginId, String message) {
    log(pluginId, new Status(IStatus.ERROR, pluginId, message));
  }

  /**
   * Reports an error to the user; without a user interface, it is logged.
   */
  public static void errorDialog(String pluginId, String title, String message, Throwable e) {
    logException(pluginId, e, title + ": " + message); //$NON-NLS-1$
  }

  /**
   * Logs a debug message when the plug-in is debugging and its debug option is on.
   */
  public static void debugLog(String pluginId, boolean isDebugging, String option, String message) {
    if (isDebugging && Boolean.parseBoolean(Platform.getDebugOption(option))) {
      log(pluginId, new Status(IStatus.INFO, pluginId, message));
    }
  }

  private static void log(String pluginId, IStatus status) {
    Bundle bundle = Platform.getBundle(pluginId);
    ILog log = (bundle != null) ? Platform.getLog(bundle) : getDefault().getLog();
    log.log(status);
  }
}
