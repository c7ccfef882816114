/*
 * Holds the title and message of a board definition loading error dialog, which NLS fills from the
 * bundle named after this class.
 */
package com.st.stm32cube.ide.mcu.productdb;

import org.eclipse.osgi.util.NLS;

public class UiMessages extends NLS {

	public static String ProductDb_Loading_InternalError_BoardDefinition_Dialog_Title;
	public static String ProductDb_Loading_InternalError_BoardDefinition_Dialog_Msg;

	static {
		NLS.initializeMessages(UiMessages.class.getCanonicalName(), UiMessages.class);
	}

	private UiMessages() {
	}

}
