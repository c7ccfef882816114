/*
 * Picks the parser class that matches the scratch file's version. A base parser first reads the
 * version, and then the chosen versioned parser is built from the same file. Version "2.0" gets
 * the V2 parser, "3.0" and "3.1" get the V3 parser, and a null or any other version raises a
 * CoreException with an error status.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser;

import com.st.stm32cube.ide.common.services.mx.MxIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.mx.UiMessages;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.xml.sax.SAXException;

/** Factory to create the appropriate {@link ICubeScratchFileParser} */
public class CubeScratchFileParserFactory {

  @SuppressWarnings("nls")
  public static ICubeScratchFileParser createCubeScratchFileParser(File cubeScratchFile)
      throws IOException, CoreException, ParserConfigurationException, SAXException {

    // First try to get the file version by using the base parser
    CubeScratchFileBaseParser scratchFileBaseParser = new CubeScratchFileBaseParser(cubeScratchFile);
    String version = scratchFileBaseParser.getFileVersion();
    // A null version is rejected here, before any versioned parser object is built.
    if (version == null) {
      throw new CoreException(new Status(IStatus.ERROR, MxIdeServicesPlugin.getUniqueIdentifier(),
          UiMessages.ScratchParser_Error_Version_Undef_Text));
    }

    // Then create the appropriate parser according the version
    ICubeScratchFileParser scratchFileParser = null;
    // A switch on a String matches exact text only, so "3" or "3.10" fall to the default error,
    // and so does any 1.x version, since it has no case.
    switch (version) {
      case "2.0": //$NON-NLS-1$
        scratchFileParser = new CubeScratchFileV2Parser(cubeScratchFile);
        break;
      case "3.0": //$NON-NLS-1$
      case "3.1": //$NON-NLS-1$
        scratchFileParser = new CubeScratchFileV3Parser(cubeScratchFile);
        break;
      default:
        throw new CoreException(new Status(IStatus.ERROR, MxIdeServicesPlugin.getUniqueIdentifier(),
            UiMessages.ScratchParser_Error_Version_UnSupported_Text));
    }
    return scratchFileParser;

  }
}
