package com.st.stm32cube.ide.mcu.linker.registry;

import com.st.stm32cube.ide.mcu.linker.core.engine.IMxULinkScriptAnalyzer;
import com.st.stm32cube.ide.mcu.productdb.core.Board;

import org.eclipse.core.resources.IProject;

/**
 * Gives the link script analyzer of the projects that it handles, null for the others.
 */
public interface IMCULinkScriptAnalyzerProvider {

	public IMxULinkScriptAnalyzer getLinkScriptAnalyzer(IProject project, Board board);
}
