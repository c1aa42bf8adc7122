/*
 * Flips the ruler overlay's visibility. run reads the controller's state, sets its opposite and
 * keeps the new value for the status message and for getResults. getResults returns "visible" or
 * "hidden", or a JSON boolean, and reports hidden if run has not executed.
 */
package org.cytoscape.scalebar.internal;

import org.cytoscape.work.AbstractTask;
import org.cytoscape.work.ObservableTask;
import org.cytoscape.work.TaskMonitor;
import org.cytoscape.work.json.JSONResult;

/**
 * Toggles the ScaleBar overlay.
 */
public final class ScaleBarToggleTask extends AbstractTask implements ObservableTask {

  private final RulerOverlayController controller;
  private boolean visible;

  ScaleBarToggleTask(final RulerOverlayController controller) {
    this.controller = controller;
  }

  @Override
  public void run(final TaskMonitor taskMonitor) {
    // The negated state is stored before it is applied, so the results describe the state this run
    // produced.
    visible = !controller.isVisible();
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
      // The result is {"visible":true} or {"visible":false}, built from the stored value.
      return type.cast((JSONResult) () -> "{\"visible\":" + visible + "}");
    }
    return null;
  }
}
