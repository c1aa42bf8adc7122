/*
 * Paints a coordinate grid plus two rulers, one across the top and one down the left edge of a
 * drawing area, over the current network view. It maps between screen pixels and model coordinates
 * using the view's scale factor and center location. paintComponent paints the live component, and
 * paintRulersForExport paints the same content onto a caller-supplied graphics and area. Both
 * return early when there is no current view or the area is empty, then pass a copied graphics to
 * paintRulers. paintRulers picks round tick steps from the scale, turns the area's edges into
 * model bounds, draws the grid, then draws the ruler strips, borders, ticks and labels on top.
 */
package org.cytoscape.scalebar.internal;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.text.DecimalFormat;
import java.util.function.Supplier;

import javax.swing.JComponent;

import org.cytoscape.application.CyApplicationManager;
import org.cytoscape.view.model.CyNetworkView;
import org.cytoscape.view.model.VisualProperty;
import org.cytoscape.view.presentation.property.BasicVisualLexicon;

/**
 * Transparent overlay panel that paints rulers and grid lines on top of the
 * current Cytoscape network view.
 */
final class RulerOverlayPanel extends JComponent {
  private static final long serialVersionUID = 1L;

  /**
   * Width in pixels of both ruler strips; grid lines start at this offset, and ticks grow inward
   * from the strip's inner border.
   */
  private static final int RULER_THICKNESS = 28;
  /**
   * Tick lengths in pixels, measured from the ruler's inner border toward its outer edge.
   */
  private static final int MAJOR_TICK = 10;
  private static final int MINOR_TICK = 5;
  /**
   * Smallest pixel distance wanted between neighbouring major labels; chooseMajorStep divides it
   * by the scale to get the smallest model gap.
   */
  private static final int MIN_LABEL_GAP_PX = 64;
  /**
   * Smallest pixel gap between minor ticks; chooseMinorStep doubles the minor step until it is
   * met.
   */
  private static final int MIN_MINOR_TICK_GAP_PX = 8;

  /**
   * Every colour carries alpha, so the network underneath shows through the rulers and the grid.
   */
  private static final Color BACKGROUND = new Color(250, 250, 250, 218);
  private static final Color BORDER = new Color(80, 80, 80, 190);
  private static final Color MAJOR_TICK_COLOR = new Color(20, 20, 20, 210);
  private static final Color MINOR_TICK_COLOR = new Color(75, 75, 75, 160);
  private static final Color MAJOR_GRID_COLOR = new Color(35, 35, 35, 70);
  private static final Color MINOR_GRID_COLOR = new Color(75, 75, 75, 34);
  private static final Color LABEL_COLOR = new Color(15, 15, 15, 230);

  /**
   * Major grid lines use 6 px dashes with 6 px gaps, and minor ones use 2 px dots with 7 px gaps,
   * so the two grids stay easy to tell apart.
   */
  private static final BasicStroke MAJOR_GRID_STROKE = new BasicStroke(
      1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 6f, 6f }, 0f);
  private static final BasicStroke MINOR_GRID_STROKE = new BasicStroke(
      1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 2f, 7f }, 0f);

  /**
   * Up to three decimals with trailing zeros dropped, so 2.50 prints as 2.5 and 1.23456 as 1.235.
   */
  private static final DecimalFormat LABEL_FORMAT = new DecimalFormat("0.###");

  private final CyApplicationManager applicationManager;
  /**
   * Queried on every paint for the rectangle the rulers cover; a null or empty result suppresses
   * painting.
   */
  private final Supplier<Rectangle> drawingAreaSupplier;

  /**
   * The panel is non-opaque so Swing still paints whatever lies under the pixels it leaves
   * untouched, and it is not focusable so keyboard input goes elsewhere.
   */
  RulerOverlayPanel(final CyApplicationManager applicationManager, final Supplier<Rectangle> drawingAreaSupplier) {
    this.applicationManager = applicationManager;
    this.drawingAreaSupplier = drawingAreaSupplier;
    setOpaque(false);
    setFocusable(false);
  }

  @Override
  public boolean contains(final int x, final int y) {
    // Never intercept mouse events. The panel only paints an overlay.
    return false;
  }

  @Override
  protected void paintComponent(final Graphics graphics) {
    // The view and the area are read fresh on each paint, so switching the current view or
    // resizing only needs a repaint.
    final CyNetworkView view = applicationManager.getCurrentNetworkView();
    final Rectangle drawingArea = drawingAreaSupplier.get();

    if (view == null || drawingArea == null || drawingArea.width <= 0 || drawingArea.height <= 0) {
      return;
    }

    // Works on a copy so the hints, font, composite and strokes set here and in paintRulers never
    // reach the caller's graphics; finally disposes the copy even if painting throws.
    final Graphics2D g = (Graphics2D) graphics.create();
    try {
      g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
      paintRulers(g, view, drawingArea);
    } finally {
      g.dispose();
    }
  }

  /**
   * Draws the same grid and rulers onto a caller-supplied graphics for an explicit area instead of
   * the supplier's, and also asks for quality rendering.
   */
  void paintRulersForExport(final Graphics2D g, final Rectangle drawingArea) {
    final CyNetworkView view = applicationManager.getCurrentNetworkView();

    if (view == null || drawingArea == null || drawingArea.width <= 0 || drawingArea.height <= 0) {
      return;
    }

    final Graphics2D exportGraphics = (Graphics2D) g.create();
    try {
      exportGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      exportGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      exportGraphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
      exportGraphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
      paintRulers(exportGraphics, view, drawingArea);
    } finally {
      exportGraphics.dispose();
    }
  }

  private void paintRulers(final Graphics2D g, final CyNetworkView view, final Rectangle area) {
    // Without a positive finite scale there is no pixel-to-model mapping, and chooseMajorStep
    // would divide by it, so nothing is drawn.
    final double scale = getDoubleVisualProperty(view, BasicVisualLexicon.NETWORK_SCALE_FACTOR, 1.0d);
    if (!Double.isFinite(scale) || scale <= 0.0d) {
      return;
    }

    final double centerX = getDoubleVisualProperty(view, BasicVisualLexicon.NETWORK_CENTER_X_LOCATION, 0.0d);
    final double centerY = getDoubleVisualProperty(view, BasicVisualLexicon.NETWORK_CENTER_Y_LOCATION, 0.0d);

    // For scale 2: the target gap is 64 / 2 = 32, which gives a major step of 50 (100 px apart)
    // and a minor step of 10 (20 px apart).
    final double majorStep = chooseMajorStep(scale);
    final double minorStep = chooseMinorStep(majorStep, scale);

    // Model bounds of the area's edges: a 0..800 px wide area with centerX 100 and scale 2 gives
    // left = 100 + (0 - 400) / 2 = -100 and right = 300.
    final double leftModelX = modelXAtPixel(area.x, area, centerX, scale);
    final double rightModelX = modelXAtPixel(area.x + area.width, area, centerX, scale);
    final double topModelY = modelYAtPixel(area.y, area, centerY, scale);
    final double bottomModelY = modelYAtPixel(area.y + area.height, area, centerY, scale);

    // SrcOver blends the translucent colours over what is already painted instead of replacing it.
    g.setComposite(AlphaComposite.SrcOver);
    drawGrid(g, area, leftModelX, rightModelX, topModelY, bottomModelY, centerX, centerY, scale, majorStep, minorStep);

    // Draw rulers after the grid so coordinate labels remain readable above the lines.
    g.setColor(BACKGROUND);
    // The two strips overlap in the top-left square of RULER_THICKNESS by RULER_THICKNESS pixels.
    g.fillRect(area.x, area.y, area.width, RULER_THICKNESS);
    g.fillRect(area.x, area.y, RULER_THICKNESS, area.height);

    g.setStroke(new BasicStroke(1));
    g.setColor(BORDER);
    g.drawLine(area.x, area.y + RULER_THICKNESS, area.x + area.width, area.y + RULER_THICKNESS);
    g.drawLine(area.x + RULER_THICKNESS, area.y, area.x + RULER_THICKNESS, area.y + area.height);

    // Ticks and labels come after the strips, otherwise the strip background would cover them.
    drawHorizontalTicks(g, area, leftModelX, rightModelX, centerX, scale, majorStep, minorStep);
    drawVerticalTicks(g, area, topModelY, bottomModelY, centerY, scale, majorStep, minorStep);
  }

  /**
   * Both axes get a minor pass first and a major pass second, so a major line lands on top
   * wherever the two share a pixel.
   */
  private void drawGrid(final Graphics2D g, final Rectangle area, final double minModelX, final double maxModelX,
      final double minModelY, final double maxModelY, final double centerX, final double centerY, final double scale,
      final double majorStep, final double minorStep) {
    // Draw finer grid lines first and leave major grid lines strongest/dashed differently.
    drawVerticalGridLines(g, area, minModelX, maxModelX, centerX, scale, minorStep, MINOR_GRID_COLOR,
        MINOR_GRID_STROKE);
    drawHorizontalGridLines(g, area, minModelY, maxModelY, centerY, scale, minorStep, MINOR_GRID_COLOR,
        MINOR_GRID_STROKE);

    drawVerticalGridLines(g, area, minModelX, maxModelX, centerX, scale, majorStep, MAJOR_GRID_COLOR,
        MAJOR_GRID_STROKE);
    drawHorizontalGridLines(g, area, minModelY, maxModelY, centerY, scale, majorStep, MAJOR_GRID_COLOR,
        MAJOR_GRID_STROKE);
  }

  private void drawVerticalGridLines(final Graphics2D g, final Rectangle area, final double minModel,
      final double maxModel, final double centerX, final double scale, final double step, final Color color,
      final BasicStroke stroke) {
    // Starts at the first multiple of step at or above minModel so that lines fall on round
    // values: minModel -97 with step 10 gives ceil(-9.7) * 10 = -90, and step is then added until
    // maxModel is passed.
    double value = Math.ceil(minModel / step) * step;
    g.setColor(color);
    g.setStroke(stroke);

    while (value <= maxModel) {
      final int x = (int) Math.round(pixelXForModel(value, area, centerX, scale));
      // The line runs from the top ruler's inner border to the area's bottom; the left ruler
      // strip, painted later, covers its top-left part.
      g.draw(new Line2D.Double(x, area.y + RULER_THICKNESS, x, area.y + area.height));
      value += step;
    }
  }

  private void drawHorizontalGridLines(final Graphics2D g, final Rectangle area, final double minModel,
      final double maxModel, final double centerY, final double scale, final double step, final Color color,
      final BasicStroke stroke) {
    // Same rounding to the first multiple of step as the vertical pass, here on model y.
    double value = Math.ceil(minModel / step) * step;
    g.setColor(color);
    g.setStroke(stroke);

    while (value <= maxModel) {
      final int y = (int) Math.round(pixelYForModel(value, area, centerY, scale));
      // The line starts at the left ruler's inner border, so it stays out of that strip.
      g.draw(new Line2D.Double(area.x + RULER_THICKNESS, y, area.x + area.width, y));
      value += step;
    }
  }

  private void drawHorizontalTicks(final Graphics2D g, final Rectangle area, final double minModel,
      final double maxModel, final double centerX, final double scale, final double majorStep,
      final double minorStep) {
    // Minor ticks go first so major ticks and labels are painted over them.
    drawMinorHorizontalTicks(g, area, minModel, maxModel, centerX, scale, minorStep);

    final FontMetrics metrics = g.getFontMetrics();
    double value = Math.ceil(minModel / majorStep) * majorStep;

    while (value <= maxModel) {
      final int x = (int) Math.round(pixelXForModel(value, area, centerX, scale));
      g.setColor(MAJOR_TICK_COLOR);
      // The major tick rises MAJOR_TICK pixels from the top ruler's inner border toward the top
      // edge.
      g.draw(new Line2D.Double(x, area.y + RULER_THICKNESS, x, area.y + RULER_THICKNESS - MAJOR_TICK));

      final String label = format(value);
      final int labelWidth = metrics.stringWidth(label);
      g.setColor(LABEL_COLOR);
      // The label is centred on the tick, with its baseline 28 - 15 = 13 px below the top of the
      // strip, above the tick's reach.
      g.drawString(label, x - labelWidth / 2, area.y + RULER_THICKNESS - 15);
      value += majorStep;
    }
  }

  private void drawVerticalTicks(final Graphics2D g, final Rectangle area, final double minModel,
      final double maxModel, final double centerY, final double scale, final double majorStep,
      final double minorStep) {
    drawMinorVerticalTicks(g, area, minModel, maxModel, centerY, scale, minorStep);

    final FontMetrics metrics = g.getFontMetrics();
    double value = Math.ceil(minModel / majorStep) * majorStep;

    while (value <= maxModel) {
      final int y = (int) Math.round(pixelYForModel(value, area, centerY, scale));
      g.setColor(MAJOR_TICK_COLOR);
      // The tick extends leftward from the left ruler's inner border.
      g.draw(new Line2D.Double(area.x + RULER_THICKNESS, y, area.x + RULER_THICKNESS - MAJOR_TICK, y));

      final String label = format(value);
      final int labelWidth = metrics.stringWidth(label);
      g.setColor(LABEL_COLOR);
      // Right-aligns the label 3 px left of the tick, but starts it no further left than 2 px
      // inside the ruler, and roughly centres it vertically on the tick.
      g.drawString(label, Math.max(area.x + 2, area.x + RULER_THICKNESS - MAJOR_TICK - labelWidth - 3),
          y + metrics.getAscent() / 2 - 2);
      value += majorStep;
    }
  }

  private void drawMinorHorizontalTicks(final Graphics2D g, final Rectangle area, final double minModel,
      final double maxModel, final double centerX, final double scale, final double minorStep) {
    double value = Math.ceil(minModel / minorStep) * minorStep;
    g.setColor(MINOR_TICK_COLOR);

    while (value <= maxModel) {
      final int x = (int) Math.round(pixelXForModel(value, area, centerX, scale));
      // Minor ticks are half as long as major ones and have no label.
      g.draw(new Line2D.Double(x, area.y + RULER_THICKNESS, x, area.y + RULER_THICKNESS - MINOR_TICK));
      value += minorStep;
    }
  }

  private void drawMinorVerticalTicks(final Graphics2D g, final Rectangle area, final double minModel,
      final double maxModel, final double centerY, final double scale, final double minorStep) {
    double value = Math.ceil(minModel / minorStep) * minorStep;
    g.setColor(MINOR_TICK_COLOR);

    while (value <= maxModel) {
      final int y = (int) Math.round(pixelYForModel(value, area, centerY, scale));
      g.draw(new Line2D.Double(area.x + RULER_THICKNESS, y, area.x + RULER_THICKNESS - MINOR_TICK, y));
      value += minorStep;
    }
  }

  /**
   * Rounds MIN_LABEL_GAP_PX / scale up to the next value of the form 1, 2, 5 or 10 times a power
   * of ten, so labels are at least 64 px apart. The normalized value lies in [1, 10). For scale
   * 0.5: target 128, magnitude 100, normalized 1.28, step 2, result 200.
   */
  private double chooseMajorStep(final double scale) {
    final double targetModelGap = MIN_LABEL_GAP_PX / scale;
    final double magnitude = Math.pow(10.0d, Math.floor(Math.log10(targetModelGap)));
    final double normalized = targetModelGap / magnitude;

    final double step;
    if (normalized <= 1.0d) {
      step = 1.0d;
    } else if (normalized <= 2.0d) {
      step = 2.0d;
    } else if (normalized <= 5.0d) {
      step = 5.0d;
    } else {
      step = 10.0d;
    }
    return step * magnitude;
  }

  /**
   * Starts at a fifth of the major step and doubles it while neighbouring minor ticks would be
   * closer than MIN_MINOR_TICK_GAP_PX. Since a major step spans at least 64 px, a fifth spans at
   * least 12.8 px, so the first candidate normally already meets the 8 px minimum.
   */
  private double chooseMinorStep(final double majorStep, final double scale) {
    double minorStep = majorStep / 5.0d;
    while (minorStep * scale < MIN_MINOR_TICK_GAP_PX) {
      minorStep *= 2.0d;
    }
    return minorStep;
  }

  /**
   * Inverse of pixelXForModel: the area's centre pixel maps to centerX, and each pixel covers
   * 1/scale model units.
   */
  private double modelXAtPixel(final double pixelX, final Rectangle area, final double centerX, final double scale) {
    return centerX + ((pixelX - area.getCenterX()) / scale);
  }

  private double modelYAtPixel(final double pixelY, final Rectangle area, final double centerY, final double scale) {
    // The model y axis increases downward, matching screen-style coordinates.
    return centerY + ((pixelY - area.getCenterY()) / scale);
  }

  /**
   * With the area centre at 400, centerX 100 and scale 2, model x 150 lands at 400 + 50 * 2 = 500
   * px.
   */
  private double pixelXForModel(final double modelX, final Rectangle area, final double centerX, final double scale) {
    return area.getCenterX() + ((modelX - centerX) * scale);
  }

  private double pixelYForModel(final double modelY, final Rectangle area, final double centerY, final double scale) {
    return area.getCenterY() + ((modelY - centerY) * scale);
  }

  private double getDoubleVisualProperty(final CyNetworkView view, final VisualProperty<Double> visualProperty,
      final double fallback) {
    // A property the view leaves unset yields the fallback, so the scale defaults to 1 and the
    // centre to 0.
    final Double value = view.getVisualProperty(visualProperty);
    return value == null ? fallback : value.doubleValue();
  }

  private String format(final double value) {
    // A value left a tiny distance from zero by repeated step additions still labels as 0 instead
    // of, when the value is a tiny negative, -0.
    if (Math.abs(value) < 1.0e-9d) {
      return "0";
    }
    return LABEL_FORMAT.format(value);
  }
}
