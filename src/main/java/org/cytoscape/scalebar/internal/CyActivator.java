/*
 * Wires the app into Cytoscape when the bundle starts. It fetches the Swing application and
 * application manager services and builds one RulerOverlayController that every action and command
 * shares. It then registers two menu actions and six commands in the scalebar namespace. Each
 * command is a ScaleBarCommandTaskFactory registered as a TaskFactory service, and its properties
 * carry the namespace, command name, description and JSON flag. The lambda passed with each
 * command constructs the task object for that command.
 */
package org.cytoscape.scalebar.internal;

import java.util.Properties;

import org.cytoscape.application.CyApplicationManager;
import org.cytoscape.application.swing.CyAction;
import org.cytoscape.application.swing.CySwingApplication;
import org.cytoscape.service.util.AbstractCyActivator;
import org.cytoscape.work.TaskFactory;
import org.osgi.framework.BundleContext;

public class CyActivator extends AbstractCyActivator {
	@Override
	public void start(BundleContext bc) {
		CySwingApplication swingApplication = getService(bc, CySwingApplication.class);
		CyApplicationManager applicationManager = getService(bc, CyApplicationManager.class);
		// A single controller is shared, so visibility set through any action or command is the
		// same flag that the export code reads.
		RulerOverlayController controller = new RulerOverlayController(swingApplication, applicationManager);

		ToggleRulersAction toggleRulersAction = new ToggleRulersAction(controller);
		registerService(bc, toggleRulersAction, CyAction.class, new Properties());
		ExportWithRulersAction exportWithRulersAction = new ExportWithRulersAction(controller);
		registerService(bc, exportWithRulersAction, CyAction.class, new Properties());

		// Each lambda builds a new task object when it is called, rather than reusing one, and
		// passes the shared controller to it.
		registerCommand(bc, "show", "Show ScaleBar rulers and grid.",
			() -> new ScaleBarVisibilityTask(controller, true));
		registerCommand(bc, "hide", "Hide ScaleBar rulers and grid.",
			() -> new ScaleBarVisibilityTask(controller, false));
		registerCommand(bc, "toggle", "Toggle ScaleBar rulers and grid.",
			() -> new ScaleBarToggleTask(controller));
		registerCommand(bc, "status", "Return ScaleBar visibility status.",
			() -> new ScaleBarStatusTask(controller));
		registerCommand(bc, "export_pdf", "Export the current view to vector PDF, following ScaleBar visibility.",
			() -> new ScaleBarExportTask(controller));
		registerCommand(bc, "export_png", "Export the current view to PNG, following ScaleBar visibility.",
			() -> new ScaleBarExportPngTask(controller));
	}

	/**
	 * Gives each command its own Properties object; the values are strings, so JSON support is the
	 * text "true" rather than a boolean.
	 */
	private void registerCommand(BundleContext bc, String command, String description,
			ScaleBarCommandTaskFactory.TaskSupplier taskSupplier) {
		Properties commandProperties = new Properties();
		commandProperties.setProperty("commandNamespace", "scalebar");
		commandProperties.setProperty("command", command);
		commandProperties.setProperty("commandDescription", description);
		commandProperties.setProperty("commandSupportsJSON", "true");
		registerService(bc, new ScaleBarCommandTaskFactory(taskSupplier), TaskFactory.class, commandProperties);
	}
}
