/*
 * Detects and expands three compressed layouts: a 4-byte little-endian header of type 1 (LZ77) or
 * type 3 (run-length), either bare or behind an "LZ77"/"LZSS" magic, and Yaz0 streams. check must
 * run first. It fills the shared static fields name, size, magic, endian and compressed, and
 * unpack reads these to pick a decoder and an output length. unpack caches its output under the
 * caller's id. The decoders raise the static error flag rather than throw.
 */
package formats;

import common.calType;
import common.dataParser;

public class fileCompression {
private static dataParser parser;
public static boolean id, compressed, error;
public static int reserved, type, size;
public static String name, endian;
public static byte[] magic;
/**
 * check turns this off so that sniffing prints nothing, and unpack turns it back on.
 */
private static boolean debug = true;
private static byte[] cache;

private static void msg(Object data) {
	if (debug) System.out.println(""+data);
}

private static String hex(Object data, int size) {
	return "0x"+parser.toHex(data,size); }

private static String sp(Object data, int size) {
	return parser.toDigits(data,size," "); }

public static boolean check(byte[] data, long fsize) {
	debug = false;
	compressed = false;
	name = ""; endian = "";
	String mid = parser.getString(data,0,4);
	if (mid.equals("LZ77") || mid.equals("LZSS")) {
		id = true;
		// skip the magic and read the compression header behind it
		header(parser.getBytes(data,4,0),fsize);
	} else if (mid.equals("Yaz0")) {
		id = true;
		name = "Yaz0";
		endian = "BE";
		compressed = true;
		// Yaz0 is decoded in full here only to set size and magic, and the output is dropped.
		yaz0(data,fsize);
	// check for compression header common
	} else {
		id = false;
		header(data,fsize);
	}
	return compressed; }

private static String old = "";

/**
 * A repeat call with the same id as the last call returns cache without decoding. If name matches
 * no decoder, cache keeps its old contents, yet old still moves to id.
 */
public static byte[] unpack(String id, byte[] data) {
	debug = true;
	if (!old.equals(id)) {
		if (name.equals("LZ77")) {
			cache = lz77(data,size);
		} else if (name.equals("RLUncomp")) {
			cache = rluncomp(data,size);
		} else if (name.equals("Yaz0")) {
			cache = yaz0(data,size);
		} else msg("Failed to Decompress "+name+" File!");
		old = id;
	}
	return cache; }

/**
 * The output length is the big-endian 32-bit value at offset 4, and codes start at offset 16;
 * fsize is not read. Each flag byte covers eight items, high bit first: a 1 copies one literal
 * byte and a 0 reads a 2-byte reference.
 */
public static byte[] yaz0(byte[] data, long fsize) {
	boolean sendian = parser.order;
	parser.order = true;
	byte[] ndata = new byte[0];
	parser.getString(data,0,4);
	size = parser.getInt(data,4,4);
	int saveOffset=0, readOffset=16;
	if (size < 0) {
		error = true;
		size = 0; }
	ndata = new byte[size];
	while (saveOffset < size) {
		int flag = parser.getInt(data,readOffset,1);
		readOffset++;
		for (int i=0; i<8; i++) {
			if (saveOffset < size && readOffset < data.length) {
				if ( ((flag >> (8-i-1))&1) == 1 ) {
					ndata[saveOffset] = data[readOffset];
					saveOffset++;
					readOffset++;
				} else {
					int set = parser.getInt(data,readOffset,2);
					readOffset += 2;
					// Example: 0x3005 copies 3+2=5 bytes from 6 back. A zero high nibble, as in
					// 0x0010 followed by 0x04, copies 0x04+0x12=22 bytes from 0x11=17 back.
					// Copying one byte at a time lets a run overlap its own output.
					int count = (set >> 12) & 0xF;
					if (count == 0) {
						count = parser.getInt(data,readOffset,1)+0x12;
						readOffset++; }
					else count = count+2;
					int offset = saveOffset-((set & 0xFFF)+1);
					for (int j=0; j<count && saveOffset+j<ndata.length; j++) {
						if (offset+j > -1)
							ndata[saveOffset+j] = ndata[offset+j];
						else error = true; }
					saveOffset += count; }
			} else { i=8; saveOffset = size; } } }
	magic = parser.getBytes(ndata,0,8);
	parser.order = sendian;
	return ndata; }

public static void header(byte[] data, long fsize) {
	boolean oendian = parser.order; 
	// compression usually is little-endian
	parser.order = false;
	// Example: the bytes 10 00 20 00 read as 0x00200010, which gives reserved 0, type 1 and size
	// 0x2000 = 8192.
	int header = parser.getInt(data,0,4);
	// reserved data is usually 0 (4 bits)
	reserved = header & 0xF;
	// header type (4 bits)
	type = (header >> 4) & 0xF;
	// uncompressed file size (24 bits)
	size = (header >> 8) & 0xFFFFFF;
	// compression ratio
	int percent = (int) Math.round(((double)size/(double)fsize)*100);
	// get description of compression
	name = ""; magic = new byte[4];
	compressed = true;
	// set compression data
	if (type == 1) {
		name = "LZ77";
		// With size 4, only the first four output bytes are decoded, and they are kept in magic as
		// a preview.
		magic = lz77(data,4);
	} else if (type == 3 && reserved == 0) {
		name = "RLUncomp";
		magic = rluncomp(data,4);
	} else compressed = false;
	if (compressed) {
		// set common checks
		boolean valid = (size > 0);
		boolean lz77 = (name.equals("LZ77") &&
				(percent < 80 || percent > 10000));
		boolean rlu = (name.equals("RLUncomp") &&
				percent > 10000);
		// show status info
		String msg = "" +
			parser.toDigits(percent,4," ")+
			"% | " + " | Compression Type: "+
			name + " Size: "+
			calType.fileSize(fsize) +
			" Unpacked: " +
			calType.fileSize(size) +
			" Reserved: " + reserved +
			" Magic: " +
			parser.toString(magic);
		if (!valid || rlu || lz77) {
			compressed = false;
			msg("FALSE -> "+msg);
		} else endian = "LE";
	}
	// revert endian
	parser.order = oendian;
	
	}

/**
 * Unlike Yaz0, a set flag bit marks a 2-byte reference and a clear bit marks a literal; codes
 * start after the 4-byte header.
 */
public static byte[] lz77(byte[] data, int size) {
	// references are little-endian whatever the global byte order
	boolean oendian = parser.order;
	parser.order = false;
	String check = parser.getString(data,0,4);
	if (check.equals("LZ77")) data = parser.getBytes(data,4,0);
	byte[] ndata = new byte[size];
	int saveOffset=0, readOffset=4, add=3;
	while (saveOffset < ndata.length &&
			readOffset < data.length) {
		int flag = data[readOffset]&0xFF;
		readOffset++;
		for (int i=0; i<8; i++) {
			if (readOffset<data.length && saveOffset<ndata.length) {
				if (((flag >> (8-i-1))&1) == 1) {
					// Example: the bytes 20 05 read as sect 0x0520. count is the first byte's high
					// nibble plus 3, which is 5, and the distance is that byte's low nibble above
					// the second byte, which is 5, so copying starts 6 bytes back.
					int sect = parser.getInt(data,readOffset,2);
					int lsb = (sect >> 8) & 0xFF;
					int msb = (sect >> 4) & 0xF;
					int count = msb+add;
					msb = sect & 0xF;
					int disp = (msb << 8) | lsb;
					int offset = saveOffset-disp-1;
					readOffset += 2;
					for (int j=0; j<count; j++) {
						if (saveOffset+j<ndata.length) {
							if (offset > -1) {
								if (saveOffset+j < ndata.length) {
									ndata[saveOffset+j] =
										ndata[offset];
									offset++;
								}
							} else {
								// A reference that points before the start of the output writes
								// '#' bytes and flags error.
								error = true;
								msg("Error: Bad LZ77 Variant!");
								ndata[saveOffset+j] = '#'; } } }
					saveOffset += count;
				} else {
					ndata[saveOffset] = data[readOffset];
					readOffset++;
					saveOffset++; }
			} else {
				i=8;
				if (saveOffset < ndata.length) {
					error = true;
					msg("Out of Data: "+hex(readOffset,2)+
							" | Save Offset: "+
							hex(saveOffset,2)+" of "+
							hex(ndata.length,2)); } } }
			if (readOffset >= data.length) {
				if (saveOffset < ndata.length) {
					error = true;
					msg("Out of Data: "+hex(readOffset,2)+
							" | Save Offset: "+
							hex(saveOffset,2)+" of "+
							hex(ndata.length,2)); }
					saveOffset = ndata.length; } }
	parser.order = oendian;
	return ndata; }

/**
 * Codes start after the 4-byte header. If bit 7 of a control byte is set, the next byte repeats
 * (low 7 bits)+3 times, so 0x82 gives 5 copies. If it is clear, the next (low 7 bits)+1 bytes are
 * copied as they are, so 0x02 gives 3.
 */
public static byte[] rluncomp(byte[] data, int size) {
	int saveOffset=0, readOffset=4;
	int length;
	byte[] ndata = new byte[size];
	while (saveOffset < ndata.length) {
		try {
			// split header into flag, compressed flag,
			// and uncompressed size
			int flag = parser.getInt(data,readOffset,1);
			length = flag&0x7F;
			int cflag = (flag >> 7)&1; readOffset++;
			byte[] cdata = null;
			if (cflag == 1) {
				length = length+3;
				cdata = new byte[length];
				// save each byte to data
				for (int i=0; i<cdata.length; i++)
					cdata[i] = data[readOffset];
				readOffset++; }
			// if not compressed,
			// read the data directly
			else {
				length = length+1;
				cdata = parser.getBytes(data,readOffset,length);
				readOffset += length; }
			// save the data to the array
			ndata = parser.setBytes(ndata,cdata,saveOffset);
			saveOffset += cdata.length;
		} catch (Exception e) { error = true; saveOffset = ndata.length; } }
	return ndata; }


}
