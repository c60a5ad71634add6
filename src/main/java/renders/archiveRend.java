/*
 * Renders the archive tree by reading conventions in each node's text, and replaces the tree's
 * mouse handling. A name starting with a backslash is a folder path shown by its last segment; a
 * name starting with "[" is a file entry whose compression, type, magic and size come from
 * filePath. Icons are chosen in checkType by constructing icon objects in order and then reading
 * icon.image. The mouse listener from treeMouse toggles rows clicked left of their text and asks
 * treeWindow to record paths and open the selected object.
 */
package renders;

import common.dataParser;
import common.icon;

import formats.filePath;
import formats.fileType;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import tabs.treeWindow;

public class archiveRend extends DefaultTreeCellRenderer implements TreeCellRenderer {
	
	/**
	 * Counters shared through static fields.
	 */
	public static int fileSize = 0;
	public static int fileCount = 0;
	
	private static ImageIcon node_open;
	private static ImageIcon node_close;
	private static dataParser pa;
	
	public archiveRend(JTree tree) {
		node_open = new ImageIcon(getClass().getResource("/images/node_open.png"));
		node_close = new ImageIcon(getClass().getResource("/images/node_close.png"));
		// Drops the tree's first mouse listener before adding treeMouse, so the tree must already
		// have one or the index throws.
		tree.removeMouseListener(tree.getMouseListeners()[0]);
		tree.addMouseListener(treeMouse());
	}

	/**
	 * Each node's name must be non-empty, since its first character is read to pick the case.
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		String name = node.toString();
		setText(name);
		// The blue is painted only when the label is opaque, which happens only for selected rows.
		setBackground(new Color(51,153,255)); // listHeaderHighlight
		setOpenIcon(node_open);
		setClosedIcon(node_close);
		setIcon(checkType(name, "folder"));
			
		// File Path (Folder)
		if (name.substring(0,1).equals("\\") && checkCustom(name)==false){
			// E.g. "\\data\\models" is shown as "models".
			setText(name.substring(name.lastIndexOf("\\")+1));
			setIcon(icon.load("browser.folder"));
		}
		
		// Custom Colors
		Color colorSelect = new Color(255,255,255); // listSelectedText
		Color colorDefault = new Color(0,0,0); // listText
		
		if (name.substring(0,1).equals("[")){
			// E.g. "[x]file.bin" becomes "file.bin".
			String newName = name.substring(name.indexOf("]")+1);
			TreePath path = tree.getPathForRow(row);	
			if (path!=null){
				if (path.getLastPathComponent().toString().substring(0,1).equals("\\")==false){	
					// File Path (File)
					if (filePath.getComp(name).length()>0){
						 colorDefault= new Color(66,97,240); 
					}
					String type = filePath.getType(name);
					String magic = filePath.getMagic(name);
					long size = filePath.getSize(name);
					// Name Override for Type == hex
					if (fileType.getType(type).equals("hex") && magic.length()>0){
						newName += " ["+magic+"]";
					}
					// Icon Override
					setIcon(checkType(name, type));
					// A zero size replaces the type icon with the error icon.
					if (size == 0){setIcon(icon.load("file.file_error"));}
					setText(newName);
				}
			}
		}
		
		// The first visible row always gets the root icon, after every other icon choice.
		if (row==0){
			setIcon(icon.load("browser.root"));
		}

		// Selection
		if (selected){
			setOpaque(true);
			setForeground(colorSelect);
		}else{
			setOpaque(false);
			setForeground(colorDefault);
		}
		
		return this;
	}
		
	// Nodes File Type Icon
	private static String[] custom = {"root"};
	
	/**
	 * Matches the lower-cased name against custom exactly; on a match it constructs that icon so
	 * the following icon.image read picks it up.
	 */
	private static boolean checkCustom(String name){
		boolean returns = false;
		for (int i = 0; i<custom.length; i++){
			if (name.toLowerCase().equals(custom[i])){
				new icon(name.toLowerCase());
				returns = true;
			}
		}
		return returns;
	}
	
	/**
	 * The type icon is constructed first, then the loading, error and custom names in turn, so
	 * whichever of these matches last decides icon.image.
	 */
	private static ImageIcon checkType(String name, String type){
		new icon(fileType.getIcon(type));
		if (name.equals("Loading Contents...")){ new icon("common.timer");}
		if (name.equals("No File Loaded...")){ new icon("main.error");}
		checkCustom(name);
		return icon.image;
	}
	
		
	// Mouse
	public static MouseListener treeMouse(){
		return new MouseListener(){
			
			boolean hit = false;
			
			public void mouseClicked(MouseEvent e){}
	
			public void mousePressed(MouseEvent e){}
			
			public void mouseReleased(MouseEvent e){
				JTree tree = (JTree) e.getComponent();
				int select = tree.getRowForLocation(e.getX(),e.getY());
				// Finds the row 16 pixels right of the click, which catches clicks on the expand
				// handle left of the row's text.
				int leaf = tree.getRowForLocation(e.getX()+16,e.getY());
				// Treated as a handle click when it lands more than 6 pixels left of that row's
				// bounds; e.g. with the row at x 40, a click at x 30 toggles it.
				if (leaf!=-1 && e.getX()<(tree.getRowBounds(leaf).x)-6){
					tree.setSelectionRow(leaf);
					if (tree.isCollapsed(leaf)){
						treeWindow.addPath(leaf);
						tree.expandRow(leaf);
					}else{
						treeWindow.removePath(leaf);
						tree.collapseRow(leaf);
					}
				}else{
					tree.setSelectionRow(select);
					if (e.getButton()==MouseEvent.BUTTON3){
						// Popup
						System.out.println("Right-Click");
					}else{
						if (e.getClickCount()>1){
							if (tree.isCollapsed(select)){
								treeWindow.addPath(select);
								tree.expandRow(select);
							}else{
								treeWindow.removePath(select);
								tree.collapseRow(select);
							}
							// Row 0 is skipped; a double click opens with "check", and a single
							// click, below, opens with "save".
							if (select!=0 && tree.getPathForRow(select)!=null){
								treeWindow.openObject(tree.getPathForRow(select), "check");
							}
						}else{
							if (select!=0 && tree.getPathForRow(select)!=null){
								treeWindow.openObject(tree.getPathForRow(select), "save");
							}
						}
					}
				}
			}

			public void mouseEntered(MouseEvent e){}

			public void mouseExited(MouseEvent e){}

		};
	}

	
}
