package com.st.stm32cube.ide.common.services.mx.rcp;

import org.eclipse.osgi.util.NLS;

/**
 * Message texts of the services application, loaded from UiMessages.properties beside this class.
 */
public class UiMessages extends NLS {

	static {
		NLS.initializeMessages(UiMessages.class.getCanonicalName(), UiMessages.class);
	}

	private UiMessages() {
		// Do not instantiate
	}

	public static String Application_Step_Start_Text;
	public static String Application_Step_Version_Text;
	public static String Application_Step_DebugSleepStart_Text;
	public static String Application_Step_DebugSleepEnd_Text;
	public static String Application_Step_CommandLineAnalysis_Text;
	public static String Application_Step_Run_Text;
	public static String Application_Step_Fail_Text;
	public static String Application_Step_End_Text;
}
