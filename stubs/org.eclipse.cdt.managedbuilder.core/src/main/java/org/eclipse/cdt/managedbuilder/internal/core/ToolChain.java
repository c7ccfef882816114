/* STAND-IN for CDT: a tool chain and the option values of one configuration; its tools are shared. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

public class ToolChain implements IToolChain {

	/** An option value: a String, a List of String or a Boolean. */
	public static class Option implements IOption {
		private final String id;
		private final Object value;

		public Option(String id, Object value) {
			this.id = id;
			this.value = value;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public String getName() {
			return id;
		}

		@Override
		public Object getValue() {
			return value;
		}

		@Override
		public String getStringValue() throws BuildException {
			if (value instanceof String) {
				return (String) value;
			}
			throw new BuildException("Not a string option: " + id);
		}

		@Override
		public String[] getStringListValue() throws BuildException {
			if (value instanceof List) {
				return ((List<?>) value).toArray(new String[0]);
			}
			throw new BuildException("Not a list option: " + id);
		}

		@Override
		public boolean getBooleanValue() throws BuildException {
			if (value instanceof Boolean) {
				return (Boolean) value;
			}
			throw new BuildException("Not a boolean option: " + id);
		}
	}

	/** A tool of the chain, known by its command. */
	public static class Tool implements ITool {
		private final String id;
		private final String name;
		private final String command;

		public Tool(String id, String name, String command) {
			this.id = id;
			this.name = name;
			this.command = command;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getToolCommand() {
			return command;
		}

		@Override
		public IOption[] getOptions() {
			// This stub always returns an empty array, whereas a CDT tool returns the options it
			// defines and inherits.
			return new IOption[0];
		}

		@Override
		public IOption getOptionBySuperClassId(String superClassId) {
			// This stub always gives null, whereas in CDT a tool searches its options for one
			// whose superclass chain holds this id.
			return null;
		}
	}

	private final String id;
	private final String name;
	private final List<Tool> tools;
	private final Map<String, Object> values = new LinkedHashMap<>();

	public ToolChain(String id, String name, List<Tool> tools) {
		this.id = id;
		this.name = name;
		this.tools = tools;
	}

	/** A copy for another configuration. */
	public ToolChain(ToolChain base) {
		this(base.id, base.name, base.tools);
		for (Map.Entry<String, Object> entry : base.values.entrySet()) {
			Object value = entry.getValue();
			values.put(entry.getKey(), value instanceof List ? new ArrayList<>((List<?>) value) : value);
		}
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public ITool[] getTools() {
		return tools.toArray(new ITool[0]);
	}

	@Override
	public IOption[] getOptions() {
		List<IOption> options = new ArrayList<>();
		for (String optionId : values.keySet()) {
			options.add(getOptionBySuperClassId(optionId));
		}
		return options.toArray(new IOption[0]);
	}

	@Override
	public IOption getOptionBySuperClassId(String superClassId) {
		return values.containsKey(superClassId) ? new Option(superClassId, values.get(superClassId)) : null;
	}

	/** Sets a value: a String, a Boolean, or a String array kept as a list. */
	public IOption setValue(String optionId, Object value) {
		values.put(optionId, value instanceof String[] ? new ArrayList<>(Arrays.asList((String[]) value)) : value);
		return getOptionBySuperClassId(optionId);
	}
}
