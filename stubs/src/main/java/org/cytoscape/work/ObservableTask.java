// Stand-in for the Cytoscape API: only the members that the ScaleBar app calls.
package org.cytoscape.work;

/**
 * A task whose results can be read after it runs, in the form the caller asks for.
 */
public interface ObservableTask extends Task {
	<R> R getResults(Class<? extends R> type);
}
