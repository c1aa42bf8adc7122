/*
 * Draws a rendering engine's canvas and then an overlay into a single-page vector PDF written to
 * the given stream. The canvas is painted before the overlay, so the overlay lands on top;
 * document failures surface as IOException.
 */
package org.cytoscape.scalebar.internal;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGraphics2D;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Graphics2D;
import java.io.IOException;
import java.io.OutputStream;
import java.util.function.Consumer;

import org.cytoscape.view.presentation.RenderingEngine;

final class VectorPdfWriter {
	private VectorPdfWriter() {
	}

	static void writeVectorPdf(RenderingEngine<?> renderingEngine, OutputStream output,
	                           int width, int height, Consumer<Graphics2D> overlayPainter) throws IOException {
		// Zero margins make the page exactly width by height, matching the graphics area.
		final Document document = new Document(new Rectangle(width, height), 0, 0, 0, 0);
		try {
			final PdfWriter writer = PdfWriter.getInstance(document, output);
			document.open();
			final PdfContentByte content = writer.getDirectContent();
			final Graphics2D graphics = new PdfGraphics2D(content, width, height);
			try {
				renderingEngine.printCanvas(graphics);
				overlayPainter.accept(graphics);
			} finally {
				// Disposing the graphics finishes its drawing before the outer finally closes the
				// document.
				graphics.dispose();
			}
		} catch (final DocumentException e) {
			final IOException ioe = new IOException("Could not create vector PDF.");
			ioe.initCause(e);
			throw ioe;
		} finally {
			// If creating the writer or opening the document fails, the document is not open and
			// close is skipped.
			if (document.isOpen()) {
				document.close();
			}
		}
	}
}
