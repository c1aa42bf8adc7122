// Stand-in for the Cytoscape API: only the members that the ScaleBar app calls.
package org.cytoscape.view.presentation.property;

import org.cytoscape.view.model.VisualProperty;

/**
 * The network-level properties that place a view: its zoom and the model point at its centre.
 */
public final class BasicVisualLexicon {
	/**
	 * Bare markers here, with no default, range or name, unlike the real visual properties.
	 */
	public static final VisualProperty<Double> NETWORK_SCALE_FACTOR = new VisualProperty<>() {
	};
	public static final VisualProperty<Double> NETWORK_CENTER_X_LOCATION = new VisualProperty<>() {
	};
	public static final VisualProperty<Double> NETWORK_CENTER_Y_LOCATION = new VisualProperty<>() {
	};

	private BasicVisualLexicon() {
	}
}
