package com.st.stm32cube.ide.mpu.linker.engine;

import com.st.stm32cube.ide.mcu.linker.core.engine.IMxULinkScriptAnalyzer;
import com.st.stm32cube.ide.mcu.productdb.core.Board;

import org.eclipse.core.resources.IProject;

/**
 * Keeps what matters to the application in a link script of an MPU's coprocessor: its content
 * without comments, heap and stack sizes, and blank differences.
 */
public class MPULinkScriptAnalyzer implements IMxULinkScriptAnalyzer {

	private final IProject project;
	private final Board board;

	public MPULinkScriptAnalyzer(IProject project, Board board) {
		this.project = project;
		this.board = board;
	}

	@Override
	public String getApplicationCriticalLinkerScriptContent(String linkScriptContent) {
		return linkScriptContent.replaceAll("(?s)/\\*.*?\\*/", "") //$NON-NLS-1$ //$NON-NLS-2$
				.replaceAll("//[^\n]*", "") //$NON-NLS-1$ //$NON-NLS-2$
				.replaceAll("_Min_(Heap|Stack)_Size\\s*=\\s*[0-9a-fA-Fx]+\\s*;", "") //$NON-NLS-1$ //$NON-NLS-2$
				.replaceAll("\\s+", " ").trim(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public IProject getProject() {
		return project;
	}

	public Board getBoard() {
		return board;
	}
}
