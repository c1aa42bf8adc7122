/*
 * Drives the app's menu actions through Swing on a started app and checks that the show/hide
 * check-box action, the "status" command and the action's name and SELECTED_KEY stay in step.
 * Action calls run on the event dispatch thread through invokeAndWait, so each assertion sees the
 * finished change. The export test uses invokeLater instead, leaving the test thread free to find
 * and answer the dialogs the action opens; awaitShowing and find poll the showing windows for
 * them. Key events go through the current KeyboardFocusManager, where the app's key dispatcher
 * receives them.
 */
package org.cytoscape.scalebar.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.cytoscape.application.swing.CyAction;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScaleBarActionsTest {
	private static final String SHOW = "Show Coordinate Rulers";
	private static final String HIDE = "Hide Coordinate Rulers";

	@TempDir
	File dir;

	@Test
	void showHideItemTogglesStateLabelAndCheck() throws Exception {
		// The action starts hidden under the SHOW name, and each actionPerformed call flips it:
		// hidden, then visible, then hidden.
		RunningApp app = new RunningApp(RunningApp.DEFAULT_VIEW);
		CyAction toggle = app.action(SHOW);
		assertTrue(toggle.useCheckBoxMenuItem());
		SwingUtilities.invokeAndWait(() -> toggle.actionPerformed(null));
		assertItem(app, toggle, true);
		SwingUtilities.invokeAndWait(() -> toggle.actionPerformed(null));
		assertItem(app, toggle, false);
	}

	@Test
	void heldShortcutTogglesOnce() throws Exception {
		// A new focus manager holds only the key dispatcher of the app started below.
		KeyboardFocusManager.setCurrentKeyboardFocusManager(new DefaultKeyboardFocusManager());
		// Two presses and one release model a held key: the repeated press must not toggle again,
		// so the first block ends visible and the second toggles back to hidden.
		RunningApp app = new RunningApp(RunningApp.DEFAULT_VIEW);
		CyAction toggle = app.action(SHOW);
		Component source = app.host.getJFrame();
		SwingUtilities.invokeAndWait(() -> {
			pressG(source, KeyEvent.KEY_PRESSED);
			pressG(source, KeyEvent.KEY_PRESSED);
			pressG(source, KeyEvent.KEY_RELEASED);
		});
		assertItem(app, toggle, true);
		SwingUtilities.invokeAndWait(() -> {
			pressG(source, KeyEvent.KEY_PRESSED);
			pressG(source, KeyEvent.KEY_RELEASED);
		});
		assertItem(app, toggle, false);
		// The modifier is let go before G, and the next press still toggles.
		SwingUtilities.invokeAndWait(() -> {
			pressG(source, KeyEvent.KEY_PRESSED);
			// With modifiers 0, this release still ends the hold, so the next press toggles again:
			// hidden to visible to hidden, ending false.
			pressG(source, KeyEvent.KEY_RELEASED, 0);
			pressG(source, KeyEvent.KEY_PRESSED);
		});
		assertItem(app, toggle, false);
	}

	@Test
	void menuLabelFollowsCommandsWhenTheMenuOpens() throws Exception {
		RunningApp app = new RunningApp(RunningApp.DEFAULT_VIEW);
		CyAction toggle = app.action(SHOW);
		// The commands change the state without going through the action, so its label and check
		// are stale until menuSelected refreshes them, as the host's menu listener does when the
		// menu opens.
		app.run("show");
		SwingUtilities.invokeAndWait(() -> toggle.menuSelected(null));
		assertItem(app, toggle, true);
		app.run("toggle");
		SwingUtilities.invokeAndWait(() -> toggle.menuSelected(null));
		assertItem(app, toggle, false);
	}

	@Test
	void exportItemWritesTheChosenFileAsPdf() throws Exception {
		RunningApp app = new RunningApp(RunningApp.DEFAULT_VIEW);
		CyAction export = app.action("Export View With Rulers to PDF...");
		// invokeAndWait would block the test thread until the action returned, and the action does
		// not return before its dialogs are answered.
		SwingUtilities.invokeLater(() -> export.actionPerformed(null));
		JFileChooser chooser = awaitShowing(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			// The chosen name has no extension; the export adds ".pdf", which is the file read
			// back below.
			chooser.setSelectedFile(new File(dir, "chosen"));
			chooser.approveSelection();
		});
		JOptionPane exported = awaitShowing(JOptionPane.class);
		// Closing the confirmation window lets the test end without a dialog left open.
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(exported).dispose());
		byte[] pdf = Files.readAllBytes(new File(dir, "chosen.pdf").toPath());
		assertEquals("%PDF", new String(pdf, 0, 4, "US-ASCII"));
	}

	/**
	 * A visible state shows as "visible" from status, the HIDE label (naming what the item will do
	 * next) and a checked item; hidden shows the reverse.
	 */
	private static void assertItem(RunningApp app, CyAction toggle, boolean visible) throws Exception {
		assertEquals(visible ? "visible" : "hidden", app.run("status").getResults(String.class));
		assertEquals(visible ? HIDE : SHOW, toggle.getValue(Action.NAME));
		assertEquals(visible, toggle.getValue(Action.SELECTED_KEY));
	}

	private static void pressG(Component source, int id) {
		// The menu shortcut modifier is Ctrl on most platforms and Command on macOS, so the test
		// matches the platform's shortcut.
		pressG(source, id, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());
	}

	private static void pressG(Component source, int id, int modifiers) {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchEvent(new KeyEvent(source, id,
				System.currentTimeMillis(), modifiers, KeyEvent.VK_G, 'g'));
	}

	/**
	 * Polls up to 100 times, 100 ms apart, about ten seconds, before failing; only showing windows
	 * are searched.
	 */
	private static <T extends Component> T awaitShowing(Class<T> type) throws InterruptedException {
		for (int tries = 0; tries < 100; tries++) {
			for (Window window : Window.getWindows()) {
				T found = window.isShowing() ? find(window, type) : null;
				if (found != null) {
					return found;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("No " + type.getSimpleName() + " was shown.");
	}

	/**
	 * Depth-first, the component itself before its children, returning the first match or null.
	 */
	private static <T extends Component> T find(Component component, Class<T> type) {
		if (type.isInstance(component)) {
			return type.cast(component);
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
