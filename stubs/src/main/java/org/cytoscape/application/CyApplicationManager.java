// Stand-in for the Cytoscape API: only the members that the ScaleBar app calls.
package org.cytoscape.application;

import org.cytoscape.view.model.CyNetworkView;
import org.cytoscape.view.presentation.RenderingEngine;

/**
 * The host's view of what is current; both answers are null when no network view is open.
 */
public interface CyApplicationManager {
	CyNetworkView getCurrentNetworkView();

	RenderingEngine<?> getCurrentRenderingEngine();
}
