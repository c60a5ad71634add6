/*
 * Reads a BCEA cell-animation file and returns its cells grouped by bank. READ logs the 0x14-byte
 * header and calls BANKS, which reads the bank table. BANKS decodes each non-empty bank's cell
 * records through nds_ncer.CELL and stores them in the static BANKS.data, which READ places in its
 * result.
 */
package formats;

import common.dataParser;

public class nds_bcea {
    private static dataParser parser;
    private static filePath files;
    private static nds NDS;
    private static String line = "-----------------------------------";
    private static boolean debug = true;
    private static void msg(Object msg){
        if(debug){
            System.out.println(""+msg);
        }
    }
    private static String hex(Object num, int pads){
        return "0x"+parser.toHex(num, pads);
    }
    private static String num(Object num, int pads){
        return parser.toDigits(num, pads, "0");
    }
    private static String dig(Object num, int pads){
        return parser.toDigits(num, pads, " ");
    }

    public static class HEADER {
        static String magic;
    }
    public static class BANKS {
        static int bankCount;
        static int sectionSize;
        static Object[][] data;
    }

    public static Object[] READ(String[] files){
        byte[] bcea = nds_bcea.files.readPath(files, 0, 0);
        // read header
        HEADER.magic = parser.getString(bcea, 0x00, 4);
        int constant = parser.getInt(bcea, 0x04, 4);
        int constant2 = parser.getInt(bcea, 0x08, 4);
        int sectionSize = parser.getInt(bcea, 0x0c, 4);
        int cellSectionOffset = parser.getInt(bcea, 0x10, 4);
        // debug
        msg(line);
        msg("Magic: "+HEADER.magic);
        msg("Constant: "+constant);
        msg("Constant2: "+constant2);
        msg("Header Size: "+sectionSize);
        msg("Cell Data Offset: "+hex(cellSectionOffset, 4));
        msg(line);
        // read banks data
        BANKS(bcea, 0x14);
        if(HEADER.magic.equals("BCEA"))
            return new Object[]{files, "CELL,BCEA", null, new int[]{-2,-1,0,1},64,BANKS.data};
        return null;
    }

    /**
     * The bank table at offset holds a 2-byte bank count, a 2-byte value and a 4-byte section
     * size, followed by 8-byte bank entries from offset+8. Cell records begin after the section,
     * at offset+sectionSize+4.
     */
    private static void BANKS(byte[] data, int offset){
        BANKS.bankCount = parser.getInt(data, offset, 2);
        int unknown = parser.getInt(data, offset+2, 2);
        BANKS.sectionSize = parser.getInt(data, offset+4, 4);
        offset += BANKS.sectionSize+4;
        // debug
        msg("Bank Count: "+BANKS.bankCount+" | Unknown: "+unknown+" | Section Size: "+BANKS.sectionSize+" | Cell Section Offset: "+hex(offset, 2));
        // read banks
        msg(line);
        BANKS.data = new Object[BANKS.bankCount][];
        for(int i = 0; i < BANKS.bankCount; i++){
            // Recovers the original table offset: with offset 0x14 and section size 0x20, cell
            // data starts at 0x38 and bank 1's entry sits at 0x24.
            int bankOffset = offset-(BANKS.sectionSize+4)+8+(i*8);
            int numCells = parser.getInt(data, bankOffset, 2);
            // The reference offset is stored in 8-byte units and the tile offset in 32-byte units,
            // so stored values 3 and 2 become 24 and 64.
            int refOffset = parser.getInt(data, bankOffset+2, 2)<<3;
            int tileOffset = parser.getInt(data, bankOffset+4, 2)<<5;
            int tileCount = parser.getInt(data, bankOffset+6, 2);
            // debug
            msg(" -> Bank: "+i+" | # Cells: "+numCells+" | Reference Offset: "+refOffset+" | Tile Offset: "+tileOffset+" | # Tiles: "+tileCount);
            // Each cell record is 8 bytes, so 5 cells take 40 bytes from the bank's reference
            // offset. Empty banks get a zero-length array, so no slot stays null.
            if(numCells > 0)
                BANKS.data[i] = nds_ncer.CELL(parser.getBytes(data, offset+refOffset, numCells*8), 8, tileOffset, -1);
            else
                BANKS.data[i] = new Object[0];
            msg(line);
        }
    }

}
