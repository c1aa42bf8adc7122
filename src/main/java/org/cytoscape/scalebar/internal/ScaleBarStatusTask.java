/*
 * Reads whether the ruler overlay is shown and reports it. run stores the controller's current
 * state in the visible field and posts a status message, and getResults returns "visible" or
 * "hidden" as a String, or a JSON boolean. Before run, the field is false, so the results say
 * hidden.
 */
package org.cytoscape.scalebar.internal;

import org.cytoscape.work.AbstractTask;
import org.cytoscape.work.ObservableTask;
import org.cytoscape.work.TaskMonitor;
import org.cytoscape.work.json.JSONResult;

/**
 * Returns whether the ScaleBar overlay is currently visible.
 */
public final class ScaleBarStatusTask extends AbstractTask implements ObservableTask {

  private final RulerOverlayController controller;
  private boolean visible;

  ScaleBarStatusTask(final RulerOverlayController controller) {
    this.controller = controller;
  }

  @Override
  public void run(final TaskMonitor taskMonitor) {
    // A snapshot taken when run executes; later changes to the overlay do not update it.
    visible = controller.isVisible();
    taskMonitor.setTitle("ScaleBar");
    taskMonitor.setStatusMessage(visible ? "ScaleBar rulers are visible." : "ScaleBar rulers are hidden.");
  }

  @SuppressWarnings("unchecked")
  @Override
  public <R> R getResults(final Class<? extends R> type) {
    if (type.equals(String.class)) {
      return type.cast(visible ? "visible" : "hidden");
    }
    if (type.equals(JSONResult.class)) {
      // The boolean is written bare, giving {"visible":true} or {"visible":false}.
      return type.cast((JSONResult) () -> "{\"visible\":" + visible + "}");
    }
    return null;
  }
}
