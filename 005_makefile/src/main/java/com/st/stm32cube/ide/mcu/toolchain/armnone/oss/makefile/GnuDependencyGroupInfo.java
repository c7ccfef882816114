/*
 * Holds a dependency group's makefile build-variable name and a flag saying whether that group is
 * included conditionally.
 */
package com.st.stm32cube.ide.mcu.toolchain.armnone.oss.makefile;

public class GnuDependencyGroupInfo {

	public String groupBuildVar;
	public boolean conditionallyInclude;

	public GnuDependencyGroupInfo (String groupName, boolean bConditionallyInclude) {
		this.groupBuildVar = groupName;
		this.conditionallyInclude = bConditionallyInclude;
	}
}
