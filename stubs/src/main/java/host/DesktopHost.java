// Stand-in for the Cytoscape desktop, the host program that loads the ScaleBar app; Cytoscape
// itself is not rebuilt. It starts an embedded OSGi framework that exports the API stand-ins,
// registers the host's services, installs and starts the app's bundle, shows a window with a
// stand-in network view and renderer and a menu bar made from the registered actions, and reads
// commands such as "scalebar export_png outputFile=view.png" from standard input.
package host;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.felix.framework.Felix;
import org.cytoscape.application.CyApplicationManager;
import org.cytoscape.application.swing.CyAction;
import org.cytoscape.application.swing.CySwingApplication;
import org.cytoscape.view.model.CyNetworkView;
import org.cytoscape.view.model.VisualProperty;
import org.cytoscape.view.presentation.RenderingEngine;
import org.cytoscape.view.presentation.property.BasicVisualLexicon;
import org.cytoscape.work.ObservableTask;
import org.cytoscape.work.Task;
import org.cytoscape.work.TaskFactory;
import org.cytoscape.work.TaskIterator;
import org.cytoscape.work.TaskMonitor;
import org.cytoscape.work.Tunable;
import org.cytoscape.work.json.JSONResult;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

public final class DesktopHost implements CySwingApplication, CyApplicationManager {
	/**
	 * The API stand-in packages, which the framework exports from the class path as the host does.
	 */
	private static final String API_PACKAGES = "org.cytoscape.application,org.cytoscape.application.swing,"
			+ "org.cytoscape.service.util,org.cytoscape.work,org.cytoscape.work.json,org.cytoscape.view.model,"
			+ "org.cytoscape.view.presentation,org.cytoscape.view.presentation.property";

	private final JFrame frame = new JFrame("Cytoscape desktop stand-in");
	private final CyNetworkView networkView;
	private final NetworkRenderer renderer;
	private Framework framework;

	/**
	 * @param view the network view's scale, centre x and centre y, or null to start with no view
	 */
	public DesktopHost(double[] view) {
		if (view == null) {
			networkView = null;
			renderer = null;
			frame.setContentPane(new JPanel());
			frame.getContentPane().setPreferredSize(new Dimension(800, 600));
			return;
		}
		Map<VisualProperty<?>, Double> values = Map.of(BasicVisualLexicon.NETWORK_SCALE_FACTOR, view[0],
				BasicVisualLexicon.NETWORK_CENTER_X_LOCATION, view[1], BasicVisualLexicon.NETWORK_CENTER_Y_LOCATION, view[2]);
		networkView = new CyNetworkView() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> T getVisualProperty(VisualProperty<T> visualProperty) {
				return (T) values.get(visualProperty);
			}
		};
		renderer = new NetworkRenderer(networkView);
		frame.setContentPane(renderer.getComponent());
	}

	@Override
	public JFrame getJFrame() {
		return frame;
	}

	@Override
	public CyNetworkView getCurrentNetworkView() {
		return networkView;
	}

	@Override
	public RenderingEngine<?> getCurrentRenderingEngine() {
		return renderer;
	}

	/**
	 * Starts the framework and registers the host's services, ready for an app to start in it.
	 */
	public BundleContext start() throws Exception {
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix-cache").toString());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, API_PACKAGES);
		framework = new Felix(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		context.registerService(CySwingApplication.class, this, null);
		context.registerService(CyApplicationManager.class, this, null);
		return context;
	}

	/**
	 * Builds the menu bar from the registered actions, in registration order within equal gravity,
	 * and shows the window, on the event dispatch thread.
	 */
	public void showWindow(BundleContext context) throws Exception {
		// Actions are read once, here, so an action registered later gets no menu item, unlike the
		// Cytoscape desktop, which adds items as actions are registered.
		List<ServiceReference<CyAction>> references = new ArrayList<>(context.getServiceReferences(CyAction.class, null));
		references.sort(Comparator.reverseOrder());
		SwingUtilities.invokeAndWait(() -> {
			JMenuBar menuBar = new JMenuBar();
			references.stream().map(context::getService).sorted(Comparator.comparingDouble(CyAction::getMenuGravity))
					.forEach(action -> {
						JMenu menu = findMenu(menuBar, action.getPreferredMenu());
						menu.add(action.useCheckBoxMenuItem() ? new JCheckBoxMenuItem(action) : new JMenuItem(action));
						menu.addMenuListener(action);
					});
			frame.setJMenuBar(menuBar);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.pack();
			frame.setVisible(true);
		});
	}

	private static JMenu findMenu(JMenuBar menuBar, String path) {
		JMenu menu = null;
		for (String name : path.split("\\.")) {
			Component[] items = (menu == null) ? menuBar.getComponents() : menu.getMenuComponents();
			JMenu found = Arrays.stream(items).filter(item -> item instanceof JMenu && name.equals(((JMenu) item).getText()))
					.map(JMenu.class::cast).findFirst().orElse(null);
			if (found == null) {
				found = new JMenu(name);
				if (menu == null) {
					menuBar.add(found);
				} else {
					menu.add(found);
				}
			}
			menu = found;
		}
		return menu;
	}

	/**
	 * Runs one typed command, such as "scalebar export_pdf outputFile=view.pdf", on the calling
	 * thread, printing the status messages, then the JSON result, or the error.
	 */
	public void runCommand(BundleContext context, String line, PrintStream out) {
		String[] words = line.trim().split("\\s+");
		try {
			Collection<ServiceReference<TaskFactory>> references = context.getServiceReferences(TaskFactory.class,
					"(&(commandNamespace=" + words[0] + ")(command=" + (words.length > 1 ? words[1] : "") + "))");
			if (references.isEmpty()) {
				out.println("Error: unknown command: " + line.trim());
				return;
			}
			TaskIterator tasks = context.getService(references.iterator().next()).createTaskIterator();
			TaskMonitor monitor = new TaskMonitor() {
				@Override
				public void setTitle(String title) {
				}

				@Override
				public void setStatusMessage(String statusMessage) {
					out.println(statusMessage);
				}
			};
			Task task = null;
			while (tasks.hasNext()) {
				task = tasks.next();
				for (int i = 2; i < words.length; i++) {
					setTunable(task, words[i]);
				}
				task.run(monitor);
			}
			if (task instanceof ObservableTask) {
				out.println(((ObservableTask) task).getResults(JSONResult.class).getJSON());
			}
		} catch (Exception e) {
			out.println("Error: " + e.getMessage());
		}
	}

	private static void setTunable(Task task, String argument) throws IllegalAccessException {
		String[] nameAndValue = argument.split("=", 2);
		Field field = Arrays.stream(task.getClass().getFields())
				.filter(f -> f.isAnnotationPresent(Tunable.class) && f.getName().equals(nameAndValue[0])).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("Unknown argument: " + argument));
		String value = (nameAndValue.length > 1) ? nameAndValue[1] : "";
		// Only File fields get a converted value; any other field is given the raw String, whereas
		// Cytoscape's command handling also converts numbers and booleans.
		field.set(task, (field.getType() == File.class) ? new File(value) : value);
	}

	/**
	 * Arguments: the app's bundle jar, then either the view's scale, centre x and centre y
	 * (defaults 1, 0, 0) or --no-view.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("Usage: DesktopHost APP_BUNDLE_JAR [SCALE CENTER_X CENTER_Y | --no-view]");
			System.exit(2);
		}
		double[] view = { 1, 0, 0 };
		if (args.length > 1 && args[1].equals("--no-view")) {
			view = null;
		} else {
			for (int i = 1; i < args.length && i < 4; i++) {
				view[i - 1] = Double.parseDouble(args[i]);
			}
		}
		DesktopHost host = new DesktopHost(view);
		BundleContext context = host.start();
		context.installBundle(new File(args[0]).toURI().toString()).start();
		host.showWindow(context);

		System.out.println("Type a command, such as: scalebar status");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			if (!line.isBlank()) {
				host.runCommand(context, line, System.out);
			}
		}
		host.framework.stop();
		host.framework.waitForStop(10000);
		System.exit(0);
	}

	/**
	 * Renderer stand-in for the view it is given. It must be public: the app calls getComponent and printCanvas by
	 * reflection. Nodes sit at fixed model coordinates and are drawn with the mapping the rulers
	 * use: pixel = component centre + (model - view centre) x scale.
	 */
	public static final class NetworkRenderer implements RenderingEngine<CyNetworkView> {
		private static final String[] NODE_NAMES = { "A", "B", "C", "D" };
		private static final double[][] NODES = { { 0, 0 }, { 100, 50 }, { -150, -100 }, { 200, -150 } };
		private static final int NODE_RADIUS = 6;

		private final CyNetworkView view;
		private final JComponent component = new JComponent() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void paintComponent(Graphics g) {
				printCanvas(g);
			}
		};

		NetworkRenderer(CyNetworkView view) {
			this.view = view;
			component.setPreferredSize(new Dimension(800, 600));
		}

		public JComponent getComponent() {
			return component;
		}

		@Override
		public void printCanvas(Graphics g) {
			double scale = view.getVisualProperty(BasicVisualLexicon.NETWORK_SCALE_FACTOR);
			double centerX = view.getVisualProperty(BasicVisualLexicon.NETWORK_CENTER_X_LOCATION);
			double centerY = view.getVisualProperty(BasicVisualLexicon.NETWORK_CENTER_Y_LOCATION);
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, component.getWidth(), component.getHeight());
			for (int i = 0; i < NODES.length; i++) {
				int x = (int) Math.round(component.getWidth() / 2.0 + (NODES[i][0] - centerX) * scale);
				int y = (int) Math.round(component.getHeight() / 2.0 + (NODES[i][1] - centerY) * scale);
				g.setColor(new Color(70, 130, 180));
				g.fillOval(x - NODE_RADIUS, y - NODE_RADIUS, 2 * NODE_RADIUS, 2 * NODE_RADIUS);
				g.setColor(Color.BLACK);
				g.drawString(NODE_NAMES[i] + " (" + (int) NODES[i][0] + ", " + (int) NODES[i][1] + ")", x + NODE_RADIUS + 2,
						y - NODE_RADIUS);
			}
		}
	}
}
