/*
 * STAND-IN for CDT: the managed build. It reads the tool chains and project types that plug-ins
 * define on org.eclipse.cdt.managedbuilder.core.buildDefinitions, and keeps each project's
 * configurations and option values in the project's .cproject file. It builds nothing.
 */
package org.eclipse.cdt.managedbuilder.core;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ManagedBuildManager {

	public static final String EXTENSION_POINT_ID = "org.eclipse.cdt.managedbuilder.core.buildDefinitions";
	public static final String SETTINGS_FILE_NAME = ".cproject";

	private static final Map<IProject, ManagedProject.Data> projects = new HashMap<>();
	private static Map<String, ToolChain> toolChains;
	private static Map<String, IProjectType> projectTypes;

	static {
		CoreModel.buildDataSavers.add((project, data) -> saveBuildInfo(project, true));
	}

	// ---------------------------------------------------------------- definitions

	private static synchronized void loadDefinitions() {
		if (toolChains != null) {
			return;
		}
		toolChains = new LinkedHashMap<>();
		projectTypes = new LinkedHashMap<>();
		// Reads only top-level toolChain and projectType elements, whose configurations name their
		// tool chain by id and carry flat option children. CDT's buildDefinitions nest the tool
		// chain inside each configuration and resolve superClass chains, which this stub does not.
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID);
		for (IConfigurationElement elem : elements) {
			if ("toolChain".equals(elem.getName())) {
				List<ToolChain.Tool> tools = new ArrayList<>();
				for (IConfigurationElement tool : elem.getChildren("tool")) {
					tools.add(new ToolChain.Tool(tool.getAttribute("id"), tool.getAttribute("name"), tool.getAttribute("command")));
				}
				ToolChain toolChain = new ToolChain(elem.getAttribute("id"), elem.getAttribute("name"), tools);
				setValues(toolChain, elem);
				toolChains.put(toolChain.getId(), toolChain);
			}
		}
		for (IConfigurationElement elem : elements) {
			if ("projectType".equals(elem.getName())) {
				List<IConfiguration> configurations = new ArrayList<>();
				for (IConfigurationElement config : elem.getChildren("configuration")) {
					ToolChain toolChain = new ToolChain(toolChains.get(config.getAttribute("toolChain")));
					setValues(toolChain, config);
					configurations.add(new Configuration(config.getAttribute("id"), config.getAttribute("name"), toolChain));
				}
				String id = elem.getAttribute("id");
				String name = elem.getAttribute("name");
				projectTypes.put(id, new IProjectType() {
					@Override
					public String getId() {
						return id;
					}

					@Override
					public String getName() {
						return name;
					}

					@Override
					public IConfiguration[] getConfigurations() {
						return configurations.toArray(new IConfiguration[0]);
					}
				});
			}
		}
	}

	/** The option children of a definition: <option id value [type="boolean|list"]>, a list value split on ';'. */
	private static void setValues(ToolChain toolChain, IConfigurationElement elem) {
		for (IConfigurationElement option : elem.getChildren("option")) {
			String value = option.getAttribute("value");
			String type = option.getAttribute("type");
			toolChain.setValue(option.getAttribute("id"), "boolean".equals(type) ? (Object) Boolean.valueOf(value)
					: "list".equals(type) ? (value == null || value.isEmpty() ? new String[0] : value.split(";")) : value);
		}
	}

	public static IToolChain getExtensionToolChain(String id) {
		loadDefinitions();
		return toolChains.get(id);
	}

	public static IProjectType getProjectType(String id) {
		loadDefinitions();
		return projectTypes.get(id);
	}

	/** The configurations of a project type that use a tool chain. */
	public static IConfiguration[] getExtensionConfigurations(IToolChain toolChain, IProjectType projectType) {
		List<IConfiguration> configurations = new ArrayList<>();
		if (toolChain != null && projectType != null) {
			for (IConfiguration configuration : projectType.getConfigurations()) {
				if (configuration.getToolChain().getId().equals(toolChain.getId())) {
					configurations.add(configuration);
				}
			}
		}
		return configurations.toArray(new IConfiguration[0]);
	}

	// ---------------------------------------------------------------- projects

	/** The build information of a project, null when it has none. */
	public static IManagedBuildInfo getBuildInfo(IResource resource) {
		ManagedProject.Data data = getBuildData(resource.getProject(), false);
		return (data == null) ? null : new ManagedProject(data);
	}

	/** The build data of a project: in use, else read from its settings file, else new when asked. */
	public static synchronized ManagedProject.Data getBuildData(IProject project, boolean create) {
		ManagedProject.Data data = projects.get(project);
		if (data == null) {
			File file = getSettingsFile(project);
			if (file != null && file.isFile()) {
				data = load(project, file);
			} else if (create) {
				data = new ManagedProject.Data(project);
			}
			if (data != null) {
				projects.put(project, data);
			}
		}
		return data;
	}

	private static File getSettingsFile(IProject project) {
		return (project.getLocation() == null) ? null : project.getLocation().append(SETTINGS_FILE_NAME).toFile();
	}

	public static IOption setOption(IConfiguration config, IHoldsOptions holder, IOption option, String value) {
		// The holder is ignored, and the value goes on the configuration's tool chain under the
		// option's id; CDT sets it on the given holder, which may be a tool.
		return ((ToolChain) config.getToolChain()).setValue(option.getId(), value);
	}

	public static IOption setOption(IConfiguration config, IHoldsOptions holder, IOption option, boolean value) {
		return ((ToolChain) config.getToolChain()).setValue(option.getId(), value);
	}

	public static IOption setOption(IConfiguration config, IHoldsOptions holder, IOption option, String[] value) {
		return ((ToolChain) config.getToolChain()).setValue(option.getId(), value);
	}

	/** Writes the project's configurations to its settings file. */
	public static synchronized boolean saveBuildInfo(IProject project, boolean force) {
		ManagedProject.Data data = projects.get(project);
		File file = getSettingsFile(project);
		if (data == null || file == null) {
			return false;
		}
		try {
			ManagedProject managedProject = new ManagedProject(data);
			// Writes this stub's own cproject layout of configurations and options, which does not
			// match the storage modules of a .cproject written by CDT; force is ignored.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = (Element) doc.appendChild(doc.createElement("cproject"));
			if (managedProject.getDefaultConfiguration() != null) {
				root.setAttribute("active", managedProject.getDefaultConfiguration().getName());
			}
			for (IConfiguration config : managedProject.getConfigurations()) {
				Element configElem = (Element) root.appendChild(doc.createElement("configuration"));
				configElem.setAttribute("id", config.getId());
				configElem.setAttribute("name", config.getName());
				configElem.setAttribute("toolChain", config.getToolChain().getId());
				if (config.getParent() != null) {
					configElem.setAttribute("parent", config.getParent().getId());
				}
				for (IOption option : config.getToolChain().getOptions()) {
					Element optionElem = (Element) configElem.appendChild(doc.createElement("option"));
					optionElem.setAttribute("id", option.getId());
					Object value = option.getValue();
					if (value instanceof List) {
						optionElem.setAttribute("type", "list");
						for (Object item : (List<?>) value) {
							optionElem.appendChild(doc.createElement("value")).setTextContent(String.valueOf(item));
						}
					} else {
						if (value instanceof Boolean) {
							optionElem.setAttribute("type", "boolean");
						}
						optionElem.setAttribute("value", String.valueOf(value));
					}
				}
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(doc), new StreamResult(file));
			project.refreshLocal(IResource.DEPTH_ONE, null);
			return true;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot save " + file, e);
		}
	}

	/**
	 * Reads only the layout that saveBuildInfo writes, not a .cproject made by CDT.
	 */
	private static ManagedProject.Data load(IProject project, File file) {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
			ManagedProject.Data data = new ManagedProject.Data(project);
			ManagedProject managedProject = new ManagedProject(data);
			NodeList configs = root.getElementsByTagName("configuration");
			for (int i = 0; i < configs.getLength(); i++) {
				Element configElem = (Element) configs.item(i);
				ToolChain base = (ToolChain) getExtensionToolChain(configElem.getAttribute("toolChain"));
				ToolChain toolChain = (base != null) ? new ToolChain(base) : new ToolChain(configElem.getAttribute("toolChain"), configElem.getAttribute("toolChain"), new ArrayList<>());
				NodeList options = configElem.getElementsByTagName("option");
				for (int j = 0; j < options.getLength(); j++) {
					Element optionElem = (Element) options.item(j);
					String type = optionElem.getAttribute("type");
					if ("list".equals(type)) {
						List<String> values = new ArrayList<>();
						for (Node value = optionElem.getFirstChild(); value != null; value = value.getNextSibling()) {
							if (value instanceof Element) {
								values.add(value.getTextContent());
							}
						}
						toolChain.setValue(optionElem.getAttribute("id"), values.toArray(new String[0]));
					} else {
						String value = optionElem.getAttribute("value");
						toolChain.setValue(optionElem.getAttribute("id"), "boolean".equals(type) ? (Object) Boolean.valueOf(value) : value);
					}
				}
				IConfiguration parent = findExtensionConfiguration(configElem.getAttribute("parent"));
				managedProject.addConfiguration(new Configuration(managedProject, configElem.getAttribute("id"), configElem.getAttribute("name"), parent, toolChain));
			}
			IConfiguration active = managedProject.getConfigurationByName(root.getAttribute("active"));
			if (active != null) {
				managedProject.setDefaultConfiguration(active);
			}
			return data;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read " + file, e);
		}
	}

	private static IConfiguration findExtensionConfiguration(String id) {
		loadDefinitions();
		for (IProjectType projectType : projectTypes.values()) {
			for (IConfiguration configuration : projectType.getConfigurations()) {
				if (configuration.getId().equals(id)) {
					return configuration;
				}
			}
		}
		return null;
	}
}
