// Stand-in for the Cytoscape API: only the members that the ScaleBar app calls.
package org.cytoscape.work;

/**
 * Registered as a service; its commandNamespace and command properties name the command it runs.
 */
public interface TaskFactory {
	TaskIterator createTaskIterator();
}
