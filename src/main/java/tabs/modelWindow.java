/*
 * Shows one tab's loaded texture or model data in a Swing panel, with a left-hand option area, a
 * drawing area and a footer. reload takes the tab's entry from loader.tabData, copies its TEXTURE
 * and MODEL groups into the static texture and model holders, picks a mode and calls update.
 * update selects the matching left-hand tab, then either fills the fields and lists (checkTexture,
 * checkModel) and hands pixels or model lists to the renderers (drawTexture, drawModel), or clears
 * the views when no data is found. Widgets and loaded data are all static, so the constructor must
 * have built the widgets before reload, update or setFields run. A background checker thread
 * watches GLRenderer.check and copies the renderer's translate, scale and rotation back into the
 * pivot controls and footer on the event thread, while slider and text edits write
 * GLRenderer.translate directly.
 */
package tabs;

import common.dataParser;

import formats.fileLoad;
import formats.filePath;
import formats.gfxFormats;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import main.loader;

import renders.checkRend;
import renders.hierarchyRend;
import renders.infoRend;

/**
 * Every widget and loaded-data field is static, so each new instance rebuilds the widgets that all
 * the static methods then use; the static methods need at least one instance built first.
 */
public class modelWindow extends JPanel {
	
	private static dataParser pa;
	/**
	 * Turns texture and palette bytes into a pixel array and then an image for the texture view in
	 * drawTexture.
	 */
	private static gfxFormats gfx;
	private static filePath fp;
	/**
	 * The one checker thread; once it is set, later checker constructions start nothing.
	 */
	private static Thread thread;
	
	private static boolean setTab;
	private static boolean setToggle;
	/**
	 * One of NONE, TEXTURE or MODEL; update uses it to choose which left-hand tab to select and
	 * which data to check and draw, and swapTab sets it from the selected tab.
	 */
	private static String mode;
	
	/**
	 * One tick per polygon of the shown model's POLYGON entry, indexed by polygon number; null
	 * until checkModel builds it and again after defaults.
	 */
	public static boolean[] polygonCheck;
	
	/**
	 * Prints any value as a line on standard output; the string concatenation turns null into the
	 * text null instead of failing.
	 */
	private static void msg(Object data) {
		System.out.println(""+data);
	}
	/**
	 * Prefixes 0x to the hex text pa.toHex gives for the value at the given size.
	 */
	private static String hex(Object data, int size) {
		return "0x"+pa.toHex(data, size);
	}
	
	
	// =================
	// ==== Formats ====
	// =================
	
	// Data Formats
	private static class texture {
		/**
		 * The texture file's path array, handed to fp for the endian choice, the footer name and
		 * the byte size.
		 */
		static String[] path;
		/**
		 * Texture names; setComboModel appends them to the index labels of comboTexSelect.
		 */
		static String[] tnames;
		/**
		 * Palette names, appended to the labels of comboTexPal.
		 */
		static String[] pnames;
		/**
		 * Second comma-separated item of the group's format string.
		 */
		static String type;
		/**
		 * One row per texture, read as {byte[] texel data, String[] {type, format}, int[] {width,
		 * height}} by checkTexture and drawTexture.
		 */
		static Object[][] data;
		/**
		 * One row per palette, read as {byte[] colour data, String format}; an empty array means
		 * the texture is drawn without a palette.
		 */
		static Object[][] pal;
	}
	/**
	 * Holder for the tab's MODEL group; its fields are replaced by each loadModel call.
	 */
	private static class model {
		static String[] path;
		static String[] names;
		static String type;
		/**
		 * One Object[][] per model; each row is {String row type, payload, and for some types a
		 * names array}, read by checkModel and drawModel.
		 */
		static Object[] data;
	}
	
	// ================
	// ==== Loader ====
	// ================
	
	// Main Class
	public modelWindow() {
	  // Only builds the widgets and their listeners; nothing is shown until reload is called.
	  initComponents();
	}
	
	// Creates the Data Format types
	private static void loadTexture(Object[] data) {
		// Expects data as {String[] path, "GROUP,type" string, Object[] {textures, texture names,
		// palettes, palette names}}.
		texture.path = (String[]) data[0];
		// The textures and palettes are decoded in their own file's byte order.
		fileLoad.setEndian(fp.getType(texture.path));
		// Needs at least one comma in the format string, or format[1] throws; for example
		// "TEXTURE,A" gives a type of "A".
		String[] format = ((String) data[1]).split(",");
		texture.type = format[1];
		Object[] info = (Object[])data[2];
		texture.data = (Object[][]) info[0];
		texture.tnames =(String[]) info[1];
		texture.pal = (Object[][])info[2];
		texture.pnames = (String[]) info[3];
	}
	/**
	 * Same layout as loadTexture, except that info holds only {models, model names}.
	 */
	private static void loadModel(Object[] data) {
		model.path = (String[]) data[0];
		String[] format = ((String) data[1]).split(",");
		// As in loadTexture, the part after the first comma becomes the type.
		model.type = format[1];
		
		Object[] info = (Object[])data[2];
		model.data = (Object[])info[0];
		model.names = (String[])info[1];
	}
	
	// Resets Globals & Cleans Cache
	public static void defaults() {
		// Clears the loader cache and drops both data sets, so a tab without one of the groups
		// cannot show the previous tab's data. Clearing polygonCheck makes the next model start
		// with all polygons ticked; mode is left alone because reload sets it right after.
		loader.clearCache();
		texture.data = null;
		model.data = null;
		setTab = true;
		setToggle = true;
		polygonCheck = null;
	}
	
	// Loads files to the Data Formats and sets up
	public static void reload(int tab) {
		// Must run before anything else here, since the loops below only fill whichever holders
		// the new tab has data for.
		defaults();
		mode = "NONE";

		// The tab's entry is read as an Object[] with the group list at index 1 and another array
		// at index 2.
		Object[] data = (Object[])loader.tabData[tab];
		Object[][] groupData = (Object[][]) data[1];
		
		// Set Data Formats
		if (groupData != null) {
			// Null group entries are skipped. If two groups share a kind, the later one wins,
			// because each load call overwrites the static fields.
			for (int i =0;i<groupData.length;i++) {	
				Object[] itemData = groupData[i];
				if (itemData != null) {
					// Only the text before the first comma picks the kind; groups of any other
					// kind are ignored.
					String format = ((String) itemData[1]).split(",")[0];
					if (format.equals("TEXTURE")) loadTexture(itemData);
					if (format.equals("MODEL")) loadModel(itemData);
				}
			}
		}
		
		// Set MODE
		if (model.data != null) {
			// Model data wins when both groups exist: a tab with TEXTURE and MODEL groups opens in
			// MODEL mode, and drawModel then passes the textures on to GLModel for its materials.
			mode = "MODEL";
		} else if (texture.data != null) {
			mode = "TEXTURE";
		}
		
		Object[] save = (Object[])data[2];
		
		// The graphics view may have taken the shared image render over, so the texture display
		// gets its own again.
		if (tabMenu.getSelectedIndex() == 0) panelDisplay.add(new imageRender(panelDisplay));
		
		// Starts the field checker and updates the Result area
		new checker();
		// new checker starts the polling thread only on the first reload. update may switch
		// tabMenu, and that switch fires swapTab, which adds the renderer for the newly selected
		// tab and runs update again.
		update();
	}
	
	// Updates Displayed Result area (not visible area)
	public static void update() {
		// The order of these names matches the tabMenu tab indices, Textures 0 and Models 1; NONE
		// matches neither and leaves selTab at 0.
		String[] tabNames = {"TEXTURE", "MODEL"};
		int selTab=0;
		for (int i=0;i<tabNames.length;i++) {
			if (mode.equals(tabNames[i])) selTab = i;
		}
		// setSelectedIndex fires swapTab, which sets mode from the new tab and calls update again;
		// the second call finds the tab already matching, so the nesting stops there. For example,
		// mode NONE while Models is shown switches to Textures, and swapTab turns mode into
		// TEXTURE.
		if (tabMenu.getSelectedIndex()!=selTab) tabMenu.setSelectedIndex(selTab);
		
		// Becomes true only when a mode found its data and showed it.
		boolean check = false;
		if (mode.equals("TEXTURE") && texture.data!=null) {
			checkTexture();
			drawTexture();
			check = true;
		}
		if (mode.equals("MODEL") && model.data!=null) {
			checkModel();
			drawModel();
			check = true;
		}
		// Indexed by selTab, so mode NONE reports "No texture data found!" and MODEL without data
		// reports "No model data found!".
		String[] fileMsg = {"texture", "model"};
		if (!check) {
			// With no model, the Models tab shows none and nothing is drawn.
			clearModel();
			GLModel.clear();
			textInfoA.setText("");
			textInfoB.setText("");
			textInfoC.setText("");
			textMessage.setText("No "+fileMsg[selTab]+" data found!");
			textSize.setText("");
		}
	} 
	
	// Displays info for Texture
	public static void checkTexture() {
		
		// The combo boxes are rebuilt before the selection is read; setComboModel keeps the old
		// index only while it stays inside the new list, otherwise it falls back to 0.
		setComboModel(comboTexSelect, texture.data.length, true, texture.tnames);
		// With zero palettes the palette combo gets a single "0" entry and is disabled.
		setComboModel(comboTexPal, texture.pal.length, true, texture.pnames);
		
		int selTexture = comboTexSelect.getSelectedIndex();
		int[] size = (int[])texture.data[selTexture][2];
		String[] texFormat = (String[])texture.data[selTexture][1];
		// Shows the texture's own type and format, e.g. type T and format F appear as "T (F)";
		// drawTexture may draw with a palette's format instead.
		textTexFormat.setText(texFormat[0]+" ("+texFormat[1]+")");
		textTexWidth.setText(""+size[0]);
		textTexHeight.setText(""+size[1]);
		
		// The info fields are blanked here and are only refilled by setFields from the checker
		// thread.
		textInfoA.setText("");
		textInfoB.setText("");
		textInfoC.setText("");
		textMessage.setText(fp.getName(texture.path));
		textSize.setText(fp.getSize(texture.path)+" bytes");
	}
	
	// Displays info for Model
	public static void checkModel() {
		// Both model selectors get the same list, so one index means the same model in each.
		setComboModel(comboModSelectA, model.data.length, true, model.names);
		setComboModel(comboModSelectB, model.data.length, true, model.names);
		int selModel = comboModSelectA.getSelectedIndex();
		// tabMain index 0 is the Details tab that holds comboModSelectA; on every other tab
		// comboModSelectB drives the choice, and the other combo is set to match.
		if (tabMain.getSelectedIndex()==0) comboModSelectB.setSelectedIndex(selModel);
		else {
			selModel = comboModSelectB.getSelectedIndex();
			comboModSelectA.setSelectedIndex(selModel);
		}
		// Rows of the selected model; the row type in column 0 decides which section below reads
		// it.
		Object[][] modelData = (Object[][])model.data[selModel];

		// A model without some of the entries below shows their defaults, not the previous model's
		clearModel();
		
		// Load Details
		for (int i=0;i<modelData.length;i++) {
			// Column specs handed to the list renderers; the material list uses only the id and
			// name specs.
			Object[][] cols = {
				{22, "check", "", false},	// CheckBox
				{22,	"id", "#", false},				// Polygon ID #
				{127, "name", "Name", false} };	// Name
			
			String type = (String)modelData[i][0];
			
			// DETAILS TAB - Info1 - Items Count
			if (type.equals("INFO1")) {
				// Payload holds at least three counts: objects, materials, polygons.
				int[] data = (int[])modelData[i][1];
				textObjects.setText(""+data[0]);
				textMaterials.setText(""+data[1]);
				textPolygons.setText(""+data[2]);
			}
			// DETAILS TAB - Info2 - Total Count
			if (type.equals("INFO2")) {
				// Payload holds at least four counts: vertices, surfaces, triangles, quads.
				int[] data = (int[])modelData[i][1];
				textVertices.setText(""+data[0]);
				textSurfaces.setText(""+data[1]);
				textTriangles.setText(""+data[2]);
				textQuads.setText(""+data[3]);
			}
			// DETAILS TAB - BoundingBox
			if (type.equals("BOX")) {
				// Six floats in order x, y, z, width, height, depth; drawModel passes the same
				// array to GLModel.boundBox.
				float[] data = (float[])modelData[i][1];
				textBoundX.setText(""+pa.roundf(data[0],2));
				textBoundY.setText(""+pa.roundf(data[1],2));
				textBoundZ.setText(""+pa.roundf(data[2],2));
				textBoundWidth.setText(""+pa.roundf(data[3],2));
				textBoundHeight.setText(""+pa.roundf(data[4],2));
				textBoundDepth.setText(""+pa.roundf(data[5],2));
			}
			
			// Setup Polygon List
			if (type.equals("POLYGON")) {
				// The polygon payload's length sets the number of list rows; the names array may
				// be null, and if given it must have at least that many entries.
				Object[] data = (Object[])modelData[i][1];
				String[] names = (String[])modelData[i][2];
				Object[] list = new Object[data.length];
				// Every polygon starts ticked; the ticks are kept until another model is loaded.
				if (polygonCheck == null || polygonCheck.length != data.length) {
					polygonCheck = new boolean[data.length];
					java.util.Arrays.fill(polygonCheck, true);
				}
				for (int i2 = 0;i2<list.length;i2++){
					String name = "(No Name)";
					if (names != null) name = names[i2];
					// Each row is {Boolean tick, Integer index, name}, the layout the checkbox
					// renderer is given along with the column specs.
					list[i2] = new Object[] {polygonCheck[i2], i2, name};
				}				
				// A fresh renderer is installed for each model, built on the list and its scroll
				// pane.
				listPolygons.setCellRenderer(new checkRend(scrollPolygons, listPolygons, cols, null));
				listPolygons.setListData(list);
			}
			// Setup Material List, like the polygons but without ticks
			if (type.equals("MATERIAL")) {
				String[] names = (String[])modelData[i][2];
				Object[] list = new Object[((Object[])modelData[i][1]).length];
				// Rows are {Integer index, name}, with "(No Name)" when the entry has no names
				// array.
				for (int i2 = 0;i2<list.length;i2++) list[i2] = new Object[] {i2, names != null ? names[i2] : "(No Name)"};
				listMaterials.setCellRenderer(new infoRend(scrollMaterials, listMaterials, new Object[][] {cols[1], cols[2]}, null));
				listMaterials.setListData(list);
			}
			// Setup Hierarchy
			if (type.equals("HIERARCHY") ) {
				// Payload rows are {String type, Integer index}; names[0] holds joint names and
				// names[1] material names, and either may be null.
				Object[][] data = (Object[][]) modelData[i][1];
				String[][] names = (String[][]) modelData[i][2];
				// drawTree advances this shared cursor through the rows, so it must start at 0 for
				// every tree.
				treePos = 0;
				// The root label is never seen, because initComponents hides the tree's root.
				DefaultMutableTreeNode root = drawTree(names, data, "[]ROOT");
				treeHierarchy.setCellRenderer(new hierarchyRend());
				treeHierarchy.setModel(new DefaultTreeModel(root));
				// getRowCount grows as rows expand, so the loop also reaches the rows it has just
				// revealed and opens the whole tree.
				for(int i2=0;i2<treeHierarchy.getRowCount();i2++) treeHierarchy.expandRow(i2);
			}
		}
		textMessage.setText(fp.getName(model.path));
		textSize.setText(fp.getSize(model.path)+" bytes");
	} static private int treePos;
	// Shows no model: the details' defaults, an empty hierarchy and empty polygon and material lists
	private static void clearModel() {
		// Zero matches the starting text these fields get in initComponents.
		JTextField[] details = {textObjects, textMaterials, textPolygons, textVertices, textSurfaces, textTriangles, textQuads,
				textBoundX, textBoundY, textBoundZ, textBoundWidth, textBoundHeight, textBoundDepth};
		for (JTextField field : details) field.setText("0");
		// An empty root with the root hidden shows a blank tree.
		treeHierarchy.setModel(new DefaultTreeModel(new DefaultMutableTreeNode()));
		listPolygons.setListData(new Object[0]);
		listMaterials.setListData(new Object[0]);
	}
	/**
	 * Builds one level of the tree from treePos onward and returns it under a node labelled
	 * parent. Example: rows JOINT 0, NEW, SHAPE 3, END, MATERIAL 1, FINISH. JOINT adds "[JOINT]"
	 * plus names[0][0] to the root. NEW recurses, SHAPE adds "[SHAPE]shape 3", and END returns, so
	 * that node moves under the JOINT node. MATERIAL then adds a sibling of the JOINT, and FINISH
	 * stops the walk.
	 */
	private static DefaultMutableTreeNode drawTree(String[][] names, Object[][] data, String parent) {
		boolean check = true;
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(parent);
		DefaultMutableTreeNode last = node;
		// Walks the flat HIERARCHY entry list with the shared cursor treePos, which the caller
		// must reset to 0 first. Entries are siblings until a NEW, which puts the entries up to
		// its matching END under the entry added last.
		while(check && treePos<data.length) {
			String type = (String)data[treePos][0];
			// The index must be an Integer; it selects the name for joints and materials and is
			// shown as a number for shapes.
			int index = (Integer)data[treePos][1];
			String name = "["+type+"]";
			if (type.equals("JOINT") && names[0] != null) name+= names[0][index];
			if (type.equals("MATERIAL") && names[1] != null) name+= names[1][index];
			if (type.equals("SHAPE")) name+="shape "+index;
			treePos++;
			// END and FINISH both close the current level; any rows after the outermost close are
			// never read. Running out of rows also closes every level.
			if (type.equals("END") || type.equals("FINISH")) {
				check = false;
			} else if (type.equals("NEW")) {
				// A NEW before any entry at this level hangs its children on this level's own
				// node, since last starts there. Moving a child removes it from sub, so taking
				// child 0 each time keeps their order; the "[]" node itself is then dropped.
				DefaultMutableTreeNode sub = drawTree(names, data, "[]");
				while (sub.getChildCount() > 0) last.add((DefaultMutableTreeNode) sub.getChildAt(0));
			} else {
				// Only plain entries become the target of a following NEW.
				last = new DefaultMutableTreeNode(name);
				node.add(last);
			}
		}
		return node;
	}
	
	// Sets the Comboboxes
	private static void setComboModel(JComboBox combo, int count, boolean reselect, String[] names) {
		// Enabling first means a combo that was disabled for a one-item list becomes usable again
		// when its list grows.
		combo.setEnabled(true);
		String[] list = new String[count];
		// Labels are "index: name" while names last; e.g. count 3 with names {"a", "b"} gives "0:
		// a", "1: b", "2".
		for (int i=0;i<count;i++) {
			list[i] = ""+i;
			if (names != null && i<names.length) list[i]+=": "+names[i];
		}
		// An empty list still gets a single "0" entry, so the combo always has a selectable index.
		if (list.length==0) list = new String[] {"0"};
		if (list.length==1) combo.setEnabled(false);
		
		int select = 0;
		// The old index is read before setModel replaces the list, e.g. old index 4 with a new
		// list of 3 falls back to 0.
		if (reselect && combo.getSelectedIndex()<list.length && combo.getSelectedIndex()!=-1) select = combo.getSelectedIndex();
		
		combo.setModel(new DefaultComboBoxModel(list));
		combo.setSelectedIndex(select);
	}
	
	// ===================
	// ==== RESULTS ======
	// ===================
	
	// Draws Textures onto RESULTS window
	public static void drawTexture() {	
		// The selection indices come from the combo boxes that checkTexture has just rebuilt,
		// which is why update calls it first.
		int selTexture = comboTexSelect.getSelectedIndex();
		int selPalette = comboTexPal.getSelectedIndex();
		
		int[] size = (int[])texture.data[selTexture][2];
		int width = size[0];
		int height = size[1];
		
		String[] texFormat = (String[])texture.data[selTexture][1];
		String type = texFormat[0];
		String format = texFormat[1];
		
		byte[] texData = (byte[])texture.data[selTexture][0];
		byte[] palData = null;
		// With palettes present, the selected palette's format string replaces the texture's own
		// format and its bytes are passed along; with none, palData stays null.
		if (texture.pal.length>0 ) {
			format = (String) texture.pal[selPalette][1];
			palData = (byte[]) texture.pal[selPalette][0];
		}
		
		boolean alpha = checkTexTrans.isSelected();
		int[] pixels = gfx.getPixels(
			type, format, texData, palData, null, width, height, alpha);
		// The tile size equals the image size, so the whole texture is drawn as one tile.
		int[] tileSize = {width, height};
		
		imageRender.refresh( gfx.drawImage(
			pixels, 
			new int[]{width, height}, 
			tileSize, 
			comboTexZoom.getSelectedIndex()+1, 
			null ) );
	}
	
	// Draws Model onto RESULTS window
	public static void drawModel() {
		// After clear, only the row types the selected model has are set here; comboModSelectA is
		// used because checkModel keeps both selectors on the same index.
		GLModel.debug = true;
		GLModel.clear();
		Object[][] modelData = (Object[][]) model.data[comboModSelectA.getSelectedIndex()];
		for (int i=0;i<modelData.length;i++) {
			String type = (String)modelData[i][0];
			if (type.equals("BOX")) GLModel.boundBox = (float[])modelData[i][1];
			if (type.equals("VERTEX")) GLModel.vertexList = (Object[])modelData[i][1];
			// The SCALE payload is unboxed from a Float.
			if (type.equals("SCALE")) GLModel.initScale = (Float)modelData[i][1];
			if (type.equals("OBJECT")) GLModel.objectList = (Object[])modelData[i][1];
			if (type.equals("BONES")) GLModel.boneList = (Object[])modelData[i][1];
			if (type.equals("MATERIAL")) {
				GLModel.materialList = (Object[])modelData[i][1];
				// The materials also get the tab's texture and palette arrays, which are null when
				// the tab had no TEXTURE group.
				GLModel.textureData = texture.data;
				GLModel.paletteData = texture.pal;
			}
			if (type.equals("POLYGON")) GLModel.polyList = (Object[])modelData[i][1];
		}
		// The display options are read fresh on every draw; ticking any of these boxes fires edit,
		// which runs update and draws again.
		GLModel.wireframe = checkModWireframe.isSelected();
		GLModel.alpha = checkModTrans.isSelected();
		GLModel.mesh = checkModMesh.isSelected();
		GLModel.points = checkModPoints.isSelected();
	}
	
	// Checks if Field value has been changed
	public static class checker extends Thread {
		public static boolean running = false;
		public checker() {
			// When a thread already exists this constructor does nothing and the new object is
			// simply dropped.
			if (thread==null) {
				running = true;
				thread = this;
				thread.start();
			}
		}
		public void run() {
			// This loop polls without sleeping and has setFields run on the Swing event thread,
			// where the fields and their listeners live.
			while(running) {
				if (GLRenderer.check) {
					// The flag is cleared before queuing, so several sets before one check give
					// only one setFields call.
					GLRenderer.check = false;
					java.awt.EventQueue.invokeLater(new Runnable() { public void run() { setFields(); } });
				}
			}
		}
	}
	
	// Sets Fields based on Value... sets JTextField & JSlider for now
	public static void setFields() {
		// Msg 1: Translate
		slideTransX.setValue((int)GLRenderer.translate[0]);
		textTransX.setText(""+(int)GLRenderer.translate[0]);
		slideTransY.setValue((int)GLRenderer.translate[1]);
		textTransY.setText(""+(int)GLRenderer.translate[1]);
		slideTransZ.setValue((int)GLRenderer.translate[2]);
		textTransZ.setText(""+(int)GLRenderer.translate[2]);
		// Msg 2: Scale, Rotate
		textInfoA.setText("Scale: "+ GLRenderer.scale);
		// Angles are rounded to one decimal, e.g. 12.345 gives round(123.45) = 123 and then 12.3.
		textInfoB.setText("Rotation: "+Math.round(GLRenderer.rotate[0] * 10f)/ 10d+" "+Math.round(GLRenderer.rotate[1] * 10f)/ 10d);
		// Msg 3: Cleared
		textInfoC.setText("");
	}
	
	// SETS a value when button toggled: an unticked polygon is left out of the drawing
	public static void setModelToggle(int id) {
		// Null ticks or an id past their end change nothing; update then rebuilds the polygon rows
		// from polygonCheck, so the list shows the new tick.
		if (polygonCheck != null && id < polygonCheck.length) polygonCheck[id] = !polygonCheck[id];
		update();
	}
	// SETS a value when button selected
	public static void setModelSelect(int id) {
		
	}
	
	// ===========================
	// ==== Listeners & Vars =====
	// ===========================
	
	// ================================
	// ==== Texture Form Definition ====
	// - Contains Texture Viewer
	// - Part of tabMenu
	
	private static JLabel labelTexSize;
	private static JLabel labelTexZoom;
	private static JComboBox comboTexZoom;
	private static JTextField textTexWidth;
	private static JLabel labelTexTimes;
	private static JTextField textTexHeight;
	private static JLabel labelTexFormat;
	private static JTextField textTexFormat;
	private static JLabel labelTexSelect;
	private static JComboBox comboTexSelect;
	private static JLabel labelTexPal;
	private static JComboBox comboTexPal;
	private static JCheckBox checkTexTrans;
	private static JLabel titleTexOptions;
	public JLayeredPane panelTextures;
	
	// ===========
	public JLayeredPane panelModels;
	public JLayeredPane tabLights;
	/**
	 * The four light sliders are named light0 to light3; their last character matches none of x, y
	 * or z, so slideValue ignores their changes.
	 */
	private static JSlider light0;
	private static JSlider light1;
	private static JSlider light2;
	private static JSlider light3;
	public JLayeredPane tabPivot;
	public javax.swing.JLabel labelTransZ;
	private static javax.swing.JTextField textTransZ;
	public JLabel labelTransX;
	public JLabel labelTransY;
	private static JTextField textTransX;
	private static JSlider slideTransX;
	private static JTextField textTransY;
	private static JSlider slideTransY;
	private static JSlider slideTransZ;
	public JLayeredPane tabDetails;
	public JLabel labelObjects;
	private static JTextField textObjects;
	public JLabel labelMaterials;
	private static JTextField textMaterials;
	public JLabel labelPolygons;
	private static JTextField textPolygons;
	public JLabel labelBones;
	private static JTextField textBones;
	public JLabel labelVertices;
	private static JTextField textVertices;
	public JLabel labelSurfaces;
	private static JTextField textSurfaces;
	public JLabel labelTriangles;
	private static JTextField textTriangles;
	public JLabel labelQuads;
	private static JTextField textQuads;
	/**
	 * The model selector on the Details tab; comboModSelectB on the Bounding Box tab mirrors it.
	 */
	private static JComboBox comboModSelectA;
	public JLayeredPane tabBounds;
	public JLabel labelBoundX;
	private static JTextField textBoundX;
	public JLabel labelBoundY;
	public JLabel labelBoundZ;
	private static JTextField textBoundZ;
	private static JTextField textBoundY;
	public JLabel labelBoundHeight;
	public JLabel labelBoundDepth;
	public JLabel labelBoundWidth;
	private static JTextField textBoundWidth;
	private static JTextField textBoundHeight;
	private static JTextField textBoundDepth;
	private static JComboBox comboModSelectB;
	public JPanel panelFooter;
	private static JTextField textMessage;
	private static JTextField textInfoA;
	private static JTextField textInfoB;
	private static JTextField textInfoC;
	private static JTextField textSize;
	/**
	 * Drawing area; each tab switch adds a new image or model renderer to it.
	 */
	private static JPanel panelDisplay;
	/**
	 * Tab 0 is Textures and tab 1 is Models; update and swapTab rely on these indices.
	 */
	private static JTabbedPane tabMenu;
	/**
	 * Its selected index tells checkModel which of the two model selectors to follow.
	 */
	private static JTabbedPane tabMain;
	private static JTabbedPane tabData;
	public JLayeredPane tabObjects;
	private static JScrollPane scrollHierarchy;
	private static JTree treeHierarchy;
	public JLayeredPane tabPolygons;
	private static JScrollPane scrollPolygons;
	private static JList listPolygons;
	public JLayeredPane tabMaterials;
	private static JScrollPane scrollMaterials;
	private static JList listMaterials;
	private static JCheckBox checkModWireframe;
	private static JCheckBox checkModTrans;
	private static JCheckBox checkModMesh;
	private static JCheckBox checkModPoints;
	
  // ==== Auto-Generated Panel ====
	private void initComponents() {
		
		// Every widget is created before any is set up, because the listeners and layouts below
		// refer to the static fields.
		tabMenu = new JTabbedPane();
		panelTextures = new JLayeredPane();
		labelTexSize = new JLabel();
		labelTexZoom = new JLabel();
		comboTexZoom = new JComboBox();
		textTexWidth = new JTextField();
		labelTexTimes = new JLabel();
		textTexHeight = new JTextField();
		labelTexFormat = new JLabel();
		textTexFormat = new JTextField();
		labelTexSelect = new JLabel();
		comboTexSelect = new JComboBox();
		labelTexPal = new JLabel();
		comboTexPal = new JComboBox();
		checkTexTrans = new JCheckBox();
		titleTexOptions = new JLabel();
		panelModels = new JLayeredPane();
		tabMain = new JTabbedPane();
		tabDetails = new JLayeredPane();
		labelObjects = new JLabel();
		textObjects = new JTextField();
		labelMaterials = new JLabel();
		textMaterials = new JTextField();
		labelPolygons = new JLabel();
		textPolygons = new JTextField();
		labelBones = new JLabel();
		textBones = new JTextField();
		labelVertices = new JLabel();
		textVertices = new JTextField();
		labelSurfaces = new JLabel();
		textSurfaces = new JTextField();
		labelTriangles = new JLabel();
		textTriangles = new JTextField();
		labelQuads = new JLabel();
		textQuads = new JTextField();
		comboModSelectA = new JComboBox();
		tabBounds = new JLayeredPane();
		labelBoundX = new JLabel();
		textBoundX = new JTextField();
		labelBoundY = new JLabel();
		labelBoundZ = new JLabel();
		textBoundZ = new JTextField();
		textBoundY = new JTextField();
		labelBoundHeight = new JLabel();
		labelBoundDepth = new JLabel();
		labelBoundWidth = new JLabel();
		textBoundWidth = new JTextField();
		textBoundHeight = new JTextField();
		textBoundDepth = new JTextField();
		comboModSelectB = new JComboBox();
		tabPivot = new JLayeredPane();
		labelTransX = new JLabel();
		slideTransX = new JSlider();
		textTransX = new JTextField();
		labelTransY = new JLabel();
		slideTransY = new JSlider();
		textTransY = new JTextField();
		labelTransZ = new JLabel();
		slideTransZ = new JSlider();
		textTransZ = new JTextField();
		tabLights = new JLayeredPane();
		light0 = new JSlider();
		light1 = new JSlider();
		light2 = new JSlider();
		light3 = new JSlider();
		tabData = new JTabbedPane();
		tabObjects = new JLayeredPane();
		scrollHierarchy = new JScrollPane();
		treeHierarchy = new JTree(new DefaultMutableTreeNode());
		tabPolygons = new JLayeredPane();
		scrollPolygons = new JScrollPane();
		listPolygons = new JList();
		tabMaterials = new JLayeredPane();
		scrollMaterials = new JScrollPane();
		listMaterials = new JList();
		checkModWireframe = new JCheckBox();
		checkModTrans = new JCheckBox();
		checkModMesh = new JCheckBox();
		checkModPoints = new JCheckBox();
		panelFooter = new JPanel();
		textMessage = new JTextField();
		textInfoA = new JTextField();
		textInfoB = new JTextField();
		textInfoC = new JTextField();
		textSize = new JTextField();
		panelDisplay = new JPanel();
		
					/// --- Panel Setup --- ///
		
		tabMenu.addChangeListener(new ChangeListener() {public void stateChanged(ChangeEvent evt) {swapTab(evt);}});
		
			/// --- Texture Tab --- ///
			
		panelTextures.setOpaque(true);
		labelTexSize.setText("Image Size:");
		labelTexSize.setBounds(25, 30, 170, 20);
		panelTextures.add(labelTexSize, JLayeredPane.DEFAULT_LAYER);
		
		labelTexZoom.setText("Zoom:");
		labelTexZoom.setBounds(25, 230, 170, 20);
		panelTextures.add(labelTexZoom, JLayeredPane.DEFAULT_LAYER);
		
		// Three entries, whose indices map to zoom factors 1 to 3 in drawTexture.
		comboTexZoom.setModel(new DefaultComboBoxModel(new String[] { "x1 (Normal)", "x2 (Double)", "x3 (Triple)" }));
		// Like every option combo and checkbox here, it calls edit, which re-checks and redraws
		// the whole current view.
		comboTexZoom.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {edit(evt); }});
		comboTexZoom.setBounds(25, 250, 170, 20);
		panelTextures.add(comboTexZoom, JLayeredPane.DEFAULT_LAYER);
	
		textTexWidth.setBackground(new Color(227, 227, 227));
		textTexWidth.setEditable(false);
		textTexWidth.setBounds(25, 50, 60, 20);
		panelTextures.add(textTexWidth, JLayeredPane.DEFAULT_LAYER);
	
		labelTexTimes.setHorizontalAlignment(JTextField.CENTER);
		labelTexTimes.setText("x");
		labelTexTimes.setBounds(85, 50, 50, 20);
		panelTextures.add(labelTexTimes, JLayeredPane.DEFAULT_LAYER);
	
		textTexHeight.setBackground(new Color(227, 227, 227));
		textTexHeight.setEditable(false);
		textTexHeight.setBounds(135, 50, 60, 20);
		panelTextures.add(textTexHeight, JLayeredPane.DEFAULT_LAYER);
	
		labelTexFormat.setText("Format:");
		labelTexFormat.setBounds(25, 80, 170, 20);
		panelTextures.add(labelTexFormat, JLayeredPane.DEFAULT_LAYER);
	
		textTexFormat.setBackground(new Color(227, 227, 227));
		textTexFormat.setEditable(false);
		textTexFormat.setBounds(25, 100, 170, 20);
		panelTextures.add(textTexFormat, JLayeredPane.DEFAULT_LAYER);
	
		labelTexSelect.setText("Texture:");
		labelTexSelect.setBounds(25, 130, 170, 20);
		panelTextures.add(labelTexSelect, JLayeredPane.DEFAULT_LAYER);
	
		comboTexSelect.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {edit(evt);}});
		comboTexSelect.setBounds(25, 150, 170, 20);
		panelTextures.add(comboTexSelect, JLayeredPane.DEFAULT_LAYER);
	
		labelTexPal.setText("Palette:");
		labelTexPal.setBounds(25, 180, 170, 20);
		panelTextures.add(labelTexPal, JLayeredPane.DEFAULT_LAYER);

		comboTexPal.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {edit(evt);}});
		comboTexPal.setBounds(25, 200, 170, 20);
		panelTextures.add(comboTexPal, JLayeredPane.DEFAULT_LAYER);
	
		checkTexTrans.setText("Use Transparency");
		checkTexTrans.setOpaque(false);
		checkTexTrans.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) {edit(evt);}});
		checkTexTrans.setBounds(25, 290, 170, 23);
		panelTextures.add(checkTexTrans, JLayeredPane.DEFAULT_LAYER);

		titleTexOptions.setBorder(BorderFactory.createTitledBorder("Options"));
		titleTexOptions.setBounds(10, 10, 200, 320);
		panelTextures.add(titleTexOptions, JLayeredPane.DEFAULT_LAYER);

		// Added first, so Textures is tab index 0.
		tabMenu.addTab("Textures", panelTextures);
	
			/// --- Models Tab --- ///
		
		panelModels.setOpaque(true);
		
			/// --- Main Model Options ---
		
		tabMain.setFont(new Font("Tahoma", 0, 10));
		tabDetails.setOpaque(true);
		labelObjects.setFont(new Font("Tahoma", 0, 10));
		labelObjects.setText("Objects:");
		labelObjects.setBounds(10, 40, 60, 22);
		tabDetails.add(labelObjects, JLayeredPane.DEFAULT_LAYER);
		
		textObjects.setBackground(new Color(227, 227, 227));
		textObjects.setEditable(false);
		textObjects.setFont(new Font("Tahoma", 0, 10));
		textObjects.setHorizontalAlignment(SwingConstants.CENTER);
		textObjects.setText("0");
		textObjects.setBounds(70, 40, 30, 22);
		tabDetails.add(textObjects, JLayeredPane.DEFAULT_LAYER);
		
		labelMaterials.setFont(new Font("Tahoma", 0, 10));
		labelMaterials.setText("Materials:");
		labelMaterials.setBounds(110, 40, 60, 22);
		tabDetails.add(labelMaterials, JLayeredPane.DEFAULT_LAYER);
		
		textMaterials.setBackground(new Color(227, 227, 227));
		textMaterials.setEditable(false);
		textMaterials.setFont(new Font("Tahoma", 0, 10));
		textMaterials.setHorizontalAlignment(SwingConstants.CENTER);
		textMaterials.setText("0");
		textMaterials.setBounds(170, 40, 30, 22);
		tabDetails.add(textMaterials, JLayeredPane.DEFAULT_LAYER);
		
		labelPolygons.setFont(new Font("Tahoma", 0, 10));
		labelPolygons.setText("Polygons:");
		labelPolygons.setBounds(10, 70, 60, 22);
		tabDetails.add(labelPolygons, JLayeredPane.DEFAULT_LAYER);
		
		textPolygons.setBackground(new Color(227, 227, 227));
		textPolygons.setEditable(false);
		textPolygons.setFont(new Font("Tahoma", 0, 10));
		textPolygons.setHorizontalAlignment(SwingConstants.CENTER);
		textPolygons.setText("0");
		textPolygons.setBounds(70, 70, 30, 22);
		tabDetails.add(textPolygons, JLayeredPane.DEFAULT_LAYER);
		
		labelBones.setFont(new Font("Tahoma", 0, 10));
		labelBones.setText("Bones:");
		labelBones.setBounds(110, 70, 60, 22);
		tabDetails.add(labelBones, JLayeredPane.DEFAULT_LAYER);
		
		textBones.setBackground(new Color(227, 227, 227));
		textBones.setEditable(false);
		textBones.setFont(new Font("Tahoma", 0, 10));
		textBones.setHorizontalAlignment(SwingConstants.CENTER);
		textBones.setText("0");
		textBones.setBounds(170, 70, 30, 22);
		tabDetails.add(textBones, JLayeredPane.DEFAULT_LAYER);
		
		labelVertices.setFont(new Font("Tahoma", 0, 10));
		labelVertices.setText("Vertices:");
		labelVertices.setBounds(10, 100, 60, 22);
		tabDetails.add(labelVertices, JLayeredPane.DEFAULT_LAYER);
		
		textVertices.setBackground(new Color(227, 227, 227));
		textVertices.setEditable(false);
		textVertices.setFont(new Font("Tahoma", 0, 10));
		textVertices.setHorizontalAlignment(SwingConstants.CENTER);
		textVertices.setText("0");
		textVertices.setBounds(70, 100, 30, 22);
		tabDetails.add(textVertices, JLayeredPane.DEFAULT_LAYER);
		
		labelSurfaces.setFont(new Font("Tahoma", 0, 10));
		labelSurfaces.setText("Surfaces:");
		labelSurfaces.setBounds(110, 100, 60, 22);
		tabDetails.add(labelSurfaces, JLayeredPane.DEFAULT_LAYER);
		
		textSurfaces.setBackground(new Color(227, 227, 227));
		textSurfaces.setEditable(false);
		textSurfaces.setFont(new Font("Tahoma", 0, 10));
		textSurfaces.setHorizontalAlignment(SwingConstants.CENTER);
		textSurfaces.setText("0");
		textSurfaces.setBounds(170, 100, 30, 22);
		tabDetails.add(textSurfaces, JLayeredPane.DEFAULT_LAYER);
		
		labelTriangles.setFont(new Font("Tahoma", 0, 10));
		labelTriangles.setText("Triangles:");
		labelTriangles.setBounds(10, 130, 60, 22);
		tabDetails.add(labelTriangles, JLayeredPane.DEFAULT_LAYER);
		
		textTriangles.setBackground(new Color(227, 227, 227));
		textTriangles.setEditable(false);
		textTriangles.setFont(new Font("Tahoma", 0, 10));
		textTriangles.setHorizontalAlignment(SwingConstants.CENTER);
		textTriangles.setText("0");
		textTriangles.setBounds(70, 130, 30, 22);
		tabDetails.add(textTriangles, JLayeredPane.DEFAULT_LAYER);
		
		labelQuads.setFont(new Font("Tahoma", 0, 10));
		labelQuads.setText("Quads:");
		labelQuads.setBounds(110, 130, 60, 22);
		tabDetails.add(labelQuads, JLayeredPane.DEFAULT_LAYER);
		
		textQuads.setBackground(new Color(227, 227, 227));
		textQuads.setEditable(false);
		textQuads.setFont(new Font("Tahoma", 0, 10));
		textQuads.setHorizontalAlignment(SwingConstants.CENTER);
		textQuads.setText("0");
		textQuads.setBounds(170, 130, 30, 22);
		tabDetails.add(textQuads, JLayeredPane.DEFAULT_LAYER);
		
		comboModSelectA.setFont(new Font("Tahoma", 0, 10));
		comboModSelectA.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) { edit(evt);} });
		comboModSelectA.setBounds(10, 10, 190, 20);
		tabDetails.add(comboModSelectA, JLayeredPane.DEFAULT_LAYER);
		
		tabMain.addTab("Details", tabDetails);
		tabBounds.setOpaque(true);
		labelBoundX.setFont(new Font("Tahoma", 0, 10));
		labelBoundX.setText("X-Axis:");
		labelBoundX.setBounds(10, 40, 60, 22);
		tabBounds.add(labelBoundX, JLayeredPane.DEFAULT_LAYER);
		
		textBoundX.setBackground(new Color(227, 227, 227));
		textBoundX.setEditable(false);
		textBoundX.setFont(new Font("Tahoma", 0, 10));
		textBoundX.setHorizontalAlignment(SwingConstants.CENTER);
		textBoundX.setText("0");
		textBoundX.setBounds(70, 40, 30, 22);
		tabBounds.add(textBoundX, JLayeredPane.DEFAULT_LAYER);
		
		labelBoundY.setFont(new Font("Tahoma", 0, 10));
		labelBoundY.setText("Y-Axis:");
		labelBoundY.setBounds(10, 70, 60, 22);
		tabBounds.add(labelBoundY, JLayeredPane.DEFAULT_LAYER);
		
		labelBoundZ.setFont(new Font("Tahoma", 0, 10));
		labelBoundZ.setText("Z-Axis:");
		labelBoundZ.setBounds(10, 100, 60, 22);
		tabBounds.add(labelBoundZ, JLayeredPane.DEFAULT_LAYER);
		
		textBoundZ.setBackground(new Color(227, 227, 227));
		textBoundZ.setEditable(false);
		textBoundZ.setFont(new Font("Tahoma", 0, 10));
		textBoundZ.setHorizontalAlignment(SwingConstants.CENTER);
		textBoundZ.setText("0");
		textBoundZ.setBounds(70, 100, 30, 22);
		tabBounds.add(textBoundZ, JLayeredPane.DEFAULT_LAYER);
		
		textBoundY.setBackground(new Color(227, 227, 227));
		textBoundY.setEditable(false);
		textBoundY.setFont(new Font("Tahoma", 0, 10));
		textBoundY.setHorizontalAlignment(SwingConstants.CENTER);
		textBoundY.setText("0");
		textBoundY.setBounds(70, 70, 30, 22);
		tabBounds.add(textBoundY, JLayeredPane.DEFAULT_LAYER);
		
		labelBoundHeight.setFont(new Font("Tahoma", 0, 10));
		labelBoundHeight.setText("Height:");
		labelBoundHeight.setBounds(110, 70, 60, 22);
		tabBounds.add(labelBoundHeight, JLayeredPane.DEFAULT_LAYER);
		
		labelBoundDepth.setFont(new Font("Tahoma", 0, 10));
		labelBoundDepth.setText("Depth:");
		labelBoundDepth.setBounds(110, 100, 60, 22);
		tabBounds.add(labelBoundDepth, JLayeredPane.DEFAULT_LAYER);
		
		labelBoundWidth.setFont(new Font("Tahoma", 0, 10));
		labelBoundWidth.setText("Width:");
		labelBoundWidth.setBounds(110, 40, 60, 22);
		tabBounds.add(labelBoundWidth, JLayeredPane.DEFAULT_LAYER);
		
		textBoundWidth.setBackground(new Color(227, 227, 227));
		textBoundWidth.setEditable(false);
		textBoundWidth.setFont(new Font("Tahoma", 0, 10));
		textBoundWidth.setHorizontalAlignment(SwingConstants.CENTER);
		textBoundWidth.setText("0");
		textBoundWidth.setBounds(170, 40, 30, 22);
		tabBounds.add(textBoundWidth, JLayeredPane.DEFAULT_LAYER);
		
		textBoundHeight.setBackground(new Color(227, 227, 227));
		textBoundHeight.setEditable(false);
		textBoundHeight.setFont(new Font("Tahoma", 0, 10));
		textBoundHeight.setHorizontalAlignment(SwingConstants.CENTER);
		textBoundHeight.setText("0");
		textBoundHeight.setBounds(170, 70, 30, 22);
		tabBounds.add(textBoundHeight, JLayeredPane.DEFAULT_LAYER);
		
		textBoundDepth.setBackground(new Color(227, 227, 227));
		textBoundDepth.setEditable(false);
		textBoundDepth.setFont(new Font("Tahoma", 0, 10));
		textBoundDepth.setHorizontalAlignment(SwingConstants.CENTER);
		textBoundDepth.setText("0");
		textBoundDepth.setBounds(170, 100, 30, 22);
		tabBounds.add(textBoundDepth, JLayeredPane.DEFAULT_LAYER);
		
		comboModSelectB.setFont(new Font("Tahoma", 0, 10));
		comboModSelectB.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) { edit(evt);} });
		comboModSelectB.setBounds(10, 10, 190, 20);
		tabBounds.add(comboModSelectB, JLayeredPane.DEFAULT_LAYER);
		
		tabMain.addTab("Bounding Box", tabBounds);
		tabPivot.setOpaque(true);
		labelTransX.setFont(new Font("Tahoma", 0, 10));
		labelTransX.setHorizontalAlignment(SwingConstants.CENTER);
		labelTransX.setText("X-Axis:");
		labelTransX.setBounds(10, 5, 50, 20);
		tabPivot.add(labelTransX, JLayeredPane.DEFAULT_LAYER);
		
		slideTransX.setFont(new Font("Tahoma", 0, 10));
		slideTransX.setMajorTickSpacing(10);
		// X and Y run from -50 to 50 in steps of 5; snapping to ticks rounds drags to those steps.
		slideTransX.setMaximum(50);
		slideTransX.setMinimum(-50);
		slideTransX.setMinorTickSpacing(5);
		slideTransX.setOrientation(SwingConstants.VERTICAL);
		slideTransX.setPaintTicks(true);
		slideTransX.setSnapToTicks(true);
		slideTransX.setValue(0);
		// slideValue routes on the name's last character, so "sx" updates X; the text fields use
		// "tx", "ty" and "tz" the same way in textValue.
		slideTransX.setName("sx");
		slideTransX.setOpaque(false);
		slideTransX.addChangeListener(new ChangeListener() {public void stateChanged(ChangeEvent evt) { slideValue(evt); }});
		slideTransX.setBounds(10, 20, 50, 110);
		tabPivot.add(slideTransX, JLayeredPane.DEFAULT_LAYER);
		
		textTransX.setBackground(new Color(227, 227, 227));
		textTransX.setFont(new Font("Tahoma", 0, 10));
		textTransX.setHorizontalAlignment(SwingConstants.CENTER);
		textTransX.setText("-180");
		textTransX.setName("tx");
		// The value is applied only when the field loses focus, not on every keystroke.
		textTransX.addFocusListener( new FocusAdapter() {public void focusLost(FocusEvent evt) { textValue(evt); }});
		textTransX.setBounds(15, 135, 40, 20);
		tabPivot.add(textTransX, JLayeredPane.DEFAULT_LAYER);
		
		labelTransY.setFont(new Font("Tahoma", 0, 10));
		labelTransY.setHorizontalAlignment(SwingConstants.CENTER);
		labelTransY.setText("Y-Axis:");
		labelTransY.setBounds(80, 5, 50, 20);
		tabPivot.add(labelTransY, JLayeredPane.DEFAULT_LAYER);
		
		slideTransY.setFont(new Font("Tahoma", 0, 10));
		slideTransY.setMajorTickSpacing(10);
		slideTransY.setMaximum(50);
		slideTransY.setMinimum(-50);
		slideTransY.setMinorTickSpacing(5);
		slideTransY.setOrientation(SwingConstants.VERTICAL);
		slideTransY.setPaintTicks(true);
		slideTransY.setSnapToTicks(true);
		slideTransY.setValue(0);
		slideTransY.setName("sy");
		slideTransY.setOpaque(false);
		slideTransY.addChangeListener(new ChangeListener() {public void stateChanged(ChangeEvent evt) { slideValue(evt); }});
		slideTransY.setBounds(80, 20, 50, 110);
		tabPivot.add(slideTransY, JLayeredPane.DEFAULT_LAYER);
		
		textTransY.setBackground(new Color(227, 227, 227));
		textTransY.setFont(new Font("Tahoma", 0, 10));
		textTransY.setHorizontalAlignment(SwingConstants.CENTER);
		textTransY.setText("-180");
		textTransY.setName("ty");
		textTransY.addFocusListener( new FocusAdapter() {public void focusLost(FocusEvent evt) { textValue(evt); }});
		textTransY.setBounds(85, 135, 40, 20);
		tabPivot.add(textTransY, JLayeredPane.DEFAULT_LAYER);
		
		labelTransZ.setFont(new Font("Tahoma", 0, 10));
		labelTransZ.setHorizontalAlignment(SwingConstants.CENTER);
		labelTransZ.setText("Z-Axis:");
		labelTransZ.setBounds(150, 5, 50, 20);
		tabPivot.add(labelTransZ, JLayeredPane.DEFAULT_LAYER);
		
		slideTransZ.setFont(new Font("Tahoma", 0, 10));
		slideTransZ.setMajorTickSpacing(20);
		// Only the minimum is set, so Z runs from -100 to the slider default maximum of 100, in
		// steps of 10.
		slideTransZ.setMinimum(-100);
		slideTransZ.setMinorTickSpacing(10);
		slideTransZ.setOrientation(SwingConstants.VERTICAL);
		slideTransZ.setPaintTicks(true);
		slideTransZ.setSnapToTicks(true);
		slideTransZ.setValue(0);
		slideTransZ.setName("sz");
		slideTransZ.setOpaque(false);
		slideTransZ.addChangeListener(new ChangeListener() {public void stateChanged(ChangeEvent evt) { slideValue(evt); }});
		slideTransZ.setBounds(150, 20, 50, 110);
		tabPivot.add(slideTransZ, JLayeredPane.DEFAULT_LAYER);
		
		textTransZ.setBackground(new Color(227, 227, 227));
		textTransZ.setFont(new Font("Tahoma", 0, 10));
		textTransZ.setHorizontalAlignment(SwingConstants.CENTER);
		textTransZ.setText("-180");
		textTransZ.setName("tz");
		textTransZ.addFocusListener( new FocusAdapter() {public void focusLost(FocusEvent evt) { textValue(evt); }});
		textTransZ.setBounds(155, 135, 40, 20);
		tabPivot.add(textTransZ, JLayeredPane.DEFAULT_LAYER);
		tabMain.addTab("Pivot", tabPivot);
		light0.setMajorTickSpacing(10);
		light0.setMaximum(50);
		light0.setMinimum(-50);
		light0.setMinorTickSpacing(5);
		light0.setPaintTicks(true);
		light0.setValue(0);
		light0.setName("light0");
		light0.addChangeListener(new ChangeListener() {public void stateChanged(ChangeEvent evt) { slideValue(evt); }});
		light0.setBounds(10, 10, 195, 30);
		tabLights.add(light0, JLayeredPane.DEFAULT_LAYER);
		light1.setMajorTickSpacing(10);
		light1.setMaximum(50);
		light1.setMinimum(-50);
		light1.setMinorTickSpacing(5);
		light1.setPaintTicks(true);
		light1.setValue(0);
		light1.setName("light1");
		light1.addChangeListener(new ChangeListener() {public void stateChanged(ChangeEvent evt) { slideValue(evt); }});
		light1.setBounds(10, 45, 195, 30);
		tabLights.add(light1, JLayeredPane.DEFAULT_LAYER);
		light2.setMajorTickSpacing(10);
		light2.setMaximum(50);
		light2.setMinimum(-50);
		light2.setMinorTickSpacing(5);
		light2.setPaintTicks(true);
		light2.setValue(0);
		light2.setName("light2");
		light2.addChangeListener(new ChangeListener() {public void stateChanged(ChangeEvent evt) { slideValue(evt); }});
		light2.setBounds(10, 80, 195, 30);
		tabLights.add(light2, JLayeredPane.DEFAULT_LAYER);
		light3.setMajorTickSpacing(10);
		light3.setMaximum(50);
		light3.setMinimum(-50);
		light3.setMinorTickSpacing(5);
		light3.setPaintTicks(true);
		light3.setValue(0);
		light3.setName("light3");
		light3.addChangeListener(new ChangeListener() {public void stateChanged(ChangeEvent evt) { slideValue(evt); }});
		light3.setBounds(10, 115, 195, 30);
		tabLights.add(light3, JLayeredPane.DEFAULT_LAYER);
		
		tabMain.addTab("tab4", tabLights);
		// JLayeredPane has no layout manager, so these fixed bounds place each part; the tabs
		// under it likewise use their components' setBounds.
		tabMain.setBounds(1, 0, 219, 190);
		panelModels.add(tabMain, JLayeredPane.DEFAULT_LAYER);
		
		
		// Data VIEW
		tabData.setFont(new Font("Tahoma", 0, 10));
		// Switching Hierarchy, Polygons or Materials calls swapData, which runs a full update.
		tabData.addChangeListener(new ChangeListener() {public void stateChanged(ChangeEvent evt) { swapData(evt); }});
		
		tabObjects.setOpaque(true);
		treeHierarchy.setFont(new Font("Tahoma", 0, 10)); // NOI18N
		// The hidden root lets the top-level hierarchy entries appear as the roots of the tree.
		treeHierarchy.setRootVisible(false);
		scrollHierarchy.setViewportView(treeHierarchy);
		scrollHierarchy.setBounds(10, 10, 194, 140);
		tabObjects.add(scrollHierarchy, JLayeredPane.DEFAULT_LAYER);
		tabData.addTab("Hierarchy", tabObjects);
		tabPolygons.setOpaque(true);
		scrollPolygons.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPolygons.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		listPolygons.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		scrollPolygons.setViewportView(listPolygons);
		scrollPolygons.setBounds(10, 10, 195, 140);
		tabPolygons.add(scrollPolygons, JLayeredPane.DEFAULT_LAYER);
		tabData.addTab("Polygons", tabPolygons);
		tabMaterials.setOpaque(true);
		scrollMaterials.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollMaterials.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		listMaterials.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		scrollMaterials.setViewportView(listMaterials);
		scrollMaterials.setBounds(10, 10, 195, 170);
		tabMaterials.add(scrollMaterials, JLayeredPane.DEFAULT_LAYER);
		tabData.addTab("Materials", tabMaterials);
		tabData.setBounds(1, 192, 219, 190);
		panelModels.add(tabData, JLayeredPane.DEFAULT_LAYER);
		
		checkModWireframe.setText("Wireframe");
		checkModWireframe.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) { edit(evt); }});
		checkModWireframe.setBounds(10, 390, 100, 20);
		panelModels.add(checkModWireframe, JLayeredPane.DEFAULT_LAYER);
		
		checkModTrans.setText("Transparency");
		checkModTrans.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) { edit(evt); }});
		checkModTrans.setBounds(110, 390, 100, 20);
		panelModels.add(checkModTrans, JLayeredPane.DEFAULT_LAYER);
		
		checkModMesh.setText("Mesh");
		checkModMesh.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) { edit(evt); }});
		checkModMesh.setBounds(10, 415, 100, 20);
		panelModels.add(checkModMesh, JLayeredPane.DEFAULT_LAYER);
		
		// Points starts ticked, so the first model drawn has GLModel.points true.
		checkModPoints.setSelected(true);
		checkModPoints.setText("Points");
		checkModPoints.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent evt) { edit(evt); }});
		checkModPoints.setBounds(110, 415, 100, 20);
		panelModels.add(checkModPoints, JLayeredPane.DEFAULT_LAYER);
		
		// Added second, so Models is tab index 1.
		tabMenu.addTab("Models", panelModels);
			
		// Footer
		
		panelFooter.setOpaque(false);
		
		textMessage.setBackground(new Color(227, 227, 227));
		textMessage.setEditable(false);
		
		textInfoA.setBackground(new Color(227, 227, 227));
		textInfoA.setEditable(false);
		
		textInfoB.setBackground(new Color(227, 227, 227));
		textInfoB.setEditable(false);
		
		textInfoC.setBackground(new Color(227, 227, 227));
		textInfoC.setEditable(false);
		
		textSize.setBackground(new Color(227, 227, 227));
		textSize.setEditable(false);

		GroupLayout panelFooterLayout = new GroupLayout(panelFooter);
		panelFooter.setLayout(panelFooterLayout);
		// The message field stretches with the window while the four info fields keep fixed widths
		// of 120, 135, 110 and 134.
		panelFooterLayout.setHorizontalGroup(panelFooterLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, panelFooterLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(textMessage, GroupLayout.DEFAULT_SIZE, 222, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(textInfoA, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(textInfoB, GroupLayout.PREFERRED_SIZE, 135, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(textInfoC, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(textSize, GroupLayout.PREFERRED_SIZE, 134, GroupLayout.PREFERRED_SIZE)
				.addContainerGap())
		);
		panelFooterLayout.setVerticalGroup(panelFooterLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(panelFooterLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(panelFooterLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(textMessage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(textSize, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(textInfoC, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(textInfoB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(textInfoA, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		
		panelDisplay.setBorder(BorderFactory.createLineBorder(new Color(137, 140, 149)));
		GroupLayout panelDisplayLayout = new GroupLayout(panelDisplay);
		panelDisplay.setLayout(panelDisplayLayout);
		// Preferred size 522 by 456, and both directions may grow.
		panelDisplayLayout.setHorizontalGroup(panelDisplayLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 522, Short.MAX_VALUE)
		);
		panelDisplayLayout.setVerticalGroup(panelDisplayLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 456, Short.MAX_VALUE)
		);
		
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// tabMenu stays 225 wide and the drawing area takes the remaining width, with the footer
		// across the full width below.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addComponent(tabMenu, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(panelDisplay, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addContainerGap())
			.addComponent(panelFooter, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		// The drawing area starts 11 pixels lower than tabMenu so it lines up below the tab
		// headers.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(tabMenu, GroupLayout.DEFAULT_SIZE, 469, Short.MAX_VALUE)
					.addGroup(layout.createSequentialGroup()
						.addGap(11, 11, 11)
						.addComponent(panelDisplay, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(panelFooter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		);

	}

	/**
	 * Fires both on user clicks and on update's own tab switch; each time a new renderer for the
	 * new mode is added to panelDisplay.
	 */
	private void swapTab(ChangeEvent evt) {
		int tab = tabMenu.getSelectedIndex();
		if (tab==0) {
			mode = "TEXTURE";
			// Textures get the image renderer that drawTexture refreshes.
			panelDisplay.add(new imageRender(panelDisplay));
		}
		if (tab==1) {
			mode = "MODEL";
			panelDisplay.add(new modelRender(panelDisplay));
		}
		// The update call below redraws the view for the mode just chosen.
		setTab = true;
		update();
	}
	/**
	 * The event is ignored; every option change redraws the whole current view.
	 */
	private void edit(ActionEvent evt) {
		update();
	}
	
	/**
	 * The axis comes from the last character of the slider's name, e.g. "sy" gives "y"; the slider
	 * value is stored as a float in translate, and the matching text field shows it.
	 */
	private void slideValue(ChangeEvent evt) {
		String name = ((JSlider) evt.getSource()).getName();
		String type = name.substring(name.length()-1);
		int value = ((JSlider) evt.getSource()).getValue();
		if (type.equals("x")) {
			GLRenderer.translate[0] = (float) value;
			textTransX.setText(""+value);
		}
		if (type.equals("y")) {
			GLRenderer.translate[1] = (float) value;
			textTransY.setText(""+value);
		}
		if (type.equals("z")) {
			GLRenderer.translate[2] = (float) value;
			textTransZ.setText(""+value);
		}
	}
	
	/**
	 * Mirrors slideValue for the text fields. Setting the slider fires slideValue when the value
	 * changes, and the slider clamps it, so typing 80 into X stores 80, then slideValue stores 50
	 * and rewrites the text to 50.
	 */
	private void textValue(FocusEvent evt) {
		String name = ((JTextField) evt.getSource()).getName();
		String type = name.substring(name.length()-1);
		String text = ((JTextField) evt.getSource()).getText();
		// Text that is not a whole number, such as "1.5" or an empty field, makes parseInt throw
		// here, and translate keeps its old value.
		int value = Integer.parseInt(text);
		if (type.equals("x")) {
			GLRenderer.translate[0] = (float) value;
			slideTransX.setValue(value);
		}
		if (type.equals("y")) {
			GLRenderer.translate[1] = (float) value;
			slideTransY.setValue(value);
		}
		if (type.equals("z")) {
			GLRenderer.translate[2] = (float) value;
			slideTransZ.setValue(value);
		}
	}
	
	/**
	 * The event is ignored; switching the data subtab simply runs a full update.
	 */
	private void swapData(ChangeEvent evt) {
		setTab = true;
		update();
	}
}
