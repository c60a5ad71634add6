/*
 * Parses a BCA0 animation file and prints its structure to standard output instead of building a
 * result. READ decodes the file header and, when the magic matches, hands the section at the
 * header's offset to JNT0. JNT0 checks its own magic and calls ANIM, which gets a table of
 * animation entries from OBJECT and walks each entry with JAC. JAC decodes per-object transform
 * records whose layout is chosen by flag bits, then passes them to TRANSLATE, ROTATE and SCALE for
 * printing. Header values live in static fields that each READ call overwrites.
 */
package formats;

import common.dataParser;

public class nds_bca0 {
    private static dataParser parser;
    private static filePath files;
    private static nds NDS;
    private static String line = "-----------------------------------";
    private static boolean debug = true;
    /**
     * Prints only when debug is set; with debug true here, every parse step below is logged.
     */
    private static void msg(Object msg){
        if(debug){
            System.out.println(""+msg);
        }
    }
    private static String hex(Object num, int pads){
        return "0x"+parser.toHex(num, pads);
    }
    private static String dig(Object num, int pads){
        return parser.toDigits(num, pads, " ");
    }

    /**
     * Holds the decoded file header; the fields are static, so a second READ replaces the values
     * from the first.
     */
    public static class HEADER {
        static String magic;
        static int constant;
        static int fileSize;
        static int headerSize;
        static int numSections;
    }
    public static class JNT0 {
        static String magic;
        static int sectionSize;
        static int bitDepth;
        static int constant;
        static int dataSize;
        static int palSize;
        static int[] palette;
    }

    /**
     * Returns null on every path; the parse is useful only for its printed output. The header
     * holds a magic at 0x00, a constant at 0x04, the file size at 0x08, two 2-byte counts at 0x0c
     * and 0x0e, and the section offset at 0x10.
     */
    public static Object[] READ(String[] files){
        byte[] bca0 = nds_bca0.files.readPath(files, 0, 0);
        // read header
        HEADER.magic = parser.getString(bca0, 0x00, 4);
        HEADER.constant = parser.getInt(bca0, 0x04, 4);
        HEADER.fileSize = parser.getInt(bca0, 0x08, 0x04);
        HEADER.headerSize = parser.getInt(bca0, 0x0c, 2);
        HEADER.numSections = parser.getInt(bca0, 0x0e, 2);
        // The section offset is not kept in HEADER; it only feeds the getBytes call below.
        int sectionOffset = parser.getInt(bca0, 0x10, 4);
        // debug
        msg(line);
        msg("Magic: "+HEADER.magic);
        msg("Constant: "+hex(HEADER.constant, 4));
        msg("File Size: "+HEADER.fileSize);
        msg("Header Size: "+HEADER.headerSize);
        msg("Number of Sections: "+HEADER.numSections);
        msg(line);
        // read section
        if(HEADER.magic.equals("BCA0"))
            JNT0(parser.getBytes(bca0, sectionOffset, 0));

        // Any magic other than BCA0 skips section parsing but still reaches this null return.
        return null;

    }

    /**
     * Expects data to begin at the section start: a 4-byte magic, a 4-byte size, and the animation
     * block at offset 8. A magic other than JNT0 ends the parse after printing.
     */
    private static void JNT0(byte[] data){
        String magic = parser.getString(data, 0, 0x04);
        int sectionSize = parser.getInt(data, 0x04, 4);
        // debug
        msg("Magic: "+magic);
        msg("Section Size: "+sectionSize);
        msg(line);
        // read section
        if(magic.equals("JNT0"))
            ANIM(data, 8);
    }

    /**
     * The block header is one skipped byte, a 1-byte animation count and a 2-byte table size, and
     * the table starts 4 bytes in. Offsets returned by OBJECT are applied to the whole section
     * array data, not to the table slice, so they count from the section start.
     */
    private static void ANIM(byte[] data, int offset){
        parser.getInt(data, offset, 1);
        int numAni = parser.getInt(data, offset+1, 1);
        int sectionSize = parser.getInt(data, offset+2, 2);
        // parse section
        Object[][] anim = OBJECT(parser.getBytes(data, offset+4, sectionSize), numAni);
        // loop through animations
        msg(line);
        // Each row of anim is {id, offset, name} as built by OBJECT, so index 1 is the offset cast
        // back from Object.
        for(int i = 0; i < anim.length; i++){
            int objectOffset = (int) anim[i][1];
            msg("Offset: "+hex(objectOffset, 2)+" Name: "+anim[i][2]);
            JAC(data, objectOffset);
            msg(line);
        }
    }

    /**
     * The header at jac has 4 skipped bytes, a 2-byte animation size at +4, a 2-byte object count
     * at +6, and 4-byte values at +8, +0x0c and +0x10. A table of 2-byte object offsets starts at
     * +0x14. All object and reference offsets count from jac, not from the start of data.
     */
    private static void JAC(byte[] data, int jac){
        parser.getInt(data, jac, 4);
        int animationSize = parser.getInt(data, jac+4, 2);
        int numObjects = parser.getInt(data, jac+6, 2);
        int s = parser.getInt(data, jac+8, 4);
        int offset1 = parser.getInt(data, jac+0x0c, 4);
        int offset2 = parser.getInt(data, jac+0x10, 4);
        // debug
        msg(" -> Animation Size: "+animationSize+" Number of Objects: "+numObjects+" Num?: "+s+" Offset1: "+hex(offset1, 2)+" Offset2: "+hex(offset2, 2));
        msg(line);
        for(int i = 0; i < numObjects; i++){
            // get object offset
            int objectOffset = parser.getInt(data, jac+0x14+(i*2), 2);
            // object basic info
            String objectName = "Object ("+dig(i, 2)+") Offset: "+hex(objectOffset, 2);
            // Each object record starts with a 2-byte flag, a 1-byte value and a 1-byte id, and
            // its transform data follows at +4.
            int flag = parser.getInt(data, jac+objectOffset, 2);
            int unk = parser.getInt(data, jac+objectOffset+2, 1);
            int id = parser.getInt(data, jac+objectOffset+3, 1);
            // debug
            objectName += " Flag: "+hex(flag, 2)+"|"+parser.toBin(flag, 2)+" ??: "+unk+" Id: "+id;
            String[] xyz = new String[]{" X:", " Y:", " Z:"};
            int offset = jac+objectOffset+4;
            // get transform information
            int[][][] prop = new int[3][][];
            // translate
            if((flag>>1&1) == 0){
                objectName += " Translate[";
                prop[0] = new int[3][];
                for(int b = 0; b < 3; b++){
                    // debug
                    objectName += xyz[b];
                    if((flag>>(3+b)&1) == 1){
                        // debug
                        objectName+="-DW ";
                        // translate single entry
                        prop[0][b] = new int[]{parser.getInt(data, offset, 4)};
                        offset += 4;
                    }else{
                        // debug
                        objectName+="-W-W-DW ";
                        // translate 3 entries
                        prop[0][b] = new int[3];
                        prop[0][b][0] = parser.getInt(data, offset, 2);
                        prop[0][b][1] = parser.getInt(data, offset+2, 2);
                        prop[0][b][2] = parser.getInt(data, offset+4, 4);
                        // The three-entry form uses 2 + 2 + 4 bytes, so the cursor moves 8.
                        offset+=4+4;
                    }
                }
                objectName += "]";
            }
            // rotate
            if((flag>>6&1) == 0){
                objectName += " Rotate[";
                prop[1] = new int[1][];
                if((flag>>8&1)==1){
                    // debug
                    objectName += "R-DW ";
                    // rotate single entry
                    prop[1][0] = new int[]{parser.getInt(data, offset, 4)};
                    offset += 4;
                }else{
                    // debug
                    objectName+="R-W-W-DW ";
                    // rotate 3 entries
                    prop[1][0] = new int[3];
                    prop[1][0][0] = parser.getInt(data, offset, 2);
                    prop[1][0][1] = parser.getInt(data, offset+2, 2);
                    prop[1][0][2] = parser.getInt(data, offset+4, 4);
                    offset+=4+4;
                }
                objectName += "]";
            }
            // scale
            if((flag>>9&1) == 0){
                objectName += " Scale[";
                prop[2] = new int[3][];
                for(int b = 0; b < 3; b++){
                    // debug
                    objectName += xyz[b];
                    if((flag>>(11+b)&1) == 1){
                        // debug
                        objectName+="-DW-DW ";
                        // scale double entry
                        prop[2][b] = new int[]{parser.getInt(data, offset, 4), parser.getInt(data, offset+4, 4)};
                        offset += 4+4;
                    }else{
                        // debug
                        objectName+="-W-W-DW ";
                        // scale 3 entries
                        prop[2][b] = new int[3];
                        prop[2][b][0] = parser.getInt(data, offset, 2);
                        prop[2][b][1] = parser.getInt(data, offset+2, 2);
                        prop[2][b][2] = parser.getInt(data, offset+4, 4);
                        offset+=4+4;
                    }
                }
                objectName += "]";
            }
            // get transform size
            objectName += " Size: "+hex(offset-(jac+objectOffset+4), 1);
            // debug
            msg(objectName);
            // debug transform
            TRANSLATE(data, jac, prop[0]);
            ROTATE(prop[1]);
            SCALE(prop[2]);
        }
        // list data
        int ref1 = offset2 - offset1;
        int ref2 = data.length - jac - offset2;
        msg(line);
        msg("Reference 1 Size: "+ref1);
        msg("Reference 2 Size: "+ref2);
    }

    /**
     * Single-entry axes print their value. Three-entry axes print all three values plus the result
     * of readHex for 8 bytes at offset+third value, where offset is the animation base jac.
     */
    private static void TRANSLATE(byte[] data, int offset, int[][] prop){
        if(prop != null){
            String affine = "     -> Translate[";
            for(int i = 0; i < prop.length; i++){
                if(prop[i].length == 1)
                    affine += prop[i][0];
                else{
                    affine += prop[i][0]+"|"+hex(prop[i][1], 2)+"|"+hex(prop[i][2], 2)+"-"+parser.readHex(data, offset+prop[i][2], 8)+"-";
                }
                if(i+1 < prop.length)
                    affine+=", ";
            }
            msg(affine+"]");
        }
    }
    /**
     * Uses the same two layouts as translation, but rotation has one entry instead of one per
     * axis.
     */
    private static void ROTATE(int[][] prop){
        if(prop != null){
            String affine = "     -> Rotate[";
            if(prop[0].length == 1)
                affine+=prop[0][0];
            else {
                affine+=prop[0][0]+"|"+hex(prop[0][1], 2)+"|"+hex(prop[0][2], 2);
            }
            msg(affine+"]");
        }
    }
    /**
     * Two-entry axes come from the 4-byte pair form and print as a:b; all other axes use the 2+2+4
     * form.
     */
    private static void SCALE(int[][] prop){
        if(prop != null){
            String affine = "     -> Scale[";
            for(int i = 0; i < prop.length; i++){
                if(prop[i].length == 2)
                    affine += prop[i][0]+":"+prop[i][1];
                else
                    affine += prop[i][0]+"|"+hex(prop[i][1], 2)+"|"+hex(prop[i][2], 2);
                if(i+1 < prop.length)
                    affine+=", ";
            }
            msg(affine+"]");
        }
    }

    /**
     * For num entries the table has an 8-byte header, num 4-byte ids from offset 8, a 4-byte
     * block, num 4-byte offsets, then num 16-byte names. With num 2, the ids sit at 8 and 12, the
     * offsets at 20 and 24, and the names at 28 and 44.
     */
    private static Object[][] OBJECT(byte[] data, int num){
        int offset = 0;
        // parse header
        parser.getInt(data, 0, 2);
        parser.getInt(data, 0x02, 2);
        parser.getInt(data, 0x04, 4);
        offset+=8;
        // get id information
        offset+=num*4;
        parser.getInt(data, offset, 2);
        parser.getInt(data, offset+2, 2);
        offset+=4;
        // parse object names
        offset+=num*4;
        Object[][] objects = new Object[num][];
        for(int i = 0; i < num; i++){
            int fullNid = parser.getInt(data, 8+(i*4), 4);
            int unknown = parser.getInt(data, 8+(num*4)+4+(i*4), 4);
            String name = parser.getString(data, offset+(i*0x10), 0x10);
            // debug
            msg(" --> ID??: "+hex(fullNid, 4)+" Offset: "+hex(unknown, 2)+" Name: "+name);
            // ANIM reads each row by index in the order {id, offset, name}, so reordering it here
            // breaks the offset cast there.
            objects[i] = new Object[]{fullNid, unknown, name};
        }
        return objects;
    }

}
