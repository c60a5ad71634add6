package tabs;

import common.dataParser;
import common.global;

import formats.fileLoad;
import formats.filePath;
import formats.gfxFormats;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

import main.loader;

/**
 * The 2D graphics view: palettes, tiles, screens, cells, animations and images. A tab's records
 * (PAL, TILE, TBLOCK, MAP, CELL, ANI; fileLoad adds the palette, tile and cell chosen last) are
 * drawn with gfxFormats in an imageRender, or as a bank of cells in a gridRender.
 */
public class graphicWindow extends JPanel {

	private static dataParser pa;
	private static filePath fp;
	private static gfxFormats gfx;

	/**
	 * One view serves every graphics tab, so this state belongs to the tab last reloaded.
	 */
	private static Object[] pal, tile, map, cell, ani;
	private static Object[] tiles;
	private static String mode;
	/**
	 * True while reload refills the combos, so their events do not call update halfway.
	 */
	private static boolean loading;

	// Animation
	private static Timer timer;
	private static int frame;

	public graphicWindow() {
		initComponents();
	}

	/**
	 * Takes the records of the tab; the first record of each kind is drawn, and a missing
	 * palette is the default one.
	 */
	public static void reload(int tab) {
		// Stops a running animation before its records are replaced.
		timer.stop();
		// Clears everything, so no record of the previous tab is drawn.
		pal = null; tile = null; map = null; cell = null; ani = null; tiles = null;
		Object[][] records = (Object[][]) ((Object[]) loader.tabData[tab])[1];
		Object[] main = null;
		for (int i = 0; i < records.length; i++) {
			Object[] record = records[i];
			// A reader may give an empty record, such as a GIF with no image.
			if (record == null || record.length == 0) continue;
			if (main == null) main = record;
			// record[1] is comma-separated: field 0 is the kind, field 2 the bit depth or colour
			// format.
			String type = ((String) record[1]).split(",")[0];
			if (type.equals("PAL") && pal == null) pal = record;
			if (type.equals("TILE") && tile == null) tile = record;
			if (type.equals("MAP") && map == null) map = record;
			if (type.equals("CELL") && cell == null) cell = record;
			if (type.equals("ANI") && ani == null) ani = record;
			// A block of tiles (BDB) is stepped through one tile at a time.
			if (type.equals("TBLOCK") && tiles == null) {
				tiles = new Object[0];
				Object[] blocks = (Object[]) record[2];
				for (int j = 0; j < blocks.length; j++) {
					for (Object sub : (Object[]) blocks[j]) tiles = (Object[]) pa.push(tiles, sub);
				}
			}
		}
		// A block with no TILE record of its own shows its first tile.
		if (tile == null && tiles != null && tiles.length > 0) tile = (Object[]) tiles[0];
		// The last match wins, so ANI beats CELL, MAP, TILE and PAL in that order.
		mode = "PAL";
		if (tile != null) mode = "TILE";
		if (map != null) mode = "MAP";
		if (cell != null) mode = "CELL";
		if (ani != null) mode = "ANI";
		if (main == null) {
			// Nothing to draw
			clearDisplay();
			textMessage.setText("");
			textSize.setText("");
			return;
		}
		// The default palette's path field is null, so the tab's own file sets the byte order
		// below.
		if (pal == null) pal = gfx.defaultPalette;
		// The palette is decoded in its own file's byte order, the default one in the tab's.
		fileLoad.setEndian(fp.getType((pal[0] != null ? pal : main)[0]));

		loading = true;
		int[] palInfo = (int[]) pal[2];
		// One palette entry per 16 colours and at least one: 48 gives 3, 8 gives 1.
		global.setComboModel(comboPalette, Math.max(1, palInfo[2] / 16), true, null);
		// The palette choice only matters for 4BPP tiles outside PAL mode.
		comboPalette.setEnabled(comboPalette.isEnabled() && !mode.equals("PAL") && !bits().equals("8BPP"));
		int banks = 1;
		String[] names = null;
		// The bank combo lists cell banks, animations, or the tiles of a block, by mode.
		if (mode.equals("CELL")) { banks = ((Object[]) cell[5]).length; names = (String[]) cell[2]; }
		if (mode.equals("ANI")) { banks = ((Object[]) ani[3]).length; names = (String[]) ani[4]; }
		if (mode.equals("TILE") && tiles != null) banks = tiles.length;
		global.setComboModel(comboBank, banks, false, names);
		textMessage.setText(fp.getName(main[0]));
		// Cleared before update, which then draws once with the new combos.
		loading = false;
		update();
	}

	/**
	 * The bit depth of the tiles, "4BPP" or "8BPP".
	 */
	private static String bits() {
		// Without tiles, 4BPP is assumed.
		if (tile == null) return "4BPP";
		return ((String) tile[1]).split(",")[2];
	}

	/** The colour format of the palette, e.g. "BGR555". */
	private static String palFormat() {
		return ((String) pal[1]).split(",")[2];
	}

	/** 4BPP tiles take the 16 colours of a palette bank, 8BPP tiles all of them. */
	private static int[] palType(int bank) {
		// null takes the whole palette; 4BPP takes 16 colours starting at the bank.
		if (bits().equals("8BPP")) return null;
		return new int[]{bank, 16};
	}

	private static byte[] getChars() {
		if (tile == null) return new byte[0];
		return (byte[]) tile[3];
	}

	public static void update() {
		// Every redraw stops the animation; ANI mode starts it again from frame 0.
		timer.stop();
		int zoom = comboZoom.getSelectedIndex() + 1;
		boolean alpha = checkTrans.isSelected();
		// In a tile block the bank combo chooses which tile is shown.
		if (mode.equals("TILE") && tiles != null) tile = (Object[]) tiles[comboBank.getSelectedIndex()];

		if (mode.equals("PAL")) {
			// Each colour is an 8x8 square, 16 to a row.
			int[] colors = gfx.getPalette(palFormat(), (byte[]) pal[3], null);
			// Rounds up to whole rows of 16: 20 colours make 2 rows, a 128 x 16 image.
			int rows = Math.max(1, (colors.length + 15) / 16);
			// Colour i fills pixels i*64 to i*64+63, one 8x8 tile; unused slots stay 0, fully
			// transparent.
			int[] pixels = new int[rows * 16 * 64];
			for (int i = 0; i < colors.length; i++) {
				// Palette swatches are always opaque, whatever the transparency box says.
				for (int j = 0; j < 64; j++) pixels[i * 64 + j] = colors[i] | 0xFF000000;
			}
			drawImage(gfx.drawImage(pixels, new int[]{128, rows * 8}, new int[]{8, 8}, zoom, null));
			textSize.setText(colors.length + " colors");
		}
		if (mode.equals("TILE")) {
			int[] info = (int[]) tile[2];
			int[] pixels = gfx.getPixels(bits(), palFormat(), getChars(), (byte[]) pal[3], palType(comboPalette.getSelectedIndex()), info[2], info[3], alpha);
			// Tiled data is a run of 8x8 tiles; other data is a plain bitmap, row by row.
			int[] tileSize = new int[]{8, 8};
			// A tile size of {width, 1} draws each row of the image as its own strip.
			if (info[1] != 0) tileSize = new int[]{info[2], 1};
			drawImage(gfx.drawImage(pixels, new int[]{info[2], info[3]}, tileSize, zoom, null));
			textSize.setText(info[2] + " x " + info[3] + " (" + bits() + ")");
		}
		if (mode.equals("MAP")) {
			int[] info = (int[]) map[2];
			int[][] entries = (int[][]) map[3];
			// 64 pixels, one 8x8 tile, for each map entry, in map order.
			int[] pixels = new int[entries.length * 64];
			for (int i = 0; i < entries.length; i++) {
				// An entry is {palette, tile, x flip, y flip}.
				int[] colors = gfx.getPalette(palFormat(), (byte[]) pal[3], palType(entries[i][0]));
				int[] tilePixels = gfx.getTile(bits(), getChars(), entries[i][1] * 64, colors, alpha);
				tilePixels = gfx.flipTile(tilePixels, new int[]{8, 8}, new int[]{entries[i][2], entries[i][3]});
				System.arraycopy(tilePixels, 0, pixels, i * 64, 64);
			}
			// info[0] x info[1] is the map's pixel size, filled by the entries' tiles in that
			// order.
			drawImage(gfx.drawImage(pixels, new int[]{info[0], info[1]}, new int[]{8, 8}, zoom, null));
			textSize.setText(info[0] + " x " + info[1]);
		}
		if (mode.equals("CELL")) {
			drawBank(comboBank.getSelectedIndex());
		}
		if (mode.equals("ANI")) {
			// Any change of options restarts the animation at its first frame.
			frame = 0;
			playFrame();
		}
	}

	private static void drawImage(java.awt.image.BufferedImage image) {
		panelDisplay.add(new imageRender(panelDisplay));
		// The display may be showing, so the new render is laid out and painted at once.
		panelDisplay.validate();
		panelDisplay.repaint();
		imageRender.refresh(image);
	}

	private static void clearDisplay() {
		panelDisplay.removeAll();
		panelDisplay.repaint();
	}

	/**
	 * Draws bank id of the cell record on the grid.
	 */
	private static void drawBank(int id) {
		Object[] banks = (Object[]) cell[5];
		int blockSize = (Integer) cell[4];
		int[] gridTable = (int[]) cell[3];
		// With no tiles the bank is drawn from empty data, 4BPP, 0 x 0.
		Object[] charData = new Object[]{null, "4BPP", new int[]{0, 0}, 0};
		if (tile != null) {
			int[] info = (int[]) tile[2];
			charData = new Object[]{tile[3], bits(), new int[]{info[2], info[3]}, info[1]};
		}
		// {colour data, colour format, first field of the palette info}.
		Object[] palData = new Object[]{pal[3], palFormat(), ((int[]) pal[2])[0]};
		Object[] bank = gfx.getBank(new Object[]{banks[id], blockSize}, charData, palData, new boolean[]{true, checkTrans.isSelected()});
		// Only this view draws grids, so the one shown serves the next frame too.
		if (!(panelDisplay.getComponentCount() == 1 && panelDisplay.getComponent(0) instanceof gridRender)) {
			panelDisplay.add(new gridRender(panelDisplay));
		}
		// The grid takes {zoom, block, tile} sizes and {grid in front, frames, test draw, show tiles}.
		gridRender.refresh((int[][][]) bank[1], new int[]{comboZoom.getSelectedIndex() + 1, blockSize, 8}, gridTable,
				new boolean[]{false, true, false, tile != null});
		// The footer gives the bank number and its count of cells.
		textSize.setText("Bank " + id + ": " + ((Object[]) banks[id]).length + " cells");
	}

	/**
	 * Shows the current frame of the chosen animation, a bank of the cell record, and waits its
	 * time before the next one. The animation stops when the view is not on screen.
	 */
	private static void playFrame() {
		Object[] anim = (Object[]) ((Object[]) ani[3])[comboBank.getSelectedIndex()];
		int[][] frames = (int[][]) anim[1];
		// Also shown when no cell record is loaded, since frames are banks of the cell record.
		if (cell == null || frames.length == 0) {
			clearDisplay();
			textSize.setText("No cells for the animation");
			return;
		}
		int[] info = (int[]) ani[2];
		drawBank(frames[frame][0]);
		textSize.setText("Frame " + (frame + 1) + " of " + frames.length + " (bank " + frames[frame][0] + ")");
		// Frame time * 1000 / info[0] ms and at least 1: a time of 30 with info[0] = 60 waits 500
		// ms.
		timer.setInitialDelay(Math.max(1, frames[frame][1] * 1000 / info[0]));
		// Wraps after the last frame, so the animation loops.
		frame = (frame + 1) % frames.length;
		// The one-shot timer is restarted with the delay of this frame.
		timer.restart();
	}

	private static JPanel panelDisplay;
	private static JComboBox comboBank;
	private static JComboBox comboPalette;
	private static JComboBox comboZoom;
	private static JCheckBox checkTrans;
	private static JTextField textMessage;
	private static JTextField textSize;

	private void initComponents() {
		JLayeredPane panelOptions = new JLayeredPane();
		JPanel panelFooter = new JPanel(new BorderLayout(6, 0));
		panelDisplay = new JPanel(null);
		comboBank = new JComboBox();
		comboPalette = new JComboBox();
		comboZoom = new JComboBox(new DefaultComboBoxModel(new String[] { "x1 (Normal)", "x2 (Double)", "x3 (Triple)" }));
		checkTrans = new JCheckBox("Use Transparency");
		textMessage = new JTextField();
		textSize = new JTextField();

		// Stops once the view is hidden, so another tab ends the animation.
		timer = new Timer(1000, new ActionListener() {public void actionPerformed(ActionEvent evt) {
			if (panelDisplay.isShowing()) playFrame();
			else timer.stop();
		}});
		// One shot per frame, since each frame sets its own delay.
		timer.setRepeats(false);

		ActionListener edit = new ActionListener() {public void actionPerformed(ActionEvent evt) {edit(evt);}};
		// Each control is a label over a combo, rows 50 pixels apart.
		Object[][] controls = {
			{"Bank:", comboBank}, {"Palette:", comboPalette}, {"Zoom:", comboZoom}
		};
		for (int i = 0; i < controls.length; i++) {
			JLabel label = new JLabel((String) controls[i][0]);
			label.setBounds(25, 30 + i * 50, 170, 20);
			panelOptions.add(label, JLayeredPane.DEFAULT_LAYER);
			JComboBox combo = (JComboBox) controls[i][1];
			combo.addActionListener(edit);
			combo.setBounds(25, 50 + i * 50, 170, 20);
			panelOptions.add(combo, JLayeredPane.DEFAULT_LAYER);
		}
		checkTrans.setOpaque(false);
		checkTrans.addActionListener(edit);
		checkTrans.setBounds(25, 190, 170, 23);
		panelOptions.add(checkTrans, JLayeredPane.DEFAULT_LAYER);
		JLabel titleOptions = new JLabel();
		titleOptions.setBorder(BorderFactory.createTitledBorder("Options"));
		titleOptions.setBounds(10, 10, 200, 220);
		panelOptions.add(titleOptions, JLayeredPane.DEFAULT_LAYER);
		panelOptions.setPreferredSize(new Dimension(220, 240));

		panelDisplay.setBorder(BorderFactory.createLineBorder(new Color(137, 140, 149)));
		textMessage.setBackground(new Color(227, 227, 227));
		textMessage.setEditable(false);
		textSize.setBackground(new Color(227, 227, 227));
		textSize.setEditable(false);
		textSize.setPreferredSize(new Dimension(250, 20));
		panelFooter.add(textMessage, BorderLayout.CENTER);
		panelFooter.add(textSize, BorderLayout.EAST);

		setLayout(new BorderLayout(6, 6));
		setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		add(panelOptions, BorderLayout.WEST);
		add(panelDisplay, BorderLayout.CENTER);
		add(panelFooter, BorderLayout.SOUTH);
	}

	private void edit(ActionEvent evt) {
		// Ignores the events fired while reload refills the combos.
		if (!loading) update();
	}

}
