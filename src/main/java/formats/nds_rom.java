package formats;

import common.dataParser;

/**
 * All parsed values live in static fields, so each CHECK or READ call overwrites the header and
 * banner left by the previous one.
 */
public class nds_rom {
	private static dataParser parser;
	private static filePath pathHelper;
	private static nds_narc narc;
	
	private static void msg (Object data) { System.out.println(""+data); }
	public static class header {									// @0x0 - NDS Header
		 static String 		gameTitle			; //	[0x0000,0x000b]	gameTitle -> String
		 static String	  	gameCode			; //	[0x000c,0x000f] gameCode -> String
		 static String	  	makerCode			; //	[0x0010,0x0011] Maker Code -> String
		 static int	  		unitCode			; //	[0x0012,0x0012] Unit Code
		 static int	  		deviceCode			; //	[0x0013,0x0013] Device Code
		 static int	  		cardSize			; //	[0x0014,0x0014] Card Size -> int
		 static int	  		cardInfo			; //	[0x0015,0x001e] Card Info
		 static int	  		flags					; //	[0x001f,0x001f] Flags
	                
		 static int	  		ARM9Source		; //	[0x0020,0x0023] ARM9 rom source -> int
		 static int	  		ARM9ExeAddr 		; //	[0x0024,0x0027] ARM9 Executable addr -> int
		 static int	  		ARM9CopyAddr		; //	[0x0028,0x002b] ARM9 Executable Copy Addr -> int
		 static int	  		ARM9BinSize			; //	[0x002c,0x002f] ARM9 Bin size -> int
	                
		 static int	  		ARM7Source			; //	[0x0030,0x0033] ARM7 rom source  -> int
		 static int	  		ARM7ExeAddr 			; //	[0x0034,0x0037] ARM7 Executable addr       -> int
		 static int	  		ARM7CopyAddr			; //	[0x0038,0x003b] ARM7 Executable Copy Addr  -> int
		 static int	  		ARM7BinSize				; //	[0x003c,0x003f] ARM7 Bin size...            -> int
	                                  
		 static int	  		FNTOffset		; //	[0x0040,0x0043] File Name Table offset
		 static int	  		FNTSize		  ; //	[0x0044,0x0047] File Name Table size
		 static int	  		FATOffset		; //	[0x0048,0x004b] File Allocation Table offset
		 static int	  		FATSize		  ; //	[0x004c,0x004f] File Allocation Table size
		
		 static int	  		ARM9OverlaySrc		 ; //	[0x0050,0x0053] (Overlay Table)
		 static int	  		ARM9OverlaySize	; //	[0x0054,0x0057] -> int
		 static int	  		ARM7OverlaySrc		 ; //	[0x0058,0x005b] (Overlay Table)
		 static int	  		ARM7OverlaySize	; //	[0x005C,0x005F]
		 static int	  		CRFRead				; //	[0x0060,0x0063]
		 static int	  		CRFInit				; //	[0x0064,0x0067]
		 static int	  		bannerOffset	; //	[0x0068,0x006b]
		 static int	  		CRC16					; //	[0x006C,0x006D]
		 static int	  		romTimeout		; //	[0x006E,0x006F]

		 static int	  		ARM9UnknownAddr; //	[0x0070,0x0073]
		 static int	  		ARM7UnknownAddr; //	[0x0074,0x0077]

		 static byte[] 		magicUnencyrpt	; //	[0x0078,0x007f]
		 static int	  		romSize				; //	[0x0080,0x0083]
		 static int	  		headerSize		; //  [0x0084,0x0087]
		 static byte[] 		unknown			; //	[0x0088,0x00bf] Unknown
		 static byte[] 		GBALogo			; //  [0x00c0,0x015b] GBA Logo
		 static int	  		logoCRC16			; //	[0x015c,0x015d]
		 static int	  		headerCRC16		; //	[0x015e,0x015f]
		 static byte[] 		reserved		; //	[0x0160,0x01ff]
	}
	public static class banner {
	
		 static int 		version ; //  [0x0000,0x0001] Version
		 static int 		CRC16 ; //    [0x0002,0x0003] CRC16
		 static byte[] 		reserved 			; //	 [0x0004,0x0020] Reserved
		 static byte[] 		tileData ; //	 [0x0020,0x0220] 512 bytes of Tile Data
		 static byte[] 		paletteData		; //	 [0x0220,0x0240] 32 bytes of Palette Data
		 static byte[] 		titleJapanese	; //	 [0x0240,0x0340] 256 bytes of Chars (Japanese Title)
		 static byte[] 		titleEnglish	; //	 [0x0340,0x0440] 256 bytes " " (English title)
		 static byte[] 		titleFrench		; //	 [0x0440,0x0540] 256 bytes " " (French title)
		 static byte[] 		titleGerman		; //	 [0x0540,0x0640] 256 bytes " " (german title)
		 static byte[] 		titleItalian	; //	 [0x0640,0x0740] 256 bytes " " (Italian Title)
		 static byte[] 		titleSpanish	; //	 [0x0740,0x0840] 256 bytes " " (Spanish Title)
	}
	
	/*
								0x0000-000B -> Title
								0x000C-000F -> Game Code
								0x0010-0011 -> Maker Code
*/
	
	public static boolean CHECK(String[] path){
		 byte[] headerData = pathHelper.readPath(path,0,512);
		 	readHeader( headerData );
		 String gc=header.gameCode.charAt( 0 )+""; //A/C/I/Y
		 if(gc.equals("A") || gc.equals("C") || gc.equals("I") || gc.equals("Y") ){
			return true;
		 } else msg("Not a valid Nintendo DS File. - "+ header.gameCode );
		return false;
	}
	
	public static Object[] READ( String[] path ){
		// Start by acquiring the header.
		byte[] headerData = pathHelper.readPath( path, 0, 512 );
		readHeader( headerData );
		// A negative offset or size would be passed straight to readPath, so the file is rejected
		// before any table is read.
		if( header.FATOffset < 0 || header.FATSize < 0 || header.FNTOffset < 0 || header.FNTSize < 0 ){
			msg("Invalid FAT/FNT location in header - "+ header.gameCode );
			return null;
		}
	
		// Move to the banner to acquire it & other data.
		byte[] ban = pathHelper.readPath( path, header.bannerOffset, 2112 );
		
		readBanner( ban );

		byte[] fat = pathHelper.readPath( path, header.FATOffset, header.FATSize );
		// Each FAT entry is 8 bytes, so FATSize 0x40 gives 8 files; trailing bytes short of a full
		// entry are ignored.
		int[][] fatTable = fatTable( fat, fat.length/8 );
		
		byte[] fnt = pathHelper.readPath( path, header.FNTOffset, header.FNTSize );
		return new Object[]{path, nameTable( fnt, fatTable ) };
		
		
	}
	
	/**
	 * Each entry becomes {start, length}, with length = end - start; start 0x1000 and end 0x1200
	 * give {0x1000, 0x200}.
	 */
	private static int[][] fatTable( byte[] fat, int numFiles ){
		int[][] fatTable= new int[numFiles][2];
		for(int i = 0; i < numFiles; i++){
			int s = parser.getInt(fat, i*8, 4);
			int e = parser.getInt(fat, (i*8)+4,4);
			fatTable[i]= new int[]{ s , e-s};
		}
		return fatTable;
	}
	/**
	 * Each 8-byte main-table entry holds a subtable offset (4 bytes), the first file ID (2) and
	 * the parent ID (2). In the root entry that last field is the directory count, capped here by
	 * how many entries fit in the table.
	 */
	private static Object[] nameTable( byte[] fnt, int[][] fatTable ) {
		int dirCount = Math.min( parser.getInt(fnt,6,2), fnt.length / 8 );
		Object[] nameTable = new Object[dirCount];
		for(int i = 0; i < dirCount; i++){
			int pos 		= (i * 8);
			int dirOffset 	= parser.getInt(fnt,pos,4);
			int firstOffset = parser.getInt(fnt,pos+4,2);
			int parentsID	= parser.getInt(fnt,pos+6,2);
			// directory ids are stored as 0xF000 + index
			if(i != 0) parentsID = parentsID - 61440;
			Object[] dirContents = null;
			int count = firstOffset;
			int npos = dirOffset;
			boolean endFolder = false;
			// The bounds test stops a bad subtable offset from reading outside the table.
			while (! endFolder && npos >= 0 && npos < fnt.length) {
				int nameData = parser.getInt(fnt,npos,1);
				// The top bit marks a subdirectory and the low 7 bits give the name length, so
				// 0x85 is a folder with a 5-byte name.
				int isFolder= (nameData >> 7) &1;
				int nameSize = (nameData & 0x7f );
				// Folder entries carry a 2-byte directory ID after the name, so that ID must also
				// fit inside the table.
				if( npos + 1 + nameSize + (isFolder == 1 ? 2 : 0) > fnt.length ) break;
				String fileName = parser.getString(fnt,npos+1,nameSize);
				Object[] fileObject;
				if(isFolder == 1){
					// Subtracting 0xF000 turns the directory ID into an index into the returned
					// table.
					int dirID = (parser.getInt(fnt, npos + 1 +nameSize, 2))-61440;
					fileObject = new Object[]{ isFolder, "\\"+fileName, dirID};
					// This skips the directory ID; the shared step below skips the length byte and
					// the name.
					npos = npos + 2;
				} else {
					// Files take FAT indices in sequence from the directory's first file ID; an
					// index outside the FAT ends this directory.
					if( count < 0 || count >= fatTable.length ) break;
					int[] fileInfo = fatTable[ count ];
					if(fileInfo[1]==0){
						msg("Zero Size File: "+parser.toHex(fileInfo[0],2)+" "+fileName);
					}
					// The name is prefixed with "[0xstart,0xlength]" in hex.
					String fileRef = "[0x"+parser.toHex(fileInfo[0],2)+",0x"+parser.toHex(fileInfo[1],2)+"]";
					fileObject = new Object[]{ isFolder, fileRef+fileName, fileInfo[1]};
					count++;
				}
				npos = npos + nameSize + 1;
				// A zero length byte ends the subtable. The entry just read is still added below.
				if( npos >= fnt.length || parser.getBytes(fnt, npos ,1)[0] == 0 ) endFolder = true;
				// The array grows by one per entry. It stays null when no entry was read.
				if( dirContents == null ){
					dirContents = new Object[]{fileObject};
				} else {
					Object[] temp = new Object[dirContents.length +1];
					System.arraycopy(dirContents,0,temp,0,dirContents.length);
					temp[temp.length-1] = fileObject;
					dirContents = temp;
				}
			}
			// Each directory becomes {{0xF000 + index, first file ID, parent or count}, entries}.
			nameTable[i] = new Object[]{ new int[]{ 61440 + i, firstOffset, parentsID} , dirContents};
		}
		
		return nameTable;
	}
	
	/**
	 * Needs a 512-byte buffer. Offsets and widths follow the field comments in header.
	 */
	private static void readHeader( byte[] data ) {
		header.gameTitle 		= parser.getString(data, 0x00,12);
		header.gameCode 		= parser.getString(data, 0x0c,4);
		header.makerCode 		= parser.getString(data, 0x10,2);
		header.unitCode 		= parser.getInt(data, 0x12,1);
		header.deviceCode 		= parser.getInt(data, 0x13,1);
		header.cardSize 		= parser.getInt(data, 0x14,1);
		header.cardInfo 		= parser.getInt(data, 0x15,10);
		header.flags			= parser.getInt(data, 0x1f,1);
		header.ARM9Source		= parser.getInt(data, 0x20,4);
		header.ARM9ExeAddr		= parser.getInt(data, 0x24,4);
		header.ARM9CopyAddr		= parser.getInt(data, 0x28,4);
		header.ARM9BinSize		= parser.getInt(data, 0x2c,4);
		header.ARM7Source 		= parser.getInt(data, 0x30,4);
		header.ARM7ExeAddr		= parser.getInt(data, 0x34,4);
		header.ARM7CopyAddr		= parser.getInt(data, 0x38,4);
		header.ARM7BinSize 		= parser.getInt(data, 0x3c,4);
		header.FNTOffset		= parser.getInt(data, 0x40,4);
		header.FNTSize 			= parser.getInt(data, 0x44,4);
		header.FATOffset		= parser.getInt(data, 0x48,4);
		header.FATSize 			= parser.getInt(data, 0x4c,4);
		header.ARM9OverlaySrc	= parser.getInt(data, 0x50,4);
		header.ARM9OverlaySize 	= parser.getInt(data, 0x54,4);
		header.ARM7OverlaySrc	= parser.getInt(data, 0x58,4);
		header.ARM7OverlaySize 	= parser.getInt(data, 0x5c,4);
		header.CRFRead 			= parser.getInt(data, 0x60,4);
		header.CRFInit 			= parser.getInt(data, 0x64,4);
		header.bannerOffset 	= parser.getInt(data, 0x68,4);
		header.CRC16 			= parser.getInt(data, 0x6c,2);
		header.romTimeout 		= parser.getInt(data, 0x6e,2);
		header.ARM9UnknownAddr 	= parser.getInt(data, 0x70,4);
		header.ARM7UnknownAddr 	= parser.getInt(data, 0x74,4);
		header.magicUnencyrpt 	= parser.getBytes(data, 0x78,8);
		header.romSize 			= parser.getInt(data, 0x80,4);
		header.headerSize 		= parser.getInt(data, 0x84,4);
		header.unknown 			= parser.getBytes(data, 0x88,56);
		header.GBALogo 			= parser.getBytes(data, 0xC0,156);
		header.logoCRC16 		= parser.getInt(data, 0x15C,2);
		header.headerCRC16 		= parser.getInt(data, 0x15E,2);
		header.reserved 		= parser.getBytes(data, 0x160,160);
	}
	/**
	 * Needs at least 0x840 bytes. Offsets follow the field comments in banner.
	 */
	private static void readBanner( byte[] ban ) {
		banner.version 		= parser.getInt(ban, 0x00, 2);
		banner.CRC16 		= parser.getInt(ban, 0x02, 2);
		banner.reserved 	= parser.getBytes(ban, 0x4, 28);
		banner.tileData 	= parser.getBytes(ban, 0x20, 512);
		banner.paletteData	= parser.getBytes(ban, 0x220, 32);
		banner.titleJapanese= parser.getBytes(ban, 0x240, 256);
		banner.titleEnglish	= parser.getBytes(ban, 0x340, 256);
		banner.titleFrench	= parser.getBytes(ban, 0x440, 256);
		banner.titleGerman	= parser.getBytes(ban, 0x540, 256);
		banner.titleItalian	= parser.getBytes(ban, 0x640, 256);
		banner.titleSpanish	= parser.getBytes(ban, 0x740, 256);
	}
	
}
