/*
 * Menu action under Apps.ScaleBar that asks for a PDF path and passes it to the controller's
 * vector export. The save dialog, the .pdf suffix, the overwrite check and the export run in that
 * order. Cancelling at either prompt returns without writing anything. Success or failure is
 * reported in a message dialog parented to the Cytoscape frame.
 */
package org.cytoscape.scalebar.internal;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.cytoscape.application.swing.AbstractCyAction;

final class ExportWithRulersAction extends AbstractCyAction {
	private final RulerOverlayController controller;

	ExportWithRulersAction(RulerOverlayController controller) {
		super("Export View With Rulers to PDF...");
		this.controller = controller;
		setPreferredMenu("Apps.ScaleBar");
		// Gravity sets this item's position among the entries in the Apps.ScaleBar menu.
		setMenuGravity(1.0f);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Export View With Rulers to PDF");
		chooser.setFileFilter(new FileNameExtensionFilter("PDF files (*.pdf)", "pdf"));
		chooser.setSelectedFile(new File("scalebar-view.pdf"));

		if (chooser.showSaveDialog(controller.getParentFrame()) != JFileChooser.APPROVE_OPTION) {
			return;
		}

		// The suffix is added before the exists check so the overwrite prompt concerns the file
		// that will really be written: choosing "figure" checks and writes "figure.pdf".
		File file = ensurePdfExtension(chooser.getSelectedFile());
		if (file.exists() && !confirmOverwrite(file)) {
			return;
		}

		try {
			controller.exportVectorPdfWithRulers(file);
			JOptionPane.showMessageDialog(controller.getParentFrame(), "Exported PDF:\n" + file.getAbsolutePath(),
					"ScaleBar", JOptionPane.INFORMATION_MESSAGE);
		} catch (RuntimeException | IOException ex) {
			// RuntimeException covers the IllegalStateException the controller throws when no view
			// is open or the view has no usable size, and its message is shown as is.
			JOptionPane.showMessageDialog(controller.getParentFrame(),
					"Could not export the current view:\n" + ex.getMessage(), "ScaleBar",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	private boolean confirmOverwrite(File file) {
		int answer = JOptionPane.showConfirmDialog(controller.getParentFrame(),
				"Replace existing file?\n" + file.getAbsolutePath(),
				"ScaleBar", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		return answer == JOptionPane.YES_OPTION;
	}

	/**
	 * Matching is case-insensitive, so "Plot.PDF" is kept unchanged while "plot" becomes
	 * "plot.pdf".
	 */
	private File ensurePdfExtension(File file) {
		String path = file.getAbsolutePath();
		return path.toLowerCase().endsWith(".pdf") ? file : new File(path + ".pdf");
	}
}
