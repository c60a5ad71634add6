/*
 * Drives the archive view of the running program through its tree, labels and buttons, reading the
 * fields of the open tabs.treeWindow by reflection. Each test first makes sure the program has
 * started (app.start does the work only once) and returns to the browser tab, then writes archives
 * built by inputs into the inputs folder and opens them with app.open, which returns the new tab's
 * index. Every read or change of Swing state goes through app.on or app.edt so it runs on the
 * event thread, and each button click is followed by app.idle so the queued work and timers finish
 * before the assertions. All archive tabs show their state through these same tree, scroll pane
 * and label fields, so switching tabs must bring back each tab's own state.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import main.mainWindow;

class archiveTest {

	private static final String TW = "tabs.treeWindow";

	@BeforeEach
	void start() throws Exception {
		// Only the first call in the run launches the program; later calls return at once.
		app.start();
		// Starting from the browser tab means a tab opened by an earlier test is not the current
		// one when this test opens its own.
		app.tab(0);
	}

	private static JTree tree() throws Exception {
		return (JTree) app.get(TW, "treeArchive");
	}

	/** The labels of the rows, all folders opened. */
	private static String rows() throws Exception {
		// Runs on the event thread because it expands rows and reads the tree model.
		return app.on(() -> {
			JTree tree = tree();
			// Expanding a row adds its children as new rows, and getRowCount is read again on each
			// pass, so folders nested inside a folder just opened are expanded too.
			for (int i = 0; i < tree.getRowCount(); i++) tree.expandRow(i);
			String text = "";
			// Row 0 is the root, so the text starts at row 1.
			for (int i = 1; i < tree.getRowCount(); i++) {
				String label = tree.getPathForRow(i).getLastPathComponent().toString();
				// Keeps what follows the first ']' and drops every backslash; a label without ']'
				// is kept whole, because indexOf gives -1 and substring(0) is the full text, so
				// "\\sub" becomes "sub".
				text += label.substring(label.indexOf(']') + 1).replace("\\", "") + " ";
			}
			return text.trim();
		});
	}

	private static String stats() throws Exception {
		// Joins the size label and the stats label with " | ", the form of the fourth column of
		// the archive table below.
		return ((JLabel) app.get(TW, "labelSize")).getText() + " | " + ((JLabel) app.get(TW, "labelStats")).getText();
	}

	/** Selects the row whose label ends with name, and returns its row. */
	private static int select(final String name) throws Exception {
		// Only visible rows are searched, so an entry inside a closed folder is not found unless
		// rows() or a click has opened it first; the first row that ends with the name wins, and
		// -1 means none did.
		return app.on(() -> {
			JTree tree = tree();
			for (int i = 0; i < tree.getRowCount(); i++) {
				if (tree.getPathForRow(i).getLastPathComponent().toString().endsWith(name)) {
					tree.setSelectionRow(i);
					return i;
				}
			}
			return -1;
		});
	}

	private static void button(final String name) throws Exception {
		// The click runs on the event thread and idle then waits for the work it queued.
		app.edt(() -> ((JButton) app.get(TW, name)).doClick());
		app.idle();
	}

	@Test
	void eachArchiveOpensAsATreeWithItsCounts() throws Exception {
		// Each row is the file name, the archive bytes, the text the rows must start with, and the
		// expected size and counts line.
		Object[][] archives = {
			{"rom.nds", inputs.nds(), "hello.txt sub pal.nclr", "Total Size: 561 bytes | 2 Files, 2 Folders"},
			{"named.narc", inputs.narc(new byte[][]{"hello world".getBytes()}, new String[]{"a.bin"}), "a.bin", "Total Size: 11 bytes | 1 Files, 1 Folders"},
			{"plain.narc", inputs.narc(new byte[][]{"hello world".getBytes()}, null), "plain", "Total Size: 11 bytes | 1 Files, 1 Folders"},
			{"sound.sdat", inputs.sdat(), "Sequences 0000", "Total Size: 47 bytes | 2 Files, 9 Folders"},
			{"files.pak", inputs.pak(), "files_0000 files_0001", "Total Size: 7 bytes | 2 Files, 1 Folders"},
			{"plain.rarc", inputs.rarc(), "hello.txt sub x.bin", "Total Size: 15 bytes | 2 Files, 2 Folders"},
			{"packed.rarc", inputs.yaz0(inputs.rarc()), "hello.txt sub x.bin", "Total Size: 15 bytes | 2 Files, 2 Folders"},
			{"disc.gcm", inputs.gcm(), "a.bin sub b.bin", "Total Size: 10 bytes | 2 Files, 2 Folders"},
			{"pack.arc", inputs.u8(), "a.bin sub b.bin", "Total Size: 10 bytes | 2 Files, 2 Folders"},
			// the path table lists A, B, C level by level, not depth-first
			{"disc.iso", inputs.iso(), "HELLO.TXT A C X.BIN B Y.BIN", "Total Size: 20 bytes | 3 Files, 4 Folders"},
			{"scene.mpdz", inputs.mpdz(), "INFO_0 SCEN_1 PLTB.ntfp IMGB.ntft", "Total Size: 16 bytes | 3 Files, 2 Folders"},
		};
		for (Object[] archive : archives) {
			// true opens the file as the browser's Open button does rather than as hex.
			app.open(app.file((String) archive[0], (byte[]) archive[1]), true);
			String rows = rows();
			// startsWith is used, so only the leading rows are checked and any later rows may
			// differ.
			assertTrue(rows.startsWith((String) archive[2]), archive[0] + ": " + rows);
			assertEquals(archive[3], stats(), (String) archive[0]);
		}
		// The last archive opened, scene.mpdz, is still the current tab, so its entry can be
		// selected here.
		select("PLTB.ntfp");
		JList info = (JList) app.get(TW, "listInfo");
		// The first four rows of the info list are pairs, each printed with Arrays.toString and
		// joined with nothing between them.
		assertEquals("[Filename, PLTB.ntfp][Type, Raw Color][Size, 4 bytes][Compressed, No]",
				"" + Arrays.toString((Object[]) info.getModel().getElementAt(0)) + Arrays.toString((Object[]) info.getModel().getElementAt(1))
				+ Arrays.toString((Object[]) info.getModel().getElementAt(2)) + Arrays.toString((Object[]) info.getModel().getElementAt(3)));
	}

	@Test
	void entriesOpenShowAsBytesExtractAndBecomeCurrent() throws Exception {
		File folder = new File(app.work, "extract");
		folder.mkdir();
		byte[] inner = inputs.narc(new byte[][]{inputs.rarc(), "two".getBytes()}, new String[]{"in.rarc", "two.bin"});
		// The inner archive is lz77 compressed and holds a further archive of its own, so opening
		// it takes two steps.
		byte[] outer = inputs.narc(new byte[][]{inputs.lz77(inner), inputs.nclr()}, new String[]{"inner.lz", "pal.nclr"});
		File archive = new File(folder, "outer.narc");
		Files.write(archive.toPath(), outer);
		int tab = app.open(archive, true);

		// an archive inside, compressed or not, with folders of its own, is attached as a subfolder
		select("inner.lz");
		button("buttonOpen");
		select("in.rarc");
		button("buttonOpen");
		// Opening archive entries keeps the same tab selected instead of opening a new one.
		assertEquals(tab, mainWindow.tabPane.getSelectedIndex());
		// The attached archives appear as folders under the entry that held them, before the
		// entries that follow it.
		assertEquals("inner.lz in.rarc hello.txt sub x.bin two.bin pal.nclr", rows());

		select("pal.nclr");
		button("buttonOpen");
		// app.data reads tabData at index - 1, since tab 0 is the browser and has no record; field
		// 0 of a record names the kind of view.
		assertEquals("palette", app.data(mainWindow.tabPane.getSelectedIndex())[0]);
		app.tab(tab);
		select("x.bin");
		// The hex button must open a hex view even for an entry that could be shown another way.
		button("buttonHex");
		assertEquals("hex", app.data(mainWindow.tabPane.getSelectedIndex())[0]);
		app.tab(tab);

		// a single click makes an entry the current one of its kind
		final Rectangle cell = tree().getRowBounds(select("pal.nclr"));
		// A released left click at x + 20 lands inside the row's text rather than on its handle.
		app.edt(() -> tree().dispatchEvent(new MouseEvent(tree(), MouseEvent.MOUSE_RELEASED, 0, 0, cell.x + 20, cell.y + 5, 1, false, MouseEvent.BUTTON1)));
		assertEquals("PALETTE set to \"pal.nclr\"", ((JTextField) app.get("main.mainWindow", "textMessage")).getText());

		// A file with the entry's name is already there, so the test sees that extracting writes
		// over it with the entry's stored bytes.
		Files.write(new File(folder, "inner.lz").toPath(), new byte[5000]);
		select("inner.lz");
		button("buttonExtract");
		// The entry keeps its compressed bytes, and the unpacked bytes go to a second file with
		// _extract before the extension.
		assertArrayEquals(inputs.lz77(inner), Files.readAllBytes(new File(folder, "inner.lz").toPath()));
		assertArrayEquals(inner, Files.readAllBytes(new File(folder, "inner_extract.lz").toPath()));

		// the entries of an attached archive go to a folder named after it
		button("buttonExtractAll");
		// Each attached archive gets a folder named after it with _files added, nested as deep as
		// the archives are; pal.nclr is not inside an archive and goes beside outer.narc.
		for (String name : new String[]{"inner.lz_files/in.rarc", "inner.lz_files/in.rarc_files/hello.txt", "inner.lz_files/in.rarc_files/sub/x.bin",
				"inner.lz_files/two.bin", "pal.nclr"}) {
			assertTrue(new File(folder, name).exists(), name);
		}
		assertArrayEquals(inputs.nclr(), Files.readAllBytes(new File(folder, "pal.nclr").toPath()));
	}

	/** Opens inputs.narcFolder() alone in a new folder, which it returns. */
	private static File openNarcFolder(String name) throws Exception {
		File folder = new File(app.work, name);
		folder.mkdir();
		File archive = new File(folder, "two.narc");
		Files.write(archive.toPath(), inputs.narcFolder());
		app.open(archive, true);
		return folder;
	}

	@Test
	void extractOnAFolderWritesNothing() throws Exception {
		File folder = openNarcFolder("folder");
		// The folder's row label ends with a backslash and its name.
		select("\\d");
		button("buttonExtract");
		// Only the archive file is in the folder afterwards.
		assertEquals("[two.narc]", Arrays.toString(folder.list()));
	}

	@Test
	void extractAllKeepsFilesThatShareANameInTheirFolders() throws Exception {
		File folder = openNarcFolder("all");
		button("buttonExtractAll");
		// The root x.bin and d/x.bin hold different bytes, so each is checked to keep its own
		// content.
		assertEquals("ROOTX", new String(Files.readAllBytes(new File(folder, "x.bin").toPath())));
		assertEquals("DIRX!", new String(Files.readAllBytes(new File(folder, "d/x.bin").toPath())));
	}

	@Test
	void anArchiveTabComesBackAtItsOwnScrollPosition() throws Exception {
		byte[][] forty = new byte[40][], thirty = new byte[30][];
		// Each entry is one byte holding its index, and thirty takes the first 30 of these.
		for (int i = 0; i < forty.length; i++) forty[i] = new byte[]{(byte) i};
		System.arraycopy(forty, 0, thirty, 0, thirty.length);
		int first = app.open(app.file("forty.narc", inputs.narc(forty, null)), true);
		final JScrollPane scroll = (JScrollPane) app.get(TW, "scrollArchive");
		// The position is set before the selection, which is what records it for this tab.
		app.edt(() -> scroll.getViewport().setViewPosition(new Point(0, 288)));
		select("forty_0030");
		app.open(app.file("thirty.narc", inputs.narc(thirty, null)), true);
		app.tab(first);
		// The second archive's tab must not change the position kept for the first.
		assertEquals(288, scroll.getViewport().getViewPosition().y);
	}

	@Test
	void eachCompressedEntryIsUnpackedFromItsOwnBytes() throws Exception {
		File folder = new File(app.work, "unpack");
		folder.mkdir();
		// The two entries hold different bytes, so unpacking one from the other's bytes would fail
		// the comparison.
		byte[] first = new byte[64], second = new byte[64];
		Arrays.fill(first, (byte) 'A');
		Arrays.fill(second, (byte) 'B');
		File archive = new File(folder, "two.narc");
		Files.write(archive.toPath(), inputs.narc(new byte[][]{inputs.lz77(first), inputs.lz77(second)}, new String[]{"a.lz", "b.lz"}));
		app.open(archive, true);
		select("a.lz");
		button("buttonExtract");
		select("b.lz");
		button("buttonExtract");
		assertArrayEquals(first, Files.readAllBytes(new File(folder, "a_extract.lz").toPath()));
		assertArrayEquals(second, Files.readAllBytes(new File(folder, "b_extract.lz").toPath()));
	}

	@Test
	void eachArchiveTabKeepsItsTreeSelectionScrollAndCounts() throws Exception {
		byte[][] many = new byte[80][];
		for (int i = 0; i < many.length; i++) many[i] = new byte[]{(byte) i};
		int first = app.open(app.file("many.narc", inputs.narc(many, null)), true);
		final JScrollPane scroll = (JScrollPane) app.get(TW, "scrollArchive");
		// a selection records the scroll position
		app.edt(() -> scroll.getViewport().setViewPosition(new Point(0, 600)));
		select("many_0070");
		int second = app.open(app.file("other.rarc", inputs.rarc()), true);
		// A newly opened tab starts at the top, whatever the previous tab's position was.
		assertEquals(0, scroll.getViewport().getViewPosition().y);
		// a click on the handle opens the folder
		final Rectangle sub = tree().getRowBounds(2);
		app.edt(() -> tree().dispatchEvent(new MouseEvent(tree(), MouseEvent.MOUSE_RELEASED, 0, 0, sub.x - 10, sub.y + 5, 1, false, MouseEvent.BUTTON1)));
		select("x.bin");

		app.tab(first);
		// One byte per entry gives 80 bytes for 80 files, and the archive's root counts as its one
		// folder.
		assertEquals("Total Size: 80 bytes | 80 Files, 1 Folders", stats());
		assertTrue(tree().getSelectionPath().getLastPathComponent().toString().endsWith("many_0070"));
		assertEquals(600, scroll.getViewport().getViewPosition().y);
		// a new tab opened from there starts at the top
		app.open(app.file("more.narc", inputs.narc(many, null)), true);
		// The new tab opened while the first is shown does not take over the first tab's position.
		assertEquals(0, scroll.getViewport().getViewPosition().y);
		app.tab(second);
		assertEquals("Total Size: 15 bytes | 2 Files, 2 Folders", stats());
		assertTrue(tree().getSelectionPath().getLastPathComponent().toString().endsWith("x.bin"));
		// The folder opened by the click on its handle is still open when the tab comes back.
		assertTrue(tree().isExpanded(tree().getSelectionPath().getParentPath()));
	}

	@Test
	void aFolderTreeIsBuiltFromRowsOfFilesAndFolders() throws Exception {
		File file = app.file("seven.bin", new byte[7]);
		// Each folder row is an int array whose first value is the folder id, then a list of
		// entries; an entry's size is either an int pair, a File, or an index of a subfolder row.
		Object[] data = {
			new Object[]{new int[]{0xF000, 0, 0}, new Object[]{new Object[]{0, "a.bin", new int[]{0, 5}, 0}, new Object[]{1, "\\sub", 1, 0}}},
			new Object[]{new int[]{0xF001, 0, 0}, new Object[]{new Object[]{0, "b.bin", file, 1}}}};
		// drawFolder adds to these static counters, so they are reset to zero first.
		renders.treeRend.fileSize = 0;
		renders.treeRend.fileCount = 0;
		javax.swing.tree.TreeNode root = renders.treeRend.drawFolder(data, 0, "root", 0);
		// Child 1 of the root is the sub folder, which drawFolder fills from row 1 of data.
		assertEquals("b.bin", root.getChildAt(1).getChildAt(0).toString());
		// 12 is 5 from a.bin's pair {0, 5} plus 7 from the length of seven.bin.
		assertEquals(12, renders.treeRend.fileSize);
		assertEquals(2, renders.treeRend.fileCount);
	}

}
