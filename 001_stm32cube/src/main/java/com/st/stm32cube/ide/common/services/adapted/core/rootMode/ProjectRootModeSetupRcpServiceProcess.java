package com.st.stm32cube.ide.common.services.adapted.core.rootMode;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.common.services.adapted.AdaptedIdeServicesPlugin;
import com.st.stm32cube.ide.common.services.adapted.UiMessages;
import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Class providing the logic implementation to provide access to the *.ioc file of a RCP based CubeIDE project
 *
 */
public class ProjectRootModeSetupRcpServiceProcess {

	/**
	 * Enumeration of RCP services API return codes
	 */
	public enum ReturnCode implements IIdeServiceReturnCode {
		SUCCESS(0),
		ERROR__RESOURCESSETUP__PROCESS_INTERNAL(7001, UiMessages.ProjectRootModeSetupService_Error_Resources_ProcessInternal_Text);

		private int code;
		private String message;

		private ReturnCode(int code) {
			this(code, null);
		}

		private ReturnCode(int code, String message) {
			this.code = code;
			this.message = message;
		}

		@Override
		public int getReturnCode() {
			return code;
		}
		@Override
		public String getMessage() {
			// Codes built without a message, such as SUCCESS, report their constant name instead.
			return message == null ? toString() : message;
		}
	}

	/**
	 * Creates a linked file in the project root to give access to the file *.ioc
	 *
	 * @param logger the logger
	 * @param rootProject the C/C++ root project
	 * @param iocFile the *.ioc file
	 *
	 * @return the process execution status:
	 * <li> Return <b>SUCCESS</b> is returned on process complete
	 * <li> Return <b>ERROR__RESOURCESSETUP__PROCESS_INTERNAL</b> is returned on any internal error
	 *
	 */
	public IdeServiceReturnData run(Logger logger, IProject rootProject, File iocFile) {

		try {
			// The link is created in the root project and named after the .ioc file itself. Only
			// CoreException is turned into an error code; other exceptions propagate to the
			// caller.
			ProjectUtilities.addProjectLinkedFileResource(rootProject, iocFile, iocFile.getName());
		} catch (CoreException e) {
			MCULoggerPlugin.logException(AdaptedIdeServicesPlugin.getUniqueIdentifier(),e);
			// The exception message is passed as the message argument.
			return IdeServiceReturnData.logExit(logger, ReturnCode.ERROR__RESOURCESSETUP__PROCESS_INTERNAL,
					new Object[]{e.getMessage()});
		}

		return IIdeService.exitOnSuccess(null, ReturnCode.SUCCESS);

	}




}
