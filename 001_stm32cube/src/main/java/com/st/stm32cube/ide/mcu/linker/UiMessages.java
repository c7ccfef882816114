/*
 * Holds the linker's localized UI strings. NLS fills each public static String field from a
 * message bundle whose base name is this class's canonical name. The private constructor means
 * only these fields are used.
 */
package com.st.stm32cube.ide.mcu.linker;

import org.eclipse.osgi.util.NLS;

public class UiMessages extends NLS {

	public static String LinkScriptInputs_Error_Target_NotSpecified_Text;

	public static String LinkScriptGenerator_Error_Dialog_Title;
	public static String LinkScriptGenerator_Error_InvalidTemplateContext_Dialog_Text;
	public static String LinkScriptGenerator_Error_MissingTemplate_Dialog_Text;
	public static String LinkScriptGenerator_Error_InvalidTemplate_Dialog_Text;
	public static String LinkScriptGenerator_Error_VelocityInitialization_Dialog_Text;
	public static String LinkScriptGenerator_Error_IOAccess_Dialog_Text;
	public static String LinkScriptGenerator_Error_Internal_Dialog_Text;
	public static String LinkScriptGenerator_Error_UnSupportedMemoryBanksDescription_Dialog_Text;

	static {
		// Runs once on class load, so every field is set before any code reads it.
		NLS.initializeMessages(UiMessages.class.getCanonicalName(), UiMessages.class);
	}

	private UiMessages() {
	}

}
