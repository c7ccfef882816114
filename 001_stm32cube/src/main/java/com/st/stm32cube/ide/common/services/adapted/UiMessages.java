/*
 * Exposes the adapted services' localized message strings as public static fields, which NLS fills
 * when the class loads from a bundle named after this class's canonical name. This class has the
 * same simple name as the message class in the parent services package but binds its own bundle,
 * so the import decides which texts a caller sees. Return-code enums read their texts from these
 * fields.
 */
package com.st.stm32cube.ide.common.services.adapted;

import org.eclipse.osgi.util.NLS;

public class UiMessages extends NLS {
  
  static {
		// The binding runs in the static initializer, so any enum constant that reads a field here
		// gets the loaded text rather than null.
		NLS.initializeMessages(UiMessages.class.getCanonicalName(), UiMessages.class);
  }

  private UiMessages() {
    // Do not instantiate
  }

  /**
   * Build setup's project-not-found code uses this text, and its error call passes the root
   * project name and the workspace root location.
   */
  public static String SetupService_Error_Project_NotExist_Text;
  public static String UpdateService_Error_Project_NotExist_Text;

  public static String BuildUpdateService_EndUserCall_BuildConfigCandidates_Dialog_Title;
  public static String BuildUpdateService_EndUserCall_BuildConfigCandidates_Dialog_Msg;

	//BuildSetupServiceProcess
	public static String BuildSetupService_Error_Build_InputsInternal_Text;
	public static String BuildSetupService_Error_Build_ProcessInternal_Text;

	// BuildUpdateServiceProcess
	public static String BuildUpdateService_Error_Build_InputsInternal_Text;	
	public static String BuildUpdateService_Error_Build_ProcessInternal_Text;

	// BuildUpdateScopeFinderServiceProcess
	public static String BuildUpdateService_Error_Build_InputsInternal_Creation_Text;	
	public static String UpdateScopeFinderService_Error_Build_InputsInternal_MissingAttribute_Text;	
	public static String UpdateScopeFinderService_Error_Build_InputsInternal_UnmatchingConfig_Text;	
	public static String UpdateScopeFinderService_Error_Build_ProcessInternal_Text;

	// ProjectSetupServiceProcess	
	public static String ProjectSetupService_Error_Project_NotExist_Text;
	public static String ProjectSetupService_Error_Project_InputsInternal_Text;
	public static String ProjectSetupService_Error_Project_ProcessInternal_Text;
	public static String ProjectSetupService_Error_Project_ProjectRecoveryInternal_Text;

	// ResourcesSetupServiceProcess
	public static String ResourcesSetupService_Error_Resources_InputsInternal_Text;
	public static String ResourcesSetupService_Error_Resources_ProcessInternal_Text;

	// StartupSetupServiceProcess
	public static String StartupSetupService_Error_Startup_InputsInternal_Text;
	public static String StartupSetupService_Error_Startup_ProcessInternal_Text;

	// LinkScriptSetupServiceProcess
	public static String LinkSetupService_Error_LinkScript_InputsInternal_Text;
	public static String LinkSetupService_Error_Link_ProcessInternal_Text;

	//DeviceTreeSetupServiceProcess
  public static String DeviceTreeSetupService_Error_DeviceTree_InputsInternal_Text;
  public static String DeviceTreeSetupService_Error_DeviceTree_ManifestGeneration_Text;
	public static String DeviceTreeSetupService_Error_DeviceTree_ProcessInternal_Text;

	// ProjectUpdateServiceProcess	
	public static String ProjectUpdateService_Error_Project_CheckInternal_Text;	
	public static String ProjectUpdateService_Error_Project_InputsInternal_Text;	
	public static String ProjectUpdateService_Error_Project_ProcessInternal_Text;	
	public static String ProjectUpdateService_Error_Project_ProjectRecoveryInternal_Text;

	//LinkUpdateServiceProcess
  public static String LinkUpdateService_Error_LinkScript_InputsInternal_Text;
  public static String LinkUpdateService_Error_LinkScript_ProcessInternal_Text;
  public static String LinkUpdateService_Error_LinkScript_SourceUpdate_Text;

  public static String ProjectRootModeSetupService_Error_Resources_ProcessInternal_Text;

}
