// Stand-in for the Cytoscape API: only the members that the ScaleBar app calls.
package org.cytoscape.view.presentation;

import java.awt.Graphics;

/**
 * Draws a view of a model of type T.
 */
public interface RenderingEngine<T> {
	/**
	 * Draws the whole view onto the given graphics, in the component's pixel coordinates.
	 */
	void printCanvas(Graphics printCanvas);
}
