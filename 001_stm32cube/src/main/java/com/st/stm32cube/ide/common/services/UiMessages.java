/*
 * Exposes localized message strings as public static fields, which NLS fills from a resource
 * bundle whose base name is this class's canonical name when the class is first loaded. Callers
 * read the fields directly and never create an instance. The fields are grouped under comments
 * that name a service or helper. Texts are looked up by field name, so each field needs a bundle
 * entry with exactly the same key.
 */
package com.st.stm32cube.ide.common.services;

import org.eclipse.osgi.util.NLS;

public class UiMessages extends NLS {

	static {
		// NLS matches each public static String field to the bundle key of the same name, so
		// renaming a field here also means renaming its key in the bundle, or the field gets no
		// text.
		NLS.initializeMessages(UiMessages.class.getCanonicalName(), UiMessages.class);
	}

	private UiMessages() {
		// Do not instantiate
	}

	//VersionTestService
	public static String VersionTestService_OptionKeyPlain_Service_Text;
  public static String VersionTestService_Description_Text;
	public static String Application_Step_Version_Default_Text;
	public static String Application_Step_Version_Text;

	// AbstractIdeService and Generic
  public static String Inputs_Error_Project_NotSpecified_Text;
  public static String Inputs_Error_Project_NotExist_Text;
	public static String Inputs_Error_Project_LanguageNotSupported_Text;
  public static String Inputs_Error_ProjectLanguage_NotSpecified_Text;
  public static String Inputs_Error_Config_NotSpecifiedName_Text;
  public static String Inputs_Error_Build_NotSpecifiedType_Text;
  public static String Inputs_Error_Target_NotSpecified_Text;
	
	// BuildSetupService
  public static String BuildSetupService_Error_UnresolvedDefaults_Text;

	// BuildUpdateService
  public static String BuildUpdateService_Error_BuildInfo_NotExist_Text;
  public static String BuildUpdateService_Error_BuildConfig_NotExist_Text;

	// LinkSetupService
	public static String LinkSetupService_Error_HeapSize_Undef_Text;
	public static String LinkSetupService_Error_StackAddress_Undef_Text;
	public static String LinkSetupService_Error_StackSize_Undef_Text;
	public static String LinkSetupService_Error_MemoryArea_Undef_Text;

	// LinkUpdateService
	public static String LinkUpdateService_Error_HeapSize_Undef_Text;
	public static String LinkUpdateService_Error_StackAddress_Undef_Text;
	public static String LinkUpdateService_Error_StackSize_Undef_Text;
	public static String LinkUpdateService_Error_MemoryArea_Undef_Text;

	// ProjectSetup
	public static String ProjectSetup_SourceNature_Cube_Key;
	public static String ProjectSetup_SourceNature_ManagedMakefile_Key;
	public static String ProjectSetup_NonManagedMakefile_Key;
	
	// TargetHelper
	public static String TargetHelper_ProjectSetup_Error_Text;
	public static String TargetHelper_ProjectBuildSetup_Error_Text;
	public static String TargetHelper_NotAbleToGetBoardTarget_Error_Text;
	public static String TargetHelper_NotAbleToGetMcuTarget_Error_Text;
	/**
	 * These fields end in a lower-case _text, and NLS compares names literally, so their bundle
	 * keys must use that same lower-case spelling.
	 */
	public static String TargetHelper_BuildConfigToolchain_Error_text;
	public static String TargetHelper_BuildConfigMissingMcuOption_Error_text;
	public static String TargetHelper_BuildConfigMissingMcuDesc_Error_text;
	public static String TargetHelper_BuildConfigMissingBoardOption_Error_text;
	public static String TargetHelper_BuildConfigMissingBoardDesc_Error_text;
	public static String TargetHelper_BuildConfigUnsupportedMcuTarget_Error_text;

}
