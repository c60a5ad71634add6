package main;

import common.icon;

import formats.fileLoad;
import formats.filePath;
import formats.fileType;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import tabs.graphicWindow;
import tabs.hexWindow;
import tabs.modelWindow;
import tabs.treeWindow;

/**
 * Keeps one record {viewType, data, save} per opened tab; main tab k (k > 0) is tabData[k-1].
 * Each view class has one shared panel, which is moved into the holder of the tab shown.
 */
public class loader {

	private static filePath fp;

	public static Object[] tabData = new Object[0];

	private static JPanel hexView, treeView, modelView, graphicView;

	/**
	 * Creates the shared views before any tab is opened.
	 */
	public static void startCache() {
		hexView = new hexWindow();
		treeView = new treeWindow();
		modelView = new modelWindow();
		graphicView = new graphicWindow();
	}

	/**
	 * Called when the model view resets; the views keep nothing between files that needs
	 * dropping here.
	 */
	public static void clearCache() {
	}

	public static void addData(Object[] record) {
		// Record t must stay with tab t+1, so records are only ever appended.
		Object[] temp = new Object[tabData.length + 1];
		System.arraycopy(tabData, 0, temp, 0, tabData.length);
		temp[tabData.length] = record;
		tabData = temp;
	}

	/**
	 * Adds a tab for the record added last, with the icon loaded last, and shows it.
	 */
	public static void addTab(String name, String viewType) {
		JPanel holder = new JPanel(new BorderLayout());
		// The icon is whatever icon.image holds, so the caller loads the tab's icon first.
		mainWindow.tabPane.addTab(name, icon.image, holder);
		mainWindow.tabPane.setSelectedComponent(holder);
	}

	/**
	 * Whether a view of this program shows files of this view type.
	 */
	public static boolean hasView(String viewType) {
		return viewType.equals("archive") || viewType.equals("iso") || viewType.equals("model") || viewType.equals("texture")
				|| isGraphic(viewType);
	}

	private static boolean isGraphic(String viewType) {
		return viewType.equals("palette") || viewType.equals("tile") || viewType.equals("map") || viewType.equals("cell")
				|| viewType.equals("ani") || viewType.equals("graphic");
	}

	/**
	 * Moves the view of tab t's type into its holder and loads the tab's record into it.
	 */
	public static void checkTab(int t) {
		String viewType = (String) ((Object[]) tabData[t])[0];
		// Tab 0 has no record, so record t belongs to tab t+1.
		JPanel holder = (JPanel) mainWindow.tabPane.getComponentAt(t + 1);
		if (viewType.equals("archive") || viewType.equals("iso")) {
			show(holder, treeView);
			treeWindow.reload(t);
		} else if (viewType.equals("model") || viewType.equals("texture")) {
			show(holder, modelView);
			modelWindow.reload(t);
		} else if (isGraphic(viewType)) {
			show(holder, graphicView);
			graphicWindow.reload(t);
		} else {
			show(holder, hexView);
			hexWindow.reload(t);
		}
	}

	/**
	 * Lays the view out in the holder at once, so it has its size when it loads the tab.
	 */
	private static void show(JPanel holder, JPanel view) {
		// A component has one parent, so adding the view here takes it out of its previous holder.
		holder.add(view, BorderLayout.CENTER);
		mainWindow.tabPane.validate();
		holder.repaint();
	}

	/**
	 * Opens a file of the browser, a checkFile record {path, id, size, comp, endian}, as
	 * treeWindow.openFile does: with open, in the view of its type; otherwise, or when there is no
	 * view for it or its reader gives no data, as bytes in the hex view. An empty file opens
	 * nothing.
	 */
	public static void loadFile(Object[] rec, boolean open) {
		String[] path = (String[]) rec[0];
		String type = (String) rec[1];
		String name = fp.getName(path);
		String format = fileType.getType(type);
		// A type with a view whose reader gives no data falls through to the hex view.
		if (open && hasView(format)) {
			new fileLoad(path, type);
			if (fileLoad.data != null) {
				addData(new Object[]{format, fileLoad.data, null});
				addTab(name, format);
				return;
			}
		}
		// rec[2] must be a Long. An empty file opens no tab.
		if ((Long) rec[2] > 0) {
			// Loads the hex icon, which addTab takes from icon.image.
			new icon("main.hex");
			addData(new Object[]{"hex", path, null});
			addTab(name, "hex");
		}
	}

}
