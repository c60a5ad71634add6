/*
 * Covers palettes, tiles, screens, cells, animations and GIFs. Each is opened as a file and
 * checked through the rendered image, the palette, bank and zoom combos, and the bank array of the
 * cell grid; the readers and the gfxFormats helpers are also called directly. Palette choice
 * carries over between tabs. choosePalette clicks an NCLR inside a NARC tab, and later tile and
 * screen tabs draw with that palette. Tests that expect the default colours therefore clear
 * fileLoad.typePaths first.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComboBox;
import javax.swing.JTree;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import formats.fileLoad;
import formats.gfxFormats;

class graphicsTest {

	@BeforeEach
	void start() throws Exception {
		app.start();
		app.tab(0);
	}

	/** Colour i of inputs.nclr(), BGR555 i * 0x421. */
	private static int grey(int i) {
		// The value keeps 15 bits, and each five-bit field is scaled by 8 into an 8-bit channel.
		// The low field goes to bits 16-23 and the high field to bits 0-7, with full alpha. For i
		// = 1 the value 0x421 has 1 in every field, giving 0xFF080808.
		int value = (i * 0x421) & 0x7FFF;
		return 0xFF000000 | (value & 31) * 8 << 16 | (value >> 5 & 31) * 8 << 8 | (value >> 10 & 31) * 8;
	}

	/** Banks of one cell, then two cells. */
	private static byte[] ncer() {
		// The bank table gives cell counts 1 and 2 with data offsets 0 and 6. Bank 1 therefore
		// starts at the second six-byte cell of three u16 attributes and takes the last two cells.
		byte[] body = bin.le().u16(2, 0).u32(0x18, 0, 0, 0).zeros(4).u16(1, 0).u32(0).u16(2, 0).u32(6)
				.u16(0x0000, 0x4000, 0x0001).u16(0x0000, 0x0000, 0x0000).u16(0x0040, 0x0000, 0x0001).get();
		return inputs.nitro("RECN", bin.le().str("KBEC").u32(8 + body.length + 2).raw(body).pad(4).get(), 1);
	}

	/** One animation: bank 0, then bank 1, 16 ticks each; with names, a label section. */
	private static byte[] nanr(boolean names) {
		// The header gives 1 animation and 2 frames. The frame records point at data offsets 0 and
		// 2, and the data holds the u16 bank numbers 0 and 1.
		byte[] body = bin.le().u16(1, 2).u32(0x18, 0x28, 0x30).zeros(8).u16(2, 0, 0, 0, 0, 0).u32(0)
				.u32(0).u16(1, 0).u32(2).u16(1, 0).u16(0, 1).get();
		byte[] abnk = bin.le().str("KNBA").u32(8 + body.length).raw(body).get();
		if (!names) return inputs.nitro("RNAN", abnk, 1);
		// LBAL's size of 17 is its 8-byte header, one u32 name offset and the five bytes of
		// walk\0. With TXEU added, the section count becomes 3.
		return inputs.nitro("RNAN", bin.cat(abnk, bin.le().str("LBAL").u32(17).u32(0).str("walk\0").get(), bin.le().str("TXEU").u32(12, 0).get()), 3);
	}

	private static Object grid() throws Exception {
		// Reads the field bank of tabs.gridRender$grid by name; the tests cast it to int[][][] and
		// take its length as the number of cells drawn.
		return app.get("tabs.gridRender$grid", "bank");
	}

	@Test
	void aPaletteShowsItsColours() throws Exception {
		int tab = app.open(app.file("colours.nclr", inputs.nclr()), true);
		assertEquals("palette", app.data(tab)[0]);
		BufferedImage image = app.image();
		// Each of the 256 colours covers an 8x8 block, 16 to a row. Pixel (8,8) is therefore in
		// row 1, column 1, colour 16 + 1 = 17, and the last pixel is colour 255.
		assertEquals(128, image.getWidth());
		assertEquals(grey(17), image.getRGB(8, 8));
		assertEquals(grey(255), image.getRGB(127, 127));
	}

	/** Chooses the palette of the NCLR, as a single click on it in an archive tab does. */
	private static void choosePalette(String name, byte[] nclr) throws Exception {
		// Wrapping the palette in a one-file NARC puts it at row 1 of the archive tree, below the
		// root at row 0.
		app.open(app.file(name + ".narc", inputs.narc(new byte[][]{nclr}, new String[]{name + ".nclr"})), true);
		final JTree tree = (JTree) app.get("tabs.treeWindow", "treeArchive");
		final Rectangle cell = tree.getRowBounds(1);
		// A release with click count 1 inside row 1 stands for the single click that picks the
		// palette.
		app.edt(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, 0, cell.x + 20, cell.y + 5, 1, false, MouseEvent.BUTTON1)));
	}

	@Test
	void aPaletteOfOneChoiceAfterOneOfManyShowsItsFirst() throws Exception {
		choosePalette("grey", inputs.nclr());
		app.open(app.file("many.ncgr", inputs.ncgr()), true);
		final JComboBox palettes = (JComboBox) app.get("tabs.graphicWindow", "comboPalette");
		// Index 10 exists only while the 256-colour palette offers many choices. Once a smaller
		// palette is picked, the combo must shrink to one entry and go back to index 0.
		app.edt(() -> palettes.setSelectedIndex(10));
		// 32 bytes of colour data make 16 two-byte entries, which is a single choice.
		choosePalette("small", inputs.nitro("RLCN", bin.le().str("TTLP").u32(0x18 + 32).u32(3, 0, 0x1E0, 0x10).zeros(32).get(), 1));
		app.open(app.file("one.ncgr", inputs.ncgr()), true);
		assertEquals(1, palettes.getItemCount());
		assertEquals(0, palettes.getSelectedIndex());
	}

	@Test
	void tilesUseTheChosenPaletteOrTheDefaultOne() throws Exception {
		// With no palette path set, the tile tab draws with gfxFormats.defaultColors.
		fileLoad.typePaths = null;
		app.open(app.file("tiles.ncgr", inputs.ncgr()), true);
		// Pixel (2,0) is the low nibble of byte 1 of tile 0, which is 0x01, so it shows colour 1.
		assertEquals(gfxFormats.defaultColors[1], app.image().getRGB(2, 0));

		choosePalette("grey", inputs.nclr());
		app.open(app.file("tiles2.ncgr", inputs.ncgr()), true);
		assertEquals(grey(1), app.image().getRGB(2, 0));
		// Palette index 1 adds 16 to each colour number, so the same pixel becomes colour 17.
		app.edt(() -> ((JComboBox) app.get("tabs.graphicWindow", "comboPalette")).setSelectedIndex(1));
		assertEquals(grey(17), app.image().getRGB(2, 0));
	}

	@Test
	void aScreenIsBuiltFromTheChosenTilesFlippedAsItsEntriesSay() throws Exception {
		app.open(app.file("screen.nclr", inputs.nclr()), true);
		app.open(app.file("screen.ncgr", inputs.ncgr()), true);
		// The screen draws with the palette and tiles opened just before it: tile 0 at x 0 and
		// tile 1 at x 8.
		app.open(app.file("screen.nscr", inputs.nscr()), true);
		BufferedImage image = app.image();
		assertEquals(16, image.getWidth());
		assertEquals(grey(1), image.getRGB(2, 0));
		// tile 1, row 0 is 0 2 1 2 2 2 3 2, mirrored and in palette 1
		assertEquals(grey(16 + 2), image.getRGB(8, 0));
		assertEquals(grey(16 + 3), image.getRGB(9, 0));
		assertEquals(grey(16), image.getRGB(15, 0));
	}

	@Test
	void cellsShowABankOnTheGridAndAnimationsPlayTheirFrames() throws Exception {
		app.open(app.file("cells.ncer", ncer()), true);
		// Bank 0 holds one cell and bank 1 two, so the grid length follows the chosen bank.
		assertEquals(1, ((int[][][]) grid()).length);
		app.edt(() -> ((JComboBox) app.get("tabs.graphicWindow", "comboBank")).setSelectedIndex(1));
		assertEquals(2, ((int[][][]) grid()).length);

		app.open(app.file("walk.nanr", nanr(false)), true);
		// The animation alternates between a one-cell and a two-cell bank, so the first frame
		// shown is not fixed. The loop waits up to two seconds for the length to change, and 3 -
		// shown is then the other bank's count.
		int shown = ((int[][][]) grid()).length;
		for (int i = 0; i < 20 && ((int[][][]) grid()).length == shown; i++) Thread.sleep(100);
		assertEquals(3 - shown, ((int[][][]) grid()).length);
	}

	@Test
	void cellsFlipOnTheirVFlipBitAndTakeTheirTileWhateverThePriority() throws Exception {
		// v-flipped; mosaic; priority 2; each 8x8 of tile 1
		byte[] body = bin.le().u16(1, 0).u32(0x18, 0, 0, 0).zeros(4).u16(3, 0).u32(0)
				.u16(0x0000, 0x2000, 0x0001).u16(0x1000, 0x0000, 0x0001).u16(0x0000, 0x0000, 0x0801).get();
		int tab = app.open(app.file("flags.ncer", inputs.nitro("RECN", bin.le().str("KBEC").u32(8 + body.length + 2).raw(body).pad(4).get(), 1)), true);
		// Reaches from the tab data down to the cells of bank 0. Only the cell with the 0x2000
		// attribute ends its first row in 1, and the third cell's 0x0801 still keeps tile 1 beside
		// its priority bits.
		Object[] cells = (Object[]) ((Object[]) ((Object[]) ((Object[]) app.data(tab)[1])[0])[5])[0];
		assertArrayEquals(new int[]{32, 0, 0, 1}, ((int[][]) cells[0])[0]);
		assertArrayEquals(new int[]{32, 0, 0, 0}, ((int[][]) cells[1])[0]);
		assertArrayEquals(new int[]{32, 0, 0, 0}, ((int[][]) cells[2])[0]);
		assertEquals(3, ((int[][][]) grid()).length);
	}

	@Test
	void aZoomShowsTheNewPicture() throws Exception {
		app.open(app.file("zoom.nclr", inputs.nclr()), true);
		// Index 0 is put back after the check so later tests start unzoomed.
		app.edt(() -> ((JComboBox) app.get("tabs.graphicWindow", "comboZoom")).setSelectedIndex(1));
		// the new render is laid out in the display
		assertTrue(((javax.swing.JScrollPane) app.get("tabs.imageRender", "scrollImage")).getWidth() > 0);
		app.edt(() -> ((JComboBox) app.get("tabs.graphicWindow", "comboZoom")).setSelectedIndex(0));
	}

	@Test
	void aTabWithNothingToDrawShowsAnEmptyDisplay() throws Exception {
		javax.swing.JPanel display = (javax.swing.JPanel) app.get("tabs.graphicWindow", "panelDisplay");
		fileLoad.typePaths = null;
		// With no palette chosen, the animation opened after an NCLR leaves the display panel with
		// no components.
		app.open(app.file("before.nclr", inputs.nclr()), true);
		app.open(app.file("alone.nanr", inputs.nanr()), true);
		assertEquals(0, display.getComponentCount());

		app.open(app.file("before.gif", inputs.gif()), true);
		// The GIF header of logical size 4x1 goes straight to the 0x3B trailer with no image
		// block, so the display is emptied and the message left blank.
		app.open(app.file("noimage.gif", bin.le().str("GIF89a").u16(4, 1).u8(0, 0, 0, 0x3B).get()), true);
		assertEquals(0, display.getComponentCount());
		assertEquals("", ((javax.swing.JTextField) app.get("tabs.graphicWindow", "textMessage")).getText());
	}

	@Test
	void aGifShowsInItsOwnPaletteOrTheDefaultOne() throws Exception {
		app.open(app.file("own.gif", inputs.gifTable()), true);
		// In the global table colour 1 is (1, 2, 3), giving 0xFF010203; the GIF without a table
		// draws pixel 3 in default colour 3.
		assertEquals(0xFF010203, app.image().getRGB(1, 0));
		app.open(app.file("plain.gif", inputs.gif()), true);
		assertEquals(gfxFormats.defaultColors[3], app.image().getRGB(3, 0));
	}

	@Test
	void readersOfPalettesTilesScreensCellsAnimationsAndGifs() throws Exception {
		Object[] nclr = (Object[]) readerTest.read("r.nclr", inputs.nclr())[0];
		assertEquals("PAL,NCLR,BGR555", nclr[1]);
		assertArrayEquals(new int[]{3, 16, 256}, (int[]) nclr[2]);
		Object[] ncgr = (Object[]) readerTest.read("r.ncgr", inputs.ncgr())[0];
		assertEquals("TILE,NCGR,4BPP", ncgr[1]);
		assertArrayEquals(new int[]{3, 0, 16, 8}, (int[]) ncgr[2]);
		Object[] nscr = (Object[]) readerTest.read("r.nscr", inputs.nscr())[0];
		assertArrayEquals(new int[]{16, 8}, (int[]) nscr[2]);
		// Entry 0x1401 splits into tile 1, x flip set, y flip clear and palette 1, which are the
		// three ones and the zero of the second row.
		assertArrayEquals(new int[][]{{0, 0, 0, 0}, {1, 1, 1, 0}}, (int[][]) nscr[3]);
		Object[] ncer = (Object[]) readerTest.read("r.ncer", inputs.ncer())[0];
		assertArrayEquals(new int[][]{{32, 0, 0, 0}, {16, 16}, {0, 0}, {0, 0}}, (int[][]) ((Object[]) ((Object[]) ncer[5])[0])[0]);

		Object[] named = (Object[]) readerTest.read("named.nanr", nanr(true))[0];
		assertArrayEquals(new String[]{"walk"}, (String[]) named[4]);
		Object[] nanr = (Object[]) readerTest.read("r.nanr", inputs.nanr())[0];
		// The one-section NANR has no label section, so its names are null, while the named one
		// yields walk.
		assertNull(nanr[4]);
		Object[] anim = (Object[]) ((Object[]) nanr[3])[0];
		assertArrayEquals(new int[][]{{0, 64}}, (int[][]) anim[1]);

		Object[] gif = readerTest.read("r.gif", inputs.gif());
		// With no global table, result 0 is null and the pixel indices sit at index 3 of result 1.
		assertNull(gif[0]);
		assertArrayEquals(new byte[]{0, 1, 2, 3}, (byte[]) ((Object[]) gif[1])[3]);
		// A table of 256 three-byte colours is 768 bytes.
		assertEquals(768, ((byte[]) ((Object[]) readerTest.read("t.gif", inputs.gifTable())[0])[3]).length);

		// an 8BPP raw graphic has one pixel a byte
		Object[] raw = (Object[]) readerTest.read("raw_8bit_icg.bin", new byte[512])[0];
		// 512 bytes at one pixel a byte, 256 wide, give 2 rows.
		assertArrayEquals(new int[]{4, 0, 256, 2}, (int[]) raw[2]);
	}

	@Test
	void aFilesOwnPaletteIsNotReplacedByTheChosenOne() throws Exception {
		Object[] pal = {null, "PAL,GIF,BGR888", new int[]{4, 256, 256}, new byte[768]};
		Object[] tile = {null, "TILE,GIF,8BPP", new int[]{4, 1, 4, 1}, new byte[4]};
		fileLoad.data = new Object[][]{pal, tile};
		// The GIF palette and its tile are already loaded together; checking them for a palette
		// tab keeps both entries.
		fileLoad.checkData(new String[]{"palette"});
		assertEquals(2, fileLoad.data.length);
	}

	@Test
	void paletteTileFlipAndBankRules() {
		// Colour 0 is 0x001F, colour 1 0x03E0, and after 28 zero bytes colour 16 is 0x7C00.
		byte[] colors = bin.le().u16(0x001F, 0x03E0).zeros(28).u16(0x7C00).get();
		assertEquals(0xF80000, gfxFormats.getPalette("BGR555", colors, null)[0]);
		// The parameters {1, 16} start at colour 16, so entry 0 is that colour's 0xF8.
		assertEquals(0xF8, gfxFormats.getPalette("BGR555", colors, new int[]{1, 16})[0]);
		// low nibble first
		assertArrayEquals(new int[]{0xFF00F800, 0xFF000000}, gfxFormats.getPixels("4BPP", "BGR555", new byte[]{0x21}, colors, new int[]{0, 16}, 2, 1, false));
		// the jump counts pixels, and colour 0 is clear with transparency
		int[] pal = {0, 1, 2, 3};
		// A jump of 64 four-bit pixels skips 32 bytes, and byte 0x21 then gives pixel 0 colour 1
		// at full alpha.
		assertEquals(0xFF000001, gfxFormats.getTile("4BPP", bin.le().zeros(32).u8(0x21).get(), 64, pal, false)[0]);
		assertEquals(0x00000000, gfxFormats.getTile("4BPP", bin.le().zeros(32).u8(0x20).get(), 64, pal, true)[0]);
		// The size {2, 2} comes with flags {x, y}: x swaps within each row, y swaps the rows, and
		// both reverse the tile.
		assertArrayEquals(new int[]{2, 1, 4, 3}, gfxFormats.flipTile(new int[]{1, 2, 3, 4}, new int[]{2, 2}, new int[]{1, 0}));
		assertArrayEquals(new int[]{3, 4, 1, 2}, gfxFormats.flipTile(new int[]{1, 2, 3, 4}, new int[]{2, 2}, new int[]{0, 1}));
		assertArrayEquals(new int[]{4, 3, 2, 1}, gfxFormats.flipTile(new int[]{1, 2, 3, 4}, new int[]{2, 2}, new int[]{1, 1}));

		// a cell sits four blocks in, moved by its grid cell and shift
		Object[] cells = {new int[][]{{0, 0, 0, 0}, {8, 8}, {-1, 1}, {3, 4}}};
		Object[] bank = gfxFormats.getBank(new Object[]{cells, 64}, new Object[]{null, "4BPP", new int[]{0, 0}, 0},
				new Object[]{colors, "BGR555", 3}, new boolean[]{true, false});
		// The expected values follow the sum as written. 64 * 4 is the four blocks, the grid cell
		// {-1, 1} adds 64 to the first value and takes 64 from the second, the shift adds 3 and 4,
		// and 8 and 8 are the cell's size.
		assertArrayEquals(new int[]{64 * 4 + 64 + 3, 64 * 4 - 64 + 4, 8, 8, 0}, ((int[][][]) bank[1])[0][1]);
	}

}
