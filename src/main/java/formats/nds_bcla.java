/*
 * Reads a BCLA palette file and returns the color data after its header, tagged as BGR555, or null
 * when the magic is not BCLA.
 */
package formats;

import common.dataParser;

public class nds_bcla {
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
        static int unknown;
        static int numColors;
        static int bitDepth;
        static byte[] data;
    }

    /**
     * The header is a 4-byte magic, a 4-byte value and a 4-byte color count. Color data is read
     * from 0x0c onward into HEADER.data, which each call overwrites.
     */
    public static Object[] READ(String[] files){
        byte[] bcla = nds_bcla.files.readPath(files, 0, 0x10);
        // read header
        HEADER.magic = parser.getString(bcla, 0x00, 4);
        HEADER.unknown = parser.getInt(bcla, 0x04, 4);
        HEADER.numColors = parser.getInt(bcla, 0x08, 4);
        HEADER.data = nds_bcla.files.readPath(files, 0x0c, 0);
        // debug
        msg(line);
        msg("Magic: "+HEADER.magic);
        msg("Unknown: "+HEADER.unknown);
        msg("Number of Colors: "+HEADER.numColors);
        msg(line);
        // return data
        if(HEADER.magic.equals("BCLA"))
            return new Object[]{files, "PAL,BCLA,BGR555", new int[]{3, 16, HEADER.numColors}, HEADER.data};
        return null;
    }
}
