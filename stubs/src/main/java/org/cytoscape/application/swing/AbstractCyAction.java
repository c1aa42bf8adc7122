// Stand-in for the Cytoscape API: only the members that the ScaleBar app and the host read.
package org.cytoscape.application.swing;

import javax.swing.AbstractAction;
import javax.swing.event.MenuEvent;

public abstract class AbstractCyAction extends AbstractAction implements CyAction {
	private static final long serialVersionUID = 1L;

	/**
	 * When set, the host shows the action as a check box item bound to its SELECTED_KEY value.
	 */
	protected boolean useCheckBoxMenuItem;
	private String preferredMenu;
	private float menuGravity = 1.0f;

	protected AbstractCyAction(String name) {
		super(name);
	}

	public void setPreferredMenu(String preferredMenu) {
		this.preferredMenu = preferredMenu;
	}

	@Override
	public String getPreferredMenu() {
		return preferredMenu;
	}

	public void setMenuGravity(float menuGravity) {
		this.menuGravity = menuGravity;
	}

	@Override
	public float getMenuGravity() {
		return menuGravity;
	}

	@Override
	public boolean useCheckBoxMenuItem() {
		return useCheckBoxMenuItem;
	}

	/**
	 * Called when the menu holding this action opens; subclasses refresh their state here.
	 */
	@Override
	public void menuSelected(MenuEvent e) {
	}

	@Override
	public void menuDeselected(MenuEvent e) {
	}

	@Override
	public void menuCanceled(MenuEvent e) {
	}
}
