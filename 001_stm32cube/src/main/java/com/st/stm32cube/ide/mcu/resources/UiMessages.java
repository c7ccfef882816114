/*
 * Holds the texts of the resources plug-in's error dialogs as static strings, which NLS fills when
 * the class loads.
 */
package com.st.stm32cube.ide.mcu.resources;

import org.eclipse.osgi.util.NLS;

public class UiMessages extends NLS {

	public static String ResourcesGenerator_Error_Dialog_Title;
	public static String ResourcesGenerator_Error_Internal_Dialog_Text;
	public static String ResourceTemplateResolver_Error_Dialog_Title;
	public static String ResourceTemplateResolver_Error_InvalidTemplateContext_Dialog_Text;
	public static String ResourceTemplateResolver_Error_MissingTemplate_Dialog_Text;
	public static String ResourceTemplateResolver_Error_InvalidTemplate_Dialog_Text;
	public static String ResourceTemplateResolver_Error_VelocityInitialization_Dialog_Text;
	public static String ResourceTemplateResolver_Error_IOAccess_Dialog_Text;
	public static String ResourceTemplateResolver_Error_Internal_Dialog_Text;

	static {
		// Loads the message bundle named after this class's canonical name and matches each key to
		// the field of the same name.
		NLS.initializeMessages(UiMessages.class.getCanonicalName(), UiMessages.class);
	}

	private UiMessages() {
	}

}
