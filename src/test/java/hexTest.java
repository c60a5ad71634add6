/*
 * Drives the hex tab through its Swing components, fetched by field name from tabs.hexWindow: the
 * offset, hex and character texts, the size field, the scroll bar, and the mode and compression
 * combos. Tests open generated files, scroll by bar or wheel, resize the frame, and press or drag
 * the mouse. They then compare text lines and the highlights painted by textHighlight.paint, which
 * mark a selection in both texts. Several tests put the scroll value, mode or frame height back,
 * so later tests start from the same view.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JScrollBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.Highlighter;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import common.textHighlight;
import main.mainWindow;

class hexTest {

	private static final String HW = "tabs.hexWindow";

	@BeforeEach
	void start() throws Exception {
		app.start();
		app.tab(0);
	}

	/** 4096 bytes: "ABCDEFGHIJKLMNOP", then 0, 1, 2... */
	private static File letters(String name) throws Exception {
		// 16 letters plus 4080 counted bytes make 4096.
		bin data = bin.le().str("ABCDEFGHIJKLMNOP");
		for (int i = 0; i < 4080; i++) data.u8(i);
		return app.file(name, data.get());
	}

	private static String text(String area) throws Exception {
		return ((JTextArea) app.get(HW, area)).getText();
	}

	private static String line(String area, int row) throws Exception {
		// Row 0 is the first visible row, which after scrolling is not the file's first row.
		return text(area).split("\n")[row];
	}

	private static String size() throws Exception {
		return ((JTextField) app.get(HW, "textSize")).getText();
	}

	/** The marked [start, end) ranges of a text. */
	private static List<String> marks(String area) throws Exception {
		List<String> marks = new ArrayList<String>();
		for (Highlighter.Highlight mark : ((JTextArea) app.get(HW, area)).getHighlighter().getHighlights()) {
			// Only marks drawn by textHighlight.paint count; highlights from any other painter are
			// ignored.
			if (mark.getPainter() == textHighlight.paint) marks.add(mark.getStartOffset() + "-" + mark.getEndOffset());
		}
		return marks;
	}

	@Test
	void hexShowsOffsetsBytesAndCharactersAndMovesThroughTheFile() throws Exception {
		int tab = app.open(letters("letters.dat"), false);
		assertEquals("letters.dat", mainWindow.tabPane.getTitleAt(tab));
		assertEquals("00000000", line("textOffset", 0));
		assertEquals("00000010", line("textOffset", 1));
		assertEquals("41 42 43 44 45 46 47 48 49 4A 4B 4C 4D 4E 4F 50", line("textHex", 0));
		assertEquals("ABCDEFGHIJKLMNOP", line("textChar", 0));
		assertEquals("................", line("textChar", 1));
		assertEquals("4096 bytes", size());

		final JScrollBar bar = (JScrollBar) app.get(HW, "scrollData");
		// Scroll values are byte offsets, so 16 moves the view down one row.
		app.edt(() -> bar.setValue(16));
		assertEquals("00000010", line("textOffset", 0));
		assertEquals("00 01 02 03 04 05 06 07 08 09 0A 0B 0C 0D 0E 0F", line("textHex", 0));

		final JTextArea hex = (JTextArea) app.get(HW, "textHex");
		// One notch at unit scroll moves one more row, from 0x10 to 0x20.
		app.edt(() -> hex.dispatchEvent(new MouseWheelEvent(hex, MouseEvent.MOUSE_WHEEL, 0, 0, 5, 5, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1)));
		assertEquals("00000020", line("textOffset", 0));
		// Going back to the top lets the mode check read row 1 as byte 16.
		app.edt(() -> bar.setValue(0));

		app.edt(() -> ((JComboBox) app.get(HW, "comboMode")).setSelectedIndex(1));
		// Mode 1 prints offsets in decimal, so byte 16 reads 00000016; mode 0 is set again
		// afterwards.
		assertEquals("00000016", line("textOffset", 1));
		app.edt(() -> ((JComboBox) app.get(HW, "comboMode")).setSelectedIndex(0));

		final JFrame frame = (JFrame) app.window("main.mainWindow");
		int rows = text("textOffset").split("\n").length;
		// Growing the frame by 140 pixels must show more rows; the height is put back so other
		// tests keep the same row count.
		app.edt(() -> frame.setSize(frame.getWidth(), frame.getHeight() + 140));
		app.idle();
		assertTrue(text("textOffset").split("\n").length > rows);
		app.edt(() -> frame.setSize(frame.getWidth(), frame.getHeight() - 140));
		app.idle();
	}

	@Test
	void theCompressionComboShowsUnpackedOrStoredBytes() throws Exception {
		app.open(app.file("packed.nclr", inputs.lz77(inputs.nclr())), false);
		// The view shows the unpacked NCLR, starting with its RLCN magic, at 552 bytes.
		assertEquals("52 4C 43 4E FF FE 00 01 28 02 00 00 10 00 01 00", line("textHex", 0));
		assertEquals("552 bytes", size());
		// Index 1 shows the stored bytes. These begin with type 0x10 and the little-endian length
		// 0x000228, which is 552, and the size becomes the file's length on disk.
		app.edt(() -> ((JComboBox) app.get(HW, "comboComp")).setSelectedIndex(1));
		assertTrue(line("textHex", 0).startsWith("10 28 02 00"));
		assertEquals(new File(app.work, "packed.nclr").length() + " bytes", size());
	}

	@Test
	void pressingAndDraggingSelectsBytesInBothTexts() throws Exception {
		app.open(letters("select.dat"), false);
		final JTextArea hex = (JTextArea) app.get(HW, "textHex");
		// from byte 1 to byte 18, on the second row
		final Point from = hex.modelToView2D(3).getBounds().getLocation();
		final Point to = hex.modelToView2D(18 * 3).getBounds().getLocation();
		app.edt(() -> {
			hex.dispatchEvent(new MouseEvent(hex, MouseEvent.MOUSE_PRESSED, 0, 0, from.x + 2, from.y + 2, 1, false, MouseEvent.BUTTON1));
			hex.dispatchEvent(new MouseEvent(hex, MouseEvent.MOUSE_DRAGGED, 0, 0, to.x + 2, to.y + 2, 1, false, MouseEvent.BUTTON1));
			hex.dispatchEvent(new MouseEvent(hex, MouseEvent.MOUSE_RELEASED, 0, 0, to.x + 2, to.y + 2, 1, false, MouseEvent.BUTTON1));
		});
		// Hex rows are 47 characters plus a newline, 48 in all, so byte n starts at 3n and byte 18
		// ends at 56. Character rows are 17, so byte 18 sits at 17 + 1 = 18... more exactly at row
		// start 17 plus column 2, so its mark ends at 20.
		assertEquals("[3-56]", marks("textHex").toString());
		assertEquals("[1-20]", marks("textChar").toString());
	}

	private static void wheel(int notches) throws Exception {
		final JTextArea hex = (JTextArea) app.get(HW, "textHex");
		app.edt(() -> hex.dispatchEvent(new MouseWheelEvent(hex, MouseEvent.MOUSE_WHEEL, 0, 0, 5, 5, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, notches)));
	}

	@Test
	void theWheelStopsAtTheLastRowsAndShortFilesStayAtTheTop() throws Exception {
		final JComboBox mode = (JComboBox) app.get(HW, "comboMode");
		app.open(app.file("short.dat", new byte[34]), false);
		wheel(1);
		app.edt(() -> { mode.setSelectedIndex(1); mode.setSelectedIndex(0); });
		// 34 bytes take fewer rows than the view, so a wheel notch and a switch of mode away and
		// back leave the first row at offset 0.
		assertEquals("00000000", line("textOffset", 0));

		app.open(app.file("long.dat", new byte[3000]), false);
		int rows = text("textOffset").split("\n").length;
		wheel(200);
		// 3000 bytes end in a row starting at 2992 and ending at 3008. The wheel stops with that
		// row last, so the top row is 3008 - rows * 16, and a mode round trip must keep it there.
		assertEquals(offset(3008 - rows * 16), line("textOffset", 0));
		app.edt(() -> { mode.setSelectedIndex(1); mode.setSelectedIndex(0); });
		assertEquals(offset(3008 - rows * 16), line("textOffset", 0));
	}

	private static String offset(int offset) {
		// Eight upper-case hex digits, as the offset text prints them in mode 0.
		return String.format("%08X", offset);
	}

	@Test
	void everyRowFitsTheViewAtTheFontsLineHeight() throws Exception {
		app.open(app.file("rows.dat", new byte[34]), false);
		for (String name : new String[]{"textHex", "textOffset"}) {
			javax.swing.JViewport view = (javax.swing.JViewport) ((JTextArea) app.get(HW, name)).getParent();
			// With three rows of 34 bytes, each text must stay at the top of its viewport and be
			// no taller than the viewport.
			assertEquals(0, view.getViewPosition().y, name);
			assertTrue(view.getView().getPreferredSize().height <= view.getHeight(), name);
		}
	}

	@Test
	void pressingOnTheRightHalfOfACharacterSelectsItsByte() throws Exception {
		app.open(letters("halves.dat"), false);
		for (String name : new String[]{"textHex", "textChar"}) {
			final JTextArea area = (JTextArea) app.get(HW, name);
			// byte 20: row 1, column 4; the second character of its hex pair
			java.awt.Rectangle end = area.modelToView2D(area.getLineStartOffset(1) + (name.equals("textHex") ? 14 : 5)).getBounds();
			// One pixel left of the next character's start is the right half of the pair's second
			// character, or of the byte's character. Both texts must pick byte 20, which is marked
			// 21-22 in the character text: row start 17 plus column 4.
			final int x = end.x - 1, y = end.y + 2;
			app.edt(() -> {
				area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
				area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
			});
			assertEquals("[21-22]", marks("textChar").toString(), name);
		}
	}

	@Test
	void filesWithNoViewOrNoDataOpenAsBytesAndEmptyOnesNotAtAll() throws Exception {
		// A MIDI and a ZIP header have no other view, so they open as hex; the empty file is not
		// opened and open returns -1.
		int tab = app.open(app.file("song.mid", bin.be().str("MThd").u32(6).u16(0, 1, 96).str("MTrk").u32(4).u8(0, 0xFF, 0x2F, 0).get()), true);
		assertEquals("hex", app.data(tab)[0]);
		tab = app.open(app.file("archive.zip", bin.le().u32(0x04034B50).zeros(8).get()), true);
		assertEquals("hex", app.data(tab)[0]);
		assertEquals(-1, app.open(new File(app.browse, "empty.bin"), true));

		// from an archive tab alike
		tab = app.open(app.file("text.narc", inputs.narc(new byte[][]{"plain words".getBytes()}, new String[]{"words.txt"})), true);
		// openObject with the action open on tree row 1 opens the packed text, and the new tab
		// becomes selected.
		app.edt(() -> tabs.treeWindow.openObject(((javax.swing.JTree) app.get("tabs.treeWindow", "treeArchive")).getPathForRow(1), "open"));
		app.idle();
		assertEquals("hex", app.data(mainWindow.tabPane.getSelectedIndex())[0]);
		// 11 bytes fill part of one row, each pair followed by a space, so the line ends in a
		// space.
		assertEquals("70 6C 61 69 6E 20 77 6F 72 64 73 ", line("textHex", 0));
	}

	@Test
	void eachTabShowsItsOwnFileAgainFromTheTop() throws Exception {
		int first = app.open(letters("first.dat"), false);
		final JScrollBar bar = (JScrollBar) app.get(HW, "scrollData");
		// Leaving the first tab scrolled to 32 shows that going back to it starts again at offset
		// 0.
		app.edt(() -> bar.setValue(32));
		int second = app.open(app.file("second.dat", bin.cat("0123456789".getBytes(), new byte[3000])), false);
		assertEquals("00000000", line("textOffset", 0));
		// 10 digits plus 3000 zero bytes.
		assertEquals("3010 bytes", size());
		app.tab(first);
		assertEquals("ABCDEFGHIJKLMNOP", line("textChar", 0));
		assertEquals("4096 bytes", size());
		app.tab(second);
		assertEquals("0123456789......", line("textChar", 0));
		app.tab(0);
		assertEquals(3, ((javax.swing.JList) app.get("main.mainWindow", "listFiles")).getModel().getSize());
	}

}
