/*
 * Checks two paths to a link script for a part from the shipped product database. The first path
 * rewrites the heap and stack sizes inside an existing script. The second renders the bare-project
 * Velocity template from a set of inputs. Both tests build their inputs with the same helper, so
 * they share the part lookup and the core choice. The database file has to be registered before
 * any lookup, which the class-level setup does once.
 */
package com.st.stm32cube.ide.mcu.linker.core.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.st.stm32cube.ide.mcu.productdb.MCUProductDbResources;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreSecureModeEnum;

import java.io.File;
import java.io.StringWriter;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The heap and stack rewrite of a link script and the rendering of the template of a part that
 * the linker database has no script for.
 */
public class LinkScriptTest {

	@BeforeClass
	public static void load() {
		// The database path is relative to the working directory, so these tests need to run from
		// the folder that holds bundles/.
		MCUProductDbResources.setTestOrientedSupportedTargetsBoardDefFile(
				new File("bundles/com.st.stm32cube.ide.mcu.productdb/resources/db/targets.xml"));
	}

	/**
	 * Builds the inputs for core "0" of CPU "0" of the named part, on a board made from that part
	 * alone, in the given secure mode.
	 */
	private static MCULinkScriptInputs inputs(String mcuName, CpuCoreSecureModeEnum secureMode) throws Exception {
		Mcu mcu = MCUProductDbResources.getInstance().getMcu(mcuName);
		Board board = new Board(mcu);
		return new MCULinkScriptInputs(null, board, new CpuCoreMode(mcu.getCpu("0").getCore("0"), secureMode), true, true);
	}

	@Test
	public void heapAndStackAreRewrittenAndClampedToTheRam() throws Exception {
		MCULinkScriptInputs inputs = inputs("STM32F407VGTx", CpuCoreSecureModeEnum.NonSecure);
		MCULinkScriptGenerator generator = new MCULinkScriptGenerator(null, inputs.getBoard());
		String script = "_Min_Heap_Size = 0x200 ;\n_Min_Stack_Size=1024;\nMEMORY {}";
		inputs.setHeapSize(0x800);
		inputs.setStackSize(0x1000);
		// The rewrite normalises both assignments to "name = 0x... ;". Here 1024 is rewritten as
		// 0x1000 because the new sizes replace it, and the other text of the script stays as it
		// was.
		assertEquals("_Min_Heap_Size = 0x800 ;\n_Min_Stack_Size = 0x1000 ;\nMEMORY {}", generator.doUpdate(inputs, script, null));
		// A stack of 0x40000 is refused. The expected text keeps the script's own values, 0x200
		// and 0x400 (the original 1024 in hex), so an oversize request leaves both sizes as they
		// were and only reformats them.
		inputs.setStackSize(0x40000);
		assertEquals("_Min_Heap_Size = 0x200 ;\n_Min_Stack_Size = 0x400 ;\nMEMORY {}", generator.doUpdate(inputs, script, null));
		// With true as first argument, the expected path names the _RAM.ld script, and the part
		// name STM32F407VGTx appears upper-cased as STM32F407VGTX inside a workspace_loc variable.
		assertEquals("${workspace_loc:/${ProjName}/STM32F407VGTX_RAM.ld}", generator.getLinkScript(true, inputs.getCoreMode()));
	}

	private static String render(MCULinkScriptInputs inputs) {
		VelocityEngine engine = new VelocityEngine();
		// The template is read through Velocity's file resource loader from this relative folder,
		// so the working directory matters here as well.
		engine.addProperty("file.resource.loader.path", "bundles/com.st.stm32cube.ide.mcu.linker/resources/bare_project");
		engine.init();
		VelocityContext context = new VelocityContext();
		context.put("linkScriptInputs", inputs);
		context.put("date", "2026");
		StringWriter writer = new StringWriter();
		engine.mergeTemplate("linkscript.vm", "UTF-8", context, writer);
		return writer.toString();
	}

	@Test
	public void templateGivesTheMemoriesOfTheCoreAndMode() throws Exception {
		MCULinkScriptInputs secure = inputs("STM32L552ZETxQ", CpuCoreSecureModeEnum.Secure);
		secure.setHeapSize(0x300);
		String script = render(secure);
		assertTrue(script, script.contains("Linker script of STM32L552ZETxQ, secure."));
		assertTrue(script, script.contains("_Min_Heap_Size = 0x300 ;") && script.contains("_Min_Stack_Size = 0x400 ;"));
		// In secure mode the FLASH origin is the secure start address that the database gives for
		// this part's FLASH (checked in ProductDbTest). The RAM origin differs from the non-secure
		// one checked below.
		assertTrue(script, script.contains("RAM (xrw) : ORIGIN = 0x30000000, LENGTH = 256K"));
		assertTrue(script, script.contains("FLASH (rx) : ORIGIN = 0x0C000000, LENGTH = 512K"));
		assertTrue(script, script.contains(".text : {") && script.contains("} >FLASH"));

		MCULinkScriptInputs inRam = inputs("STM32L552ZETxQ", CpuCoreSecureModeEnum.NonSecure);
		// With all in RAM, the non-secure render places .data with ">RAM AT> RAM", so its load
		// address is RAM too.
		inRam.setAllInRam(true);
		script = render(inRam);
		assertTrue(script, script.contains("RAM (xrw) : ORIGIN = 0x20000000, LENGTH = 256K") && script.contains(", all in RAM."));
		assertTrue(script, script.contains(".data : {") && script.contains(">RAM AT> RAM"));
	}
}
