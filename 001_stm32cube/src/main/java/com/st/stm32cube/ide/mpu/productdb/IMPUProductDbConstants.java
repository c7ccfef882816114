package com.st.stm32cube.ide.mpu.productdb;

/**
 * MPU Product database plugin Constants
 *
 */
public class IMPUProductDbConstants {
  
  /**
   * directory containing the resources
   */
  public static final String RESOURCES_DIRECTORY = "resources"; //$NON-NLS-1$
}
