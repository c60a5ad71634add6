/*
 * Parses a BMD0 model container from raw bytes into nested Object arrays of transforms, hierarchy,
 * materials and geometry, and logs each field when debug is on. READ reads the file header and
 * hands the model section to MDL0. When more than one section is declared, it also hands the
 * texture section to nds_btx0.TEX0. MDL0 and the per-model MODEL cut each section into byte slices
 * for MATRIX, BONE, MATERIAL and POLYGON. These share one indexed table layout that OBJECT decodes
 * into the static INFO fields, so each caller copies what it needs from INFO before the next
 * OBJECT call replaces it. Bone bytecode and the packed polygon command stream are first split
 * into commands, then interpreted by BONECODE and POLYCODE.
 */
package formats;

import common.dataParser;

import tabs.GLModel;

public class nds_bmd0 {

	private static dataParser parser;
	private static filePath paths;
	private static nds ndsFormat;
	private static nds_btx0 btx0Format;

	private static String line = "-----------------------------------";
	/**
	 * Every log line goes through msg, so setting this false silences all console output from the
	 * parsers without changing any returned data.
	 */
	private static boolean debug = true;

	private static void msg(Object data) {
		if (debug) System.out.println(data + "");
	}

	private static String hex(Object data, int size) {
		return "0x" + parser.toHex(data, size);
	}

	private static String sp(Object data, int size) {
		return parser.toDigits(data, size, " ");
	}

	private static String num(Object data, int size) {
		return parser.toDigits(data, size, "0");
	}

	/**
	 * Sign-extends the low size bits of data: if the top bit of that field is set, all bits above
	 * it are filled with ones. For size 10, 0x3FF becomes -1 and 0x200 becomes -512, while 0x1FF
	 * stays 511. The caller must mask data to size bits first, as POLYCODE does.
	 */
	private static int sign(int data, int size) {
		if ((data & 1 << (size - 1)) != 0) {
			data |= (-1 << size);
		}
		return data;
	}

	/*
	00	4	Magic (B M D 0)
	04	4	Constant
	08	4	File Size
	0C	H	Header Size
	0E	H	Number of Sections
	10	4	Model Section Header Offset
	14	4	Texture Section Header Offset (Optional)
	*/

	public static Object[] READ(String[] path) {
		byte[] data = paths.readPath(path, 0, 0);

		String magic = parser.getString(data, 0x00, 4);
		int constant = parser.getInt(data, 0x04, 4);
		int fileSize = parser.getInt(data, 0x08, 4);
		int headerSize = parser.getInt(data, 0x0C, 2);
		int numSections = parser.getInt(data, 0x0E, 2);
		int modelOffset = parser.getInt(data, 0x10, 4);
		int textureOffset = parser.getInt(data, 0x14, 4);

		msg(line);
		msg("Magic: " + magic);
		msg("Constant: " + hex(constant, 4));
		msg("File Size: " + fileSize);
		msg("Header Size: " + headerSize);
		msg("Number of Sections: " + numSections);
		msg("Model Offset: " + hex(modelOffset, 2));
		msg("Texture Offset: " + hex(textureOffset, 2));
		msg(line);

		Object[] modelData = {
			path, "MODEL,BMD0", MDL0(parser.getBytes(data, modelOffset, 0))
		};
		
		// With two or more sections the texture block is decoded too, and the result becomes a
		// two-element array with the texture first. Callers therefore get either one model entry
		// or a pair, depending on this count.
		if (numSections > 1) {
			Object[] textureData = {
				path, "TEXTURE,BMD0", btx0Format.TEX0(parser.getBytes(data, textureOffset, 0))
			};
			return new Object[][] {
				textureData, modelData
			};
		}

		return modelData;
	}
	
	/**
	 * Holds the result of the most recent OBJECT call. Each call assigns fresh arrays to every
	 * field, so a reference taken earlier keeps the old table while INFO itself moves on.
	 */
	public static class INFO {
		static int headerSize;
		static int count;
		static int[] unknown;
		static int[] offsets;
		static String[] names;
	}

	/**
	 * Returns the decoded models next to the model names from the table, index for index.
	 */
	public static Object[] MDL0(byte[] data) {
		/*
		Model Section Header

		00	4	Magic (M D L 0)
		04	4	Section Size
		08			Start of Data
		*/

		String magic = parser.getString(data, 0x00, 4);
		int sectionSize = parser.getInt(data, 0x04, 4);

		msg("Magic: " + magic);
		msg("Section Size: " + sectionSize);
		msg(line);

		// The model table starts after the 8-byte section header, but its jump offsets are used
		// against data, the whole MDL0 section, not against this slice.
		OBJECT(parser.getBytes(data, 0x08, 0));
		// Held in locals because each MODEL call below runs OBJECT again for its own tables and
		// replaces INFO.
		int[] offsets = INFO.offsets;
		String[] names = INFO.names;

		Object[] modelData = new Object[offsets.length];
		for (int i = 0; i < offsets.length; i++) {
			// The first word of each model is its total size, so the slice covers exactly one
			// model and the offsets read inside MODEL are relative to the model's own start.
			int modelSize = parser.getInt(data, offsets[i], 4);
			msg("Model Offset: " + hex(offsets[i], 2));
			modelData[i] = MODEL(parser.getBytes(data, offsets[i], modelSize));
		}

		return new Object[] { modelData, names };
	}

	private static Object[][] MODEL(byte[] data) {
		/*
		Model Section Prefix

		00	4	Model Section Size
		04	4	Bones Offset
		08	4	Graphics Offset
		0C	4	Polygon Section Offset
		10	4	Polygon Section End
		14	B	Unknown
		15	B	Unknown
		16	B	Unknown
		17	B	Number of Objects
		18	B	Number of Materials
		19	B	Number of Polygons
		1A	B	Padding
		1B	B	Padding
		20	B	Unknown
		21	B	Scaling Mode
		22	H	Unknown
		24	H	Number of Vertices
		26	H	Number of Surfaces
		28	H	Number of Triangles
		2A	H	Number of Quads
		2C	s	Bounding Box X-position
		2E	s	Bounding Box Y-position
		30	s	Bounding Box Z-position
		32	s	Bounding Box X-size
		34	s	Bounding Box Y-size
		36	s	Bounding Box Z-size
		38	8	Padding (00's)
		-- End of Model Section Prefix --
		*/

		int dataSize = parser.getInt(data, 0x00, 4); // Model Section Size
		int boneOffset = parser.getInt(data, 0x04, 4); // Bones Offset
		int gfxOffset = parser.getInt(data, 0x08, 4); // Graphics Offset
		int polyStart = parser.getInt(data, 0x0C, 4); // Polygon Section Offset
		int polyEnd = parser.getInt(data, 0x10, 4); // Polygon Section End
		int unknown1 = parser.getInt(data, 0x14, 1);
		int unknown2 = parser.getInt(data, 0x15, 1);
		int unknown3 = parser.getInt(data, 0x16, 1);
		int numObjects = parser.getInt(data, 0x17, 1);
		int numMaterials = parser.getInt(data, 0x18, 1);
		int numPolygons = parser.getInt(data, 0x19, 1);
		// 1A padding
		// 1B padding
		int unknown4 = parser.getInt(data, 0x20, 1);
		int scaleMode = parser.getInt(data, 0x21, 1);
		int unknown6 = parser.getInt(data, 0x22, 2);
		int numVertices = parser.getInt(data, 0x24, 2);
		int numSurfaces = parser.getInt(data, 0x26, 2);
		int numTriangles = parser.getInt(data, 0x28, 2);
		int numQuads = parser.getInt(data, 0x2A, 2);
		float boundX = parser.getSign(data, 0x2C, 2);
		float boundY = parser.getSign(data, 0x2E, 2);
		float boundZ = parser.getSign(data, 0x30, 2);
		float boundWidth = parser.getSign(data, 0x32, 2);
		float boundHeight = parser.getSign(data, 0x34, 2);
		float boundDepth = parser.getSign(data, 0x36, 2);
		parser.getInt(data, 0x38, 8); // Padding (00's)

		// Rows are mode, scale and bounding-box divisor. For mode 0x01 the scale is 16 and a raw
		// bound of 8192 becomes 8192 / 4096 = 2.0. A mode not in the table leaves scale at 1 and
		// the bounds as raw integers.
		Object[][] scaleType = {
			{ 0x00, 32.0f, 1024.0f },
			{ 0x01, 16.0f, 4096.0f },
			{ 0x02, 8.0f, 512.0f },
			{ 0x04, 4.0f, 512.0f },
			{ 0x08, 2.0f, 1024.0f },
			{ 0x10, 1.0f, 4096.0f }
		};
		float scale = 1f;
		for (int i = 0; i < scaleType.length; i++) {
			if (scaleMode == (int)scaleType[i][0]) {
				scale = (float)scaleType[i][1];
				float divide = (float)scaleType[i][2];
				boundX /= divide;
				boundY /= divide;
				boundZ /= divide;
				boundWidth /= divide;
				boundHeight /= divide;
				boundDepth /= divide;
			}
		}

		msg("Model Size: " + dataSize);
		msg("Bones Offset: " + hex(boneOffset, 2));
		msg("Graphics Offset: " + hex(gfxOffset, 2));
		msg("Polygon Offset [" + hex(polyStart, 2) + " - " + hex(polyEnd, 2) + "]");
		msg("Unknown 1: " + unknown1);
		msg("Unknown 2: " + unknown2);
		msg("Unknown 3: " + unknown3);
		msg("Unknown 4: " + unknown4);
		msg("Scale Mode: " + scaleMode + " (" + scale + ")");
		msg("Unknown 6: " + unknown6);
		msg("Bounding Box [" + boundX + "," + boundY + "," + boundZ + "][" + boundWidth + "," + boundHeight + "," + boundDepth + "]");
		msg(line);

		// The sections lie in the order header, object matrices from 0x40, bones, materials,
		// polygons, so each slice length is the gap to the following section's offset.
		Object[] objectData = MATRIX(parser.getBytes(data, 0x40, boneOffset - 0x40));
		Object[] polygonData = POLYGON(parser.getBytes(data, polyStart, polyEnd - polyStart));
		Object[] boneData = BONE(parser.getBytes(data, boneOffset, gfxOffset - boneOffset), numObjects, numPolygons);
		Object[] materialData = MATERIAL(parser.getBytes(data, gfxOffset, polyStart - gfxOffset));

		// Int Arrays
		// INFO1 [ Objects, Materials, Polygons ]
		// INFO2 [ Vertices, Surfaces, Triangles, Quads ]
		Object[][] returnData = {
			{ "INFO1", new int[] { numObjects, numMaterials, numPolygons } },
			{ "INFO2", new int[] { numVertices, numSurfaces, numTriangles, numQuads } },
			{ "BOX", new float[] { boundX, boundY, boundZ, boundWidth, boundHeight, boundDepth } },
			objectData, boneData, materialData, polygonData,
			{ "SCALE", scale }
		};

		return returnData;
	}

	/**
	 * Decodes the indexed table header shared by the model, object, material, texture, palette and
	 * polygon sections into INFO. With count 2, the per-entry words sit at 0x0C and 0x10, two
	 * halfwords at 0x14 and 0x16 are skipped, jump offsets start at 0x18, and the 16-byte names
	 * are at 0x20 and 0x30. The count is one byte, and jump offsets are stored as read; each
	 * caller decides what they are relative to.
	 */
	private static void OBJECT(byte[] data) {
		/*
		Objects Header Section
		
		00	B	Padding (00)
		01	B	Number of Objects
		02	H	Struct Header Size
		04	H	Unknown, Properties Section Size?
		06	H	Data Section Size
		08	4	Unknown Section Size?
		0C	...	Unknown Ints x Objects
		...	4	Unknown
		...	...	Jump Offsets x Objects
		...	...	Name (16 bytes) x Objects
		*/

		parser.getInt(data, 0x00, 1);
		INFO.count = parser.getInt(data, 0x01, 1);
		INFO.headerSize = parser.getInt(data, 0x02, 2);
		parser.getInt(data, 0x04, 2); // Unknown, Properties Section Size?
		parser.getInt(data, 0x06, 2); // Data Section Size
		parser.getInt(data, 0x08, 4); // Unknown Section Size?

		int firstOffset = 0x0C;
		parser.getInt(data, firstOffset + (INFO.count * 4), 2);
		parser.getInt(data, firstOffset + (INFO.count * 4) + 2, 2);
		int jumpOffset = firstOffset + (INFO.count * 4) + 4;
		int nameOffset = jumpOffset + (INFO.count * 4);

		INFO.unknown = new int[INFO.count];
		INFO.offsets = new int[INFO.count];
		INFO.names = new String[INFO.count];
		for (int i = 0; i < INFO.count; i++) {
			int firstData = parser.getInt(data, firstOffset + (i * 4), 4); // Base ID?
			int jumpData = parser.getInt(data, jumpOffset + (i * 4), 4); // Jump Offset
			String nameData = parser.getString(data, nameOffset + (i * 16), 16); // Name

			INFO.unknown[i] = firstData;
			INFO.offsets[i] = jumpData;
			INFO.names[i] = nameData;
		}
	}

	/**
	 * Reads one transform record per object table entry. The optional blocks follow the 4-byte
	 * record header in the order translation, pivot, rotation, and extra counts the bytes taken by
	 * earlier blocks so each later one starts after them. Each result entry is {trans, scale,
	 * rotate, pivot}, with null for any block that is absent.
	 */
	private static Object[] MATRIX(byte[] data) {
		OBJECT(data);
		int[] offsets = INFO.offsets;
		String[] names = INFO.names;

		Object[][] objectData = new Object[offsets.length][];

		msg("------ | ????NNNNPPPPFFFF | T | R | S | P | PV | NG | ?? | ");

		for (int i = 0; i < offsets.length; i++) {

			int transform = parser.getInt(data, offsets[i], 2);
			int unknown = parser.getInt(data, offsets[i] + 2, 2);

			// Header Bit Flags
			int t = (transform >> 0) & 1;
			int r = (transform >> 1) & 1;
			int s = (transform >> 2) & 1;
			int p = (transform >> 3) & 1;
			// Bits 4-7 and 8-11 are four-bit fields passed with the pivot to GLModel.mtxRotate;
			// bits 12-15 are only logged.
			int pv = (transform >> 4) & 0xF;
			int neg = (transform >> 8) & 0xF;
			int unknown1 = (transform >> 12) & 0xF;

			int extra = 0;

			int[] joints = { 0, 0, -1 };
			float[] trans = null;
			float[] scale = null;
			float[] rotate = null;
			float[] pivot = null;

			String msg = "";

			// A cleared bit, not a set one, means translation is present: three signed 32-bit
			// values where 4096 is 1.0, so 6144 becomes 1.5, and the block adds 12 bytes to extra.
			if (t == 0) {
				trans = new float[3];
				msg += " | T: ";
				for (int j = 0; j < 3; j++) {
					int value = parser.getSign(data, (offsets[i] + 4) + (j * 4), 4);
					msg += sp(value, 6);
					if (j + 1 < 3) msg += ", ";
					trans[j] = (float)value / 4096f;
				}
				extra += 12;
			}

			if (s == 0) {
				msg += " | S | ";
			}

			// Example: flags 0x0008 give t=0 and p=1, so translation fills offset + 4 to + 15, the
			// two pivot halfwords are read at + 16 and + 18, and rotation is skipped because it
			// needs p == 0.
			if (p == 1) {
				pivot = new float[2];
				msg += " | P: ";
				for (int j = 0; j < 2; j++) {
					int value = parser.getSign(data, (offsets[i] + 4) + (j * 2) + extra, 2);
					msg += sp(value, 6);
					if (j + 1 < 2) msg += ", ";
					pivot[j] = (float)value / 4096f;
				}
				// The pivot values and the two four-bit fields go to GLModel.mtxRotate, and its
				// result replaces the two-element array.
				pivot = GLModel.mtxRotate(pivot, pv, neg);

				extra += 4;
			}

			// Rotation is read only when neither the pivot bit nor the r bit is set: eight signed
			// halfwords scaled by 1/4096, taking 16 bytes.
			if (p == 0 && r == 0) {
				rotate = new float[8];
				msg += " | R: ";
				for (int j = 0; j < 8; j++) {
					int value = parser.getSign(data, (offsets[i] + 4) + (j * 2) + extra, 2);
					msg += sp(value, 6);
					if (j + 1 < 4) msg += ", ";
					rotate[j] = (float)value / 4096f;
				}
				extra += 16;
			}

			msg(
				hex(offsets[i], 2) +
				" | " +
				parser.toBin(transform, 2) +
				" | " +
				t +
				" | " +
				r +
				" | " +
				s +
				" | " +
				p +
				" | " +
				num(pv, 2) +
				" | " +
				num(neg, 2) +
				" | " +
				num(unknown1, 2) +
				" | " +
				parser.toBin(unknown, 2) +
				msg +
				" | " +
				names[i]
			);

			objectData[i] = new Object[] { trans, scale, rotate, pivot };

		}
		msg(line);

		return new Object[] { "OBJECT", objectData, names };
	}

	/**
	 * Splits the bone bytecode into commands. Each opcode is looked up in commands, whose second
	 * column is the number of parameter bytes, and the opcode plus those bytes are stored as one
	 * int array. An opcode missing from the table is logged and ends the scan, and the commands
	 * already read are kept. Example: 0x26 takes four parameter bytes, so its entry has five
	 * values and pos advances by 5.
	 */
	private static Object[] BONE(byte[] data, int numObjects, int numPolygons) {
        /*
		Bones Section
		
		00	...	Bone data begins here...
		*/

		// ID, Number of Bytes
		int[][] commands = {
			{ 0x00, 0x00 },
			{ 0x01, 0x00 },
			{ 0x02, 0x02 },
			{ 0x03, 0x02 },
			{ 0x05, 0x01 },
			{ 0x07, 0x01 },
			{ 0x08, 0x01 },
			{ 0x09, 0x08 },
			// A(Material ID), B(Check), C(Polygon ID)
			{ 0x04, 0x03 },
			{ 0x24, 0x03 },
			{ 0x44, 0x03 },
			// A(Object ID), B(Parent ID), C(Dummy ID), D(Stack ID), E(Restore ID)
			{ 0x06, 0x03 },
			{ 0x26, 0x04 },
			{ 0x46, 0x04 },
			{ 0x66, 0x05 },
			// 0x0B Command, Begin Data Pairing
			{ 0x0B, 0x00 },
			// 0x2B Command, End Data Pairing
			{ 0x2B, 0x00 }
		};

		int[][] boneData = new int[][] {};
		int pos = 0;
		while(pos < data.length) {

			int code = parser.getInt(data, pos, 1);
			int id = -1;
			for (int i = 0; i < commands.length; i++) {
				if (code == commands[i][0]) id = i;
			}

			if (id == -1) {
				msg("Unknown Command: 0x" + parser.toHex(code, 2));
				pos = data.length;
			} else {

				int[] commandData = new int[commands[id][1] + 1];
				for (int i = 0; i < commandData.length; i++) {
					commandData[i] = parser.getInt(data, pos + i, 1);
				}

				// Each command is appended by copying into an array one longer, which keeps
				// commands in stream order for BONECODE.
				int[][] temp = new int[boneData.length + 1][];
				System.arraycopy(boneData, 0, temp, 0, boneData.length);
				temp[temp.length - 1] = commandData;
				boneData = temp;
				pos += commandData.length;

			}
		}

		return BONECODE(boneData, numObjects, numPolygons);
	}
	/**
	 * Runs the commands in order and carries the last set stack ID in firstId. Connect commands
	 * fill jointData per object as parent, store, restore, dummy; pairing commands fill polyData
	 * per polygon as stack ID, material ID. Object and polygon IDs must be below the counts from
	 * the model header, or the array write throws ArrayIndexOutOfBoundsException. Entries that are
	 * never named keep zeros.
	 */
	private static Object[] BONECODE(int[][] data, int numObjects, int numPolygons) {
		boolean pairing = false;
		int firstId = 0;
		int polygonId = 0;

		int[][] jointData = new int[numObjects][4];
		for (int i = 0; i < numObjects; i++) {
			jointData[i] = new int[] { 0, 0, 0, 0 }; // Parent, Store, Restore, Dummy
		}

		int[][] polyData = new int[numPolygons][2];

		for (int i = 0; i < data.length; i++) {
			
			String msg = hex(data[i][0], 1) + " | ";

			switch(data[i][0]) {
				// Padding
				case 0x00:
					msg += "[Padding]";
					break;
				// 0x01 Bones End
				case 0x01:
					msg += "[End of Bones Section]";
					break;

				// 0x02 Set Polygon ID
				case 0x02:
					polygonId = data[i][1];
					int visible = data[i][2];
					msg += "[Polygon ID: " + (polygonId) + "]";
					msg += " Visibility: " + visible;
					break;
				// 0x03 Set First Stack ID
				case 0x03:
					firstId = data[i][1];
					msg += "[Set First Stack ID: " + firstId + "]";
					break;
				// 0x04 Material to Poly Pairing
				case 0x04:
				case 0x24:
				case 0x44:
					int materialId = data[i][1];
					int check = data[i][2];
					polygonId = data[i][3];
					msg += "[Material/Polygon Pairing]";
					msg += " Material ID: " + materialId;
					msg += " Check: " + check;
					msg += " Polygon ID: " + polygonId;
					// A pairing takes the stack ID current at this point, so it depends on the
					// 0x03 or connect command before it; if neither has run, the stack ID is 0.
					polyData[polygonId][0] = firstId;
					polyData[polygonId][1] = materialId;
					break;

				// 0x05 Unknown Control Data
				// 0x07 Unknown Control Data
				// 0x08 Unknown Control Data
				// 0x09 Unknown Control Data
				case 0x05:
				case 0x07:
				case 0x08:
				case 0x09:
					int unknown1 = data[i][1];
					msg += "[Unknown: " + unknown1 + "]";
					// Only 0x09 carries eight parameter bytes, so only its entries are longer than
					// two values; the other opcodes here have one parameter.
					if (data[i].length > 2) {
						int unknown2 = data[i][2];
						int unknown3 = data[i][3];
						int unknown4 = data[i][4];
						int unknown5 = data[i][5];
						int unknown6 = data[i][6];
						int unknown7 = data[i][7];
						int unknown8 = data[i][8];
						msg += " Unknown: " + unknown2;
						msg += " Unknown: " + unknown3;
						msg += " Unknown: " + unknown4;
						msg += " Unknown: " + unknown5;
						msg += " Unknown: " + unknown6;
						msg += " Unknown: " + unknown7;
						msg += " Unknown: " + unknown8;
					}
					break;

				// 0x06 Connect Two Objects / Bones
				case 0x06:
				case 0x26:
				case 0x46:
				case 0x66:
					int objectId = data[i][1];
					int parentId = data[i][2];
					int dummyId = data[i][3];
					// The parameter layout depends on the opcode. 0x06 has three bytes, giving
					// stack 0 and restore -1; 0x26 adds a store ID; 0x46 uses its fourth byte as
					// the restore ID with stack -1; 0x66 has both. Example: 66 03 01 00 05 02
					// links object 3 to parent 1 with dummy 0, store 5 and restore 2.
					int stackId = 0;
					int restoreId = -1;
					if (data[i].length >= 5) {
						stackId = data[i][4];
					}
					if (data[i][0] == 0x46) {
						stackId = -1;
						restoreId = data[i][4];
					}

					if (data[i].length >= 6) {
						restoreId = data[i][5];
					}

					msg += "[Connect to Object]";
					msg += " Object ID: " + objectId;
					msg += " Parent ID: " + parentId;
					msg += " Dummy ID: " + dummyId;
					msg += " Store Stack ID: " + stackId;
					msg += " Restore Stack ID: " + restoreId;
					// The stored stack ID becomes the one later pairings use, including -1 after
					// 0x46.
					firstId = stackId;

					jointData[objectId] = new int[] { parentId, stackId, restoreId, dummyId };
					break;

				// 0x0B Begin Pairing
				case 0x0B:
					msg += "[Begin Pairing]";
					pairing = true;
					break;

				// 0x2B End Pairing
				case 0x2B:
					msg += "[End Pairing]";
					pairing = false;
					break;

				default:
					break;

			}

		}

		return new Object[] { "BONES", new Object[] { jointData, polyData } };
	}

	/**
	 * Reads the material records, then the texture and palette tables that say which materials use
	 * each texture and palette. The material table sits between byte 4 and the texture table, and
	 * its jump offsets index the whole material section. Each entry is {texture and palette index,
	 * width and height, scale flags, flip flags}.
	 */
	private static Object[] MATERIAL(byte[] data) {
		/*
		Materials Header Section
		0	H	Textures Section Offset (based on byte 0)
		2	H	Palette Section Offset (based on byte 0)
		*/

		int textureOffset = parser.getInt(data, 0x00, 2);
		int paletteOffset = parser.getInt(data, 0x02, 2);
		OBJECT(parser.getBytes(data, 0x04, textureOffset - 4));
		String[] materialNames = INFO.names;
		Object[][] materialData = new Object[INFO.offsets.length][];

		for (int i = 0; i < INFO.offsets.length; i++) {
			/*
			4	W	Unknown
			8	W	Unknown
			C	W	Unknown
			10	W	Unknown
			14	W	Scale | Flip
			18	W	Unknown
			1C	W	Unknown
			20	H	Width
			22	H	Height

			24	W	Unknown Size
			28	W	Unknown Size
			*/

			int jump = INFO.offsets[i];

			int unknown1 = parser.getInt(data, jump + 0x04, 4);
			int unknown2 = parser.getInt(data, jump + 0x08, 4);
			int unknown3 = parser.getInt(data, jump + 0x0C, 4);
			int constant2 = parser.getInt(data, jump + 0x10, 4);
			int flip = parser.getInt(data, jump + 0x14, 4);
			int constant3 = parser.getInt(data, jump + 0x18, 4);
			int constant4 = parser.getInt(data, jump + 0x1C, 4);
			int matWidth = parser.getInt(data, jump + 0x20, 2);
			int matHeight = parser.getInt(data, jump + 0x22, 2);
			int unSize1 = parser.getInt(data, jump + 0x24, 4);
			int unSize2 = parser.getInt(data, jump + 0x28, 4);

			// Bits 16 to 19 of the word at 0x14 hold the flags. Example: 0x000D0000 gives scaleX
			// 1, scaleY 0, flipX 1 and flipY 1.
			int scaleX = (flip >> 16) & 1;
			int scaleY = (flip >> 17) & 1;
			int flipX = (flip >> 18) & 1;
			int flipY = (flip >> 19) & 1;

			materialData[i] = new Object[] {
				new int[2], // Texture, Palette
				new int[] { matWidth, matHeight },
				new int[] { scaleX, scaleY},
				new int[] { flipX, flipY}
			};

			msg(
				hex(jump, 2) + " | " +
				hex(unknown1, 4) + " | " +
				hex(unknown2, 4) + " | " +
				hex(unknown3, 4) + " | " +
				hex(constant2, 4) + " | " +
				"Flip: " + hex(flip, 4) + " " + "[X:" + flipX + ",Y:" + flipY + "]" + " | " +
				"Scale" + "[X:" + scaleX + ",Y:" + scaleY + "]" + " | " +
				hex(constant3, 4) + " | " +
				hex(constant4, 4) + " | " +
				"Size" + "[" + sp(matWidth, 3) + "x" + sp(matHeight, 3) + "]" + " | " +
				"Divider: " + unSize1 + "|" + unSize2 + " | " +
				"Name: "+ materialNames[i]
			);

		}

		// Load Pairings from texture and palette blocks
		OBJECT(parser.getBytes(data, textureOffset, paletteOffset - textureOffset));
		// Each PAIRS call reads INFO, so it must follow the OBJECT call for its own table; mode 0
		// writes the texture index and mode 1 writes the palette index.
		materialData = PAIRS(data, 0, materialData);
		OBJECT(parser.getBytes(data, paletteOffset, 0));
		materialData = PAIRS(data, 1, materialData);

		return new Object[] { "MATERIAL", materialData, materialNames };
	}
	/**
	 * Each entry's jump word packs an offset in its low 16 bits and a count in bits 16-19. The
	 * count bytes at that offset in the material section are material IDs, and each one gets this
	 * entry's index in slot mode. Example: 0x00020030 lists the two IDs at bytes 0x30 and 0x31. A
	 * material listed by several entries keeps the last index written, and an unlisted one keeps
	 * 0.
	 */
	private static Object[][] PAIRS(byte[] data, int mode, Object[][] materialData) {
		for (int i = 0; i < INFO.offsets.length; i++) {
			int info = INFO.offsets[i];
			int jump = info & 0xFFFF;
			int numPairs = (info >> 16) & 0x0F;
			int dummy = (info >> 24) & 0x0F;

			String ids = "[";
			for (int j = 0; j < numPairs; j++) {
				int materialId = parser.getInt(data, jump + j, 1);
				ids += materialId;
				if (j + 1 < numPairs) ids += ",";
				((int[])materialData[materialId][0])[mode] = i;
			}
			ids += "]";
		}

		return materialData;
	}

	/**
	 * Each polygon table entry is a 16-byte header. Its word at 0x08 is the offset of the command
	 * stream relative to that header, and its word at 0x0C is the stream length. POLYLIST decodes
	 * the stream into a list of primitives.
	 */
	private static Object[] POLYGON(byte[] data) {
		OBJECT(data);
		int[] offsets = INFO.offsets;
		String[] names = INFO.names;

		Object[] polygonData = new Object[offsets.length];
		for (int i = 0; i < offsets.length; i++) {
			parser.getInt(data, offsets[i] + 0x00, 2); // Zero ID
			parser.getInt(data, offsets[i] + 0x02, 2); // Polygon ID
			parser.getInt(data, offsets[i] + 0x04, 4); // 00000000
			int dataOffset = parser.getInt(data, offsets[i] + 0x08, 4);
			int dataSize = parser.getInt(data, offsets[i] + 0x0C, 4);

			polygonData[i] = POLYLIST(parser.getBytes(data, offsets[i] + dataOffset, dataSize));
		}

		return new Object[] { "POLYGON", polygonData, names };
	}

	/**
	 * Rows are opcode, number of 32-bit parameter words, name and description. POLYLIST stores row
	 * indices rather than opcodes, and POLYCODE uses the index to get the opcode and name back, so
	 * decoded lists only make sense against this same table.
	 */
	private static Object[][] polyCommands = {
		{ 0x00, 0, "NOP", "No Operation" },
		{ 0x10, 1, "MTX_MODE", "Set Matrix Mode (W)" },
		{ 0x11, 0, "MTX_PUSH", "Push Current Matrix on Stack (W)" },
		{ 0x12, 1, "MTX_POP", "Pop Current Matrix from Stack (W)" },
		{ 0x13, 1, "MTX_STORE", "Store Current Matrix on Stack (W)" },
		{ 0x14, 1, "MTX_RESTORE", "Restore Current Matrix from Stack (W)" }, // RESTORE
		{ 0x15, 0, "MTX_IDENTITY", "Load Unit Matrix to Current Matrix (W)" },
		{ 0x16, 16, "MTX_LOAD_4x4", "Load 4x4 Matrix to Current Matrix (W)" },
		{ 0x17, 12, "MTX_LOAD_4x3", "Load 4x3 Matrix to Current Matrix (W)" },
		{ 0x18, 16, "MTX_MULT_4x4", "Multiply Current Matrix by 4x4 Matrix (W)" },
		{ 0x19, 12, "MTX_MULT_4x3", "Multiply Current Matrix by 4x3 Matrix (W)" },
		{ 0x1A, 9, "MTX_MULT_3x3", "Multiply Current Matrix by 3x3 Matrix (W)" },
		{ 0x1B, 3, "MTX_SCALE", "Multiply Current Matrix by Scale Matrix (W)" }, // SCALE
		{ 0x1C, 3, "MTX_TRANS", "Multiply Current Matrix by Translation Matrix (W)" },
		{ 0x20, 1, "COLOR", "Directly Set Vertex Color (W)" }, // COLOR
		{ 0x21, 1, "NORMAL", "Set Normal Vector (W)" }, // NORMAL
		{ 0x22, 1, "TEXCOORD", "Set Texture Coordinates (W)" }, // TEX
		{ 0x23, 2, "VTX_16", "Set Vertex XYZ Coordinates (W)" }, // VTX
		{ 0x24, 1, "VTX_10", "Set Vertex XYZ Coordinates (W)" }, // VTX_10
		{ 0x25, 1, "VTX_XY", "Set Vertex XY Coordinates (W)" }, // VTX_XY
		{ 0x26, 1, "VTX_XZ", "Set Vertex XZ Coordinates (W)" }, // VTX_XZ
		{ 0x27, 1, "VTX_YZ", "Set Vertex YZ Coordinates (W)" }, // VTX_YZ
		{ 0x28, 1, "VTX_DIFF", "Set Relative Vertex Coordinates (W)" }, // VTX_DIFF
		{ 0x29, 1, "POLYGON_ATTR", "Set Polygon Attributes (W)" },
		{ 0x2A, 1, "TEXIMAGE_PARAM", "Set Texture Parameters (W)" },
		{ 0x2B, 1, "PLTT_BASE", "Set Texture Palette Base Address (W)" },
		{ 0x30, 1, "DIF_AMB", "MaterialColor0 - Diffuse/Ambient Reflection (W)" },
		{ 0x31, 1, "SPE_EMI", "MaterialColor1 - Specular Reference & Emission (W)" },
		{ 0x32, 1, "LIGHT_VECTOR", "Set Light's Directional Vector (W)" },
		{ 0x33, 1, "LIGHT_COLOR", "Set Light Color (W)" },
		{ 0x34, 32, "SHININESS", "Specular Reflection Shininess Table (W)" },
		{ 0x40, 1, "BEGIN_VTXS", "Start of Vertex List (W)" }, // PRIM
		{ 0x41, 0, "END_VTXS", "End of Vertex List (W)" }, // END
		{ 0x50, 1, "SWAP_BUFFERS", "Swap Rendering Engine Buffer (W)" },
		{ 0x60, 1, "VIEWPORT", "Set Viewport (W)" },
		{ 0x70, 3, "BOX_TEST", "Test if Cubiod Sits inside View Volume (W)" },
		{ 0x71, 2, "POS_TEST", "Set Position Coordinates for Test (W)" },
		{ 0x72, 1, "VEC_TEST", "Set Directional Vector for Test (W)" }
	};

	/**
	 * Commands are packed four opcodes to a word, followed by the parameter words of those four in
	 * order. dataOffset starts at 4 to skip the opcode word and grows by 4 per parameter. Example:
	 * opcodes 0x40, 0x22, 0x23, 0x41 take 1 + 1 + 2 + 0 words, so the group spans 4 + 16 = 20
	 * bytes. NOP takes no words, which lets 0x00 fill unused opcode slots.
	 */
	private static Object[][] POLYLIST(byte[] data) {

		Object[][] polyList = new Object[][] {};

		int offset = 0;
		while (offset < data.length) {
			int dataOffset = 4; // Skip first four
			for (int i = 0; i < 4; i++) {
				int code = parser.getInt(data, offset + i, 1);

				int id = -1;
				for (int j = 0; j < polyCommands.length; j++) {
					if (code == (int)polyCommands[j][0]) id = j;
				}

				if (id == -1) {
					msg(" ----> " + hex(code, 1) + " | " + "UNKNOWN");
					// An unknown opcode ends both the group loop and the outer loop, because its
					// parameter count, and so the position of the next group, cannot be known;
					// commands decoded before it are kept.
					i = 4;
					offset = data.length;
				} else {
					int[] cdata = new int[((int)polyCommands[id][1])];
					for (int j = 0; j < cdata.length; j++) {
						cdata[j] = parser.getInt(data, offset + dataOffset, 4);
						dataOffset += 4;
					}
					
					Object[][] temp = new Object[polyList.length + 1][];
					System.arraycopy(polyList, 0, temp, 0, polyList.length);
					temp[temp.length - 1] = new Object[] { id, cdata };
					polyList = temp;
				}
			}
			offset += dataOffset;
		}

		return POLYCODE(polyList);
	}

	/**
	 * Groups decoded commands into primitives. Each BEGIN_VTXS opens a new entry at pos and each
	 * END_VTXS moves pos past it, so attributes land in the primitive opened last.
	 */
	private static Object[][] POLYCODE(Object[][] data) {
		int pos = 0;
		// check only ever goes from true to false. Commands without an attribute are therefore
		// logged only until the first NOP, BEGIN_VTXS or END_VTXS, and attribute commands are
		// never logged.
		boolean check = true;

		Object[][] prim = new Object[][] {};
		// Attributes met with no primitive open, before the first BEGIN_VTXS or after an
		// END_VTXS, wait here for the next one.
		Object[][] waiting = new Object[][] {};

		for (int i = 0; i < data.length; i++) {
			Object[] attr = null;

			int id = (int)data[i][0];
			int[] params = (int[])data[i][1];
			String msg = " ----> " + polyCommands[id][2];

			// id is a row of polyCommands, so the switch uses the opcode stored in that row.
			switch ((int)polyCommands[id][0]) {

				case 0x00:
					check = false;
					break;

				case 0x14: // RESTORE
					int restore = params[0];
					attr = new Object[] { "RESTORE", restore };
					msg += " | Stack ID: " + restore;
					break;

				case 0x1B: // SCALE
					int sx = params[0];
					int sy = params[1];
					int sz = params[2];
					attr = new Object[] { "SCALE", new float[] { (float)sx / 4096f, (float)sy / 4096f, (float)sz / 4096f } };
					msg += " | X: " + sx + " | Y: " + sy + " | Z: " + sz;
					break;

				case 0x20: // COLOR
					int color = params[0];

					// The color is three 5-bit channels with red lowest, each divided by 31 to
					// give 0-1: 0x001F gives red 1.0 and 0x7FFF gives white.
					int r = color & 0x1F;
					int g = (color >> 5) & 0x1F;
					int b = (color >> 10) & 0x1F;
					attr = new Object[] { "COLOR", new float[] { (float)r / 31f, (float)g / 31f, (float)b / 31f } };
					msg += " | R: " + r + " | G: " + g + " | B: " + b;
					break;

				case 0x21: // NORMAL
					// Three signed 10-bit fields where 512 is 1.0; 0x200 sign-extends to -512,
					// which gives -1.0.
					int nx = sign(params[0] & 0x3FF, 10);
					int ny = sign((params[0] >> 10) & 0x3FF, 10);
					int nz = sign((params[0] >> 20) & 0x3FF, 10);
					attr = new Object[] { "NORMAL", new float[] { (float)nx / 512f, (float)ny / 512f, (float)nz / 512f } };
					msg += " | X: " + nx + " | Y: " + ny + " | Z: " + nz;
					break;

				// TODO: TEXCOORD: Still not sure...
				case 0x22: // TEX
					int s = sign(params[0] & 0xFFFF, 16);
					int t = sign((params[0] >> 16) & 0xFFFF, 16);
					attr = new Object[] { "TEX", new float[] { (float)s / 16f, (float)t / 16f } };
					msg += " | S: " + s + " | T: " + t;
					break;

				case 0x23: // VTX
					// The two signed 16-bit halves of the first word give X and Y, and the low
					// half of the second word gives Z, with 4096 as 1.0, so 0x1000 is 1.0 and
					// 0xF000 is -1.0.
					int vx = sign(params[0] & 0xFFFF, 16);
					int vy = sign((params[0] >> 16) & 0xFFFF, 16);
					int vz = sign(params[1] & 0xFFFF, 16);
					attr = new Object[] { "VTX_XYZ", new float[] { (float)vx / 4096f, (float)vy / 4096f, (float)vz / 4096f } };
					msg += " | X: " + vx + " | Y: " + vy + " | Z: " + vz;
					break;

				case 0x24: // VTX_10
					// Same packing as NORMAL but divided by 64, so a field of 0x040 is 1.0.
					vx = sign(params[0] & 0x3FF, 10);
					vy = sign((params[0] >> 10) & 0x3FF, 10);
					vz = sign((params[0] >> 20) & 0x3FF, 10);
					attr = new Object[] { "VTX_XYZ", new float[] { (float)vx / 64f, (float)vy / 64f, (float)vz / 64f } };
					msg += " | X: " + vx + " | Y: " + vy + " | Z: " + vz;
					break;

				case 0x25: // VTX_XY
					vx = sign(params[0] & 0xFFFF, 16);
					vy = sign((params[0] >> 16) & 0xFFFF, 16);
					// Axes a command does not carry are stored as 0, and the tag tells which
					// components are real.
					attr = new Object[] { "VTX_XY", new float[] { (float)vx / 4096f, (float)vy / 4096f, 0f } };
					msg += " | X: " + vx + " | Y: " + vy;
					break;

				case 0x26: // VTX_XZ
					vx = sign(params[0] & 0xFFFF, 16);
					vz = sign((params[0] >> 16) & 0xFFFF, 16);
					attr = new Object[] { "VTX_XZ", new float[] { (float)vx / 4096f, 0f, (float)vz / 4096f } };
					msg += " | X: " + vx + " | Z: " + vz;
					break;

				case 0x27: // VTX_YZ
					vy = sign(params[0] & 0xFFFF, 16);
					vz = sign((params[0] >> 16) & 0xFFFF, 16);
					attr = new Object[] { "VTX_YZ", new float[] { 0f, (float)vy / 4096f, (float)vz / 4096f } };
					msg += " | Y: " + vy + " | Z: " + vz;
					break;

				case 0x28: // VTX_DIFF
					vx = sign(params[0] & 0x3FF, 10);
					vy = sign((params[0] >> 10) & 0x3FF, 10);
					vz = sign((params[0] >> 20) & 0x3FF, 10);
					// The values are kept as given and are not added to any earlier vertex here.
					attr = new Object[] { "VTX_DIFF", new float[] { (float)vx / 4096f, (float)vy / 4096f, (float)vz / 4096f } };
					msg += " | X: " + vx + " | Y: " + vy + " | Z: " + vz;
					break;

				case 0x40: // PRIM
					String[] mode = { "TRIANGLES", "QUADS", "TRIANGLESTRIP", "QUADSTRIP" };

					Object[][] temp = new Object[prim.length + 1][];
					System.arraycopy(prim, 0, temp, 0, prim.length);
					// The new primitive takes over every waiting attribute. params[0] must be 0 to
					// 3, since it indexes mode, or an ArrayIndexOutOfBoundsException is thrown.
					temp[temp.length - 1] = new Object[] { mode[params[0]], waiting };
					prim = temp;
					waiting = new Object[][] {};
					pos = prim.length - 1;

					msg = line + "\n" + msg + " | Type: " + mode[params[0]];
					check = false;
					break;

				case 0x41: // END
					// Moving pos one past the last primitive sends later attributes to waiting.
					// Example: BEGIN, VTX, END, COLOR, BEGIN, VTX puts the COLOR first in the
					// second primitive.
					pos++;
					check = false;
					break;

				default:
					break;
			}

			// An attribute is appended to the primitive open at index pos, or waits for the next
			// one.
			if (attr != null) {
				Object[][] ref = pos < prim.length ? (Object[][])prim[pos][1] : waiting;
				Object[][] temp = new Object[ref.length + 1][];
				System.arraycopy(ref, 0, temp, 0, ref.length);
				temp[temp.length - 1] = attr;
				// The grown copy must be stored back where it came from, since ref still points at
				// the old, shorter array.
				if (pos < prim.length) prim[pos][1] = temp;
				else waiting = temp;
			}

			if (attr == null && check) msg(msg);

		}

		// Attributes still waiting after the last END_VTXS are not in the result.
		return prim;
	}

}
