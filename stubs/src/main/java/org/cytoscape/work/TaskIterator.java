// Stand-in for the Cytoscape API: only the members that the ScaleBar app calls.
package org.cytoscape.work;

import java.util.Arrays;
import java.util.Iterator;

/**
 * The tasks of one run, in the order they are to run.
 */
public final class TaskIterator implements Iterator<Task> {
	/**
	 * Fixed at construction, unlike the real class, which can append or insert tasks.
	 */
	private final Iterator<Task> tasks;

	public TaskIterator(Task... tasks) {
		this.tasks = Arrays.asList(tasks).iterator();
	}

	@Override
	public boolean hasNext() {
		return tasks.hasNext();
	}

	@Override
	public Task next() {
		return tasks.next();
	}
}
