package com.st.stm32cube.ide.mcu.linker.registry;

import com.st.stm32cube.ide.mcu.linker.core.engine.IMxULinkScriptGenerator;
import com.st.stm32cube.ide.mcu.productdb.core.Board;

import org.eclipse.core.resources.IProject;

/**
 * Gives the link script generator of the projects that it handles, null for the others.
 */
public interface IMCULinkScriptGeneratorProvider {

	public IMxULinkScriptGenerator getLinkScriptGenerator(IProject project, Board board);
}
