package formats;

import common.dataParser;

/**
 * Parses an NCLR palette file into static fields, which each READ call overwrites.
 */
public class nds_nclr {

	private static dataParser pa;
	private static filePath fp;
	private static nds NDS;

	private static String line = "-----------------------------------";
	private static boolean debug = false;

	private static void msg(Object data) { if (debug) System.out.println(""+data);}
	private static String hex(Object data, int size) { return "0x"+pa.toHex(data,size);}

	public static class HEADER {
		static String magic;	// RLCN, RPCN
		static int constant;	// Constant
		static int fileSize;	// Size of file
		static int headerSize;	// Size of the header in bytes
		static int numSections;	// Number of sections
	}

	public static class PLTT {
		static String magic;	// TTLP
		static int sectionSize;	// Size of section
		static int bitDepth;	// Bit depth
		static int constant;	// Constant
		static int dataSize;	// Data size
		static int palSize;		// Size in colors of a single palette
		static int numColors;	// Number of colors
		static byte[] data;		// Data
	}

	public static class PCMP {
		static String magic;	// PMCP
		static int sectionSize;	// Size of section
		static int palCount;	// Palette Count
		static int constant;	// Constant
		static int[] table;		// Palette List
	}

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

		// Both magic spellings are accepted; any other magic returns null before a section is
		// read.
		if (HEADER.magic.equals("RLCN") || HEADER.magic.equals("RPCN")) {
			// Read Palette block
			TTLP(path);

			// Read Palette Compression block, if any
			if (HEADER.numSections > 1)
				PMCP(path);
		} else return null;

		// Return palette data as a BGR555 palette
		return new Object[] {
				path,
				"PAL,NCLR,BGR555",
				new int[]{ PLTT.bitDepth,PLTT.palSize,PLTT.numColors},
				PLTT.data
		};
	}

	/**
	 * PLTT starts right after the file header with a 0x18-byte fixed part, and the colour bytes
	 * follow it.
	 */
	private static void TTLP(String[] path) {
		int offset = HEADER.headerSize;
		byte[] data = fp.readPath(path,offset,0x18);

		PLTT.magic = pa.getString(data,0,4);
		PLTT.sectionSize = pa.getInt(data,0x4,4);
		PLTT.bitDepth = pa.getInt(data,0x8,4);
		PLTT.constant = pa.getInt(data,0xC,4);
		PLTT.dataSize = pa.getInt(data,0x10,4);
		PLTT.palSize = pa.getInt(data,0x14,4);

		// Sizes below 512 are replaced by their difference to 512
		if (512 - PLTT.dataSize > 0)
			PLTT.dataSize = 512 - PLTT.dataSize;
		// Force size for 4bit palettes.
		if (PLTT.bitDepth == 4)
			PLTT.dataSize = 512;
		// Calculate total colors
		PLTT.numColors = PLTT.dataSize/2;

		// After the adjustments, numColors counts 2-byte BGR555 entries. A 4-bit palette is always
		// 512 bytes, giving 256 colours. A stored size of 0x60 becomes 0x1A0, giving 208 colours.
		msg("Magic: "+PLTT.magic);
		msg("Section Size: "+PLTT.sectionSize);
		msg("Bit Depth: "+PLTT.bitDepth);
		msg("Constant: "+hex(PLTT.constant,4));
		msg("Size of Data: "+PLTT.dataSize);
		msg("Colors Per Palette: "+PLTT.palSize);
		msg("Number of Colors: "+PLTT.numColors);
		
		// A mismatch with the section size is only logged; the read below still uses dataSize.
		if (PLTT.dataSize != PLTT.sectionSize - 0x18) msg("Different! Palette Size: "+PLTT.dataSize+" Section Size: "+(PLTT.sectionSize - 0x18));

		msg(line);

		// With any other magic, PLTT.data is not reassigned and keeps what the previous call left.
		if (PLTT.magic.equals("TTLP")) {
			PLTT.data = fp.readPath(path,offset+0x18,PLTT.dataSize);
		}
	}

	private static void PMCP(String[] path) {
		// PMCP follows PLTT, so PLTT.sectionSize must span that whole section, including its fixed
		// part.
		int offset = HEADER.headerSize+PLTT.sectionSize;
		byte[] data = fp.readPath(path,offset,0);

		PCMP.magic = pa.getString(data,0,4);
		PCMP.sectionSize = pa.getInt(data,0x4,4);
		PCMP.palCount = pa.getInt(data,0x8,2);
		PCMP.constant = pa.getInt(data,0xA,2);
		int constant2 = pa.getInt(data,0xC,4);

		msg("Magic: "+PCMP.magic);
		msg("Section Size: "+PCMP.sectionSize);
		msg("Palette Count: "+PCMP.palCount);
		msg("Constant: "+hex(PCMP.constant,2));
		msg("Constant 2: "+hex(constant2,4));
		msg(line);

		// Table entries start 0x10 bytes into the section at 2 bytes each, so palCount entries
		// need at least palCount*2 bytes here.
		data = fp.readPath(path,offset+0x10,PCMP.sectionSize-0x10);

		if (PCMP.magic.equals("PMCP")) {
			PCMP.table = new int[PCMP.palCount];
			for (int i = 0; i < PCMP.table.length; i++)
				PCMP.table[i] = pa.getInt(data,i*2,2);
		}
	}

}
