// Stand-in for the Cytoscape API: only the members that the ScaleBar app calls.
package org.cytoscape.view.model;

/**
 * Identifies one visual property of a view; T is the type of its value.
 */
public interface VisualProperty<T> {
}
