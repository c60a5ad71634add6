package renders;

import common.icon;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer for the model hierarchy: nodes "[JOINT]name", "[MATERIAL]name" and "[SHAPE]shape n"
 * show their text after "]" with the icon of their kind.
 */
public class hierarchyRend extends DefaultTreeCellRenderer {

	/**
	 * Shows the text after "]" with the icon named after the bracketed kind.
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		String name = value.toString();
		int end = name.indexOf("]");
		// Without a "]" indexOf gives -1, so the whole name is shown.
		setText(name.substring(end + 1));
		// Needs at least one character between the brackets; "[JOINT]" loads "model.joint", and
		// other nodes keep the default icon.
		if (end > 1) setIcon(icon.load("model." + name.substring(1, end).toLowerCase()));
		return this;
	}

}
