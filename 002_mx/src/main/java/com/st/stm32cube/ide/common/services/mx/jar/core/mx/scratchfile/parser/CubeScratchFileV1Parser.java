/*
 * Reads fields under /Project, where ProjectName holds the full project path, and splits that path
 * into the project name and the workspace directory.
 */
package com.st.stm32cube.ide.common.services.mx.jar.core.mx.scratchfile.parser;

import java.io.File;
import java.io.FileNotFoundException;

import org.xml.sax.SAXParseException;

public class CubeScratchFileV1Parser extends CubeScratchFileVxParserAbstract {

	public CubeScratchFileV1Parser(File cubeScratchFile) throws SAXParseException, FileNotFoundException {
		super(cubeScratchFile);
	}

	// ========================================================
	// Get specific info
	// ========================================================

	private String getFullProjectName() {

		return getStringItemFromRoot(XMLKEY__PROJECT_NAME);
	}
	
	/**
	 * Example: ProjectName "/ws/Blinky" gives "Blinky". A missing element reads as "", which also
	 * gives "".
	 */
	@Override
	public String getRootProjectName() {
		String fullProjectName = getFullProjectName();
		if (fullProjectName == null) {
			return null;
		}
		// On this version ProjectName contains full project path
		return (new File(fullProjectName)).getName();
	}

	/**
	 * Example: "/ws/Blinky" gives "/ws". A missing element gives "", whose parent is null.
	 */
	@Override
	public String getWorkspacePath() {
		String fullProjectName = getFullProjectName();
		if (fullProjectName == null) {
			return null;
		}
		// On this version ProjectName contains full project path
		return (new File(fullProjectName)).getParent();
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
