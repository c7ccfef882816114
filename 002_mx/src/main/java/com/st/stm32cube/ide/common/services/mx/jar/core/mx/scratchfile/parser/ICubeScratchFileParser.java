/*
 * Defines the three values every scratch file parser version must provide.
 */
package com.st.stm32cube.ide.common.services.mx.jar.core.mx.scratchfile.parser;

public interface ICubeScratchFileParser {

	// ========================================================
	// Get specific info
	// ========================================================

	public abstract String getWorkspacePath();

	public abstract String getRootProjectName();
	
	public abstract String getIocFileName();
}
