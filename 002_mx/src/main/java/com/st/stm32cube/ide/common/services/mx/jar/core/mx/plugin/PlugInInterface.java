package com.st.stm32cube.ide.common.services.mx.jar.core.mx.plugin;

/**
 * @brief This class is an interface for all the classes in charge of communicating with MX host application for code generation.
 */
public interface PlugInInterface {
	
    /**
     * @brief generate project code
     * @param projectFilePath the project file name
     */
    void generate(String projectFilePath);


    /**
     * @brief update project code
     * @param projectFilePath the project file name
     */
    void update(String projectFilePath);

    
    
    /**
     * @brief Check if the mcu is supported or not.
     * @param selectedMCU selected mcu.
     * @return true if the selected mcu is supported, else false.
     */
    boolean isTargetSupported(String selectedMCU);

    
    /**
     * @brief Check if the root path use is supported or not. 
     * @return true if the root path is supported, else false.
     */
    boolean isRootSelectionSupported();
    
    
    /**
     * @brief Check if the env product is under its root path.
     * @return true if the product is under its root path with default behaviour, else false.
     * @note   this information is important to check that install root path is writable or not. 
     */
    boolean isUnderRootDefaultMode();

    
    /**
     * @brief  Check if the selected language is supported or not by the selected family/mcu and the IDE or not.
     * @param  selectedMCU selected serie, family or mcu
     * @param  selectedIDE selected IDE
     * @param  selectedLanguage selected language
     * @return true if the selected language is supported, else false.
     */
    boolean isLanguageSupported(String selectedMCU, String selectedIDE, String selectedLanguage);
    

    /**
     * @brief  Check if the selected compiler is supported or not by the selected IDE and family/mcu.
     * @param  selectedMCU selected serie, family or mcu
     * @param  selectedIDE selected IDE
     * @param  selectedCompiler selected compiler
     * @return true if the compiler is supported, else false.
     */
    boolean isCompilerSupported(String selectedMCU, String selectedIDE, String selectedCompiler);
}
