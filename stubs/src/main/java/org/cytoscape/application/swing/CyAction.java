// Stand-in for the Cytoscape API: only the members that the ScaleBar app and the host read.
package org.cytoscape.application.swing;

import javax.swing.Action;
import javax.swing.event.MenuListener;

/**
 * A menu action that the host places in its menu bar. The host listens to the menu that holds it,
 * so an action can refresh its name and check state when that menu opens.
 */
public interface CyAction extends Action, MenuListener {
	/**
	 * Menu path with "." between levels, such as "Apps.ScaleBar".
	 */
	String getPreferredMenu();

	/**
	 * Items of one menu are shown in increasing gravity.
	 */
	float getMenuGravity();

	boolean useCheckBoxMenuItem();
}
