package com.st.stm32cube.ide.mcu.productdb.stinsider;

/**
 * Constants for the product database.
 */
public interface MCUProductDbSTInsiderConstants {
	

	/**
	 * Name of the resources directory.
	 */
	String RESOURCES_DIRECTORY = "resources"; //$NON-NLS-1$

}
