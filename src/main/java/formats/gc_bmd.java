/*
 * Parses a sectioned binary model container and returns texture and model entries tagged
 * "TEXTURE,BMD" and "MODEL,BMD". READ reads a 32-byte header, then walks the sections and hands
 * each one to a parser chosen by its four-character tag: INF1, VTX1, JNT1, SHP1, MAT3 or TEX1.
 * Parsers share results through the static nested classes. VTX reads the vertex count that INFO
 * stored, and SHP resolves vertex indices against the arrays that VTX stored, so these sections
 * must appear in that order. Decoded chunks collect in DATA.model and returned entries in
 * DATA.combo; debug output goes to standard output while debug is set.
 */
package formats;

import common.dataParser;

/**
 * All state is static, so each READ call overwrites the results of the previous one, and two
 * parses can't run side by side.
 */
public class gc_bmd {
		
private static dataParser pa;
private static filePath fp;
private static gc GC;

		// DEBUGGING //////////////////////////////////////////////////////////
		
		private static String line = "-----------------------------------";
		/**
		 * Gates every msg call; the parsers still build their log strings when this is false.
		 */
		private static boolean debug = true;
		private static void msg(Object data) { if (debug) { System.out.println(""+data); } }
		/**
		 * The "0x" prefix is part of the text that getPrim compares against its table.
		 */
		private static String hex(Object data, int size) { return "0x"+pa.toHex(data, size); }
		private static String num(Object data, int size) { return pa.toDigits(data, size, "0"); }
		private static String sp(Object data, int size) { return pa.toDigits(data, size, " "); }
		private static String bin(Object data, int size) { return pa.toBin(data, size); }
		
		// SECTIONS ///////////////////////////////////////////////////////////
		
		public static class HEADER {
			/**
			 * First four bytes of the file, set by READ.
			 */
			static String magic;
		}
		
		public static class INFO {
			/**
			 * Vertex count from INF1; VTX uses it as the number of positions to decode, so INF1
			 * has to be parsed first.
			 */
			static int numVertex;
			/**
			 * Hierarchy entries as {kind name, index} pairs in file order, including the closing
			 * FINISH entry.
			 */
			static Object[][] data;
			/**
			 * Set by JNT from the joint name table and indexed by joint number.
			 */
			static String[] jointNames;
			/**
			 * Set by MAT from the material name table.
			 */
			static String[] materialNames;
		}
		
		public static class VERTEX {
			/**
			 * The whole VTX1 section, kept so getAttr can read attribute values later while SHP
			 * runs; the offsets in array are relative to its start.
			 */
			static byte[] data;
			/**
			 * Thirteen slots, one per VTX1 array offset; a slot holds {offset, attr, count, type,
			 * decimal} or stays null when its offset was zero.
			 */
			static int[][] array;
		}
		
		public static class DATA {
			/**
			 * Entries returned by READ: the texture entry from TEX1, if any, then the model entry.
			 */
			static Object[][] combo;
			/**
			 * Model chunks in push order: VERTEX from VTX1, POLYGON from SHP1, then HIERARCHY.
			 */
			static Object[][] model;
		}
		
		// READ ///////////////////////////////////////////////////////////////
		
		public static Object[] READ(String[] path) {
			// Only DATA is reset; INFO and VERTEX keep their values until a section of the new
			// file overwrites them.
			DATA.combo = new Object[0][];
			DATA.model = new Object[0][];
			byte[] data = fp.readPath(path, 0, 0);
			int fileLength = data.length;
			
				// HEADER //
				
			HEADER.magic = pa.getString(data, 0, 4);
			String type = pa.getString(data, 4, 4);
			int fileSize = pa.getInt(data, 8, 4);
			int numSections = pa.getInt(data, 12, 4);
			
				msg(line);
				msg("Magic: "+HEADER.magic+" | Type: "+type+" | File Size: "+fileSize+" | Number of Sections: "+numSections);
			
			// The second 16-byte block is only logged.
			String magic = pa.getString(data, 16, 4);
			int headerValue1 = pa.getInt(data, 20, 4);
			int headerValue2 = pa.getInt(data, 24, 4);
			int headerValue3 = pa.getInt(data, 28, 4);

				msg("Magic: "+magic+
					" | Var1: "+hex(headerValue1, 4)+
					" | Var2: "+hex(headerValue2, 4)+
					" | Var3: "+hex(headerValue3, 4));
				msg(line);
				
				// SECTIONS //
				
			int offset = 32;
			
			for (int i=0; i<numSections; i++) {
				// Reads just the 8-byte section head to learn its tag and size before reading the
				// whole section.
				data = fp.readPath(path, offset, 8);
				String smagic = pa.getString(data, 0, 4);
				int sectionSize = pa.getInt(data, 4, 4);
				msg("Magic: "+smagic+" | Offset: "+hex(offset,2)+" | Size: "+sectionSize);
				// A section must at least hold its own head and must end inside the file. For
				// example, with a 1000-byte file and offset 960, a size of 48 fails because only
				// 40 bytes remain.
				check(sectionSize >= 8 && sectionSize <= fileLength - offset);
				data = fp.readPath(path, offset, sectionSize);
				// Sections are packed back to back, so the next one starts where this one ends.
				offset += sectionSize;
				
				Object[] mult = null;
				// Tags with no match are skipped but still advance offset. Dispatch follows file
				// order, so INF1 has to come before VTX1 and VTX1 before SHP1.
				if (smagic.equals("INF1")) {
					INFO(data);
				}
				if (smagic.equals("VTX1")) {
					VTX(data);
				}
				if (smagic.equals("JNT1")) {
					JNT(data);
				}
				if (smagic.equals("SHP1")) {
					SHP(data);
				}
				if (smagic.equals("MAT3")) {
					MAT(data);
				}
				if (smagic.equals("TEX1")) {
					// Only TEX1 gives a result here; every other section leaves mult null.
					mult = TEX(path, data);
				}
				
				// combo drops null, so a section without an entry adds nothing.
				combo(mult);
				msg(line);
			}
			
			// The hierarchy chunk is pushed last. Its name arrays are whatever JNT and MAT set,
			// which may be null or left over from an earlier file if those sections are missing.
			push(new Object[] {
				"HIERARCHY",
				INFO.data,
				new String[][] {INFO.jointNames, INFO.materialNames}
			});
			
				// push always adds one element, so this check holds here and the model entry
				// always follows any texture entry.
				if (DATA.model.length > 0) {
					combo(new Object[] {
						path,
						"MODEL,BMD",
						new Object[] {
							new Object[] { DATA.model },
							null
						}
					});
				}
			
			// Returns the shared array itself, not a copy.
			if (DATA.combo.length > 0) {
				return DATA.combo;
			} else { return null; }
		}
		
		/**
		 * Grows DATA.combo by one with a full copy per append and ignores null values.
		 */
		private static void combo(Object[] value) {
			if (value != null) {
				Object[][] temp = new Object[DATA.combo.length+1][];
				System.arraycopy(DATA.combo, 0, temp, 0, DATA.combo.length);
				temp[temp.length-1] = value;
				DATA.combo = temp;
			}
		}
		
		/**
		 * Every bounds and range check in the parsers comes through here and stops the parse with
		 * an IllegalArgumentException.
		 */
		private static void check(boolean valid) {
			if (!valid) { throw new IllegalArgumentException("Malformed BMD data"); }
		}
		
		/**
		 * Same copy-and-grow pattern as combo, but for DATA.model, and it also accepts null
		 * chunks.
		 */
		private static void push(Object[] chunk) {
			Object[][] temp = new Object[DATA.model.length+1][];
			System.arraycopy(DATA.model, 0, temp, 0, DATA.model.length);
			temp[temp.length-1] = chunk;
			DATA.model = temp;
		}
		
		// INF1 ///////////////////////////////////////////////////////////////
		
		public static void INFO(byte[] data) {
			// Offsets here are relative to the section start: two 2-byte values at 8 and 10, a
			// 4-byte value at 12, the vertex count at 16 and the offset of the hierarchy list at
			// 20.
			int unknown1 = pa.getInt(data, 8, 2);
			int unknown2 = pa.getInt(data, 10, 2);
			int unknown3 = pa.getInt(data, 12, 4);
			INFO.numVertex = pa.getInt(data, 16, 4);
			int offset = pa.getInt(data, 20, 4);

				msg(" --> Var1: "+unknown1);
				msg(" --> Var2: "+hex(unknown2, 2));
				msg(" --> Var3: "+unknown3);
				msg(" --> Number of Vertices: "+INFO.numVertex);
				msg(" --> Data Offset: "+hex(offset, 2));
			
			// Starts empty so entries from an earlier file are not carried over.
			INFO.data = new Object[0][];
			boolean check = true; int pos = offset;
			
			// Each entry is 4 bytes: a 2-byte kind and a 2-byte index. The loop stops after
			// appending the first entry of kind 0.
			while (check) {
				// Checked before each read so a list with no terminator fails once it reaches the
				// section end.
				check(pos >= 0 && pos <= data.length - 4);
				int type = pa.getInt(data, pos, 2);
				int index = pa.getInt(data, pos+2, 2); pos+=4;
				// The position in this table is the kind code. Codes 3 to 15 map to empty strings,
				// and 16, 17 and 18 map to JOINT, MATERIAL and SHAPE.
				String[] stype = new String[] { "FINISH","NEW","END","","","","","","","","","","","","","","JOINT","MATERIAL","SHAPE"};
				// Rejects kinds above 18. For example, the entries (1,0),(16,2),(2,0),(0,0) become
				// NEW 0, JOINT 2, END 0 and FINISH 0.
				check(type >= 0 && type < stype.length);
				Object[][] temp = new Object[INFO.data.length+1][];
				System.arraycopy(INFO.data, 0, temp, 0, INFO.data.length);
				temp[temp.length-1] = new Object[] {stype[type], index};
				INFO.data = temp;
				if (type == 0) { check = false; }
			}
		}
		
		// VTX1 ///////////////////////////////////////////////////////////////
		
		public static void VTX(byte[] data) {
			// Offset of the format list within the section; the thirteen array offsets follow at
			// 12 through 60.
			int formatOffset = pa.getInt(data, 8, 4);
			msg(" --> Format Offset: "+hex(formatOffset, 2));
			
			// Counts only the non-zero array offsets seen so far, so it selects the format entry
			// that belongs to the current array.
			int arrayIndex=0;
			VERTEX.data = data;
			// Sized to match the thirteen offsets read below.
			VERTEX.array = new int[13][];
			
			for (int i=0; i<13; i++) {
				int offset = pa.getInt(data, 12+(i*4), 4);
				String msg = " ---> "+num(i,2)+" | Offset: "+hex(offset,3);
				
				// A zero offset marks an absent array; it uses no format entry and its slot stays
				// null.
				if (offset != 0) {
					// Format entries are 16 bytes each. If offsets 0, 1 and 3 are set, slot 3 uses
					// the third entry at formatOffset+32, because slot 2 was skipped.
					int jump = formatOffset+(arrayIndex*16);
					int attr = pa.getInt(data, jump, 4);
					int count = pa.getInt(data, jump+4, 4);
					int type = pa.getInt(data, jump+8, 4);
					int decimal = pa.getInt(data, jump+12, 1);
					int var1 = pa.getInt(data, jump+13, 3);
					// attr and type index attrList and typeList, both here and in the log lines
					// below.
					check(attr >= 0 && attr < attrList.length && type >= 0 && type < typeList.length);
					
						msg+=" | Attribue: "+num(attr,2)+" - "+attrList[attr];
						msg+=" | Count: "+count;
						msg+=" | Type: "+type+" - "+typeList[type];
						msg+=" | Decimal: "+num(decimal,2);
						msg+=" | Unknown : "+hex(var1,3);
					msg(msg);
					
					// Position data is decoded up front into a VERTEX chunk; other arrays are only
					// recorded and are decoded on demand by getAttr.
					if (attr == 9) {
						// Component width from the type code: codes 0 and 1 are 1 byte, 2 and 3
						// are 2 bytes, and 4 and up are 4 bytes.
						int vtxSize = 1;
						if (type > 1) { vtxSize=2; }
						if (type > 3) { vtxSize=4; }
						// Requires numVertex xyz triples to fit after offset. For example, 100 S16
						// positions need 600 bytes.
						check(INFO.numVertex >= 0 && offset >= 0 && offset <= data.length
							&& INFO.numVertex <= (data.length - offset) / (vtxSize*3));
						Object[] vtxList = new Object[INFO.numVertex];
						
						for (int j=0; j<vtxList.length; j++) {
							float[] vtx = new float[3];
							String sc = ""; String sv = "";
							
							for (int k=0; k<3; k++) {
								int size=1;
								
								if (type > 1) { size=2; }
								if (type > 3) { size=4; }
								
								// Triples are packed. With 2-byte components, vertex 3's z is at
								// offset+3*6+2*2 = offset+22.
								int coord = pa.getInt(data, offset+((j*size*3)+(k*size)), size);
								// Codes 0 to 3 are fixed point scaled by decimal, and odd codes
								// are signed. Code 4 is a float, and any other code leaves the
								// component at 0.
								if (type < 4) { vtx[k] = getFixed(coord, size, decimal, type % 2 == 1); }
								if (type == 4) { vtx[k] = pa.toFloat(coord); }
								sc+=hex(coord,size)+"|";
								sv+=sp(vtx[k],10)+"|";
							}
							
							vtxList[j] = vtx;
						}
						
						push(new Object[] { "VERTEX", vtxList });
					}
					
					// Recorded for every present array, positions included, so getAttr can find
					// offset, type and decimal later.
					VERTEX.array[i] = new int[] { offset, attr, count, type, decimal };
					arrayIndex++;
				}
			}
		}
		
		// EVP1 ///////////////////////////////////////////////////////////////
		
		public static void EVP(byte[] data) {
			// Reads the four offsets and a count at fixed positions and only logs them.
			int count = pa.getInt(data, 8, 2);
			int padding = pa.getInt(data, 10, 2);
			int off1 = pa.getInt(data, 12, 4);
			int off2 = pa.getInt(data, 16, 4);
			int off3 = pa.getInt(data, 20, 4);
			int off4 = pa.getInt(data, 24, 4);
			
				msg(" --> Count: "+count);
				msg(" --> Padding: "+hex(padding,2));
				msg(" --> Offset1: "+hex(off1,2));
				msg(" --> Offset2: "+hex(off2,2));
				msg(" --> Offset3: "+hex(off3,2));
				msg(" --> Offset4: "+hex(off4,2));
		}
		
		// DRW1 ///////////////////////////////////////////////////////////////
		
		public static void DRW(byte[] data) {
			// The weight table and the data table hold count 2-byte values each, read in parallel
			// and logged as pairs.
			int count = pa.getInt(data, 8, 2);
			int padding = pa.getInt(data, 10, 2);
			int weightOffset = pa.getInt(data, 12, 4);
			int dataOffset = pa.getInt(data, 16, 4);
			
				msg(" --> Count: "+count);
				msg(" --> Padding: "+hex(padding,2));
				msg(" --> Weight Offset: "+hex(weightOffset,2));
				msg(" --> Data Offset: "+hex(dataOffset, 2));
				
			for (int i=0; i<count; i++) {
				int weight = pa.getInt(data, weightOffset+(i*2), 2);
				int value = pa.getInt(data, dataOffset+(i*2), 2);
				msg(" ---> Weight: "+weight+" | Data: "+value);
			}
		}
		
		// JNT1 ///////////////////////////////////////////////////////////////
		
		public static Object[] JNT(byte[] data) {
			// Reads a 2-byte joint count at 8 and the entry, index and name-table offsets at 12,
			// 16 and 20.
			int count = pa.getInt(data, 8, 2);
			int padding = pa.getInt(data, 10, 2);
			int entryOffset = pa.getInt(data, 12, 4);
			int unknownOffset = pa.getInt(data, 16, 4);
			int nameOffset = pa.getInt(data, 20, 4);
			
				msg(" --> Count: "+count);
				msg(" --> Padding: "+hex(padding,2));
				msg(" --> Entry Offset: "+hex(entryOffset,2));
				msg(" --> Unknown Offset: "+hex(unknownOffset,2));
				msg(" --> Name Offset: "+hex(nameOffset,2));
			
			// The one lasting result: joint names for the hierarchy chunk. The per-joint values
			// below are only logged.
			INFO.jointNames = getNames(pa.getBytes(data, nameOffset, 0));
			Object[][] jointData = new Object[count][4];
			
			for (int i=0; i<count; i++) {
				// Joint entries are 64 bytes: two 2-byte values, a scale float triple at 4, three
				// 2-byte rotations at 16, a translation float triple at 24, a float at 36, then
				// min and max float triples at 40 and 52.
				int entry = entryOffset+(i*64);
				
				int unknown1 = pa.getInt(data, entry, 2);
				int unknown2 = pa.getInt(data, entry+2, 2);
				float sx = pa.getFloat(data, entry+4, 4);
				float sy = pa.getFloat(data, entry+8, 4);
				float sz = pa.getFloat(data, entry+12, 4);
				int rx = pa.getInt(data, entry+16, 2);
				int ry = pa.getInt(data, entry+18, 2);
				int rz = pa.getInt(data, entry+20, 2);
				int pad = pa.getInt(data, entry+22, 2);
				float tx = pa.getFloat(data, entry+24, 4);
				float ty = pa.getFloat(data, entry+28, 4);
				float tz = pa.getFloat(data, entry+32, 4);
				float unknown3 = pa.getFloat(data, entry+36, 4);
				float minx = pa.getFloat(data, entry+40, 4);
				float miny = pa.getFloat(data, entry+44, 4);
				float minz = pa.getFloat(data, entry+48, 4);
				float maxx = pa.getFloat(data, entry+52, 4);
				float maxy = pa.getFloat(data, entry+56, 4);
				float maxz = pa.getFloat(data, entry+60, 4);
				// A separate table of one 2-byte value per joint.
				int unknown = pa.getInt(data, unknownOffset+(i*2), 2);
				String name = INFO.jointNames[i];
				
					String msg = " ---> "+num(i,2);
						msg+= " | "+hex(unknown1,1);
						msg+= " | "+hex(unknown2,1);
						msg+= " | SCALE["+sx+","+sy+","+sz+"]";
						msg+= " | ROTATE["+rx+","+ry+","+rz+"]";
						msg+= " | "+hex(pad,2);
						msg+= " | TRANS["+tx+","+ty+","+tz+"]";
						msg+= " | "+unknown3;
						msg+= " | MIN["+minx+","+miny+","+minz+"]";
						msg+= " | MAX["+maxx+","+maxy+","+maxz+"]";
						msg+= " | "+unknown;
						msg+= " | "+name;
					msg(msg);
			}
			
			// READ ignores this return value.
			return null;
		}
		
		// SHP1 ///////////////////////////////////////////////////////////////
		
		public static void SHP(byte[] data) {
				// Header of the shape section: a batch count, then offsets to the batch records,
				// batch ids, attribute lists, matrix tables, packet data, matrix info and packet
				// locations.
				int count = pa.getInt(data, 8, 2);
				int padding = pa.getInt(data, 10, 2);
				int batchOffset = pa.getInt(data, 12, 4);
				int idOffset = pa.getInt(data, 16, 4);
				int zero = pa.getInt(data, 20, 4);
				int batchAttrOffset = pa.getInt(data, 24, 4);
				int tableOffset = pa.getInt(data, 28, 4);
				int dataOffset = pa.getInt(data, 32, 4);
				int matrixInfoOffset = pa.getInt(data, 36, 4);
				int packetInfoOffset = pa.getInt(data, 40, 4);
				
				msg(" --> Batch Count: "+count);
				msg(" --> Padding: "+hex(padding,2));
				msg(" --> Batch Offset: "+hex(batchOffset,2));
				msg(" --> ID Offset: "+hex(idOffset,2));
				msg(" --> Zero: "+zero);
				msg(" --> Batch Attribute Offset: "+hex(batchAttrOffset,2));
				msg(" --> Matrix Table Offset: "+hex(tableOffset,2));
				msg(" --> Data Offset: "+hex(dataOffset,2));
				msg(" --> Matrix Data Offset: "+hex(matrixInfoOffset,2));
				msg(" --> Packet Locations Offset: "+hex(packetInfoOffset,2));
				msg(line);
			
			// A flat list of packets across all batches; batch boundaries are not kept.
			Object[] polyList = new Object[0];
			
			for (int i=0; i<count; i++) {
				// Batch records are 40 bytes each. numPackets and firstPacket at 2 and 8 pick the
				// packet-location entries, and attrOffset at 4 locates the batch's attribute list.
				int batch = batchOffset+(i*40);
				int unknown1 = pa.getInt(data, batch, 1);
				int pad1 = pa.getInt(data, batch+1, 1);
				int numPackets = pa.getInt(data, batch+2, 2);
				int attrOffset = pa.getInt(data, batch+4, 2);
				int firstMatrix = pa.getInt(data, batch+6, 2);
				int firstPacket = pa.getInt(data, batch+8, 2);
				int pad2= pa.getInt(data, batch+10, 2);
				float tr1 = pa.getFloat(data, batch+12, 4);
				float tr2 = pa.getFloat(data, batch+16, 4);
				float tr3 = pa.getFloat(data, batch+20, 4);
				float tr4 = pa.getFloat(data, batch+24, 4);
				float min1 = pa.getFloat(data, batch+28, 4);
				float min2 = pa.getFloat(data, batch+32, 4);
				float max1 = pa.getFloat(data, batch+36, 4);
				int id = pa.getInt(data, idOffset+(i*2), 2);
				
				String msg = " ---> Batch: "+num(i,2);
					msg+= " | Unk1: "+unknown1;
					msg+= " | Pad1: "+hex(pad1,1);
					msg+= " | NumPackets: "+numPackets;
					msg+= " | Attr: "+hex(attrOffset,2);
					msg+= " | 1stMatrix: "+firstMatrix;
					msg+= " | 1stPacket: "+firstPacket;
					msg+= " | Pad2: "+hex(pad2,2);
					msg+= " | ID: "+id;
				msg(msg);
				
				// The attribute list is relative to batchAttrOffset.
				int attrPos = batchAttrOffset+attrOffset;
				int[][] attrRef = new int[0][];
				boolean check = true;
				
				// Reads 8-byte (attr, type) pairs until attr is 0xFF. Here type is the width code
				// of the packet's vertex indices, not of the vertex data.
				while (check) {
					int attr = pa.getInt(data, attrPos, 4);
					int type = pa.getInt(data, attrPos+4, 4);
					attrPos+=8;
					
					if (attr != 0xFF) {
						check(attr >= 0 && attr < attrList.length && type >= 0 && type < typeList.length);
						int[][] temp = new int[attrRef.length+1][];
						System.arraycopy(attrRef, 0, temp, 0, attrRef.length);
						temp[temp.length-1] = new int[] { attr, type };
						attrRef = temp;
					} else {
						check = false;
					}
				}
				
				for (int j=0; j<numPackets; j++) {
					// Packet locations are 8 bytes each: size then offset. For example,
					// firstPacket 4 and j 1 read the entry at packetInfoOffset+40.
					int packet = packetInfoOffset+(firstPacket*8)+(j*8);
					int packetSize = pa.getInt(data, packet, 4);
					int packetOffset = pa.getInt(data, packet+4, 4);
					msg(" ----> Packet("+num(firstPacket+j,2)+"): "+hex(packetOffset,2)+" Size: "+hex(packetSize,2));
					// Packet offsets are relative to dataOffset.
					byte[] packetData = pa.getBytes(data, dataOffset+packetOffset, packetSize);
					Object[] temp = new Object[polyList.length+1];
					System.arraycopy(polyList, 0, temp, 0, polyList.length);
					temp[temp.length-1] = getPacket(packetData, attrRef);
					polyList = temp;
				}
				
			}
			
			msg("Number of Polygons: "+polyList.length);
			
			// One POLYGON chunk holds every primitive list of every batch.
			push(new Object[] {
				"POLYGON",
				polyList,
				null
			});
		}
		
		private static Object[][] getPacket(byte[] data, int[][] attrRef) {
			// Reads from the start of the packet and keeps going while bytes remain, so any
			// trailing bytes are parsed as further primitives.
			int packetPos = 0;
			Object[][] packetList = new Object[0][];
			
			// Each primitive is a 1-byte kind, a 2-byte vertex count, then count×attrRef.length
			// index values.
			while (packetPos < data.length) {
				int primType = pa.getInt(data, packetPos, 1);
				int numVertex = pa.getInt(data, packetPos+1, 2);
				packetPos+=3;
				// Every index takes at least one byte, so this lower bound rejects counts that
				// can't fit before the array is allocated; the long arithmetic avoids int
				// overflow.
				check(numVertex >= 0 && (long) numVertex * attrRef.length <= (long) data.length - packetPos);
				// A flat array of vertices by attributes: with 2 attributes, vertex 3's second
				// attribute sits at 3*2+1 = 7.
				Object[][] vtxList = new Object[numVertex*attrRef.length][];
				
				for (int k=0; k<numVertex; k++) {
					String msg = " ------> VTX["+num(k,3)+"][";
					
					for (int attrIndex=0; attrIndex<attrRef.length; attrIndex++) {
						int attr = attrRef[attrIndex][0];
						int type = attrRef[attrIndex][1];
						
						// Index width uses the same thresholds as VTX: codes 0 and 1 take 1 byte,
						// 2 and 3 take 2, and higher codes take 4.
						int size = 1;
						if (type > 1) { size=2; }
						if (type > 3) { size=4; }
						
						int index = pa.getInt(data, packetPos, size);
						packetPos+=size;
						
						// Resolves the index right away, so VERTEX must already hold this file's
						// VTX1 data.
						vtxList[(k*attrRef.length)+attrIndex] = getAttr(attr, index);
						msg+=attrList[attr]+" - "+typeList[type]+" - "+hex(index,size)+"]";
						if ((attrIndex+1) < attrRef.length) { msg+=" | "; }
					}
				}
				
				Object[][] temp = new Object[packetList.length+1][];
				System.arraycopy(packetList, 0, temp, 0, packetList.length);
				// Each primitive becomes {kind name, resolved vertex attributes}.
				temp[temp.length-1] = new Object[] { getPrim(primType), vtxList };
				packetList = temp;
				
				if (packetPos >= data.length) {
				}
			}
			
			return packetList;
		}
		
		private static Object[] getAttr(int attr, int id) {
			Object data =null;
			int[] props = null;
			
			// Maps attribute ids 9 to 20 onto VTX slots. Ids 9 and 10 use slots 0 and 1; ids 11 to
			// 20 use slots 3 to 12, so slot 2 is never read. Ids 0 to 8 get no slot and come back
			// with null data, as do ids whose slot is empty.
			if (attr == 9) { props = VERTEX.array[0]; }
			if (attr == 10) { props = VERTEX.array[1]; }
			if (attr == 11) { props = VERTEX.array[3]; }
			if (attr == 12) { props = VERTEX.array[4]; }
			if (attr == 13) { props = VERTEX.array[5]; }
			if (attr == 14) { props = VERTEX.array[6]; }
			if (attr == 15) { props = VERTEX.array[7]; }
			if (attr == 16) { props = VERTEX.array[8]; }
			if (attr == 17) { props = VERTEX.array[9]; }
			if (attr == 18) { props = VERTEX.array[10]; }
			if (attr == 19) { props = VERTEX.array[11]; }
			if (attr == 20) { props = VERTEX.array[12]; }
			
			// Offset, type and decimal come from the VTX format recorded for the slot, not from
			// the packet's index type.
			if (props != null) {
				int offset = props[0];
				int type = props[3];
				
				int size=1;
				if (type > 1) { size=2; }
				if (type > 3) { size=4; }
				
				String msg = attrList[props[1]]+" | "+id;
				
				// Ids 11 and 12 are colors. For these, the VTX type field selects a color layout
				// from this table, and the width comes from the table instead of the thresholds
				// above.
				if (attr == 0x0B || attr == 0x0C) {
					Object[][] colorList = new Object[][] {
						{"RGB565", 2},
						{"RGB888", 3},
						{"RGBX8888", 4},
						{"RGBA4444", 2},
						{"RGBA6666", 3},
						{"RGBA8888", 4}
					};
					
					// The type must be 0 to 5 here. For example, RGBA8888 is type 5, 4 bytes, so
					// color id 7 starts at offset+28.
					size = (Integer) colorList[type][1];
					String s = ""+colorList[type][0];
					int color = gfxFormats.getColor(s, pa.getBytes(VERTEX.data, offset+(id*size), size), 0);
					int a = (color>>24)&0xFF;
					int r = (color>>16)&0xFF;
					int g = (color>>8)&0xFF;
					int b = (color>>0)&0xFF;
					// Channels come out of the packed ARGB int and are divided by 256, so full
					// intensity 255 gives about 0.996, never 1.0.
					data = new float[] { r/256f, g/256f, b/256f, a/256f };
					
						msg+= " | "+colorList[type][0];
						msg+= " | "+hex(color,4);
					
				} else {
					// Positions and normals have three components; texture coordinates, with ids
					// above 12, have two.
					int count = 3;
					if (attr > 10) { count = 2; }
					
					float[] coord = new float[count];
					
					for (int i=0; i<count; i++) {
						// Component i of element id sits at element index id*count+i. For example,
						// an S16 coordinate pair with id 5 reads its second value at offset+2*11 =
						// offset+22.
						int pos = (id*count)+i;
						msg+=" | Offset: "+hex(offset,2);
						msg+=" | Offset: "+hex(offset+(size*pos),2);
						msg+=" | Pos:"+id+"-"+pos;
						msg+=" | Size: "+hex(size*pos,2);
						msg+=" | Bytes: "+size;
						int value = pa.getInt(VERTEX.data, offset+(size*pos), size);
						// The same fixed-point rule as positions; code 4 and any higher code fall
						// through to the float conversion.
						if (type < 4) { coord[i] = getFixed(value, size, props[4], type % 2 == 1); }
						else { coord[i] = pa.toFloat(value); }
						msg+=" | Data: "+hex(value,size);
						msg+=" | "+coord[i];
					}
					
					data = coord;
				}
					
				if (data == null) { msg(msg); }
			}
			
			// Always returns the attribute name, with data null when no slot matched.
			return new Object[] { attrList[attr], data };
		}
		
		// The signed types, S8 and S16, take the sign of their top bit; U8 and U16 keep it.
		private static float getFixed(int value, int width, int factor, boolean sign) {
			// width is 1 or 2 here, because callers only use this for type codes below 4.
			int signed = value;
			// Fills every bit above the top bit with ones. For example, width 2 and value 0xFF00
			// become -256.
			if (sign && (value & 1<<(width*8)-1) != 0) { signed |= (-1<<width*8); }
			// factor is the decimal count from the VTX format: each step halves the scale, so
			// factor 8 gives 1/256.
			double scale = Math.pow(0.5, factor);
			// Following the example, -256 × 1/256 returns -1.0.
			return (float) (signed*scale);
		}
		
		/**
		 * Compares the kind's hex text with each table key; a kind not in the table gives
		 * "UNKNOWN".
		 */
		private static String getPrim(int type) {
			String[][] prim = new String[][] {
				{"0x80", "QUADS"},
				{"0x98", "TRIANGLESTRIP"},
				{"0xA0", "TRIANGLEFAN"},
				{"0xA8", "LINES"},
				{"0xB0", "LINESTRIP"},
				{"0xB8", "POINTS"}
			};
			
			String ntype = "UNKNOWN";
			
			for (int i=0; i<prim.length; i++) {
				if (hex(type,1).equals(prim[i][0])) {
					ntype = prim[i][1];
				}
			}
			
			return ntype;
		}
		
		// MAT3 ///////////////////////////////////////////////////////////////
		
		public static void MAT(byte[] data) {
			// The header holds a material count at 8 and 31 table offsets from 12 to 128. Most
			// material fields are indices into these tables.
			String header = pa.getString(data, 0, 4);
			
			int count = pa.getInt(data, 8, 2);
			int padding = pa.getInt(data, 10, 2);
			int entryOffset = pa.getInt(data, 12, 4);
			int entryIndexOffset = pa.getInt(data, 16, 4);
			int nameOffset = pa.getInt(data, 20, 4);
			int indirectIndexOffset = pa.getInt(data, 24, 4);
			int cullOffset = pa.getInt(data, 28, 4);
			int colorOffset1 = pa.getInt(data, 32, 4);
			int chanCountOffset = pa.getInt(data, 36, 4);
			int chanOffset = pa.getInt(data, 40, 4);
			int colorOffset2 = pa.getInt(data, 44, 4);
			int lightOffset = pa.getInt(data, 48, 4);
			int texCountOffset = pa.getInt(data, 52, 4);
			int texOffset1 = pa.getInt(data, 56, 4);
			int texOffset2 = pa.getInt(data, 60, 4);
			int mtxOffset1 = pa.getInt(data, 64, 4);
			int mtxOffset2 = pa.getInt(data, 68, 4);
			int texIndexOffset = pa.getInt(data, 72, 4);
			int tevOrderOffset = pa.getInt(data, 76, 4);
			int colorS10Offset = pa.getInt(data, 80, 4);
			int colorOffset3 = pa.getInt(data, 84, 4);
			int tevCountOffset = pa.getInt(data, 88, 4);
			int tevStageOffset = pa.getInt(data, 92, 4);
			int tevSwapOffset = pa.getInt(data, 96, 4);
			int tevSwapTableOffset = pa.getInt(data, 100, 4);
			int fogOffset = pa.getInt(data, 104, 4);
			int alphaOffset = pa.getInt(data, 108, 4);
			int blendOffset = pa.getInt(data, 112, 4);
			int zmodeOffset = pa.getInt(data, 116, 4);
			int dataOffset6 = pa.getInt(data, 120, 4);
			int dataOffset7 = pa.getInt(data, 124, 4);
			int scaleOffset = pa.getInt(data, 128, 4);
			
				msg("Count: "+count);
				msg("Padding: "+hex(padding,2));
				msg("Entry Data Offset:      "+hex(entryOffset,4));
				msg("Entry Index Offset:       "+hex(entryIndexOffset,4));
				msg("Name Offset:               "+hex(nameOffset,4));
				msg("Indirect Entry Offset:     "+hex(indirectIndexOffset,4));
				msg("Cull Mode Offset:          "+hex(cullOffset,4));
				msg("Color 1 Offset:            "+hex(colorOffset1,4));
				msg("Channel Count Offset:      "+hex(chanCountOffset,4));
				msg("Color Channel Offset:      "+hex(chanOffset,4));
				msg("Color 2 Offset:            "+hex(colorOffset2,4));
				msg("Light Offset:              "+hex(lightOffset,4));
				msg("Texture Coord Count Offset:"+hex(texCountOffset,4));
				msg("Texture Coord 1 Offset:    "+hex(texOffset1,4));
				msg("Texture Coord 2 Offset:    "+hex(texOffset2,4));
				msg("Texture Matrix 1 Offset:   "+hex(mtxOffset1,4));
				msg("Texture Matrix 2 Offset:   "+hex(mtxOffset2,4));
				msg("Texture Index Offset:      "+hex(texIndexOffset,4));
				msg("Tev Order Offset:          "+hex(tevOrderOffset,4));
				msg("Color S10 Offset:          "+hex(colorS10Offset,4));
				msg("Color 3 Offset:            "+hex(colorOffset3,4));
				msg("Tev Count Offset:           "+hex(tevCountOffset,4));
				msg("Tev Stage Offset:          "+hex(tevStageOffset,4));
				msg("Tev Swap Mode Offset:      "+hex(tevSwapOffset,4));
				msg("Tev Swap Mode Table Offset:"+hex(tevSwapTableOffset,4));
				msg("Fog Info Offset:           "+hex(fogOffset,4));
				msg("Alpha Comp Offset:         "+hex(alphaOffset,4));
				msg("Blend Offset:              "+hex(blendOffset,4));
				msg("Z-Mode Offset:             "+hex(zmodeOffset,4));
				msg("Data Offset 6:             "+hex(dataOffset6,4));
				msg("Data Offset 7:             "+hex(dataOffset7,4));
				msg("NBT Scale Offset:          "+hex(scaleOffset,4));
				msg(line);
				
			// The name table runs from nameOffset up to the next table, at indirectIndexOffset.
			INFO.materialNames = getNames(pa.getBytes(data, nameOffset, indirectIndexOffset-nameOffset));
							
			for (int i=0; i<count; i++) {
				// Material i is stored through a remap table of 2-byte indices, so several
				// materials can share one entry.
				int entryIndex = pa.getInt(data, entryIndexOffset+(i*2), 2);
				// Entries are fixed 332-byte records.
				byte[] entry = pa.getBytes(data, entryOffset+(entryIndex*332), 332);
				
				int loc = 0;
				
				// loc tracks the read position through the record. The first eight fields are
				// single bytes, read at literal positions 0 to 7.
				int bool = pa.getInt(entry, 0, 1); loc+=1;
				int cullIndex = pa.getInt(entry, 1, 1); loc+=1;
				int chanIndex = pa.getInt(entry, 2, 1); loc+=1;
				int texIndex = pa.getInt(entry, 3, 1); loc+=1;
				int tevIndex = pa.getInt(entry, 4, 1); loc+=1;
				int data6Index = pa.getInt(entry, 5, 1); loc+=1;
				int zmodeIndex = pa.getInt(entry, 6, 1); loc+=1;
				int data7Index = pa.getInt(entry, 7, 1); loc+=1;
				int[] color1 = getInts(entry, loc, 2, 2); loc+=4;
				int[] chanControls = getInts(entry, loc, 2, 4); loc+=8;
				int[] color2 = getInts(entry, loc, 2, 2); loc+=4;
				int[] lights = getInts(entry, loc, 2, 8); loc+=16;
				int[] texInfo1 = getInts(entry, loc, 2, 8); loc+=16;
				int[] texInfo2 = getInts(entry, loc, 2, 8); loc+=16;
				int[] mtxInfo1 = getInts(entry, loc, 2, 10); loc+=20;
				int[] mtxInfo2 = getInts(entry, loc, 2, 20); loc+=40;
				int[] stages = getInts(entry, loc, 2, 8); loc+=16;
				int[] color3 = getInts(entry, loc, 2, 4); loc+=8;
				int[] tev_ksel = getInts(entry, loc, 1, 16); loc+=16;
				int[] tev_kasel= getInts(entry, loc, 1, 16); loc+=16;
				int[] tevOrderIndex = getInts(entry, loc, 2, 16); loc+=32;
				int[] colorS10 = getInts(entry, loc, 2, 4); loc+=8;
				int[] tevStageIndex = getInts(entry, loc, 2, 16); loc+=32;
				int[] tevSwapIndex = getInts(entry, loc, 2, 16); loc+=32;
				int[] tevSwapTableIndex = getInts(entry, loc, 2, 4); loc+=8;
				int[] fogInfo = getInts(entry, loc, 2, 12); loc+=24;
				int fogIndex = pa.getInt(entry, loc, 2); loc+=2;
				int alphaIndex = pa.getInt(entry, loc, 2); loc+=2;
				int blendIndex = pa.getInt(entry, loc, 2); loc+=2;
				// The field widths add up to exactly 332. The last four 2-byte indices sit at 324,
				// 326, 328 and 330.
				int nbtScaleIndex = pa.getInt(entry, loc, 2); loc+=2;
				
				// Indices select fixed-size records: 4-byte cull modes and single-byte channel,
				// texture and TEV counts.
				int cullMode = pa.getInt(data, cullOffset+(cullIndex*4), 4);
				int numChannels = pa.getInt(data, chanCountOffset+chanIndex, 1);
				int numTex = pa.getInt(data, texCountOffset+texIndex, 1);
				int numTev = pa.getInt(data, tevCountOffset+tevIndex, 1);
				int d6 = pa.getInt(data, dataOffset6+data6Index, 1);
				float d7 = pa.getInt(data, zmodeOffset+(zmodeIndex*4), 1);
				float d17 = pa.getInt(data, zmodeOffset+(zmodeIndex*4)+1, 1);
				float d27 = pa.getInt(data, zmodeOffset+(zmodeIndex*4)+2, 1);
				float d37 = pa.getInt(data, zmodeOffset+(zmodeIndex*4)+3, 1);
				float d3 = pa.getInt(data, dataOffset7+data7Index, 1);
				
				// Each entry is replaced in place, from a color table index to the 4-byte color it
				// points to.
				for (int j=0; j<color1.length; j++) {
					color1[j] = pa.getInt(data, colorOffset1+(color1[j]*4), 4);
				}
				
				for (int j=0; j<color2.length; j++) {
					color2[j] = pa.getInt(data, colorOffset2+(color2[j]*4), 4);
				}
				
				for (int j=0; j<color3.length; j++) {
					color3[j] = pa.getInt(data, colorOffset3+(color3[j]*4), 4);
				}
				
				for (int j=0; j<colorS10.length; j++) {
					colorS10[j] = pa.getInt(data, colorS10Offset+(colorS10[j]*4), 4);
				}
				
				// Fog records are 44 bytes each.
				int fClip = pa.getInt(data, fogOffset+(fogIndex*44), 1);
				int fSet = pa.getInt(data, fogOffset+(fogIndex*44)+1, 1);
				int fProj = pa.getInt(data, fogOffset+(fogIndex*44)+2, 2);
				float fCenter = pa.getFloat(data, fogOffset+(fogIndex*44)+4, 4);
				float fStart = pa.getFloat(data, fogOffset+(fogIndex*44)+8, 4);
				float fEnd = pa.getFloat(data, fogOffset+(fogIndex*44)+12, 4);
				float fAdjStart = pa.getFloat(data, fogOffset+(fogIndex*44)+16, 4);
				int fAdjNumber = pa.getInt(data, fogOffset+(fogIndex*44)+20, 4);
				int[] fColor = getInts(data, fogOffset+(fogIndex*44)+24, 2, 10);
				
				// Alpha-compare records are 8 bytes and blend records are 4.
				int alphaComp = pa.getInt(data, alphaOffset+(alphaIndex*8), 1);
				int alpha1 = pa.getInt(data, alphaOffset+(alphaIndex*8)+1, 1);
				int alpha2 = pa.getInt(data, alphaOffset+(alphaIndex*8)+2, 1);
				int alpha3 = pa.getInt(data, alphaOffset+(alphaIndex*8)+3, 1);
				int alphaFunc = pa.getInt(data, alphaOffset+(alphaIndex*8)+4, 1);
				int[] alphaPad = getInts(data, alphaOffset+(alphaIndex*8)+5, 1, 3);
								
				int blend1 = pa.getInt(data, blendOffset+(blendIndex*4), 1);
				int blend2 = pa.getInt(data, blendOffset+(blendIndex*4)+1, 1);
				int blend3 = pa.getInt(data, blendOffset+(blendIndex*4)+2, 1);
				int blend4 = pa.getInt(data, blendOffset+(blendIndex*4)+3, 1);
				
				String chanInfo = "";
				
				// Channel records are 8 bytes each, and numChannels entries of chanControls are
				// used.
				for (int j=0; j<numChannels; j++) {
					int jump = chanOffset+(chanControls[j]*8);
					int ambSrc = pa.getInt(data, jump, 1);
					int matSrc = pa.getInt(data, jump+1, 1);
					int litMask = pa.getInt(data, jump+2, 1);
					int attFunc = pa.getInt(data, jump+3, 1);
					int diffFunc = pa.getInt(data, jump+4, 1);
					int unknown = pa.getInt(data, jump+5, 1);
					int pad = pa.getInt(data, jump+6, 2);
						chanInfo+="["+ambSrc+","+matSrc+","+litMask+","+attFunc+","+diffFunc+","+unknown+","+hex(pad,2)+"]";
				}
				
				String texInfo = "";
				String mtxInfo = "";
				
				int[] texStages = new int[numTex];
				
				// Texture-coordinate records are 4 bytes; texStages gets the 2-byte texture index
				// that each stage slot points to.
				for (int j=0; j<numTex; j++) {
					int jump = texOffset1+(texInfo1[j]*4);
					int type = pa.getInt(data, jump, 1);
					int src = pa.getInt(data, jump+1, 1);
					int matrix = pa.getInt(data, jump+2, 1);
					int pad = pa.getInt(data, jump+3, 1);
						texInfo+="["+type+","+src+","+matrix+","+hex(pad,1)+"]";
					texStages[j] = pa.getInt(data, texIndexOffset+(stages[j]*2), 2);
				}
				
				String tevInfo = "";
				String tevStage = "";
				String tevSwap = "";
				String tevSwapTable = "";
				
				// Each TEV stage combines a 4-byte order record, a 20-byte stage record and a
				// 4-byte swap record, all found through this material's index lists.
				for (int j=0; j<numTev; j++) {
					
					int jump = tevOrderOffset+(tevOrderIndex[j]*4);
					int texCoordId = pa.getInt(data, jump, 1);
					int texMap = pa.getInt(data, jump+1, 1);
					int chanId = pa.getInt(data, jump+2, 1);
					int pad = pa.getInt(data, jump+3, 1);
						tevInfo+="["+texCoordId+","+texMap+","+chanId+","+hex(pad,1)+"]";
					
					jump = tevStageOffset+(tevStageIndex[j]*20);
					pad = pa.getInt(data, jump, 1);
					int[] tevColorIndex = getInts(data, jump+1, 1, 4);
					int colorOpacity = pa.getInt(data, jump+5, 1);
					int colorBias = pa.getInt(data, jump+6, 1);
					int colorScale = pa.getInt(data, jump+7, 1);
					int colorStamp = pa.getInt(data, jump+8, 1);
					int colorRegId = pa.getInt(data, jump+9, 1);
					int[] tevAlphaIndex = getInts(data, jump+10, 1, 4);
					int alphaOpacity = pa.getInt(data, jump+14, 1);
					int alphaBias = pa.getInt(data, jump+15, 1);
					int alphaScale = pa.getInt(data, jump+16, 1);
					int alphaStamp = pa.getInt(data, jump+17, 1);
					int alphaRegId = pa.getInt(data, jump+18, 1);
					int pad2 = pa.getInt(data, jump+19, 1);
						tevStage+="["+hex(pad,1)+","
							+printInts(tevColorIndex, 1)+","
							+colorOpacity+","
							+colorBias+","
							+colorScale+","
							+colorStamp+","
							+colorRegId+","
							+printInts(tevAlphaIndex, 1)+","
							+alphaOpacity+","
							+alphaBias+","
							+alphaScale+","
							+alphaStamp+","
							+alphaRegId+","
							+hex(pad2,1)+"]";
							
					jump = tevSwapOffset+(tevSwapIndex[j]*4);
					int rasSel = pa.getInt(data, jump, 1);
					int texSel = pa.getInt(data, jump+1, 1);
					pad = pa.getInt(data, jump+2, 1);
						tevSwap+="["+rasSel+","+texSel+"]";
						
					// The material has four swap tables, listed with the first four stages.
					if (j < tevSwapTableIndex.length) {
					jump = tevSwapTableOffset+(tevSwapTableIndex[j]*4);
					int tevR = pa.getInt(data, jump, 1);
					int tevG = pa.getInt(data, jump+1, 1);
					int tevB = pa.getInt(data, jump+2, 1);
					int tevA = pa.getInt(data, jump+3, 1);
						tevSwapTable+="["+tevR+","+tevG+","+tevB+","+tevA+"]";
					}
				}
				
				// Only this summary line is logged. The strings built above are not printed, and
				// materialNames is the only value that leaves this method.
				msg(" --> Cull Mode: "+cullMode+" | Channels: "+numChannels+" | Tex Coords: "+numTex+" | Tevs: "+numTev);
			}
		}
		
		/**
		 * Joins the values as bracketed, comma-separated hex, with no comma after the last.
		 */
		private static String printInts(int[] data, int size) {
			String msg = "[";
			for (int i=0; i<data.length; i++) {
				msg+=hex(data[i], size);
				if ((i+1) < data.length) { msg+=","; }
			}
			return msg+"]";
		}
		
		/**
		 * Reads count values of size bytes each, packed back to back starting at offset.
		 */
		private static int[] getInts(byte[] data, int offset, int size, int count) {
			int[] ints = new int[count];
			for (int i=0; i<count; i++) { ints[i] = pa.getInt(data, offset+(size*i), size); }
			return ints;
		}
		
		/**
		 * The float counterpart of getInts with the same stride rule.
		 */
		private static float[] getFloats(byte[] data, int offset, int size, int count) {
			float[] ints = new float[count];
			for (int i=0; i<count; i++) { ints[i] = pa.getFloat(data, offset+(size*i), size); }
			return ints;
		}
		
		// TEX1 ///////////////////////////////////////////////////////////////
		
		public static Object[] TEX(String[] path, byte[] data) {
			// Reads the texture count at 8, the header-block offset at 12 and the name-table
			// offset at 16.
			int count = pa.getInt(data, 8, 2);
			int padding = pa.getInt(data, 10, 2);
			int infoOffset = pa.getInt(data, 12, 4);
			int nameOffset = pa.getInt(data, 16, 4);
			
			String[] names = getNames(pa.getBytes(data, nameOffset, 0));
				
			// The header block is taken to end where the name table starts, so texture and palette
			// offsets inside it are read from this slice.
			Object[] textures = getTexture(pa.getBytes(data, infoOffset, nameOffset-infoOffset), count, names);
			
			if (textures != null) {
				return new Object[] { path, "TEXTURE,BMD", textures };
			} else { return null; }
		}
		
		/**
		 * Texture headers are 32 bytes each. Their data and palette offsets count from the start
		 * of their own header.
		 */
		public static Object[] getTexture(byte[] data, int count, String[] names) {
			Object[][] textures = new Object[count][];
			Object[][] palettes = new Object[0][];
			String[] pnames = new String[0];
			
			for (int i=0; i<count; i++) {
				int jump = i*32;
				
				int format = pa.getInt(data, jump, 1);
				int alpha = pa.getInt(data, jump+1, 1);
				int width = pa.getInt(data, jump+2, 2);
				int height = pa.getInt(data, jump+4, 2);
				int wrapS = pa.getInt(data, jump+6, 1);
				int wrapT = pa.getInt(data, jump+7, 1);
				int pad = pa.getInt(data, jump+8, 1);
				int palFormat = pa.getInt(data, jump+9, 1);
				int numPalette = pa.getInt(data, jump+10, 2);
				int palOffset = pa.getInt(data, jump+12, 4);
				int minFilt = pa.getInt(data, jump+16, 4);
				int magFilt = pa.getInt(data, jump+20, 2);
				int minLOD = pa.getInt(data, jump+22, 2);
				int maxLOD = pa.getInt(data, jump+24, 1);
				int mipmapCount = pa.getInt(data, jump+25, 1);
				int unknown = pa.getInt(data, jump+26, 2);
				// dataOffset counts from this texture's header, hence jump+dataOffset below.
				int dataOffset = pa.getInt(data, jump+28, 4);
				
				// Rejects codes past the table and the "??" rows, which have no size column.
				check(format >= 0 && format < texFormats.length && texFormats[format].length > 1);
				String idFormat = (String) texFormats[format][0];
				
				int size = (Integer) texFormats[format][1];
				
				// The byte size follows bits per pixel, defaulting to 4. For example, 64×32 at 16
				// bits is 4096 bytes and at 4 bits is 1024. Mipmap levels are not included.
				int dataSize = width*height/2;
				if (size == 8) { dataSize = width*height; }
				if (size == 16) { dataSize = width*height*2; }
				if (size == 32) { dataSize = width*height*4; }
				
				// Each texture is {pixel bytes, {format name, ""}, {width, height}}.
				byte[] texData = pa.getBytes(data, jump+dataOffset, dataSize);
				textures[i] = new Object[] {
					texData, 
					new String[] { idFormat, "" }, 
					new int[] { width, height }
				};
				
				// Palettes of numPalette 2-byte entries are collected only for textures that have
				// one. palFormat indexes palFormats, so it has to be 0 to 2.
				if (numPalette > 0) {
					Object[][] temp = new Object[palettes.length+1][];
					System.arraycopy(palettes, 0, temp, 0, palettes.length);
					int lastIndex = temp.length-1;
					temp[lastIndex] = new Object[] { pa.getBytes(data, jump+palOffset, numPalette*2), palFormats[palFormat] };
					palettes = temp;
					
					// pnames lines up with palettes, not with textures.
					if (names != null) {
						pnames = (String[]) pa.push(pnames, names[i]);
					}
				}
			}
			
			// Returns null only when count is zero; otherwise returns {textures, names, palettes,
			// pnames}.
			if (textures.length > 0) {
				return new Object[] {
					textures,
					names,
					palettes,
					pnames
				};
			} else { return null; }
		}
		
		/**
		 * Name table layout: a 2-byte count, 2 more bytes, then 4-byte records of a 2-byte key and
		 * a 2-byte string offset.
		 */
		private static String[] getNames(byte[] data) {
			int count = pa.getInt(data, 0, 2);
			int unknown = pa.getInt(data, 2, 2);
			String[] names = new String[count];
			for (int i=0; i<count; i++) {
				// The key is read but not used.
				int key = pa.getInt(data, 4+(i*4), 2);
				int offset = pa.getInt(data, 6+(i*4), 2);
				// String offsets are relative to the start of the name table.
				String name = pa.getString(data, offset, 0);
				names[i] = name;
			}
			return names;
		}

		/**
		 * Indexed by texture format code. Each row holds a name and bits per pixel, then two more
		 * numbers, and the "??" rows fill codes that have no format.
		 */
		public static Object[][] texFormats = new Object[][] {
			{ "I4", 4, 8, 8 },
			{ "I8", 8, 8, 4 },
			{ "IA4", 8, 16, 8 },
			{ "IA8", 16, 4, 4 },
			{ "RGB565", 16, 4, 4 },
			{ "RGB5A3", 16, 4, 4 },
			{ "RGBA8", 32, 4, 4 },
			{ "??" },
			{ "CI4", 4, 8, 8 },
			{ "CI8", 8, 8, 4 },
			{ "CI14X2", 16, 4, 4 },
			{ "??" },
			{ "??" },
			{ "??" },
			{ "S3TC", 4, 4, 4 }
		};
		/**
		 * Indexed by the palette-format byte of a texture header.
		 */
		public static String[] palFormats = new String[] { "IA88", "RGB565", "ARGB3555" };
		
		// ATTRIBUTE TYPES //////////////////////////////////////////////////
		
		private static String[] typeList = new String[] {
			"U8", "S8", "U16", "S16", "F32", "RGB565", "RGB888", "RGBX8", "RGBA4", "RGBA6", "RGBA8"
		};
		
		/**
		 * Indexed by attribute id, from 0 to 26: id 9 is POSITION, 11 and 12 are colors, and 13 to
		 * 20 are texture coordinates. The 0xFF terminator in SHP1 lists has no entry.
		 */
		private static String[] attrList = new String[] {
			"POSITION_MATRIX_INDEX",
			"TEX0_MATRIX_INDEX",
			"TEX1_MATRIX_INDEX",
			"TEX2_MATRIX_INDEX",
			"TEX3_MATRIX_INDEX",
			"TEX4_MATRIX_INDEX",
			"TEX5_MATRIX_INDEX",
			"TEX6_MATRIX_INDEX",
			"TEX7_MATRIX_INDEX",
			"POSITION",
			"NORMAL",
			"COLOR0",
			"COLOR1",
			"TEX0",
			"TEX1",
			"TEX2",
			"TEX3",
			"TEX4",
			"TEX5",
			"TEX6",
			"TEX7",
			"POSITION_MATRIX_ARRAY",
			"NORMAL_MATRIX_ARRAY",
			"TEXTURE_MATRIX_ARRAY",
			"LIT_MATRIX_ARRAY",
			"NORMAL_BINORMAL_TANGENT",
			"MAX_ATTR"
		};
		
}
