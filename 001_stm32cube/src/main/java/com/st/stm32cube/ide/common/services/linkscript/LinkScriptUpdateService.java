/*
 * Updates the link scripts named by a set of build configurations. First, it collects from each
 * configuration's link-script option the file that option names inside the project. Then one
 * generator, chosen for the project and board, updates each distinct file. Finally, it refreshes
 * the project so the workspace sees the changes. The scripts whose update returned false are
 * returned.
 */
package com.st.stm32cube.ide.common.services.linkscript;

import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.linker.core.engine.IMxULinkScriptGenerator;
import com.st.stm32cube.ide.mcu.linker.core.engine.IMxULinkScriptInputs;
import com.st.stm32cube.ide.mcu.linker.core.engine.MCULinkScriptGeneratorFactory;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class LinkScriptUpdateService {

	/** The form of the link script of a configuration that names a file of its project. */
	private static final String PROJECT_LINK_SCRIPT_PREFIX = "${workspace_loc:/${ProjName}/"; //$NON-NLS-1$

	public LinkScriptUpdateService() {
	}

	/**
	 * Updates the heap and stack of the link scripts that the configurations use.
	 *
	 * @return the link scripts that could not be updated, empty when all were
	 */
	public static Collection<String> doLinkScriptUpdate(IMxULinkScriptInputs linkScriptInputs, Set<IConfiguration> configs,
			IProgressMonitor monitor) throws CoreException {
		IProject project = linkScriptInputs.getProject();
		IMxULinkScriptGenerator generator = MCULinkScriptGeneratorFactory.createLinkScriptGenerator(project, linkScriptInputs.getBoard());
		// A set updates a script shared by several configurations only once, in first-seen order.
		Set<String> linkScripts = new LinkedHashSet<>();
		for (IConfiguration config : configs) {
			// A configuration is skipped if its tool chain lacks the option, or if the value is
			// not a string starting with the project prefix.
			IOption option = config.getToolChain().getOptionBySuperClassId(BuildSetupUtilities.OPTION_LINK_SCRIPT);
			Object linkScript = (option == null) ? null : option.getValue();
			if (linkScript instanceof String && ((String) linkScript).startsWith(PROJECT_LINK_SCRIPT_PREFIX)) {
				// This drops the prefix and the last character, the closing brace:
				// "${workspace_loc:/${ProjName}/app.ld}" gives "app.ld".
				String name = ((String) linkScript).substring(PROJECT_LINK_SCRIPT_PREFIX.length(), ((String) linkScript).length() - 1);
				linkScripts.add(project.getFile(name).getLocation().toOSString());
			}
		}
		Collection<String> failingLinkScripts = new LinkedHashSet<>();
		for (String linkScript : linkScripts) {
			if (!generator.update(linkScriptInputs, linkScript, monitor)) {
				failingLinkScripts.add(linkScript);
			}
		}
		// This refreshes the project and its direct members so that the rewritten files are seen
		// by the workspace.
		project.refreshLocal(IResource.DEPTH_ONE, monitor);
		return failingLinkScripts;
	}
}
