package com.st.stm32cube.ide.mcu.startup.engine;

import com.st.stm32cube.ide.mcu.productdb.core.Board;

import org.eclipse.core.resources.IProject;

/**
 * Creates the startup generator of a project.
 */
public class MCUStartupGeneratorFactory {

	private MCUStartupGeneratorFactory() {
		// Do not instantiate
	}

	public static IMxUStartupGenerator createStartupGenerator(IProject project, Board board) {
		return new MCUStartupGenerator(project, board);
	}
}
