package plugin;

import common.pluginReader;
import common.xmlLoader;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Shows the entries of the plug-in in pluginReader as a tree, beside the properties dialog and as
 * tall as it.
 */
public class hierarchyDialog extends JDialog {

	private static xmlLoader xml;
	private static JTree treeEntries;
	private static int treePos;

	public hierarchyDialog(JDialog parent) {
		super(parent);
		setTitle("Plugin Hierarchy");
		treeEntries = new JTree(new DefaultMutableTreeNode("Hierarchy"));
		treeEntries.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
		getContentPane().add(new JScrollPane(treeEntries));
		// Placed 6 pixels right of the parent, with the same top and height.
		setSize(220, parent.getHeight());
		setLocation(parent.getX() + parent.getWidth() + 6, parent.getY());
	}

	/**
	 * Rebuilds the tree from pluginReader.tree, whose rows {id, name, descendants, attr} come in
	 * pre-order.
	 */
	public static void update() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Hierarchy");
		treePos = 0;
		addEntries(root, pluginReader.tree.length);
		treeEntries.setModel(new DefaultTreeModel(root));
		// getRowCount grows as rows expand, so the loop reaches every nested row.
		for (int i = 0; i < treeEntries.getRowCount(); i++) treeEntries.expandRow(i);
	}

	private static void addEntries(DefaultMutableTreeNode node, int end) {
		while (treePos < end) {
			// treePos is shared across the recursion. Each call stops at the row after its entry's
			// last descendant.
			Object[] row = pluginReader.tree[treePos++];
			DefaultMutableTreeNode sub = new DefaultMutableTreeNode("[" + row[0] + "] " + row[1] + " (" + xml.getType(row[3]) + ")");
			node.add(sub);
			addEntries(sub, treePos + (Integer) row[2]);
		}
	}

}
