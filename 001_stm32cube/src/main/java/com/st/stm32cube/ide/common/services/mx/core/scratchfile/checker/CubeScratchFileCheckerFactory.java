/*
 * Chooses a scratch file checker from the version string the parser reports: version 2.0 gets the
 * V2 checker, 3.0 and 3.1 get the V3 checker, and a missing or other version raises a
 * CoreException carrying an error status.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile.checker;

import com.st.stm32cube.ide.common.services.mx.MxIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.mx.UiMessages;
import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.ICubeScratchFileParser;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Factory creating the checker matching the CubeScratch file version.
 *
 */
public class CubeScratchFileCheckerFactory {

	public static ICubeScratchFileChecker createCubeScratchFileChecker(Logger logger, ICubeScratchFileParser cubeScratchFileParser) throws CoreException {

		ICubeScratchFileChecker cubeScratchFileChecker = null;

		String version = cubeScratchFileParser.getFileVersion();
		// A null version gets its own message, separate from the unsupported-version one. It must
		// be handled before the switch, because switching on a null String throws
		// NullPointerException.
		if (version == null) {
			throw new CoreException(new Status(IStatus.ERROR, MxIdeServicesPlugin.getUniqueIdentifier(), UiMessages.ScratchParser_Error_Version_Undef_Text));
		}

		switch (version) {
		case "2.0":
			cubeScratchFileChecker = new CubeScratchFileV2Checker(logger, cubeScratchFileParser);
			break;
		case "3.0":
		case "3.1":
			cubeScratchFileChecker = new CubeScratchFileV3Checker(logger, cubeScratchFileParser);
			break;
		default:
			throw new CoreException(new Status(IStatus.ERROR, MxIdeServicesPlugin.getUniqueIdentifier(), UiMessages.ScratchChecker_Error_Version_UnSupported_Text));
		}

		return cubeScratchFileChecker;
	}
}
