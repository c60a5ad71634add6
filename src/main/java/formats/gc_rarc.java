/*
 * Parses an archive whose first four bytes must read "RARC" into nested arrays listing its nodes
 * and their entries. READ puts the 32-byte header into the static RARC fields. nodes then reads a
 * second 32-byte block at headerSize into NODE, loads the entry and string tables, and walks one
 * 16-byte node record per node from byte 64. For each node, entries turns a run of 20-byte records
 * into listing items. The three methods share the static RARC and NODE fields, so they work only
 * in this order: entries needs NODE.fatTable, NODE.stringTable and RARC.dataOffset already set.
 */
package formats;

import common.dataParser;

public class gc_rarc {
    private static dataParser pa;
    private static filePath fp;
    private static String line = "-----------------------------------";
    private static boolean debug = false;
    
    private static void msg(Object o) {
        if (debug) {System.out.println(o + "");}
    }
    
    private static String hex(Object i, int nybbles) {
        return "0x" + pa.toHex(i, nybbles);
    }
    
    /**
     * All fields are static, so each READ call replaces the values left by the previous archive.
     */
    public static class RARC {
        static String  magic;
        static int     fileSize;
        static int     headerSize;
        static int     dataOffset;
        static int     dataSize;
        static int     dataSize2;
        static int     reserved;
    }
    
    public static class NODE {
        static int     nodeCount;
        static int     sectionSize;
        static int     fatCount;
        static int     fatOffset;
        static int     fntSize;
        static int     fntOffset;
        static int     unknown;
        static byte[]  fatTable;
        static byte[]  stringTable;
    }
    
    public static Object[] READ(String[] path) {
        byte[] data = fp.readPath(path, 0, 32);
        
        RARC.magic      = pa.getString(data, 0, 4);
        RARC.fileSize   = pa.getInt(data, 4, 4);
        RARC.headerSize = pa.getInt(data, 8, 4);
        // The stored value is 32 less than the position used as the data base, so 32 is added
        // here; entries adds the result to every file offset.
        RARC.dataOffset = pa.getInt(data, 12, 4) + 32;
        RARC.dataSize   = pa.getInt(data, 16, 4);
        RARC.dataSize2  = pa.getInt(data, 20, 4);
        RARC.reserved   = pa.getInt(data, 24, 8);
        
        msg(line);
        msg("Magic: " + RARC.magic);
        msg("File Size: " + RARC.fileSize);
        msg("Header Size: " + RARC.headerSize);
        msg("Data Offset: " + hex(RARC.dataOffset, 4));
        msg("Data Size: " + RARC.dataSize);
        msg("Data Size??: " + RARC.dataSize2);
        msg("Reserved: " + RARC.reserved);
        msg(line);
        
        // Only the "RARC" magic leads to node parsing; any other magic, or a null from nodes,
        // falls through to the null return.
        if (RARC.magic.equals("RARC")) {
            Object[] archive = nodes(path);
            if (archive != null) {
                return new Object[] {path, archive};
            }
        }
        msg("Not a valid RARC file!");
        return null;
    }
    
    /**
     * Takes long arguments so that count-times-record-size products built by callers cannot wrap
     * to a negative int before the comparison.
     */
    private static boolean inRange(long offset, long length, long total) {
        return offset >= 0 && length >= 0 && offset + length <= total;
    }
    
    private static Object[] nodes(String[] path) {
        byte[] data = fp.readPath(path, RARC.headerSize, 32);
        
        NODE.nodeCount      = pa.getInt(data, 0, 4);
        NODE.sectionSize    = pa.getInt(data, 4, 4);
        NODE.fatCount       = pa.getInt(data, 8, 4);
        // As with RARC.dataOffset, both table offsets are stored 32 lower than their position,
        // hence the added 32.
        NODE.fatOffset      = pa.getInt(data, 12, 4) + 32;
        NODE.fntSize        = pa.getInt(data, 16, 4);
        NODE.fntOffset      = pa.getInt(data, 20, 4) + 32;
        NODE.unknown        = pa.getInt(data, 24, 8);
        
        msg("Node Count: " + NODE.nodeCount);
        msg("Number of Entries: " + NODE.fatCount);
        msg("File Entries Offset: " + hex(NODE.fatOffset, 4));
        msg("String Table Size: " + NODE.fntSize);
        msg("String Table Offset: " + hex(NODE.fntOffset, 4));
        msg(line);
        
        // All three table reads are checked against the full file size first, with each product
        // computed as long; if any table would run past the end, the archive is rejected with
        // null. Example: a fatCount of 50 needs 1000 bytes from fatOffset.
        long total = fp.getFullSize(path);
        if (!inRange(NODE.fatOffset, (long) NODE.fatCount * 20, total)
                || !inRange(NODE.fntOffset, NODE.fntSize, total)
                || !inRange(64, (long) NODE.nodeCount * 16, total)) {
            return null;
        }
        
        NODE.fatTable       = fp.readPath(path, NODE.fatOffset, NODE.fatCount * 20);
        NODE.stringTable    = fp.readPath(path, NODE.fntOffset, NODE.fntSize);
        data = fp.readPath(path, 64, NODE.nodeCount * 16);
        Object[] archive = new Object[NODE.nodeCount];
        
        for (int i = 0; i < archive.length; i++) {
            // The record at j holds a 4-character type, a 4-byte string-table offset, a 2-byte
            // field, a 2-byte entry count and the index of the node's first 20-byte entry.
            int j = i * 16;
            
            String type    = pa.getString(data, j, 4);
            int nameOffset = pa.getInt(data, j + 4, 4);
            int unknown    = pa.getInt(data, j + 8, 2);
            int numFiles   = pa.getInt(data, j + 10, 2);
            int firstOff   = pa.getInt(data, j + 12, 4);
            
            // Only numFiles - 2 entries are read, so only those must lie within fatCount. Example:
            // numFiles 5 and firstOff 10 need a fatCount of at least 13 and read entries 10 to 12.
            // A node with two or fewer skips this check and gets null contents.
            if (nameOffset < 0 || nameOffset >= NODE.stringTable.length
                    || (numFiles > 2
                        && !inRange(firstOff, (long) numFiles - 2, NODE.fatCount))) {
                return null;
            }
            
            msg("Type: " + type);
            msg("Name Offset: " + hex(nameOffset, 4));
            msg("Name: " + pa.getString(NODE.stringTable, nameOffset, 32));
            msg("Unknown: " + unknown);
            msg("# of Files: " + numFiles);
            msg("First Entry Offset: " + hex(firstOff, 3));
            msg(line);
            
            Object[] dirContents = entries(firstOff, numFiles - 2);
            
            archive[i] = new Object[] {
                new int[]{i, firstOff, 0}, dirContents};
        }
        
        return archive;
    }
    
    /**
     * Returns null when files is zero or negative, because the loop then never runs.
     */
    private static Object[] entries(int offset, int files) {
        Object[] dirContents = null;
        
        for (int i = 0; i < files; i++) {
            // The entry index times the 20-byte record size gives the byte position; offset 10
            // with i 2 gives 240.
            int j = (offset + i) * 20;
            
            int unknown  = pa.getInt(NODE.fatTable, j, 2);
            int fileId   = pa.getInt(NODE.fatTable, j + 2, 2);
            int nameHash = pa.getInt(NODE.fatTable, j + 4, 2);
            int nameOff  = pa.getInt(NODE.fatTable, j + 6, 2);
            int fileOff  = pa.getInt(NODE.fatTable, j + 8, 4);
            int fileSize = pa.getInt(NODE.fatTable, j + 12, 4);
            String name  = pa.getString(NODE.stringTable, nameOff, 32);
            
            Object[] fileObject;
            
            // 0xffff marks a subdirectory entry
            if (unknown == 0xffff) {
                // Directory items keep fileOff as stored, without adding dataOffset.
                fileObject = new Object[] {1, "\\" + name, fileOff};
            } else {
                // File items show the absolute offset; a fileOff of 0x100 with a dataOffset of
                // 0x2000 gives 0x2100.
                String fileRef = "[" + hex(fileOff + RARC.dataOffset, 2)
                                + "," + hex(fileSize, 2) + "]";
                fileObject = new Object[] {0, fileRef + name, fileSize};
            }
            
            // Grows by one slot per entry with a full copy, which keeps the items in table order.
            if (dirContents == null) {
                dirContents = new Object[] {fileObject};
            } else {
                Object[] temp = new Object[dirContents.length + 1];
                System.arraycopy(dirContents, 0, temp, 0, dirContents.length);
                temp[temp.length - 1] = fileObject;
                dirContents = temp;
            }
        }
        
        return dirContents;
    }
}
