package com.st.stm32cube.ide.mpu.linkerdb.stinsider;

/**
 * The plug-in class as this package names it: the package is part of the bundle
 * com.st.stm32cube.ide.mpu.linkerdb, whose plug-in class answers for it.
 */
public final class MPULinkerDbPlugin {

  private MPULinkerDbPlugin() {
  }

  /**
   * Return the unique identifier of the plugin.
   *
   * @return The plugin identifier.
   */
  public static String getUniqueIdentifier() {
    return com.st.stm32cube.ide.mpu.linkerdb.MPULinkerDbPlugin.getUniqueIdentifier();
  }
}
