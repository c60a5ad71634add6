/*
 * Parses an NANR animation file. READ loads the 0x10-byte header into HEADER and, for magic RNAN,
 * calls ABNK to decode the animation bank. When the header counts more than one section, it calls
 * the nds reader's LABL and UEXT at offsets just past the ABNK section and returns
 * labelSection.names; otherwise it clears those names to null. ABNK fills ABNK.data with one
 * loop-and-frames pair per animation, where each frame is a cell-number-and-wait pair. All state
 * is static, so each READ replaces the previous results.
 */
package formats;

import common.dataParser;

public class nds_nanr {

    private static dataParser parser;
    private static filePath filePathHelper;
    private static nds ndsFile;
    private static nds.LABL labelSection;
    private static nds.UEXT UEXT;

    private static String line = "-----------------------------------";
    /**
     * debug is true here, so every msg call prints while parsing.
     */
    private static boolean debug = true; // will print infomation if true
    private static void msg(Object data)
    {
        if(debug){
            System.out.println(data+"");
        }
    }

    private static String hex(Object data, int size)
    {
        return "0x"+parser.toHex(data,size);
    }

    public static class HEADER {
        static String magic;		// 'RNAN'
        static int constant;
        static int fileSize;
        static int headerSize;
        static int numSections; 	// Number of sections
    }

    /**
     * Holds the header values and decoded animations from the last ABNK call; sectionSize also
     * sets where LABL and UEXT are read.
     */
    public static class ABNK {
        static String magic; 		// 'ABNK'
        static int sectionSize; 	// Size of section
        static int numAni;			// number of animation Ids
        static int numFrames;		// number of frames of the animation
        static int constant;
        static Object[] data;		// Animation Info
    }

    public static Object[] READ(String[] path)
    {
        // Read Header
        byte[] data = filePathHelper.readPath(path,0,0x10);
        HEADER.magic = parser.getString(data,0,4);
        HEADER.constant = parser.getInt(data,4,4);
        HEADER.fileSize = parser.getInt(data,8,4);
        HEADER.headerSize = parser.getInt(data,12,2);
        HEADER.numSections = parser.getInt(data,14,2);

        msg(line);
        msg("Magic: "+HEADER.magic);
        msg("Constant: "+hex(HEADER.constant,4));
        msg("File Size: "+HEADER.fileSize);
        msg("Header Size: "+HEADER.headerSize);
        msg("Number of Sections: "+HEADER.numSections);
        msg(line);

        // Read Sections
        if(HEADER.magic.equals("RNAN")){
            // ABNK must run first, because the section offsets below depend on ABNK.sectionSize.
            ABNK(path);

            if(HEADER.numSections > 1){ // if more than 1 section
                // Sections are read back to back: a header size of 0x10 and an ABNK size of 0x200
                // put LABL at 0x210, and UEXT starts right after LABL's size.
                ndsFile.LABL(path,HEADER.headerSize+ABNK.sectionSize);
                ndsFile.UEXT(path,HEADER.headerSize+ABNK.sectionSize+labelSection.sectionSize);
            } else {
                // no label section: no names, not those of the file read before
                labelSection.names = null;
            }

            int[] info = new int[]{60};

            return new Object[]{
                    path, // [0] Path
                    "ANI,NANR", // [1] List of types
                    info, // [2] File Info
                    ABNK.data, // [3] Animation Data
                    labelSection.names // [4] Animation Names
            };
        }

        return null;
    }

    private static void ABNK(String[] path)
    {
        // The bank starts right after the file header.
        int offset = HEADER.headerSize;
        byte[] data;
        // Read Header Data

        data = filePathHelper.readPath(path,offset,32);
        ABNK.magic = parser.getString(data,0,4);
        ABNK.sectionSize = parser.getInt(data,4,4);
        ABNK.numAni = parser.getInt(data,8,2);
        ABNK.numFrames = parser.getInt(data,10,2);
        int constant = parser.getInt(data,12,4);
        int unValue = parser.getInt(data,16,4);
        int unSize = parser.getInt(data,20,4);
        int padding = parser.getInt(data,24,8);

        msg("Magic: "+ABNK.magic);
        msg("Section Size: "+ABNK.sectionSize);
        msg("Number of Animations: "+ABNK.numAni);
        msg("Number of Frames: "+ABNK.numFrames);
        msg("Constant: "+hex(constant,4));
        msg("Unknown Var: "+unValue);
        msg("Unknown Size: "+unSize);
        msg("Padding: "+padding);
        msg(line);

        // There is one slot per animation id, filled by the loop below.
        ABNK.data = new Object[ABNK.numAni];

        if(ABNK.sectionSize-32 < filePathHelper.getFullSize(path)){
            // Section is smaller than the file, so read the rest of the file
            msg("Weird File Format!!");
            data = filePathHelper.readPath(path,offset+32,0);
        }else{
            // Read ABNK Sections
            data = filePathHelper.readPath(path,offset+32,ABNK.sectionSize-32);
        }

        // Each animation has a 16-byte record right after the 32-byte bank header, so record i
        // starts at i*16 in data.
        for(int i = 0; i < (ABNK.numAni); i++){
            // Get Animation Data
            int numFrames = parser.getInt(data,(i*16)+0,2);
            int unknown = parser.getInt(data,(i*16)+2,2);
            int unknown2 = parser.getInt(data,(i*16)+4,2);
            int unknown3 = parser.getInt(data,(i*16)+6,2);
            int loop = parser.getInt(data,(i*16)+8,2);
            int unknown5 = parser.getInt(data,(i*16)+10,2);
            int startOffset = parser.getInt(data,(i*16)+12,4);

            msg("Number of Frames: "+numFrames
                    +" | UN: "+unknown
                    +" | UN: "+unknown2
                    +" | UN: "+unknown3
                    +" | Loop: "+loop
                    +" | UN: "+unknown5
            );

            int[][] frames = new int[numFrames][];
            for(int j = 0; j < numFrames; j++){
                // Frame records are 8 bytes long and follow all numAni animation records, with
                // startOffset measured from there: with 4 animations and startOffset 0x10, frame 1
                // is at 64+8+16 = 88.
                int frameOffset = (ABNK.numAni*16)+(j*8)+startOffset;

                int cellRef = parser.getInt(data,frameOffset+0,4);
                // The stored wait is shifted left by 4, so a stored 3 gives 48.
                int waitFrames = parser.getInt(data,frameOffset+4,2)<<4; // Frames to wait for
                int un = parser.getInt(data,frameOffset+6,2);
                // cellRef points into a half-word table placed after all numFrames frame records:
                // with 4 animations and 10 frames, a cellRef of 6 reads at 64+80+6 = 150.
                int cellNum = parser.getInt(data,(ABNK.numAni*16)+(ABNK.numFrames*8)+cellRef,2);
                msg(" -> Frame: "+j+" | Cell: "+cellNum+" | Wait Frames: "+waitFrames);
                frames[j] = new int[]{cellNum,waitFrames};
            }
            msg(line);

            // Each animation result is a pair of the loop value and its list of frames.
            ABNK.data[i] = new Object[]{
                    loop, // [0] Loop Data
                    frames, // [1] Frame Data
            };
        }
    }

}
