/*
 * Parses a Standard MIDI File into nested Object arrays. READ reads the whole file and fills the
 * static HEADER fields from its first 14 bytes. It then walks the track chunks by their 8-byte
 * magic-and-size prefix and stores each chunk's payload in TRACK.data. For each track it calls
 * parseTrack, which decodes the events in order and hands each one to addEvent to append to
 * TRACK.tracks. All state is held in static fields, so each READ call overwrites the previous
 * file's header and tracks.
 */
package formats;

import common.dataParser;

public class midi {

    private static dataParser pa;
    private static filePath fp;
    
    private static String line = "-----------------------------------";
    
    private static boolean debug = false;
    
    /**
     * Prints only when debug is true; it is false here, so every msg call in this class is silent.
     */
    private static void msg(Object data) {
        if (debug) System.out.println(data + "");
    }
    
    private static String hex(Object data, int size) {
        return "0x" + pa.toHex(data, size);
    }
    
    public static class HEADER {
        static String magic;
        static int headerSize;
        static int fileFormat;
        static int numTracks;
        static int numDelta;
    }
    
    public static class TRACK {
        static byte [][] data;
        static Object [] tracks;
    }
    
    /**
     * Returns null when the header magic is not "MThd". Otherwise it returns {path, type string,
     * {format, division}, tracks}, where each track is an Object[] of events.
     */
    public static Object[] READ(String[] path) {
        byte[] data = fp.readPath(path, 0, 0);
        
        HEADER.magic = pa.getString(data, 0, 4);
        HEADER.headerSize = pa.getInt(data, 4, 4);
        HEADER.fileFormat = pa.getInt(data, 8, 2);
        HEADER.numTracks = pa.getInt(data, 10, 2);
        HEADER.numDelta = pa.getInt(data, 12, 2);
        
        msg(line);
        msg("Magic: " + HEADER.magic);
        msg("Header Size: " + HEADER.headerSize);
        msg("File Format: " + HEADER.fileFormat);
        msg("Number of Tracks: " + HEADER.numTracks);
        msg("Playback Rate: " + HEADER.numDelta);
        msg(line);
        
        // HEADER has already been overwritten by this point, so after a rejected file it holds
        // that file's values.
        if (!HEADER.magic.equals("MThd")) return null;
        
        // The header chunk is an 8-byte magic and size followed by headerSize bytes, so the first
        // track chunk starts at headerSize + 8. For the usual size of 6 that is offset 14.
        int pos = HEADER.headerSize + 8;
        int count = 0;
        
        TRACK.data = new byte[HEADER.numTracks][];
        TRACK.tracks = new Object[HEADER.numTracks];
        
        // Stops at the end of the data or at the declared track count, whichever comes first. If
        // the file holds fewer chunks than declared, the remaining TRACK.tracks slots stay null.
        while (pos < data.length && count < HEADER.numTracks) {
            String magic = pa.getString(data, pos, 4);
            int dataSize = pa.getInt(data, pos+4, 4);
            msg("Magic: " + magic + " | Track Size: " + dataSize);
            
            // Re-reads the chunk payload from the path, skipping its 8-byte header; parseTrack
            // then reads it from TRACK.data by index.
            TRACK.data[count] = fp.readPath(path, pos+8, dataSize);
            parseTrack(count);
            
            pos += dataSize + 8;
            count += 1;
        }
        
        msg(line);
        
        return new Object[]{path, "MIDI,MIDI", new int[]{HEADER.fileFormat, HEADER.numDelta}, TRACK.tracks};
    }
    
    /**
     * Each pass reads a delta time, a status byte and a body. It then advances gpos by the bytes
     * consumed so far (cmdSize) plus the body length.
     */
    private static void parseTrack(int trackNum) {
        byte [] data = TRACK.data[trackNum];
        int gpos = 0;
        // Starts each track as an empty array so that addEvent can grow it.
        TRACK.tracks[trackNum] = new Object[]{};
        
        int pdelta = 0;
        int status = 0;
        
        while (gpos < data.length) {
            int pos = gpos;
            String msg = hex(pos, 2);
            
            int length = 1;
            boolean end = false;
            byte [] deltaData = new byte[4];
            int delta = 0;
            int dsize = 0;
            
            // variable-length delta time, accumulated into an absolute time
            while (!end && dsize < deltaData.length) {
                // A clear high bit marks the last byte of the delta; at most four bytes are read.
                if ((data[pos] & 0x80) == 0) { end = true; }
                deltaData[dsize++] = data[pos++];
            }
            
            for (int i = 0; i < dsize; i++) {
                // The last byte read is the least significant. For example, bytes 0x81 0x00 give
                // 0x00 at i=0 and (0x01 << 7) = 128 at i=1.
                delta |= ((deltaData[dsize - i - 1]) & 0x7F) << (7 * i);
            }
            // Delta times are relative to the previous event, so adding pdelta turns them into
            // absolute ticks that run across the whole track.
            delta += pdelta;
            pdelta = delta;
            
            int code = pa.getInt(data, pos++, 1);
            // Running status: a data byte where the status should be repeats the last channel
            // status.
            if (code < 0x80) { code = status; pos--; }
            msg += " | Delta: " + hex(delta, 2) + " | Code: " + hex(code, 1);
            Object [] event = null;
            
            // For channel messages the high nibble is the command and the low nibble is the
            // channel (0–15); length is the number of data bytes after the status.
            if (code >= 0x80 && code <= 0xEF) {
                int cmd = (code >> 4) & 0x0F;
                int channel = code & 0x0F;
                status = code;
                msg += " | Channel: " + channel;

                switch (cmd) {
                // Send Data on Channel
                case 0x8:
                    msg += " | Note Off";
                    length = 2;
                    break;
                case 0x9:
                    msg += " | Note On";
                    length = 2;
                    break;
                case 0xA:
                    msg += " | Key After-Touch";
                    length = 2;
                    break;
                case 0xB:
                    msg += " | Control Change - " + hex((byte)(data[pos] & 0x7F), 1) + " - " + hex((byte)(data[pos+1] & 0x7F), 1);
                    length = 2;
                    break;
                case 0xC:
                    msg += " | Program Change";
                    length = 1;
                    break;
                case 0xD:
                    msg += " | Channel After-Touch";
                    length = 1;
                    break;
                case 0xE:
                    msg += " | Pitch Wheel Change";
                    length = 2;
                    break;
                }
                // The event layout is {absolute tick, "channel", status, data1, data2}, with both
                // data bytes masked to 7 bits.
                event = new Object[]{delta, "channel", code, (byte)(data[pos] & 0x7F), (byte)(data[pos + 1] & 0x7F)};
            }
            else if (code == 0xFF) {
                // A meta event is 0xFF, then a type byte, then a variable-length size, then the
                // payload. Setting length to size makes gpos skip the payload.
                int cmd = pa.getInt(data, pos++, 1);
                // The size is a variable-length number, 7 bits a byte, most significant first.
                int size = 0;
                // For example, size bytes 0x83 0x01 give 3 after the first byte; the loop
                // continues because the high bit is set, then gives (3 << 7) | 1 = 385.
                do { size = (size << 7) | (data[pos] & 0x7F); } while ((data[pos++] & 0x80) != 0);
                length = size;
                
                event = new Object[]{delta, "meta", cmd, pa.getBytes(data, pos, size), size};
            }
            else if (code == 0xF0 || code == 0xF7) {
                msg += " | System Exclusive";
                int size = 0;
                do { size = (size << 7) | (data[pos] & 0x7F); } while ((data[pos++] & 0x80) != 0);
                length = size;
                
                // Sysex uses the same variable-length size as meta events; the event is stored as
                // {tick, "sys", status, payload, size}.
                event = new Object[]{delta, "sys", code, pa.getBytes(data, pos, size), size};
            }
            else if (code == 0xF8) {
                // These status bytes carry no payload, so the event stores only the tick and the
                // code.
                event = new Object[]{delta, "stat", code};
            }
            else if (code == 0xFA) {
                event = new Object[]{delta, "stat", code};
            }
            else if (code == 0xFB) {
                event = new Object[]{delta, "stat", code};
            }
            else if (code == 0xFC) {
                event = new Object[]{delta, "stat", code};
            }
            else {
                msg += " | Unknown Command: " + hex(code, 1) + " @ " + hex(pos, 2);
                msg("Command Size: " + (pos - gpos) + " | Length: " + length + " | " + msg);
                // Moving pos to the end makes gpos pass data.length, which ends the loop. event
                // stays null, and that null is still appended as the track's last entry.
                pos = data.length;
            }
            
            int cmdSize = pos - gpos;
            // Limits debug output to the first 20 events of track 0.
            if (trackNum == 0 && ((Object[])TRACK.tracks[trackNum]).length < 20) {
                msg(msg);
            }
            
            gpos += cmdSize + length;
            
            addEvent(event, trackNum);
        }
    }
    
    /**
     * Each append copies the whole track into an array one longer, so building a track of n events
     * copies on the order of n² references.
     */
    private static void addEvent(Object[] event, int trackNum) {
        Object [] track = (Object[])TRACK.tracks[trackNum];
        
        if (track.length == 0) TRACK.tracks[trackNum] = new Object[]{event};
        else {
            Object [] temp = new Object[track.length + 1];
            System.arraycopy(track, 0, temp, 0, track.length);
            temp[temp.length-1] = event;
            
            TRACK.tracks[trackNum] = temp;
        }
    }
}
