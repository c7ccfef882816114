package com.st.stm32cube.ide.mcu.linker.core.engine;

/**
 * Keeps the application-critical parts of a link script, so that two scripts can be compared on
 * those parts alone.
 */
public interface IMxULinkScriptAnalyzer {

	public String getApplicationCriticalLinkerScriptContent(String linkScriptContent);
}
