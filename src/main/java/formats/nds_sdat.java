/*
 * Parses an SDAT sound archive at a path into a two-level file table. READ takes the 0x40-byte
 * header, then hands the SYMB, INFO and FAT blocks, each read at its own offset and size, to SYMB,
 * INFO and FAT, which fill the static nested classes. TABLE then joins names, INFO records and FAT
 * entries into folders through FOLDER. All parsed state lives in static fields, so each READ
 * replaces what an earlier call stored, and TABLE is only meaningful after those three parsers
 * have run. Each table count read from the data is clamped by fit before it sizes an array and its
 * loop.
 */
package formats;

import common.dataParser;

public class nds_sdat {

	private static dataParser parser;
	private static filePath files;
	private static nds nds;
	private static String line = "-----------------------------------";
	/**
	 * Gates msg; when false, nothing is printed, though the strings passed to msg are still built,
	 * since arguments are evaluated before the call.
	 */
	private static boolean debug = false;

	private static void msg(Object data){
		if (debug) System.out.println(data+"");
	}

	private static String hex(Object data, int size){
		return "0x"+parser.toHex(data, size);
	}

	/**
	 * Values from the archive header; the block offsets are file positions that READ passes
	 * straight to files.readPath, and symbOffset and infoOffset are later added to block-relative
	 * offsets to make them absolute.
	 */
	public static class HEADER {
		static String magic;
		static int constant;
		static int sectionSize;
		static int headerSize;
		static int numSections;
		static int symbOffset;
		static int symbSize;
		static int infoOffset;
		static int infoSize;
		static int fatOffset;
		static int fatSize;
		static int fileOffset;
		static int fileSize;
	}

	/**
	 * Names per category in record order, so index i names record i of the matching INFO array;
	 * sfxSub holds, for each sound-effect name, an absolute offset and a byte count.
	 */
	public static class SYMB {
		static String[] seqNames;
		static String[] sfxNames;
		static String[] bnkNames;
		static String[] wavNames;
		static String[] plrNames;
		static String[] grpNames;
		static String[] stmNames;
		static String[] unkNames;
		static int[][] sfxSub;
	}

	/**
	 * Per-category records from INFO: seq, sfx, bnk, wav and stm keep a FAT id in slot 0, while
	 * plr, grp and unk keep an absolute offset and a size, which FOLDER lists as they are.
	 */
	public static class INFO {
		static int[][] seqElements;
		static int[][] sfxElements;
		static int[][] bnkElements;
		static int[][] wavElements;
		static int[][] plrOffsets;
		static int[][] grpOffsets;
		static int[][] stmElements;
		static int[][] unkOffsets;
	}

	/**
	 * data[i] is {offset, size} for FAT entry i; flag is rebuilt by TABLE and set to 1 by FOLDER
	 * for each entry that a folder references.
	 */
	public static class FAT {
		static String magic;
		static int sectionSize;
		static int numFiles;
		static int[][] data;
		static int[] flag;
	}

	// READ --------------------------------------------------------------------------------------------
	public static Object[] READ(String[] path){

		// Only the first 0x40 bytes are needed, because every header field read below ends by
		// 0x30.
		byte[] data = files.readPath(path, 0x00, 0x40);
		HEADER.magic = parser.getString(data, 0x00, 4);
		HEADER.constant = parser.getInt(data, 0x04, 4);
		HEADER.sectionSize = parser.getInt(data, 0x08, 4);
		HEADER.headerSize = parser.getInt(data, 0x0C, 2);
		HEADER.numSections = parser.getInt(data, 0x0E, 2);

		msg(line);
		msg("Magic: "+HEADER.magic);
		msg("Constant: "+hex(HEADER.constant, 4));
		// The file's size is at 0x08; fileSize, read below, is the size of the FILE block.
		msg("File Size: "+HEADER.sectionSize);
		msg("Header Size: "+HEADER.headerSize);
		msg("Number of Sections: "+HEADER.numSections);
		msg(line);

		HEADER.symbOffset = parser.getInt(data, 0x10, 4);
		HEADER.symbSize = parser.getInt(data, 0x14, 4);
		HEADER.infoOffset = parser.getInt(data, 0x18, 4);
		HEADER.infoSize = parser.getInt(data, 0x1C, 4);
		HEADER.fatOffset = parser.getInt(data, 0x20, 4);
		HEADER.fatSize = parser.getInt(data, 0x24, 4);
		HEADER.fileOffset = parser.getInt(data, 0x28, 4);
		HEADER.fileSize = parser.getInt(data, 0x2C, 4);

		msg("SYMB Offset: "+hex(HEADER.symbOffset, 4)+" | "+HEADER.symbSize);
		msg("INFO Offset: "+hex(HEADER.infoOffset, 4)+" | "+HEADER.infoSize);
		msg("FAT Offset: "+hex(HEADER.fatOffset, 4)+" | "+HEADER.fatSize);
		msg("FILE Offset: "+hex(HEADER.fileOffset, 4)+" | "+HEADER.fileSize);
		msg(line);

		// Any other magic returns null before SYMB, INFO or FAT run, so the static state from an
		// earlier call is left as it was.
		if (HEADER.magic.equals("SDAT")){

			// With no SYMB block the names are cleared, and FOLDER then falls back to index-based
			// names for every record.
			if (HEADER.symbSize > 0){
				SYMB(files.readPath(path, HEADER.symbOffset, HEADER.symbSize));
			}
			else {
				SYMB.seqNames = null;
				SYMB.sfxNames = null;
				SYMB.bnkNames = null;
				SYMB.plrNames = null;
				SYMB.grpNames = null;
				SYMB.wavNames = null;
				SYMB.stmNames = null;
				SYMB.unkNames = null;
			}

			INFO(files.readPath(path, HEADER.infoOffset, HEADER.infoSize));
			FAT(files.readPath(path, HEADER.fatOffset, HEADER.fatSize));

			// TABLE reads the state just stored by SYMB, INFO and FAT, so it has to come after all
			// three.
			return new Object[]{path, TABLE()};
		}
		else {
			return null;
		}
	}

	// Table -------------------------------------------------

	public static Object[] TABLE(){

		// Slot 0 holds the root and slots 1 to 8 the category folders; the third value of each
		// root folder entry is that folder's index in this table.
		Object[] fileTable = new Object[9];

		Object[] root = new Object[8];

		root[0] = new Object[]{1, "\\Sequences", 1};
		root[1] = new Object[]{1, "\\Sound Effects", 2};
		root[2] = new Object[]{1, "\\Banks", 3};
		root[3] = new Object[]{1, "\\Waves", 4};
		root[4] = new Object[]{1, "\\Players", 5};
		root[5] = new Object[]{1, "\\Groups", 6};
		root[6] = new Object[]{1, "\\Streams", 7};
		root[7] = new Object[]{1, "\\Unknown", 8};

		// Reset here, before any FOLDER call marks entries, so flags from an earlier archive
		// cannot hide files; its length is numFiles, the same count FAT.data was built with.
		FAT.flag = new int[FAT.numFiles];

		Object[] folders = new Object[8];
		// Only the sequence, sound-effect, bank, wave and stream calls look up FAT ids and mark
		// flags; the typed calls list their INFO records directly.
		folders[0] = FOLDER(SYMB.seqNames, INFO.seqElements, "");
		folders[1] = FOLDER(SYMB.sfxNames, INFO.sfxElements, "SFX");
		folders[2] = FOLDER(SYMB.bnkNames, INFO.bnkElements, "");
		folders[3] = FOLDER(SYMB.wavNames, INFO.wavElements, "");
		folders[4] = FOLDER(SYMB.plrNames, INFO.plrOffsets, "PLRS");
		folders[5] = FOLDER(SYMB.grpNames, INFO.grpOffsets, "GRPS");
		folders[6] = FOLDER(SYMB.stmNames, INFO.stmElements, "");
		folders[7] = FOLDER(SYMB.unkNames, INFO.unkOffsets, "UNKN");

		for (int i = 0; i < 8; i++){
			// Each table slot pairs {index, 0, 0} with its contents, the same shape the root
			// receives at slot 0.
			fileTable[i + 1] = new Object[]{new int[]{i + 1, 0, 0}, folders[i]};
		}

		// FAT entries not referenced by any folder are listed in the root
		for (int i = 0; i < FAT.numFiles; i++){
			// Example: with five FAT entries of which ids 0, 1 and 3 were marked, entries 2 and 4
			// are appended to the root after the eight folder entries, named from their FAT index.
			if (FAT.flag[i] == 0){

				int[] data = FAT.data[i];
				String fileInfo = "["+hex(data[0], 2)+","+hex(data[1], 2)+"]";
				String fileName = parser.toDigits(i, 4, "0");

				// A leading 0 gives a file entry, unlike the 1 of the folder entries above, and
				// its last value is the byte size instead of a table index.
				Object[] file = new Object[]{0, fileInfo+fileName, data[1]};
				root = (Object[]) parser.push(root, file);
			}
		}
		fileTable[0] = new Object[]{new int[]{0, 0, 0}, root};

		return fileTable;
	}


	/**
	 * Builds one folder with one entry per INFO record, naming record i from names[i] when present
	 * and from its index otherwise. For untyped and SFX folders, slot 0 of each record is a FAT id
	 * whose {offset, size} becomes the entry, and that id is marked in FAT.flag; for typed folders
	 * the record already holds {offset, size} and the type is appended to the name. The result can
	 * be longer than info.length, because SFX label entries are pushed onto its end.
	 */
	public static Object[] FOLDER(String[] names, int[][] info, String type){

		Object[] contents = new Object[info.length];

		int pos = 0;

		for (int i = 0; i < info.length; i++){

			String fileName = parser.toDigits(i, 4, "0");

			if (names != null && i < names.length){
				fileName = names[i];
			}

			if (type.length() == 0 || type.equals("SFX")){

				int id = info[pos][0];

				// Ids outside FAT, including the -1 that EXELEMENTS stores for a zero offset,
				// leave offsets at {0,0} and mark nothing.
				int[] offsets = new int[]{0,0};

				if (id >= 0 && id < FAT.data.length && id < FAT.flag.length){
					offsets = FAT.data[id];
					FAT.flag[id] = 1;
				}

				String fileInfo = "["+hex(offsets[0], 2)+","+hex(offsets[1], 2)+"]";
				contents[i] = new Object[]{0, fileInfo+fileName, offsets[1]};

				// The names check comes first, so when SYMB was skipped and names is null, sfxSub
				// is never touched. Labels go after all records: three records with two names
				// yield three records, then two _LABL entries.
				if (type.equals("SFX") && names != null && i < names.length && i < SYMB.sfxSub.length){

					int[] sub = SYMB.sfxSub[i];

					String subInfo = "["+hex(sub[0], 2)+","+hex(sub[1], 2)+"]";

					Object[] subFile = new Object[]{0, subInfo+fileName+"_LABL", sub[1]};
					contents = (Object[]) parser.push(contents, subFile);
				}
			}

			else {

				// Here the record is already {absolute offset, size} from PLELEMENTS, GPELEMENTS
				// or UNELEMENTS, so no FAT id is looked up and no flag is set.
				int[] offsets = info[pos];
				String fileInfo = "["+hex(offsets[0], 2)+","+hex(offsets[1], 2)+"]";
				contents[i] = new Object[]{0, fileInfo+fileName+"_"+type, offsets[1]};
			}
			pos++;
		}
		return contents;
	}

	// SYMB --------------------------------------------------------------------------------------------
	public static void SYMB(byte[] data){

		String magic = parser.getString(data, 0x00, 4);
		int sectionSize = parser.getInt(data, 0x04, 4);

		int seqOffset = parser.getInt(data, 0x08, 4);
		int sfxOffset = parser.getInt(data, 0x0C, 4);
		int bnkOffset = parser.getInt(data, 0x10, 4);
		int wavOffset = parser.getInt(data, 0x14, 4);
		int plrOffset = parser.getInt(data, 0x18, 4);
		int grpOffset = parser.getInt(data, 0x1C, 4);
		int unkOffset = parser.getInt(data, 0x20, 4);
		int stmOffset = parser.getInt(data, 0x24, 4);
		parser.getInt(data, 0x28, 24);

		msg("Magic: "+magic);
		msg("Section Size: "+sectionSize);
		msg("Sequences Offset: "+hex(seqOffset, 2));
		SYMB.seqNames = NAMES(data, seqOffset);
		msg("Sound Effects Offset: "+hex(sfxOffset, 2));
		// Sound-effect entries carry a second offset as well, so SFXNAMES stores both sfxNames and
		// sfxSub itself instead of returning an array.
		SFXNAMES(data, sfxOffset);
		msg("Banks Offset: "+hex(bnkOffset, 2));
		SYMB.bnkNames = NAMES(data, bnkOffset);
		msg("Waves Offset: "+hex(wavOffset, 2));
		SYMB.wavNames = NAMES(data, wavOffset);
		msg("Players Offset: "+hex(plrOffset, 2));
		SYMB.plrNames = NAMES(data, plrOffset);
		msg("Groups Offset: "+hex(grpOffset, 2));
		SYMB.grpNames = NAMES(data, grpOffset);
		msg("Streams Offset: "+hex(stmOffset, 2));
		SYMB.stmNames = NAMES(data, stmOffset);
		msg("Unknown Offset: "+hex(unkOffset, 2));
		SYMB.unkNames = NAMES(data, unkOffset);
		msg(line);
	}

	// INFO --------------------------------------------------------------------------------------------
	public static void INFO(byte[] data){

		String magic = parser.getString(data, 0x00, 4);
		int sectionSize = parser.getInt(data, 0x04, 4);

		int seqOffset = parser.getInt(data, 0x08, 4);
		int sfxOffset = parser.getInt(data, 0x0C, 4);
		int bnkOffset = parser.getInt(data, 0x10, 4);
		int wavOffset = parser.getInt(data, 0x14, 4);
		int plrOffset = parser.getInt(data, 0x18, 4);
		int grpOffset = parser.getInt(data, 0x1C, 4);
		int unkOffset = parser.getInt(data, 0x20, 4);
		int stmOffset = parser.getInt(data, 0x24, 4);
		parser.getInt(data, 0x28, 24);

		msg("Magic: "+magic);
		msg("Section Size: "+sectionSize);
		msg("Sequences Offset: "+hex(seqOffset, 2));
		INFO.seqElements = EXELEMENTS(data, seqOffset);
		msg("Sound Effects Offset: "+hex(sfxOffset, 2));
		INFO.sfxElements = ELEMENTS(data, sfxOffset);
		msg("Banks Offset: "+hex(bnkOffset, 2));
		INFO.bnkElements = EXELEMENTS(data, bnkOffset);
		msg("Waves Offset: "+hex(wavOffset, 2));
		INFO.wavElements = ELEMENTS(data, wavOffset);
		msg("Players Offset: "+hex(plrOffset, 2));
		PLELEMENTS(data, plrOffset);
		msg("Groups Offset: "+hex(grpOffset, 2));
		GPELEMENTS(data, grpOffset);
		msg("Unknown Offset: "+hex(unkOffset, 2));
		UNELEMENTS(data, unkOffset);
		msg("Streams Offset: "+hex(stmOffset, 2));
		INFO.stmElements = ELEMENTS(data, stmOffset);
		msg(line);
	}

	// FAT ---------------------------------------------------------------------------------------------
	public static void FAT(byte[] data){

		FAT.magic = parser.getString(data, 0x00, 4);
		FAT.sectionSize = parser.getInt(data, 0x04, 4);
		FAT.numFiles = fit(parser.getInt(data, 0x08, 4), data, 0x0C, 16, 8);
		FAT.data = new int[FAT.numFiles][];

		for (int i = 0; i < FAT.numFiles; i++){
			int fileOffset = parser.getInt(data, 0x0C + (i*16), 4);
			int fileSize = parser.getInt(data, 0x0C + (i*16) + 4, 4);

			FAT.data[i] = new int[]{fileOffset, fileSize};
		}
	}

	// FILE --------------------------------------------------------------------------------------------
	public static void FILE(byte[] data){
		parser.getString(data, 0x00, 4);
		parser.getInt(data, 0x04, 4);
		parser.getInt(data, 0x08, 4);
		parser.getInt(data, 0x0C, 4);
	}

	// Limits a count read from the data to the number of table entries that fit in it
	private static int fit(int count, byte[] data, int start, int stride, int used){
		// Zero is returned when the count is not positive or the first entry's used bytes already
		// run past the end; otherwise the last allowed entry starts at most at length minus used.
		// Example: length 100, start 8, stride 4, used 4 gives (100-8-4)/4+1 = 23, the last entry
		// reading bytes 96 to 99.
		if (count <= 0 || start < 0 || start > data.length - used) return 0;
		return Math.min(count, (data.length - start - used) / stride + 1);
	}

	// -------------------------------------------------------------------------------------------------
	// NAMES -------------------------------------------------------------------------------------------
	// -------------------------------------------------------------------------------------------------
	private static String[] NAMES(byte[] data, int offset){

		// The list is a 4-byte count followed by 4-byte name offsets, relative to the block start,
		// one per record.
		int numFiles = fit(parser.getInt(data, offset, 4), data, offset + 4, 4, 4);

		msg(" --> Number of Files: "+numFiles);

		String[] names = new String[numFiles];
		for (int i = 0; i < numFiles; i++){
			int nameOffset = parser.getInt(data, offset + 4 + (i*4), 4);
			String name = parser.getString(data, nameOffset, 0);
			// An empty name becomes NO_NAME_ plus the index, and a zero offset, checked
			// afterwards, overrides both with <UNUSED_SLOT>, so the order of these two lines
			// decides which label wins.
			if (name.length() == 0) name = "NO_NAME_"+parser.toDigits(i, 4, "0");
			if (nameOffset == 0) name = "<UNUSED_SLOT>";
			names[i] = name;
			msg(" ---> "+hex(nameOffset, 2)+" - "+name);
		}
		return names;
	}

	/**
	 * Entries are 8 bytes: a name offset and a second offset, both SYMB-relative. sfxSub[i] is
	 * that second offset made absolute with HEADER.symbOffset, set by READ beforehand, plus the
	 * bytes from it to the block end; symbOffset 0x40, offset 0x100 and a 0x300-byte block give
	 * {0x140, 0x200}. Names are kept as read, without the NAMES placeholders.
	 */
	private static void SFXNAMES(byte[] data, int offset){

		int numSections = fit(parser.getInt(data, offset, 4), data, offset + 4, 8, 8);

		SYMB.sfxNames = new String[numSections];
		SYMB.sfxSub = new int[numSections][];

		for (int i = 0; i < numSections; i++){
			int nameOffset = parser.getInt(data, offset + 4 + (i*8), 4);
			int subOffset = parser.getInt(data, offset + 4 + (i*8) + 4, 4);
			String name = parser.getString(data, nameOffset, 0);
			SYMB.sfxNames[i] = name;
			SYMB.sfxSub[i] = new int[]{HEADER.symbOffset + subOffset, data.length - subOffset};
		}
	}

	// -------------------------------------------------------------------------------------------------
	// ELEMENTS ----------------------------------------------------------------------------------------
	// -------------------------------------------------------------------------------------------------
	private static int[][] ELEMENTS(byte[] data, int offset){

		// Each 4-byte table entry is the INFO-relative offset of a record whose first 2 bytes are
		// the FAT id that FOLDER looks up.
		int numElements = fit(parser.getInt(data, offset, 4), data, offset + 4, 4, 4);
		int[][] elements = new int[numElements][];

		for (int i = 0; i < numElements; i++){

			int elementOffset = parser.getInt(data, offset + 4 + (i*4), 4);
			int id = parser.getInt(data, elementOffset, 2);
			int unknown = parser.getInt(data, elementOffset + 2, 2);
			elements[i] = new int[]{id, unknown};
		}
		return elements;
	}

	// EX-ELEMENTS -------------------------------------------------------------------------------------
	private static int[][] EXELEMENTS(byte[] data, int offset){

		int numElements = fit(parser.getInt(data, offset, 4), data, offset + 4, 4, 4);

		msg(" --> Number of Extended Elements: "+numElements);

		int[][] elements = new int[numElements][];

		int count = 0;

		for (int i = 0; i < numElements; i++){

			int elementOffset = parser.getInt(data, offset + 4 + (i*4), 4);

			// A zero offset becomes {-1}, which FOLDER treats as an id outside FAT; real records
			// keep their first four 2-byte fields, and the 4-byte field at +8 is only logged.
			if (elementOffset > 0){
				int id = parser.getInt(data, elementOffset, 2);
				int unknown1 = parser.getInt(data, elementOffset + 2, 2);
				int unknown2 = parser.getInt(data, elementOffset + 4, 2);
				int unknown3 = parser.getInt(data, elementOffset + 6, 2);
				int unknown4 = parser.getInt(data, elementOffset + 8, 4);

				elements[i] = new int[]{id, unknown1, unknown2, unknown3};

				msg(" ---> "+hex(elementOffset, 2)+" | ID: "+hex(id, 2)+" | Unknown: "+hex(unknown1, 2)+" | Unknown: "+hex(unknown2, 2)+" | Unknown: "+hex(unknown3, 2)+" | Unknown: "+hex(unknown4, 4));
			}
			else {
				elements[i] = new int[]{-1};
			}
			count++;
		}
		return elements;
	}

	// UNKNOWN ELEMENTS --------------------------------------------------------------------------------
	private static void UNELEMENTS(byte[] data, int offset){

		int numElements = fit(parser.getInt(data, offset, 4), data, offset + 4, 4, 4);
		int[][] elements = new int[numElements][];

		for (int i = 0; i < numElements; i++){

			int elementOffset = parser.getInt(data, offset + 4 + (i*4), 4);
			// Adding infoOffset turns the INFO-relative offset into a file position, and each
			// record is given a fixed 24-byte span.
			elements[i] = new int[]{HEADER.infoOffset + elementOffset, 24};
		}
		INFO.unkOffsets = elements;
	}

	// PL-ELEMENTS -------------------------------------------------------------------------------------
	private static void PLELEMENTS(byte[] data, int offset){

		// Entries here are 8 bytes apart but only their first 4 bytes are read, so fit gets stride
		// 8 and used 4.
		int numElements = fit(parser.getInt(data, offset, 4), data, offset + 4, 8, 4);

		msg(" --> Number of Player Elements: "+numElements);

		int[][] elements = new int[numElements][];

		for (int i = 0; i < numElements; i++){

			int elementOffset = parser.getInt(data, offset + 4 + (i*8), 4);

			// Each player record is listed as an 8-byte span at its absolute position.
			elements[i] = new int[]{HEADER.infoOffset + elementOffset, 8};

			msg(" ---> Element Offset: "+elementOffset);
		}
		INFO.plrOffsets = elements;
	}

	// GP-ELEMENTS -------------------------------------------------------------------------------------
	private static void GPELEMENTS(byte[] data, int offset){

		int numElements = fit(parser.getInt(data, offset, 4), data, offset + 4, 4, 4);

		msg(" --> Number of Group Elements: "+numElements);
		msg(line);

		int[][] elements = new int[numElements][];

		for (int i = 0; i < numElements; i++){

			int elementOffset = parser.getInt(data, offset + 4 + (i*4), 4);

			int numSub = parser.getInt(data, elementOffset, 4);

			msg(" ---> Number of Sub Elements: "+numSub);

			// The span covers the 4-byte count and the numSub 4-byte words after it; numSub 3 at
			// INFO offset 0x200 with infoOffset 0x1000 gives {0x1200, 16}.
			elements[i] = new int[]{HEADER.infoOffset + elementOffset, (numSub + 1) * 4};

			msg(line);
		}
		INFO.grpOffsets = elements;
	}
}
