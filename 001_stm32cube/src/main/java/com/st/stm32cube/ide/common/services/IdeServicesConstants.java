/*
 * Defines zero as the return code that signals a successful call.
 */
package com.st.stm32cube.ide.common.services;

public class IdeServicesConstants {

  public final static int RETURNCODE_SUCCESS = 0;
  
  
}
