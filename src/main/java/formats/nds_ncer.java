/*
 * Parses an NCER cell file into bank and cell records. READ checks the 16-byte header for "RECN",
 * CEBK reads the cell-bank section lead, BANK walks the bank table, and CELL decodes each bank's
 * 6-byte cell entries into tile offset, palette, flips, size and position. When the header lists
 * more than one section, the label and extension sections that follow are read through the nds
 * class, and the labels are returned with the banks. Section values live in static fields, so CEBK
 * must set bankType, blockType and numBanks before BANK and CELL use them.
 */
package formats;

import common.dataParser;

public class nds_ncer {
  private static dataParser pa;
  private static filePath fp;
  /**
   * READ reads the label list and section size back from the shared LABL object after calling into
   * nds.
   */
  private static nds NDS;
  private static nds.LABL LABL;
  private static nds.UEXT UEXT;

  private static String line = "-----------------------------------";
  /**
   * All trace output goes through msg and is printed only while this is true.
   */
  private static boolean debug = false;

  private static void msg(Object obj){
    if(debug) System.out.println(""+obj);
  }

  /**
   * These are trace formatting helpers: hex adds a "0x" prefix, while num and dig differ only in
   * the fill character passed to pa.toDigits.
   */
  private static String hex(Object data, int size){ return "0x"+pa.toHex(data, size); }
  private static String num(Object data, int size){ return pa.toDigits(data, size, "0"); }
  private static String dig(Object data, int size){ return pa.toDigits(data, size, " "); }

  public static class HEADER {
    static String magic;
    static int constant;
    static int fileSize;
    static int headerSize;
    static int numSections;
  }

  public static class CEBK {
    static String magic;
    static int sectionSize;
    static int numBanks;
    static int bankType;
    static int constant;
    static int blockType;
    static int[] blockInfo;
    static Object[][] bankData;
  }

  public static class PCMP {
    static String magic;
    static int sectionSize;
    static int palCount;
    static int constant;
    static int[] table;
  }

  /**
   * Returns null unless the magic reads "RECN"; otherwise it returns the path, a type tag, the
   * label names, two fixed values and the banks.
   */
  public static Object[] READ(String[] path){

    /*----------------------------------------------------------------------
    Read Header
    ----------------------------------------------------------------------*/

    byte[] data = fp.readPath(path, 0, 16);
    HEADER.magic = pa.getString(data, 0, 4);
    HEADER.constant = pa.getInt(data, 4, 4);
    HEADER.fileSize = pa.getInt(data, 8, 4);
    HEADER.headerSize = pa.getInt(data, 12, 2);
    HEADER.numSections = pa.getInt(data, 14, 2);

    msg(line);
    msg("Magic: "+HEADER.magic);
    msg("Constant: "+hex(HEADER.constant, 4));
    msg("File Size: "+HEADER.fileSize);
    msg("Header Size: "+HEADER.headerSize);
    msg("Number of Sections: "+HEADER.numSections);
    msg(line);

    /*----------------------------------------------------------------------
    Read Ncer File Format
    ----------------------------------------------------------------------*/

    if(HEADER.magic.equals("RECN")){
      CEBK(path);
      if(HEADER.numSections > 1){
        // The label section follows the cell-bank section and the extension section follows the
        // labels, so LABL.sectionSize must be set by the first call before the second offset is
        // computed.
        NDS.LABL(path, HEADER.headerSize+CEBK.sectionSize);
        NDS.UEXT(path, HEADER.headerSize+CEBK.sectionSize+LABL.sectionSize);
      } else {
        // With a single section, clearing the shared field keeps labels of an earlier file out of
        // the result.
        LABL.names = null;
      }
      Object[] bdata = new Object[]{
        path, "CELL,NCER",
        LABL.names,
        new int[]{ -2, -1, 0, 1 }, 64,
        CEBK.bankData
      };
      return bdata;
    }

    return null;
  }

  /*----------------------------------------------------------------------
  Read Cell Bank Section
  ----------------------------------------------------------------------*/

  private static void CEBK(String[] path){

    // The cell-bank section begins after the header, and its first 32 bytes are the section lead.
    byte[] data = fp.readPath(path, HEADER.headerSize, 32);

    CEBK.magic = pa.getString(data, 0, 4);
    CEBK.sectionSize = pa.getInt(data, 4, 4);
    // bankType selects 8- or 16-byte bank entries in BANK, and blockType selects the tile-index
    // shift in CELL.
    CEBK.numBanks = pa.getInt(data, 8, 2);
    CEBK.bankType = pa.getInt(data, 10, 2);
    CEBK.constant = pa.getInt(data, 12, 4);
    CEBK.blockType = pa.getInt(data, 16, 4);
    int offset = pa.getInt(data, 20, 4);
    int padding = pa.getInt(data, 24, 8);

    msg("Magic: "+CEBK.magic);
    msg("Section Size: "+CEBK.sectionSize);
    msg("Number of Banks: "+CEBK.numBanks);
    msg("Bank Type: "+CEBK.bankType);
    msg("Constant: "+hex(CEBK.constant, 4));
    msg("Block Type: "+CEBK.blockType);
    msg("Unknown Offset: "+offset);
    msg("Padding: "+hex(padding,8));
    msg(line);

    /*----------------------------------------------------------------------
    Read Banks
    ----------------------------------------------------------------------*/

    byte[] bankData = fp.readPath(path, HEADER.headerSize+32, CEBK.sectionSize-32);
    CEBK.bankData = BANK(bankData, CEBK.numBanks);

  }

  public static Object[][] BANK(byte[] data, int count){
    // The entry size grows by 8 per bankType step, e.g. type 0 gives 8 bytes and type 1 gives 16;
    // a non-positive result falls back to 8.
    int bankSize = (CEBK.bankType+1)*8;
    if(bankSize <= 0) bankSize = 8;
    // The count is clamped to the entries the block can hold, e.g. 40 bytes of 16-byte entries
    // allow at most 2 banks.
    count = Math.max(0, Math.min(count, data.length / bankSize));
    Object[][] banks = new Object[count][];
    for(int i=0; i < count; i++){
      int jump = i*bankSize;
      // Every entry starts with the cell count, two one-byte values and the offset of its cells.
      int cellCount = pa.getInt(data, jump, 2);
      int attr1 = pa.getInt(data, jump+2, 1);
      int attr2 = pa.getInt(data, jump+3, 1);
      int cellOffset = pa.getInt(data, jump+4, 4);

      String msg = "Bank #: "+num(i,2);
      msg += " Cells: "+cellCount;
      msg += " Var1: "+attr1;
      msg += " Var2: "+attr2;
      msg += " Offset: "+hex(cellOffset, 2);

      // The extra fields of 16-byte entries are only logged.
      if(bankSize == 16){
        int attr3 = pa.getInt(data, jump+8, 2);
        int attr4 = pa.getInt(data, jump+10, 2);
        int attr5 = pa.getInt(data, jump+12, 2);
        int attr6 = pa.getInt(data, jump+14, 2);

        msg += " ||";
        msg += " Var3: "+num(attr3,2);
        msg += " Var4: "+hex(attr4,2);
        msg += " Var5: "+hex(attr5,2);
        msg += " Var6: "+hex(attr6,2);
      }

      msg(msg);

      msg(line);

      if(cellCount > 0){
        // Cells sit after the whole bank table, e.g. 3 banks of 8 bytes with cellOffset 12 start
        // at 24+12 = 36, and 2 cells take 12 bytes. The table end uses CEBK.numBanks, not the
        // clamped count.
        banks[i] = CELL(pa.getBytes(data, (CEBK.numBanks*bankSize)+cellOffset, cellCount*6), 6, 0, CEBK.blockType);
      } else {
        // A bank with no cells gets an empty array rather than null.
        banks[i] = new Object[0];
      }

      msg(line);

    }
    return banks;
  }

  public static Object[] CELL(byte[] data, int cellSize, int cellOffset, int blockType){

    // Trailing bytes shorter than cellSize are ignored.
    Object[] cells = new Object[data.length/cellSize];
    for(int i=0; i < cells.length; i++){
      int jump = i*cellSize;
      int rowData = pa.getInt(data, jump, 2);
      int colData = pa.getInt(data, jump+2, 2);
      // Each cell is a 2-byte row word, a 2-byte column word and the tile word in the remaining
      // cellSize-4 bytes.
      int tileData = pa.getInt(data, jump+4, cellSize-4);
      // The low 10 bits are a tile index, above the priority in bits 10-11; the shift turns it
      // into a byte offset that depends on blockType, e.g. index 3 with blockType 0 gives 3<<5 =
      // 96. Other block types keep the default shift of 7.
      int tileOffset = (tileData&0x03ff)<<7;
      // The bits above the priority give the palette number.
      int palOffset = tileData>>12;
      if(blockType == 0x00) tileOffset = (tileData&0x03ff)<<5;
      if(blockType == 0x01) tileOffset = (tileData&0x03ff)<<6;
      if(blockType == 0x03) tileOffset = (tileData&0x03ff)<<8;
      if(blockType == 0x04) tileOffset = (tileData&0x03ff)<<3;

      // Row and column words are cut the same way: two bits at 14-15 for size, one bit at 13,
      // two-bit fields at 10-11 and 8-9, the grid field at 6-7, and three two-bit position digits
      // below.
      int width = (rowData >> 14)&0x0003;
      int flipy = (colData >> 13)&0x0001; // beside the h-flip bit
      int urw1  = (rowData >> 13)&0x0001;
      int urw2  = (rowData >> 10)&0x0003;
      int vflag = (rowData >>  8)&0x0003;
      int row   = (rowData >>  6)&0x0003;
      int y1    = (rowData >>  4)&0x0003;
      int y2    = (rowData >>  2)&0x0003;
      int y3    = (rowData >>  0)&0x0003;

      int height = (colData >> 14)&0x0003;
      int flipx  = (colData >> 12)&0x0001;
      int ucw1   = (colData >> 13)&0x0001;
      int ucw2   = (colData >> 10)&0x0003;
      int hflag  = (colData >>  8)&0x0003;
      int col    = (colData >>  6)&0x0003;
      int x1     = (colData >>  4)&0x0003;
      int x2     = (colData >>  2)&0x0003;
      int x3     = (colData >>  0)&0x0003;

      // Width selects the row and height the pair within it, e.g. width 1 and height 2 give
      // {32,16}.
      int[][][] sizeTable = new int[][][]{
        new int[][]{ new int[]{8,8} , new int[]{16,16} , new int[]{32,32} , new int[]{64,64} },
        new int[][]{ new int[]{16,8}, new int[]{32,8}  , new int[]{32,16}  , new int[]{64,32} },
        new int[][]{ new int[]{8,16}, new int[]{8,32}  , new int[]{16,32}  , new int[]{32,64} }
      };

      // The two-bit grid fields map 0, 1, 2, 3 to 0, 1, -2, -1.
      int[] gridTable = new int[]{ 0, 1, -2, -1 };

      // Both halves of each offset table are identical, so urw1 and ucw1 do not change the result.
      int[][][] offXTable = new int[][][]{
        new int[][]{
          new int[]{ 0, 16, 32, 48 },
          new int[]{ 0, 4, 8, 12 },
          new int[]{ 0, 1, 2, 3 }
        },
        new int[][]{
          new int[]{ 0, 16, 32, 48 },
          new int[]{ 0, 4, 8, 12 },
          new int[]{ 0, 1, 2, 3 }
        }
      };

      int[][][] offYTable = new int[][][]{
        new int[][]{
          new int[]{ 0, 16, 32, 48 },
          new int[]{ 0, 4, 8, 12 },
          new int[]{ 0, 1, 2, 3 }
        },
        new int[][]{
          new int[]{ 0, 16, 32, 48 },
          new int[]{ 0, 4, 8, 12 },
          new int[]{ 0, 1, 2, 3 }
        }
      };

      int[] size = sizeTable[width][height];
      int[] grid = new int[]{ gridTable[row], gridTable[col] };
      int[][] offx = offXTable[urw1];
      int[][] offy = offYTable[ucw1];

      // X digits come from the column word and Y digits from the row word; weights 16, 4 and 1
      // build a value from 0 to 63, e.g. digits 1, 2, 3 give 16+8+3 = 27.
      int[] off1 = new int[]{ offx[0][x1], offy[0][y1] };
      int[] off2 = new int[]{ offx[1][x2], offy[1][y2] };
      int[] off3 = new int[]{ offx[2][x3], offy[2][y3] };
      int[] off4 = new int[]{
        off1[0]+off2[0]+off3[0],
        off1[1]+off2[1]+off3[1]
      };

      // The line is built for every cell but printed only in debug mode.
      String msg = " --> Cell["+num(i, 2)+"] Tile["+hex(tileData&0x03ff, 2)+"|"+hex(tileOffset, 2)+"] Pal["+
        palOffset+"] Size["+dig(size[0], 2)+","+dig(size[1], 2)+"] Flip["+flipx+","+flipy+"] Var1["+urw1+","+ucw1+
        "] Var2["+urw2+","+ucw2+"] Flag["+hflag+","+vflag+"] Grid"+"["+row+","+col+"]["+dig(grid[0], 2)+","+dig(grid[1], 2)+"]"+
        " XPOS"+"["+x1+","+x2+","+x3+"]["+dig(off1[0]+"+"+off2[0]+"+"+off3[0]+"="+off4[0], 10)+"]"+
        " YPOS"+"["+y1+","+y2+","+y3+"]["+dig(off1[1]+"+"+off2[1]+"+"+off3[1]+"="+off4[1], 10)+"]";

      int x4 = 0;
      int y4 = 0;
      // A negative column step with hflag 0 adds 256 to X, e.g. col 2 gives step -2 and x+256,
      // while step 1 with hflag 1 subtracts 256. Y is never shifted.
      if(hflag == 0 && grid[1] < 0) x4+=256;
      if(hflag == 1 && grid[1] == 1) x4-=256;
      msg += " | Shift X: "+x4;
      msg(msg);

      int[] off5 = new int[]{ off4[0]+x4, off4[1]+y4 };

      // Each cell becomes {tile byte offset, palette, flip x, flip y}, size, grid steps and final
      // position; BANK passes cellOffset 0, so the tile offset stands alone.
      cells[i] = new int[][]{
        new int[]{ cellOffset+tileOffset, palOffset, flipx, flipy }, size, grid, off5
      };
    }
    return cells;
  }

  /*----------------------------------------------------------------------
  Read Label Section
  ----------------------------------------------------------------------*/

  private static void LABL(byte[] data, int count){

    String magic = pa.getString(data, 0, 4);
    int size = pa.getInt(data, 4, 4);
    String[] labels = new String[count];

  }

  private static void UEXT(byte[] data, int count){

  }

}
