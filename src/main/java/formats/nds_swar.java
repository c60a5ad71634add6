/*
 * Reads a sound archive of waves. READ parses the 16-byte header into the static HEADER fields and
 * calls DATA only when the magic is "SWAR". DATA must run after READ because it finds the data
 * section's start from HEADER.headerSize. DATA reads the wave count and the table of wave offsets,
 * then hands each offset to WAVE, which decodes one wave header into a type name, an AudioFormat,
 * the sample data's offset and its sizes. The per-wave results collect in DATA.data, which READ
 * returns with the path and the "SAMPLE,SWAR" tag; any other magic gives null.
 */
package formats;

import common.dataParser;

import javax.sound.sampled.AudioFormat;

/*
 Interpreter for Nintendo DS Sound Archive Waves
 */
public class nds_swar 
{
    private static dataParser pa;
    private static filePath fp;
    private static nds NDS;

    private static String line = "-----------------------------------";

    /**
     * Debug output is off, so msg prints nothing and the strings built for it are only assembled.
     */
    private static boolean debug = false;
    private static void msg(Object data)
    {
        if(debug)System.out.println(data + "");
    }   
    
    //convert data to hex string with 0x prefix
    private static String hex(Object data, int size)
    {
        return "0x" + pa.toHex(data, size);
    }
    
    /**
     * The header fields are static, so each READ overwrites the values left by the previous file.
     */
    public static class HEADER
    {
        static String magic;
        static int constant;
        static int fileSize;
        static int headerSize;
        static int numSections;
    }
    
    public static class DATA
    {
        static String magic;
        static int sectionSize;
        static Object[] data;
    }
    
    /* 
     * MAIN READ FUNCTION
     */
    public static Object[] READ(String path[])
    {
        //read file data as bytearray
        byte data[] = fp.readPath(path, 0, 16);
        //parse bytearray with dataparser
        HEADER.magic = pa.getString(data, 0x00, 4);
        HEADER.constant = pa.getInt(data, 0x04, 4);
        HEADER.fileSize = pa.getInt(data, 0x08,4);
        HEADER.headerSize = pa.getInt(data, 0x0C,2);
        HEADER.numSections = pa.getInt(data, 0x0E,2);

        
        msg(line);
        msg("Magic: "+HEADER.magic);
        msg("Constant: "+hex(HEADER.constant, 4));
        msg("File Size: "+HEADER.fileSize);
        msg("Header Size: "+HEADER.headerSize);
        msg("Number of Sections: "+HEADER.numSections);
        msg(line);
        
        if (HEADER.magic.equals("SWAR"))
        {
            DATA(path);
            return new Object[]{path, "SAMPLE,SWAR", DATA.data};

        }
        
        return null;
    }

    private static void DATA(String path[])
    {
        byte data[] = fp.readPath(path, 0,0);
        // The data section begins right after the file header, so its fields are read relative to
        // headerSize.
        int offset = HEADER.headerSize;
        DATA.magic = pa.getString(data, 0x00 + offset, 4);
        DATA.sectionSize = pa.getInt(data, 0x04 + offset,4);
        // The wave count sits 0x28 bytes into the data section, directly before the offset table
        // at 0x2C.
        int numWaves = pa.getInt(data, 0x28 + offset,4);
        //each wave offset takes 4 bytes, so the table cannot hold more entries than the file has room for
        int maxWaves = Math.max(0, (data.length - (0x2C + offset)) / 0x04);
        // Negative counts become zero and large ones are cut to maxWaves. For example, a
        // 0x100-byte file with headerSize 0x10 allows (0x100 - 0x3C) / 4 = 49 entries, so a stored
        // count of 500 reads 49 waves.
        numWaves = Math.min(Math.max(numWaves, 0), maxWaves);
                
        msg("Magic: "+DATA.magic);
        msg("Section Size: "+DATA.sectionSize);
        msg("Number of Waves: "+numWaves);
        msg(line);
        
        DATA.data = new Object[numWaves];
        for (int i = 0; i < numWaves; i++)
        {
            //wave offsets start at 0x2C and are in 4 byte intervals
            int waveOffset = pa.getInt(data, 0x2C + (i*0x04) + offset,4);
            // The field msg is reset here, WAVE appends to it, and it is printed afterwards, so
            // each wave gives one line.
            msg = "Wave Offset: "+hex(waveOffset, 3);
            DATA.data[i] = WAVE(data, waveOffset);
            msg(msg);           
        }
    }
    /**
     * Shared between DATA and WAVE: WAVE appends to it and relies on DATA having just set its
     * start.
     */
    private static String msg;

    /**
     * The wave header's fields are read relative to the offset from the table, which indexes the
     * whole file's bytes.
     */
    private static Object[] WAVE(byte data[], int offset)
    {
        int waveType = pa.getInt(data, offset + 0x00, 1);
        int loop = pa.getInt(data, offset + 0x01, 1);   
        int sampleRate = pa.getInt(data, offset + 0x02, 2);
        int sampleTime = pa.getInt(data, offset + 0x04, 2);
        int loopOffset = pa.getInt(data, offset + 0x06, 2);     
        int loopSize = pa.getInt(data, offset + 0x08, 4);
                
        String type = "PCM";
        // Any type value other than 1 or 2 keeps the label PCM.
        if(waveType == 1)type = "PCM16";
        if(waveType == 2)type = "ADPCM";
        
        // The samples before the loop offset and the loop itself, in 4-byte words, looping or not.
        int dataSize = (loopOffset + loopSize) * 0x4;
        int loopStart = loopOffset;
        if (loop == 1)
        {
            loopStart = 0;
        }
        
        msg += (" | Type: "+type);
        msg += (" | Loop: "+loop);
        msg += (" | Sample Rate: "+sampleRate);
        msg += (" | Sample Time: "+hex(sampleTime, 2));
        msg += (" | Loop Offset: "+hex(loopOffset, 2));
        msg += (" | Loop Size: "+hex(loopSize, 2));
        msg += (" | Data Size: "+dataSize+" bytes");

        int sampleSize = 8;
        // Types 1 and 2 both give 16-bit samples; only type 0 stays at 8 bits.
        if(waveType > 0)sampleSize = 16;
        
        // The format is mono, signed and little-endian with one frame per sample, so the frame
        // size is 1 or 2 bytes and the frame rate equals the sample rate.
        AudioFormat format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
                                        sampleRate,sampleSize,1,sampleSize/8,sampleRate, false);

        // The wave header covers 0x0C bytes, from the type byte to the end of the 4-byte loop
        // size, and the samples follow it.
        int dataOffset = offset + 0xC;
        
        // For example, loopOffset 0x10 and loopSize 0x20 give 0x30 * 4 = 192 bytes, and the last
        // element is 192 / 4 = 48 words.
        return new Object[]{type, format, dataOffset, dataSize, dataSize/4};
    }

}
