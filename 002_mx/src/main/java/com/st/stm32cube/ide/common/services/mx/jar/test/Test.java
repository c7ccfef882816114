/*
 * Command-line entry that runs PlugIn.doGenerate on the first argument with true, printing any
 * exception.
 */
package com.st.stm32cube.ide.common.services.mx.jar.test;

import com.st.stm32cube.ide.common.services.mx.jar.core.mx.plugin.PlugIn;

public class Test {
	public static void main(final String[] args) {

		String cubeScratchFile = args[0];
		try {
			new PlugIn().doGenerate(
					cubeScratchFile, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
