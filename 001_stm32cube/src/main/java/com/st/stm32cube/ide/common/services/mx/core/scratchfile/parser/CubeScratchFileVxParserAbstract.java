/*
 * Reads the items of a scratch file through XPath, starting from the root element that each
 * version names with getRoot and using the xpath and root it inherits from the base parser. Root
 * items take an absolute path from that element. Configuration items first find the config element
 * by its name and then evaluate a relative path from it. Texts come back as insertion-ordered sets
 * and attribute pairs as insertion-ordered maps, so callers see them in file order. XPath errors
 * are logged under the services plug-in's identifier instead of being thrown, and items that these
 * versions do not hold have fixed empty answers at the end.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.services.mx.MxIdeServicesPlugin;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * What the scratch file versions share: the reads below the version's root, below a project and
 * below a configuration, and the items that every version holds the same way. A missing element
 * reads as an empty string; an unknown node or an XPath error gives null.
 */
public abstract class CubeScratchFileVxParserAbstract extends CubeScratchFileBaseParser implements ICubeScratchFileParser {

	// Root elements
	private static final String XMLKEY__TOOLCHAIN = "Toolchain"; //$NON-NLS-1$
	private static final String XMLKEY__TOOLVERSION = "ToolVersion"; //$NON-NLS-1$
	private static final String XMLKEY__HALDRIVERS_REPOSITORY = "HalDriversRepository"; //$NON-NLS-1$
	private static final String XMLKEY__CMSIS_REPOSITORY = "CmsisRepository"; //$NON-NLS-1$
	private static final String XMLKEY__UNDER_ROOT = "UnderRoot"; //$NON-NLS-1$
	private static final String XMLKEY__FILES_TO_REMOVE = "filestoremove/file/name"; //$NON-NLS-1$
	// Configuration elements
	private static final String XMLKEY__CONFIGS = "configs/config"; //$NON-NLS-1$
	private static final String XMLKEY__DEVICE = "device"; //$NON-NLS-1$
	private static final String XMLKEY__BOARD = "board"; //$NON-NLS-1$
	private static final String XMLKEY__DEBUG_PROBE = "debugprobe"; //$NON-NLS-1$
	private static final String XMLKEY__OPTIMIZATION = "optimization"; //$NON-NLS-1$
	private static final String XMLKEY__FORCE_DEBUG_OPTIMIZATION = "forceDebugOptimization"; //$NON-NLS-1$
	private static final String XMLKEY__ICFLOC = "icfloc"; //$NON-NLS-1$
	private static final String XMLKEY__FREERTOS = "UsedFreeRTOS"; //$NON-NLS-1$
	private static final String XMLKEY__CPU_CLOCK = "cpuclock"; //$NON-NLS-1$
	private static final String XMLKEY__USE_DEBUG = "usedebug"; //$NON-NLS-1$
	private static final String XMLKEY__ADEFINES = "adefines/define"; //$NON-NLS-1$
	private static final String XMLKEY__CDEFINES = "cdefines/define"; //$NON-NLS-1$
	private static final String XMLKEY__ADEFINES_TO_REMOVE = "adefinestoremove/define"; //$NON-NLS-1$
	private static final String XMLKEY__CDEFINES_TO_REMOVE = "cdefinestoremove/define"; //$NON-NLS-1$
	private static final String XMLKEY__AINCLUDES = "aincludes/include"; //$NON-NLS-1$
	private static final String XMLKEY__CINCLUDES = "cincludes/include"; //$NON-NLS-1$
	private static final String XMLKEY__AINCLUDES_TO_REMOVE = "aincludestoremove/include"; //$NON-NLS-1$
	private static final String XMLKEY__CINCLUDES_TO_REMOVE = "cincludestoremove/include"; //$NON-NLS-1$
	private static final String XMLKEY__SOURCE_ENTRIES = "sourceEntries/sourceEntry"; //$NON-NLS-1$
	private static final String XMLKEY__SOURCE_ENTRIES_TO_REMOVE = "sourceEntriestoremove/sourceEntry"; //$NON-NLS-1$
	private static final String XMLKEY__LINKED_FILES = "linkedFiles/linkedFile"; //$NON-NLS-1$
	private static final String XMLKEY__LINKED_LIBRARIES = "libraries/library"; //$NON-NLS-1$
	private static final String XMLKEY__LINKED_LIBRARIES_TO_REMOVE = "librariestoremove/library"; //$NON-NLS-1$
	// Attributes of the map entries: source entry name -> source, linked file path -> name
	private static final String XMLKEY__NAME = "name"; //$NON-NLS-1$
	private static final String XMLKEY__SOURCE = "source"; //$NON-NLS-1$
	private static final String XMLKEY__PATH = "path"; //$NON-NLS-1$

	public CubeScratchFileVxParserAbstract(File cubeScratchFile) throws ParserConfigurationException, SAXException, IOException {
		super(cubeScratchFile);
	}

	/** The path of the version's root element, below the document. */
	protected abstract String getRoot();

	// ========================================================
	// Reads
	// ========================================================

	private String getString(String expression, Object node) {
		// An XPath STRING result is the text of the first matching node in document order, or an
		// empty string when nothing matches; only a malformed expression reaches the catch, which
		// logs it and gives null.
		try {
			return (String) xpath.evaluate(expression, node, XPathConstants.STRING);
		} catch (XPathExpressionException e) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
			return null;
		}
	}

	private NodeList getNodes(String expression, Object node) {
		// A failure gives an empty list rather than null, so callers can loop over the result
		// without a check.
		try {
			return (NodeList) xpath.evaluate(expression, node, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
			return new EmptyNodeList();
		}
	}

	/**
	 * A LinkedHashSet keeps document order and drops repeats, so two define elements that both
	 * hold DEBUG give one entry; getTextContent joins the text of all descendants.
	 */
	private static Set<String> getTexts(NodeList nodeList) {
		Set<String> stringSet = new LinkedHashSet<>();
		for (int i = 0; i < nodeList.getLength(); i++) {
			stringSet.add(nodeList.item(i).getTextContent());
		}
		return stringSet;
	}

	/**
	 * The leading slash makes the path absolute, so the context node does not change the result:
	 * with getRoot giving R, the suffix Toolchain reads /R/Toolchain.
	 */
	protected String getStringItemFromRoot(String itemXPathExpressionSuffix) {
		return getString("/" + getRoot() + "/" + itemXPathExpressionSuffix, root); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected Set<String> getStringSetItemFromRoot(String itemXPathExpressionSuffix) {
		return getTexts(getNodes("/" + getRoot() + "/" + itemXPathExpressionSuffix, root)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The node of a project below the version's root, null when there is none. */
	protected Node getProjectNode(String projectName) {
		try {
			// Picks the first Project child whose ProjectName child equals the name; a name
			// holding a double quote makes the expression malformed, which is logged and gives
			// null.
			return (Node) xpath.evaluate("/" + getRoot() + "/Project[ProjectName=\"" + projectName + "\"]", root, XPathConstants.NODE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (XPathExpressionException e) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
			return null;
		}
	}

	/** The node of a configuration, below the version's root. */
	protected Node getConfigNode(CubeScratchFileConfig config) {
		try {
			// Only the configuration name enters the predicate and the project name of config is
			// not used, so equal configuration names in different projects find the same element;
			// for Debug the path is /R/configs/config[name="Debug"].
			return (Node) xpath.evaluate("/" + getRoot() + "/" + XMLKEY__CONFIGS + "[name=\"" + config.getConfigName() + "\"]", root, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			MCULoggerPlugin.logException(MxIdeServicesPlugin.getUniqueIdentifier(), e);
			return null;
		}
	}

	protected String getStringItemFromConfig(CubeScratchFileConfig config, String itemXPathExpressionSuffix) {
		Node configNode = getConfigNode(config);
		// A missing configuration gives null, while a configuration that lacks the item gives an
		// empty string, so the two cases stay distinct.
		return (configNode == null) ? null : getString(itemXPathExpressionSuffix, configNode);
	}

	protected Set<String> getStringSetItemFromConfig(CubeScratchFileConfig config, String itemXPathExpressionSuffix) {
		return getTexts(getNodeItemsFromConfig(config, itemXPathExpressionSuffix));
	}

	protected NodeList getNodeItemsFromConfig(CubeScratchFileConfig config, String itemXPathExpressionSuffix) {
		Node configNode = getConfigNode(config);
		// No configuration element means no items, returned as the same empty list as a failed
		// read.
		return (configNode == null) ? new EmptyNodeList() : getNodes(itemXPathExpressionSuffix, configNode);
	}

	private Map<String, String> getMapItemFromConfig(CubeScratchFileConfig config, String itemXPathExpressionSuffix, String key, String value) {
		Map<String, String> map = new LinkedHashMap<>();
		NodeList nodeList = getNodeItemsFromConfig(config, itemXPathExpressionSuffix);
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element element = (Element) nodeList.item(i);
			// Each selected element gives one pair of attribute values; DOM returns an empty
			// string for a missing attribute, and a repeated key keeps its first position in the
			// map but takes the later value.
			map.put(element.getAttribute(key), element.getAttribute(value));
		}
		return map;
	}

	private static String emptyToNull(String value) {
		// Turns the empty string of a missing element into null, matching the null of a missing
		// configuration or a failed read.
		return (value == null || value.isEmpty()) ? null : value;
	}

	/** The empty result of a read that found nothing. */
	private static class EmptyNodeList implements NodeList {
		@Override
		public Node item(int index) {
			// The loops here never call this, because they stop at getLength 0.
			return null;
		}

		@Override
		public int getLength() {
			return 0;
		}
	}

	// ========================================================
	// Items
	// ========================================================

	@Override
	public String getToolChain() {
		return getStringItemFromRoot(XMLKEY__TOOLCHAIN);
	}

	@Override
	public String getToolVersion() {
		return getStringItemFromRoot(XMLKEY__TOOLVERSION);
	}

	@Override
	public String getReferenceHalDriversRepository() {
		return emptyToNull(getStringItemFromRoot(XMLKEY__HALDRIVERS_REPOSITORY));
	}

	@Override
	public String getLocalCmsisRepository() {
		return emptyToNull(getStringItemFromRoot(XMLKEY__CMSIS_REPOSITORY));
	}

	@Override
	public boolean isUnderRoot() {
		// parseBoolean accepts only true, in any letter case; a missing element, empty text or
		// null all read as false.
		return Boolean.parseBoolean(getStringItemFromRoot(XMLKEY__UNDER_ROOT));
	}

	/** The one project of the file: the root project. */
	@Override
	public Set<String> getProjects() {
		// A mutable HashSet holding the single name that getRootProjectName returns.
		Set<String> projects = new HashSet<>();
		projects.add(getRootProjectName());
		return projects;
	}

	@Override
	public Set<CubeScratchFileConfig> getConfigs() {
		Set<CubeScratchFileConfig> configs = new LinkedHashSet<>();
		// Each config name below the root becomes a configuration of the root project, in file
		// order; repeated names collapse, because the set holds each unique name once.
		for (String configName : getStringSetItemFromRoot(XMLKEY__CONFIGS + "/" + XMLKEY__NAME)) { //$NON-NLS-1$
			configs.add(new CubeScratchFileConfig(getRootProjectName(), configName));
		}
		return configs;
	}

	@Override
	public Set<String> getFilesToRemove(CubeScratchFileConfig config) {
		// The list lies below the root, so the config argument is not used and every configuration
		// gets the same set.
		return getStringSetItemFromRoot(XMLKEY__FILES_TO_REMOVE);
	}

	@Override
	public String getDevice(CubeScratchFileConfig config) {
		// Device and board map empty to null, so a missing element and a missing configuration
		// look alike here, unlike the debug probe below.
		return emptyToNull(getStringItemFromConfig(config, XMLKEY__DEVICE));
	}

	@Override
	public String getBoard(CubeScratchFileConfig config) {
		return emptyToNull(getStringItemFromConfig(config, XMLKEY__BOARD));
	}

	@Override
	public String getDebugProbe(CubeScratchFileConfig config) {
		// Without emptyToNull, a missing debugprobe element gives an empty string and only a
		// missing configuration gives null.
		return getStringItemFromConfig(config, XMLKEY__DEBUG_PROBE);
	}

	@Override
	public String getOptimization(CubeScratchFileConfig config) {
		return getStringItemFromConfig(config, XMLKEY__OPTIMIZATION);
	}

	@Override
	public boolean isDebugBuildConfigOptimizationForced(CubeScratchFileConfig config) {
		// A missing configuration reads as false here, as does any value other than true.
		return Boolean.parseBoolean(getStringItemFromConfig(config, XMLKEY__FORCE_DEBUG_OPTIMIZATION));
	}

	@Override
	public String getIcFloc(CubeScratchFileConfig config) {
		return getStringItemFromConfig(config, XMLKEY__ICFLOC);
	}

	@Override
	public String getUsedFreeRTOS(CubeScratchFileConfig config) {
		return getStringItemFromConfig(config, XMLKEY__FREERTOS);
	}

	@Override
	public String getCpuClock(CubeScratchFileConfig config) {
		return getStringItemFromConfig(config, XMLKEY__CPU_CLOCK);
	}

	@Override
	public Boolean isUseDebug(CubeScratchFileConfig config) {
		// Boolean.valueOf never gives null, so a missing configuration or element reads as FALSE
		// rather than as an unknown value.
		return Boolean.valueOf(getStringItemFromConfig(config, XMLKEY__USE_DEBUG));
	}

	@Override
	public Set<String> getADefines(CubeScratchFileConfig config) {
		return getStringSetItemFromConfig(config, XMLKEY__ADEFINES);
	}

	@Override
	public Set<String> getCDefines(CubeScratchFileConfig config) {
		return getStringSetItemFromConfig(config, XMLKEY__CDEFINES);
	}

	@Override
	public Set<String> getADefinesToRemove(CubeScratchFileConfig config) {
		return getStringSetItemFromConfig(config, XMLKEY__ADEFINES_TO_REMOVE);
	}

	@Override
	public Set<String> getCDefinesToRemove(CubeScratchFileConfig config) {
		return getStringSetItemFromConfig(config, XMLKEY__CDEFINES_TO_REMOVE);
	}

	@Override
	public Collection<String> getAIncludes(CubeScratchFileConfig config) {
		// Returned as a set, so the include paths come without repeats and in file order.
		return getStringSetItemFromConfig(config, XMLKEY__AINCLUDES);
	}

	@Override
	public Collection<String> getCIncludes(CubeScratchFileConfig config) {
		return getStringSetItemFromConfig(config, XMLKEY__CINCLUDES);
	}

	@Override
	public Set<String> getAIncludesToRemove(CubeScratchFileConfig config) {
		return getStringSetItemFromConfig(config, XMLKEY__AINCLUDES_TO_REMOVE);
	}

	@Override
	public Set<String> getCIncludesToRemove(CubeScratchFileConfig config) {
		return getStringSetItemFromConfig(config, XMLKEY__CINCLUDES_TO_REMOVE);
	}

	@Override
	public Map<String, String> getSourceEntries(CubeScratchFileConfig config) {
		return getMapItemFromConfig(config, XMLKEY__SOURCE_ENTRIES, XMLKEY__NAME, XMLKEY__SOURCE);
	}

	@Override
	public Set<String> getSourceEntriesToRemove(CubeScratchFileConfig config) {
		return getStringSetItemFromConfig(config, XMLKEY__SOURCE_ENTRIES_TO_REMOVE);
	}

	@Override
	public Map<String, String> getLinkedFiles(CubeScratchFileConfig config) {
		return getMapItemFromConfig(config, XMLKEY__LINKED_FILES, XMLKEY__PATH, XMLKEY__NAME);
	}

	@Override
	public Collection<String> getLinkedLibraries(CubeScratchFileConfig config) {
		return getStringSetItemFromConfig(config, XMLKEY__LINKED_LIBRARIES);
	}

	@Override
	public Set<String> getLinkedLibrariesToRemove(CubeScratchFileConfig config) {
		return getStringSetItemFromConfig(config, XMLKEY__LINKED_LIBRARIES_TO_REMOVE);
	}

	// Items that the versions before 3 do not hold

	@Override
	public String getTrustZoneLibrary(CubeScratchFileConfig config) {
		// These fixed answers give null for a string item and a new, empty HashSet for a set item,
		// so a caller gets no value rather than an exception.
		return null;
	}

	@Override
	public String getTrustZoneLibraryPath(CubeScratchFileConfig config) {
		return null;
	}

	@Override
	public String getMainSourceRepository(CubeScratchFileConfig config) {
		return null;
	}

	@Override
	public String getSourceStructure(CubeScratchFileConfig config) {
		return null;
	}

	@Override
	public Set<String> getLinkerScriptFiles(CubeScratchFileConfig config) {
		// A fresh set on each call, so a caller that adds to it changes no shared state.
		return new HashSet<>();
	}

	@Override
	public Set<String> getLinkerAdditionalLibraries(CubeScratchFileConfig config) {
		return new HashSet<>();
	}

	@Override
	public String getManifestVersion() {
		return null;
	}

	@Override
	public String getDeviceTreeRepository() {
		return null;
	}
}
