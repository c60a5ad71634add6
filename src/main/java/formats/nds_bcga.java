/*
 * Reads a BCGA tile file. It logs the 0x14-byte header, takes the rest of the file as pixel data,
 * and returns it tagged as a tile resource, or null when the magic is not BCGA.
 */
package formats;

import common.dataParser;

public class nds_bcga {
    private static dataParser parser;
    private static filePath files;
    private static nds NDS;
    private static String line = "-----------------------------------";
    private static boolean debug = false;
    private static void msg(Object msg){
        if(debug){
            System.out.println(""+msg);
        }
    }
    private static String hex(Object num, int pads){
        return "0x"+parser.toHex(num, pads);
    }

    public static class HEADER {
        static String magic;
        static int bitDepth;
        static byte[] data;
    }

    public static Object[] READ(String[] files){
        // The header fields take the first 0x14 bytes.
        byte[] bcga = nds_bcga.files.readPath(files, 0, 0x14);
        // read header
        HEADER.magic = parser.getString(bcga, 0x00, 4);
        int constant = parser.getInt(bcga, 0x04, 4);
        int paletteType = parser.getInt(bcga, 0x08, 4);
        int unknown2 = parser.getInt(bcga, 0x0c, 4);
        int constant2 = parser.getInt(bcga, 0x10, 4);
        // Bit depth is fixed at 3 instead of being read from the file, which selects the 4BPP
        // label below.
        HEADER.bitDepth = 3;
        HEADER.data = nds_bcga.files.readPath(files, 0x14, 0);
        // debug
        msg(line);
        msg("Magic: "+HEADER.magic);
        msg("Unknown: "+constant);
        msg("Palette Type: "+paletteType);
        msg("Unknown2: "+unknown2);
        msg("Unknown3: "+constant2);
        msg("Bit Depth: "+HEADER.bitDepth);
        msg(line);
        if(HEADER.magic.equals("BCGA")){
            // At 4 bits per pixel each byte holds two pixels, so length*2/64 counts 64-pixel
            // tiles; 2048 data bytes give 64 tiles.
            int[] info = new int[]{HEADER.bitDepth, 0, 64, HEADER.data.length*2/64};
            String bitDepth = "4BPP";
            if(HEADER.bitDepth == 4){
                bitDepth = "8BPP";
            }
            return new Object[]{files, "TILE,BCGA,"+bitDepth, info, HEADER.data};
        }
        return null;
    }
}
