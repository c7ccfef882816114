/*
 * Parses an XML scratch file into a DOM once and keeps the document node and an XPath object for
 * subclasses to query. getFileVersion finds the FileVersion element at any depth so the version
 * can be read before the file's layout is known.
 */
package com.st.stm32cube.ide.common.services.mx.jar.core.mx.scratchfile.parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class CubeScratchFileBaseParser {

	private static final String XMLKEY__FILEVERSION = "FileVersion";

	protected XPath xpath;
	protected Node root;

	@SuppressWarnings("unused")
	private CubeScratchFileBaseParser() {

	}

	public CubeScratchFileBaseParser(File cubeScratchFile) throws SAXParseException, FileNotFoundException {
		XPathFactory xPathfactory = XPathFactory.newInstance();
		xpath = xPathfactory.newXPath();
		InputSource inputSource = new InputSource(new FileInputStream(cubeScratchFile));
		try {
			root = (Node) xpath.evaluate("/", inputSource, XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			// Only a SAXParseException cause is rethrown; any other evaluation failure leaves root
			// null.
			if (e.getCause() != null && e.getCause() instanceof SAXParseException) {
				throw (SAXParseException)e.getCause();
			}
		}
	}

	private String getStringItem(String itemXPathExpressionSuffix) {
		// itemXPathExpressionSuffix is searched anywhere in the document
		try {
			// With the "//" prefix, the first match at any depth is used. Evaluating as STRING
			// gives "" when nothing matches, so null means only that the expression failed.
			String xPathExpression = "//" + itemXPathExpressionSuffix;
			return (String) xpath.evaluate(xPathExpression, root, XPathConstants.STRING);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getFileVersion() {
		return getStringItem(XMLKEY__FILEVERSION);
	}
}
