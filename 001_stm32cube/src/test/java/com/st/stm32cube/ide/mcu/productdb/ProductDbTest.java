/*
 * Reads the shipped targets file through the singleton resources and checks lookups, part and
 * board structure, and the default core modes that the generator factory derives from each part.
 * One part of each kind is checked: a single-core part, a TrustZone part, a dual-CPU Cortex-M
 * part, and an MPU. The MPU is read from its own file by a fresh parser, not through the
 * singleton.
 */
package com.st.stm32cube.ide.mcu.productdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.FpuCoreEnum;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.productdb.core.Memory;
import com.st.stm32cube.ide.mcu.productdb.core.TargetsDefinitionFileParser;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreSecureModeEnum;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreSymmetryModeEnum;
import com.st.stm32cube.ide.mcu.targetadapter.core.DefaultCpuCoreModesGeneratorFactory;
import com.st.stm32cube.ide.mpu.targetadapter.core.MPUDefaultCpuCoreModesGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The product database that the product-db bundle ships, read as the engine reads it.
 */
public class ProductDbTest {

	/**
	 * The one database instance shared by all tests, set once in the class setup after the targets
	 * file is registered.
	 */
	private static MCUProductDbResources db;

	@BeforeClass
	public static void load() {
		MCUProductDbResources.setTestOrientedSupportedTargetsBoardDefFile(
				new File("bundles/com.st.stm32cube.ide.mcu.productdb/resources/db/targets.xml"));
		db = MCUProductDbResources.getInstance();
	}

	@Test
	public void lookupsIgnoreCaseUnlessStrictAndPreferBoards() {
		// Lookups ignore case and return the part with its canonical name. With the strict flag
		// true, the lower-case name finds nothing.
		assertEquals("STM32F407VGTx", db.getMcu("stm32f407vgtx").getName());
		assertNull(db.getMcu("stm32f407vgtx", true));
		assertNull(db.getMcu("STM32F999"));
		Board board = db.getBoard("nucleo-l552ze-q");
		assertSame(db.getMcu("STM32L552ZETxQ"), board.getMcu());
		// getTarget prefers boards: a board name gives back the Board, and a part name gives back
		// the Mcu, each as the same instance that the specific lookup returns.
		assertSame(board, db.getTarget("NUCLEO-L552ZE-Q"));
		assertSame(db.getMcu("STM32F407VGTx"), db.getTarget("STM32F407VGTx"));
		assertEquals("STM32F4", db.getMcu("STM32F407VGTx").getSerie().getName());
		assertNull(db.getTarget(""));
	}

	@Test
	public void singleCoreMcu() {
		Mcu mcu = db.getMcu("STM32F407VGTx");
		assertFalse(mcu.isMultiCpu() || mcu.isTrustZoneSupported());
		Cpu cpu = mcu.getCpu("0");
		assertEquals("CM4", cpu.getShortName());
		assertEquals(FpuCoreEnum.FPv4_SP_D16, cpu.getCore("0").getFpu().getFpuCore());
		assertTrue(new Board(mcu).isGeneric());
		// With both flags false, a single-core part with no TrustZone gets exactly one default
		// mode.
		Set<CpuCoreMode> modes = DefaultCpuCoreModesGeneratorFactory.createDefaultCpuCoreModesGenerator(mcu).getDefaults(false, false);
		assertEquals(1, modes.size());
	}

	@Test
	public void trustZoneMcuHasSecureAliasesAndModes() {
		Mcu mcu = db.getMcu("STM32L552ZETxQ");
		assertTrue(mcu.isTrustZoneSupported());
		for (Memory memory : mcu.getMemories()) {
			if (memory.getName().equals("FLASH")) {
				// The FLASH of this TrustZone part carries a secure alias address and a size of
				// 512 KB.
				assertEquals("0x0C000000", memory.getSecureStartAddress());
				assertEquals(512, memory.getKBytesSize());
			}
		}
		// With both flags false this part gets two default modes. With the first flag true, the
		// first mode the set iterates is the non-secure one.
		assertEquals(2, DefaultCpuCoreModesGeneratorFactory.createDefaultCpuCoreModesGenerator(mcu).getDefaults(false, false).size());
		Set<CpuCoreMode> modes = DefaultCpuCoreModesGeneratorFactory.createDefaultCpuCoreModesGenerator(mcu).getDefaults(true, false);
		assertEquals(CpuCoreSecureModeEnum.NonSecure, modes.iterator().next().getSecureMode());
	}

	@Test
	public void multiCpuMcuAndMpu() throws Exception {
		Mcu h7 = db.getMcu("STM32H745ZITx");
		assertTrue(h7.isMultiCpu() && h7.isCortexMMultiCpu());
		assertTrue(h7.getCortexACpus().isEmpty());
		// The dual-CPU Cortex-M part has no Cortex-A CPU, and with the second flag true it gets a
		// single default mode.
		assertEquals(1, DefaultCpuCoreModesGeneratorFactory.createDefaultCpuCoreModesGenerator(h7).getDefaults(false, true).size());

		TargetsDefinitionFileParser parser = new TargetsDefinitionFileParser();
		// The MPU description is a separate file parsed directly, so its part and board come from
		// this parser rather than from the shared database.
		try (InputStream in = new FileInputStream("bundles/com.st.stm32cube.ide.mpu.productdb/resources/mp1.xml")) {
			parser.parse(in);
		}
		Mcu mp1 = parser.getMcus().iterator().next();
		// The board parsed from the file refers to the very Mcu instance the parser built.
		assertSame(mp1, parser.getBoards().iterator().next().getMcu());
		assertFalse(mp1.isCortexMMultiCpu());
		Cpu a7 = mp1.getCortexACpus().iterator().next();
		assertTrue(a7.isMultiCore());
		// MPU parts get their own modes generator from the factory. With the first flag true it
		// yields three modes: those on the Cortex-A7 CPU are SMP, and all others are AMP.
		assertTrue(DefaultCpuCoreModesGeneratorFactory.createDefaultCpuCoreModesGenerator(mp1) instanceof MPUDefaultCpuCoreModesGenerator);
		Set<CpuCoreMode> modes = DefaultCpuCoreModesGeneratorFactory.createDefaultCpuCoreModesGenerator(mp1).getDefaults(true, false);
		assertEquals(3, modes.size());
		for (CpuCoreMode mode : modes) {
			assertEquals(mode.getCore().getCpu() == a7 ? CpuCoreSymmetryModeEnum.SMP : CpuCoreSymmetryModeEnum.AMP, mode.getSymmetryMode());
		}
	}
}
