package com.st.stm32cube.ide.common.services.mx.jar.core.mx.main;

import com.st.stm32cube.ide.common.services.mx.jar.core.mx.plugin.PlugInInstaller;

/**
 * An entry point of Java application dedicated to install this standalone package.
 *
 */
public class SelfInstallJar {

	/* ****************************************************************************************************************************** */
	/* PUBLIC METHODS																												  */
	/* ****************************************************************************************************************************** */
	/**
	 * Install standalone services engine.
	 *
	 * @param args input program launch arguments
	 */
	public static void main(String[] args) {
		// Starts false so that an exception thrown by the installer still ends the process with
		// exit code 1.
		boolean status = false;
		try {
			status = new PlugInInstaller().doInstall();
		} catch (Exception e) {
			e.printStackTrace();
		}
		/** return error code */
		System.exit((status)?0:1);
	}
}
