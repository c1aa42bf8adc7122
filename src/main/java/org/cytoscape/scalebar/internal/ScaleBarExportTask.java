/*
 * Exports the current view with rulers and grid as a PDF. run requires outputFile, appends .pdf
 * when the path lacks that extension in any letter case, and hands the file to the controller's
 * vector PDF export. Only after that call returns does it record the absolute path. getResults
 * reports that path as a String or as a JSON object.
 */
package org.cytoscape.scalebar.internal;

import java.io.File;

import org.cytoscape.work.AbstractTask;
import org.cytoscape.work.ObservableTask;
import org.cytoscape.work.TaskMonitor;
import org.cytoscape.work.Tunable;
import org.cytoscape.work.json.JSONResult;

/**
 * Exports the current Cytoscape view with rulers as a PDF file.
 */
public final class ScaleBarExportTask extends AbstractTask implements ObservableTask {

  private final RulerOverlayController controller;
  private String exportedPath;

  @Tunable(description = "Output PDF file path", longDescription = "The path name of the PDF file where the current view, rulers, and grid must be saved.", context = "both", required = true, params = "fileCategory=image;input=false", exampleStringValue = "/Users/me/scalebar-view.pdf")
  public File outputFile;

  ScaleBarExportTask(final RulerOverlayController controller) {
    this.controller = controller;
  }

  @Override
  public void run(final TaskMonitor taskMonitor) throws Exception {
    if (outputFile == null) {
      throw new IllegalArgumentException("The outputFile parameter is required.");
    }

    final File resolvedOutputFile = ensurePdfExtension(outputFile);
    // If the export throws, exportedPath stays unset and the status message is never posted.
    controller.exportVectorPdfWithRulers(resolvedOutputFile);

    exportedPath = resolvedOutputFile.getAbsolutePath();
    taskMonitor.setTitle("ScaleBar");
    taskMonitor.setStatusMessage("Exported ScaleBar PDF: " + exportedPath);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <R> R getResults(final Class<? extends R> type) {
    if (type.equals(String.class)) {
      return type.cast(exportedPath == null ? "" : exportedPath);
    }
    if (type.equals(JSONResult.class)) {
      // Backslashes and quotes in the path are escaped so the JSON stays valid; a null path yields
      // an empty string.
      return type.cast((JSONResult) () -> "{\"file\":\"" + escapeJson(exportedPath) + "\"}");
    }
    return null;
  }

  private File ensurePdfExtension(final File file) {
    final String path = file.getAbsolutePath();
    // Lower-casing first means report.PDF is kept as is, while report becomes report.pdf.
    if (path.toLowerCase().endsWith(".pdf")) {
      return file;
    }
    return new File(path + ".pdf");
  }

  private String escapeJson(final String value) {
    if (value == null) {
      return "";
    }
    return value.replace("\\", "\\\\").replace("\"", "\\\"");
  }
}
