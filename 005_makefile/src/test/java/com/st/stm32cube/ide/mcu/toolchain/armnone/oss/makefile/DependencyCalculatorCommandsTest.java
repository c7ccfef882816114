package com.st.stm32cube.ide.mcu.toolchain.armnone.oss.makefile;

import static org.junit.Assert.assertArrayEquals;

import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.runtime.Path;
import org.junit.Test;

/**
 * The makefile generator's part, as the README's example does it: the dependency options of two
 * source files compiled by one tool.
 */
public class DependencyCalculatorCommandsTest {

	@Test
	public void dependencyTargetIsTheMakeTarget() {
		ToolChain.Tool gcc = new ToolChain.Tool("gcc", "MCU GCC Compiler", "gcc");
		assertArrayEquals(new String[] { "-MMD", "-MP", "-MF\"Core/Src/main.d\"", "-MT\"$@\"" },
				new DependencyCalculatorCommands(new Path("Core/Src/main.c"), null, gcc, new Path("Debug")).getDependencyCommandOptions());
		assertArrayEquals(new String[] { "-MMD", "-MP", "-MF\"Drivers/gpio.d\"", "-MT\"$@\"" },
				new DependencyCalculatorCommands(new Path("Drivers/gpio.c"), null, gcc, new Path("Debug")).getDependencyCommandOptions());
	}
}
