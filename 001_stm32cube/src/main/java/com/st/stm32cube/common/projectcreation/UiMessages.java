/*
 * Holds the UI texts for project creation checks as public static String fields, which NLS fills
 * from a message bundle when the class is first loaded. Callers read the fields directly, and each
 * field name must match a key in that bundle.
 */
package com.st.stm32cube.common.projectcreation;

import org.eclipse.osgi.util.NLS;

/**
 * Messages on UI for creation.
 */
public class UiMessages extends NLS
{
    static {
        // Runs once when the class is initialized, so the fields are set before any caller reads
        // them.
        NLS.initializeMessages(UiMessages.class.getCanonicalName(), UiMessages.class);
    }
    /**
     * The private constructor keeps the class a static holder only.
     */
    private UiMessages()
    {
    }

    /**
     * Error texts for failed project setup checks, such as an empty or existing project name or an
     * unusable location.
     */
    public static String ProjectSetup_NullProject_Error_Text;
    public static String ProjectSetup_NonSupportedLanguage_Error_Text;
    public static String ProjectSetup_InvalidProjectNature_Error_Text;
    public static String ProjectSetup_UnSupportedTargetName_Error_Text;
    public static String ProjectSetup_ProjectName_EmptyName_Error_Text;
    public static String ProjectSetup_ProjectName_UnSupportedCharacter_Error_Text;
    public static String ProjectSetup_ProjectName_ExtraEndingBlankChars_Error_Text;
    public static String ProjectSetup_ProjectName_ExistingAlready_Error_Text;
    public static String ProjectSetup_ProjectName_ExistingAlreadyButNotSameCase_Error_Text;
    public static String ProjectSetup_ProjectLocation_InvalidPath_Error_Text;
    public static String ProjectSetup_ProjectLocation_ReadOnly_Error_Text;
    public static String ProjectSetup_ProjectLocation_AlreadyExisting_Warning_Text;
    public static String ProjectSetup_ProjectLocation_DirectoryAlreadyExisting_Warning_Text;
    public static String ProjectSetup_ProjectLocation_NonDirectory_Error_Text;
    public static String ProjectSetup_ProjectLocation_Undef_Error_Text;
    public static String ProjectSetup_InvalidProjectRelativeVarSetup_Error_Text;

    /**
     * Display labels for the C and C++ language choices, paired with the language keys below.
     */
    public static String Project_CLanguage_Label;
    public static String Project_CPPLanguage_Label;

    public static String Project_CPPLanguage_Key;
    public static String Project_CLanguage_Key;

    
}
