/*
 * Builds the main window of a file browser: a folder tree, a combo box of saved folders, a list of
 * the files in the chosen folder and an info list for the selected file, with buttons that pass
 * the selected file to loader. main creates the frame on the event thread, and the constructor
 * lays out the widgets. init runs when the window opens; it loads settings and plug-ins, then
 * refresh fills the tree and the combo box from them. Nearly all state is static and shared, and
 * settings.folder is the hub: browse and load turn it into the file list, load calls setSelect,
 * and setSelect rebuilds listData through addInfo. The combo handler sets settings.folder and
 * calls setDefaultPath, which selects a tree row. The tree's selection handler then writes
 * settings.folder back and calls browse, so each path re-runs the others.
 */
package main;

import common.calType;
import common.dataParser;
import common.fileFilter;
import common.global;
import common.xmlLoader;

import formats.filePath;
import formats.fileType;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.filechooser.FileSystemView;

import plugin.pluginWindow;

import renders.infoRend;
import renders.listRend;
import renders.previewRend;
import renders.treeRend;

/**
 * One frame whose widgets are mostly static, so the public static methods such as status, load and
 * setSelect work without an instance; window holds the frame for the static methods that need it.
 */
public class mainWindow extends javax.swing.JFrame {

	/**
	 * fp reads name, type, size, compression and byte order from the path array in each file-list
	 * row; pa formats hex, and refresh sets its order flag from settings.endian.
	 */
	private static filePath fp;
	private static dataParser pa;

	private static settings props;
	private static folderChooser browser;
	private static JFrame window;
	/**
	 * The folder last passed to load, possibly null; the Refresh button and a return to the first
	 * tab reload it.
	 */
	private static File lastDir;


	private static void msg(Object data) {
		System.out.println("" + data);
	}

	private static String hex(Object data, int size) {
		return "0x" + pa.toHex(data, size);
	}

	/**
	 * Index of the last selected file, so that a reload keeps the same row selected; load resets
	 * it to 0 when the new list is shorter.
	 */
	private static int lastSelect = 0;
	/**
	 * Rows of the info list, each a {label, value} pair; setSelect empties it and addInfo appends
	 * to it.
	 */
	private static Object[] listData;

	/**
	 * Whether the plug-in dialog follows this window; the Window menu sets it, and hide records
	 * whether the dialog was visible when the window was minimised.
	 */
	public static boolean showPlugin = false;
	private static javax.swing.JDialog pluginDialog;
	/**
	 * Smallest size that resize allows; its width matches the 896 given to the content in the
	 * layout.
	 */
	private static java.awt.Dimension windowSize = new java.awt.Dimension(896, 649);


	private static javax.swing.JButton buttonAdd;
	private static javax.swing.JButton buttonHex;
	private static javax.swing.JButton buttonOpen;
	private javax.swing.JButton buttonRefresh;
	private static javax.swing.JButton buttonRemove;
	private static javax.swing.JButton buttonSelect;
	private static javax.swing.JCheckBox checkAuto;
	private static javax.swing.JComboBox comboEndian;
	private static javax.swing.JComboBox comboFolders;
	private javax.swing.JMenuItem itemAbout;
	private javax.swing.JMenuItem itemExit;
	private javax.swing.JMenuItem itemPlugin;
	private static javax.swing.JList listFiles;
	private static javax.swing.JList listInfo;
	private static javax.swing.JMenuBar menuBar;
	private javax.swing.JMenu menuFile;
	private javax.swing.JMenu menuHelp;
	private javax.swing.JMenu menuWindow;
	private static javax.swing.JPanel panelActions;
	private javax.swing.JPanel panelFolders;
	private static javax.swing.JPanel panelPreview;
	private static javax.swing.JScrollPane scrollFiles;
	private static javax.swing.JScrollPane scrollFolders;
	private static javax.swing.JScrollPane scrollInfo;
	private javax.swing.JSplitPane splitBrowser;
	private javax.swing.JSplitPane splitFolder;
	private javax.swing.JSplitPane splitPreview;
	private static javax.swing.JPanel statusBar;
	public static javax.swing.JTabbedPane tabPane;
	private static javax.swing.JPanel tabPanel;
	private static javax.swing.JTextField textMessage;
	private static javax.swing.JTree treeFolders;



	/**
	 * window is set first because the static methods, resize among them, read it; init is not
	 * called here but runs from windowOpened, after initComponents has built every widget it
	 * touches.
	 */
	public mainWindow() {
		window = this;
		
		setLocation(120, 100);
		new global(window);
		initComponents();
	}
	
	/**
	 * Clamps each side to windowSize on its own. For example 800 by 700 becomes 896 by 700 and is
	 * applied. The setSize call fires componentResized again, but the size is then no longer too
	 * small, so redraw stays false and the calls stop.
	 */
	private static void resize() {
		java.awt.Dimension size = window.getSize();
		boolean redraw = false;

		if (size.width < windowSize.width) {
			size.width = windowSize.width;
			redraw = true;
		}

		if (size.height < windowSize.height) {
			size.height = windowSize.height;
			redraw = true;
		}

		if (redraw) {
			window.setSize(size);
			window.repaint();
		}
	}

	/**
	 * settings.load must come before refresh, because refresh reads autoDecomp, endian, folder and
	 * folders. The plug-in dialog is created last, and hide and show only touch it once showPlugin
	 * has been set.
	 */
	private static void init() {

		settings.load();
		xmlLoader.loadPlugins();
		refresh();
		loader.startCache();

		pluginDialog = new pluginWindow(window);

	}

	/**
	 * Every message goes to the single status field; box has no effect here.
	 */
	public static void status(Object info, int box) {
		textMessage.setText("" + info);
	}

	/**
	 * "Desktop" is a tree label rather than a path, so it is mapped to the home directory that
	 * FileSystemView reports. A folder that does not exist only empties the file list; the info
	 * list and lastDir keep their old values.
	 */
	public static void browse() {
		File dir = new File(settings.folder);
		if (settings.folder.equals("Desktop")) {
			FileSystemView filesys = FileSystemView.getFileSystemView();
			dir = filesys.getHomeDirectory();
		}

		if (dir.exists()) {
			load(dir);
		} else {
			listFiles.setListData(new Object[0]);
		}
	}

	/**
	 * Reinstalls the info renderer on each call. Each column row gives a number, a key, a heading
	 * and a flag, in the same shape as the file-list columns in refresh.
	 */
	public static void load(File folder) {

		Object[][] columns = {
				{80, "type", "Type", true},
				{1024, "info", "Info", true}
			};

		listInfo.setCellRenderer(new infoRend(scrollInfo, listInfo, columns, 16));

		// File.listFiles returns null when the folder is not a readable directory. In that case,
		// and for a null folder, the lists keep their old rows, but lastDir is still updated
		// below.
		if (folder != null) {
			File files[] = folder.listFiles(new fileFilter("files"));

			if (files != null) {
				Object[] list = new Object[files.length];
				for (int i = 0; i < list.length; i++) {
					list[i] = fp.checkFile(files[i]);
				}
				listFiles.setListData(list);

				// For example, with lastSelect at 7 after a reload that finds 5 files, the first
				// file is selected instead.
				if (lastSelect >= list.length) {
					lastSelect = 0;
				}
				listFiles.setSelectedIndex(lastSelect);

				setSelect(lastSelect);
			}
		}

		// Recorded even when null or unlistable, so a later Refresh tries the same folder again.
		lastDir = folder;

	}

	/**
	 * Fills the widgets from settings; the endian combo lists Big Endian first, so index 0 sets
	 * pa.order to true.
	 */
	public static void refresh() {
		checkAuto.setSelected(settings.autoDecomp);
		comboEndian.setSelectedIndex(settings.endian);
		pa.order = settings.endian == 0;

		Object[][] cols = {
				{250, "loc", "Name", true},
				{125, "type", "Type", false},
				{75, "size", "Size", false},
				{100, "comp", "Compression", false},
				{75, "endian", "Byte Order", false}
			};
		listFiles.setCellRenderer(new listRend(scrollFiles, listFiles, cols, null));

		listFiles.addMouseListener(listRend.listMouse());


		// The tree is rebuilt from a new "Desktop" root on each refresh, with browser.getRoots as
		// its single child; setDefaultPath then needs this model in place to walk it.
		treeFolders.setCellRenderer(new treeRend());

		browser.model = new javax.swing.tree.DefaultMutableTreeNode("Desktop");
		browser.model.add(browser.getRoots());
		
		treeFolders.setModel(new javax.swing.tree.DefaultTreeModel(browser.model));
		setDefaultPath();

		setFolderList();
	}

	/**
	 * Each file-list element is an Object[] whose first slot holds the String[] path that the fp
	 * getters read, and global.selectFile receives that path. An index past the end falls back to
	 * 0: asking for 3 with 2 files shows file 0. With an empty list the info list is cleared, and
	 * lastSelect becomes 0.
	 */
	public static void setSelect(int select) {
		listData = new Object[0];

		if (select >= listFiles.getModel().getSize()) {
			select = 0;
		}

		if (listFiles.getModel().getSize() > 0) {
			Object[] data = (Object[])listFiles.getModel().getElementAt(select);

			String[] path = (String[])data[0];
			global.selectFile = path;
			String name = fp.getName(path);
			String type = fp.getType(path);
			fp.getOffset(path);
			long size = fp.getSize(path);
			String comp = fp.getComp(path);
			long fsize = fp.getFullSize(path);
			String endian = fp.getEndian(path);

			String treeType = fileType.getMime(type);
			String treeSize = calType.fileSize(size);
			// A non-empty compression name marks a compressed file; the unpacked size from
			// getFullSize is then added to the size text.
			String isComp = "No";
			if (!comp.equals("")) {
				isComp = "Yes (" + comp + ")";
				treeSize += " (" + calType.fileSize(fsize) + " Unpacked)";
			}

			// Only the exact strings "BE" and "LE" are named; any other value, including an empty
			// one, reads "(Not Specified)".
			String sendian = "(Not Specified)";
			if (endian.equals("BE")) {
				sendian = "Big Endian";
			}
			if (endian.equals("LE")) {
				sendian = "Little Endian";
			}

			addInfo("Filename", name);
			// A zero-size file shows just its name and an error row, without type, size,
			// compression or byte order.
			if (size > 0) {
				addInfo("Type", treeType);
				addInfo("Size", treeSize);
				addInfo("Compressed", isComp);
				addInfo("Byte Order", sendian);

			} else {
				addInfo("Error", "Zero Size File");
			}

		}
		listInfo.setListData(listData);

		lastSelect = select;
		// The plug-in editor shows the plug-in over the file selected.
		if (showPlugin) pluginWindow.refresh();
	}

	/**
	 * Grows listData by one slot per call by copying into a new array, so rows keep the order of
	 * the calls; setSelect empties it first.
	 */
	private static void addInfo(String type, String info) {
		Object[] data = {type, info};
		if (listData.length == 0) {
			listData = new Object[]{data};
		} else {
			Object[] temp = new Object[listData.length + 1];
			System.arraycopy(listData, 0, temp, 0, listData.length);
			temp[temp.length - 1] = data;
			listData = temp;
		}
	}

	/**
	 * Turns settings.folder into the chain of tree node labels from drive down to the folder, then
	 * walks the tree to select it. For "C:\a\b" the separator count gives 3 slots, filled
	 * backwards as "\C:\a\b", "\C:\a" and finally "C:" which becomes "C:\". Every level but the
	 * drive carries a leading backslash, matching the labels that the tree selection handler
	 * strips again. A path of a host whose separator is "/" splits on that, and "/home/a" gives
	 * "/", "\/home" and "\/home/a".
	 */
	public static void setDefaultPath() {
		String name = settings.folder;
		// A backslash anywhere wins, so a Windows-style path splits on it on any host; otherwise
		// the platform separator is used.
		String sep = name.contains("\\") ? "\\" : File.separator;
		if (name.contains(sep)) {
			//count separators for array size
			int count = 1;

			// count is the number of separators plus one: "C:\a\b" has two separators, so count is
			// 3.
			for (int i = 0; i < name.length(); i++) {
				if (name.substring(i, i + 1).equals(sep)) count++;
			}

			String[] folders = new String[count];

			//add folder names backwards
			for (int i = count - 1; i > -1; i--) {
				folders[i] = name;
				// Only the drive level ends in ":", and only there is a backslash appended.
				if (name.endsWith(":")) {
					folders[i] = name + "\\";
				}

				if (name.contains(sep)) {
					folders[i] = "\\" + name;
					name = name.substring(0, name.lastIndexOf(sep));
				}
			}
			// A path from the root "/" leaves nothing before its first separator.
			if (folders[0].isEmpty()) folders[0] = sep;

			//descend folder tree
			loadPath(new int[folders.length], 0, folders);

		} else {
			//set selection to Desktop/Root
			javax.swing.tree.TreePath newPath = treeFolders.getPathForRow(1);
			// Row 1 is the first child of the "Desktop" root; it is expanded so that its children
			// show, and then row 0, the root, is selected. That selection reaches the tree
			// selection handler, which browses the home folder.
			treeFolders.expandPath(newPath);
			treeFolders.setSelectionRow(0);
		}
	}

	/**
	 * num holds the child index chosen at each level and pos the level being matched. Each call
	 * starts again from the root's first child and expands every chosen node, because rows shift
	 * as nodes expand. With folders {"C:\", "\C:\a", "\C:\a\b"}, the first call finds "C:\" as
	 * child i and stores num[0]=i, the second finds "\C:\a" under it, and the third selects the
	 * row of "\C:\a\b".
	 */
	public static void loadPath(int[] num, int pos, String[] folders) {
		javax.swing.tree.TreeNode child = browser.model.getFirstChild();
		//set to root
		int row = 1;
		// Row 1 is the first child of the root; expanding it gives its children rows, which level
		// 0 of folders is matched against.
		treeFolders.expandRow(row);


		//expand nodes to reach current node
		for (int i = 0; i < pos; i++) {
			child = child.getChildAt(num[i]);
			// The row is looked up from the node on every pass, because expanding an earlier node
			// pushes later rows down.
			row = rowOf(child);

			treeFolders.expandRow(row);
		}

		//find the matching child and descend into it, or select it at the last level
		if (pos < folders.length - 1) {
			// On a match the walk recurses one level deeper and ends here, so later siblings with
			// the same label are ignored.
			for (int i = 0; i < child.getChildCount(); i++) {
				if (child.getChildAt(i).toString().equals(folders[pos])) {
					num[pos] = i;

					pos++;loadPath(num, pos, folders);

					return;
				}
			}
		} else {
			// Last level: the row of the matching child.
			for (int i = 0; i < child.getChildCount(); i++) {
				if (child.getChildAt(i).toString().equals(folders[pos])) {

					// When several children share the label, the loop keeps going, so the last
					// match decides the row.
					row = rowOf(child.getChildAt(i));
				}
			}
		}
		// If no child matches, at any level, the parent row itself is selected.
		treeFolders.setSelectionRow(row);
	}

	/** The row a node shows at; earlier siblings may be expanded. */
	private static int rowOf(javax.swing.tree.TreeNode node) {
		return treeFolders.getRowForPath(new javax.swing.tree.TreePath(((javax.swing.tree.DefaultMutableTreeNode) node).getPath()));
	}

	/**
	 * "Desktop" is always entry 0, with the saved folders after it, so a combo index is one more
	 * than the matching settings.folders index; addFolder and removeFolder depend on that offset.
	 * If settings.folder matches no entry, Desktop is selected; if several match, the last one is.
	 */
	public static void setFolderList() {
		String[] folders = {"Desktop"};
		String[] nfolders;
		if (settings.folders != null) {
			nfolders = new String[settings.folders.length + 1];
			nfolders[0] = "Desktop";
			System.arraycopy(settings.folders, 0, nfolders, 1, settings.folders.length);
			folders = nfolders;
		}

		comboFolders.setModel(new javax.swing.DefaultComboBoxModel(folders));

		int pos = 0;
		for (int i = 0; i < folders.length; i++) {
			if (folders[i].equals(settings.folder)) {
				pos = i;
			}
		}
		// When this changes the selection, the combo fires its item listener, so setFolder runs
		// and calls setDefaultPath.
		comboFolders.setSelectedIndex(pos);

		// Desktop cannot be removed, so Remove is enabled only for the saved entries.
		if (comboFolders.getSelectedIndex() == 0) {
			buttonRemove.setEnabled(false);
		} else {
			buttonRemove.setEnabled(true);
		}
	}

	/**
	 * settings.folders is read without a null check here, so it must hold an array, which may be
	 * empty. A folder already saved is only selected again, at its index plus one for the Desktop
	 * entry: with folders {"D:\x"} and folder "D:\x", combo index 1 is chosen.
	 */
	public static void addFolder() {
		boolean add = true;
		String[] nfolders;
		int select = 0;

		for (int i = 0; i < settings.folders.length; i++) {
			if (settings.folders[i].equals(settings.folder)) {
				select = i;
				add = false;
			}
		}

		// A new folder is appended, saved, and the combo rebuilt; its entry, now last, is then
		// selected.
		if (add) {
			nfolders = new String[settings.folders.length + 1];
			System.arraycopy(settings.folders, 0, nfolders, 0, settings.folders.length);
			nfolders[nfolders.length - 1] = settings.folder;

			settings.folders = nfolders;
			settings.save();
			setFolderList();
			comboFolders.setSelectedIndex(comboFolders.getItemCount() - 1);
		} else {
			comboFolders.setSelectedIndex(select + 1);
		}
	}

	/**
	 * Needs a saved folder selected, at combo index 1 or more, which the disabled Remove button at
	 * index 0 ensures. The entry at combo index minus one is skipped: combo index 2 drops
	 * settings.folders[1].
	 */
	public static void removeFolder() {
		String[] nfolders = new String[settings.folders.length - 1];

		int pos = 0;
		for (int i = 0; i < settings.folders.length; i++) {
			if (i != comboFolders.getSelectedIndex() - 1) {
				nfolders[pos] = settings.folders[i];
				pos++;
			}
		}

		settings.folders = nfolders;
		settings.save();
		// settings.folder is not changed here, so if it no longer matches an entry, setFolderList
		// falls back to Desktop.
		setFolderList();
	}




	/**
	 * Creates every widget, wires its listener to one of the handler methods below, and nests them
	 * in group layouts: folder combo on top, then tree | (file list / (info list | preview)), then
	 * actions and options, with the status bar under the tabs.
	 */
	private void initComponents() {

		tabPane = new javax.swing.JTabbedPane();
		tabPanel = new javax.swing.JPanel();
		panelFolders = new javax.swing.JPanel();
		comboFolders = new javax.swing.JComboBox();
		buttonAdd = new javax.swing.JButton();
		buttonRemove = new javax.swing.JButton();
		splitBrowser = new javax.swing.JSplitPane();
		scrollFolders = new javax.swing.JScrollPane();
		treeFolders = new javax.swing.JTree();
		splitFolder = new javax.swing.JSplitPane();
		scrollFiles = new javax.swing.JScrollPane();
		listFiles = new javax.swing.JList();
		splitPreview = new javax.swing.JSplitPane();
		scrollInfo = new javax.swing.JScrollPane();
		listInfo = new javax.swing.JList();
		panelPreview = new previewRend();
		panelActions = new javax.swing.JPanel();
		buttonOpen = new javax.swing.JButton();
		buttonHex = new javax.swing.JButton();
		buttonSelect = new javax.swing.JButton();
		buttonRefresh = new javax.swing.JButton();
		checkAuto = new javax.swing.JCheckBox();
		comboEndian = new javax.swing.JComboBox();
		statusBar = new javax.swing.JPanel();
		textMessage = new javax.swing.JTextField();
		menuBar = new javax.swing.JMenuBar();
		menuFile = new javax.swing.JMenu();
		itemExit = new javax.swing.JMenuItem();
		menuWindow = new javax.swing.JMenu();
		itemPlugin = new javax.swing.JMenuItem();
		menuHelp = new javax.swing.JMenu();
		itemAbout = new javax.swing.JMenuItem();

		// Closing the window ends the program, as the Exit menu item does.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("main/Bundle"); // NOI18N
		setTitle(bundle.getString("mainWindow.title")); // NOI18N
		// Each time the window regains focus, bringToFront refreshes the plug-in editor if it is
		// shown.
		addWindowFocusListener(new java.awt.event.WindowFocusListener() {
			public void windowGainedFocus(java.awt.event.WindowEvent evt) {
				bringToFront(evt);
			}
			public void windowLostFocus(java.awt.event.WindowEvent evt) {
			}
		});
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowDeiconified(java.awt.event.WindowEvent evt) {
				show(evt);
			}
			public void windowIconified(java.awt.event.WindowEvent evt) {
				hide(evt);
			}
			// Opening the window runs init, so the tree, combo and file list are filled only once
			// the frame is first shown.
			public void windowOpened(java.awt.event.WindowEvent evt) {
				initWindow(evt);
			}
		});
		addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentResized(java.awt.event.ComponentEvent evt) {
				resizeWindow(evt);
			}
		});

		tabPane.setTabLayoutPolicy(javax.swing.JTabbedPane.SCROLL_TAB_LAYOUT);
		tabPane.setMaximumSize(null);
		tabPane.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				swapTab(evt);
			}
		});

		comboFolders.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Desktop" }));
		// The item listener receives both the DESELECTED event of the old entry and the SELECTED
		// event of the new one; setFolder handles both.
		comboFolders.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				setFolder(evt);
			}
		});

		buttonAdd.setText(bundle.getString("mainWindow.buttonAdd.text")); // NOI18N
		buttonAdd.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				addLocation(evt);
			}
		});

		buttonRemove.setText(bundle.getString("mainWindow.buttonRemove.text")); // NOI18N
		buttonRemove.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				removeLocation(evt);
			}
		});

		javax.swing.GroupLayout panelFoldersLayout = new javax.swing.GroupLayout(panelFolders);
		panelFolders.setLayout(panelFoldersLayout);
		panelFoldersLayout.setHorizontalGroup(
			panelFoldersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, panelFoldersLayout.createSequentialGroup()
				.addComponent(comboFolders, 0, 699, Short.MAX_VALUE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(buttonAdd, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(buttonRemove, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE))
		);
		panelFoldersLayout.setVerticalGroup(
			panelFoldersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(panelFoldersLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
				.addComponent(comboFolders, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addComponent(buttonRemove)
				.addComponent(buttonAdd))
		);

		splitBrowser.setBorder(null);
		splitBrowser.setDividerLocation(200);
		splitBrowser.setMaximumSize(null);

		scrollFolders.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 1, 1, new java.awt.Color(105, 105, 105)));

		treeFolders.addTreeExpansionListener(new javax.swing.event.TreeExpansionListener() {
			public void treeCollapsed(javax.swing.event.TreeExpansionEvent evt) {
			}
			public void treeExpanded(javax.swing.event.TreeExpansionEvent evt) {
				checkExpand(evt);
			}
		});
		treeFolders.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
			public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
				setSelect(evt);
			}
		});
		scrollFolders.setViewportView(treeFolders);

		splitBrowser.setLeftComponent(scrollFolders);

		splitFolder.setBorder(null);
		splitFolder.setDividerLocation(240);
		splitFolder.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
		// Almost all extra height goes to the file list, leaving the info and preview split its
		// divider height.
		splitFolder.setResizeWeight(0.98);

		scrollFiles.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 1, 1, new java.awt.Color(105, 105, 105)));

		// setSelect casts each element of this list to Object[], so it may only run once load has
		// replaced this string model.
		listFiles.setModel(new javax.swing.AbstractListModel() {
			String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
			public int getSize() { return strings.length; }
			public Object getElementAt(int i) { return strings[i]; }
		});
		scrollFiles.setViewportView(listFiles);

		splitFolder.setTopComponent(scrollFiles);

		splitPreview.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 1, new java.awt.Color(105, 105, 105)));
		splitPreview.setDividerLocation(240);
		splitPreview.setResizeWeight(0.5);

		scrollInfo.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 0, 1, new java.awt.Color(105, 105, 105)));
		// With both scroll bars off, info rows that do not fit are cut off rather than scrolled.
		scrollInfo.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollInfo.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

		listInfo.setModel(new javax.swing.AbstractListModel() {
			String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
			public int getSize() { return strings.length; }
			public Object getElementAt(int i) { return strings[i]; }
		});
		listInfo.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		scrollInfo.setViewportView(listInfo);

		splitPreview.setLeftComponent(scrollInfo);

		panelPreview.setBackground(new java.awt.Color(227, 227, 227));
		panelPreview.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 0, 0, new java.awt.Color(105, 105, 105)));

		javax.swing.GroupLayout panelPreviewLayout = new javax.swing.GroupLayout(panelPreview);
		panelPreview.setLayout(panelPreviewLayout);
		panelPreviewLayout.setHorizontalGroup(
			panelPreviewLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGap(0, 384, Short.MAX_VALUE)
		);
		panelPreviewLayout.setVerticalGroup(
			panelPreviewLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGap(0, 130, Short.MAX_VALUE)
		);

		splitPreview.setRightComponent(panelPreview);

		splitFolder.setBottomComponent(splitPreview);

		splitBrowser.setRightComponent(splitFolder);

		buttonOpen.setText(bundle.getString("mainWindow.buttonOpen.text")); // NOI18N
		buttonOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				buttonOpenActionPerformed(evt);
			}
		});

		buttonHex.setText(bundle.getString("mainWindow.buttonHex.text")); // NOI18N
		buttonHex.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				buttonHexActionPerformed(evt);
			}
		});

		buttonSelect.setText(bundle.getString("mainWindow.buttonSelect.text")); // NOI18N

		buttonRefresh.setText(bundle.getString("mainWindow.buttonRefresh.text")); // NOI18N
		buttonRefresh.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				buttonRefreshActionPerformed(evt);
			}
		});

		javax.swing.GroupLayout panelActionsLayout = new javax.swing.GroupLayout(panelActions);
		panelActions.setLayout(panelActionsLayout);
		panelActionsLayout.setHorizontalGroup(
			panelActionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(panelActionsLayout.createSequentialGroup()
				.addComponent(buttonOpen, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(buttonHex, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(buttonSelect, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 339, Short.MAX_VALUE)
				.addComponent(buttonRefresh, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE))
		);
		panelActionsLayout.setVerticalGroup(
			panelActionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(panelActionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
				.addComponent(buttonOpen)
				.addComponent(buttonHex)
				.addComponent(buttonSelect)
				.addComponent(buttonRefresh))
		);

		checkAuto.setText(bundle.getString("mainWindow.checkAuto.text")); // NOI18N
		checkAuto.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				edit(evt);
			}
		});

		// The item order gives the index stored in settings.endian, and refresh maps index 0 to
		// pa.order true.
		comboEndian.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Big Endian", "Little Endian" }));
		comboEndian.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				editEndian(evt);
			}
		});

		javax.swing.GroupLayout tabPanelLayout = new javax.swing.GroupLayout(tabPanel);
		tabPanel.setLayout(tabPanelLayout);
		tabPanelLayout.setHorizontalGroup(
			tabPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, tabPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(tabPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
					.addComponent(splitBrowser, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 871, Short.MAX_VALUE)
					.addComponent(panelFolders, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addGroup(javax.swing.GroupLayout.Alignment.LEADING, tabPanelLayout.createSequentialGroup()
						.addComponent(panelActions, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(comboEndian, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(checkAuto)))
				.addContainerGap())
		);
		tabPanelLayout.setVerticalGroup(
			tabPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, tabPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(panelFolders, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(splitBrowser, javax.swing.GroupLayout.DEFAULT_SIZE, 474, Short.MAX_VALUE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(tabPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
					.addComponent(panelActions, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addGroup(tabPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
						.addComponent(checkAuto)
						.addComponent(comboEndian, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
				.addContainerGap())
		);

		// The browser is tab 0; swapTab passes every other tab to loader with its index reduced by
		// one.
		tabPane.addTab(bundle.getString("mainWindow.tabPanel.TabConstraints.tabTitle"), new javax.swing.ImageIcon(getClass().getResource("/icons/browser.png")), tabPanel); // NOI18N

		statusBar.setPreferredSize(new java.awt.Dimension(640, 480));

		textMessage.setBackground(new java.awt.Color(227, 227, 227));
		textMessage.setEditable(false);
		textMessage.setText(bundle.getString("mainWindow.textMessage.text")); // NOI18N

		javax.swing.GroupLayout statusBarLayout = new javax.swing.GroupLayout(statusBar);
		statusBar.setLayout(statusBarLayout);
		statusBarLayout.setHorizontalGroup(
			statusBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(statusBarLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(textMessage, javax.swing.GroupLayout.DEFAULT_SIZE, 876, Short.MAX_VALUE)
				.addContainerGap())
		);
		statusBarLayout.setVerticalGroup(
			statusBarLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(statusBarLayout.createSequentialGroup()
				.addComponent(textMessage, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		menuFile.setText(bundle.getString("mainWindow.menuFile.text")); // NOI18N

		itemExit.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/gui_common/check_bad.png"))); // NOI18N
		itemExit.setText(bundle.getString("mainWindow.itemExit.text")); // NOI18N
		itemExit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				actionExit(evt);
			}
		});
		menuFile.add(itemExit);

		menuBar.add(menuFile);

		menuWindow.setText(bundle.getString("mainWindow.menuWindow.text")); // NOI18N

		itemPlugin.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/ico_file/plugin.png"))); // NOI18N
		itemPlugin.setText(bundle.getString("mainWindow.itemPlugin.text")); // NOI18N
		itemPlugin.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				showPluginEditor(evt);
			}
		});
		menuWindow.add(itemPlugin);

		menuBar.add(menuWindow);

		menuHelp.setText(bundle.getString("mainWindow.menuHelp.text")); // NOI18N

		itemAbout.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/help.png"))); // NOI18N
		itemAbout.setText(bundle.getString("mainWindow.itemAbout.text")); // NOI18N
		itemAbout.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				actionAbout(evt);
			}
		});
		menuHelp.add(itemAbout);

		menuBar.add(menuHelp);

		setJMenuBar(menuBar);

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addComponent(statusBar, javax.swing.GroupLayout.DEFAULT_SIZE, 896, Short.MAX_VALUE)
			.addComponent(tabPane, javax.swing.GroupLayout.DEFAULT_SIZE, 896, Short.MAX_VALUE)
		);
		// The status bar is pinned to a height of 31 below the tabs, whatever its preferred size
		// of 640 by 480.
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
				.addComponent(tabPane, javax.swing.GroupLayout.DEFAULT_SIZE, 584, Short.MAX_VALUE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(statusBar, javax.swing.GroupLayout.PREFERRED_SIZE, 31, javax.swing.GroupLayout.PREFERRED_SIZE))
		);

		// pack sizes the frame from the preferred sizes above, which resize then keeps as the
		// minimum.
		pack();
	}// </editor-fold>//GEN-END:initComponents

	private void actionExit(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionExit
		// Ends the program as closing the window does; the plug-in dialogs would keep it alive.
		System.exit(0);
	}//GEN-LAST:event_actionExit

	private void actionAbout(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_actionAbout
		new aboutWindow();
	}//GEN-LAST:event_actionAbout

	/**
	 * The row right after the expanded node is its first child. If that child reads "?",
	 * browser.setChild is given its path and a path-length array, and the model is replaced.
	 * Replacing the model collapses the tree, so the node is expanded again, and its parent too if
	 * the node is not visible. The re-expansion fires this method again, which stops unless the
	 * first child still reads "?".
	 */
	private void checkExpand(javax.swing.event.TreeExpansionEvent evt) {//GEN-FIRST:event_checkExpand
		int row = treeFolders.getRowForPath(evt.getPath());
		javax.swing.tree.TreePath subPath = treeFolders.getPathForRow(row + 1);
		int[] numPath = new int[subPath.getPathCount()-1];

		String sub = subPath.getLastPathComponent().toString();
		if (sub.equals("?")) {
			browser.treeDepth = 0;
			browser.setChild(subPath, numPath);

			treeFolders.setModel(new javax.swing.tree.DefaultTreeModel(browser.model));

			javax.swing.tree.TreePath exPath = subPath.getParentPath();
			treeFolders.expandPath(subPath.getParentPath());
			if (!treeFolders.isVisible(exPath)) {
				treeFolders.expandPath(exPath.getParentPath());
			}
		}
	}//GEN-LAST:event_checkExpand

	/**
	 * Maps a tree selection back to settings.folder by stripping the one leading backslash that
	 * setDefaultPath adds: "\C:\a" becomes "C:\a". "Drives" selects nothing and leaves Add
	 * disabled, as does an empty selection. Desktop is browsed but cannot be added.
	 */
	private void setSelect(javax.swing.event.TreeSelectionEvent evt) {//GEN-FIRST:event_setSelect
		browser.selectedPath = evt.getNewLeadSelectionPath();

		buttonAdd.setEnabled(false);
		if (browser.selectedPath != null) {
			String folder = browser.selectedPath.getLastPathComponent().toString();
			if (!folder.equals("Drives")) {
				String newFolder = browser.selectedPath.getLastPathComponent().toString();
				if (newFolder.substring(0, 1).equals("\\")) newFolder = newFolder.substring(1);

				settings.folder = newFolder;
				settings.save();
				browse();

				if (!folder.equals("Desktop")) {
					buttonAdd.setEnabled(true);
				}
			}
		}
	}//GEN-LAST:event_setSelect

	/**
	 * Only the SELECTED event stores and saves the folder, but setDefaultPath runs for the
	 * DESELECTED event too, so a change walks the tree twice.
	 */
	private void setFolder(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_setFolder
		if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED){
			settings.folder = evt.getItem().toString();
			if (settings.folder.equals("Desktop")) {
				buttonRemove.setEnabled(false);
			} else {
				buttonRemove.setEnabled(true);
			}

			settings.save();
		}

		setDefaultPath();
	}//GEN-LAST:event_setFolder

	private void addLocation(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addLocation

		addFolder();
	}//GEN-LAST:event_addLocation

	private void removeLocation(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_removeLocation
		
		removeFolder();
	}//GEN-LAST:event_removeLocation

	/**
	 * The first tab reloads the last folder, so changes made while another tab was open show up on
	 * return.
	 */
	private void swapTab(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_swapTab
		int tab = tabPane.getSelectedIndex();
		if (tab != 0) {
			loader.checkTab(tab - 1);
		} else {
			load(lastDir);
		}
	}//GEN-LAST:event_swapTab

	/**
	 * Opens the selected file with true; the hex button passes false. Both read the selected index
	 * of the file list, and do nothing when no file is selected.
	 */
	private void buttonOpenActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonOpenActionPerformed
		if (listFiles.getSelectedIndex() == -1) return;
		loader.loadFile((Object[])listFiles.getModel().getElementAt(listFiles.getSelectedIndex()), true);
	}//GEN-LAST:event_buttonOpenActionPerformed

	private void resizeWindow(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_resizeWindow
		resize();
	}//GEN-LAST:event_resizeWindow

	private void buttonHexActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonHexActionPerformed
		if (listFiles.getSelectedIndex() == -1) return;
		loader.loadFile((Object[])listFiles.getModel().getElementAt(listFiles.getSelectedIndex()), false);
	}//GEN-LAST:event_buttonHexActionPerformed

	/**
	 * The checkbox is saved at once.
	 */
	private void edit(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_edit
		settings.autoDecomp = checkAuto.isSelected();
		settings.save();
	}//GEN-LAST:event_edit

	private void buttonRefreshActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonRefreshActionPerformed
		load(lastDir);
	}//GEN-LAST:event_buttonRefreshActionPerformed

	/**
	 * Unlike the checkbox, this does not call settings.save: the value is written by the next save
	 * from another handler, and pa.order follows it only on the next refresh.
	 */
	private void editEndian(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editEndian
		settings.endian = comboEndian.getSelectedIndex();
	}//GEN-LAST:event_editEndian

	/**
	 * On minimise, the dialog's position is saved through pluginWindow.saveWindow, and showPlugin
	 * records whether the dialog was open, so that show restores it only in that case.
	 */
	private void hide(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_hide
		if (showPlugin) {
			pluginWindow.saveWindow();
			showPlugin = pluginDialog.isVisible();
			pluginDialog.setVisible(false);
		}
	}//GEN-LAST:event_hide

	private void show(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_show
		if (showPlugin) {
			pluginDialog.setVisible(showPlugin);
			pluginWindow.refresh();
		}
	}//GEN-LAST:event_show

	/**
	 * Only sets the flag and asks pluginWindow to refresh; hide, show and bringToFront consult the
	 * flag from then on.
	 */
	private void showPluginEditor(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_showPluginEditor
		showPlugin = true;
		pluginWindow.refresh();
	}//GEN-LAST:event_showPluginEditor

	private void bringToFront(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_bringToFront
		if (showPlugin) {
			pluginWindow.refresh();
		}
	}//GEN-LAST:event_bringToFront

	private void initWindow(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_initWindow
		init();
	}//GEN-LAST:event_initWindow

	/**
	 * If the system look and feel cannot be set, the exception is dropped and Swing's default is
	 * used; the frame is then created on the event dispatch thread.
	 */
	public static void main(String args[]) {

		try {
			javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {}

		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				new mainWindow().setVisible(true);
			}
		});
	}
}
