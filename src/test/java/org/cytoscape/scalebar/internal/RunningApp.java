package org.cytoscape.scalebar.internal;

import java.io.File;

import javax.swing.Action;

import org.cytoscape.application.swing.CyAction;
import org.cytoscape.work.ObservableTask;
import org.cytoscape.work.TaskFactory;
import org.cytoscape.work.TaskMonitor;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import host.DesktopHost;

/**
 * The app started as the host starts it: CyActivator on a real framework that holds the host's
 * services, with the host's window shown, so the view has its size on screen.
 */
final class RunningApp {
	/**
	 * Scale 1 centred on the model origin, in an 800 x 600 view.
	 */
	static final double[] DEFAULT_VIEW = { 1, 0, 0 };

	/**
	 * Drops titles and status messages, so tasks run by the tests print nothing.
	 */
	private static final TaskMonitor MONITOR = new TaskMonitor() {
		@Override
		public void setTitle(String title) {
		}

		@Override
		public void setStatusMessage(String statusMessage) {
		}
	};

	final DesktopHost host;
	private final BundleContext context;

	RunningApp(double[] view) throws Exception {
		host = new DesktopHost(view);
		context = host.start();
		// The host's services are registered by start before the activator looks them up, and
		// showWindow reads the actions only once, so it must follow the activator.
		new CyActivator().start(context);
		host.showWindow(context);
	}

	/**
	 * Runs the task of the "scalebar" command, with outputFile set when it is not null.
	 */
	ObservableTask run(String command, File outputFile) throws Exception {
		// When no factory matches the command, next throws NoSuchElementException.
		ServiceReference<TaskFactory> reference = context.getServiceReferences(TaskFactory.class,
				"(&(commandNamespace=scalebar)(command=" + command + "))").iterator().next();
		ObservableTask task = (ObservableTask) context.getService(reference).createTaskIterator().next();
		if (outputFile != null) {
			task.getClass().getField("outputFile").set(task, outputFile);
		}
		task.run(MONITOR);
		return task;
	}

	ObservableTask run(String command) throws Exception {
		return run(command, null);
	}

	/**
	 * Matches the current name, which the toggle action changes between its show and hide labels.
	 */
	CyAction action(String name) throws Exception {
		for (ServiceReference<CyAction> reference : context.getServiceReferences(CyAction.class, null)) {
			CyAction action = context.getService(reference);
			if (name.equals(action.getValue(Action.NAME))) {
				return action;
			}
		}
		throw new AssertionError("No action named " + name);
	}
}
