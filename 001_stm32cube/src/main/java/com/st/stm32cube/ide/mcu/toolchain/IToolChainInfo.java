package com.st.stm32cube.ide.mcu.toolchain;

/**
 * The description of a tool chain that the managed build can use.
 */
public interface IToolChainInfo {

	/** The id of the tool chain family, from which the project types of its builds are named. */
	public String getId();

	/** The id of the managed-build tool chain. */
	public String getBaseId();

	public String getName();

	/** Whether this tool chain is the one that new builds use. */
	public boolean isDefault();

	public String getVersion();

	/** The name of the dynamic variable that gives the compiler location. */
	public String getDynamicVariableName();

	/** The id of the family and version: the key of the installed tools. */
	public String getFullQualifiedId();

	/** The id of the build option that names the board. */
	public String getBuildOptionBoardId();

	/** The id of the build option that names the MCU. */
	public String getBuildOptionMcuId();
}
