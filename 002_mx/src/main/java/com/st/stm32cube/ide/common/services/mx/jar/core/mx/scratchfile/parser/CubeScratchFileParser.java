/*
 * Parses a scratch file into a DOM and keeps its document node, letting any
 * XPathExpressionException propagate. Both constructors are private, so only code inside this
 * class can create an instance.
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

public class CubeScratchFileParser {

  private XPath xpath;
  protected Node root;


  @SuppressWarnings("unused")
  private CubeScratchFileParser() {}


  private CubeScratchFileParser(File cubeScratchFile)
      throws SecurityException, FileNotFoundException, XPathExpressionException {
    XPathFactory xPathfactory = XPathFactory.newInstance();
    xpath = xPathfactory.newXPath();
    InputSource inputSource = new InputSource(new FileInputStream(cubeScratchFile));
    // Evaluating "/" against the input source parses the whole file and returns its document node.
    root = (Node) xpath.evaluate("/", inputSource, XPathConstants.NODE);
  }


}
