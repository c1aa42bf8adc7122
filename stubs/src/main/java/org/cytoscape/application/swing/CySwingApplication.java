// Stand-in for the Cytoscape API: only the members that the ScaleBar app calls.
package org.cytoscape.application.swing;

import javax.swing.JFrame;

/**
 * The host's main window.
 */
public interface CySwingApplication {
	JFrame getJFrame();
}
