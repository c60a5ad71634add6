/*
 * Parses a BTX0 texture file. READ reads the fixed 0x14-byte header into the static HEADER fields
 * and, when the magic matches, hands the bytes from the header's data offset to TEX0. TEX0 decodes
 * the section header, then calls OBJECT twice: once for the texture info list and once for the
 * palette info list. OBJECT leaves its results in the static INFO fields, so each list must be
 * copied out before the next OBJECT call overwrites them. Each texture's packed parameter word
 * gives its size and pixel format, and these set how many bytes are cut from the data block.
 */
package formats;

import common.dataParser;

public class nds_btx0 {


    // -------------- Debug and Parsing Tools --------------
    private static dataParser parser;
    private static filePath filePathHelper;
    private static String line = "-----------------------------------";
    /**
     * msg prints only while this is true, and it is false here, so parsing runs silently.
     */
    private static boolean debug = false; // will print infomation if true
    private static void msg(Object data)
    {
        if(debug){
            System.out.println(data+"");
        }
    }
    /**
     * Prefixes 0x to the parser's hex text of data and passes size through to toHex unchanged.
     */
    private static String hex(Object data, int size)
    {
        return "0x"+parser.toHex(data,size);
    }
    /**
     * Passes size and a single space to the parser's toDigits; used in the texture debug line for
     * the size and format-name columns.
     */
    private static String num(Object data, int size)
    {
        return parser.toDigits(data,size," ");
    }

    /**
     * Holds the values from the most recent READ; the fields are static, so each call replaces the
     * previous file's values.
     */
    public static class HEADER {
        static String magic;			// "BTX0"
        static int constant;
        static int fileSize;			// whole file size
        static int headerSize;
        static int numSections;
        static int modelOffset;			// Offset to 'MDL0' Section
        static int textureOffset;		// Offset to 'TEX0' Section
    }

    /**
     * Holds the output of the most recent OBJECT call: one unknown word, one raw entry and one
     * name per item, all sharing the same index.
     */
    public static class INFO {
        static int[] unknown;
        static byte[][] data;
        static String[] names;
    }
    // -------------- READ --------------

    public static Object[] READ(String[] path){

        // Read Header
        byte[] data = filePathHelper.readPath(path,0,0x14);
        // Only a 0x14-byte prefix is read here; the offset at byte 16, where the TEX0 section
        // starts, is kept in a local rather than in HEADER.
        HEADER.magic = parser.getString(data,0,4);
        HEADER.constant = parser.getInt(data,4,4);
        HEADER.fileSize = parser.getInt(data,8,4);
        HEADER.headerSize = parser.getInt(data,12,2);
        HEADER.numSections = parser.getInt(data,14,2);
        int dataOffset = parser.getInt(data,16,4);

        msg(line);
        msg("Magic: "+HEADER.magic);
        msg("Constant: "+hex(HEADER.constant,4));
        msg("File Size: "+HEADER.fileSize);
        msg("Header Size: "+HEADER.headerSize);
        msg("Number of Sections: "+HEADER.numSections);
        msg("Data Offset: "+dataOffset);
        msg(line);

        // Read Sections
        if(HEADER.magic.equals("BTX0")){
            // TEX0 takes all its offsets relative to the first byte it is given, so the read must
            // begin at dataOffset.
            return new Object[]{
                    path,
                    "TEXTURE,BTX0",
                    TEX0(filePathHelper.readPath(path,dataOffset,0)), // Texture data array
            };
        }


        // Any other magic gives null instead of a result array, so callers must check for it.
        return null;
    }

    public static Object[] TEX0(byte[] data)
    {
        String magic = parser.getString(data,0,4);
        int sectionSize = parser.getInt(data,4,4);
        int padding = parser.getInt(data,8,4);
        // The size fields at bytes 12, 28 and 48 count 8-byte units, hence the shift by 3: a
        // stored 0x40 means 0x200 bytes.
        int dataSize = parser.getInt(data,12,2) << 3;
        int headerSize = parser.getInt(data,14,2);
        int padding2 = parser.getInt(data,16,4);
        int dataOffset = parser.getInt(data,20,4);
        int padding3 = parser.getInt(data,24,4);
        int compSize = parser.getInt(data,28,2) << 3;
        int infoOffset = parser.getInt(data,30,2);
        int padding4 = parser.getInt(data,32,4);
        int compOffset = parser.getInt(data,36,4);
        int compExtraOffset = parser.getInt(data,40,4);
        int padding5 = parser.getInt(data,44,4);
        int palSize = parser.getInt(data,48,2) << 3;
        int unknown = parser.getInt(data,50,2);
        int palInfoOffset = parser.getInt(data,52,4);
        int palDataOffset = parser.getInt(data,56,4);

        msg("Magic: "+magic);
        msg("Section Size: "+sectionSize);
        msg("Padding 1:                     "+padding);
        msg("Texture Data Size:             "+hex(dataSize,2));
        msg("Header Size:                   "+hex(headerSize,2));
        msg("Padding 2:                     "+padding2);
        msg("Texture Data Offset:           "+hex(dataOffset,2));
        msg("Padding 3:                     "+padding3);
        msg("Compressed Texture Size:       "+hex(compSize,2));
        msg("Texture Info Offset:           "+hex(infoOffset,2));
        msg("Padding 4:                     "+padding4);
        msg("Compressed Data Offset:        "+hex(compOffset,2));
        msg("Compressed Extra Data Offset:  "+hex(compExtraOffset,2));
        msg("Padding 5:                     "+padding5);
        msg("Palette Data Size:             "+hex(palSize,2));
        msg("Unknown:                       "+hex(unknown,2));
        msg("Palette Info Offset:           "+hex(palInfoOffset,2));
        msg("Palette Data Offset:           "+hex(palDataOffset,2));
        msg(line);

        // The texture names and entries must be taken out of INFO here, because the palette call
        // to OBJECT further down replaces them.
        nds_btx0.OBJECT(data,infoOffset);
        String[] textureNames = nds_btx0.INFO.names;

        Object[][] textureData = new Object[nds_btx0.INFO.data.length][];
        // Read Texture Data
        for(int i = 0; i < nds_btx0.INFO.data.length; i++){
            byte[] idata = nds_btx0.INFO.data[i];
            // The entry's first half-word is the texture's offset in 8-byte units, relative to the
            // texture block or, for format 5, to the compressed block.
            int offset = parser.getInt(idata,0,2) << 3;
            int param = parser.getInt(idata,2,2);
            int extra = parser.getInt(idata,4,4);

            int param1 = (param) & 0xF; //palette size
            // Width and height are 8 shifted left by a 3-bit field, so each ranges from 8 to 1024;
            // a field value of 3 gives 64.
            int width = 0x8 << ((param >> 4) & 7); // tex width
            int height = 0x8 << ((param >> 7) & 7); //tex height
            // The 3-bit format value indexes both formats and depthSize, and each of those arrays
            // has exactly 8 entries.
            int format = ((param >> 10) & 7); // pixel format
            int id = (param >> 12) & 1;
            int param2 = (param >> 13) & 2;
            int extra1 = extra & 0x7FF; // palette number;
            int extra2 = (extra >> 11) & 0x7FF; // palette number (2)
            int extra3 = (extra >> 22) & 0x3FF; // texture coord

            String[] formats = new String[] {"NONE","A3I5","2BPP","4BPP","8BPP","COMP4","A5I3","16BPP"};
            int[] depthSize = new int[] {0,8,2,4,8,2,8,16};
            // bitDepth is bits per pixel; format 0 (NONE) has depth 0, which gives a zero-length
            // texture.
            int bitDepth = depthSize[format];
            // For example, a 64x32 4BPP texture needs 64*32*4/8 = 1024 bytes.
            int texSize = (width * height) * bitDepth / 8;

            // Get image data
            byte[] gfxData = parser.getBytes(data,dataOffset+offset,texSize);
            byte[] extraData = new byte[0];
            if(format == 5){ // if compressed fomrat
                // Format 5 (COMP4) reads its texels from the compressed block instead, plus a
                // second part half as long from the extra block at half the offset: offset 0x100
                // with texSize 0x200 reads 0x100 extra bytes at compExtraOffset+0x80.
                gfxData = parser.getBytes(data,compOffset+offset,texSize);
                extraData = parser.getBytes(data,compExtraOffset+(offset/2),texSize/2);
            }
            // Merge arrays if needed
            byte[] infoData = new byte[gfxData.length+extraData.length];
            // Texel bytes come first and any extra bytes follow, so for formats other than 5
            // infoData is just a copy of gfxData.
            System.arraycopy(gfxData,0,infoData,0,gfxData.length);
            System.arraycopy(extraData,0,infoData,gfxData.length,extraData.length);

            // Each texture result is a triple of raw bytes, an encoding pair whose second item
            // names the BGR555 colour format, and the width and height.
            textureData[i] = new Object[]{
                    infoData, // [0] Image Data
                    new String[]{formats[format],"BGR555"}, // [1] Image Encoding
                    new int[]{width,height} // [2] Image Size
            };

            msg(" --> Offset: "+hex(offset,2)+" | Data Size: "+hex(texSize,2)
                    +" | Param1: "+param1
                    +" | Size ["+num(width,3)+"x"+num(height,3)+"]"
                    +" | Format: "+format+" - "+num(formats[format],5)
                    +" | ID: "+id+" | Param2: "+param2+" | Extra1: "+extra1+" | Extra2: "+extra2
                    +" | Extra3: "+extra3);
        }
        msg(line);

        // This second OBJECT call, for palettes, replaces INFO; the texture data has already been
        // taken from it.
        nds_btx0.OBJECT(data,palInfoOffset);
        String[] paletteNames = nds_btx0.INFO.names;

        Object[][] paletteData = new Object[nds_btx0.INFO.data.length][];
        // Read Palette Data
        for(int i = 0; i < nds_btx0.INFO.data.length; i++){
            byte[] idata = nds_btx0.INFO.data[i];
            // As with textures, the palette offset is stored in 8-byte units.
            int offset = parser.getInt(idata,0,2) << 3;
            int param = parser.getInt(idata,2,2);

            // Each palette is read from its offset up to palSize, so the length shrinks as the
            // offset grows: with palSize 0x200 and offset 0x40 it reads 0x1C0 bytes.
            byte[] palData = parser.getBytes(data,palDataOffset+offset,palSize-offset);
            paletteData[i] = new Object[]{
                palData, // [0] Palette Data
                "BGR555", // [1] Palette Depth
                };

            msg(" --> Offset: "+hex(offset,2)+" | Params: "+parser.toBin(param,2));
        }


        // The result order is texture arrays, texture names, palette arrays, palette names, and
        // the two names arrays line up by index with their data arrays.
        return new Object[]{
                textureData,
                textureNames,

                paletteData,
                paletteNames,
        };
    }


    // -------------- shared functions --------------

    private static void OBJECT(byte[] data, int offset)
    {
        // Info list layout: a 12-byte header holding the item count and sizes, then one 4-byte
        // word per item, then a 4-byte header giving the entry size, then the entries, then
        // 16-byte names.
        int dummy = parser.getInt(data,offset+0,1);
        // The count is a single byte, so a list holds at most 255 items.
        int numData = parser.getInt(data,offset+1,1);
        int dataSectionSize = parser.getInt(data,offset+2,2);

        int unknownSize = parser.getInt(data,offset+4,2);
        int unknownSectionSize = parser.getInt(data,offset+6,2);
        int unknownConstant = parser.getInt(data,offset+8,4);

        offset = offset + 12;
        int[] unknown = new int[numData];
        byte[][] infoData = new byte[numData][];
        String[] name = new String[numData];
        int unknownOffset = offset;
        // Data block: entry size, block size, then the entries
        int dataOffset = unknownOffset+(numData*4);
        // dataSize is each entry's length in bytes; the texture loop reads the first 8 bytes of
        // each entry and the palette loop the first 4.
        int dataSize = parser.getInt(data,dataOffset,2);
        int infoSectionSize = parser.getInt(data,dataOffset+2,2);
        dataOffset = dataOffset+4;
        // The names follow the entries: 3 entries of 8 bytes starting at 0x20 put the names at
        // 0x38.
        int textOffset = dataOffset+(numData*dataSize);
        for(int i = 0; i < numData; i++){
            // Each Unknown variable is 4 bytes?
            unknown[i] = parser.getInt(data,unknownOffset+(i*4),4);
            infoData[i] = parser.getBytes(data,dataOffset+i*dataSize,dataSize);
            // Each name is a fixed 16-byte field, so name i sits at textOffset+16*i.
            name[i] = parser.getString(data,textOffset+(i*16),16);
            msg(" --> Unknown: "+hex(unknown[i],4)+" | Data: "+parser.readHex(infoData[i],0,0)+" | Name: "+name[i]);
        }
        msg(line);

        // INFO is replaced wholesale on every call, so callers must read it before calling OBJECT
        // again.
        nds_btx0.INFO.unknown = unknown;
        nds_btx0.INFO.data = infoData;
        nds_btx0.INFO.names = name;

    }

}
