/*
 * Writes the current view with rulers to a PNG file. run requires outputFile, appends .png when
 * the path lacks that extension in any letter case, asks the controller for an image rendered at
 * EXPORT_SCALE, and writes it with ImageIO. The absolute path written is kept in exportedPath.
 * getResults returns that path as a String, or as a one-field JSON object.
 */
package org.cytoscape.scalebar.internal;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.cytoscape.work.AbstractTask;
import org.cytoscape.work.ObservableTask;
import org.cytoscape.work.TaskMonitor;
import org.cytoscape.work.Tunable;
import org.cytoscape.work.json.JSONResult;

/**
 * Exports the current Cytoscape view with rulers as a PNG file.
 */
public final class ScaleBarExportPngTask extends AbstractTask implements ObservableTask {
  /**
   * Passed to createImageWithRulers as its scale argument for every export.
   */
  private static final int EXPORT_SCALE = 3;

  private final RulerOverlayController controller;
  /**
   * Set only after a successful write, so getResults yields an empty path when run failed or never
   * ran.
   */
  private String exportedPath;

  @Tunable(description = "Output PNG file path", longDescription = "The path name of the PNG file where the current view must be saved.", context = "both", required = true, params = "fileCategory=image;input=false", exampleStringValue = "/Users/me/scalebar-view.png")
  public File outputFile;

  ScaleBarExportPngTask(final RulerOverlayController controller) {
    this.controller = controller;
  }

  @Override
  public void run(final TaskMonitor taskMonitor) throws Exception {
    if (outputFile == null) {
      throw new IllegalArgumentException("The outputFile parameter is required.");
    }

    final File resolvedOutputFile = ensurePngExtension(outputFile);
    final BufferedImage image = controller.createImageWithRulers(EXPORT_SCALE);

    // ImageIO.write returns false when it finds no writer for the format, so that case becomes an
    // exception instead of writing nothing.
    if (!ImageIO.write(image, "png", resolvedOutputFile)) {
      throw new IllegalStateException("PNG image writer is not available.");
    }

    exportedPath = resolvedOutputFile.getAbsolutePath();
    taskMonitor.setTitle("ScaleBar");
    taskMonitor.setStatusMessage("Exported ScaleBar PNG: " + exportedPath);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <R> R getResults(final Class<? extends R> type) {
    if (type.equals(String.class)) {
      return type.cast(exportedPath == null ? "" : exportedPath);
    }
    if (type.equals(JSONResult.class)) {
      // escapeJson doubles backslashes and escapes quotes, so C:\out\a.png becomes
      // "C:\\out\\a.png"; a null path gives {"file":""}.
      return type.cast((JSONResult) () -> "{\"file\":\"" + escapeJson(exportedPath) + "\"}");
    }
    return null;
  }

  private File ensurePngExtension(final File file) {
    final String path = file.getAbsolutePath();
    // The case-insensitive check keeps graph.PNG unchanged, turns graph into graph.png and turns
    // graph.jpg into graph.jpg.png.
    if (path.toLowerCase().endsWith(".png")) {
      return file;
    }
    return new File(path + ".png");
  }

  private String escapeJson(final String value) {
    if (value == null) {
      return "";
    }
    return value.replace("\\", "\\\\").replace("\"", "\\\"");
  }
}
