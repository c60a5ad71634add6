/*
 * Reads an NCGR tile graphic into static fields and returns a descriptor array. READ parses the
 * 16-byte file header, then CHAR reads the character section that starts at headerSize, and CPOS
 * reads the next section, at headerSize plus the character section size, when more than one
 * section exists. HEADER, CHAR and CPOS hold shared state, so HEADER must be filled before CHAR,
 * and CHAR before CPOS. The result is {path, type string, info ints, tile bytes}, or null when the
 * magic is not RGCN.
 */
package formats;

import common.dataParser;

public class nds_ncgr {

	private static dataParser pa;
	private static filePath fp;
	private static nds NDS;

	private static String line = "-----------------------------------";
	private static boolean debug = false;

	private static void msg(Object data) { if (debug) System.out.println(""+data);}
	private static String hex(Object data, int size) { return "0x"+pa.toHex(data,size);}

	public static class HEADER {
		static String magic;				// NCGR, RGCN
		static int constant;				// constant
		static int fileSize;				// size of file
		static int headerSize;			// Size of the header in bytes
		static int numSections;			// Number of sections
	}

	public static class CHAR {
		static String magic;			// RAHC
		static int sectionSize;			// Size of section
		static int tileHeight;		// Tile Height
		static int tileWidth;		// Tile Width
		static int bitDepth;		// Bit depth
		static int gridX;				// Char grid Width
		static int gridY;				// Char grid Height
		static int tiled;				// Tiled
		static int dataSize;		// Size of character data
		static int constant;			// Constant
		static byte[] data;			// Char data
	}

	public static class CPOS {
		static String magic;		// SOPC
		static int sectionSize;	// Size of section
		static int constant;		// Constant
		static int charSize;	// Char Size
		static int charCount;	// Char Count
	}

	// Read NCGR file
	public static Object[] READ(String[] path) {

		// Read header
		byte[] data = fp.readPath(path,0,0x10);

		HEADER.magic = pa.getString(data,0,4);
		HEADER.constant = pa.getInt(data,4,4);
		HEADER.fileSize = pa.getInt(data,8,4);
		HEADER.headerSize = pa.getInt(data,0xC,2);
		HEADER.numSections = pa.getInt(data,0xE,2);

		msg(line);
		msg("Magic: "+HEADER.magic);
		msg("Constant: "+hex(HEADER.constant,4));
		msg("File Size: "+HEADER.fileSize);
		msg("Header Size: "+HEADER.headerSize);
		msg("Number of Sections: "+HEADER.numSections);
		msg(line);

		// Check for RGCN magic
		if (HEADER.magic.equals("RGCN")) {
			CHAR(path);

			// A second section is only looked for when the header counts more than one section.
			if (HEADER.numSections > 1) CPOS(path);

			String bitDepth = "4BPP";
			int width = 64;
			// In 4BPP each byte holds two pixels, so 0x2000 bytes give 16384 pixels, or 256 rows
			// at width 64.
			int height = (int) Math.ceil((CHAR.data.length*2)/width);
			// A bitDepth value of 4 marks 8BPP, one pixel per byte, so 0x2000 bytes give 128 rows.
			if (CHAR.bitDepth == 4) {
				bitDepth = "8BPP";
				height = (int) Math.ceil((CHAR.data.length)/width);
			}


			// A tile width of 0xFFFF leaves the size to the data length. Otherwise tile counts are
			// turned into pixels, for example 4 tiles give 32.
			if (CHAR.tileWidth != 0xFFFF) {
				width = CHAR.tileWidth*8;
				height = CHAR.tileHeight*8;
			}

			// Info
			// 0: Bit Depth
			// 1: Tiled
			// 2: Width
			// 3: Height
			int[] info = new int[]{
				CHAR.bitDepth,
				CHAR.tiled,
				width,height
			};

			// The type string tells callers the data kind and depth. Info holds bit depth, tiled
			// flag, width and height.
			return new Object[]{path,"TILE,NCGR,"+bitDepth,info,CHAR.data};

		// Not an NCGR File, return null.
		} else System.out.println("Not a valid NCGR File!");
		return null;
	}

	/**
	 * Reads the 0x20-byte section header. The tile bytes follow it directly. Data is only loaded
	 * when the magic is RAHC, so otherwise the static data field keeps whatever an earlier call
	 * left.
	 */
	public static void CHAR(String[] path) {
		byte[] data = fp.readPath(path,HEADER.headerSize,0x20);

		CHAR.magic = pa.getString(data,0,4);
		CHAR.sectionSize = pa.getInt(data,0x4,4);
		CHAR.tileHeight = pa.getInt(data,0x8,2);
		CHAR.tileWidth = pa.getInt(data,0xA,2);
		CHAR.bitDepth = pa.getInt(data,0xC,4);
		CHAR.gridX = pa.getInt(data,0x10,2);
		CHAR.gridY = pa.getInt(data,0x12,2);
		CHAR.tiled = pa.getInt(data,0x14,4);
		CHAR.dataSize = pa.getInt(data,0x18,4);
		CHAR.constant = pa.getInt(data,0x1C,4);

		msg("Magic: "+CHAR.magic);
		msg("Section Size: "+CHAR.sectionSize);
		msg("Tile Height: "+CHAR.tileHeight);
		msg("Tile Width: "+CHAR.tileWidth);
		msg("Bit Depth: "+CHAR.bitDepth);
		msg("Grid: "+CHAR.gridX+" x "+CHAR.gridY);
		msg("Tiled: "+CHAR.tiled);
		msg("Data Size: "+CHAR.dataSize);
		msg("Constant: "+hex(CHAR.constant,4));
		msg(line);

		// Read the character data
		if (CHAR.magic.equals("RAHC"))
			CHAR.data = fp.readPath(path,HEADER.headerSize+0x20,CHAR.dataSize);

	}

	public static void CPOS(String[] path) {
		// The section after CHAR begins where CHAR ends, since sectionSize counts its own header.
		int offset = HEADER.headerSize + CHAR.sectionSize;
		byte[] data = fp.readPath(path,offset,0x10);

		CPOS.magic = pa.getString(data,0,4);
		CPOS.sectionSize = pa.getInt(data,0x4,4);
		CPOS.constant = pa.getInt(data,0x8,4);
		CPOS.charSize = pa.getInt(data,0xC,2);
		CPOS.charCount = pa.getInt(data,0xE,2);

		msg("Magic: "+CPOS.magic);
		msg("Section Size: "+CPOS.sectionSize);
		msg("Constant: "+CPOS.constant);
		msg("Char Size: "+CPOS.charSize);
		msg("Char Count: "+CPOS.charCount);
		msg(line);

		if (CPOS.magic.equals("SOPC")) {

		}
	}

}
