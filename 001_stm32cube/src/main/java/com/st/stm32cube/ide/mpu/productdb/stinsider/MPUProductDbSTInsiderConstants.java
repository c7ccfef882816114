package com.st.stm32cube.ide.mpu.productdb.stinsider;

/**
 * Constants and configuration parameters for the MPU Product database plugin.
 */
public interface MPUProductDbSTInsiderConstants {

  /**
   * directory containing the resources
   */
  public static final String RESOURCES_DIRECTORY = "resources"; //$NON-NLS-1$
}
