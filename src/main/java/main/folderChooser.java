package main;

import common.fileFilter;

import java.io.File;
import java.util.Arrays;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Builds the browser's folder tree. A drive is labelled as File.toString gives it ("C:\", "/"),
 * a folder as "\" followed by its absolute path, and a node whose subfolders are not read yet
 * holds a single "?" child.
 */
public class folderChooser {

	public static DefaultMutableTreeNode model;
	public static int treeDepth;
	public static TreePath selectedPath;

	public static DefaultMutableTreeNode getRoots() {
		DefaultMutableTreeNode drives = new DefaultMutableTreeNode("Drives");
		for (File root : File.listRoots()) {
			drives.add(unread(root.toString()));
		}
		return drives;
	}

	private static DefaultMutableTreeNode unread(String label) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(label);
		node.add(new DefaultMutableTreeNode("?"));
		return node;
	}

	/**
	 * Finds the "?" node of path in model, level by level from treeDepth on, keeping the index
	 * taken at each level in numPath, and replaces it with the subfolders of its parent.
	 */
	public static void setChild(TreePath path, int[] numPath) {
		DefaultMutableTreeNode node = model;
		// treeDepth is not reset here. It carries over between calls, so levels already matched
		// are skipped.
		for (; treeDepth < numPath.length; treeDepth++) {
			// Component 0 is the root, so level treeDepth matches component treeDepth+1.
			String label = path.getPathComponent(treeDepth + 1).toString();
			for (int i = 0; i < node.getChildCount(); i++) {
				// If no label matches, the index left from before is kept.
				if (node.getChildAt(i).toString().equals(label)) numPath[treeDepth] = i;
			}
			node = (DefaultMutableTreeNode) node.getChildAt(numPath[treeDepth]);
		}

		// node is the "?" placeholder, and its parent is the folder to list.
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
		parent.remove(node);
		String folder = parent.toString();
		// A folder label drops its leading "\" to give the path. A drive label is used as it is.
		if (folder.startsWith("\\")) folder = folder.substring(1);

		File[] subs = new File(folder).listFiles(new fileFilter("folders"));
		// An unreadable folder gives null and is left with no children.
		if (subs != null) {
			Arrays.sort(subs);
			for (File sub : subs) {
				parent.add(unread("\\" + sub.getAbsolutePath()));
			}
		}
	}

}
