/* STAND-IN for CDT: the indexer ids. */
package org.eclipse.cdt.core.dom;

public interface IPDOMManager {
	public static final String ID_NO_INDEXER = "org.eclipse.cdt.core.nullIndexer";
	public static final String ID_FAST_INDEXER = "org.eclipse.cdt.core.fastIndexer";
}
