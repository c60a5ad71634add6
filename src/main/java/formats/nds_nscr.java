package formats;

import common.dataParser;

/**
 * Parses an NSCR screen map into static fields, which each READ call overwrites.
 */
public class nds_nscr {

	private static dataParser pa;
	private static filePath fp;
	private static nds NDS;

	private static String line = "-----------------------------------";
	private static boolean debug = false;

	private static void msg(Object data) { if (debug) System.out.println(""+data);}
	private static String hex(Object data, int size) { return "0x"+pa.toHex(data,size);}

	public static class NSCR {
		static String magic;			// NSCR, RCSN
		static int constant;				// constant
		static int fileSize;				// size of file
		static int headerSize;			// Size of the header in bytes
		static int numSections;			// Number of sections
	}

	public static class SCRN {
		static String magic;			// NRCS, SCRN
		static int sectionSize;			// Size of section
		static int width;			// Screen mapping width
		static int height;			// Screen mapping height
		static int constant;			// Constant
		static int dataSize;		// Mapping Size
		static int[][] data;		// Screen mapping data
	}

	// Read NSCR file
	public static Object[] READ(String[] path) {

		// Read header
		byte[] data = fp.readPath(path,0,0x10);

		NSCR.magic = pa.getString(data,0,4);
		NSCR.constant = pa.getInt(data,4,4);
		NSCR.fileSize = pa.getInt(data,8,4);
		NSCR.headerSize = pa.getInt(data,0xC,2);
		NSCR.numSections = pa.getInt(data,0xE,2);

		msg(line);
		msg("Magic: "+NSCR.magic);
		msg("Constant: "+hex(NSCR.constant,4));
		msg("File Size: "+NSCR.fileSize);
		msg("Header Size: "+NSCR.headerSize);
		msg("Number of Sections: "+NSCR.numSections);
		msg(line);

		// Check for RCSN magic
		if (NSCR.magic.equals("RCSN")) {
			// Only the RCSN magic is accepted; anything else returns null.
			SCRN(path);
			// Info
			// 0: Width
			// 1: Height
			int[] info = new int[]{SCRN.width,SCRN.height};
			// The result holds the path, a type string, {width, height}, and one {palette, tile,
			// hflip, vflip} array per map entry.
			return new Object[]{path,"MAP,NSCR",info,SCRN.data};
		}
		else return null;
	}

	public static void SCRN(String[] path) {
		// The SCRN fixed part is 0x14 bytes and the map entries follow it. With a magic other than
		// NRCS, SCRN.data keeps its previous value.
		byte[] data = fp.readPath(path,NSCR.headerSize,0x14);

		SCRN.magic = pa.getString(data,0,4);
		SCRN.sectionSize = pa.getInt(data,0x4,4);
		SCRN.width = pa.getInt(data,0x8,2);
		SCRN.height = pa.getInt(data,0xA,2);
		SCRN.constant = pa.getInt(data,0xC,4);
		SCRN.dataSize = pa.getInt(data,0x10,4);

		msg("Magic: "+SCRN.magic);
		msg("Section Size: "+SCRN.sectionSize);
		msg("Width: "+SCRN.width);
		msg("Height: "+SCRN.height);
		msg("Constant: "+hex(SCRN.constant,4));
		msg("Data Size: "+SCRN.dataSize);
		msg(line);

		// Read the screen data
		if (SCRN.magic.equals("NRCS"))
			SCRN.data = NTFS(fp.readPath(path,NSCR.headerSize+0x14,SCRN.dataSize));

	}

	/**
	 * Splits each 2-byte entry, and an odd trailing byte is ignored. For example, 0x5C03 gives
	 * palette 5, both flips 1 and tile 3.
	 */
	public static int[][] NTFS(byte[] data) {
		// Each entry is 16 bits:
		//	bits 0-9:   Tile Selection
		//	bit 10:     Horiz. Flip
		//	bit 11:     Vertical Flip
		//	bits 12-15: Palette Selection

		int[][] screen = new int[data.length / 2][];

		for (int i = 0; i < screen.length; i++) {
			int ndata = pa.getInt(data,i*2,2);	// Get data
			int palette = (ndata >> 12) & 0xF;	// Get palette index
			int hflip = (ndata >> 10) & 1;		// Horiz. flip
			int vflip = (ndata >> 11) & 1;		// Vertical flip
			int tile = (ndata) & 0x3FF;			// Get tile index

			msg("Selected Palette: "+palette);
			msg("Flip Tile: "+hflip+","+vflip);
			msg("Tile Offset: "+tile);
			msg(line);

			// The stored order, palette then tile then the flips, differs from the extraction
			// order above.
			screen[i] = new int[]{
					palette,
					tile,
					hflip,vflip
			};
		}

		return screen;
	}

}
