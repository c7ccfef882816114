/*
 * Moves the root to ScratchFile/Workspace and reads the workspace from WorkspacePath and the ioc
 * name from IocFile. getRootProjectName is inherited from V2, so it reads
 * /ScratchFile/Workspace/ProjectName.
 */
package com.st.stm32cube.ide.common.services.mx.jar.core.mx.scratchfile.parser;

import java.io.File;
import java.io.FileNotFoundException;

import org.xml.sax.SAXParseException;

public class CubeScratchFileV3Parser extends CubeScratchFileV2Parser {

	private static final String XMLKEY__SCRATCHFILE = "ScratchFile";
	private static final String XMLKEY__WORKSPACE = "Workspace";
	private static final String XMLKEY__WORKSPACE_PATH = "WorkspacePath";
	private static final String XMLKEY__IOCFILENAME = "IocFile";

	public CubeScratchFileV3Parser(File cubeScratchFile) throws SAXParseException, FileNotFoundException {
		super(cubeScratchFile);
	}

	// ========================================================
	// Get specific info
	// ========================================================
	
	private String getProjectPath() {

		// V2's getWorkspacePath would still call V2's own private getProjectPath, which is why
		// getWorkspacePath is overridden below.
		return getStringItemFromRoot(XMLKEY__WORKSPACE_PATH);
	}

	@Override
	public String getWorkspacePath() {
		
		String projectPath = getProjectPath();
		if (projectPath == null) {
			return null;
		}
		File projectFile = new File(projectPath);
		return projectFile.getAbsolutePath();
	}
	
	@Override
	protected String getRoot() {
		// Example: getIocFileName builds "/ScratchFile/Workspace/IocFile".
		return XMLKEY__SCRATCHFILE + "/" + XMLKEY__WORKSPACE;
	}

	@Override
	public String getIocFileName() {
		// Returns the IocFile text exactly as stored, with no ".ioc" appended as older versions
		// do; a missing element gives "".
		return getStringItemFromRoot(XMLKEY__IOCFILENAME);
	}
}
