/*
 * Shows one archive tab as a tree, with an info list and action buttons beside it, and keeps all
 * of its view state in static fields that every tab shares. reload switches a tab in: it clears
 * those fields, copies the tab's save buffer back from loader.tabData, and then either reuses the
 * saved tree root or rebuilds it through drawTable and the recursive drawFolder. Selection, wheel
 * scrolling, addPath, removePath, addSubFolder and the deep-scan box change the fields and then
 * call saveData, which writes them into the same eight-slot buffer so the next reload of that tab
 * can restore them. The buttons go through openObject, which turns the selected node into its
 * label path and passes it to openFile to view it or to extractFile to write it to disk.
 */
package tabs;

import common.calType;
import common.dataParser;
import common.fileAccess;
import common.icon;

import formats.fileCompression;
import formats.fileLoad;
import formats.filePath;
import formats.fileType;

import java.awt.Point;
import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import main.loader;
import main.settings;

import renders.archiveRend;
import renders.infoRend;

/**
 *
 * Tree view of archive contents.
 * 
 */

public class treeWindow extends javax.swing.JPanel {

    /**
     * Archive statistics;
     */
    
    private static int fileSize,fileCount,folderCount;
    /**
     * selectedPath follows the live selection and is what saveData stores in slot 2; loadPath is
     * that stored value read back by reload, and restorePaths selects it again once the tree is
     * rebuilt.
     */
    private static TreePath selectedPath,loadPath;
    /**
     * Only copied from the save buffer and back again; nothing else in this class sets it.
     */
    private static boolean selectedExpanded;
    /**
     * scrollPos is the last viewport position recorded by a selection or wheel event, and it is
     * what saveData stores; newPos is the position reload restores, the top left corner for a tab
     * with no buffer.
     */
    private static Point scrollPos;
    private static Point newPos = new Point(0,0);
    
    /**
     * Expanded tree paths in the order they were added; restorePaths replays them in that order,
     * so a parent added before its child is expanded first and the child's row exists when its
     * turn comes.
     */
    private static TreePath[] openPaths;
    /**
     * Attached subarchives as {label, folder data} pairs; drawFolder looks a file's label up here
     * and, on a match, draws the pair's folder data in place of a plain leaf.
     */
    private static Object[][] subs = null;
    
    /**
     * Index into loader.tabData of the tab these static fields currently describe; saveData writes
     * to that slot, so reload must have set it before anything saves.
     */
    private static int selTab = -1;
    /**
     * Root of the drawn tree; when it is null, reload rebuilds the tree from the tab's archive
     * data instead of reusing saved nodes.
     */
    private static DefaultMutableTreeNode treeData;
    /**
     * Rows of {type, info} pairs for the info list, grown one entry at a time by addInfo.
     */
    private static Object[] listData;
    /**
     * Minimum number of info rows; setSelect pads with blank rows up to this count so the list
     * keeps the same shape for every selection.
     */
    private static int listCount = 5;
    
    private static dataParser pa;
    private static fileAccess fa;
    private static filePath fp;
    private static fileCompression fc;
    
    /**
     * Index of folders;
     */
    
    private static String[][] filterNames;
    
    /**
     * Components;
     */
    
    private static javax.swing.JButton buttonExtract;
    private static javax.swing.JButton buttonExtractAll;
    private static javax.swing.JButton buttonHex;
    private static javax.swing.JButton buttonInfo;
    private static javax.swing.JButton buttonOpen;
    private static javax.swing.JButton buttonReplace;
    private static javax.swing.JButton buttonSelect;
    private static javax.swing.JButton buttonSettings;
    private static javax.swing.JCheckBox checkAuto;
    private static javax.swing.JCheckBox checkScan;
    private javax.swing.JLabel labelPreview;
    private static javax.swing.JLabel labelSize;
    private static javax.swing.JLabel labelStats;
    private static javax.swing.JList listInfo;
    private static javax.swing.JPanel panelFooter;
    static javax.swing.JPanel panelOptions;
    private static javax.swing.JPanel panelPreview;
    private static javax.swing.JPanel panelStats;
    private static javax.swing.JScrollPane scrollArchive;
    private static javax.swing.JScrollPane scrollInfo;
    private static javax.swing.JScrollPane scrollPreview;
    private static javax.swing.JSplitPane splitInfo;
    private static javax.swing.JSplitPane splitView;
    static javax.swing.JTree treeArchive;
    
    /**
     * Concatenating with "" turns a null argument into the text "null" instead of throwing.
     */
    private static void msg(Object data) {
        System.out.println(""+data);
    }
    
    /**
     * Prefixes "0x" to the text pa.toHex returns for the given value and size.
     */
    private static String hex(Object data, int size) {
        return "0x"+pa.toHex(data, size);
    }
    
    /**
     * Creates new tab window;
     */
    
    public treeWindow() {
        // Builds the widgets and assigns the static component fields that reload and the other
        // static methods use; those fields are null until a treeWindow has been constructed.
        initComponents();
    }
    
    /**
     * Reload tab contents;
     */
    
    public static void reload(int tab) {
        
        // Every field here is shared by all tabs, so each one is cleared before this tab's buffer
        // is read; otherwise a tab without a buffer would show the previous tab's tree, open paths
        // and filtered names.
        listData = null;
        treeData = null;
        selectedPath = null;
        loadPath = null;
        openPaths = null;
        subs = null;
        filterNames = null;
        newPos = new Point(0,0);
        // The check boxes mirror the global settings, so a change made in one tab shows in every
        // tab.
        checkScan.setSelected(settings.deepScan);
        checkAuto.setSelected(settings.autoDecomp);
        
        selTab = tab;
        // A tab entry is an array whose slot 1 holds {path labels, folder data} for the archive
        // and whose slot 2 holds the save buffer, which stays null until saveData first runs for
        // the tab.
        Object[] data = (Object[]) loader.tabData[tab];
        Object[] tree = (Object[]) data[1];
        // path[0] labels the root node, and the whole array is the prefix of every entry's label
        // path built by drawPath.
        String[] path = (String[]) tree[0];
        
        /**
         * Load saved data;
         */
        
        Object[] save = (Object[]) data[2];
        // The saved buffer layout is fixed: subs, openPaths, selected path, expanded flag, scroll
        // position, tree root, filterNames and the size, file and folder counts. saveData writes
        // the same order.
        if (save != null) {
            subs = (Object[][]) save[0];
            openPaths = (TreePath[]) save[1];
            loadPath = (TreePath) save[2];
            selectedExpanded = (boolean) save[3];
            newPos = (Point) save[4];
            treeData = (DefaultMutableTreeNode) save[5];
            filterNames = (String[][]) save[6];
            int[] counts = (int[]) save[7];
            fileSize = counts[0];
            fileCount = counts[1];
            folderCount = counts[2];
        }
        
        /**
         * Reload or draw new table;
         */
        
        if (treeData != null) {
            // Reusing the saved nodes skips the walk over the archive data, so the file counts
            // come from the buffer rather than being counted again.
            treeArchive.setCellRenderer(new archiveRend(treeArchive));
            treeArchive.setModel(new javax.swing.tree.DefaultTreeModel(treeData));
            treeArchive.setEnabled(true);
            // The new model has lost every expansion, so the saved paths and selection are
            // replayed against it.
            restorePaths();
        }
        else drawTable(path,(Object[]) tree[1]);
        
        // The labels are set after both branches, because drawTable recounts the totals and the
        // saved branch restores them from the buffer.
        labelSize.setText("Total Size: "+calType.fileSize(fileSize));
        labelStats.setText(fileCount+" Files, "+folderCount+" Folders");
        // Restores the scroll position and records it again so the next saveData keeps it. The
        // tree is first sized for this tab, or the viewport clamps to the previous tab's size.
        scrollArchive.validate();
        scrollArchive.getViewport().setViewPosition(newPos);
        scrollPos = newPos;
        // This final save creates the buffer for a tab that had none and records the restored
        // scroll position.
        saveData();
    }
    
    /**
     * Update selected object information;
     */
    
    public static void setSelect() {
        
        // Two column specs for infoRend, 80 and 350 wide, headed Type and Info, one for each half
        // of an addInfo pair.
        Object[][] columns = new Object[][] {
            {80,"type","Type",true},
            {350,"info","Info",true}
        };
        
        /**
         * Set cell renderer;
         */
        
        listInfo.setCellRenderer(
            new infoRend(scrollInfo,listInfo,columns,16)
        );
        // Starts empty so the rows added below replace those of the previous selection.
        listData = new Object[]{};
        
        /**
         * Reset button states;
         */
        
        buttonOpen.setEnabled(false);
        // Every action button starts disabled and only the branches below enable what the
        // selection allows, so a null selection or the root alone leaves them all off.
        buttonHex.setEnabled(false);
        buttonSelect.setEnabled(false);
        buttonReplace.setEnabled(false);
        buttonExtract.setEnabled(false);
        
        // A path of count 1 is the root, the archive itself, and it gets no info rows.
        if (selectedPath != null && selectedPath.getPathCount() > 1) {
            
            String file = selectedPath.getLastPathComponent().toString();
            // A folder node is recognised by a label starting with a backslash, and the rest of
            // the label is shown as its name; for example "\textures" shows as "textures".
            if (file.substring(0,1).equals("\\")) {
                addInfo("Filename",file.substring(1));
                addInfo("Type","Folder");
                buttonExtract.setEnabled(true);
            }
            else {
                
                /**
                 * Get file data;
                 */
                
                String name = fp.getName(selectedPath);
                // Each value is read through fp from the selected node's path.
                String type = fp.getType(selectedPath);
                long offset = fp.getOffset(selectedPath);
                long size = fp.getSize(selectedPath);
                String comp = fp.getComp(selectedPath);
                long fsize = fp.getFullSize(selectedPath);
                
                /**
                 * Get readable information;
                 */
                
                String treeType = fileType.getMime(type);
                String treeSize = calType.fileSize(size);
                String isComp = "No";
                
                /**
                 * Update if file requires decompression;
                 */
                
                if (!comp.equals("")) {
                    // An empty comp means the entry is stored as it is; otherwise both sizes are
                    // shown, size as read and fsize labelled as unpacked.
                    isComp = "Yes (" + comp + ")";
                    treeSize += " (" + calType.fileSize(fsize)+" Unpacked)";
                }
                
                /**
                 * Enable or disable options;
                 */
                
                addInfo("Filename",name);

                // A positive size gives five rows and enables Hex, Select, Replace and Extract; a
                // zero or negative size shows only the name, offset and an error row, and leaves
                // those buttons off.
                if (size > 0) {
                    
                    /**
                     * Update info;
                     */
                    
                    addInfo("Type",treeType);
                    addInfo("Size",treeSize);
                    addInfo("Compressed",isComp);
                    addInfo("Offset",hex(offset,2));
                    
                    /**
                     * Set button states;
                     */
                    
                    buttonHex.setEnabled(true);
                    buttonSelect.setEnabled(true);
                    buttonReplace.setEnabled(true);
                    buttonExtract.setEnabled(true);
                }
                else {

                    /**
                     * Zero size error;
                     */

                    addInfo("Offset",hex(offset,2));
                    addInfo("Error","Zero Size File");

                    /**
                     * Set button states;
                     */

                    buttonHex.setEnabled(false);
                    buttonSelect.setEnabled(false);
                    buttonReplace.setEnabled(false);
                    buttonExtract.setEnabled(false);
                }

                /**
                 * Check if open can be enabled;
                 */

                if (fileType.getType(type).equals("hex")) buttonOpen.setEnabled(false);
                else buttonOpen.setEnabled(true);
            }
        }
        
        /**
         * Update list entries;
         */
        
        if (listData.length < listCount) {
            // Example: a folder adds two rows, so three blank rows follow; a zero-size file adds
            // three rows, so two follow; a sized file adds five rows and none follow.
            int count = listCount - listData.length;
            for (int i=0;i<count;i++) addInfo("","");
        }
        
        /**
         * Update list;
         */
        
        listInfo.setListData(listData);
    }
    
    /**
     * Each call copies the rows into an array one longer, so n rows cost O(n^2) reference copies,
     * which is small for the handful shown here.
     */
    private static void addInfo(String type, String info) {
        Object[] data = new Object[] {type,info};
        if (listData.length == 0) listData = new Object[]{data};
        else {
            Object[] temp = new Object[listData.length+1];
            System.arraycopy(listData,0,temp,0,listData.length);
            temp[temp.length-1] = data;
            listData = temp;
        }
    }
    
    /**
     * Draw tree table;
     */
    
    public static void drawTable(String[] path, Object[] data) {
        
        /**
         * Set table cell renderer;
         */
        
        treeArchive.setCellRenderer(new archiveRend(treeArchive));
        // This root only receives the error rows; on success drawFolder returns a new node built
        // from the same label.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(path[0]);
        fileSize = 0;
        fileCount = 0;
        // Each entry of data is one folder, so the folder count is the array length, which
        // includes the root folder at index 0.
        folderCount = data.length;
        
        /**
         * Draw folders;
         */
        
        if (filterNames == null) filterNames = new String[data.length][];
        // Any exception while walking the data, such as a bad cast or index, stops the walk; the
        // partial counts stay, and the root shows the error text and the exception instead of the
        // contents.
        try {
            root = drawFolder(data,0,path[0],0,path,false);
        }
        catch (Exception e) {
            
            /**
             * Add tree error;
             */
            
            root.add(new DefaultMutableTreeNode("Error reading contents:"));
            root.add(new DefaultMutableTreeNode(e));
            e.printStackTrace();
        }
        
        /**
         * Load table;
         */
        
        treeData = root;
        // The new model replaces the whole tree and drops every expansion, which is why
        // restorePaths must run after it.
        treeArchive.setModel(new javax.swing.tree.DefaultTreeModel(root));
        treeArchive.setEnabled(true);
        
        /**
         * Expand open paths;
         */
        
        restorePaths();
        // Refreshes the info list for whatever restorePaths left selected.
        setSelect();
    }
    
    /**
     * Draw folder nodes;
     */
    
    public static DefaultMutableTreeNode drawFolder(Object[] data, int target, String folder, int pos, String[] path, boolean subFlag) {
        
        /**
         * Get folder contents;
         */
        
        Object[] subFolder = (Object[]) data[target];
        // A folder is an array whose slot 1 lists its entries; each entry is {type, name, int},
        // where type 0 is a file whose int is its size, and any other type is a folder whose int
        // is that folder's index in data.
        Object[] subFiles = (Object[]) subFolder[1];
        // The returned node is labelled with the folder argument, so the caller chooses the root
        // label and each subfolder is labelled with its entry name.
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(folder);
        // Allocates one name slot per entry the first time this folder index is seen; the slots
        // are indexed by the folder's index in data, here and further down.
        if (!subFlag && filterNames[target] == null) filterNames[target] = new String[subFiles.length];
        
        /**
         * Load tree paths;
         */
        
        for (int j=0;j<subFiles.length;j++) {
            
            /**
             * Get file info;
             */
            
            Object[] subFile = (Object[]) subFiles[j];
            int type = (int) subFile[0];
            String name = (String) subFile[1];
            int fileInt = (int) subFile[2];
            
            /**
             * Get path;
             */
            
            String[] fpath = drawPath(path,name);
            
            /**
             * Set file;
             */
            
            if (type == 0) {
                
                /**
                 * Adjust file counters;
                 */
                
                fileSize += fileInt;
                // The counters also grow inside the subFlag recursion, so the totals include the
                // files of attached subarchives.
                fileCount++;
                
                /**
                 * Filter invalid characters;
                 */
                
                if (!subFlag) {
                    // Filtered names are cached by folder index and entry index, so fp.checkInfo
                    // runs once per main archive entry across rebuilds; subarchive entries bypass
                    // the cache because their indexes would collide with the main archive's.
                    if (filterNames[target][j] == null) filterNames[target][j] = fp.checkInfo(name,fpath);
                    name = filterNames[target][j];
                }
                else name = fp.checkInfo(name,fpath);
                DefaultMutableTreeNode snode = new DefaultMutableTreeNode(name);
                    
                /**
                 * Load subfolder;
                 */
                
                if (checkSubFolder(name) != -1) {
                    // The last path element is replaced by the filtered label before the
                    // subarchive is drawn, so the label paths of its entries extend the filtered
                    // name rather than the raw one.
                    fpath[fpath.length-1] = fp.checkInfo(name,fpath);
                    // checkSubFolder is called twice with the same name and gives the same index
                    // both times, since subs does not change between the calls.
                    Object[] sdata = (Object[]) subs[checkSubFolder(name)][1];
                    // Drawing starts at index 0 of the subarchive's own folder table, and subFlag
                    // is true so the main archive's name cache is left alone.
                    snode = drawFolder(sdata,0,name,0,fpath,true);
                }
                
                /**
                 * Add files;
                 */
                
                node.add(snode);
            }
            
            /**
             * Set subfolder;
             */
            
            else {
                
                // Folder indexes must form a tree in which no entry points back to an ancestor, or
                // this recursion never reaches a base case.
                int subId = fileInt;
                // A folder of an attached subarchive is drawn from the subarchive's data too.
                DefaultMutableTreeNode sub = drawFolder(data,subId,name,pos+1,fpath,subFlag);
                
                /**
                 * Load folders;
                 */
                
                node.add(sub);
            }
        }

        return node;
    }
    
    /**
     * Draws paths;
     */
    
    public static String[] drawPath(String[] path, String name) {
        // Returns a new array one longer with name appended and leaves path unchanged, so every
        // sibling entry starts from the same prefix. Example: ["R","\dir"] with "a.txt" gives
        // ["R","\dir","a.txt"].
        String[] npath = new String[path.length+1];
        System.arraycopy(path,0,npath,0,path.length);
        npath[npath.length-1] = name;
        return npath;
    }
    
    /**
     * Checks if a subfolder exists;
     */
    
    public static int checkSubFolder(String name) {
        // A linear search that keeps the last match, so with duplicate labels the most recently
        // added pair wins; it returns -1 when nothing is attached or no label matches.
        if (subs == null) return -1;
        int check = -1;
        for (int i=0;i<subs.length;i++) {
            String subName = (String) subs[i][0];
            if (subName.equals(name)) check = i;
        }
        return check;
    }
    
    /**
     * Adds subfolder to list;
     */
    
    public static void addSubFolder(String name, Object[] data) {
        
        /**
         * Checks data exists;
         */
        
        Object[] folder = (Object[]) data[1];
        // Slot 1 of the loaded data holds the folder table; when it is null, nothing is attached
        // and the tree stays as it is.
        if (folder != null) {

            /**
             * Add subfolder data;
             */

            if (subs == null) subs = new Object[][]{{name,folder}};
            else {

                boolean add = true;

                /**
                 * Checks if duplicate data exists;
                 */

                for (int i=0;i<subs.length;i++) {
                    if (subs[i] == folder) add = false;
                }

                /**
                 * Add data;
                 */

                if (add) {
                    // New pairs go at the end, which is why later attachments win in
                    // checkSubFolder.
                    Object[][] temp = new Object[subs.length+1][];
                    System.arraycopy(subs,0,temp,0,subs.length);
                    temp[temp.length-1] = new Object[]{name,folder};
                    subs = temp;
                }
            }
            
            /**
             * Update tree to display contents;
             */
            
            treeData = null;
            // The null root must be saved before reload, because reload reads treeData back from
            // the buffer and would otherwise reuse the old tree without the new subarchive.
            saveData();
            reload(selTab);
        }
    }
    
    /**
     * Restores the previous view;
     */
    
    public static void restorePaths() {
        
        /**
         * Load previous paths;
         */
        
        if (openPaths != null) {
            // Saved paths hold nodes from an earlier build, so each one is matched by its labels
            // rather than by node identity.
            for (int i=0;i<openPaths.length;i++) {
                TreePath path = openPaths[i];
                expandPath(path);
            }
        }
        
        /**
         * Returns selection path;
         */
        
        if (loadPath == null) treeArchive.setSelectionRow(0);
        else treeArchive.setSelectionPath(expandPath(loadPath));
    }
    
    /**
     * Expands a saved path and returns the matching tree path;
     */
    
    public static TreePath expandPath(TreePath path) {
        // Builds, one component at a time, the bracketed text that TreePath.toString produces, and
        // compares it with each visible row. For R > \dir > a.txt it tries "[R]", then "[R,
        // \dir]", then "[R, \dir, a.txt]", and expands each match so the next level's rows exist.
        String spath = "[";
        TreePath npath = path;
        for (int pos=0;pos<path.getPathCount();pos++) {
            if (pos > 0) spath += ", ";
            spath += path.getPathComponent(pos).toString();
            // The rows are scanned again for every component, because each expansion inserts new
            // rows below the expanded one.
            for (int j=0;j<treeArchive.getRowCount();j++) {
                String target = treeArchive.getPathForRow(j).toString();
                if (target.equals(spath+"]")) {
                    treeArchive.expandRow(j);
                    // Only a match for the last component replaces the result; if any level is not
                    // found, the saved path is returned as it was.
                    if (pos == path.getPathCount()-1) npath = treeArchive.getPathForRow(j);
                    // Setting j to the row count ends the inner loop after the first match.
                    j = treeArchive.getRowCount();
                }
            }
        }
        return npath;
    }
    
    /**
     * Adds a tree path to the list;
     */
    
    public static void addPath(int row) {
        // Records the row's current path; saveData stores the longer array so a later reload can
        // replay it.
        TreePath path = treeArchive.getPathForRow(row);
        if (openPaths != null) {
            TreePath[] temp = new TreePath[openPaths.length+1];
            System.arraycopy(openPaths,0,temp,0,openPaths.length);
            temp[temp.length-1] = path;
            openPaths = temp;
        }
        else openPaths = new TreePath[]{path};
        saveData();
    }
    
    /**
     * Remove tree paths;
     */
    
    public static void removePath(int row) {
        TreePath path = treeArchive.getPathForRow(row);
        // Sized for the worst case; only the first count slots are filled and then copied into the
        // final array.
        TreePath[] temp = new TreePath[openPaths.length];
        int count = 0;
        String parent = path.toString();
        // Dropping the closing bracket turns "[R, \dir]" into "[R, \dir", text that every saved
        // path at or below that row contains, so the row and its descendants are removed together.
        parent = parent.substring(0,parent.length()-1);
        for (int i=0;i<openPaths.length;i++) {
            if (!openPaths[i].toString().contains(parent)) {
                temp[count] = openPaths[i];
                count++;
            }
        }
        openPaths = new TreePath[count];
        for (int i=0;i<openPaths.length;i++) openPaths[i] = temp[i];
        saveData();
    }
    
    /**
     * Save tab information;
     */
    
    private static void saveData() {
        
        /**
         * Get tab data;
         */
        
        Object[] data = (Object[]) loader.tabData[selTab];
        // Slot 2 of the tab entry, which is null until this method first runs for the tab.
        Object[] save = (Object[]) data[2];
        
        /**
         * Add or get save buffer;
         */
        
        if (save != null) {
            // The slot order must match the reads in reload exactly, slot for slot.
            save[0] = subs;
            save[1] = openPaths;
            save[2] = selectedPath;
            save[3] = selectedExpanded;
            save[4] = scrollPos;
            save[5] = treeData;
            save[6] = filterNames;
            // The counts are packed into a new array on each save, so the buffer holds the values
            // as they are at this moment.
            save[7] = new int[]{fileSize, fileCount, folderCount};
        }
        else save = new Object[]{subs, openPaths, selectedPath, selectedExpanded, scrollPos, treeData, filterNames, new int[]{fileSize, fileCount, folderCount}};
        
        /**
         * Save buffer to tab;
         */
        
        ((Object[]) loader.tabData[selTab])[2] = save;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated layout: the widgets are created first, then configured, then placed with
        // GroupLayout; each construction reassigns the static fields, so they point at the last
        // panel built.
        panelOptions = new javax.swing.JPanel();
        buttonOpen = new javax.swing.JButton();
        buttonHex = new javax.swing.JButton();
        buttonSelect = new javax.swing.JButton();
        buttonReplace = new javax.swing.JButton();
        buttonExtract = new javax.swing.JButton();
        buttonExtractAll = new javax.swing.JButton();
        buttonSettings = new javax.swing.JButton();
        buttonInfo = new javax.swing.JButton();
        checkScan = new javax.swing.JCheckBox();
        checkAuto = new javax.swing.JCheckBox();
        panelStats = new javax.swing.JPanel();
        labelSize = new javax.swing.JLabel();
        labelStats = new javax.swing.JLabel();
        splitView = new javax.swing.JSplitPane();
        scrollArchive = new javax.swing.JScrollPane();
        treeArchive = new javax.swing.JTree();
        panelFooter = new javax.swing.JPanel();
        splitInfo = new javax.swing.JSplitPane();
        scrollPreview = new javax.swing.JScrollPane();
        panelPreview = new javax.swing.JPanel();
        labelPreview = new javax.swing.JLabel();
        scrollInfo = new javax.swing.JScrollPane();
        listInfo = new javax.swing.JList<>();

        setMaximumSize(null);
        setPreferredSize(new java.awt.Dimension(635, 420));

        panelOptions.setBackground(new java.awt.Color(240, 240, 0));
        // With opaque turned off, the panel does not paint its background colour.
        panelOptions.setOpaque(false);
        panelOptions.setPreferredSize(new java.awt.Dimension(100, 297));

        /**
         * Load translated strings;
         */

        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("tabs/Bundle"); // NOI18N
        // Button and label texts come from the tabs/Bundle resource bundle, keyed by component
        // name.
        buttonOpen.setText(bundle.getString("treeWindow.buttonOpen.text")); // NOI18N
        buttonOpen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonOpenActionPerformed(evt);
            }
        });

        buttonHex.setText(bundle.getString("treeWindow.buttonHex.text")); // NOI18N
        buttonHex.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonHexActionPerformed(evt);
            }
        });

        buttonSelect.setText(bundle.getString("treeWindow.buttonSelect.text")); // NOI18N

        buttonReplace.setText(bundle.getString("treeWindow.buttonReplace.text")); // NOI18N
        buttonReplace.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonReplaceActionPerformed(evt);
            }
        });

        buttonExtract.setText(bundle.getString("treeWindow.buttonExtract.text")); // NOI18N
        buttonExtract.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonExtractActionPerformed(evt);
            }
        });

        buttonExtractAll.setText(bundle.getString("treeWindow.buttonExtractAll.text")); // NOI18N
        buttonExtractAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonExtractAllActionPerformed(evt);
            }
        });

        buttonSettings.setText(bundle.getString("treeWindow.buttonSettings.text")); // NOI18N

        buttonInfo.setText(bundle.getString("treeWindow.buttonInfo.text")); // NOI18N

        // This initial state is overwritten by reload from settings.
        checkScan.setSelected(true);
        checkScan.setText(bundle.getString("treeWindow.checkScan.text")); // NOI18N
        checkScan.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkScanActionPerformed(evt);
            }
        });

        checkAuto.setSelected(true);
        checkAuto.setText(bundle.getString("treeWindow.checkAuto.text")); // NOI18N
        checkAuto.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkAutoActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout panelOptionsLayout = new javax.swing.GroupLayout(panelOptions);
        panelOptions.setLayout(panelOptionsLayout);
        // The options column: the buttons and check boxes share one width of at least 115 and are
        // stacked top to bottom.
        panelOptionsLayout.setHorizontalGroup(
            panelOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelOptionsLayout.createSequentialGroup()
                .addGroup(panelOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(panelOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                        .addComponent(checkScan, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(buttonOpen, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE)
                        .addComponent(buttonHex, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE)
                        .addComponent(buttonSelect, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE)
                        .addComponent(buttonReplace, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE)
                        .addComponent(buttonExtract, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE)
                        .addComponent(buttonExtractAll, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE)
                        .addComponent(buttonSettings, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE)
                        .addComponent(buttonInfo, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE))
                    .addComponent(checkAuto, javax.swing.GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The 18-pixel gaps split the buttons into groups, with the two check boxes placed after
        // them.
        panelOptionsLayout.setVerticalGroup(
            panelOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelOptionsLayout.createSequentialGroup()
                .addComponent(buttonOpen)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(buttonHex)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(buttonSelect)
                .addGap(18, 18, 18)
                .addComponent(buttonReplace)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(buttonExtract)
                .addGap(18, 18, 18)
                .addComponent(buttonExtractAll)
                .addGap(18, 18, 18)
                .addComponent(buttonSettings)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(buttonInfo)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(checkScan)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(checkAuto)
                .addContainerGap(55, Short.MAX_VALUE))
        );

        panelStats.setBackground(new java.awt.Color(0, 240, 0));
        panelStats.setOpaque(false);
        panelStats.setPreferredSize(new java.awt.Dimension(615, 30));

        labelSize.setText(bundle.getString("treeWindow.labelSize.text")); // NOI18N
        labelSize.setMaximumSize(null);
        labelSize.setMinimumSize(null);
        labelSize.setPreferredSize(null);

        labelStats.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        labelStats.setText(bundle.getString("treeWindow.labelStats.text")); // NOI18N
        labelStats.setMaximumSize(null);
        labelStats.setMinimumSize(null);
        labelStats.setPreferredSize(null);

        javax.swing.GroupLayout panelStatsLayout = new javax.swing.GroupLayout(panelStats);
        panelStats.setLayout(panelStatsLayout);
        panelStatsLayout.setHorizontalGroup(
            panelStatsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelStatsLayout.createSequentialGroup()
                .addComponent(labelSize, javax.swing.GroupLayout.PREFERRED_SIZE, 259, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(labelStats, javax.swing.GroupLayout.DEFAULT_SIZE, 229, Short.MAX_VALUE))
        );
        panelStatsLayout.setVerticalGroup(
            panelStatsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
            .addComponent(labelSize, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addComponent(labelStats, javax.swing.GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
        );

        splitView.setBorder(null);
        splitView.setDividerLocation(280);
        splitView.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        // The tree pane takes 95 percent of any extra height, so the info footer keeps most of its
        // own size.
        splitView.setResizeWeight(0.95);
        splitView.setMaximumSize(null);

        scrollArchive.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 1, 1, new java.awt.Color(105, 105, 105)));
        // Wheel scrolling records the viewport position here; selection changes record it in
        // newSelect.
        scrollArchive.addMouseWheelListener(new java.awt.event.MouseWheelListener() {
            public void mouseWheelMoved(java.awt.event.MouseWheelEvent evt) {
                wheelScroll(evt);
            }
        });

        // Every selection change goes through newSelect, including selections that restorePaths
        // makes in code.
        treeArchive.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                newSelect(evt);
            }
        });
        scrollArchive.setViewportView(treeArchive);

        splitView.setTopComponent(scrollArchive);

        panelFooter.setBackground(javax.swing.UIManager.getDefaults().getColor("Button.light")
        );
        panelFooter.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 1, 1, 1, new java.awt.Color(105, 105, 105)));

        splitInfo.setBorder(null);
        splitInfo.setDividerLocation(240);
        // Any extra width is shared evenly between the info list and the preview.
        splitInfo.setResizeWeight(0.5);

        scrollPreview.setBackground(new java.awt.Color(255, 255, 255));
        scrollPreview.setBorder(null);
        scrollPreview.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // Both scroll bars are off, so any preview content larger than the pane is clipped.
        scrollPreview.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        scrollPreview.setMaximumSize(null);
        scrollPreview.setMinimumSize(null);

        panelPreview.setBackground(new java.awt.Color(255, 255, 255));
        panelPreview.setMaximumSize(null);
        panelPreview.setOpaque(false);
        panelPreview.setPreferredSize(new java.awt.Dimension(265, 90));

        labelPreview.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        labelPreview.setText(bundle.getString("treeWindow.labelPreview.text")); // NOI18N

        javax.swing.GroupLayout panelPreviewLayout = new javax.swing.GroupLayout(panelPreview);
        panelPreview.setLayout(panelPreviewLayout);
        panelPreviewLayout.setHorizontalGroup(
            panelPreviewLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(labelPreview, javax.swing.GroupLayout.DEFAULT_SIZE, 265, Short.MAX_VALUE)
        );
        panelPreviewLayout.setVerticalGroup(
            panelPreviewLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(labelPreview, javax.swing.GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE)
        );

        scrollPreview.setViewportView(panelPreview);

        splitInfo.setRightComponent(scrollPreview);

        scrollInfo.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 0, 1, new java.awt.Color(105, 105, 105)));
        scrollInfo.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollInfo.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        // Placeholder rows, shown until setSelect installs real data.
        listInfo.setModel(new javax.swing.AbstractListModel() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        listInfo.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        scrollInfo.setViewportView(listInfo);

        splitInfo.setLeftComponent(scrollInfo);

        javax.swing.GroupLayout panelFooterLayout = new javax.swing.GroupLayout(panelFooter);
        panelFooter.setLayout(panelFooterLayout);
        panelFooterLayout.setHorizontalGroup(
            panelFooterLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(splitInfo, javax.swing.GroupLayout.DEFAULT_SIZE, 492, Short.MAX_VALUE)
        );
        panelFooterLayout.setVerticalGroup(
            panelFooterLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(splitInfo, javax.swing.GroupLayout.DEFAULT_SIZE, 87, Short.MAX_VALUE)
        );

        splitView.setRightComponent(panelFooter);

        // Outer layout: the stats bar on top, the tree and footer split below it on the left, and
        // the 115-wide options column on the right.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(splitView, javax.swing.GroupLayout.DEFAULT_SIZE, 494, Short.MAX_VALUE)
                    .addComponent(panelStats, javax.swing.GroupLayout.DEFAULT_SIZE, 494, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panelOptions, javax.swing.GroupLayout.PREFERRED_SIZE, 115, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(panelStats, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(splitView, javax.swing.GroupLayout.DEFAULT_SIZE, 373, Short.MAX_VALUE)
                    .addComponent(panelOptions, javax.swing.GroupLayout.DEFAULT_SIZE, 373, Short.MAX_VALUE))
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    private void newSelect(javax.swing.event.TreeSelectionEvent evt) {//GEN-FIRST:event_newSelect
        // Records the new lead path and the viewport position before setSelect rebuilds the info
        // list; the stored path becomes loadPath on the tab's next reload. A cleared selection
        // gives null, and setSelect then shows only blank rows.
        selectedPath = evt.getNewLeadSelectionPath();
        scrollPos = scrollArchive.getViewport().getViewPosition();
        saveData();
        setSelect();
    }//GEN-LAST:event_newSelect

    private void buttonOpenActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonOpenActionPerformed
        // For a type that fileType maps to "hex", "open" falls through to the byte view in
        // openFile.
        if (selectedPath != null) openObject(selectedPath,"open");
    }//GEN-LAST:event_buttonOpenActionPerformed

    private void buttonHexActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonHexActionPerformed
        if (selectedPath != null) openObject(selectedPath,"hex");
    }//GEN-LAST:event_buttonHexActionPerformed

    private void buttonExtractActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonExtractActionPerformed
        // Extracts with keepFolders off, so the file is written beside the archive.
        if (selectedPath != null) openObject(selectedPath,"extract");
    }//GEN-LAST:event_buttonExtractActionPerformed

    private void buttonExtractAllActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonExtractAllActionPerformed
        extractAll();
    }//GEN-LAST:event_buttonExtractAllActionPerformed

    private void buttonReplaceActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonReplaceActionPerformed
        openObject(selectedPath,"replace");
    }//GEN-LAST:event_buttonReplaceActionPerformed

    private void wheelScroll(java.awt.event.MouseWheelEvent evt) {//GEN-FIRST:event_wheelScroll
        scrollPos = scrollArchive.getViewport().getViewPosition();
        saveData();
    }//GEN-LAST:event_wheelScroll

    private void checkScanActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_checkScanActionPerformed
        // Changing deep scan clears the saved tree and reloads so the archive is drawn again; the
        // null root is saved first, for the same reason as in addSubFolder.
        settings.deepScan = checkScan.isSelected();
        settings.save();
        treeData = null;
        saveData();
        reload(selTab);
    }//GEN-LAST:event_checkScanActionPerformed

    private void checkAutoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_checkAutoActionPerformed
        // The value is only stored; nothing in this class is redrawn when it changes.
        settings.autoDecomp = checkAuto.isSelected();
        settings.save();
    }//GEN-LAST:event_checkAutoActionPerformed
    
    /**
     * Open file or folder; (check, open, hex, save, extract);
     */
    
    public static void openObject(TreePath path, String mode) {
        // "check" picks the open view when buttonOpen is enabled and the hex view otherwise, so it
        // depends on setSelect having run for this path.
        if (mode.equals("check")) {
            mode = "hex";
            if (buttonOpen.isEnabled()) mode = "open";
        }
        // Converts the path into its label strings, the form that openFile and extractFile pass to
        // fp.
        String[] spath = new String[path.getPathCount()];
        for (int i=0;i<spath.length;i++) spath[i] = path.getPathComponent(i).toString();
        // Viewing is skipped when the last label contains a backslash, as folder labels do.
        if ((mode.equals("open") || mode.equals("hex") || mode.equals("save")) && spath[spath.length-1].indexOf("\\") == -1) openFile(spath, mode);
        // Both "extract" and "extractAll" match here; only "extractAll" keeps the tree's folders.
        if (mode.startsWith("extract")) extractFile(spath, mode.equals("extractAll"));
    }
    
    /**
     * Save file, open it in a new tab or load an archive as subfolder;
     */
    
    public static void openFile(String[] path, String mode) {
        // node is the raw label, used as the key under which a subarchive is attached; name comes
        // from fp and becomes the tab title.
        String node = path[path.length-1];
        String name = fp.getName(path);
        String type = fp.getType(path);
        long offset = fp.getOffset(path);
        long size = fp.getSize(path);
        String comp = fp.getComp(path);
        long fsize = fp.getFullSize(path);
        boolean isArchive = false;
        // The class fileType gives decides the route: "archive" attaches the file as a subfolder,
        // "hex" goes straight to the byte view, and any other class opens a view tab when loader
        // has one.
        String format = fileType.getType(type);
        if (format.equals("archive")) isArchive = true;
        
        /**
         * Detect file action;
         */
        
        if (mode.equals("save")) fileLoad.saveFile(path, type);
        else if (mode.equals("open") && !format.equals("hex")) {
            // fileLoad.data is read from the class right after construction; a null value means
            // nothing was loaded, and nothing is attached.
            if (isArchive) {
                new fileLoad(path, type);
                // This label is the key that checkSubFolder later matches in drawFolder.
                if (fileLoad.data != null) addSubFolder(node, fileLoad.data);
            }
            else {
                
                /**
                 * Load file and data;
                 */
                
                new fileLoad(path, type);
                
                /**
                 * Add data to tab; a file with no view here, or no data from its reader, opens
                 * as bytes;
                 */
                
                if (fileLoad.data == null || !loader.hasView(format)) openFile(path, "hex");
                else {
                    // The new tab entry has the format in slot 0, the loaded data in slot 1 and
                    // null in slot 2.
                    loader.addData(new Object[]{format, fileLoad.data, null});
                    loader.addTab(name, format);
                }
            }
        }
        else {
            // The byte view receives the label path rather than loaded bytes; a zero-size entry
            // opens nothing.
            if (size > 0) {
                new icon("main.hex");
                loader.addData(new Object[]{"hex",path,null});
                loader.addTab(name,"hex");
            }
        }
    }
    
    /**
     * Extract file from archive beside it; with keepFolders, beneath that in the tree's folders;
     */
    
    public static void extractFile(String[] path, boolean keepFolders) {
        String node = path[path.length-1];
        // A folder label ("\name") has no "[...]" header to read.
        if (!node.startsWith("[")) {
            System.out.println("Extracting folders not supported!");
            return;
        }
        String name = fp.getName(path);
        String type = fp.getType(path);
        long offset = fp.getOffset(path);
        long size = fp.getSize(path);
        String comp = fp.getComp(path);
        long fsize = fp.getFullSize(path);
        
        /**
         * Cut extraction names;
         */
        
        if (name.contains(" [")) name = name.substring(0,name.indexOf(" ["));
        
        /**
         * Stores parent paths;
         */
        
        boolean isArchive = false;
        String parent = path[0];
        // Drops everything up to the first "]" in the root label, then keeps the folder part up to
        // and including the last separator. For example, "[x]C:\data\a.arc" becomes "C:\data\". If
        // there is no "]", indexOf gives -1 and the whole label is kept.
        parent = parent.substring(parent.indexOf("]")+1);
        // When the label has no separator, lastIndexOf gives -1 and the parent becomes the empty
        // string. insideFolder then treats that as the working directory.
        parent = parent.substring(0,parent.lastIndexOf(File.separator)+1);
        // base keeps the archive's own folder for the containment checks, while parent may grow
        // below it. Example: with keepFolders, a middle label "\sub" turns "C:\data\" into
        // "C:\data\sub\".
        String base = parent;
        // The tree's folders are kept beneath it; the entries of an attached archive go to a
        // folder named after it with "_files", beside the archive file itself.
        if (keepFolders) for (int i=1;i<path.length-1;i++) parent += (path[i].startsWith("[") ? fp.getName(path[i])+"_files" : path[i].substring(1))+File.separator;
        
        // A zero size is taken here to mean an empty entry, and nothing is written for it.
        if (size != 0) {
            // Prints the entry's label path before anything is written.
            msg(fp.printPath(path));
            File out = new File(parent+name);
            // Refuses any name whose canonical location falls outside base, such as one containing
            // "..\", and then nothing is written.
            if (!insideFolder(base,out)) {
                System.out.println("Invalid extraction path: "+name);
                return;
            }
            // size is narrowed to int for the read, and the entry is read starting at position 0
            // of its data.
            byte[] data = fp.readRaw(path,0,(int) size);
            fa.writeFile(out,data);
            
            /**
             * Create secondary file if unpacked exists;
             */
            
            if (fc.check(data,size)) {
                // The unpack cache is keyed on the whole path, so each entry gets its own bytes.
                data = fc.unpack(fp.printPath(path),data);
                // Unpacked copy names: "readme" becomes "readme_extract"; a dotted name keeps the
                // part before its last dot, then adds "_extract." and fp.getExt(name).
                if (name.lastIndexOf(".") != -1) {
                    name = name.substring(0,name.lastIndexOf(".")) + "_extract." + (fp.getExt(name));
                }
                else name += "_extract";
                File unpacked = new File(parent+name);
                // When this check fails, the raw copy has already been written and only the
                // unpacked copy is skipped.
                if (!insideFolder(base,unpacked)) {
                    System.out.println("Invalid extraction path: "+name);
                    return;
                }
                fa.writeFile(unpacked,data);
            }
        }
        else System.out.println("Extracting folders not supported!");
    }
    
    /**
     * Checks that a file lies inside the given folder;
     */
    
    private static boolean insideFolder(String parent, File target) {
        try {
            // Canonical paths resolve "." and ".." and any links, so "C:\data\..\x" no longer
            // begins with "C:\data\".
            String base = new File(parent.isEmpty() ? "." : parent).getCanonicalPath();
            // The trailing separator stops a sibling such as "C:\database" from passing as a path
            // inside "C:\data".
            if (!base.endsWith(File.separator)) base += File.separator;
            return target.getCanonicalPath().startsWith(base);
        }
        catch (java.io.IOException e) {
            // If either path cannot be resolved, the target is treated as outside the folder.
            return false;
        }
    }
    
    /**
     * Extract all files in the tree;
     */
    
    public static void extractAll() {
        // Walks the saved root in preorder, so each folder comes before its contents; treeData
        // must already be set, which means a tab has been loaded.
        java.util.Enumeration nodes = treeData.preorderEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            // Files are the nodes with a "[offset,size...]" header; the root is the archive itself.
            if (!node.isRoot() && node.toString().startsWith("[")) openObject(new TreePath(node.getPath()), "extractAll");
        }
    }
}
