// Stand-in for the Cytoscape API: only the members that the ScaleBar app calls.
package org.cytoscape.view.model;

public interface CyNetworkView {
	/**
	 * Returns null when the view has no value for the property.
	 */
	<T> T getVisualProperty(VisualProperty<T> visualProperty);
}
