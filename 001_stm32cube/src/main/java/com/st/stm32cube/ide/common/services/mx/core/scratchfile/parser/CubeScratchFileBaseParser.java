package com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser;

import java.io.File;
import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Reads the version of a scratch file: the base parser that the code generator's plug-in uses.
 */
public class CubeScratchFileBaseParser
		extends com.st.stm32cube.ide.common.services.mx.jar.core.mx.scratchfile.parser.CubeScratchFileBaseParser {

	public CubeScratchFileBaseParser(File cubeScratchFile) throws IOException, SAXException {
		super(cubeScratchFile);
	}
}
