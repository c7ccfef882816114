/* STAND-IN for CDT: the indexer settings of a project, kept in its .settings/org.eclipse.cdt.core.prefs. */
package org.eclipse.cdt.internal.core.pdom.indexer;

import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class IndexerPreferences {

	public static final String QUALIFIER = "org.eclipse.cdt.core";
	public static final String KEY_INDEXER_ID = "indexerId";
	public static final String KEY_SCOPE = "preferenceScope";
	private static final String INDEXER_NODE = "indexer";

	public static final int SCOPE_INSTANCE = 0;
	public static final int SCOPE_PROJECT_PRIVATE = 1;
	public static final int SCOPE_PROJECT_SHARED = 2;

	public static Preferences getNode(IProject project) {
		IEclipsePreferences node = new ProjectScope(project).getNode(QUALIFIER);
		return node.node(INDEXER_NODE);
	}

	public static int getScope(IProject project) {
		return getNode(project).getInt(KEY_SCOPE, SCOPE_INSTANCE);
	}

	public static void setScope(IProject project, int scope) {
		put(getNode(project), KEY_SCOPE, Integer.toString(scope));
	}

	public static Properties getProperties(IProject project) {
		Properties props = new Properties();
		Preferences node = getNode(project);
		try {
			for (String key : node.keys()) {
				props.setProperty(key, node.get(key, ""));
			}
		} catch (BackingStoreException e) {
			throw new IllegalStateException(e);
		}
		return props;
	}

	/**
	 * The scope is recorded, but values always go to the project's shared node; CDT stores them
	 * where the scope says.
	 */
	public static void setProperties(IProject project, int scope, Properties props) {
		setScope(project, scope);
		for (String key : props.stringPropertyNames()) {
			put(getNode(project), key, props.getProperty(key));
		}
	}

	public static void put(Preferences node, String key, String value) {
		node.put(key, value);
		try {
			node.flush();
		} catch (BackingStoreException e) {
			throw new IllegalStateException(e);
		}
	}
}
