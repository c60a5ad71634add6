/*
 * Shows the selected plug-in's data as a tree in a dialog, with a toolbar that opens three
 * companion dialogs: properties, hierarchy and script. The window, its tree and the companion
 * dialogs are held in static fields, so the static saveWindow, reload and refresh act on the most
 * recently built instance, and the constructor must run before any of them. reload picks and loads
 * a plug-in, then refresh shows the window, restores each companion's remembered visibility, reads
 * the file and rebuilds the tree. saveWindow records which companions were visible, hides them,
 * and clears mainWindow.showPlugin.
 */
package plugin;

import common.dataParser;
import common.global;
import common.icon;
import common.pluginReader;
import common.xmlLoader;

import formats.filePath;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultTreeModel;

import main.mainWindow;

import renders.pluginRend;

public class pluginWindow extends JDialog {
	private static xmlLoader xml;
	private static filePath fp;
	private static dataParser pa;
	private static String line = "-----------------------------------";
		
	private static boolean debug = true;
	/**
	 * Prints only while debug is true.
	 */
	private static void msg(Object data){if(debug){System.out.println(""+ data);}}
	private static String hex(Object data, int size){return "0x" + pa.toHex(data, size);}
	private static String sp(Object data, int size){return pa.toDigits(data, size, " " );}
	private static String num(Object data, int size){return pa.toDigits(data, size, "0");}
	
	/**
	 * Set to the instance by the constructor so the static refresh can show it.
	 */
	private static JDialog win;
	private static JDialog editWin;
	private static JDialog hieWin;
	private static JDialog codeWin;
	/**
	 * Remembered visibility of the companion dialogs; saveWindow writes these from the dialogs'
	 * actual state and refresh applies them.
	 */
	private static boolean showEdit = false;
	private static boolean showHierarchy = false;
	private static boolean showCode = false;
	
    public pluginWindow(JFrame parent) {
    	initComponents();
    	// The static methods reach this dialog through win, so it is assigned before any of them
    	// can run.
    	win = this;
    	setIconImage(icon.load("file.plugin").getImage());
    	setLocation(200, 200);
    	treeData.setCellRenderer(new pluginRend());
    	// The hierarchy dialog is created with the properties dialog as its owner.
    	editWin = new pluginDialog(this);
    	hieWin = new hierarchyDialog(editWin);
    	// Places the script dialog just right of this window and below the properties dialog,
    	// spanning both companions in width and filling the rest of this window's height; e.g.
    	// with this window at y 200 and 450 high and the properties dialog 200 high, it starts at
    	// y 411 and is 239 high. It relies on setLocation and on pack in initComponents having
    	// already fixed this window's bounds.
    	codeWin = new codeDialog(getX() + getWidth() + 1, getY() + editWin.getHeight() + 11, editWin.getWidth() + hieWin.getWidth() + 21, getHeight() - editWin.getHeight() - 11);
    }
    
    /**
     * Called on window close and from the Close button; it reads visibility before hiding, so the
     * next refresh can reopen the same companions.
     */
    public static void saveWindow(){
    	showEdit = editWin.isVisible();
    	showHierarchy = hieWin.isVisible();
    	showCode = codeWin.isVisible();
    	editWin.setVisible(false);
    	hieWin.setVisible(false);
    	codeWin.setVisible(false);
    	mainWindow.showPlugin = false;
    }
    
    /**
     * The chosen id is stored on pluginReader before load so the later read in refresh works on
     * that plug-in.
     */
    public static void reload(int pluginId){
    	pluginReader.selectPlugin = pluginId;
    	pluginReader.load(global.selectFile, pluginId);
    	refresh();
    }
    
    /**
     * The companions are shown or hidden from the flags; showProps, showHierarchy and showCode set
     * a flag, while showAll and hideAll change only visibility.
     */
    public static void refresh(){
    	win.setVisible(true);
    	editWin.setVisible(showEdit);
    	hieWin.setVisible(showHierarchy);
    	codeWin.setVisible(showCode);
    	// With no plug-in the editor is empty.
    	if (global.plugins.length == 0) {
    		// A model with a null root leaves the tree with no rows; only the properties dialog is
    		// updated in this branch.
    		treeData.setModel(new DefaultTreeModel(null));
    		pluginDialog.update();
    		return;
    	}
    	pluginReader.read(global.selectFile);
    	update();
    }
    
    /**
     * Rebuilds the tree from pluginReader's model, then lets each companion dialog refresh from
     * the same reader state.
     */
    private static void update(){
    	treeData.setModel(new DefaultTreeModel(pluginReader.treeModel));
    	// Each expansion adds rows below it, so the loop walks a fixed count of tree plus extra
    	// entries plus 3 instead of the live row count; indices past the last row have no path and
    	// are skipped by JTree.
    	int treeSize = pluginReader.tree.length + pluginReader.extra.length + 3;
    	for (int i=0; i<treeSize; i++){
    		treeData.expandRow(i);
    	}
    	pluginDialog.update();
    	hierarchyDialog.update();
    	codeDialog.update();
    }
    
	private void initComponents() {
		
        toolBar = new JToolBar();
        buttonClose = new JButton();
        sep1 = new JToolBar.Separator();
        buttonImport = new JButton();
        buttonExport = new JButton();
        sep2 = new JToolBar.Separator();
        buttonShowAll = new JButton();
        buttonHideAll = new JButton();
        buttonProperties = new JButton();
        buttonHierarchy = new JButton();
        buttonCode = new JButton();
        scrollData = new JScrollPane();
        treeData = new JTree();

        setTitle("Plugin Editor");
        // Closing the window goes through saveWindow, so the companions are hidden with it and
        // their state is kept for the next refresh.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                hideWindow(evt);
            }
        });

        toolBar.setFloatable(false);
        toolBar.setRollover(true);

        buttonClose.setIcon(new ImageIcon(getClass().getResource("/icons/gui_common/check_bad.png"))); // NOI18N
        buttonClose.setToolTipText("Close");
        buttonClose.setFocusable(false);
        buttonClose.setHorizontalTextPosition(SwingConstants.CENTER);
        buttonClose.setVerticalTextPosition(SwingConstants.BOTTOM);
        buttonClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                close(evt);
            }
        });
        toolBar.add(buttonClose);

        // Both separators use the same grey.
        sep1.setForeground(new Color(130, 135, 144));
        toolBar.add(sep1);
  
        buttonImport.setIcon(new ImageIcon(getClass().getResource("/icons/ico_file/file_web.png"))); // NOI18N
        buttonImport.setToolTipText("Import");
        buttonImport.setFocusable(false);
        buttonImport.setHorizontalTextPosition(SwingConstants.CENTER);
        buttonImport.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolBar.add(buttonImport);

        buttonExport.setIcon(new ImageIcon(getClass().getResource("/icons/ico_file/file_shortcut.png"))); // NOI18N
        buttonExport.setToolTipText("Export");
        buttonExport.setFocusable(false);
        buttonExport.setHorizontalTextPosition(SwingConstants.CENTER);
        buttonExport.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolBar.add(buttonExport);

        sep2.setForeground(new Color(130, 135, 144));
        toolBar.add(sep2);

        buttonShowAll.setIcon(new ImageIcon(getClass().getResource("/icons/gui_browser/sitemap_color.png"))); // NOI18N
        buttonShowAll.setToolTipText("Show All");
        buttonShowAll.setFocusable(false);
        buttonShowAll.setHorizontalTextPosition(SwingConstants.CENTER);
        buttonShowAll.setVerticalTextPosition(SwingConstants.BOTTOM);
        buttonShowAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showAll(evt);
            }
        });
        toolBar.add(buttonShowAll);

        buttonHideAll.setIcon(new ImageIcon(getClass().getResource("/icons/gui_browser/sitemap.png"))); // NOI18N
        buttonHideAll.setToolTipText("Hide All");
        buttonHideAll.setFocusable(false);
        buttonHideAll.setHorizontalTextPosition(SwingConstants.CENTER);
        buttonHideAll.setVerticalTextPosition(SwingConstants.BOTTOM);
        buttonHideAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                hideAll(evt);
            }
        });
        toolBar.add(buttonHideAll);

        buttonProperties.setIcon(new ImageIcon(getClass().getResource("/icons/information.png"))); // NOI18N
        buttonProperties.setToolTipText("Properties");
        buttonProperties.setFocusable(false);
        buttonProperties.setHorizontalTextPosition(SwingConstants.CENTER);
        buttonProperties.setVerticalTextPosition(SwingConstants.BOTTOM);
        buttonProperties.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showProps(evt);
            }
        });
        toolBar.add(buttonProperties);

        buttonHierarchy.setIcon(new ImageIcon(getClass().getResource("/icons/gui_common/anchor.png"))); // NOI18N
        buttonHierarchy.setToolTipText("Hierarchy Editor");
        buttonHierarchy.setFocusable(false);
        buttonHierarchy.setHorizontalTextPosition(SwingConstants.CENTER);
        buttonHierarchy.setVerticalTextPosition(SwingConstants.BOTTOM);
        buttonHierarchy.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showHierarchy(evt);
            }
        });
        toolBar.add(buttonHierarchy);

        buttonCode.setIcon(new ImageIcon(getClass().getResource("/icons/gui_script/script_code.png"))); // NOI18N
        buttonCode.setToolTipText("Script Editor");
        buttonCode.setFocusable(false);
        buttonCode.setHorizontalTextPosition(SwingConstants.CENTER);
        buttonCode.setVerticalTextPosition(SwingConstants.BOTTOM);
        buttonCode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showCode(evt);
            }
        });
        toolBar.add(buttonCode);

       
        // Style 0 is Font.PLAIN.
        treeData.setFont(new Font("Tahoma", 0, 10)); // NOI18N
        // Hiding the root while showing root handles lets each top-level node be expanded from its
        // own handle.
        treeData.setRootVisible(false);
        // A row height of 0 makes the tree ask the renderer for each row's height.
        treeData.setRowHeight(0);
        treeData.setShowsRootHandles(true);
        scrollData.setViewportView(treeData);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Toolbar and tree share one column that starts at 580 wide and stretches with the dialog.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(scrollData, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)
                    .addComponent(toolBar, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The toolbar keeps its preferred height and the tree takes all remaining height, starting
        // at 387.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollData, GroupLayout.DEFAULT_SIZE, 387, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Sizes the dialog to its preferred layout; the constructor reads this size when placing
        // the script dialog.
        pack();
    }	
	private JButton buttonClose;
    private JButton buttonCode;
    private JButton buttonExport;
    private JButton buttonHideAll;
    private JButton buttonHierarchy;
    private JButton buttonImport;
    private JButton buttonProperties;
    private JButton buttonShowAll;
    /**
     * Static so the static refresh and update can replace the tree's model.
     */
    private static JScrollPane scrollData;
    private JToolBar.Separator sep1;
    private JToolBar.Separator sep2;
    private JToolBar toolBar;
    private static JTree treeData;
    	
	private void hideWindow(WindowEvent evt) {                            
	    saveWindow();
	}    

	private void showProps(ActionEvent evt) {
		editWin.setVisible(true);
		showEdit = true;
	}

	private void showHierarchy(ActionEvent evt) {
		hieWin.setVisible(true);
		showHierarchy = true;
	}

	private void showCode(ActionEvent evt) {
		codeWin.setVisible(true);
		showCode = true;
	}

	private void close(ActionEvent evt) {
		// Hides this dialog first, then saveWindow records and hides the companions.
		setVisible(false);
		saveWindow();
	}

	private void showAll(ActionEvent evt) {
		editWin.setVisible(true);
		hieWin.setVisible(true);
		codeWin.setVisible(true);
	}

	/**
	 * The hierarchy dialog is hidden before the properties dialog that owns it; hidden with its
	 * owner, AWT would show it again with the owner.
	 */
	private void hideAll(ActionEvent evt) {
		hieWin.setVisible(false);
		editWin.setVisible(false);
		codeWin.setVisible(false);
	}
	
}
