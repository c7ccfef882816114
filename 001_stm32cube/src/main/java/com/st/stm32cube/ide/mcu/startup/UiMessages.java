/*
 * Holds the texts of the startup plug-in's errors as static strings, filled by NLS from the bundle
 * named after this class.
 */
package com.st.stm32cube.ide.mcu.startup;

import org.eclipse.osgi.util.NLS;

public class UiMessages extends NLS {

	public static String StartupInputs_Error_Target_NotSpecified_Text;
	public static String StartupGenerator_Error_Dialog_Title;
	public static String StartupGenerator_Error_CopyIOAccess_Dialog_Text;
	public static String StartupGenerator_Error_CopySourceFileLack_Dialog_Text;

	static {
		NLS.initializeMessages(UiMessages.class.getCanonicalName(), UiMessages.class);
	}

	private UiMessages() {
	}

}
