// Stand-in for the Cytoscape API: only the members that the ScaleBar app calls.
package org.cytoscape.work;

/**
 * The real class also implements cancel() with a cancelled flag; this one adds nothing.
 */
public abstract class AbstractTask implements Task {
}
