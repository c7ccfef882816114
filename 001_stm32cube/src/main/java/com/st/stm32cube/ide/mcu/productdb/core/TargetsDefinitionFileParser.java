/*
 * Reads one targets-definition XML stream into series, MCUs and boards in two passes. The first
 * pass builds each object from its element under the root and ignores unknown tags. The second
 * pass links series to parent series, MCUs to series and boards to MCUs, using the names kept from
 * the file, so elements may come in any order. Results stay in the parser's fields, so the getters
 * are meaningful only after parse returns, and a second parse adds to the first.
 */
package com.st.stm32cube.ide.mcu.productdb.core;

import com.st.stm32cube.common.ecosystemintegration.core.CpuCoreEnum;
import com.st.stm32cube.common.ecosystemintegration.core.MarketingStatusEnum;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads a targets-definition file: series, MCUs (memories, CPUs, cores) and boards, each an
 * element below the root whose scalar keys are attributes, lists being comma separated. Parents
 * and board MCUs are given by name and linked within the file.
 */
public class TargetsDefinitionFileParser {

  /**
   * Keyed by name: a later element with the same name replaces the earlier one but keeps its place
   * in iteration order.
   */
  private final Map<String, Serie> series = new LinkedHashMap<>();
  private final Map<String, Mcu> mcus = new LinkedHashMap<>();
  /**
   * A list, so boards with equal names are all kept.
   */
  private final List<Board> boards = new ArrayList<>();

  public void parse(InputStream is) throws IOException, SAXException, ParserConfigurationException {
    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
    for (Element elem : children(root, null)) {
      switch (elem.getTagName()) {
        case Serie.XMLKEY__ELEMENT:
        case Serie.XMLKEY__ELEMENT_LEGACY:
          String parent = attr(elem, Serie.XMLKEY__PARENT);
          // The newer parent key wins; the legacy key is read only when the newer one is absent.
          Serie serie = new Serie(attr(elem, Serie.XMLKEY__NAME), parent != null ? parent : attr(elem, Serie.XMLKEY__PARENT_LEGACY));
          readPart(serie, elem);
          if (attr(elem, Serie.XMLKEY__SVD) != null) {
            serie.setSvd(new Svd(attr(elem, Serie.XMLKEY__SVD)));
          }
          series.put(serie.getName(), serie);
          break;
        case Mcu.XMLKEY__ELEMENT:
          Mcu mcu = new Mcu(attr(elem, Mcu.XMLKEY__NAME), attr(elem, Mcu.XMLKEY__PARENT));
          readPart(mcu, elem);
          if (attr(elem, Mcu.XMLKEY__SVD) != null) {
            mcu.setSvd(new Svd(attr(elem, Mcu.XMLKEY__SVD)));
          }
          mcu.addMemories(readMemories(elem));
          // CPUs sit in cpu elements inside one or more cpus containers directly under the MCU.
          for (Element cpus : children(elem, Mcu.XMLKEY__CPUS)) {
            for (Element cpu : children(cpus, Cpu.XMLKEY__ELEMENT)) {
              mcu.addCpus(readCpu(cpu));
            }
          }
          mcus.put(mcu.getName(), mcu);
          break;
        case Board.XMLKEY__ELEMENT:
          Board board = new Board(attr(elem, Board.XMLKEY__NAME), attr(elem, Board.XMLKEY__MCU));
          readPart(board, elem);
          board.addOnBoardMemories(readMemories(elem));
          boards.add(board);
          break;
        default:
          break;
      }
    }
    for (Serie serie : series.values()) {
      // A serie without a parent name stays a root; a parent name not found in the file links to
      // null.
      if (serie.getParentName() != null) {
        serie.setParent(series.get(serie.getParentName()));
      }
    }
    for (Mcu mcu : mcus.values()) {
      mcu.setParent(series.get(mcu.getParentName()));
    }
    for (Board board : boards) {
      // A board's parent name is the name of its MCU. An unknown name leaves the board without an
      // MCU, and getBoards then leaves it out.
      board.setMcu(mcus.get(board.getParentName()));
    }
  }

  public Collection<Serie> getSeries() {
    return series.values();
  }

  public Collection<Mcu> getMcus() {
    return mcus.values();
  }

  /** The boards whose MCU the file holds. */
  public Collection<Board> getBoards() {
    // Builds a new filtered list on each call; unlinked boards stay in the field.
    List<Board> linked = new ArrayList<>();
    for (Board board : boards) {
      if (board.getMcu() != null) {
        linked.add(board);
      }
    }
    return linked;
  }

  private static void readPart(TargetPartAbstract part, Element elem) {
    // Whatever fromString gives for the key is stored; setMarketingStatus turns a null result into
    // the default.
    part.setMarketingStatus(MarketingStatusEnum.fromString(attr(elem, Mcu.XMLKEY__MARKETING_STATUS)));
    for (String define : list(elem, Mcu.XMLKEY__CDEFINES)) {
      part.addCDefines(define);
    }
    for (String debugInterface : list(elem, Mcu.XMLKEY__DEBUG_INTERFACE)) {
      // An unknown interface name throws IllegalArgumentException out of parse.
      part.addDebugInterfaces(DebugInterfaceEnum.fromString(debugInterface));
    }
    for (String peripheral : list(elem, Mcu.XMLKEY__PERIPHERALS)) {
      part.addPeripherals(new Peripheral(peripheral));
    }
  }

  private static List<Memory> readMemories(Element elem) {
    List<Memory> memories = new ArrayList<>();
    for (Element container : children(elem, Mcu.XMLKEY__MEMORIES)) {
      for (Element memory : children(container, Memory.XMLKEY__ELEMENT)) {
        String startAddress = null;
        // Keyed by alias id; a repeated alias id keeps the last value.
        Map<MemoryAliasIdEnum, String> aliases = new EnumMap<>(MemoryAliasIdEnum.class);
        for (Element address : children(memory, Memory.XMLKEY__START_ADDRESS)) {
          // Only the first child node's text is the address; with several startAddress elements
          // the last one wins.
          startAddress = address.getFirstChild() != null ? address.getFirstChild().getNodeValue().trim() : null;
          for (Element alias : children(address, Memory.XMLKEY__START_ADDRESS_ALIAS)) {
            aliases.put(MemoryAliasIdEnum.fromString(attr(alias, Memory.XMLKEY__START_ADDRESS_ALIAS_ATTR)), alias.getTextContent().trim());
          }
        }
        // Integer.decode reads decimal, 0x hex or leading-zero octal: "0x10" gives 16 and "010"
        // gives 8. An absent key gives null.
        String minAlign = attr(memory, Memory.XMLKEY__MIN_ALIGN);
        memories.add(new Memory(attr(memory, Memory.XMLKEY__NAME), MemoryTypeEnum.fromExplicitKeyString(attr(memory, Memory.XMLKEY__TYPE)),
            startAddress, aliases, attr(memory, Memory.XMLKEY__SIZE), minAlign != null ? Integer.decode(minAlign) : null));
      }
    }
    return memories;
  }

  private static Cpu readCpu(Element elem) {
    // Without an fpu key the CPU still gets an Fpu, with a null core.
    String fpu = attr(elem, Cpu.XMLKEY__FPU);
    // Boolean.parseBoolean is true only for "true" in any case, so a missing master or trustzone
    // key means false.
    Cpu cpu = new Cpu(attr(elem, Cpu.XMLKEY__ID), attr(elem, Cpu.XMLKEY__NAME), CpuCoreEnum.fromString(attr(elem, Cpu.XMLKEY__CORE)),
        new Fpu(fpu != null ? FpuCoreEnum.fromString(fpu) : null), Boolean.parseBoolean(attr(elem, Cpu.XMLKEY__MASTER)),
        Boolean.parseBoolean(attr(elem, Cpu.XMLKEY__TRUSTZONE)));
    // Reads the memories container of the cpu element itself, kept apart from the MCU's memories.
    cpu.addMemories(readMemories(elem));
    for (Element cores : children(elem, Cpu.XMLKEY__CORES)) {
      for (Element core : children(cores, Core.XMLKEY__ELEMENT)) {
        // Integer.valueOf throws NumberFormatException when the core id is missing or not a
        // number.
        cpu.addCore(new Core(Integer.valueOf(attr(core, Core.XMLKEY__ID)), cpu));
      }
    }
    return cpu;
  }

  private static String attr(Element elem, String key) {
    // hasAttribute tells an absent key, returned as null, from a present one.
    return elem.hasAttribute(key) ? elem.getAttribute(key) : null;
  }

  private static List<String> list(Element elem, String key) {
    List<String> values = new ArrayList<>();
    if (attr(elem, key) != null) {
      // Items are trimmed and empty ones dropped: "SWD, ,JTAG," gives SWD and JTAG.
      for (String value : attr(elem, key).split(",")) {
        if (!value.trim().isEmpty()) {
          values.add(value.trim());
        }
      }
    }
    return values;
  }

  private static List<Element> children(Element parent, String tagName) {
    List<Element> elements = new ArrayList<>();
    NodeList nodes = parent.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node node = nodes.item(i);
      // Takes direct children only and skips text and comment nodes; a null tagName takes every
      // element.
      if (node instanceof Element && (tagName == null || ((Element) node).getTagName().equals(tagName))) {
        elements.add((Element) node);
      }
    }
    return elements;
  }
}
