package com.st.stm32cube.ide.common.services.adapted.core.registry;

import java.util.Collection;
import java.util.Map;

/**
 * Asks the user, when a user interface runs, which build configurations to keep.
 */
public interface IMxIdeServicesContextualUiProvider {

	/**
	 * @param candidates
	 *            the configuration names, each with whether it is a default configuration
	 * @return the names that the user keeps
	 */
	public Collection<String> getSelected(Map<String, Boolean> candidates, String dialogTitle, String dialogMessage);
}
