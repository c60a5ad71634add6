/*
 * Turns a sequence file whose magic is SSEQ into per-track lists of MIDI-style events. READ parses
 * the 16-byte header, DATA reads the data section and loads the command bytes into edata, and
 * COMMAND walks those bytes from offset 0. Each command goes to a handler that reads its operands,
 * appends events through addEvent and sets next. A track description command starts one nested
 * walk per used track, resetting time and selChannel before each, so handlers depend on that
 * shared static state. The result comes back in DATA.data, one event array per used track.
 */
package formats;

import common.dataParser;

public class nds_sseq {
	private static dataParser parser;
	private static filePath fileHelper;
	private static nds ndsLib;
	
	private static String line = "-----------------------------------";
	/**
	 * Logging starts on, but openTrack switches it off for every track except channel 1, and it
	 * stays that way for later calls.
	 */
	private static boolean debug = true;
	
	private static void msg(Object data) {if (debug) {System.out.println("" + data);}}
	private static String hex(Object data, int size) {return "0x" + dataParser.toHex(data, size);}

	/**
	 * Header fields are static, so each READ overwrites the values from the previous file.
	 */
	public static class HEADER {
		static String magic;
		static int constant;
		static int fileSize;
		static int headerSize;
		static int numSections;
	}
	
	public static class DATA {
		static String magic;
		static int sectionSize;
		static int startOffset;
		static Object[] data;
	}

	/**
	 * Returns null unless the first four bytes read SSEQ; otherwise the array holds the path, a
	 * type label, a fixed pair of ints passed through unchanged, and the per-track event arrays.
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
		
		if (HEADER.magic.equals("SSEQ")) {
			DATA(path);
			return new Object[] {path, "MIDI,SSEQ", new int[] {1, 48}, DATA.data};
		}
		
		return null;
	}
	
	public static void DATA(String[] path) {
		// The data section starts right after the file header, so headerSize serves as its offset;
		// its own 12-byte header gives the offset of the command bytes.
		byte[] data = fileHelper.readPath(path, HEADER.headerSize, 0);
		DATA.magic = dataParser.getString(data, 0, 4);
		DATA.sectionSize = dataParser.getInt(data, 4, 4);
		DATA.startOffset = dataParser.getInt(data, 8, 4);
		
		msg("Magic: " + DATA.magic);
		msg("Section Size: " + DATA.sectionSize);
		msg("Start Offset: " + DATA.startOffset);
		msg(line);
		
		// edata begins at startOffset, so every offset the command handlers use counts from this
		// start.
		edata = fileHelper.readPath(path, DATA.startOffset, 0);
		
		// The walk begins at the first command byte; DATA.data is filled only when a track
		// description command is reached along the way.
		COMMAND(0x0);
	}
	
	/**
	 * Computes the byte length of the command at offset and logs its name, without emitting events
	 * or moving the walk. A note counts its code, velocity and variable-length duration bytes, and
	 * a rest gives 1 + n for n duration bytes. Example: note 0x3C 0x7F 0x30 gives 1 + 1 + 1 = 3.
	 */
	public static int CHECK(int offset) {
		int length = 1;
		int code = dataParser.getInt(edata, offset, 1);
		String msg = "Command: " + hex(offset, 2) + " - " + hex(code, 1);
		String unknown = "-----------------------------------> Unknown Command: " + hex(offset, 2) + " - " + hex(code, 1);
		
		if (code < 0x80) {
			length += 1 + getDuration(offset + 0x02)[0];
			msg += " - Play Note";
		} else {
			switch(code) {
				case 0x80: length += 0 + getDuration(offset + 0x01)[0]; msg += " - Rest"; break;
				case 0x81: length += 1; msg += " - Change Instrument"; break;
				case 0x93: length += 4; msg += " - Open Track"; break;
				case 0x94: length += 3; msg += " - Jump"; break;
				case 0x95: length += 3; msg += " - Call"; break;
				case 0xC0: length += 1; msg += " - Channel Panning"; break;
				case 0xC1: length += 1; msg += " - Channel Volume"; break;
				case 0xC2: length += 1; msg += " - Global Volume"; break;
				case 0xC3: length += 1; msg += " - Transpose"; break;
				case 0xC4: length += 1; msg += " - Portamento"; break;
				case 0xC5: length += 1; msg += " - Portamento Range"; break;
				case 0xC6: length += 1; msg += " - Priority"; break;
				case 0xC7: length += 1; msg += " - Set Mono/Poly"; break;
				case 0xCA: length += 1; msg += " - Vibrato Depth"; break;
				case 0xCB: length += 1; msg += " - Vibrato Speed"; break;
				case 0xE1: length += 2; msg += " - Change Tempo"; break;
				case 0xFD: length += 0; msg += " - Return"; break;
				case 0xFE: length += 2; msg += " - Track Description"; break;
				case 0xFF: length += 0; msg += " - End of Track"; break;
				default: msg = unknown; break;
			}
		}
		
		msg(msg);
		
		return length;
	}

	/**
	 * Decodes one command at the offset and dispatches it; each handler leaves the offset of the
	 * command after it in next, so a track is walked in a loop until a handler stops the chain,
	 * such as end of track or jump, by leaving -1.
	 */
	public static void COMMAND(int offset) {
		while (offset != -1) {
		// next is cleared before each dispatch, so any handler that leaves it unset ends this
		// walk; after a nested walk ends, next stays -1 and the enclosing walk ends too.
		next = -1;
		int length = 1;
		int code = dataParser.getInt(edata, offset, 1);
		msg(line);
		msg("Command: " + hex(offset, 2) + " - " + hex(code, 1));
		String unknown = "-----------------------------------> Unknown Command: " + hex(offset, 2) + " - " + hex(code, 1);
		
		// The length is used to advance only past the commands without a handler; each handler
		// computes the next offset itself.
		if (code < 0x80) {length += 2; note(offset);} else {switch(code) {
			case 0x80: length += 1; rest(offset); break;
			case 0x81: length += 1; changeInstrument(offset); break;
			case 0x93: length += 4; openTrack(offset); break;
			case 0x94: length += 3; jump(offset); break;
			case 0x95: length += 3; call(offset); break;
			case 0xC0: length += 1; changePanning(offset); break;
			case 0xC1: length += 1; changeVolume(offset); break;
			case 0xC2: length += 1; next = offset + length; break; // NEED
			case 0xC3: length += 1; next = offset + length; break; // NEED
			case 0xC4: length += 1; porta(offset); break;
			case 0xC5: length += 1; portaRange(offset); break;
			case 0xC6: length += 1; priority(offset); break;
			case 0xC7: length += 1; setPhonie(offset); break;
			case 0xCA: length += 1; vibratoDepth(offset); break;
			case 0xCB: length += 1; next = offset + length; break; // NEED
			// Tempo carries two operand bytes, so 0xE1 at 0x10 moves on to 0x13.
			case 0xE1: length += 2; next = offset + length; break; // NEED
			case 0xFD: length += 0; callReturn(offset); break;
			case 0xFE: length += 2; trackDesc(offset); break;
			case 0xFF: length += 0; endTrack(offset); break;
			default: msg(unknown); break;
		}}
		offset = next;
		}
	}
	/**
	 * Single static hand-off between a handler and the loop in COMMAND, shared by the nested walks
	 * that trackDesc starts.
	 */
	private static int next = -1;
	// Ticks from the start of the track walked, moved on by rests.
	private static int time;
	/**
	 * Return address for the one pending call; call sets it, and callReturn reads and clears it.
	 */
	private static int callOffset = -1;
	private static int jumpOffset = -1;
	/**
	 * MIDI channel of the track being walked: the index among used tracks (0 for the first), not
	 * its bit number in the description.
	 */
	private static int selChannel;
	private static int selDuration;
	
	// reads a variable-length value (7 bits per byte, high bit set means more bytes follow)
	private static int[] getDuration(int offset) {
		// A value longer than four bytes overflows deltaData and throws
		// ArrayIndexOutOfBoundsException. The result is {bytes read, value}, so callers add
		// element 0 to step past the field.
		boolean end = false;
		byte[] deltaData = new byte[4];
		int delta = 0;
		int dsize = 0;
		while (!end) {
			if ((edata[offset] & 0x80) == 0) { end = true; }
			deltaData[dsize] = edata[offset];
			dsize++;
			offset++;
		}
		for (int i = 0; i < dsize; i++) {
			msg(hex(deltaData[i] & 0xFF, 1));
			// Bytes are combined most significant group first: 0x81 0x05 gives (0x01 << 7) | 0x05
			// = 0x85.
			delta = (delta << 7) | (deltaData[i] & 0x7F);
		}
		return new int[] {dsize, delta};
	}
	
	/**
	 * Handles codes below 0x80, where the code byte itself is the note number, followed by a
	 * velocity byte and a variable-length duration. Notes do not move time, so notes started
	 * together overlap. Example: 0x3C 0x7F 0x30 at 0x20 gives a note-on at time, a note-off at
	 * time + 0x30, and next 0x23.
	 */
	private static void note(int offset) {
		int note = dataParser.getInt(edata, offset, 1);
		int velocity = dataParser.getInt(edata, offset + 1, 1);
		int[] duration = getDuration(offset + 2);
		
		msg(hex(offset, 2) + " - " + hex(note, 1) + " - Note - Velocity: " + hex(velocity, 1) + " - Duration[" + duration[0] + "]: " + hex(duration[1], 2));
		// 0x90 | channel is a MIDI note-on status byte for the selected track, and 0x80 | channel
		// its note-off, the duration after it.
		int code = 0x90 | selChannel;
		addEvent(new Object[] {0, "channel", code, (byte)note, (byte)velocity});
		addEvent(new Object[] {duration[1], "channel", 0x80 | selChannel, (byte)note, (byte)0});
		
		next = offset + 2 + duration[0];
	}
	
	/**
	 * Rests are the only commands that move time forward, so every later event of the track lands
	 * after them.
	 */
	private static void rest(int offset) {
		int[] duration = getDuration(offset + 1);
		msg(hex(offset, 2) + " - 0x80 - Rest - Duration[" + duration[0] + "]: " + hex(duration[1], 2));
		selDuration = duration[1];
		time += duration[1];
		next = offset + 1 + duration[0];
	}
	
	private static void changeInstrument(int offset) {
		// Masking to seven bits keeps the value a valid MIDI data byte for the program change
		// built from 0xC0 | channel.
		int type = dataParser.getInt(edata, offset + 1, 1) & 0x7F;
		msg(hex(offset, 2) + " - 0x81 - Change Instrument - " + hex(type, 1));
		int code = 0xC0 | selChannel;
		addEvent(new Object[] {0, "channel", code, (byte)type, (byte)0});
		next = offset + 2;
	}
	
	/**
	 * Reads a one-byte channel and a three-byte start, then sets next to that start, so the walk
	 * continues at the track's own commands instead of the following 0x93. The channel byte only
	 * switches logging.
	 */
	private static void openTrack(int offset) {
		int channel = dataParser.getInt(edata, offset + 1, 1);
		int start = dataParser.getInt(edata, offset + 2, 3);
		
		debug = false;
		if (channel == 1) {debug = true;}
		
		msg(hex(offset, 2) + " - 0x93 - Open Track - Channel: " + channel + " - Offset: " + hex(start, 3));
		
		next = start;
	}

	private static void jump(int offset) {
		// The target is only logged; next stays -1, so a track's walk ends at a jump, and a
		// backward jump cannot repeat.
		int start = dataParser.getInt(edata, offset + 1, 3);
		msg(hex(offset, 2) + " - 0x94 - Jump - " + hex(start, 3));
	}
	
	private static void call(int offset) {
		int start = dataParser.getInt(edata, offset + 1, 3);
		msg(hex(offset, 2) + " - 0x95 - Call - " + hex(start, 3));
		
		// The return address skips the code byte and the three-byte target; only one address is
		// kept, so a call inside a called block overwrites it.
		callOffset = offset + 4;
		
		next = start;
	}
	
	private static void changePanning(int offset) {
		int type = dataParser.getInt(edata, offset + 1, 1) & 0x7F;
		msg(hex(offset, 2) + " - 0xC0 - Change Channel Panning - " + hex(type, 1));
		int code = 0xB0 | selChannel;
		// Controller 10 is the MIDI pan controller.
		addEvent(new Object[] {0, "channel", code, (byte)10, (byte)type});
		next = offset + 2;
	}
	
	private static void changeVolume(int offset) {
		int type = dataParser.getInt(edata, offset + 1, 1);
		msg(hex(offset, 2) + " - 0xC1 - Change Volume - " + hex(type, 1));
		int code = 0xB0 | selChannel;
		// Controller 7 is the MIDI channel volume controller.
		addEvent(new Object[] {0, "channel", code, (byte)7, (byte)type});
		next = offset + 2;
	}
	
	private static void porta(int offset) {
		int type = dataParser.getInt(edata, offset + 1, 1) & 0x7F;
		// needs research
		msg(hex(offset, 2) + " - 0xC4 - Portamento - " + hex(type, 1) + " - [MAY NOT BE IMPLEMENTED PROPERLY]");
		// Status 0xE0 | channel is MIDI pitch bend; the value goes in the first data byte, with 0
		// in the second.
		int code = 0xE0 | selChannel;
		addEvent(new Object[] {0, "channel", code, (byte)type, (byte)0});
		next = offset + 2;
	}
	
	private static void portaRange(int offset) {
		int type = dataParser.getInt(edata, offset + 1, 1);
		msg(hex(offset, 2) + " - 0xC5 - Portamento Range - " + hex(type, 1));
		int code = 0xB0 | selChannel;
		// Controllers 100 and 101 set to 0 select MIDI registered parameter 0, pitch bend
		// sensitivity, which controller 6 then sets to the value. All three share one time, and
		// addEvent keeps equal times in insertion order, so they stay in this order.
		addEvent(new Object[] {0, "channel", code, (byte)100, (byte)0});
		addEvent(new Object[] {0, "channel", code, (byte)101, (byte)0});
		addEvent(new Object[] {0, "channel", code, (byte)6, (byte)type});
		
		next = offset + 2;
	}
	
	private static void priority(int offset) {
		int type = dataParser.getInt(edata, offset + 1, 1);
		// needs research!!!
		msg(hex(offset, 2) + " - 0xC6 - Priority - " + hex(type, 1) + " - [NOT IMPLEMENTED]");
		// No event is emitted; the walk just steps past the one operand byte.
		next = offset + 2;
	}
	
	private static void setPhonie(int offset) {
		int type = dataParser.getInt(edata, offset + 1, 1) & 0x7F;
		String msg = "Polyphone";
		if (type == 1) {msg = "Monophone";}
		msg(hex(offset, 2) + " - 0xC7 - Set Mono/Poly - " + msg);
		// Index 0 gives controller 127 (MIDI poly mode on) and index 1 gives 126 (mono mode on);
		// any other value throws ArrayIndexOutOfBoundsException at flag[type].
		byte[] flag = new byte[] {127, 126};
		int code = 0xB0 | selChannel;
		addEvent(new Object[] {0, "channel", code, flag[type], (byte)0});
		next = offset + 2;
	}
	
	private static void vibratoDepth(int offset) {
		int type = dataParser.getInt(edata, offset + 1, 1);
		msg(hex(offset, 2) + " - 0xCA - Vibrato Depth - " + hex(type, 1));
		int code = 0xB0 | selChannel;
		// Controller 1 is the MIDI modulation controller.
		addEvent(new Object[] {0, "channel", code, (byte)1, (byte)type});
		next = offset + 2;
	}
	
	private static void callReturn(int offset) {
		msg(hex(offset, 2) + " - 0xFD - Return from Call");
		// The saved address is cleared after use, so a second return without a call ends the walk.
		offset = callOffset;
		callOffset = -1;
		next = offset;
	}
	
	/**
	 * Each set bit of the 16-bit mask marks a used track. For each one, an event slot is pushed,
	 * channel and time are reset, and a nested walk starts at the used-th five-byte 0x93 command
	 * after this three-byte command. Example: mask 0x0009 at 0x00 opens tracks at 0x03 and 0x08,
	 * on channels 0 and 1.
	 */
	private static void trackDesc(int offset) {
		int desc = dataParser.getInt(edata, offset + 1, 2);
		msg(hex(offset, 2) + " - 0xFE - Track Description - " + hex(desc, 2));
		
		int used = 0;
		DATA.data = new Object[0];
		for (int i = 0; i < 16; i++) {
			msg(" --> Track #" + i + ": " + ((desc >> i) & 0x1));
			if (((desc >> i) & 0x1) == 1) {
				DATA.data = (Object[])dataParser.push(DATA.data, new Object[0]);
				selChannel = used;
				time = 0;
				COMMAND(offset + 3 + used * 5);
				// Status 255 with 47 is the MIDI end-of-track meta event, stamped at the track's
				// final time by addEvent.
				addEvent(new Object[] {0, "stat", 255, (byte)47, (byte)0});
				used++;
			}
		}
		
		msg("Number of Used Tracks: " + used);
	}
	
	/**
	 * Sets no next, so the walk of the current track stops here.
	 */
	private static void endTrack(int offset) {
		msg(hex(offset, 2) + " - 0xFF - End of Track ");
	}
	
	private static void addEvent(Object[] event) {
		// The slot must already exist, so events can only be added after trackDesc has pushed the
		// track. An event is stamped with its time in the track, and a note's end may come after
		// events added later, so each goes after those of its time or earlier.
		event[0] = time + (Integer)event[0];
		// Events are {time, kind, status, data1, data2}; the first element is rewritten in place
		// to the absolute time.
		Object[] track = (Object[])DATA.data[selChannel];
		if (track == null) {
			DATA.data[selChannel] = new Object[] {event};
		} else {
			Object[] temp = new Object[track.length + 1];
			// Scans back from the end past later events; for example, times 0, 48, 96 and a new 48
			// stop at index 2, after the existing 48.
			int at = track.length;
			while (at > 0 && (Integer)((Object[])track[at - 1])[0] > (Integer)event[0]) at--;
			System.arraycopy(track, 0, temp, 0, at);
			temp[at] = event;
			System.arraycopy(track, at, temp, at + 1, track.length - at);
			DATA.data[selChannel] = temp;
		}
	}
	
	/**
	 * Command bytes from DATA.startOffset onward; every offset passed to the handlers indexes into
	 * this array.
	 */
	private static byte[] edata;
}
