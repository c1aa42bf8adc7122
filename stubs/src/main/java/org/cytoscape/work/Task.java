// Stand-in for the Cytoscape API: only the members that the ScaleBar app calls.
package org.cytoscape.work;

public interface Task {
	void run(TaskMonitor taskMonitor) throws Exception;
}
