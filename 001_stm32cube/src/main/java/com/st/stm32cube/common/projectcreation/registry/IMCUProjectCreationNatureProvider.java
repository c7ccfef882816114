package com.st.stm32cube.common.projectcreation.registry;

/**
 * Gives the add-on natures of the projects made for a target.
 */
public interface IMCUProjectCreationNatureProvider {

	/**
	 * @param targetName
	 *            the board name, or the MCU name for a generic board
	 * @return the natures to add, or null when none
	 */
	public String[] getProjectNature(String targetName);
}
