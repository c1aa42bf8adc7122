/*
 * Runs the "scalebar" commands on a started app and checks their String and JSON results and the
 * files the exports write. Each test builds its own app from a view given as scale, centre x and
 * centre y; the host's window gives that view 800 x 600 pixels. PDFs are read back as words with
 * the com.lowagie reader, and PNGs with ImageIO, so the checks rest on ruler labels and ruler
 * pixels. The visibility commands share one state, which the exports read to decide whether rulers
 * are drawn.
 */
package org.cytoscape.scalebar.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.cytoscape.work.ObservableTask;
import org.cytoscape.work.json.JSONResult;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

class ScaleBarCommandsTest {
	/**
	 * Opaque white in ARGB, the background the renderer fills before drawing nodes.
	 */
	private static final int WHITE = 0xFFFFFFFF;

	@TempDir
	File dir;

	@Test
	void visibilityCommandsAnswerAndShareOneState() throws Exception {
		RunningApp app = new RunningApp(RunningApp.DEFAULT_VIEW);
		// Rulers start hidden, and every command answers with the state it leaves.
		assertVisible(false, app.run("status"));
		assertVisible(true, app.run("show"));
		assertVisible(true, app.run("status"));
		assertVisible(false, app.run("hide"));
		assertVisible(false, app.run("status"));
		assertVisible(true, app.run("toggle"));
		assertVisible(true, app.run("status"));
		assertVisible(false, app.run("toggle"));
		assertVisible(false, app.run("status"));
	}

	@Test
	void exportPdfAddsTheExtensionAndHoldsRulerLabelsOnlyWhenVisible() throws Exception {
		RunningApp app = new RunningApp(RunningApp.DEFAULT_VIEW);
		// Given "hidden" with no extension, the export writes "hidden.pdf" and reports its
		// absolute path.
		ObservableTask hidden = app.run("export_pdf", new File(dir, "hidden"));
		String hiddenPath = new File(dir, "hidden.pdf").getAbsolutePath();
		assertEquals(hiddenPath, hidden.getResults(String.class));
		assertEquals("{\"file\":\"" + hiddenPath + "\"}", hidden.getResults(JSONResult.class).getJSON());
		// Node labels split into words such as "(100," and "50)", so a bare "300" can only come
		// from a ruler.
		assertFalse(pdfWords(hiddenPath).contains("300"));

		app.run("show");
		// The name already ends in ".PDF", in upper case, and is used as given, with no second
		// extension.
		app.run("export_pdf", new File(dir, "visible.PDF"));
		// The 800 x 600 view at scale 1 spans -400..400 across and -300..300 down.
		assertTrue(pdfWords(new File(dir, "visible.PDF").getPath())
				.containsAll(List.of("-400", "-300", "-200", "-100", "0", "100", "200", "300", "400")));
	}

	@Test
	void rulerLabelsAre200ApartAtHalfScale() throws Exception {
		// At scale 0.5 the 800 pixels span 1600 model units: pixel 0 is model -800 and pixel 800
		// is model 800, and the labels fall 200 apart.
		RunningApp app = new RunningApp(new double[] { 0.5, 0, 0 });
		app.run("show");
		app.run("export_pdf", new File(dir, "half.pdf"));
		List<String> words = pdfWords(new File(dir, "half.pdf").getPath());
		assertTrue(words.containsAll(List.of("-800", "-600", "-400", "-200", "0", "200", "400", "600", "800")));
		assertFalse(words.contains("100") || words.contains("300"));
	}

	@Test
	void exportPngIsThreeTimesTheViewWithRulerPixelsOnlyWhenVisible() throws Exception {
		RunningApp app = new RunningApp(RunningApp.DEFAULT_VIEW);
		ObservableTask hidden = app.run("export_png", new File(dir, "hidden"));
		assertEquals("{\"file\":\"" + new File(dir, "hidden.png").getAbsolutePath() + "\"}",
				hidden.getResults(JSONResult.class).getJSON());
		BufferedImage hiddenImage = ImageIO.read(new File(dir, "hidden.png"));
		// The PNG is three times the 800 x 600 view: 2400 x 1800.
		assertEquals(2400, hiddenImage.getWidth());
		assertEquals(1800, hiddenImage.getHeight());
		assertEquals(WHITE, leftRulerPixel(hiddenImage));

		app.run("show");
		app.run("export_png", new File(dir, "visible.png"));
		BufferedImage visibleImage = ImageIO.read(new File(dir, "visible.png"));
		assertNotEquals(WHITE, leftRulerPixel(visibleImage));
		// Vertical ruler labels such as "-100" lie whole inside the ruler, so none reaches the left
		// edge below the top ruler.
		for (int y = 3 * 30; y < visibleImage.getHeight(); y++) {
			// The low byte of ARGB is blue; above 0xC0 means a light pixel, with no dark label
			// ink.
			assertTrue((visibleImage.getRGB(0, y) & 0xFF) > 0xC0, "Label ink at the left edge in row " + y);
		}
	}

	@Test
	void aZeroScaleDrawsNoRulers() throws Exception {
		// At scale 0 every node maps to the view centre, far from the sampled pixel, so only a
		// ruler could darken it.
		RunningApp app = new RunningApp(new double[] { 0, 0, 0 });
		app.run("show");
		app.run("export_png", new File(dir, "zero.png"));
		assertEquals(WHITE, leftRulerPixel(ImageIO.read(new File(dir, "zero.png"))));
	}

	@Test
	void exportsNeedAnOpenViewAndAnOutputFile() throws Exception {
		// A null view starts the host with no network view open.
		RunningApp noView = new RunningApp(null);
		RunningApp app = new RunningApp(RunningApp.DEFAULT_VIEW);
		for (String command : List.of("export_pdf", "export_png")) {
			Exception noViewError = assertThrows(IllegalStateException.class,
					() -> noView.run(command, new File(dir, "view")));
			assertEquals("No network view is open.", noViewError.getMessage());
			// run without a file leaves outputFile unset.
			Exception missingFileError = assertThrows(IllegalArgumentException.class, () -> app.run(command));
			assertEquals("The outputFile parameter is required.", missingFileError.getMessage());
		}
		// Neither failure may leave a file behind.
		assertEquals(0, dir.list().length);
	}

	private static void assertVisible(boolean visible, ObservableTask task) {
		assertEquals(visible ? "visible" : "hidden", task.getResults(String.class));
		assertEquals("{\"visible\":" + visible + "}", task.getResults(JSONResult.class).getJSON());
	}

	private static List<String> pdfWords(String path) throws Exception {
		PdfReader reader = new PdfReader(path);
		try {
			// Words of page 1 only, split on runs of whitespace; the finally block closes the
			// reader even when extraction throws.
			return Arrays.asList(new PdfTextExtractor(reader).getTextFromPage(1).trim().split("\\s+"));
		} finally {
			reader.close();
		}
	}

	/**
	 * A pixel 10 px in from the left edge, halfway down, in view coordinates: inside the vertical
	 * ruler and away from every node.
	 */
	private static int leftRulerPixel(BufferedImage image) {
		return image.getRGB(3 * 10, 3 * 300);
	}
}
