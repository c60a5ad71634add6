/*
 * Parses a model file read from a path into static tables, then packs them into one model entry
 * and one texture entry. READ takes a fixed header of section counts and offsets and calls the
 * section readers in a set order. Display comes first because polygons map their bytes through the
 * display list. Polygons come before objects because objects write each polygon's owner and
 * material back into it. Textures and palettes each fill two parallel arrays: index 0 holds light
 * records for the model and index 1 holds raw image data. All results sit in static DATA fields,
 * so each call overwrites the last.
 */
package formats;

import common.dataParser;

public class nds_nsme_bmd {
	private static dataParser parser;
	private static filePath filePaths;
	private static nds nds;
	private static String line = "-----------------------------------";
	private static boolean debug = true;
	/**
	 * Output goes to standard out only while debug is set, and it is set here, so every section
	 * reader prints as it parses.
	 */
	private static void msg(Object data) { if (debug) System.out.println(data+""); }
	private static String hex(Object data, int size) { return ("0x" + parser.toHex(data,size)); }
	private static String dig(Object data, int size) { return (parser.toDigits(data, size, " ")); }
	/**
	 * Fails when a section of count entries of entrySize bytes starting at offset would run past
	 * the data; long math keeps a huge count from wrapping. Example: offset 100, count 3,
	 * entrySize 8 needs length of at least 124.
	 */
	private static void checkRange(byte[] data, int offset, int count, int entrySize) {
		if (offset < 0 || count < 0 || (long) offset + (long) count * entrySize > data.length)
			throw new IllegalArgumentException("Section out of range: offset "+offset+" count "+count+" size "+data.length);
	}

	public static class HEADER {
		static String magic;
		static int constant;
		static int fileSize;
		static int headerSize;
		static int numSections;
	};
	/**
	 * Holds the result of the latest READ; each polygon is {stacks, info}, and readObjects
	 * replaces its info.
	 */
	public static class DATA {
		static int[] display;
		static Object[][] polygons;
		static Object[][] objects;
		static Object[][] materials;
		static Object[][][] textures;
		static Object[][][] palettes;
	};


	/**
	 * Returns two entries shaped {path, tag, payload}; the model payload takes index 0 of the
	 * texture and palette arrays and the texture payload takes index 1.
	 */
	public static Object[] READ(String[] path) {
		byte[] data = filePaths.readPath(path,0,0);

		// The header is a run of 4-byte words: the first is a section count, then count/offset
		// pairs for objects, polygons, textures, palettes and materials, then the display offset.
		int numSections = parser.getInt(data, 0, 4);
		int numObj = parser.getInt(data, 4, 4);
		int offObj = parser.getInt(data, 8, 4);
		int numPoly = parser.getInt(data, 12, 4);
		int offPoly = parser.getInt(data, 16, 4);
		int numTex = parser.getInt(data, 20, 4);
		int offTex = parser.getInt(data, 24, 4);
		int numPal = parser.getInt(data, 28, 4);
		int offPal = parser.getInt(data, 32, 4);
		int numMat = parser.getInt(data, 36, 4);
		int offMat = parser.getInt(data, 40, 4);
		int offDisp = parser.getInt(data, 44, 4);
		int unknown1 = parser.getInt(data, 48, 8);

		msg("\n"+line);
		msg("Super Mario 64 DS Model");
		msg(line);
		msg("Main Num: "+numSections);
		msg("Number of Polygons: "+numPoly+" Offset: "+hex(offPoly,2));
		msg("Number of Objects: "+numObj+" Offset: "+hex(offObj,2));
		msg("Display Offset: "+hex(offDisp,2));
		msg("Number of Textures: "+numTex+" Offset: "+hex(offTex,2));
		msg("Number of Palettes: "+numPal+" Offset: "+hex(offPal,2));
		msg("Number of Materials: "+numMat+" Offset: "+hex(offMat,2));
		msg("Unknown: "+hex(unknown1,8));
		msg(line);

		msg("Display Section: "+hex(offDisp,2));
		// Must run before readPolygons, which indexes DATA.display with each polygon byte.
		readDisplay(data, offDisp);
		msg(line);

		msg("Polygon Section: "+hex(offPoly,2)+" Count:"+numPoly);
		readPolygons(data, offPoly, numPoly);
		msg(line);

		msg("Object Section: "+hex(offObj,2)+" Count:"+numObj);
		// Must follow readPolygons, since readObjects writes into DATA.polygons by polygon id.
		readObjects(data, offObj, numObj);
		msg(line);

		msg("Material Section: "+hex(offMat,2)+" Count:"+numMat);
		readMaterials(data, offMat, numMat);
		msg(line);

		msg("Texture Section: "+hex(offTex,2)+" Count:"+numTex);
		readTextures(data, offTex, numTex);
		msg(line);

		msg("Palette Section: "+hex(offPal,2)+" Count:"+numPal);
		readPalettes(data, offPal, numPal);
		msg(line);

		// Grab Models
		Object[] modData = {path,"MODEL,BMD",new Object[][] {
			{"(no name)", null, DATA.objects, DATA.polygons, DATA.materials, DATA.textures[0], DATA.palettes[0]}
		}};
		// Grab Textures
		Object[] texData = {path, "TEXTURE,BMD", new Object[] {
			DATA.textures[1], DATA.palettes[1]
		}};

		// Merge into single array
		return new Object[][] {modData,texData};
	}



	/**
	 * Each 8-byte entry holds a count and an offset; the offset leads to a block of two
	 * count/offset pairs, and only the first pair's bytes are used. Each of those bytes indexes
	 * the display list and is replaced by the id found there. Example: byte 2 with display {0,5,9}
	 * stores 9.
	 */
	private static void readPolygons(byte[] data, int offset, int count) {
		checkRange(data, offset, count, 8);
		Object[][] polygons = new Object[count][];
		for (int i=0;i<count;i++) {
			int jump = offset+(i*8);
			int num = parser.getInt(data, jump, 4);
			int off = parser.getInt(data, jump+4, 4);
			String msg = " -> ID: "+i+" Offset: "+hex(off,2)+" Count: "+num;
			int num1 = parser.getInt(data, off, 4);
			int off1 = parser.getInt(data, off+4, 4);
			int num2 = parser.getInt(data, off+8, 4);
			int off2 = parser.getInt(data, off+12, 4);
			// *** Nested Inside
			msg = msg+" [ Offset: "+hex(off1,2)+" Size: "+num1+" | Offset: "+hex(off2,2)+" Size: "+num2+" ]";
			checkRange(data, off1, num1, 1);
			int[] stacks = new int[num1];
			for (int j=0;j<num1;j++) {
				stacks[j] = parser.getInt(data, off1+j, 1);
				msg = msg+" Id:"+stacks[j]+" - "+DATA.display[stacks[j]];
				stacks[j] = DATA.display[stacks[j]];
			}
			msg(msg);
			// The object and material of the polygon are set by readObjects.
			int[] info = {0,0};
			polygons[i] = new Object[] {stacks,info};
		}
		DATA.polygons = polygons;
	}

	/**
	 * Reads 64-byte object entries; the name is 16 bytes at its own offset, and the 2-byte bounds
	 * are taken at 4-byte steps.
	 */
	private static void readObjects(byte[] data, int offset, int count) {
		checkRange(data, offset, count, 64);
		Object[][] objects = new Object[count][];
		for (int i=0;i<count;i++) {
			int jump = offset+(i*64);
			int id = parser.getInt(data, jump, 4);
			int nameOffset = parser.getInt(data, jump+4, 4);
			String name = parser.getString(data, nameOffset, 16);
			int parentId = parser.getSign(data, jump+8, 2);
			int field10 = parser.getInt(data, jump+10, 2);
			int field12 = parser.getInt(data, jump+12, 2);
			int field14 = parser.getInt(data, jump+14, 2);
			float boundX = parser.getInt(data, jump+16, 2);
			float boundY = parser.getInt(data, jump+20, 2);
			float boundZ = parser.getInt(data, jump+24, 2);
			int un1 = parser.getSign(data, jump+28, 2);
			int un2 = parser.getSign(data, jump+30, 2);
			int un3 = parser.getSign(data, jump+32, 2);
			int un4 = parser.getSign(data, jump+34, 2);
			int transX = parser.getInt(data, jump+36, 4);
			int transY = parser.getInt(data, jump+40, 4);
			int transZ = parser.getInt(data, jump+44, 4);
			int numPoly = parser.getInt(data, jump+48, 4);
			int polyMat = parser.getInt(data, jump+52, 4);
			int polyId = parser.getInt(data, jump+56, 4);
			int var8 = parser.getInt(data, jump+60, 2);
			int var9 = parser.getInt(data, jump+62, 2);

			// The printed translation is each 4-byte value over its bound, rounded to one decimal.
			msg(" -> Id: "+dig(id,2)+" ParentId: "+dig((parentId+"["+(id+parentId)+"]"),6)+" Var: "+field10+" Scale?: "+field12+" Var: "+field14+" UN: "+dig(un1,5)+"|"+dig(un2,5)+"|"+dig(un3,5)+"|"+dig(un4,5)+" Trans: "+dig((Math.round((transX/boundX)*10)/10.0),5)+"|"+dig((Math.round((transY/boundY)*10)/10.0),5)+"|"+dig((Math.round((transZ/boundZ)*10)/10.0),5)+" Num?: "+var8+"|"+var9+" Name: "+name);
			// The material ids and polygon ids are two parallel byte lists, numPoly long each.
			checkRange(data, polyMat, numPoly, 1);
			checkRange(data, polyId, numPoly, 1);
			int[][] poly = new int[numPoly][];
			for(int j=0;j<numPoly;j++){
				int materialId = parser.getInt(data, polyMat+j, 1);
				int polygonId = parser.getInt(data, polyId+j, 1);
				poly[j] = new int[] {polygonId,materialId};
				// polygonId must be below the polygon count; a polygon listed by two objects keeps
				// the later object's index and material.
				DATA.polygons[polygonId][1] = new int[] {i,materialId};
			}
			// parentId is a signed offset from id, so id 5 with parentId -2 stores parent 3; the
			// last slot is always -1.
			int[] info = {id+parentId,id,-1};
			float[] trans = null;
			// Float division, so a zero bound yields Infinity or NaN rather than an exception.
			// Example: transX 4096 with boundX 16 gives 256.0.
			trans = new float[] {(transX/boundX),(transY/boundY),(transZ/boundZ)};
			// Rotation stuff
			float[] rotate = null;
			int un1Copy = un1;
			int un2Copy = un2;
			objects[i] = new Object[] {name,info,trans,rotate,poly};
		}
		DATA.objects = objects;
	}

	/**
	 * Reads 16-bit ids until a zero after the first entry; a leading zero is kept. Example: words
	 * 0,3,4,0 give {0,3,4}. The offset is not range-checked here.
	 */
	private static void readDisplay(byte[] data, int offset) {
		boolean end = false;
		int pos = 0;
		String msg = " -> Objects: ";
		int[] disp = {};

		while (!end) {
			int id = parser.getInt(data, offset+(pos*2), 2);
			if (id == 0 && pos > 0) { end = true; continue; }
			disp = (int[]) parser.push(disp, id);
			msg = msg+id+",";
			pos++;
		}
		msg(msg);
		DATA.display = disp;
	}

	/**
	 * Reads 48-byte material entries, keeping the texture and palette ids and four flag bits.
	 */
	private static void readMaterials(byte[] data, int offset, int count) {
		checkRange(data, offset, count, 48);
		Object[][] materials = new Object[count][];
		for (int i=0;i<count;i++) {
			int jump = offset+(i*48);
			int nameOffset = parser.getInt(data, jump+0, 4);
			String name = parser.getString(data, nameOffset,16);
			int texId = parser.getInt(data, jump+4, 4);
			int palId = parser.getInt(data, jump+8, 4);
			int f01 = parser.getInt(data, jump+12, 4);
			int f02 = parser.getInt(data, jump+16, 4);
			int f03 = parser.getInt(data, jump+20, 4);
			int f04 = parser.getInt(data, jump+24, 8);
			int flip = parser.getInt(data, jump+32, 4);
			int f06 = parser.getInt(data, jump+36, 4);
			int f07 = parser.getInt(data, jump+40, 4);
			int f08 = parser.getInt(data, jump+44, 4);

			// Bits 16 to 19 of the word at +32 are scale X, scale Y, flip X and flip Y. Example:
			// 0x50000 sets scaleX and flipX.
			int scaleX = (flip >> 16) & 1;
			int scaleY = (flip >> 17) & 1;
			int flipX = (flip >> 18) & 1;
			int flipY = (flip >> 19) & 1;

			int[] info = {texId,palId};
			// The first pair is always {-1,-1}; the flip pair comes before the scale pair.
			int[][] props = {{-1,-1},{flipX,flipY},{scaleX,scaleY}};
			materials[i] = new Object[] {name,info,props};
		}
		DATA.materials = materials;
	}

	/**
	 * Reads 20-byte texture entries; bits 10 to 12 of param pick the format name from the table,
	 * and bits 7 to 9 and 4 to 6 give 8 shifted left by n. Example: param 0xC50 gives type 3
	 * ("4BPP"), pheight 8 and pwidth 256. Only the stored width and height reach the output.
	 */
	private static void readTextures(byte[] data, int offset, int count) {
		checkRange(data, offset, count, 20);
		Object[][][] textures = new Object[2][count][];
		for (int i=0;i<count;i++) {
			int jump = offset+(i*20);
			int nameOffset = parser.getInt(data, jump, 4);
			String name = parser.getString(data, nameOffset, 16);
			int dataOffset = parser.getInt(data, jump+4, 4);
			int dataSize = parser.getInt(data, jump+8, 4);
			int width = parser.getInt(data, jump+12, 2);
			int height = parser.getInt(data, jump+14, 2);
			int f04 = parser.getInt(data, jump+16, 2);
			int param = parser.getInt(data, jump+18, 2);

			int f06 = (param >> 13) & 2;
			int f07 = (param >> 12) & 1;
			int type = (param >> 10) & 7;
			int pheight = 8 << ((param >> 7) & 7);
			int pwidth = 8 << ((param >> 4) & 7);
			int flag = param & 0xF;

			String[] formats = {"NONE","A3I5","2BPP","4BPP","8BPP","COMP4","A5I3","16BPP"};

			checkRange(data, dataOffset, dataSize, 1);
			byte[] texData = parser.getBytes(data, dataOffset, dataSize);
			byte[] extraData = null;
			// Format 5 also takes half of dataSize in bytes right after the texture data, and that
			// span is not range-checked.
			if (type==5) extraData = parser.getBytes(data, (dataOffset+dataSize), (dataSize>>1));
			// Index 0 gets a name-only placeholder for the model list, and index 1 gets the full
			// image record.
			textures[0][i] = new Object[] {name,0,null};
			textures[1][i] = new Object[] {name,new int[] {width,height},new String[] {formats[type],"BGR555"},texData,extraData};
		}
		DATA.textures = textures;
	}
	/**
	 * Reads 16-byte palette entries and copies each palette's raw bytes, tagged BGR555; the word
	 * at +12 is read but not stored.
	 */
	private static void readPalettes(byte[] data, int offset, int count) {
		checkRange(data, offset, count, 16);
		Object[][][] palettes = new Object[2][count][];
		for (int i=0;i<count;i++) {
			int jump = offset+(i*16);
			int nameOffset = parser.getInt(data, jump, 4);
			String name = parser.getString(data, nameOffset, 16);
			int dataOffset = parser.getInt(data, jump+4, 4);
			int dataSize = parser.getInt(data, jump+8, 4);
			int num2 = parser.getInt(data, jump+12, 4);

			checkRange(data, dataOffset, dataSize, 1);
			byte[] palData = parser.getBytes(data, dataOffset, dataSize);
			palettes[0][i] = new Object[] {name,0,null};
			palettes[1][i] = new Object[] {name,"BGR555",palData};
		}
		DATA.palettes = palettes;
	}
}
