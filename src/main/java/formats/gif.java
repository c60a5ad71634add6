package formats;

import common.dataParser;

// This is an GIF FORMAT

public class gif{

	private static dataParser pa;
	private static filePath fp;

private static String line = "-----------------------------------";
private static boolean debug = true;
private static void msg(Object data){ if(debug){ System.out.println(""+data); } }
private static String hex(Object data, int size){ return "0x"+pa.toHex(data,size); }
private static String num(Object data, int size){ return pa.toDigits(data,size,"0"); }

// HEADERS ///////////////////////////////////////////////////////////////////////////

	private static class DATA{
		static Object[] palette;
		static Object[] images;
		static int width;  // save for LZW
		static int height; // save for LZW
	}

// READ ///////////////////////////////////////////////////////////////////////////////

	private static byte[] data;
	private static int dataPos;

	public static Object[] READ(String[] path){

		data = fp.readPath(path,0,0);
		String magic 		= pa.getString(data,0x00,3);
		String version 		= pa.getString(data,0x03,3);

		// LOGICAL SCREEN DESCRIPTOR
		DATA.width 			= pa.getInt(data,0x06,2);
		DATA.height 		= pa.getInt(data,0x08,2);
		int gflag 			= pa.getInt(data,0x0A,1);
		int bgcolor 		= pa.getInt(data,0x0B,1);
		int aspect 			= pa.getInt(data,0x0C,1);
		int res 			= 0;
		int psize			= 0;
		// Bit 7 gives a global table of 2^(n+1) colours of 3 bytes, n being the low 3 bits.
		if((gflag & 0x80) != 0){
			res 			= 3;
			psize 			= 2 << (gflag & 7);
		}
		int gsize			= res*psize; // size of the global color table

		msg("Magic: "+magic);
		msg("Version: "+version);
		msg("Size: "+DATA.width+" x "+DATA.height);
		msg("Global Table Flag: "+hex(gflag,1));
		msg("Background Color: "+bgcolor);
		msg("Aspect Ratio: "+aspect);
		msg("Global Color Table Size: "+psize);
		msg("Resolution: "+res);
		msg(line);

		// READ COLOR TABLES; without a global table the file has no palette of its own
		DATA.palette = null;
		if(gsize > 0) DATA.palette = new Object[]{ path, "PAL,GIF,BGR888", new int[]{ 4, 256, 256 }, pa.getBytes(data,0x0D,gsize) };

		// Blocks start right after the global table, at 0x0D+gsize.
		dataPos = 0x0D+gsize;

		DATA.images = new Object[0][];

		DATA(path); // process

		return new Object[][]{ DATA.palette, DATA.images };
	}

	private static void DATA(String[] path){ // process each datapart

		// The last byte is left for the trailer check below.
		while(dataPos < data.length-1){

			int id = pa.getInt(data,dataPos,1);
			int type = pa.getInt(data,dataPos+1,1);
			int size = pa.getInt(data,dataPos+2,1);

			if(id == 0x21){ // extension
				dataPos += 3; // pass default size of extension introducer + id + size
				if(type==0xFF){ APP(size); } // application extension
				else if(type==0xF9){ GFX(size); } // graphic control extension
				else dataPos += size; // any other, such as a comment, is passed over
				// The sub-blocks that follow the first, each after its size, are passed over too.
				while(dataPos < data.length && data[dataPos] != 0){ dataPos += (data[dataPos]&0xFF)+1; }
				dataPos += 1; // skip terminator
			}else if(id == 0x2C){ // descriptor
				dataPos += 1; // pass introducer
				// Each image replaces DATA.images, so only the last image is returned.
				IMG(path); // image descriptor
			}else{
				msg("Error: Expected extension/descriptor but not found! ("+hex(id,1)+")"); dataPos = data.length;
			}

		}

		int trailer = pa.getInt(data,dataPos,1); // trailer

		if(trailer!=0x3B){ msg("Missing trailer 0x3B at end of file!"); }else{ msg("Successfully reached end of file."); }

	}

	// APPLICATION EXTENSION //////////////////////////////////////////////////////////

	private static void APP(int size){

		String appName = pa.getString(data,dataPos,size);
		int dataSize = pa.getInt(data,dataPos+size,2);
		int loop = pa.getInt(data,dataPos+size+2,2);
		int end = pa.getInt(data,dataPos+size+3,1);

		msg("Application Extension: "+hex(dataPos,2));
		msg("Name: "+appName);
		msg("Data Size: "+dataSize);
		msg("Loop: "+loop);
		msg("End: "+(end==0));
		msg(line);

		// This covers the name; the sub-blocks after it are passed over by the caller.
		dataPos += size;

	}

	// GRAPHIC CONTROL EXTENSION //////////////////////////////////////////////////////////

	private static void GFX(int size){

		int trans = pa.getInt(data,dataPos,1);
		int time = pa.getInt(data,dataPos+1,2);
		int tcolor = pa.getInt(data,dataPos+3,1);
		int end = pa.getInt(data,dataPos+4,1);

		msg("Graphic Control Extension: "+hex(dataPos,2));
		msg("Transparency: "+trans);
		msg("Duraction (Milliseconds): "+time);
		msg("Transparent Color: "+tcolor);
		msg("End: "+(end==0));
		msg(line);

		// The terminator after this block is skipped by the caller.
		dataPos += size;

	}

	// IMAGE DESCRIPTOR(?) //////////////////////////////////////////////////////////

	private static void IMG(String[] path){

		int xmin = pa.getInt(data,dataPos,2);
		int ymin = pa.getInt(data,dataPos+2,2);
		int xmax = pa.getInt(data,dataPos+4,2);
		int ymax = pa.getInt(data,dataPos+6,2);
		int flag = pa.getInt(data,dataPos+8,1); // this shows palette info

		msg("Image Descriptor: "+hex(dataPos,2));
		msg("Bounds["+xmin+","+ymin+","+xmax+","+ymax+"]");
		msg(line);

		// These 9 bytes are four 2-byte values and the flag byte.
		dataPos += 9; // skip with color table flag
		// Bit 7 gives a local table, sized as the global one, which stands in for a missing global.
		if((flag & 0x80) != 0){
			int lsize = 3*(2 << (flag & 7));
			if(DATA.palette == null) DATA.palette = new Object[]{ path, "PAL,GIF,BGR888", new int[]{ 4, 256, 256 }, pa.getBytes(data,dataPos,lsize) };
			dataPos += lsize;
		}

		// The image has the frame's own size, the third and fourth values.
		int[] info = new int[]{ 4, 1, xmax, ymax };
		DATA.images = new Object[]{ path, "TILE,GIF,8BPP", info, LZW() };

	}

	// LEMPEL ZIV //////////////////////////////////////////////////////////

	private static byte[][] genTable(int clear){
		// Entries clear and clear+1 are the clear and end codes, so new strings start at clear+2.
		byte[][] table = new byte[clear+2][0]; // clear and end codes stay empty
		for(int i = 0; i < clear; i++){ table[i] = new byte[]{ (byte)(i&0xFF) }; }
		return table;
	}

	private static byte[] LZW(){

		int minSize = pa.getInt(data,dataPos++,1); // minimum size

		msg("LZW: "+hex(dataPos,2)+" | Minimum Data Size: "+minSize);

		byte[] ndata = new byte[0]; // out buffer
		byte[] string = new byte[0]; // test string

		// The masks allow codes of up to 12 bits, so minSize+1 must stay within the table.
		int[] and = new int[]{0,1,3,7,0x0F,0x1F,0x3F,0x7F,0xFF,0x1FF,0x3FF,0x7FF,0xFFF};
		if(minSize < 0 || minSize+1 >= and.length){ msg("Error: Unsupported minimum data size! ("+minSize+")"); return ndata; }
		// The clear and end codes follow the minimum size, as does the code width after a clear.
		int baseSize = minSize;
		int clear = 1 << baseSize;
		byte[][] table = genTable(clear); // LZW decompression table

		int blockSize = pa.getInt(data,dataPos++,1); // block size

		// table variable
		int bytePos = 0;
		int shift = 0;
		int code = 0;
		int old = 0;
		int vdata = pa.getInt(data,dataPos+bytePos++,1); // first byte of the block

		String ref = "------ | -- | -- | -------- ---------------987654321 | --------- | ------";

		while(blockSize != 0){ // until end

			msg(line+line);
			msg("Block Size: "+blockSize);
			msg(ref);

			while(bytePos < blockSize){

				int length = 2; // get 2 bytes by default
				// The last byte of a sub-block is followed by the first of the next, after its size.
				if(blockSize-bytePos < 2){ length = 1; vdata |= pa.getInt(data,dataPos+blockSize+1,1)<<16; }
				// The next byte or two are placed above the bits still left from the previous
				// read.
				vdata |= pa.getInt(data,dataPos+bytePos,length)<<8; // get 2 bytes

				// Codes are minSize+1 bits wide, so minSize 8 gives 9-bit codes with mask 0x1FF.
				code = (vdata>>shift)&and[minSize+1]; // get code [M+1] size

				String msg = hex(dataPos+bytePos,2)+" | "+num(minSize,2)+" | "+num(shift,2)+
					" | "+hex(vdata,3)+" "+pa.toBin(vdata,3)+" | "+pa.toBin(code,2).substring(7)+
					" | "+hex(code,2)+" | ";

				if(code > table.length || old >= table.length){ msg(msg+"Error: Code out of range!"); return ndata; }

				byte[] cdata = new byte[0];
				byte[] prefix = new byte[0];

				// A code one past the table end is the previous string plus its own first byte.
				if (code>=table.length && table.length!=0){
					msg += "New  ";
					prefix = new byte[table[old].length+1];
					System.arraycopy(table[old],0,prefix,0,table[old].length);
					prefix[prefix.length-1] = prefix[0];
					cdata = prefix;
				}else if(code==clear){ // Table Clear
					msg += "Clear";
					table = genTable(clear);
					// After a clear, the code width goes back to minimum size + 1 bits.
					minSize = baseSize;
				}else if(code==clear+1){ // End of data
					msg += "End";
				}else{ // Normal
					msg += "Copy ";
					cdata = table[code];
					if(table[old].length > 0){
						prefix = new byte[table[old].length+1];
						System.arraycopy(table[old],0,prefix,0,table[old].length);
						prefix[prefix.length-1] = cdata[0];
					}
				}

				// add the prefix to the table.
				if(prefix.length>0){
					msg += " | Add("+hex(table.length,2)+")";
					byte[][] temp = new byte[table.length+1][];
					System.arraycopy(table,0,temp,0,table.length);
					temp[temp.length-1] = prefix;
					table = temp;
				}

				if(cdata.length>0){
					msg += " | Data: "+pa.readHex(cdata,0,0);
					ndata = (byte[])pa.push(ndata,cdata);
				}

				msg(msg);

				old = code;

				// check if need to increase the size of the table
				// this determines bytesize for next code
				if(table.length==and[minSize+1]+2 && minSize+2 < and.length){
					minSize++;
					msg(ref+" | Increase Code Size: "+minSize);
				}

				// process the bit position: the bytes a code used up are passed, which is none for a
				// code narrower than the bits left in its byte
				shift += minSize+1;
				while(shift >= 8){ shift -= 8; bytePos++; vdata >>= 8; }

			}

			// The reader moves past each sub-block, and a size of 0 ends the data; a byte read
			// past its end was the first of the next.
			bytePos -= blockSize;
			dataPos += blockSize;
			blockSize = pa.getInt(data,dataPos++,1); // block size

		}

		return ndata;

	}

	/**
	 * This routine counts the remaining bits of the current byte in binSize instead of keeping a
	 * running shift.
	 */
	private static byte[] LZW2(){

		int minSize = pa.getInt(data,dataPos++,1); // minimum size

		msg("LZW: "+hex(dataPos,2)+" | Minimum Data Size: "+minSize);

		byte[] ndata = new byte[0]; // out buffer
		byte[] string = new byte[0]; // test string

		int[] and = new int[]{0,1,3,7,0x0F,0x1F,0x3F,0x7F,0xFF,0x1FF,0x3FF,0x7FF,0xFFF};
		int spc = 0x102; // special codes
		if(minSize < 0 || minSize+1 >= and.length){ msg("Error: Unsupported minimum data size! ("+minSize+")"); return ndata; }
		byte[][] table = genTable(0x100); // LZW decompression table

		int blockSize = pa.getInt(data,dataPos++,1); // block size

		// table variable
		int bytePos = 1;
		int baseSize = minSize; // uses minSize A
		int binSize = baseSize;
		int code = 0;
		int old = 0;
		int var = pa.getInt(data,dataPos,1); // first byte of the block

		String ref = "- | ------ | ------ | -------987654321 | --------";

		while(blockSize != 0){ // until end

			msg("Block Size: "+blockSize);
			msg(line);
			msg(ref);

			while(bytePos < blockSize){

				byte[] cdata = new byte[0];
				byte[] prefix = new byte[0];

				int nbyte = pa.getInt(data,dataPos+bytePos,1);
				var |= nbyte<<binSize;
				code = var&and[baseSize+1]; // use A

				String msg = binSize+" | "+hex(dataPos+bytePos,2)+" | "+hex(code,2)+" | "+
					pa.toBin(var,2)+" | "+pa.toBin(pa.getInt(data,dataPos+bytePos,1),1)+" | ";

				if(code > table.length || old >= table.length){ msg(msg+"Error: Code out of range!"); return ndata; }

				if (code>=table.length && table.length!=0){
					msg += "New  ";
					prefix = new byte[table[old].length+1];
					System.arraycopy(table[old],0,prefix,0,table[old].length);
					prefix[prefix.length-1] = prefix[0];
					cdata = prefix;
				}else if(code==0x100){ // Table Clear
					msg += "Clear";
				}else if(code==0x101){ // End of data
					msg += "End";
				}else{ // Normal
					msg += "Copy ";
					cdata = table[code];
					if(table[old].length > 0){
						prefix = new byte[table[old].length+1];
						System.arraycopy(table[old],0,prefix,0,table[old].length);
						prefix[prefix.length-1] = cdata[0];
					}
				}

				// add the prefix to the table.
				if(prefix.length>0){
					msg += " | Add("+hex(spc,2)+")";
					byte[][] temp = new byte[table.length+1][];
					System.arraycopy(table,0,temp,0,table.length);
					temp[temp.length-1] = prefix;
					table = temp;
					spc += 1;
				}

				if(cdata.length>0){
					msg += " | Data: "+pa.readHex(cdata,0,0);
					ndata = (byte[])pa.push(ndata,cdata);
				}

				msg(msg);

				old = code;
				var >>= baseSize+1; // use A // push B
				bytePos++; // B

				if(--binSize==0){ // B
					msg(ref+" | Reset Shift: "+pa.getBin(data,dataPos+bytePos,1));
					nbyte = pa.getInt(data,dataPos+bytePos,1);
					var |= nbyte;
					binSize = baseSize; // use A
					bytePos++; // B
				}

				// check if need to increase the size of the table
				// this determines bitsize for next code
				if(table.length==and[baseSize+1]+1 && baseSize+2 < and.length){ // use A
					baseSize++;
					msg(ref+" | Increase Bit Size: "+baseSize+" | "+hex(spc,2));
				}

				// remove upcoming filler values
				if(table.length==and[baseSize+1]+8){ bytePos = blockSize; } // use A

			}

			msg(line);
			dataPos += blockSize;
			blockSize = pa.getInt(data,dataPos++,1); // block size
			bytePos = 0;

		}

		msg("Uncompressed Size: "+ndata.length);

		return ndata;

	}

}
