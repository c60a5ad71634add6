/*
 * Parses a NARC archive into a file name table. READ checks the 16-byte header, FATB loads the
 * file allocation entries, and FNTB builds the name table from them: through TABLE from the
 * archive's own directory data, or through CUSTOM from the archive's name when that section is too
 * small. All results pass through static fields of the nested classes, so FATB must run after the
 * header is read and before FNTB, and each READ overwrites the previous archive's values. Each
 * returned directory carries its id, first file index and parent, plus entries whose names hold
 * the file's absolute offset and length in hex.
 */
package formats;

import common.dataParser;

public class nds_narc {
  private static dataParser pa;
  private static filePath fp;

  /**
   * Prints unconditionally, so the bad-count, bad-offset and section-size notices always reach
   * standard output.
   */
  private static void msg(Object obj){
    System.out.println(""+obj);
  }

  /**
   * Header values live in static fields; FATB and FNTB take headerSize from here, so READ must
   * fill them first.
   */
  public static class NARC {
    static String magic;
    static int constant;
    static int fileSize;
    static int headerSize;
    static int numSections;
  }

  /**
   * data holds one {start, length} pair per file, with start relative to the base computed in
   * FNTB.
   */
  public static class FATB {
    static String magic;
    static int sectionSize;
    static int numFiles;
    static int[][] data;
  }

  public static class FNTB {
    static String magic;
    static int sectionSize;
    static Object[] data;
  }

  /**
   * Returns {path, name table} when the first four bytes read "NARC"; otherwise it returns null
   * without touching the FAT or name-table state.
   */
  public static Object[] READ(String[] path){

    /*----------------------------------------------------------------------
    Read NARC Header
    ----------------------------------------------------------------------*/

    byte[] data = fp.readPath(path, 0, 16);

    NARC.magic = pa.getString(data, 0, 4);
    NARC.constant = pa.getInt(data, 4, 4);
    NARC.fileSize = pa.getInt(data, 8, 4);
    NARC.headerSize = pa.getInt(data, 12, 2);
    NARC.numSections = pa.getInt(data, 14, 2);

    /*----------------------------------------------------------------------
    Check NARC, Read the rest of the file
    ----------------------------------------------------------------------*/

    if(NARC.magic.equals("NARC")){
      // FATB goes first because FNTB locates its section by FATB.sectionSize, and TABLE and CUSTOM
      // index FATB.data.
      FATB(path);
      FNTB(path);
      return new Object[]{ path, FNTB.data };
    }

    return null;
  }

  /*----------------------------------------------------------------------
  Read FAT Table
  ----------------------------------------------------------------------*/

  public static void FATB(String[] path){

    // The FAT section starts right after the header; its 12-byte lead is magic, section size and
    // file count.
    byte[] data = fp.readPath(path, NARC.headerSize, 12);

    FATB.magic = pa.getString(data, 0, 4);
    FATB.sectionSize = pa.getInt(data, 4, 4);
    FATB.numFiles = pa.getInt(data, 8, 4);
    // The rest of the section is the entry list; the section size counts the 12-byte lead, hence
    // the subtraction.
    data = fp.readPath(path, NARC.headerSize + 12, FATB.sectionSize - 12);
    int maxFiles = data.length / 8;
    // The count is clamped to the 8-byte entries that fit, e.g. a 0x1C section leaves 16 bytes, so
    // a count of 5 becomes 2 and a negative count becomes 0.
    if(FATB.numFiles < 0 || FATB.numFiles > maxFiles){
      msg("Bad FAT File Count: "+FATB.numFiles);
      FATB.numFiles = Math.max(0, Math.min(FATB.numFiles, maxFiles));
    }
    FATB.data = new int[FATB.numFiles][2];
    for(int i=0; i < FATB.numFiles; i++){
      int startOffset = pa.getInt(data, i*8, 4);
      int endOffset = pa.getInt(data, (i*8)+4, 4);
      // End offsets become lengths, e.g. start 0x10 and end 0x30 store {0x10, 0x20}; pairs that
      // fail the check are reported but still kept.
      FATB.data[i] = new int[]{ startOffset, endOffset-startOffset };
      if(startOffset >= endOffset) msg("Bad FAT Offset: "+startOffset+" "+endOffset);
    }

  }

  /*----------------------------------------------------------------------
  Read File Name Table
  ----------------------------------------------------------------------*/

  public static void FNTB(String[] path){

    // The name-table section follows the FAT section; its 8-byte lead holds magic and size.
    byte[] data = fp.readPath(path, NARC.headerSize+FATB.sectionSize, 8);

    FNTB.magic = pa.getString(data, 0, 4);
    FNTB.sectionSize = pa.getInt(data, 4, 4);
    // This is the base for file offsets, 8 bytes past the end of the name-table section, e.g.
    // header 0x10, FAT 0x1C and name table 0x10 give 0x10+0x1C+8+0x10 = 0x44.
    int startOffset = NARC.headerSize+FATB.sectionSize+8+FNTB.sectionSize;
    data = fp.readPath(path, NARC.headerSize+FATB.sectionSize+8, FNTB.sectionSize-8);
    FNTB.data = null;
    msg("Section Size: "+FNTB.sectionSize);
    // A section of 22 bytes or less is treated as having no names, so a bare 16-byte section goes
    // to CUSTOM.
    if(FNTB.sectionSize > 22){
      FNTB.data = TABLE(data, startOffset);
    } else {
      msg("NARC is Missing File Name Table.");
      String parent = fp.getName(path);
      int end=parent.length();
      if(parent.lastIndexOf(".") != -1) end = parent.lastIndexOf(".");
      else if(parent.indexOf(" [") != -1) end = parent.indexOf(" [");
      // The archive's file name is cut at the extension or at " [", so "[x]C:\\foo.narc" gives
      // "foo".
      parent = parent.substring(0, end);
      FNTB.data = CUSTOM(data, startOffset, FATB.data, parent);
    }

    if(FNTB.data == null) msg("Not a valid NARC file!");

  }

  /*----------------------------------------------------------------------
  Generate File Name Table from Narc Data
  ----------------------------------------------------------------------*/

  public static Object[] TABLE(byte[] data, int offset){

    // The directory count is read from the last two bytes of the root entry, capped at the number
    // of 8-byte entries the data can hold.
    int dirCount = Math.min(pa.getInt(data, 6, 2), data.length / 8);
    Object[] nameTable = new Object[dirCount];

    for(int i=0; i < dirCount; i++){
      int pos = 8*i;
      int dirOffset = pa.getInt(data, pos+0, 4);
      // Each directory entry is 8 bytes: the offset of its name list within data, the FAT index of
      // its first file, and the parent id.
      int firstOffset = pa.getInt(data, pos+4, 2);
      int parentId = pa.getInt(data, pos+6, 2);
      // Only non-root parent ids are rebased from 0xf000; the root keeps that field, which is the
      // directory count.
      if(i != 0) parentId -= 0xf000;
      Object[] dirContents = new Object[0];
      // An empty directory holds only the zero that ends it.
      boolean endFolder = pa.getInt(data, dirOffset, 1) == 0;
      int npos = dirOffset;
      int count = firstOffset;
      while(!endFolder){
        int nameData = pa.getInt(data, npos, 1);
        // The top bit marks a subdirectory and the low seven bits give the name length, e.g. 0x85
        // is a directory with a 5-byte name.
        int type = (nameData>>7)&0x0001;
        int length = nameData&0x007f;
        String fileName = pa.getString(data, npos+1, length);
        Object[] fileObject;
        if(type == 1){
          // A subdirectory name is followed by its 2-byte id, rebased from 0xf000, and those 2
          // bytes are skipped on top of the name.
          int dirId = pa.getInt(data, npos+1+length, 2) - 0xf000;
          fileObject = new Object[]{ type, "\\"+fileName, dirId };
          npos += 2;
        } else {
          // Files take consecutive FAT entries from the directory's first index, so the name order
          // must match the FAT order.
          int[] fileInfo = FATB.data[count];
          // The absolute start (FAT offset plus the base from FNTB) and the length are put in
          // front of the name as hex.
          String fileRef = "[0x"+pa.toHex(fileInfo[0]+offset, 2)+",0x"+pa.toHex(fileInfo[1], 2)+"]";
          fileObject = new Object[]{ type, fileRef+fileName, fileInfo[1] };
          count++;
        }
        npos += 1+length;
        // A zero length byte ends the directory.
        if(pa.getBytes(data, npos, 1)[0] == 0) endFolder=true;
        if(dirContents == null) dirContents = new Object[]{ fileObject };
        else {
          Object[] temp = new Object[dirContents.length+1];
          System.arraycopy(dirContents, 0, temp, 0, dirContents.length);
          temp[temp.length-1] = fileObject;
          dirContents = temp;
        }
      }
      // Directory ids are the index plus 0xf000, which matches the rebased ids stored in
      // subdirectory entries.
      nameTable[i] = new Object[]{ new int[]{i+0xf000, firstOffset, parentId}, dirContents };
    }

    return nameTable;
  }

  /*----------------------------------------------------------------------
  Generate File Name Table from the folder name
  ----------------------------------------------------------------------*/

  public static Object[] CUSTOM(byte[] data, int offset, int[][] fatTable, String folderName){

    // Builds one root directory with a file entry per FAT entry, each named from folderName: the
    // text after the first "]", then after the last backslash, cut before " [". With more than one
    // file, an underscore and a counter formatted by pa.toDigits to width 4 with "0" are appended.
    Object[] dirContents = new Object[fatTable.length];
    int cname = 0, minCount=0, maxCount=0, repCount=1;
    Object[][] setCount = null;
    String ctype = null;
    for(int i=0, j=0; i < fatTable.length; j++){
      String fileName = folderName.substring(folderName.indexOf("]")+1);
      if(fileName.indexOf("\\") != -1) fileName = fileName.substring(fileName.lastIndexOf("\\")+1);
      if(fileName.indexOf(" [") != -1) fileName = fileName.substring(0, fileName.indexOf(" ["));
      if(fatTable.length > 1) fileName += "_";
      int[] fileInfo = fatTable[i];
      // Offsets are made absolute the same way as in TABLE.
      String fileRef = "[0x"+pa.toHex(offset+fileInfo[0], 2)+",0x"+pa.toHex(fileInfo[1], 2)+"]";
      boolean add = false;
      if(fatTable.length > 1){
        fileName += pa.toDigits(""+cname, 4, "0");
      }
      add = true;
      cname++;
      if(add){
        dirContents[i] = new Object[]{ 0, fileRef+fileName, fileInfo[1] };
        add=false;
        i++;
      }
    }
    // The root's third field is the file count, whereas TABLE's root keeps the directory count
    // there.
    return new Object[][]{ new Object[]{ new int[]{0xf000, 0, fatTable.length}, dirContents } };
  }

  public static void readCUSTOM(){

  }

}
