package com.st.stm32cube.ide.mpu.linkerdb.stinsider;

/**
 * Constants and configuration parameters for the MPU linker database plugin.
 */
public interface IMPULinkerDbConstants {

  /**
   * Plugin unique identifier.
   */
  String PLUGIN_ID = MPULinkerDbPlugin.getUniqueIdentifier();

  /**
   * Directory containing the resources.
   */
  String RESOURCES_DIRECTORY = "resources"; //$NON-NLS-1$
}
