/*
 * Sets the ruler overlay to a visibility fixed at construction, so one class serves both the show
 * command and the hide command. run applies the value to the controller and posts a matching
 * status. getResults echoes the same value as "visible" or "hidden", or as a JSON boolean, whether
 * or not run has executed.
 */
package org.cytoscape.scalebar.internal;

import org.cytoscape.work.AbstractTask;
import org.cytoscape.work.ObservableTask;
import org.cytoscape.work.TaskMonitor;
import org.cytoscape.work.json.JSONResult;

/**
 * Shows or hides the ScaleBar overlay.
 */
public final class ScaleBarVisibilityTask extends AbstractTask implements ObservableTask {

  private final RulerOverlayController controller;
  /**
   * Final and set in the constructor, so the results reflect the requested state rather than the
   * controller's state afterward.
   */
  private final boolean visible;

  ScaleBarVisibilityTask(final RulerOverlayController controller, final boolean visible) {
    this.controller = controller;
    this.visible = visible;
  }

  @Override
  public void run(final TaskMonitor taskMonitor) {
    controller.setVisible(visible);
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
      // The result is {"visible":true} or {"visible":false}, taken from the requested value.
      return type.cast((JSONResult) () -> "{\"visible\":" + visible + "}");
    }
    return null;
  }
}
