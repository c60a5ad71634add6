/*
 * Drives the browser tab of the running program: its folder tree, file list, renderer and info
 * list, the saved-folder combo box, the settings file, the byte-order choice and the menus. Each
 * test first makes sure the program has started (app.start does the work only once) and returns to
 * the browser tab, then reads its components by reflection through app.get. Changes run on the
 * event thread through app.edt, and settings are checked both through the settings class and by
 * reading settings.ini back from disk. Tests that move the browser to another folder or change
 * settings put them back, so later tests again see the three start files in the browse folder.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import main.mainWindow;
import main.settings;

class browserTest {

	private static final String MW = "main.mainWindow";

	@BeforeEach
	void start() throws Exception {
		app.start();
		app.tab(0);
	}

	private static JList files() throws Exception {
		return (JList) app.get(MW, "listFiles");
	}

	/**
	 * Compares the first path string of each list element with the separator and the name, so
	 * "pal.nclr" does not match "xpal.nclr"; -1 means not listed.
	 */
	private static int row(String name) throws Exception {
		JList list = files();
		for (int i = 0; i < list.getModel().getSize(); i++) {
			if (((String[]) ((Object[]) list.getModel().getElementAt(i))[0])[0].endsWith(File.separator + name)) return i;
		}
		return -1;
	}

	/** The texts the browser's renderer shows for a row. */
	private static String texts(JList list, int row) {
		// Renders the row as neither selected nor focused and joins the text of every label with
		// "|", so an empty label shows as nothing between two bars.
		Component cell = list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(row), row, false, false);
		String text = "";
		for (Component label : ((JPanel) cell).getComponents()) text += ((JLabel) label).getText() + "|";
		return text;
	}

	private static String info() throws Exception {
		JList list = (JList) app.get(MW, "listInfo");
		String text = "";
		for (int i = 0; i < list.getModel().getSize(); i++) text += java.util.Arrays.toString((Object[]) list.getModel().getElementAt(i));
		return text;
	}

	private static Properties saved() throws Exception {
		Properties props = new Properties();
		// Reads the file back from disk, so an assertion on it checks that a save happened and not
		// just a change in memory.
		try (FileInputStream in = new FileInputStream("settings.ini")) { props.load(in); }
		return props;
	}

	private static String selectedFolder() throws Exception {
		return ((JTree) app.get(MW, "treeFolders")).getSelectionPath().getLastPathComponent().toString();
	}

	@Test
	void startShowsTheBrowser() throws Exception {
		JFrame frame = (JFrame) app.window(MW);
		assertTrue(frame.isShowing());
		assertEquals("Browser", mainWindow.tabPane.getTitleAt(0));
		TreeNode root = (TreeNode) ((JTree) app.get(MW, "treeFolders")).getModel().getRoot();
		assertEquals("Desktop", root.toString());
		assertEquals("Drives", root.getChildAt(0).toString());
		assertEquals(File.listRoots()[0].toString(), root.getChildAt(0).getChildAt(0).toString());
		// Start wrote pal.nclr, empty.bin and files.narc into the browse folder; the sub folder
		// appears in the tree, not in this list.
		assertEquals(3, files().getModel().getSize());
		assertTrue(((JList) app.get(MW, "listInfo")).isShowing());
		assertTrue(((JPanel) app.get(MW, "panelPreview")).isShowing());
		assertTrue(((JTextField) app.get(MW, "textMessage")).isShowing());
		assertEquals("File Window Help", frame.getJMenuBar().getMenu(0).getText() + " " + frame.getJMenuBar().getMenu(1).getText()
				+ " " + frame.getJMenuBar().getMenu(2).getText());
		// The whole text written to the error stream during start is shown when the check fails.
		assertFalse(app.startLog.contains("Exception"), app.startLog);
	}

	@Test
	void browsingListsFoldersFilesAndDetails() throws Exception {
		final JTree tree = (JTree) app.get(MW, "treeFolders");
		// The selected folder's label is its path with a backslash before it.
		assertEquals("\\" + app.browse.getPath(), selectedFolder());
		TreeNode folder = (TreeNode) tree.getSelectionPath().getLastPathComponent();
		app.edt(() -> tree.expandPath(tree.getSelectionPath()));
		assertEquals("\\" + new File(app.browse, "sub").getPath(), folder.getChildAt(0).toString());

		assertEquals("pal.nclr|Nitro Color Resource|552 bytes||LE|", texts(files(), row("pal.nclr")));

		final Rectangle cell = files().getCellBounds(row("empty.bin"), row("empty.bin"));
		// A released left click on the row selects it and fills the info list.
		app.edt(() -> files().dispatchEvent(new MouseEvent(files(), MouseEvent.MOUSE_RELEASED, 0, 0, cell.x + 5, cell.y + 5, 1, false, MouseEvent.BUTTON1)));
		assertEquals("[Filename, empty.bin][Error, Zero Size File]", info());

		File added = new File(app.browse, "added.bin");
		Files.write(added.toPath(), new byte[]{1, 2, 3});
		// The refresh button makes the list read the folder again, so the new file is counted.
		app.edt(() -> ((JButton) app.get(MW, "buttonRefresh")).doClick());
		assertEquals(4, files().getModel().getSize());
		added.delete();
		// The file is removed and the list read again, so later tests again see three files.
		app.edt(() -> ((JButton) app.get(MW, "buttonRefresh")).doClick());
	}

	@Test
	void savedLocationsAreAddedChosenKeptAndRemoved() throws Exception {
		final JComboBox combo = (JComboBox) app.get(MW, "comboFolders");
		app.edt(() -> ((JButton) app.get(MW, "buttonAdd")).doClick());
		// Item 0 is the Desktop entry, so the added folder becomes item 1.
		assertEquals(2, combo.getItemCount());
		assertEquals(app.browse.getPath(), combo.getItemAt(1));
		assertEquals(app.browse.getPath(), saved().getProperty("folders"));

		app.edt(() -> combo.setSelectedIndex(0));
		assertEquals("Desktop", selectedFolder());
		app.edt(() -> combo.setSelectedIndex(1));
		assertEquals("\\" + app.browse.getPath(), selectedFolder());
		assertEquals(3, files().getModel().getSize());

		// The next start: settings are read and the tree is built again.
		app.edt(() -> { settings.load(); mainWindow.refresh(); });
		assertEquals("\\" + app.browse.getPath(), selectedFolder());
		assertEquals(app.browse.getPath(), combo.getSelectedItem());

		app.edt(() -> ((JButton) app.get(MW, "buttonRemove")).doClick());
		assertEquals(1, combo.getItemCount());
		// Removing the last saved folder leaves the saved list empty.
		assertEquals("", saved().getProperty("folders"));
	}

	@Test
	void aSavedFolderIsChosenWhateverTheTreeHasExpanded() throws Exception {
		final File x1 = new File(app.work, "saved/a/x1"), b = new File(app.work, "saved/b");
		x1.mkdirs();
		b.mkdirs();
		Files.write(new File(b, "in.b").toPath(), new byte[]{1});
		final JComboBox combo = (JComboBox) app.get(MW, "comboFolders");
		try {
			// Started in x1, so a, above b, is expanded.
			app.edt(() -> { settings.folders = new String[]{x1.getPath(), b.getPath()}; settings.folder = x1.getPath(); mainWindow.refresh(); });
			assertEquals("\\" + x1.getPath(), selectedFolder());
			app.edt(() -> combo.setSelectedIndex(2));
			assertEquals("\\" + b.getPath(), selectedFolder());
			// Choosing a saved folder is also saved as the last folder.
			assertEquals(b.getPath(), saved().getProperty("folder"));
			assertEquals(0, row("in.b"));
		} finally {
			// Puts back the browse folder with no saved folders, so the state at start holds for
			// later tests.
			app.edt(() -> { settings.folders = new String[0]; settings.folder = app.browse.getPath(); mainWindow.refresh(); });
		}
	}

	@Test
	void aVanishedLastFolderListsItsNearestParent() throws Exception {
		// Neither gone nor deeper exists, so the list falls back to the browse folder, the nearest
		// folder that does.
		app.edt(() -> { settings.folder = new File(app.browse, "gone/deeper").getPath(); mainWindow.refresh(); });
		assertEquals("\\" + app.browse.getPath(), selectedFolder());
		assertEquals(3, files().getModel().getSize());
	}

	@Test
	void openAndHexWithNoFileSelectedOpenNothing() throws Exception {
		final int tabs = mainWindow.tabPane.getTabCount();
		app.edt(() -> {
			// With no file selected, both buttons run without adding a tab.
			files().clearSelection();
			((JButton) app.get(MW, "buttonOpen")).doClick();
			((JButton) app.get(MW, "buttonHex")).doClick();
		});
		assertEquals(tabs, mainWindow.tabPane.getTabCount());
	}

	@Test
	void settingsWithoutAFolderAreSavedAgain() throws Exception {
		// The static settings are kept here and restored in finally, because the test replaces
		// them.
		Properties props = settings.props;
		String folder = settings.folder;
		String[] folders = settings.folders;
		try {
			// a start that finds the settings file that the first start created
			Files.write(new File("settings.ini").toPath(), new byte[0]);
			settings.props = new Properties();
			settings.load();
			settings.save();
			assertTrue(saved().containsKey("folder"));
		} finally {
			settings.props = props;
			settings.folder = folder;
			settings.folders = folders;
			settings.save();
		}
	}

	@Test
	void autoDecompressIsSavedAndByteOrderGoesToTheHexView() throws Exception {
		final JCheckBox auto = (JCheckBox) app.get(MW, "checkAuto");
		// Each click saves at once, which the file read back shows.
		app.edt(() -> auto.doClick());
		assertEquals("false", saved().getProperty("autoDecomp"));
		app.edt(() -> auto.doClick());
		assertEquals("true", saved().getProperty("autoDecomp"));

		File plain = app.file("plain.dat", new byte[]{1, 2, 3, 4});
		// Order 0 and then order 1, each set from the browser before the file is opened.
		for (final int order : new int[]{0, 1}) {
			app.tab(0);
			app.edt(() -> ((JComboBox) app.get(MW, "comboEndian")).setSelectedIndex(order));
			assertEquals(order, settings.endian);
			// false opens the file as the Hex button does, and the hex view takes the byte order
			// set in the browser.
			app.open(plain, false);
			assertEquals(order, ((JComboBox) app.get("tabs.hexWindow", "comboEndian")).getSelectedIndex());
		}
	}

	@Test
	void aboutOpensAndExitEndsTheProgram() throws Exception {
		final JFrame frame = (JFrame) app.window(MW);
		// Item 0 of menu 2, the Help menu, opens the about window.
		app.edt(() -> frame.getJMenuBar().getMenu(2).getItem(0).doClick());
		assertTrue(app.window("main.aboutWindow").isShowing());
		app.edt(() -> app.window("main.aboutWindow").dispose());

		// Runs the class exitRun in a separate JVM on the same class path, so ending the process
		// there leaves this test run alive; its output goes to exitRun.log.
		Process run = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "exitRun")
				.redirectErrorStream(true).redirectOutput(new File("exitRun.log")).start();
		// Fails if that process has not ended within 60 seconds, and an exit value of 0 is
		// expected.
		assertTrue(run.waitFor(60, TimeUnit.SECONDS), "the program kept running after Exit");
		assertEquals(0, run.exitValue());
	}

}
