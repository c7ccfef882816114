/* STAND-IN for CDT: the index manager, which keeps the indexer ids in the preferences. */
package org.eclipse.cdt.core.index;

import org.eclipse.cdt.core.dom.IPDOMManager;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.internal.core.pdom.indexer.IndexerPreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

public interface IIndexManager extends IPDOMManager {

	public static final IIndexManager INSTANCE = new IIndexManager() {
	};

	public default String getDefaultIndexerId() {
		return InstanceScope.INSTANCE.getNode(IndexerPreferences.QUALIFIER).get(IndexerPreferences.KEY_INDEXER_ID, ID_FAST_INDEXER);
	}

	public default void setDefaultIndexerId(String indexerId) {
		IndexerPreferences.put(InstanceScope.INSTANCE.getNode(IndexerPreferences.QUALIFIER), IndexerPreferences.KEY_INDEXER_ID, indexerId);
	}

	public default String getIndexerId(ICProject project) {
		return IndexerPreferences.getProperties(project.getProject()).getProperty(IndexerPreferences.KEY_INDEXER_ID);
	}

	/**
	 * This stub only writes and flushes the preference; in CDT, changing a project's indexer also
	 * restarts its indexing.
	 */
	public default void setIndexerId(ICProject project, String indexerId) {
		IndexerPreferences.put(IndexerPreferences.getNode(project.getProject()), IndexerPreferences.KEY_INDEXER_ID, indexerId);
	}
}
