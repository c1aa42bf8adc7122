/*
 * Keeps a transparent ruler overlay panel on top of the current network view and produces exports
 * with the rulers drawn in. The visible flag is the shared state: setVisible records it at once
 * and then, on the Swing event thread, attaches the panel to the layered pane of the window
 * holding the rendering component. It also starts a timer that re-fits and repaints the panel
 * every 125 ms. Exports read the same flag. PDF export hands the rendering engine to
 * VectorPdfWriter with a callback that paints the rulers. Image export first tries the engine's
 * printCanvas and falls back to painting the layered pane.
 */
package org.cytoscape.scalebar.internal;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.cytoscape.application.CyApplicationManager;
import org.cytoscape.application.swing.CySwingApplication;
import org.cytoscape.view.presentation.RenderingEngine;

final class RulerOverlayController {
	/**
	 * Period of repaintTimer; each tick re-attaches and resizes the overlay, so it follows view
	 * switches and window resizes.
	 */
	private static final int REFRESH_DELAY_MS = 125;

	private final CyApplicationManager applicationManager;
	private final JFrame frame;
	private final RulerOverlayPanel overlayPanel;
	private final Timer repaintTimer;
	/**
	 * Layered pane that currently owns the overlay; attachOverlay compares it by identity to
	 * detect that the view has moved to another window.
	 */
	private JLayeredPane activeLayeredPane;
	/**
	 * Set at once by setVisible, before the queued Swing work runs, so an export started right
	 * after sees the new value.
	 */
	private boolean visible;

	RulerOverlayController(CySwingApplication swingApplication, CyApplicationManager applicationManager) {
		this.applicationManager = applicationManager;
		this.frame = swingApplication.getJFrame();
		// The panel gets getCurrentDrawingArea as a callback instead of a fixed rectangle.
		this.overlayPanel = new RulerOverlayPanel(applicationManager, this::getCurrentDrawingArea);
		// A Swing Timer fires on the event thread; only setVisible starts and stops it.
		this.repaintTimer = new Timer(REFRESH_DELAY_MS, e -> refreshOverlay());
	}

	boolean isVisible() {
		return visible;
	}

	boolean hasCurrentNetworkView() {
		return applicationManager.getCurrentNetworkView() != null;
	}

	JFrame getParentFrame() {
		return frame;
	}

	/**
	 * Scale multiplies both pixel dimensions, so an 800x600 view at scale 2 gives a 1600x1200
	 * image. The engine path is tried first, and the window capture is used when it returns null.
	 */
	BufferedImage createImageWithRulers(int scale) {
		if (applicationManager.getCurrentNetworkView() == null) {
			throw new IllegalStateException("No network view is open.");
		}
		if (scale <= 0) {
			throw new IllegalArgumentException("Export scale must be positive.");
		}

		BufferedImage renderedImage = createRenderingEngineImageWithRulers(scale);
		return (renderedImage != null) ? renderedImage : createWindowImageWithRulers(scale);
	}

	void exportVectorPdfWithRulers(File file) throws IOException {
		if (applicationManager.getCurrentNetworkView() == null) {
			throw new IllegalStateException("No network view is open.");
		}

		RenderingEngine<?> renderingEngine = applicationManager.getCurrentRenderingEngine();
		Component renderingComponent = getCurrentRenderingComponent();
		// The engine and a component with a positive size are both required, because the
		// component's width and height are the dimensions passed to VectorPdfWriter.
		if (renderingEngine == null || renderingComponent == null || renderingComponent.getWidth() <= 0
				|| renderingComponent.getHeight() <= 0) {
			throw new IllegalStateException("The current network view cannot be exported.");
		}

		try (FileOutputStream output = new FileOutputStream(file)) {
			VectorPdfWriter.writeVectorPdf(renderingEngine, output, renderingComponent.getWidth(),
					renderingComponent.getHeight(), graphics -> {
						// The flag is read inside the callback rather than at export start, and
						// the rulers are painted in component coordinates from 0,0.
						if (visible) {
							overlayPanel.paintRulersForExport(graphics,
									new Rectangle(0, 0, renderingComponent.getWidth(), renderingComponent.getHeight()));
						}
					});
		}
	}

	/**
	 * Returns null instead of throwing when the component has no size, there is no engine, or
	 * printCanvas is missing or fails, so createImageWithRulers can fall back to the window
	 * capture.
	 */
	private BufferedImage createRenderingEngineImageWithRulers(int scale) {
		Component renderingComponent = getCurrentRenderingComponent();
		if (renderingComponent == null || renderingComponent.getWidth() <= 0 || renderingComponent.getHeight() <= 0) {
			return null;
		}

		Object renderingEngine = applicationManager.getCurrentRenderingEngine();
		if (renderingEngine == null) {
			return null;
		}

		try {
			// printCanvas is looked up reflectively since not every rendering engine offers it
			Method method = renderingEngine.getClass().getMethod("printCanvas", Graphics.class);
			int width = renderingComponent.getWidth();
			int height = renderingComponent.getHeight();
			BufferedImage image = new BufferedImage(width * scale, height * scale, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			try {
				configureExportGraphics(g);
				// Scaling before both painting calls lets the engine and the rulers draw in
				// component coordinates while filling the enlarged image.
				g.scale(scale, scale);
				method.invoke(renderingEngine, g);
				if (visible) {
					overlayPanel.paintRulersForExport(g, new Rectangle(0, 0, width, height));
				}
			} finally {
				// Disposal happens even when invoke throws; an InvocationTargetException is a
				// ReflectiveOperationException, so it also ends as a null result.
				g.dispose();
			}
			return image;
		} catch (ReflectiveOperationException | SecurityException ex) {
			return null;
		}
	}

	/**
	 * Fallback that paints the whole layered pane, overlay included, and crops it to the drawing
	 * area. A visible overlay is installed first so it is attached and sized to the current
	 * window; when rulers are off, the panel is hidden so the capture leaves it out.
	 */
	private BufferedImage createWindowImageWithRulers(int scale) {
		boolean wasVisible = visible;
		if (visible) {
			installOverlay();
		} else {
			overlayPanel.setVisible(false);
		}
		try {
			JLayeredPane layeredPane = getActiveLayeredPane();
			Rectangle drawingArea = getCurrentDrawingArea();
			if (layeredPane == null || drawingArea == null || drawingArea.width <= 0 || drawingArea.height <= 0) {
				throw new IllegalStateException("The current network view cannot be captured.");
			}

			BufferedImage image = new BufferedImage(drawingArea.width * scale, drawingArea.height * scale,
					BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			try {
				configureExportGraphics(g);
				g.scale(scale, scale);
				// Translating by the drawing area's origin does the crop: a view at x=200, y=50 in
				// the pane lands at 0,0 in the image.
				g.translate(-drawingArea.x, -drawingArea.y);
				layeredPane.paint(g);
			} finally {
				g.dispose();
			}
			return image;
		} finally {
			// Runs even when the capture throws, so the flag and a hidden panel stay as they were
			// before the capture.
			visible = wasVisible;
			if (!visible) {
				overlayPanel.setVisible(false);
			}
		}
	}

	private void configureExportGraphics(Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
	}

	/**
	 * The flag is written on the calling thread; the overlay and timer changes are queued to the
	 * event thread because Swing components must be changed there.
	 */
	void setVisible(boolean visible) {
		this.visible = visible;
		SwingUtilities.invokeLater(() -> {
			if (visible) {
				installOverlay();
				repaintTimer.start();
			} else {
				repaintTimer.stop();
				overlayPanel.setVisible(false);
				overlayPanel.repaint();
			}
		});
	}

	private void installOverlay() {
		JLayeredPane layeredPane = getActiveLayeredPane();
		if (layeredPane == null) {
			overlayPanel.setVisible(false);
			return;
		}

		attachOverlay(layeredPane);
		overlayPanel.setVisible(true);
		refreshOverlay();
	}

	/**
	 * Runs on every timer tick. It hides the panel when rulers are off or no network view exists;
	 * otherwise it re-attaches the panel and stretches it over the whole layered pane.
	 */
	private void refreshOverlay() {
		if (!visible || applicationManager.getCurrentNetworkView() == null) {
			overlayPanel.setVisible(false);
			return;
		}

		JLayeredPane layeredPane = getActiveLayeredPane();
		if (layeredPane == null) {
			overlayPanel.setVisible(false);
			return;
		}

		attachOverlay(layeredPane);
		Dimension size = layeredPane.getSize();
		overlayPanel.setBounds(0, 0, size.width, size.height);
		overlayPanel.setVisible(true);
		overlayPanel.repaint();
	}

	/**
	 * Moves the panel when the active pane changes; the else branch re-adds it to the same pane if
	 * it was removed. PALETTE_LAYER and moveToFront keep it above default-layer content, and
	 * revalidate lays out the changed hierarchy.
	 */
	private void attachOverlay(JLayeredPane layeredPane) {
		if (activeLayeredPane != layeredPane) {
			if (overlayPanel.getParent() != null) {
				overlayPanel.getParent().remove(overlayPanel);
			}

			activeLayeredPane = layeredPane;
			layeredPane.add(overlayPanel, JLayeredPane.PALETTE_LAYER);
		} else if (overlayPanel.getParent() != layeredPane) {
			layeredPane.add(overlayPanel, JLayeredPane.PALETTE_LAYER);
		}
		layeredPane.moveToFront(overlayPanel);
		layeredPane.revalidate();
	}

	/**
	 * Prefers the layered pane of the window holding the rendering component, so a view in a
	 * separate window gets its own overlay; otherwise it uses the main frame's pane.
	 */
	private JLayeredPane getActiveLayeredPane() {
		Component renderingComponent = getCurrentRenderingComponent();
		if (renderingComponent != null) {
			Window window = SwingUtilities.getWindowAncestor(renderingComponent);
			if (window instanceof RootPaneContainer) {
				return ((RootPaneContainer) window).getLayeredPane();
			}
		}
		return frame.getLayeredPane();
	}

	/**
	 * Tries, in order, the showing rendering component, the selected or first internal frame's
	 * content pane, and then the main frame's content pane. The result is converted into
	 * layered-pane coordinates; null is returned when none of them is showing.
	 */
	private Rectangle getCurrentDrawingArea() {
		JLayeredPane layeredPane = getActiveLayeredPane();
		if (layeredPane == null) {
			return null;
		}

		Component renderingComponent = getCurrentRenderingComponent();
		if (renderingComponent != null && renderingComponent.isShowing()) {
			Rectangle componentBounds = new Rectangle(0, 0, renderingComponent.getWidth(), renderingComponent.getHeight());
			return SwingUtilities.convertRectangle(renderingComponent, componentBounds, layeredPane);
		}

		JInternalFrame internalFrame = getSelectedInternalFrame();
		if (internalFrame != null && internalFrame.isShowing()) {
			Container contentPane = internalFrame.getContentPane();
			Rectangle contentBounds = new Rectangle(0, 0, contentPane.getWidth(), contentPane.getHeight());
			return SwingUtilities.convertRectangle(contentPane, contentBounds, layeredPane);
		}

		Container contentPane = frame.getContentPane();
		if (contentPane != null && contentPane.isShowing()) {
			Rectangle contentBounds = new Rectangle(0, 0, contentPane.getWidth(), contentPane.getHeight());
			return SwingUtilities.convertRectangle(contentPane, contentBounds, layeredPane);
		}

		return null;
	}

	private Component getCurrentRenderingComponent() {
		Object renderingEngine = applicationManager.getCurrentRenderingEngine();
		if (renderingEngine == null) {
			return null;
		}

		try {
			// getComponent is not part of the RenderingEngine interface, so it is looked up reflectively
			Method method = renderingEngine.getClass().getMethod("getComponent");
			Object component = method.invoke(renderingEngine);
			// Only a JComponent result is accepted; any other type, a missing method or a failing
			// call gives null, which callers treat as no usable view.
			return (component instanceof JComponent) ? (JComponent) component : null;
		} catch (ReflectiveOperationException | SecurityException ignored) {
			return null;
		}
	}

	/**
	 * Falls back to the first entry of getAllFrames when no frame is selected; returns null when
	 * there is no desktop pane or no frames.
	 */
	private JInternalFrame getSelectedInternalFrame() {
		JDesktopPane desktopPane = findDesktopPane(frame.getContentPane());
		if (desktopPane == null) {
			return null;
		}

		JInternalFrame selectedFrame = desktopPane.getSelectedFrame();
		if (selectedFrame != null) {
			return selectedFrame;
		}

		JInternalFrame[] frames = desktopPane.getAllFrames();
		return (frames.length == 0) ? null : frames[0];
	}

	/**
	 * Depth-first search that returns the first JDesktopPane found in the tree below the given
	 * component, or the component itself if it is one.
	 */
	private JDesktopPane findDesktopPane(Component component) {
		if (component instanceof JDesktopPane) {
			return (JDesktopPane) component;
		}

		if (!(component instanceof Container)) {
			return null;
		}

		for (Component child : ((Container) component).getComponents()) {
			JDesktopPane desktopPane = findDesktopPane(child);
			if (desktopPane != null) {
				return desktopPane;
			}
		}
		return null;
	}
}
