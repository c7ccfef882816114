package com.st.stm32cube.ide.mcu.toolchain;

import com.st.stm32cube.common.logger.MCULoggerPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * The tool chains that the providers registered on {@value #EXTENSION_POINT_ID} describe.
 */
public class ToolChainHelper {

	public static final String PLUGIN_ID = "com.st.stm32cube.ide.mcu.toolchain"; //$NON-NLS-1$
	public static final String EXTENSION_POINT_ID = PLUGIN_ID + ".toolChainInfoProviders"; //$NON-NLS-1$
	/** The build option that holds the id of a configuration's tool chain. */
	public static final String OPTION_TOOLCHAIN_ID = PLUGIN_ID + ".option.toolchain"; //$NON-NLS-1$

	private static List<IToolChainInfo> toolChains;

	private ToolChainHelper() {
		// Do not instantiate
	}

	private static synchronized List<IToolChainInfo> getToolChains() {
		if (toolChains == null) {
			toolChains = new ArrayList<>();
			for (IConfigurationElement elem : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
				try {
					toolChains.add(((IToolChainInfoProvider) elem.createExecutableExtension("class")).getToolChainInfo()); //$NON-NLS-1$
				} catch (CoreException e) {
					MCULoggerPlugin.logException(PLUGIN_ID, e);
				}
			}
		}
		return toolChains;
	}

	/**
	 * @return the default tool chain, else the first one, null when none is registered
	 */
	public static IToolChainInfo getDefaultToolChain() {
		for (IToolChainInfo toolChain : getToolChains()) {
			if (toolChain.isDefault()) {
				return toolChain;
			}
		}
		return getToolChains().isEmpty() ? null : getToolChains().get(0);
	}

	/**
	 * @return the tool chain of that id, null when none has it
	 */
	public static IToolChainInfo getToolChainInfoFromIntId(String id) {
		for (IToolChainInfo toolChain : getToolChains()) {
			if (toolChain.getId().equals(id)) {
				return toolChain;
			}
		}
		return null;
	}

	/**
	 * @return the tool chain that a configuration was set up with, null when it has none
	 */
	public static IToolChainInfo getToolChainInfo(IConfiguration config) {
		IOption option = config.getToolChain().getOptionBySuperClassId(OPTION_TOOLCHAIN_ID);
		try {
			return (option == null) ? null : getToolChainInfoFromIntId(option.getStringValue());
		} catch (BuildException e) {
			MCULoggerPlugin.logException(PLUGIN_ID, e);
			return null;
		}
	}
}
