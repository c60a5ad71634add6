/*
 * Reads an SBNK sound bank and prints what it finds. READ parses the 16-byte header into the
 * static HEADER fields and prints them, and only when the magic is "SBNK" does it call DATA, which
 * reads the file again from offset 0 and walks the bank entries after the header. Each entry's
 * type byte picks how it is decoded, and REGION appends 12-byte note records to the shared static
 * msg string that DATA then prints. All state is static, and READ always returns null.
 */
package formats;

import common.dataParser;

// SBNK has both a header and data.
public class nds_sbnk {
	private static dataParser parser;
	private static filePath pathHelper;
	private static nds ndsInstance;
	
	private static String line = "-----------------------------------";	
	private static boolean debug = true;
	/**
	 * Shared builder text: DATA resets it for each bank and REGION appends to it, so REGION output
	 * only appears if called while DATA is building an entry.
	 */
	private static String msg;
	private static void msg (Object data) { if(debug) System.out.println(""+data); }
	private static String hex(Object data,int len){return "0x"+parser.toHex(data,len);}
	
	/* <- Header format
	 * 0x0-0x3: Magic "SBNK"
	 * 0x4-0x7: Constant
	 * 0x8-0xB: File Size
	 * 0xC-0xD: Size of Header
	 * 0xE-0xF: Number of Sections
	 * 0x10-..: Sections <-
	 */
	
	public static class HEADER {
		static String magic;		//0x00-0x03
		static int constant; 		//0x04-0x07
		static int fileSize;		//0x08-0x0B
		static int headerSize;		//0x0C-0x0D
		static int numSections;		//0x0E-0x0F
	}
	
	/*
	 * 0x0-0x3: Magic "DATA"
	 * 0x4-0x7: Data Section Size
	 * 0x28-0x2B: Number of Banks
	 * 0x2C-..: Bank entries (1 byte type, 3 bytes offset) <-
	 */
	
	public static class DATA {
		static String magic;		//0x00-0x03
		static int sectionSize;		//0x04-0x07
		static int bitDepth;
		static int constant;
		
		static int dataSize;
		static int palSize;
		static int[] palette;
	}

	public static Object[] READ(String[] path) {
		// Begin with header	
			byte[] hrdb = pathHelper.readPath(path, 0x0, 0x10);
			
			HEADER.magic 		= parser.getString(hrdb,0x0,4);
			HEADER.constant 	= parser.getInt(hrdb,0x4,4);
			HEADER.fileSize 	= parser.getInt(hrdb,0x8,4);
			HEADER.headerSize	= parser.getInt(hrdb,0xC,2);
			HEADER.numSections 	= parser.getInt(hrdb,0xE,2);
			msg(line);
			msg("Magic: "+ HEADER.magic);
			msg("Constant: "+ hex(HEADER.constant,4));
			msg("File Size: "+HEADER.fileSize);
			msg("Header Size: "+HEADER.headerSize);
			msg("Number of Sections: "+HEADER.numSections);
			msg(line);
			// Bank data is parsed only for the expected magic; any other file just prints its
			// header.
			if(HEADER.magic.equals("SBNK")) DATA( path );
		return null;
	}
	
	private static void DATA( String[] path){
		byte[] data = pathHelper.readPath( path, 0x0, 0x0);
		// Offsets in the DATA section are relative to the header's end; e.g. headerSize 0x10 puts
		// the bank count at 0x10 + 0x28 = 0x38.
		int jumpData = HEADER.headerSize;
		DATA.magic 			= parser.getString(data,jumpData + 0x0,4);
		DATA.sectionSize 	= parser.getInt(data,jumpData + 0x4,4);
		int numBanks 		= parser.getInt(data,jumpData + 0x28,4);
		msg("Magic: "+ DATA.magic);
		msg("Section Size: "+DATA.sectionSize);
		msg("Number of Banks: "+numBanks);
		msg(line);
		
		// The bank table starts 0x2C into the section, with 4-byte entries: a one-byte type, then
		// a 3-byte offset, so bank i=2 sits at jumpData + 8.
		jumpData += 0x2C;
		for(int i = 0; i < numBanks; i++){
			int btype = parser.getInt(data,i*4 + jumpData,1);
			// The offset is used as an absolute index into data, not relative to the section.
			int start = parser.getInt(data,(i*4 + jumpData)+1,3);
			msg = "Bank Type: "+ btype +" | Bank Offset: "+hex(start,3);
			// An empty msg means type 0 entries print nothing.
			if(btype==0) msg = "";
			else if (btype<0x10) {	// 1B Note Region
				int swav = parser.getInt(data,start + 0x0,2);
				int swar = parser.getInt(data,start + 0x2,2);
				int note = parser.getInt(data,start + 0x4,1);
				int attack= parser.getInt(data,start + 0x5,1);
				int decay= parser.getInt(data,start + 0x6,1);
				int sustain= parser.getInt(data,start + 0x7,1);
				int release= parser.getInt(data,start + 0x8,1);
				int pan= parser.getInt(data,start + 0x9,1);
				
				msg+=" | SWAV #: "+swav;
				msg+=" | SWAR #: "+swar;
				msg+=" | Note: "+note;
				msg+=" | Attack Rate: "+attack;
				msg+=" | Decay Rate: "+decay;
				msg+=" | Sustain Level: "+sustain;
				msg+=" | Release Level: "+release;
				msg+=" | Pan: "+pan;
			}
			else if (btype==0x10){
				int nLo = parser.getInt(data,start,1);
				int nHi = parser.getInt(data,start+1,1);
				// The range is inclusive; e.g. nLo 60 and nHi 72 give 13 records, passed to
				// REGION.
				int nlen = (nHi - nLo) + 1;
				msg += " | Note Range: "+nLo+" - "+nHi;
				msg += " | Number of Notes: "+nlen;

				REGION(data,start+0x2,nlen);
			}
			else if (btype==0x11){
				// Type 0x11 holds 8 upper-bound bytes followed by 12-byte records at start + 8;
				// each bound above the running lower bound opens one range, e.g. bounds 40 then 80
				// give 0-40 and 41-80, and record c is read for bound c.
				int nLo = 0x00;
				for(int c=0;c < 8; c++){
					int nHi = parser.getInt(data,start + c,1);
					if(nLo < nHi){
						int nlen = (nHi - nLo) + 1;
						msg += "\n-> Note Range: "+nLo+" - "+nHi;
						msg += " | Number of Notes: "+nlen+" |";
						REGION(data,start + 0x8 + (c*12),1);
						nLo = nHi + 1;
					}
				}
			}
			if (msg.length() > 0) {msg(msg);msg(line);}
			
		}

	}
	/**
	 * Decodes cycles 12-byte records: a 2-byte unknown, 2-byte SWAV and SWAR numbers, then one
	 * byte each for note, attack, decay, sustain, release and pan; with more than one record each
	 * begins a new "--->" line.
	 */
	private static void REGION(byte[] notes, int dataStart, int cycles){
		for(int iii = 0; iii<cycles;iii++){
			int start = (dataStart) + (iii*12);
			int unk = parser.getInt(notes,start,2);
			int swav = parser.getInt(notes,start + 0x2,2);
			int swar = parser.getInt(notes,start + 0x4,2);
			int note = parser.getInt(notes,start + 0x6,1);
			int attack= parser.getInt(notes,start + 0x7,1);
			int decay= parser.getInt(notes,start + 0x8,1);
			int sustain= parser.getInt(notes,start + 0x9,1);
			int release= parser.getInt(notes,start + 0xA,1);
			int pan= parser.getInt(notes,start + 0xB,1);
			if(cycles > 1) msg+= ("\n--->");
			msg+= (" Unknown: "+unk);
			msg+= (" | SWAV #: "+swav);
			msg+= (" | SWAR #: "+swar);
			msg+= (" | Note: "+note);
			msg+= (" | Attack Rate: "+attack);
			msg+= (" | Decay Rate: "+decay);
			msg+= (" | Sustain Level: "+sustain);
			msg+= (" | Release Level: "+release);
			msg+= (" | Pan: "+pan);
		}
	}
	
}
