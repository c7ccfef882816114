/*
 * Keeps the /Project root of V1, but ProjectName is already the bare name and the workspace comes
 * from a separate ProjectPath element.
 */
package com.st.stm32cube.ide.common.services.mx.jar.core.mx.scratchfile.parser;

import java.io.File;
import java.io.FileNotFoundException;

import org.xml.sax.SAXParseException;

public class CubeScratchFileV2Parser extends CubeScratchFileV1Parser {

	private static final String XMLKEY__PROJECT_PATH = "ProjectPath";

	public CubeScratchFileV2Parser(File cubeScratchFile) throws SAXParseException, FileNotFoundException {
		super(cubeScratchFile);
	}

	// ========================================================
	// Get specific info
	// ========================================================

	private String getProjectPath() {

		// Private, so V3's method of the same name does not override it.
		return getStringItemFromRoot(XMLKEY__PROJECT_PATH);
	}

	@Override
	public String getRootProjectName() {
		return getStringItemFromRoot(XMLKEY__PROJECT_NAME);
	}

	@Override
	public String getWorkspacePath() {
		String projectPath = getProjectPath();
		if (projectPath == null) {
			return null;
		}
		File projectFile = new File(projectPath);
		// Resolves a relative path against the working directory; an empty or missing ProjectPath
		// therefore yields the working directory itself.
		return projectFile.getAbsolutePath();
	}

	@Override
	protected String getRoot() {
		return XMLKEY__PROJECT;
	}

	@Override
	public String getIocFileName() {
		return getRootProjectName() + ".ioc";
	}
}
