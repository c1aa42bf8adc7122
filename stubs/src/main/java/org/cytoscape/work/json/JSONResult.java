// Stand-in for the Cytoscape API: only the members that the ScaleBar app calls.
package org.cytoscape.work.json;

public interface JSONResult {
	String getJSON();
}
