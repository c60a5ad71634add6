package renders;

import common.dataParser;
import common.icon;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer for the plug-in editor's tree of pluginReader nodes: "{tree}Hierarchy", "{ext}External",
 * an external variable "{i}id", an entry "{num;offset;size;icon;type}name" and a part of the file
 * that no entry reads, "{-1;0xOFF;0xSIZE}". The tree's row height is 0, so each row takes the
 * height given here.
 */
public class pluginRend extends DefaultTreeCellRenderer {

	private static dataParser pa;

	/**
	 * Node text is "{info}text"; the number of ";" fields in info picks the kind.
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		String name = value.toString();
		// The tree holds JTree's sample nodes until the first plug-in is read.
		if (!name.startsWith("{")) return this;
		String[] info = name.substring(1, name.indexOf("}")).split(";");
		String text = name.substring(name.indexOf("}") + 1);
		if (info.length == 5) {
			// An entry shows its offset in hex, then its type, its size and its name.
			text = "0x" + pa.toHex(Integer.parseInt(info[1]), 4) + "  " + info[4] + " (" + info[2] + ")  " + text;
			setIcon(icon.load(info[3]));
		} else if (info.length == 3) {
			// Offset and size appear as written in the node; any text after "}" is dropped.
			text = "Unread: " + info[1] + " (" + info[2] + " bytes)";
			setIcon(icon.load("main.exclamation"));
		} else if (info[0].equals("tree")) {
			setIcon(icon.load("browser.sitemap"));
		} else if (info[0].equals("ext")) {
			setIcon(icon.load("browser.sitemap_color"));
		} else {
			setIcon(icon.load("common.attach"));
		}
		setText(text);
		return this;
	}

	/**
	 * With the tree's row height at 0, this fixed 18 sets the height of every row.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(super.getPreferredSize().width, 18);
	}

}
