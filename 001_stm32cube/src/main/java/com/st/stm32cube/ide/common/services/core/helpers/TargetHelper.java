package com.st.stm32cube.ide.common.services.core.helpers;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.IdeServicesPlugin;
import com.st.stm32cube.ide.common.services.UiMessages;
import com.st.stm32cube.ide.mcu.productdb.MCUProductDbResources;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.toolchain.ToolChainHelper;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Helper class to retrieve the MCU Target from an IProject or an IConfiguration
 *
 */
public class TargetHelper {

	/** The managed build configuration to be handled */
	private IConfiguration config;

	/**
	 * Private constructor
	 */
	@SuppressWarnings("unused") // Private constructor not used
	private TargetHelper() {
		// Defensive
	}

	/**
	 * Instantiates the {@link TargetHelper} based on the specified {@link IConfiguration}
	 *
	 * @param configIn
	 *            the managed build configuration to be handled
	 */
	public TargetHelper(final IConfiguration configIn) {
		// The configuration is stored as given; the getters use it without a null check.
		this.config = configIn;
	}

	/**
	 * Instantiates the {@link TargetHelper} on the {@link IProject}'s configuration
	 *
	 * @param project
	 *            the {@link IProject} for instantiation
	 * @throws CoreException
	 *             if the project has no managed build configuration
	 */
	public TargetHelper(final IProject project) throws CoreException {

		// Try to get project configuration
		this.config = getActiveConfiguration(project);
		// Construction fails here so that the getters never work on a missing configuration.
		if (this.config == null) {
			CoreException e = new CoreException(
					new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), UiMessages.TargetHelper_ProjectBuildSetup_Error_Text));
			throw e;
		}
	}

	/**
	 * Returns the default managed build configuration of the {@link IProject}
	 *
	 * @param project
	 *            the {@link IProject} to obtain the configuration from
	 * @return the managed build configuration associated to the specified {@link IProject}, or {@code null} if there is no build info
	 */
	private IConfiguration getActiveConfiguration(final IProject project) {

		IConfiguration config = null;
		// A project without managed build information yields null, which the constructor turns
		// into a CoreException.
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		if (info == null) {
			return null;
		}
		config = info.getDefaultConfiguration(); 
		return config;
	}

	/**
	 * Get the {@link Board}
	 *
	 * @return the {@link Board}, or a virtual board built on the {@link Mcu} if the board is not in the database
	 * @throws CoreException
	 * @throws BuildException
	 */
	public Board getBoard() throws CoreException, BuildException {

		// Check Toolchain availability
		IToolChain toolchain = this.config.getToolChain();
		if (toolchain == null) {
			throw new CoreException(
					new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), UiMessages.TargetHelper_BuildConfigToolchain_Error_text));
		}

		// Obtain board option from the tool chain
		IOption boardOption = toolchain.getOptionBySuperClassId(ToolChainHelper.getToolChainInfo(this.config).getBuildOptionBoardId());
		if (boardOption == null) {
			throw new CoreException(
					new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), UiMessages.TargetHelper_BuildConfigMissingBoardOption_Error_text));
		}

		// Obtain board name from the board option
		String boardName = null;
		try {
			boardName = boardOption.getStringValue();
		} catch (BuildException e) {
			MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
			// The BuildException is logged and rethrown as a CoreException carrying a
			// board-specific message.
			throw new CoreException(
					new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), UiMessages.TargetHelper_BuildConfigMissingBoardDesc_Error_text));
		}
		// Retrieve board object from database
		Board board = MCUProductDbResources.getInstance().getBoard(boardName);

		// A board name missing from the database is not an error: a virtual board is built on the
		// MCU. getBoard fails here only when the MCU itself cannot be resolved.
		if (board == null) {
			// Create virtual board as fallback mechanism
			try {
				Mcu mcu = getMcu();
				board = new Board(mcu);
			} catch (CoreException | BuildException e) {
				throw e;
			}
		}

		return board;
	}

	/**
	 * Get the {@link Mcu}
	 *
	 * @return the {@link Mcu} target
	 * @throws CoreException
	 */
	public Mcu getMcu() throws CoreException, BuildException {

		String mcuName = null;

		// Check Toolchain availability
		IToolChain toolchain = this.config.getToolChain();
		if (toolchain == null) {
			throw new CoreException(
					new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), UiMessages.TargetHelper_BuildConfigToolchain_Error_text));
		}

		// Obtain MCU option from the tool chain
		IOption mcuOption = toolchain.getOptionBySuperClassId(ToolChainHelper.getToolChainInfo(this.config).getBuildOptionMcuId());
		if (mcuOption == null) {
			throw new CoreException(
					new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), UiMessages.TargetHelper_BuildConfigMissingMcuOption_Error_text));
		}

		// Obtain MCU Name
		try {
			mcuName = mcuOption.getStringValue();
		} catch (BuildException e) {
			MCULoggerPlugin.logException(IdeServicesPlugin.getUniqueIdentifier(), e);
			// A failure to read the MCU name is reported as a CoreException, after logging the
			// original BuildException.
			throw new CoreException(
					new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(), UiMessages.TargetHelper_BuildConfigMissingMcuDesc_Error_text));
		}
		
		Mcu mcu = MCUProductDbResources.getInstance().getMcu(mcuName);
		// Unlike the board, an unknown MCU has no fallback and throws.
		if (mcu == null) {
			throw new CoreException(
					new Status(IStatus.ERROR, IdeServicesPlugin.getUniqueIdentifier(),
							UiMessages.TargetHelper_BuildConfigUnsupportedMcuTarget_Error_text));
		}
		
		return mcu;
	}

	/**
	 * Get the {@link ITargetObject}
	 *
	 * @return the {@link ITargetObject} target instance
	 * @throws CoreException
	 */
	public ITargetObject getTarget() throws CoreException, BuildException {
		
		ITargetObject to = null;
		Board b = getBoard();
		// A board is returned as the target only when it is not generic; otherwise the MCU is
		// used.
		if (b != null && b.isGeneric() == false) {
			to = b;
		} else {
			Mcu mcu = getMcu();
			if (mcu != null) {
				to = mcu;
			}
		}
		return to;
	}

	/**
	 * Retrieves the {@link IConfiguration} selected in the {@link TargetHelper}
	 *
	 * @return the {@link IConfiguration} for the {@link TargetHelper}
	 * @see IConfiguration
	 */
	public IConfiguration getConfig() {
		return config;
	}
}
