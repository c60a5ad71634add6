/*
 * Reads the header of a stream file whose magic is STRM and describes its sample data without
 * decoding it. READ parses the 16-byte file header, and HEAD parses the section after it, then
 * calls DATA for the section after that. HEAD combines both into a javax.sound.sampled AudioFormat
 * plus the data offset, size and block length. Section positions come from shared static fields,
 * so HEADER must be read before HEAD, and HEAD.sectionSize before DATA.
 */
package formats;

import common.dataParser;

import javax.sound.sampled.AudioFormat;

public class nds_strm {
	private static dataParser parser;
	private static filePath fileHelper;
	private static nds ndsLib;
	
	private static String line = "-----------------------------------";
	private static boolean debug = true;
	private static String msg;
	
	private static void msg(Object data) {if (debug) {System.out.println("" + data);}}
	private static String hex(Object data, int size) {return "0x" + dataParser.toHex(data, size);}

	public static class HEADER {
		static String magic;
		static int constant;
		static int fileSize;
		static int headerSize;
		static int numSections;
	}
	
	public static class HEAD {
		static String magic;
		static int sectionSize;
		static boolean pcm;
		static Object[] data;
	}
	
	public static class DATA {
		static String magic;
		static int sectionSize;
	}

	/**
	 * Returns null for any other magic; otherwise the path, a type label and a one-element array
	 * holding the sound description.
	 */
	public static Object[] READ(String[] path) {
		//read header
		byte[] data = fileHelper.readPath(path, 0, 0x10);
		HEADER.magic = dataParser.getString(data, 0, 4);
		HEADER.constant = dataParser.getInt(data, 4, 4);
		HEADER.fileSize = dataParser.getInt(data, 8, 4);
		HEADER.headerSize = dataParser.getInt(data, 12, 2);
		HEADER.numSections = dataParser.getInt(data, 14, 2);
		
		msg(line);
		msg("Magic: " + HEADER.magic);
		msg("Constant: " + hex(HEADER.constant, 4));
		msg("File Size: " + HEADER.fileSize);
		msg("Header Size: " + HEADER.headerSize);
		msg("Number of Sections: " + HEADER.numSections);
		msg(line);
		
		if (HEADER.magic.equals("STRM")) {
			HEAD(path);
			return new Object[]{path, "SAMPLE,STRM", HEAD.data};
		}
		
		return null;
	}
	
	private static void HEAD(String[] path) {
		// The HEAD section starts at headerSize, and its fields sit at fixed offsets after its
		// 8-byte magic and size.
		byte[] data = fileHelper.readPath(path, HEADER.headerSize, 0x50);
		HEAD.magic = dataParser.getString(data, 0, 4);
		HEAD.sectionSize = dataParser.getInt(data, 4, 4);
		
		int waveType = dataParser.getInt(data, 8, 1);
		int loopFlag = dataParser.getInt(data, 9, 1);
		int numChannels = dataParser.getInt(data, 10, 2);
		int sampleRate = dataParser.getInt(data, 12, 2);
		int stnBlock = dataParser.getInt(data, 14, 2);
		int playerMode = dataParser.getInt(data, 16, 4);
		int numSamples = dataParser.getInt(data, 20, 4);
		int dataOffset = dataParser.getInt(data, 24, 4);
		int numBlocks = dataParser.getInt(data, 28, 4);
		int blockLength = dataParser.getInt(data, 32, 4);
		int blockSample = dataParser.getInt(data, 36, 4);
		int lastBlockLength = dataParser.getInt(data, 40, 4);
		int lastBlockSample = dataParser.getInt(data, 44, 4);
		
		// DATA's position depends on HEAD.sectionSize, so DATA must run after that field is set
		// above.
		DATA(path);
		
		// Subtracts the data section's own 8-byte magic and size header.
		int dataSize = DATA.sectionSize - 8;
		
		boolean endian = false;
		HEAD.pcm = true;
		AudioFormat.Encoding encoding = AudioFormat.Encoding.PCM_SIGNED;
		
		int sampleSize = 8;
		// Any nonzero wave type, ADPCM included, is described as 16-bit samples.
		if (waveType > 0) { sampleSize = 16; }
		String type = "PCM";
		if (waveType == 1) {type = "PCM16";}
		if (waveType == 2) {type = "ADPCM";}
		// Despite its name, this is the frame size in bytes: 2 channels of 16 bits give 4.
		int frameRate = numChannels * sampleSize / 8;
		
		int fullSize = numSamples;
		if (sampleSize == 16) {fullSize = numSamples * frameRate;}
		msg("Wave Type: " + waveType);
		msg("Number of Channels: " + numChannels);
		msg("Sample Rate: " + sampleRate);
		msg("Number of Samples: " + numSamples);
		msg("Number of Blocks: " + numBlocks);
		msg("Block Length: " + blockLength);
		msg("Samples per Block: " + blockSample);
		msg("Last Block Length: " + lastBlockLength);
		msg("Samples per Last Block: " + lastBlockSample);
		msg(line);

		// AudioFormat takes frame size and then frame rate, so the byte count above becomes the
		// frame size and the sample rate becomes the frame rate; endian false means little-endian.
		AudioFormat format = new AudioFormat(encoding, sampleRate, sampleSize, numChannels, frameRate, sampleRate, endian);
		// Consumers get the label, the format, the data offset read from HEAD, the payload size
		// and the block length, in this order.
		Object[] sound = {type, format, dataOffset, dataSize, blockLength};
		
		HEAD.data = new Object[]{sound};
	}
	
	private static void DATA(String[] path) {
		// Reads only the 8-byte magic and size of the section that follows HEAD.
		byte[] data = fileHelper.readPath(path, HEADER.headerSize + HEAD.sectionSize, 0x08);
		DATA.magic = dataParser.getString(data, 0, 4);
		DATA.sectionSize = dataParser.getInt(data, 4, 4);
	}
}
