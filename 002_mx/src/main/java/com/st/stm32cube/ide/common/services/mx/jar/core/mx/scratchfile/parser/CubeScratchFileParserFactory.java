/*
 * Chooses a parser by reading the file twice: once with the base parser to get FileVersion, then
 * with a parser for that layout.
 */
package com.st.stm32cube.ide.common.services.mx.jar.core.mx.scratchfile.parser;

import java.io.File;
import java.io.IOException;

import org.xml.sax.SAXParseException;

public class CubeScratchFileParserFactory {

	public static ICubeScratchFileParser createCubeScratchFileParser(File cubeScratchFile)
			throws SAXParseException, IOException {

		// First only take the scratch file version
		String cubeScratchFileVersion;

		cubeScratchFileVersion = new CubeScratchFileBaseParser(cubeScratchFile).getFileVersion();

		// Only an XPath failure gives null here; a missing FileVersion gives "" and ends in the
		// default branch.
		if (cubeScratchFileVersion == null) {
			return null;
		}

		// Then create the appropriate parser
		ICubeScratchFileParser cubeScratchFileParser = null;
		// Exact string match: "3.0" and "3.1" choose V3 and "2.0" chooses V2. Any other value
		// returns null, so this factory never creates a V1 parser.
		switch (cubeScratchFileVersion) {
		case "3.0":
		case "3.1":
			cubeScratchFileParser = new CubeScratchFileV3Parser(cubeScratchFile);
			break;

		case "2.0":
			cubeScratchFileParser = new CubeScratchFileV2Parser(cubeScratchFile);
			break;

		default:
		}

		return cubeScratchFileParser;
	}
}
