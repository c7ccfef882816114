package com.st.stm32cube.ide.mcu.startup.engine;

import com.st.stm32cube.ide.mcu.productdb.core.Board;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Abstract MCU Startup generator class to provide helper methods for the MCU Startup generators.
 */
public abstract class MxUStartupGeneratorAbstract implements IMxUStartupGenerator {

	/** Static generated Startup file prefix */
	private static String STARTUP_FILE_PREFIX = "startup_";

	/** Static generated Startup file extension (including starting point) */
	private static String STARTUP_FILE_SUFFIX = ".s";

	/** The Eclipse project to generate startup resources into */
	protected IProject project;

	/** Board to generate Startup for */
	protected Board board;

	/** Default Ctor not to be used */
	@SuppressWarnings("unused")
	private MxUStartupGeneratorAbstract() {
		// Private so that no generator is created without a project and a board.
		super();
	}

	/**
	 * Default constructor
	 *
	 * @param project The Eclipse project to generate Startup resources into
	 * @param board Board to generate Startup for
	 */
	public MxUStartupGeneratorAbstract(IProject project, Board board) {
		super();

		this.project = project;
		this.board = board;
	}

	/**
	 * @return Statically generated Startup file name (without any path)
	 */
	public String getStartupFileName() {
		// For example, MCU name "ABC123" gives "startup_abc123.s". The board must have an MCU, or
		// this call fails.
		return STARTUP_FILE_PREFIX + board.getMcu().getName().toLowerCase() + STARTUP_FILE_SUFFIX;
	}

	/**
	 *
	 * @return Eclipse project where Startup files are to be generated in
	 */
	public IProject getProject() {
		return project;
	}

	/**
	 * Main operation of the startup generator, to generate Startup files
	 *
	 * @param startupInputs Startup settings object
	 * @param monitor Progress monitor to display progression for generation (optional)
	 *
	 * @return Startup file that was generated
	 * @throws CoreException Exception occurred during Startup module generation
	 */
	@Override
	abstract public File generate(IMxUStartupInputs startupInputs, IProgressMonitor monitor) throws CoreException;
}
