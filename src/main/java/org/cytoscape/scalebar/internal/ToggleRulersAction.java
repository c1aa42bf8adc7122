package org.cytoscape.scalebar.internal;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.event.MenuEvent;

import org.cytoscape.application.swing.AbstractCyAction;

/**
 * Toggles rulers globally, not only for the currently focused network view.
 *
 * <p>The menu-shortcut+G key combination is handled by a global key event
 * dispatcher instead of a menu item accelerator.</p>
 */
final class ToggleRulersAction extends AbstractCyAction {
  private final RulerOverlayController controller;
  private final int shortcutMask;
  private final KeyEventDispatcher shortcutDispatcher;
  private boolean shortcutDown;

  ToggleRulersAction(final RulerOverlayController controller) {
    super("Show Coordinate Rulers");
    this.controller = controller;

    setPreferredMenu("Apps.ScaleBar");

    // Uses the platform menu-shortcut modifier, so the same code covers Ctrl and Cmd keyboards.
    shortcutMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
    shortcutDispatcher = this::dispatchShortcutKey;
    // The dispatcher is registered for the whole application and sees keys before any focused
    // component.
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(shortcutDispatcher);
    useCheckBoxMenuItem = true;
    updateActionState();
  }

  @Override
  public void actionPerformed(final ActionEvent event) {
    toggleRulers();
  }

  @Override
  public void menuSelected(final MenuEvent event) {
    updateActionState();
  }

  /**
   * Returning true consumes the event. Only the first KEY_PRESSED after a release toggles; repeats
   * and KEY_TYPED are swallowed.
   */
  private boolean dispatchShortcutKey(final KeyEvent event) {
    // Releasing G ends the held shortcut even when the modifier was let go first.
    if (event.getID() == KeyEvent.KEY_RELEASED && event.getKeyCode() == KeyEvent.VK_G) {
      shortcutDown = false;
    }

    if (!isToggleShortcut(event)) {
      return false;
    }

    if (event.getID() == KeyEvent.KEY_RELEASED) {
      return true;
    }

    if (event.getID() == KeyEvent.KEY_TYPED) {
      return true; // Consume KEY_TYPED as well to avoid Cytoscape default behavior.
    }

    if (shortcutDown) {
      return true; // Suppress key repeat while the shortcut is held.
    }

    shortcutDown = true;
    toggleRulers();
    return true;
  }

  private boolean isToggleShortcut(final KeyEvent event) {
    final int modifiers = event.getModifiersEx();
    // Extra modifiers such as Shift are allowed, but Alt is excluded.
    final boolean hasMenuShortcut = (modifiers & shortcutMask) == shortcutMask;
    final boolean hasAlt = (modifiers & InputEvent.ALT_DOWN_MASK) != 0;
    return hasMenuShortcut && !hasAlt && event.getKeyCode() == KeyEvent.VK_G;
  }

  private void toggleRulers() {
    final boolean showRulers = !controller.isVisible();
    controller.setVisible(showRulers);
    updateActionState();

    // Rulers stay enabled even with no view open; the message only tells the user they will appear
    // later.
    if (showRulers && !controller.hasCurrentNetworkView()) {
      JOptionPane.showMessageDialog(
          controller.getParentFrame(),
          "No network view is open. Open a network view and the rulers will appear automatically.",
          "ScaleBar",
          JOptionPane.INFORMATION_MESSAGE);
    }
  }

  /**
   * Keeps the menu label and check state in step with the controller when the shortcut or a
   * command toggles it.
   */
  private void updateActionState() {
    final boolean visible = controller.isVisible();
    putValue(NAME, visible ? "Hide Coordinate Rulers" : "Show Coordinate Rulers");
    putValue(SELECTED_KEY, visible);
  }
}
