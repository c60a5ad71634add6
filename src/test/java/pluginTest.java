/*
 * Checks the plug-in system end to end: XML files in the plugins directory are loaded into
 * global.plugins and global.pluginList, laid over a selected file as a tree of entries and gaps,
 * and edited through the plug-in window and its dialogs. Before each test a small plug-in named
 * Layout Test is written to plugins/test.xml and all plug-ins are reloaded; after each it is
 * deleted and they are reloaded again. Helpers select files, open the editor from the main menu
 * and press buttons on the event thread through app.edt, then wait with app.idle, so assertions
 * read the state after the queued work.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import common.global;
import common.pluginReader;
import common.xmlLoader;
import main.mainWindow;

class pluginTest {

	private static final String PD = "plugin.pluginDialog";
	/**
	 * A relative path, so it resolves against the directory the tests run in.
	 */
	private static final File TEST = new File("plugins/test.xml");

	@BeforeEach
	void start() throws Exception {
		app.start();
		app.tab(0);
		// Entry offsets count from the end of the previous entry: b follows a at 1, and section
		// c's offset of 3 places it at 12, since b's 8 bytes end at 9.
		Files.writeString(TEST.toPath(), "<plugin>\n"
				+ "\t<header id=\"TEST\" name=\"Layout Test\" ext=\"bin\" mime=\"\" compression=\"\" endian=\"le\" type=\"\" icon=\"file.file\"/>\n"
				+ "\t<loader>\n"
				+ "\t\t<entry id=\"0\" type=\"u8\" offset=\"0\" name=\"a\"/>\n"
				+ "\t\t<entry id=\"1\" type=\"f64\" offset=\"0\" name=\"b\"/>\n"
				+ "\t\t<entry id=\"2\" type=\"section\" offset=\"3\" name=\"c\" icon=\"file.palette\">\n"
				+ "\t\t\t<entry id=\"3\" type=\"u16\" offset=\"0\" name=\"d\"/>\n"
				+ "\t\t\t<entry id=\"4\" type=\"string\" offset=\"0\" size=\"6\" name=\"e\"/>\n"
				+ "\t\t</entry>\n"
				+ "\t</loader>\n"
				+ "\t<external><variable id=\"count\" value=\"0x10\"/></external>\n"
				+ "\t<codes><code>1000000010 5D00</code></codes>\n"
				+ "</plugin>\n");
		// Reloads every plug-in file so Layout Test is in the lists when the test starts.
		app.edt(() -> xmlLoader.loadPlugins());
	}

	@AfterEach
	void restore() throws Exception {
		// Removes the test plug-in and reloads, so the next test starts from the files found
		// before start ran.
		TEST.delete();
		app.edt(() -> xmlLoader.loadPlugins());
	}

	/**
	 * Position of a plug-in name in global.pluginList, or -1 when no plug-in has that name; choose
	 * passes it straight to the combo.
	 */
	private static int index(String name) {
		for (int i = 0; i < global.pluginList.length; i++) if (global.pluginList[i].equals(name)) return i;
		return -1;
	}

	/** The labels of a tree, depth shown by indent. */
	private static String labels(TreeNode node, String indent) {
		// Each level adds one space of indent, and each node prints through its toString, which
		// carries the {id;offset;size;icon;type} prefix seen in the assertions.
		String text = indent + node + "\n";
		for (int i = 0; i < node.getChildCount(); i++) text += labels(node.getChildAt(i), indent + " ");
		return text;
	}

	private static void select(final String file) throws Exception {
		app.edt(() -> {
			javax.swing.JList list = (javax.swing.JList) app.get("main.mainWindow", "listFiles");
			for (int i = 0; i < list.getModel().getSize(); i++) {
				// setSelect is called for each entry whose first path ends with the name, so when
				// several match the last stays selected and when none matches nothing changes.
				if (((String[]) ((Object[]) list.getModel().getElementAt(i))[0])[0].endsWith(file)) mainWindow.setSelect(i);
			}
		});
	}

	private static void openEditor() throws Exception {
		final JFrame frame = (JFrame) app.window("main.mainWindow");
		// The first item of the second menu opens the plug-in editor.
		app.edt(() -> frame.getJMenuBar().getMenu(1).getItem(0).doClick());
		app.idle();
	}

	/** Chooses a plug-in in the properties' combo, as the user does. */
	private static void choose(final String name) throws Exception {
		app.edt(() -> ((JComboBox) app.get(PD, "comboPlugin")).setSelectedIndex(index(name)));
		app.idle();
	}

	private static void type(final String field, final String text) throws Exception {
		app.edt(() -> {
			JTextField box = (JTextField) app.get(PD, field);
			box.setText(text);
			// setText fires no key events, so a KEY_RELEASED is sent to each key listener to make
			// the dialog notice the edit as typing would.
			for (KeyListener listener : box.getKeyListeners()) listener.keyReleased(new KeyEvent(box, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
		});
	}

	private static void click(final String className, final String button) throws Exception {
		app.edt(() -> ((JButton) app.get(className, button)).doClick());
		app.idle();
	}

	private static boolean shown(String className) {
		Window window = app.window(className);
		return window != null && window.isVisible();
	}

	/** Runs with only the plug-in named kept (none for null) and the editor's Properties open. */
	private static void alone(String keep, app.task body) throws Exception {
		// The plugins directory is renamed aside and an empty one made, so only the copied file,
		// if any, is loaded.
		File away = new File("plugins-away");
		new File("plugins").renameTo(away);
		new File("plugins").mkdir();
		try {
			if (keep != null) Files.copy(new File(away, keep).toPath(), new File("plugins", keep).toPath());
			app.edt(() -> xmlLoader.loadPlugins());
			select("pal.nclr");
			openEditor();
			click("plugin.pluginWindow", "buttonProperties");
			body.run();
		} finally {
			// In the finally block the temporary directory's files and the directory itself are
			// removed and the saved one is renamed back, even when body fails.
			for (File file : new File("plugins").listFiles()) file.delete();
			new File("plugins").delete();
			away.renameTo(new File("plugins"));
		}
	}

	private static Object root() throws Exception {
		// Null when no plug-in is laid over the file, as the tests below expect.
		return ((JTree) app.get("plugin.pluginWindow", "treeData")).getModel().getRoot();
	}

	private static String text(String field) throws Exception {
		return ((JTextField) app.get(PD, field)).getText();
	}

	@Test
	void pluginsAreLoadedAtStartAndNoneIsNoFault() throws Exception {
		assertEquals("Nitro Color Resource", global.pluginList[index("Nitro Color Resource")]);
		// Two plug-ins load at start: Nitro Color Resource and the Layout Test written by start.
		assertEquals(2, global.plugins.length);
		alone(null, () -> {
			// With an empty directory no plug-in loads and the editor shows no tree, yet New still
			// adds one.
			assertEquals(0, global.plugins.length);
			// the editor opens empty, and New still creates one
			assertEquals(null, root());
			click(PD, "buttonNew");
			assertEquals(1, global.plugins.length);
		});
	}

	@Test
	void deletingTheLastPluginEmptiesTheEditor() throws Exception {
		alone("test.xml", () -> {
			// Deleting the only plug-in removes its file; selecting another file then leaves the
			// tree and the name and file fields empty.
			click(PD, "buttonDelete");
			assertFalse(TEST.exists());
			select("files.narc");
			assertEquals(null, root());
			assertEquals("", text("textBrowser") + text("textFile"));
		});
	}

	@Test
	void saveWithNoPluginWritesNothing() throws Exception {
		alone("test.xml", () -> {
			// Once the plug-in is deleted, Save has nothing to write and must not create test.xml
			// again.
			click(PD, "buttonDelete");
			type("textBrowser", "Edited");
			click(PD, "buttonSave");
			assertFalse(TEST.exists());
		});
	}

	@Test
	void deleteWithNoPluginDoesNothing() throws Exception {
		alone(null, () -> {
			click(PD, "buttonDelete");
			assertEquals(0, global.plugins.length);
		});
	}

	@Test
	void selectingAFileWhileTheEditorShowsLaysThePluginOverIt() throws Exception {
		select("pal.nclr");
		openEditor();
		choose("Nitro Color Resource");
		select("files.narc");
		String labels = labels((TreeNode) ((JTree) app.get("plugin.pluginWindow", "treeData")).getModel().getRoot(), "");
		long size = new File(app.browse, "files.narc").length();
		// A gap label reads {-1;start;length} in hex; the entries end at 0x28 here, so the rest of
		// files.narc, its length less 0x28, shows as one gap.
		assertTrue(labels.contains(String.format("{-1;0x0028;0x%04X}", size - 0x28)), labels);
	}

	@Test
	void onlyHolesBetweenEntriesAreGaps() throws Exception {
		File gaps = new File("plugins/gaps.xml");
		// Without an offset an entry follows straight after the previous one; b's offset 0x3 moves
		// it from 1 to 4, leaving a 3-byte gap at 1.
		Files.writeString(gaps.toPath(), "<plugin>\n"
				+ "\t<header id=\"GAPS\" name=\"Gap Test\" ext=\"bin\" mime=\"\" compression=\"\" endian=\"le\" type=\"\" icon=\"file.file\"/>\n"
				+ "\t<loader>\n"
				+ "\t\t<entry id=\"0\" type=\"u8\" name=\"a\"/>\n"
				+ "\t\t<entry id=\"1\" type=\"u16\" offset=\"0x3\" name=\"b\"/>\n"
				+ "\t\t<entry id=\"2\" type=\"f64\" name=\"c\"/>\n"
				+ "\t\t<entry id=\"3\" type=\"section\" name=\"d\">\n"
				+ "\t\t\t<entry id=\"4\" type=\"u32\" name=\"e\"/>\n"
				+ "\t\t\t<entry id=\"5\" type=\"string\" size=\"2\" name=\"f\"/>\n"
				+ "\t\t</entry>\n"
				+ "\t</loader>\n"
				+ "\t<external/>\n"
				+ "\t<codes/>\n"
				+ "</plugin>\n");
		try {
			app.edt(() -> xmlLoader.loadPlugins());
			final String[] path = app.path(app.file("gaps.bin", new byte[32]));
			app.edt(() -> pluginReader.load(path, index("Gap Test")));
			// c starts at 6, after b's two bytes, and runs 8 bytes to 14; section d has size 0 and
			// its children e and f run from 14 to 20, so the 32-byte file leaves a 12-byte tail,
			// 0x0C, at 0x14, and touching entries get no gap between them.
			assertEquals("{root}\n"
					+ " {tree}Hierarchy\n"
					+ "  {0;0;1;;u8}a\n"
					+ "  {-1;0x0001;0x0003}\n"
					+ "  {1;4;2;;u16}b\n"
					+ "  {2;6;8;;f64}c\n"
					+ "  {3;14;0;;section}d\n"
					+ "   {4;14;4;;u32}e\n"
					+ "   {5;18;2;;string}f\n"
					+ "  {-1;0x0014;0x000C}\n"
					+ " {ext}External\n", labels(pluginReader.treeModel, ""));
		} finally {
			gaps.delete();
		}
	}

	@Test
	void afterHideAllPropertiesShowsOnlyItsOwnDialog() throws Exception {
		select("pal.nclr");
		openEditor();
		// Show All then Hide All leaves every dialog hidden; Properties must then open only its
		// own dialog, not the hierarchy dialog too, and the last Hide All closes it for the next
		// test.
		click("plugin.pluginWindow", "buttonShowAll");
		click("plugin.pluginWindow", "buttonHideAll");
		click("plugin.pluginWindow", "buttonProperties");
		assertTrue(shown(PD));
		assertFalse(shown("plugin.hierarchyDialog"));
		click("plugin.pluginWindow", "buttonHideAll");
	}

	@Test
	void theEditorLaysThePluginOverTheSelectedFile() throws Exception {
		select("pal.nclr");
		assertTrue(global.selectFile[0].endsWith("pal.nclr"));
		openEditor();
		choose("Nitro Color Resource");
		assertTrue(shown("plugin.pluginWindow"));
		JTree tree = (JTree) app.get("plugin.pluginWindow", "treeData");
		String labels = labels((TreeNode) tree.getModel().getRoot(), "");
		assertTrue(labels.contains("  {1;4;4;;u32}Constant\n"), labels);
		// The tail after the palette section runs from 0x28 for 0x200 bytes.
		assertTrue(labels.contains("   {11;36;4;;u32}Colors Per Palette\n  {-1;0x0028;0x0200}\n"), labels);
		// The renderer's text for row 2 shows the offset as eight hex digits, the type with its
		// size in brackets, then the name.
		JLabel row = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, tree.getPathForRow(2).getLastPathComponent(), false, false, true, 2, false);
		assertEquals("0x00000004  u32 (4)  Constant", row.getText());
	}

	@Test
	void layoutFollowsRelativeOffsetsTypeSizesGapsAndTheUnreadTail() throws Exception {
		final String[] path = app.path(app.file("layout.bin", new byte[32]));
		// b at 1 ends at 9, the 3-byte gap fills 9 to 12 where c starts, e's 6-byte string ends at
		// 20, and the remaining 32 - 20 = 12 bytes, 0x0C, show as the tail; the variable appears
		// under External.
		app.edt(() -> pluginReader.load(path, index("Layout Test")));
		assertEquals("{root}\n"
				+ " {tree}Hierarchy\n"
				+ "  {0;0;1;;u8}a\n"
				+ "  {1;1;8;;f64}b\n"
				+ "  {-1;0x0009;0x0003}\n"
				+ "  {2;12;0;file.palette;section}c\n"
				+ "   {3;12;2;;u16}d\n"
				+ "   {4;14;6;;string}e\n"
				+ "  {-1;0x0014;0x000C}\n"
				+ " {ext}External\n"
				+ "  {0}count\n", labels(pluginReader.treeModel, ""));
	}

	@Test
	void xmlRoundTripKeepsTheHeaderEntriesVariablesAndCodes() throws Exception {
		int id = index("Layout Test");
		// Slot 1 of a plug-in's data is its header, 3 its entries, 4 its variables and 5 its
		// codes.
		Object[] data = (Object[]) global.plugins[id][1];
		Object[][] tree = (Object[][]) data[3];
		// The entries are stored flat, nested ones included, so section c and its two children
		// make five rows with c at row 2.
		assertEquals(5, tree.length);
		assertArrayEquals(new Object[]{2, "c", 2}, new Object[]{tree[2][0], tree[2][1], tree[2][2]});
		// Entry 4's attributes give its size as the string "6", and getCount returns null as it
		// has no count.
		assertEquals("6", xmlLoader.getSize(tree[4][3]));
		assertEquals(null, xmlLoader.getCount(tree[4][3]));
		assertEquals("0x10", xmlLoader.getValue(((Object[]) data[4])[0]));
		assertEquals("1000000010 5D00", ((Object[]) data[5])[0]);

		// The eight values follow the order of the XML header's attributes: id, name, extension,
		// mime, compression, endian, type and icon; after the reload the plug-in is found under
		// its new name with these values and its five entries.
		xmlLoader.setInfo(data[1], new String[]{"TST2", "Renamed", "dat", "application/x-test", "lz77", "be", "archive", "file.archive"});
		app.edt(() -> xmlLoader.loadPlugins());
		Object header = ((Object[]) global.plugins[index("Renamed")][1])[1];
		assertEquals("TST2 dat application/x-test lz77 be archive file.archive", xmlLoader.getId(header) + " " + xmlLoader.getExt(header) + " "
				+ xmlLoader.getMime(header) + " " + xmlLoader.getCompression(header) + " " + xmlLoader.getEndian(header) + " "
				+ xmlLoader.getType(header) + " " + xmlLoader.getIcon(header));
		assertEquals(5, ((Object[][]) ((Object[]) global.plugins[index("Renamed")][1])[3]).length);
	}

	@Test
	void propertiesAreEditedSavedRevertedAddedAndDeleted() throws Exception {
		select("pal.nclr");
		openEditor();
		click("plugin.pluginWindow", "buttonProperties");
		final JComboBox plugins = (JComboBox) app.get(PD, "comboPlugin");
		choose("Layout Test");
		assertEquals("TEST", ((JTextField) app.get(PD, "textId")).getText());
		JButton save = (JButton) app.get(PD, "buttonSave");
		// Save starts disabled until something is edited.
		assertFalse(save.isEnabled());

		type("textId", "EDIT");
		assertTrue(save.isEnabled() && ((JButton) app.get(PD, "buttonRevert")).isEnabled());
		click(PD, "buttonRevert");
		assertEquals("TEST", ((JTextField) app.get(PD, "textId")).getText());

		// the icon chooser, a modal list of icon ids
		final JButton icon = (JButton) app.get(PD, "buttonIcon");
		// The chooser is modal, so the click is queued with invokeLater rather than run through
		// app.edt, which would wait on it; the loop polls up to 50 times, 100 ms apart, for the
		// showing dialog titled Choose Icon.
		javax.swing.SwingUtilities.invokeLater(() -> icon.doClick());
		javax.swing.JDialog chooser = null;
		for (int i = 0; i < 50 && chooser == null; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				if (window instanceof javax.swing.JDialog && "Choose Icon".equals(((javax.swing.JDialog) window).getTitle()) && window.isShowing()) chooser = (javax.swing.JDialog) window;
			}
		}
		// The option pane is the dialog's first component; setting its input and OK value and
		// disposing the dialog ends the modal wait as if OK had been pressed.
		final javax.swing.JOptionPane pane = (javax.swing.JOptionPane) chooser.getContentPane().getComponent(0);
		final javax.swing.JDialog dialog = chooser;
		app.edt(() -> { pane.setInputValue("file.palette"); pane.setValue(javax.swing.JOptionPane.OK_OPTION); dialog.dispose(); });
		app.idle();
		// The chosen icon id is kept as the button's name and enables Save.
		assertEquals("file.palette", icon.getName());
		assertTrue(save.isEnabled());
		click(PD, "buttonRevert");

		type("textBrowser", "Saved Test");
		// Compression index 5 is written as yaz0, checked by reading the saved file back from
		// disk.
		app.edt(() -> ((JComboBox) app.get(PD, "comboComp")).setSelectedIndex(5));
		click(PD, "buttonSave");
		assertFalse(save.isEnabled());
		String file = Files.readString(TEST.toPath());
		assertTrue(file.contains("name=\"Saved Test\"") && file.contains("compression=\"yaz0\""), file);

		// New writes plugins/plugin_0.xml and selects it as a third plug-in; Delete removes the
		// file and the combo drops back to two entries.
		click(PD, "buttonNew");
		assertEquals(3, global.plugins.length);
		assertTrue(((String) plugins.getSelectedItem()).endsWith("New Plugin"));
		assertTrue(new File("plugins/plugin_0.xml").exists());
		click(PD, "buttonDelete");
		assertFalse(new File("plugins/plugin_0.xml").exists());
		assertEquals(2, plugins.getItemCount());
	}

	@Test
	void dialogsShowHideAndFollowTheMainWindow() throws Exception {
		select("pal.nclr");
		openEditor();
		choose("Nitro Color Resource");
		click("plugin.pluginWindow", "buttonHierarchy");
		assertTrue(shown("plugin.hierarchyDialog"));
		JTree entries = (JTree) app.get("plugin.hierarchyDialog", "treeEntries");
		// The hierarchy dialog lists entries as [id] name (type), children one space deeper.
		assertTrue(labels((TreeNode) entries.getModel().getRoot(), "").contains(" [5] Palette Section (section)\n  [6] Magic (string)\n"));

		click("plugin.pluginWindow", "buttonHideAll");
		assertFalse(shown("plugin.pluginDialog") || shown("plugin.hierarchyDialog") || shown("plugin.codeDialog"));
		click("plugin.pluginWindow", "buttonShowAll");
		assertTrue(shown("plugin.pluginDialog") && shown("plugin.hierarchyDialog") && shown("plugin.codeDialog"));
		click("plugin.pluginWindow", "buttonCode");
		assertTrue(shown("plugin.codeDialog"));

		final JFrame frame = (JFrame) app.window("main.mainWindow");
		final List<WindowListener> listeners = new ArrayList<WindowListener>(java.util.Arrays.asList(frame.getWindowListeners()));
		// The main frame's window listeners are called directly: iconifying hides the plug-in
		// window and deiconifying shows it again.
		app.edt(() -> { for (WindowListener l : listeners) l.windowIconified(new WindowEvent(frame, WindowEvent.WINDOW_ICONIFIED)); });
		assertFalse(shown("plugin.pluginWindow"));
		app.edt(() -> { for (WindowListener l : listeners) l.windowDeiconified(new WindowEvent(frame, WindowEvent.WINDOW_DEICONIFIED)); });
		assertTrue(shown("plugin.pluginWindow"));

		click("plugin.pluginWindow", "buttonClose");
		// Close hides the window and its dialog and clears mainWindow.showPlugin.
		assertFalse(shown("plugin.pluginWindow") || shown("plugin.pluginDialog"));
		assertFalse(mainWindow.showPlugin);
	}

}
