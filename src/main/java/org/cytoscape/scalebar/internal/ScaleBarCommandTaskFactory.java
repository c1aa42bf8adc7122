/*
 * Wraps a task supplier so that each createTaskIterator call yields a new iterator holding the
 * single task the supplier returns at that moment; the nested interface lets callers pass a
 * lambda.
 */
package org.cytoscape.scalebar.internal;

import org.cytoscape.work.AbstractTaskFactory;
import org.cytoscape.work.Task;
import org.cytoscape.work.TaskIterator;

/**
 * Creates command-line compatible tasks for ScaleBar.
 */
final class ScaleBarCommandTaskFactory extends AbstractTaskFactory {
  interface TaskSupplier {
    Task get();
  }

  private final TaskSupplier taskSupplier;

  ScaleBarCommandTaskFactory(final TaskSupplier taskSupplier) {
    this.taskSupplier = taskSupplier;
  }

  @Override
  public TaskIterator createTaskIterator() {
    return new TaskIterator(taskSupplier.get());
  }
}
