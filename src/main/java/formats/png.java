/*
 * Prints the structure of a PNG file to the console and returns null. READ prints the 8-byte
 * signature without testing it, then walks the chunks. Each chunk is a 4-byte length, a 4-byte
 * type, the data and a 4-byte CRC, and READ passes the type plus data to a printer chosen by type
 * name; unknown types print only their size. IDAT strips the zlib wrapper and passes the raw
 * deflate stream to deflate, which reads the block header and steps through the bits, printing
 * 9-bit windows. deflate switches the shared parser's order flag and puts it back before
 * returning.
 */
package formats;

import common.dataParser;

/*
 Interpreter for PNG files
 */
public class png 
{
    private static dataParser pa;
    private static filePath fp;

    private static String line = "-----------------------------------";


    
    /**
     * Debug is on, so every msg call prints to standard output.
     */
    private static boolean debug = true;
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
     * Formats a number through the parser's toDigits with "0" as its third argument; cHRM and pHYs
     * use it with width 5.
     */
    private static String num(Object data, int size)
    {
        return pa.toDigits(data, size, "0");
    }   
    
    /* 
     * MAIN READ FUNCTION
     */
    public static Object[] READ(String path[])
    {
        //read file data as bytearray
        byte data[] = fp.readPath(path, 0, 0);
        //parse bytearray with dataparser
        byte magic[] = pa.getBytes(data, 0, 4);
        byte extra[] = pa.getBytes(data, 4, 4);

        msg("Magic: " + pa.toString(magic) + " | " + hex(magic, 4));
        msg("Extra: " + hex(extra, 4));
        msg(line);
        
        int dataPos = 8;
        
        while(dataPos < data.length)
        {
            int size = pa.getInt(data, dataPos, 4);
            
            String smagic = pa.getString(data, dataPos+4, 4);
            // d holds the type name followed by the chunk data, size + 4 bytes, so each handler
            // reads its magic at 0 and its fields from 4.
            byte d[] = pa.getBytes(data, dataPos+4, size + 4);
            byte crc[] = pa.getBytes(data, dataPos+8 + size, 4);
                        
            if(smagic.equals("IHDR"))IHDR(d);
            else if(smagic.equals("sRGB"))sRGB(d);
            else if(smagic.equals("gAMA"))gAMA(d);
            else if(smagic.equals("cHRM"))cHRM(d);
            else if(smagic.equals("pHYs"))pHYs(d);
            else if(smagic.equals("IDAT"))IDAT(d);
            else
            {
                msg(smagic + " - Size: " + size);
            }

            // The step covers the length field, type, data and CRC: a 13-byte IHDR moves dataPos
            // from 8 to 8 + 13 + 12 = 33.
            dataPos += size + 12;
            
        }
        
        return null;
    }

    public static void IHDR(byte data[])
    {
        //parse bytearray with dataparser
        String magic = pa.getString(data, 0, 4);
        // Width and height come right after the type name; the remaining fields are single bytes
        // at 12 to 16.
        int width  = pa.getInt(data, 4, 4);
        int height  = pa.getInt(data, 8, 4);
        int bitDepth  = pa.getInt(data, 12, 1);
        int colorType  = pa.getInt(data, 13, 1);
        int comp  = pa.getInt(data, 14, 1);
        int filter  = pa.getInt(data, 15, 1);
        int interlace  = pa.getInt(data, 16, 1);
        
        String type[] = new String[] {"Greyscale", "Truecolor", "Indexed-color", "Greyscale with alpha", "Truecolor with alpha"};
        
        msg(magic + 
              " | Data Size: " + hex(data.length, 2) +
              " | Size [" + width + "x" + height + "]" + 
              " | Bit Depth: " + bitDepth +
              " | Color Type: " + colorType +
              " | Compression Method: " + comp +
              " | Filter Method: " + filter +
              " | Interlace Method: " + interlace
            );
               
    }
    public static void IDAT(byte data[])
    {
        //parse bytearray with dataparser
        String magic = pa.getString(data, 0, 4);
        // The two zlib header bytes follow the type name: CMF at 4 and FLG at 5.
        int zlib  = pa.getInt(data, 4, 1);
        int extra = pa.getInt(data, 5, 1);
        // These are the last four bytes of the chunk data, which close the zlib stream.
        int crc   = pa.getInt(data, data.length-4, 4);
        
        int compMode = (zlib & 0xF) >> 0;
        // The upper nibble of CMF is the window exponent: a value of 7 gives 256 << 7 = 32768
        // bytes.
        int window = 256 << ((zlib >> 4) & 0xF);
        
        int fcheck = (extra & 0x1F) >> 0;
        int fdict = (extra >> 5) & 1;
        // Taking two bits keeps flevel between 0 and 3, so it always indexes level.
        int flevel = (extra >> 6) & 3;
        String[] level = new String[] {"fastest", "fast", "default", "maximum"};

        msg(magic + 
              " | Data Size: " + hex(data.length, 2) +
              " | Compression Mode: " + compMode +
              " | Window Size: " + window +
              " | Flag Check: " + fcheck +
              " | Preset Dictionary: " + fdict +
              " | Compression Level: " + flevel + " (" + level[flevel] + ")" +
              " | CRC: " + hex(crc, 4)
            );
        
        // The deflate data lies between the two zlib header bytes and the four check bytes.
        deflate(pa.getBytes(data, 6, data.length-10));
    }
    /**
     * Reads the first block header of a deflate stream and traces its bits; the results are only
     * printed.
     */
    public static void deflate(byte data[])
    {
        int header = pa.getInt(data,0,1);
        // The first three bits are BFINAL and the two-bit BTYPE, where 0 means stored, 1 fixed
        // Huffman codes and 2 dynamic codes.
        int bfinal = (header >> 0) & 1;
        int btype = (header >> 1) & 3;
        
        int pos = 0;
        // shift starts at 3 because the block header has used the low three bits of the first
        // byte.
        int shift = 3;
        
        // The bits are read little-endian; the file's own order is restored at the end.
        boolean order = pa.order;
        pa.order = false;
        msg("Final: " + (bfinal==1) + " | Type: " + btype);
        if(btype == 0)
        {
            msg("No Compression");
        }
        else
        {
            if(btype != 2)
            {
                //fixed table
                huffmanTable();
            }
            
            boolean loop = true;
            while(loop)
            {
                int vdata = pa.getInt(data,pos,2);
                // Takes 9 bits starting shift bits into the 2-byte value at pos, which is enough
                // for the longest fixed code.
                int code = (vdata >> shift) & 0x1FF;
                msg("Data: " + pa.toBin(vdata,2) + " | " + hex(vdata,2) + " | Code: " + code + " | Pos: " + pos + " | Shift: " + shift);
                // Trace: pos 0 shift 3 becomes pos 1 shift 4, then pos 2 shift 5, pos 3 shift 6
                // and pos 4 shift 7; the next step reaches shift 8, which wraps to 0 with pos
                // moved to 6.
                shift++;
                pos++;
                
                if(shift == 8)
                {
                    shift = 0;
                    pos++;
                }
                // The walk ends where fewer than two bytes are left.
                if(pos+2 > data.length) loop = false;
                    
            }
        }
        pa.order = order;
    }
    /**
     * Builds the fixed Huffman code table of the deflate format. Entry n is {code, bit length} for
     * symbol n; for example, symbol 144 gets {0x190, 9} and symbol 256 gets {0x00, 7}.
     */
    public static int[][] huffmanTable()
    {
        int[][] data = new int[288][];
        
        for(int i = 0; i < 144; i++)
        {
            data[i] = new int[] {0x30 + i, 8};
        }
        for(int i = 0; i < 112; i++)
        {
            data[i + 144] = new int[] {0x190 + i, 9};
        }
        // Symbols 256 to 279 have the shortest codes, 7 bits.
        for(int i = 0; i < 24; i++)
        {
            data[i + 256] = new int[] {0x00 + i, 7};
        }
        for(int i = 0; i < 8; i++)
        {
            data[i + 280] = new int[] {0xC0 + i, 8};
        }
        
        return data;
    }
    public static void sRGB(byte data[])
    {
        String magic = pa.getString(data, 0, 4);
        int intent = pa.getInt(data ,4 ,1);
        String[] rendIntent = new String[] {"Perceptual", "Relative colorimetric", "Saturation", "Absolute colorimetric"};
        
        // intent indexes a four-entry array, so names exist for values 0 to 3.
        msg(magic + " | Data Size: " + hex(data.length, 2) + " | Rendering Intent: " + intent + " (" + rendIntent[intent] + ")");
    }
    public static void gAMA(byte data[])
    {
        String magic = pa.getString(data, 0, 4);
        // PNG stores gamma times 100000, so 45455 stands for 0.45455.
        int gama = pa.getInt(data ,4 ,4);
        
        msg(magic + " | Data Size: " + hex(data.length, 2) + " | Image Gama: " + gama);
    }
    public static void cHRM(byte data[])
    {
        String magic = pa.getString(data, 0, 4);
        // The chunk holds eight 4-byte values, x then y for the white point and for the red, green
        // and blue primaries, each scaled by 100000 as the PNG format defines.
        int whitex = pa.getInt(data, 0x04 ,4);
        int whitey = pa.getInt(data, 0x08 ,4);
        int redx   = pa.getInt(data, 0x0C ,4);
        int redy   = pa.getInt(data, 0x10 ,4);
        int greenx = pa.getInt(data, 0x14 ,4);
        int greeny = pa.getInt(data, 0x18 ,4);
        int bluex  = pa.getInt(data, 0x1C ,4);
        int bluey  = pa.getInt(data, 0x20 ,4);
        
        msg(magic + 
              " | Data Size: " + hex(data.length, 2) +
              " | White Point [" + num(whitex,5) + "," + num(whitey,5) + "]" + 
              " | Red Point [" + num(redx,5) + "," + num(redy,5) + "]" + 
              " | Green Point [" + num(greenx,5) + "," + num(greeny,5) + "]" + 
              " | Blue Point [" + num(bluex,5) + "," + num(bluey,5) + "]" 

            );
        
    }

    public static void pHYs(byte data[])
    {
        //parse bytearray with dataparser
        String magic = pa.getString(data, 0, 4);
        int ppux  = pa.getInt(data, 4, 4);
        int ppuy  = pa.getInt(data, 8, 4);
        // In PNG, unit 1 means metres and 0 means unspecified; these are the two values unitType
        // names.
        int unit  = pa.getInt(data, 12, 1);
        
        String[] unitType = new String[] {"Unknown", "Metre"};

        msg(
              magic  + 
              " | Data Size: " +  hex(data.length, 2) +
              " | Pixels Per Unit [" + num(ppux,5) + "," + num(ppuy,5) + "]" + 
              " | Unit Type: " + unit + " (" + unitType[unit] + ")"
            );
            
    }
}
