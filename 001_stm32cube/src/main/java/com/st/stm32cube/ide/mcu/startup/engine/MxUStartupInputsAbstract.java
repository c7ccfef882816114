package com.st.stm32cube.ide.mcu.startup.engine;

import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetPart;
import com.st.stm32cube.ide.mcu.startup.MCUStartupPlugin;
import com.st.stm32cube.ide.mcu.startup.UiMessages;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Base class for any setting to be used in a MCU Startup generator
 */
public abstract class MxUStartupInputsAbstract implements IMxUStartupInputs {

	/** Project for parameters to be set for  */
	private IProject project;

	/** Target for parameters to be set for  */
	private ITargetPart target;

	/** Board for parameters to be set for  */
	private Board board;

	/** CPU/Core mode for parameters to be set for */
	private CpuCoreMode coreMode;

	/** Eventual existing startup file to use */
	private String sourceFile;

	/** Default Ctor not to be used */
	@SuppressWarnings("unused")
	private MxUStartupInputsAbstract() {
		super();
	}

	/**
	 * Default constructor
	 *
	 * @param project The Eclipse project to generate files into
	 * @param target The target to generate files for; when not a board, the board is built from the core mode MCU.
	 * @param coreMode CPU/Core mode for parameters to be set for
	 *
	 * @throws CoreException Exception occurred during startup parameters management
	 */
	public MxUStartupInputsAbstract(IProject project, ITargetPart target, CpuCoreMode coreMode) throws CoreException {
		super();

		this.project = project;
		this.target = target;
		this.coreMode = coreMode;

		// A target is required. A Board target is used as is; any other target gets a board built
		// from the core mode's MCU, so coreMode must then be non-null.
		if (null == target) {
			throw new CoreException(new Status(IStatus.ERROR, MCUStartupPlugin.getUniqueIdentifier(),
					UiMessages.StartupInputs_Error_Target_NotSpecified_Text));
		} else if (this.target instanceof Board) {
			this.board = (Board) this.target;
		} else {
			this.board = new Board(coreMode.getCore().getCpu().getMcu());
		}
	}

	/**
	 *
	 * @return The Eclipse project to generate files into
	 */
	@Override
	public IProject getProject() {
		return project;
	}

	/**
	 * @return The board to generate files for
	 */
	public Board getBoard() {
		return board;
	}

	/**
	 * @return The CPU/Core to generate settings for
	 */
	@Override
	public CpuCoreMode getCoreMode() {
		return coreMode;
	}

	/**
	 * Get the external startup file to be used for startup generation.
	 *
	 * @return the external startup file.
	 * <code>null</code> if no external startup file is to used.
	 */
	@Override
	public String getSourceFile() {
		return sourceFile;
	}

	/**
	 * Sets the startup file to be used for startup generation.
	 *
	 * @param startupFile the external startup file to be set.
	 */
	@Override
	public void setSourceFile(String startupFile) {
		// The source file takes part in equals and hashCode, so changing it changes both. Do not
		// change it on an instance used as a hash key.
		this.sourceFile = startupFile;
	}

	/**
	 * Uses the same four fields as equals so equal inputs hash alike. Project is left out of both,
	 * so inputs for different projects can compare equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((board == null) ? 0 : board.hashCode());
		result = prime * result + ((coreMode == null) ? 0 : coreMode.hashCode());
		result = prime * result + ((sourceFile == null) ? 0 : sourceFile.hashCode());
		result = prime * result + ((target == null) ? 0 : target.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so instances of two different subclasses never compare
		// equal, even with identical fields.
		if (getClass() != obj.getClass())
			return false;
		MxUStartupInputsAbstract other = (MxUStartupInputsAbstract) obj;
		if (board == null) {
			if (other.board != null)
				return false;
		} else if (!board.equals(other.board))
			return false;
		if (coreMode == null) {
			if (other.coreMode != null)
				return false;
		} else if (!coreMode.equals(other.coreMode))
			return false;
		if (sourceFile == null) {
			if (other.sourceFile != null)
				return false;
		} else if (!sourceFile.equals(other.sourceFile))
			return false;
		if (target == null) {
			if (other.target != null)
				return false;
		} else if (!target.equals(other.target))
			return false;
		return true;
	}
}
