package com.st.stm32cube.ide.common.services.core;

import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Base class of the IDE services.
 */
public abstract class IdeServiceAbstract implements IIdeService {

	@Override
	public abstract String getKey();

	@Override
	public abstract String getDescription();

	@Override
	public abstract Set<IdeServiceOption> getOptionSet();

	@Override
	public abstract IdeServiceReturnData run(Logger logger, Map<IdeServiceOption, Object> optionMap, Object... otherParams);

	/**
	 * Finds the option of this service whose key is given.
	 */
	@Override
	public IdeServiceOption getOption(String key) {
		for (IdeServiceOption option : getOptionSet()) {
			if (option.getKey().equals(key)) {
				return option;
			}
		}
		return null;
	}
}
