/*
 * Reads, writes and removes string metadata of a project in one of two stores, chosen by the
 * shared flag. When shared is true, the store is the project-scope preference node named after the
 * utils plug-in id. Otherwise it is a persistent property of the project, qualified by that same
 * id. Failures in either store are logged, not thrown.
 */
package com.st.stm32cube.common.utils.metadata;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.utils.MCUUtilsPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Metadata of a project: shared ones in its settings (.settings/com.st.stm32cube.common.utils.prefs),
 * the others in the workspace.
 */
public class ProjectMetadataUtils {

	private ProjectMetadataUtils() {
		// Do not instantiate
	}

	private static Preferences getNode(IProject project) {
		return new ProjectScope(project).getNode(MCUUtilsPlugin.PLUGIN_ID);
	}

	/**
	 * @return the value of the key, null when it has none
	 */
	public static String getProjectMetaData(IProject project, boolean shared, String key) {
		if (shared) {
			// With a null default, a key missing from the node gives null.
			return getNode(project).get(key, null);
		}
		try {
			return project.getPersistentProperty(new QualifiedName(MCUUtilsPlugin.PLUGIN_ID, key));
		} catch (CoreException e) {
			MCULoggerPlugin.logException(MCUUtilsPlugin.getUniqueIdentifier(), e);
			// A failed read also gives null, so callers cannot tell it from an absent key.
			return null;
		}
	}

	public static void setProjectMetaData(IProject project, boolean shared, String key, String value) {
		store(project, shared, key, value);
	}

	public static void removeProjectMetaData(IProject project, boolean shared, String key) {
		// A null value makes store drop the key: the preference is removed, and a null persistent
		// property deletes it.
		store(project, shared, key, null);
	}

	private static void store(IProject project, boolean shared, String key, String value) {
		try {
			if (shared) {
				Preferences node = getNode(project);
				if (value == null) {
					node.remove(key);
				} else {
					node.put(key, value);
				}
				// Flushing writes the node to the project settings; without it the change stays in
				// memory only.
				node.flush();
			} else {
				project.setPersistentProperty(new QualifiedName(MCUUtilsPlugin.PLUGIN_ID, key), value);
			}
		} catch (BackingStoreException | CoreException e) {
			MCULoggerPlugin.logException(MCUUtilsPlugin.getUniqueIdentifier(), e);
		}
	}
}
