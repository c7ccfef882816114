/*
 * Builds startup inputs from this generator's project and board plus a core mode, then generate
 * resolves where the startup file belongs: the project tree's startup repository for that core
 * mode, named by getStartupFileName. When the inputs carry an external source file, it is copied
 * over that location, with the destination made writable before and after the copy. A source path
 * that does not exist, or a failed copy, ends in a CoreException. Without a source file nothing is
 * written, and the location alone is returned.
 */
package com.st.stm32cube.ide.mcu.startup.engine;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.utils.files.FileUtils;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.projecttree.core.MCUProjectTreeGeneratorFactory;
import com.st.stm32cube.ide.mcu.startup.MCUStartupPlugin;
import com.st.stm32cube.ide.mcu.startup.UiMessages;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Helper class for MCU startup file generation,
 * including relevant startup configuration.
 */
public class MCUStartupGenerator extends MxUStartupGeneratorAbstract {


	public MCUStartupGenerator(IProject project, Board board) {
		super(project, board);
	}

	@Override
	public IMxUStartupInputs getStartupInputs(CpuCoreMode coreMode) throws CoreException {
		// Uses the board given to this generator as the target, not one derived from the core
		// mode.
		IMxUStartupInputs startupInputs = new MCUStartupInputs(getProject(), board, coreMode);
		return startupInputs;
	}

	@Override
	public File generate(IMxUStartupInputs startupInputs, IProgressMonitor monitor) throws CoreException {
		// Startup file location in the project tree startup repository
		File generatedStartupFile = project
				.getFile(MCUProjectTreeGeneratorFactory
						.createProjectTreeGenerator(project, board)
						.getStartupRepository(startupInputs.getCoreMode()) + File.separator + getStartupFileName())
				.getLocation()
				.toFile();

		if (null != startupInputs.getSourceFile()) {
			File sourceFile = new File(startupInputs.getSourceFile());

			if (sourceFile.exists()) {
				try {
					// An existing read-only startup file is made writable first so the copy can
					// overwrite it; setWritable(true, true) grants write access to the owner only.
					if (generatedStartupFile.exists() && !generatedStartupFile.canWrite()) {
						generatedStartupFile.setWritable(true, true);
					}
					FileUtils.copyFileTo(new File(startupInputs.getSourceFile()), generatedStartupFile);
					// Checked again after the copy so that the file left in the project is
					// writable by its owner.
					if (generatedStartupFile.exists() && !generatedStartupFile.canWrite()) {
						generatedStartupFile.setWritable(true, true);
					}
				} catch (IOException e) {
					// The dialog carries the IOException; the thrown status below holds only the
					// message.
					MCULoggerPlugin.errorDialog(MCUStartupPlugin.getUniqueIdentifier(), UiMessages.StartupGenerator_Error_Dialog_Title,
							UiMessages.StartupGenerator_Error_CopyIOAccess_Dialog_Text, e);
					throw new CoreException(new Status(IStatus.ERROR, MCUStartupPlugin.getUniqueIdentifier(), UiMessages.StartupGenerator_Error_CopyIOAccess_Dialog_Text));
				}
			} else {
				// No dialog is shown here, unlike the copy failure; the missing path is formatted
				// into the message.
				throw new CoreException(
						new Status(IStatus.ERROR, MCUStartupPlugin.getUniqueIdentifier(), String.format(UiMessages.StartupGenerator_Error_CopySourceFileLack_Dialog_Text, startupInputs.getSourceFile())));
			}
		}

		// Also returned when no source file was given, in which case it may not exist on disk.
		return generatedStartupFile;
	}
}
