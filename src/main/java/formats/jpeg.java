/*
 * Walks a JPEG byte stream marker by marker, logging each segment, and collects the entropy-coded
 * scan bytes for a bit-level look. UNPACK steps through the bytes and hands SOF0, DHT, DQT and SOS
 * segments to methods of the same name, which log their fields. DQT also stores its tables in
 * DATA.qtable. After the SOS segment, each following byte is copied into a buffer until the
 * end-of-image marker, and then DECODE receives that buffer.
 */
package formats;

import common.dataParser;

public class jpeg
{
    
    //=========================================================//
    //                                                         //
    //                           JPEG                          //
    //                                                         //
    //=========================================================//

    
    //===INSTANCES===//
    private static dataParser pa;
    private static filePath fp;
    private static String line = "-----------------------------------";
    private static boolean debug = true;
    
    //Debug
    private static void msg(Object data) {
        if(debug) System.out.println(data+"");
    }
    private static String hex(Object data, int size) {return "0x"+dataParser.toHex(data, size);}
    
    //========================================================//
    //                                                        //
    //                         READ                           //
    //                                                        //
    //========================================================//
    
    private static class DATA
    {
        /**
         * Each entry is {index, precision, table bytes}. UNPACK empties the array on every call.
         */
        static Object[][] qtable;
    }
    
    public static Object[] READ(String[] path)
    {
        UNPACK(filePath.readPath(path, 0, 0));
        return null;
    }
    
    public static byte[] UNPACK(byte[] data)
    {
        DATA.qtable = new Object[0][];
        boolean unpack = false, start = false, stop = false;
        String sdata = "";
        // hdata is as long as the input, which no run of scan bytes can exceed. hpos counts how
        // many bytes are filled.
        byte[] hdata = new byte[data.length];
        int hpos = 0;
        
        int offset = 0;
        while(offset < data.length) {
            // size is the number of bytes this step consumes: 1 for a plain byte, 2 for a bare
            // marker, and 2 plus the segment length otherwise.
            int size = 1;
            // The byte is captured before the step advances, because unpacking copies it after
            // offset moves.
            byte value = data[offset];
            
            // Read Marker?
            if(dataParser.getInt(data, offset, 1)==0xFF)
            {
                String id="";
                int marker = dataParser.getInt(data, offset, 2);
                size++;
            
                // 0xFF00 is a stuffed byte, not a marker
                if(marker!=0xFF00) {
                    // This branch covers 0xFFD0 to 0xFFDA. A low nibble of 11 or more, as in
                    // 0xFFDB, goes to the length-carrying branch instead.
                    if((marker & 0xFFF0)==0xFFD0 && (marker & 0xF)<11) {
                        int markerLow = (marker & 0xF);
                        if(markerLow<8) id = "RST";
                        if(markerLow==8) id = "SOI";
                        if(markerLow==9) stop = true; // EOI
                        if(markerLow==10) {
                            // Only SOS in this range has a length, and the length counts its own
                            // two bytes.
                            size += dataParser.getInt(data, offset+2, 2);
                            SOS(dataParser.getBytes(data, offset+4, size-4));
                            // start only flags the scan. Copying begins on the next step, after
                            // offset has passed the whole SOS segment.
                            start = true;
                        }
                    } else {
                        // The length includes its own two bytes. For a DQT length of 67, size
                        // becomes 69 and the payload is 65 bytes: one info byte and 64 table
                        // bytes.
                        size += dataParser.getInt(data, offset+2, 2);
                        byte[] payload = dataParser.getBytes(data, offset+4, size-4);
                        
                        if(marker==0xFFC0) SOF0(payload);
                        else if(marker==0xFFC2) id = "SOF1";
                        else if(marker==0xFFC4) DHT(payload);
                        else if(marker==0xFFDB) DQT(payload);
                        else if(marker==0xFFDD) id = "DRI";
                        else if((marker & 0xFFF0)==0xFFE0) id = "APP";
                        else if(marker==0xFFFE) id = "COM";
                        else id = "UNKNOWN";
                    }
                    // Only markers given an id print this line. SOF0, DHT, DQT and SOS print their
                    // own lines.
                    if(id.length()>0) msg(hex(offset,2)+" | Size: "+hex(size,2)+" | Marker: "+hex(marker,2)+" - "+id);
                    msg(line);
                }
            }
            
            // Scan Data Stop
            if(stop) {
                // This check comes before offset advances and before copying, so the end-of-image
                // bytes are never added to the scan data.
                msg("Stopped Reading At: "+hex(offset,2));
                msg("Huffman Data Size: "+hpos);
                DECODE(dataParser.getBytes(hdata, 0, hpos));
                unpack = false;
                stop = false;
            }
            
            // For a stuffed 0xFF00, size is 2, so the FF is kept as value and the 00 is skipped.
            // This removes the stuffing from hdata.
            offset += size;
            
            // Scan Data
            if(unpack) {
                hdata[hpos] = value;
                hpos++;
            }
            
            // Scan Data Start
            if(start) {
                // Copying starts here, so the first stored byte is the first byte after the SOS
                // segment.
                msg("Start Reading At: "+hex(offset,2));
                unpack = true;
                start = false;
            }
            
        }
        return null;
    }
    
    /**
     * Reads every table in one DQT segment. Each table is one info byte followed by its entries.
     */
    private static void DQT(byte[] data) {
        int offset = 0;
        msg("DQT | Size: "+data.length);
        while(offset<data.length) {
            int info = dataParser.getInt(data, offset, 1);
            // For example, an info byte of 0x01 gives index 1 and precision 0, so 64 bytes are
            // read and offset moves by 65.
            int index = info & 0xF;
            int precision = (info>>4) & 0xF;
            // A table of 16-bit precision takes two bytes an entry.
            int length = precision == 0 ? 64 : 128;
            byte[] table = dataParser.getBytes(data, offset+1, length);
            offset += 1+length;
            DATA.qtable = pushObj2(DATA.qtable, new Object[] {index, precision, table});
            msg(" --> Index: "+index+" | Precision: "+precision);
        }
    }
    
    /**
     * Each DHT table has one index byte and 16 code-length counts, followed by as many symbol
     * bytes as the counts add up to. For counts that add up to 12, offset moves by 17+12 = 29.
     */
    private static void DHT(byte[] data) {
        int offset = 0;
        msg("DHT | Size: "+data.length);
        while(offset<data.length) {
            int index = dataParser.getInt(data, offset, 1);
            int size = 0;
            for(int i=0;i<16;i++) {
                int bits = dataParser.getInt(data, offset+1+i, 1);
                size += bits;
            }
            byte[] table = dataParser.getBytes(data, offset+17, size);
            offset += 17+size;
            msg(" --> Index: "+index+" | Size: "+size);
        }
    }
    
    /**
     * Logs the frame header: precision, then height at 1 and width at 3, then a component count
     * followed by 3 bytes per component. A factors byte of 0x22 gives H 2 and V 2.
     */
    private static void SOF0(byte[] data) {
        int precision = dataParser.getInt(data, 0, 1);
        int y = dataParser.getInt(data, 1, 2);
        int x = dataParser.getInt(data, 3, 2);
        int num = dataParser.getInt(data, 5, 1);
        
        msg("SOF0 | Size: "+data.length+" | Precision: "+precision+" | X: "+x+" Y: "+y+" | Count: "+num);
        for(int i=0;i<num;i++) {
            int id = dataParser.getInt(data, 6+(i*3), 1);
            int factors = dataParser.getInt(data, 7+(i*3), 1);
            int h = (factors>>4) & 0xF;
            int v = factors & 0xF;
            int quant = dataParser.getInt(data, 8+(i*3), 1);
            msg(" --> ID: "+id+" | H: "+h+" V: "+v+" | Quantization Index: "+quant);
        }
    }
    
    /**
     * The component list holds 2 bytes per component, so the three fields after it start at
     * 1+num*2. With 3 components, SS is at byte 7.
     */
    private static void SOS(byte[] data) {
        int num = dataParser.getInt(data, 0, 1);
        int ss = dataParser.getInt(data, 1+(num*2), 1);
        int se = dataParser.getInt(data, 2+(num*2), 1);
        int approx = dataParser.getInt(data, 3+(num*2), 1);
        msg("SOS | Size: "+data.length+" | Count: "+num+" | SS: "+ss+" | SE: "+se+" | A: "+approx);
        for(int i=0;i<num;i++) {
            int id = dataParser.getInt(data, 1+(i*2), 1);
            int table = dataParser.getInt(data, 2+(i*2), 1);
            int dc = (table>>4) & 0xF;
            int ac = table & 0xF;
            msg(" --> ID: "+id+" | DC: "+dc+" AC: "+ac);
        }
    }
    
    /**
     * Returns a new array that is one entry longer with value at the end, or the same array when
     * value is null. Callers have to keep the returned array.
     */
    private static Object[][] pushObj2(Object[][] data, Object[] value) {
        if(value != null) {
            Object[][] temp = new Object[data.length + 1][];
            System.arraycopy(data, 0, temp, 0, data.length);
            temp[temp.length-1] = value;
            return temp;
        }
        return data;
    }
    
    
    //======== Huffman ========//
    
    private static void DECODE(byte[] huffman)
    {
        // Logs bits of the scan data. The first pass takes bit 15 of the 16-bit window at byte 0
        // as bfinal and bits 14–13 as btype, then lowers shift to 4. Later passes take the 9 bits
        // above shift from the windows at bytes 0 and 1, so the loop ends after three passes.
        int pos = 0;
        int shift = 15;
        boolean block = false;
        while(pos < 2) {
            int bits = dataParser.getInt(huffman, pos, 2);
            String msg = hex(bits,2)+" | "+dataParser.toBin(bits,2);
            if(block == false) {
                int bfinal = (bits>>shift)&1;
                int btype = (bits >> (shift-2)) & 0x3;
                shift -= 11;
                block = true;
                msg += " | Block Final: "+bfinal+" | Type: "+btype;
            }
            else {
                // 0x1ff keeps 9 bits. With shift 4, these are bits 12 to 4 of the window.
                int code = (bits >> shift) & 0x1ff;
                msg += " | Code: "+hex(code,2)+" - "+dataParser.toBin(code,1);
                pos++;
            }
            msg(msg);
        }
    }
    
}
