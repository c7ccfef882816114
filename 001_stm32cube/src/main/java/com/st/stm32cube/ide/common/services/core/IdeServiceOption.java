package com.st.stm32cube.ide.common.services.core;

/**
 * A command line option of an IDE service, given as "-key" or "-shortKey". Two options are equal
 * when their keys are equal, so that a service finds its own options in the option map that
 * another service hands on.
 */
public class IdeServiceOption {

	private final String key;
	private final String shortKey;
	private final boolean optional;
	private final boolean isBoolean;
	private final boolean multiple;
	private final String usage;

	/**
	 * An option whose short key is its key.
	 */
	public IdeServiceOption(String key, boolean optional, boolean isBoolean, boolean multiple, String usage) {
		this(key, key, optional, isBoolean, multiple, usage);
	}

	/**
	 * @param key
	 *            the option key
	 * @param shortKey
	 *            the short key, the key when null
	 * @param optional
	 *            whether the option may be left out
	 * @param isBoolean
	 *            whether the option is a flag without value
	 * @param multiple
	 *            whether the option may be given several times, its value being a set
	 * @param usage
	 *            the usage text
	 */
	public IdeServiceOption(String key, String shortKey, boolean optional, boolean isBoolean, boolean multiple, String usage) {
		this.key = key;
		this.shortKey = (shortKey != null) ? shortKey : key;
		this.optional = optional;
		this.isBoolean = isBoolean;
		this.multiple = multiple;
		this.usage = usage;
	}

	public String getKey() {
		return key;
	}

	public String getShortKey() {
		return shortKey;
	}

	public boolean isOptional() {
		return optional;
	}

	public boolean isBoolean() {
		return isBoolean;
	}

	public boolean isMultiple() {
		return multiple;
	}

	public String getUsage() {
		return usage;
	}

	@Override
	public boolean equals(Object obj) {
		return (obj instanceof IdeServiceOption) && key.equals(((IdeServiceOption) obj).key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}
}
