package formats;

import common.dataParser;

// This is an GAMECUBE THP VIDEO FORMAT V00

public class gc_thp0{

	private static dataParser pa;
	private static filePath fp;

private static String line = "-----------------------------------";
private static boolean debug = true;
private static void msg(Object data){ if(debug){ System.out.println(""+data); } }
private static String hex(Object data, int size){ return "0x"+pa.toHex(data,size); }
private static String num(Object data, int size){ return pa.toDigits(data,size,"0"); }

// HEADERS ///////////////////////////////////////////////////////////////////////////

	public static class HEADER{
		static boolean version;
		static int numFrames;
		static int frameSize;
		static int firstOffset;
	}

	public static class DATA{
		static boolean audio; // audio flag
		static int width;
		static int height;
		static int unknown;
		static int channels;
		static int frequency;
		static int samples;
		static int blocks;
	}

// READ ///////////////////////////////////////////////////////////////////////////////

	public static Object[] READ(String[] path){

		// READ HEADER
		byte[] data = fp.readPath(path,0,0);
		// All header fields are 4-byte integers at fixed offsets from 0x00 to 0x2C.
		String magic 		= pa.getString(data,0x00,4);
		int version 		= pa.getInt(data,0x04,4);
		int bufferSize 		= pa.getInt(data,0x08,4); // max size of frame buffer
		int audioSamples 	= pa.getInt(data,0x0C,4); // max size of one package of audio
		int fps 			= pa.getInt(data,0x10,4);
		HEADER.numFrames 	= pa.getInt(data,0x14,4); // total number of frames
		HEADER.frameSize 	= pa.getInt(data,0x18,4); // size of first frame (MAY NOT BE VALID!!!)
		int dataSize 		= pa.getInt(data,0x1C,4); // size of total video data
		int compOffset 		= pa.getInt(data,0x20,4); // offset of first component
		int dataOffset 		= pa.getInt(data,0x24,4); // offset of first frame data
		HEADER.firstOffset 	= pa.getInt(data,0x28,4); // offset of first frame
		int lastOffset 		= pa.getInt(data,0x2C,4); // offset of last frame
		// Only the exact value 0x011000 sets this flag, and it widens every component entry by 4
		// bytes.
		HEADER.version 		= (version==0x01_1000); // SPECIAL VERSION WITH ADDITIONAL VIDEO/AUDIO DATA

		msg(line); // DEBUG
		msg("Magic: "+magic);
		msg("Version: "+hex(version,3));
		msg("Max Buffer Size: "+bufferSize);
		msg("Max Audio Samples: "+audioSamples);
		msg("FPS: "+fps);
		msg("Number of Frames: "+HEADER.numFrames);
		msg("First Frame Size:      "+hex(HEADER.frameSize,4));
		msg("Data Size:             "+hex(dataSize,4));
		msg("Component Data Offset: "+hex(compOffset,4));
		msg("Offsets Data Offset:   "+hex(dataOffset,4));
		msg("First Frame Offset:    "+hex(HEADER.firstOffset,4));
		msg("Last Frame Offset:     "+hex(lastOffset,4));
		msg(line); // DEBUG

		// This stays false unless an audio component is found, and FRAME then skips the audio size
		// field.
		DATA.audio = false; // default

		// Component type bytes start at compOffset+4, one byte per component.
		int numComp = pa.getInt(data,compOffset,4); // number of components
		// Component payloads start 20 bytes past compOffset, after the 4-byte count and 16 type
		// bytes, and are packed back to back.
		int jump = compOffset+20;
		for(int i = 0; i < numComp; i++){
			// Any type other than 0 is read as audio.
			int compType = pa.getInt(data,compOffset+4+i,1); // first byte
			int size = 0;
			if(compType==0){ // VIDEO
				size = 8; // default size
				if(HEADER.version){ size += 4; } // version bonus
				VIDEO(pa.getBytes(data,jump,size));
			}else{ // AUDIO
				size = 12; // default size
				if(HEADER.version){ size += 4; } // version bonus
				AUDIO(pa.getBytes(data,jump,size));
			}
			// For example, video then audio without the version flag puts the audio entry at
			// compOffset+28.
			jump += size; // increase jump
		}

		// Frames are walked using only HEADER and DATA as filled above, so components must be read
		// first.
		FRAME(data); // go over each frame

		// Results are only printed, so callers always get null.
		return null;
	}

	// READ COMPONENTS /////////////////////////////////////////////////////////////////////

	private static void VIDEO(byte[] data){

		DATA.width = pa.getInt(data,0,4);
		DATA.height = pa.getInt(data,4,4);
		DATA.unknown = 0; // default
		// A 12-byte entry exists only for the special version.
		if(data.length > 8){ DATA.unknown = pa.getInt(data,8,4); } // version bonus
		msg("VIDEO | SIZE["+DATA.width+"x"+DATA.height+"] UNKNOWN["+DATA.unknown+"]"); // DEBUG

	}

	private static void AUDIO(byte[] data){

		DATA.audio = true; // file has audio!

		DATA.channels = pa.getInt(data,0,4);
		DATA.frequency = pa.getInt(data,4,4);
		DATA.samples = pa.getInt(data,8,4);
		DATA.blocks = 0; // default
		// The block count is read only from a 16-byte entry, otherwise it stays 0.
		if(data.length > 12){ DATA.blocks = pa.getInt(data,12,4); } // version bonus
		msg("AUDIO | CHANNELS["+DATA.channels+"] FREQUENCY["+DATA.frequency+"]"+
			" SAMPLES["+DATA.samples+"] NUMDATA["+DATA.blocks+"]"); // DEBUG

	}

	// READ FRAMES ///////////////////////////////////////////////////////////////////////

	private static void FRAME(byte[] data){

		int jump = HEADER.firstOffset;
		int size = HEADER.frameSize;

		// Each frame starts with its next-frame size, previous size and image size, plus an audio
		// size only when DATA.audio is set.
		for(int i = 0; i < HEADER.numFrames; i++){

			int nextSize = pa.getInt(data,jump,4); // size of next frame
			int prevSize = pa.getInt(data,jump+4,4);
			int imageSize = pa.getInt(data,jump+8,4);
			int audioSize = 0; // default
			if(DATA.audio){ audioSize = pa.getInt(data,jump+12,4); }

			msg("FRAME["+num(i,3)+"] | "+
				" OFFSET["+hex(jump,4)+"]"+
				" SIZE["+hex(size,2)+"]"+
				" NEXT["+hex(nextSize,2)+"]"+
				" PREV["+hex(prevSize,2)+"]"+
				" IMAGE["+hex(imageSize,2)+"]"+
				" AUDIO["+hex(audioSize,2)+","+DATA.blocks+"]"
			); // DEBUG

			// Advancing by the current size and then taking the stored next size chains the
			// frames, starting from the header's first frame size.
			jump += size; // increase jump
			size = nextSize; // set next size

		}

	}

}
