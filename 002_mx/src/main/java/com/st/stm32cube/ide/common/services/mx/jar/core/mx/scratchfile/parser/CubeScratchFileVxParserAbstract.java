package com.st.stm32cube.ide.common.services.mx.jar.core.mx.scratchfile.parser;

import java.io.File;
import java.io.FileNotFoundException;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXParseException;

public abstract class CubeScratchFileVxParserAbstract extends CubeScratchFileBaseParser
		implements ICubeScratchFileParser {

	protected static final String XMLKEY__PROJECT = "Project";
	protected static final String XMLKEY__PROJECT_NAME = "ProjectName";

	public CubeScratchFileVxParserAbstract(File cubeScratchFile) throws SAXParseException, FileNotFoundException {
		super(cubeScratchFile);
	}

	protected String getStringItemFromRoot(String itemXPathExpressionSuffix) {
		//
		// WARNING :
		// itemXPathExpressionSuffix is an XPath expression suffix allowing to build a
		// full XPath
		// expression using the getRoot().
		//
		try {
			String xPathExpression = "/" + getRoot() + "/" + itemXPathExpressionSuffix;
			return (String) xpath.evaluate(xPathExpression, root, XPathConstants.STRING);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return null;
		}
	}

	// We enforce each version derived class to give its own root.
	protected abstract String getRoot();

	// ========================================================
	// Get specific info
	// ========================================================

	@Override
	public String getIocFileName() {

		return getRootProjectName() + ".ioc";
	}
}
