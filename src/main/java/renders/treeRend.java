package renders;

import common.icon;

import formats.fileType;

import java.awt.Color;
import java.awt.Component;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Swing tree cell renderer that shows file and folder names from the file tree and also builds
 * that tree from a nested Object array.
 */
public class treeRend extends DefaultTreeCellRenderer implements TreeCellRenderer {

    /**
     * Running totals added to by drawFolder for every file node. Nothing here resets them, so
     * callers must zero them before a new tree is built.
     */
    public static long fileSize = 0;
    public static int fileCount = 0;

    private static ImageIcon node_open;
    private static ImageIcon node_close;

    // LOAD RENDERER
    public treeRend() {
        // The icons are static, so each new renderer replaces them for all instances.
        node_open = new ImageIcon(getClass().getResource("/images/node_open.png"));
        node_close = new ImageIcon(getClass().getResource("/images/node_close.png"));
    }

    @Override
    public Component getTreeCellRendererComponent(
            JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {

        // GET NODE VALUE
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        // The text starts with a backslash for path nodes. An empty string makes substring(0, 1)
        // throw at the path check below.
        String name = node.toString();

        // SETUP RENDERER
        setText(name);
        setBackground(new Color(51, 153, 255));
        setOpenIcon(node_open);
        setClosedIcon(node_close);
        // checkType and checkCustom choose an icon by leaving it in icon.image through
        // side-effecting constructors. Only the last one built takes effect.
        setIcon(checkType(name));

        // PATH NODES - SHOW LAST SEGMENT AS FOLDER
        if (name.substring(0, 1).equals("\\") && (checkCustom(name) == false)) {
            // Shows only the part after the last separator, so "\a\b" and "\/a/b" display as "b".
            setText(name.substring(Math.max(name.lastIndexOf("\\"), name.lastIndexOf(File.separator)) + 1));
            setIcon(icon.load("browser.folder"));
        }

        // SELECTED NODE
        if (selected) {
            setOpaque(true);
            setForeground(new Color(255, 255, 255));
        } else {
            setOpaque(false);
            setForeground(new Color(0, 0, 0));
        }

        // RETURN
        return this;
    }

    /**
     * Returns true for Desktop, Drives and drive roots, which keep their custom icon instead of
     * the folder icon. It also loads that icon as a side effect.
     */
    private static boolean checkCustom(String name) {
        boolean returns = false;

        // CUSTOM NODES
        if (name.equals("Desktop")) {
            new icon("sys.desktop");
            returns = true;
        }
        if (name.equals("Drives")) {
            new icon("sys.computer");
            returns = true;
        }
        // A name holding ":\" that does not start with a backslash counts as a drive, for example
        // "C:\".
        if ((name.substring(0, 1).equals("\\") == false) && name.contains(":\\")) {
            new icon("sys.drive");
            returns = true;
        }

        // RETURN
        return returns;
    }

    /**
     * Order matters here: the file-type icon comes first, then the status icons, then the custom
     * nodes, and the last one loaded wins.
     */
    private static ImageIcon checkType(String name) {
        new icon(fileType.getIcon(name));

        // ICONS
        if (name.equals("Loading Contents...")) {
            new icon("common.timer");
        }
        if (name.equals("No File Loaded...")) {
            new icon("main.error");
        }

        // CUSTOM NODES
        checkCustom(name);

        // RETURN ICON
        return icon.image;
    }

    // DRAW FOLDER - RECURSIVE
    public static DefaultMutableTreeNode drawFolder(Object[] data, int target, String folder, int pos) {
        // Each data entry is one folder, and its element 1 holds the child rows. Every child row
        // is {type, name, id, loc}, and type 0 means a file.
        Object[] subFolder = (Object[]) data[target];
        Object[] subFiles = (Object[]) subFolder[1];

        // FOLDER
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(folder);
        for (int j = 0; j < subFiles.length; j++) {
            Object[] subFile = (Object[]) subFiles[j];
            int type = (Integer) subFile[0];
            String name = (String) subFile[1];
            // Element 2 is a folder's index in data, and a file's int[] offsets or File.
            int id = type == 0 ? -1 : (Integer) subFile[2];
            int loc = (Integer) subFile[3];

            // FIND SIZE
            long size = 0;
            // For a file, when loc is 0, the size is offsets[1] of an int array. Otherwise it comes
            // from the File length.
            if (type == 0 && loc == 0) {
                int[] offsets = (int[]) subFile[2];
                size = offsets[1];
            } else if (type == 0) {
                size = ((File) subFile[2]).length();
            }

            // FOLDER OR FILE
            if (type == 0) {
                fileSize += size;
                fileCount += 1;
                node.add(new DefaultMutableTreeNode(name));
            } else {
                // For a folder, id is the index of its own entry in data. A cycle in those indices
                // would recurse without end.
                node.add(drawFolder(data, id, name, pos + 1));
            }
        }
        return node;
    }

}
