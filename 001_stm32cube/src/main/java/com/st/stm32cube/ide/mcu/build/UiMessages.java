/*
 * When the class loads, NLS fills each public static String field from the properties bundle named
 * after this class.
 */
package com.st.stm32cube.ide.mcu.build;

import org.eclipse.osgi.util.NLS;

public class UiMessages extends NLS {

	public static String BuildSetup_NonCdtProject_Error_Text;

	static {
		NLS.initializeMessages(UiMessages.class.getCanonicalName(), UiMessages.class);
	}

	private UiMessages() {
	}

}
