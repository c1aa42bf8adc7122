// Stand-in for the Cytoscape API: only the members that the ScaleBar app calls.
package org.cytoscape.work;

public interface TaskMonitor {
	void setTitle(String title);

	void setStatusMessage(String statusMessage);
}
