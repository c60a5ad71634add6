/*
 * Reads a disc image's header and walks its table of 12-byte entries into per-folder listings.
 * CHECK compares four bytes at offset 28 against a fixed hex string. READ calls HEADER, which
 * fills the static HEADER fields from the first 1088 bytes, then checks the table's offset and
 * size against the file length before passing those bytes to FST. FST reads the root entry, and
 * FOLDER recurses through the rest, using the static filePos and folderPos cursors to number
 * folders and store each folder's listing at its number.
 */
package formats;

import common.dataParser;

public class gc_rom {
    private static dataParser pa;
    private static filePath fp;
    private static String line = "-----------------------------------";
    private static boolean debug = true;
    /**
     * Index of the next 12-byte entry to read; it is shared by all recursion levels, so each entry
     * is consumed once.
     */
    private static int filePos;
    /**
     * Last folder number assigned; the root is 0.
     */
    private static int folderPos;
    
    private static void msg(Object o) {
        if (debug) {System.out.println(o + "");}
    }
    
    private static String hex(Object i, int nybbles) {
        return "0x" + pa.toHex(i, nybbles);
    }
    
    private static String num(Object i, int digits) {
        return pa.toDigits(i, digits, "0");
    }
    
    private static String bin(Object i, int bits) {
        return pa.toBin(i, bits);
    }
    
    private static class HEADER {
        static String gameCode;
        static String makerCode;
        static int    diskId;
        static  int    version;
        static int    audioStream;
        static int    streamBufferSize;
        static String dvdMagic;//0xC2339F3D
        static String gameName;
        static int    debugMonitorOffset;
        static int    debugMonitorAddr;
        static int    dolOffset;
        static int    fstOffset;
        static int    fstSize;
        static int    fstMaxSize;
        static int    userPosition;
        static int    userLength;
        static int    unknown;
    }
    
    private static class DISK {
        static int    debugMonitorSize;
        static int    simMemorySize;
        static int    argOffset;
        static int    debugFlag;
        static int    trackLocation;
        static int    trackSize;
        static int    countryCode;
        static int    unknown;
    }
    
    static class FST {
        static byte[] nameTable;
        static Object[] fileTable;
    }
    
    public static boolean CHECK(String[] path) {
        boolean check = false;
        
        // Files of 32 bytes or less are reported as not matching without reading them.
        if (fp.getFullSize(path) > 32) {
            check = pa.readHex(fp.readPath(path, 28, 4), 0, 0).equals("C2339F3D");
        }
        
        return check;
    }
    
    public static Object[] READ(String[] path) {
        HEADER(path);
        long total = fp.getFullSize(path);
        // Adds in long so a large offset plus size cannot wrap past the comparison; a bad table
        // location returns null before any parsing.
        if (HEADER.fstOffset < 0 || HEADER.fstSize < 0
                || (long) HEADER.fstOffset + HEADER.fstSize > total) {
            msg("Invalid FST location!");
            return null;
        }
        FST(fp.readPath(path, HEADER.fstOffset, HEADER.fstSize));
        
        return new Object[] {path, FST.fileTable};
    }
    
    public static void HEADER(String[] path) {
        byte[] data = fp.readPath(path, 0, 1088);
        
        HEADER.gameCode          = pa.getString(data, 0, 4);
        HEADER.makerCode         = pa.getString(data, 4, 2);
        HEADER.diskId            = pa.getInt(data, 6, 1);
        HEADER.version           = pa.getInt(data, 7, 1);
        HEADER.audioStream       = pa.getInt(data, 8, 1);
        HEADER.streamBufferSize  = pa.getInt(data, 9, 1);
        HEADER.dvdMagic          = pa.getHex(data, 28, 4);
        HEADER.gameName          = pa.getString(data, 32, 992);
        
        //DVD Header Information
        HEADER.debugMonitorOffset = pa.getInt(data, 1024, 4);
        HEADER.debugMonitorAddr   = pa.getInt(data, 1028, 4);
        HEADER.dolOffset          = pa.getInt(data, 1056, 4);
        HEADER.fstOffset          = pa.getInt(data, 1060, 4);
        HEADER.fstSize            = pa.getInt(data, 1064, 4);
        HEADER.fstMaxSize         = pa.getInt(data, 1068, 4);
        HEADER.userPosition       = pa.getInt(data, 1072, 4);
        HEADER.userLength         = pa.getInt(data, 1076, 4);
        HEADER.unknown            = pa.getInt(data, 1080, 4);
        
        msg("Game Code: " + HEADER.gameCode);
        msg("Maker Code: " + HEADER.makerCode);
        msg("Disk ID: " + HEADER.diskId);
        msg("Version: " + HEADER.version);
        msg("Game Name: " + HEADER.gameName);
        msg("DOL Offset: " + hex(HEADER.dolOffset, 4));
        msg("FST Offset: " + hex(HEADER.fstOffset, 4));
        msg("FST Size: " + HEADER.fstSize);
        msg("FST Max Size: " + HEADER.fstMaxSize);
        msg(line);
    }
    
    public static void DISK(String[] path) {
        byte[] data = fp.readPath(path, 0, 0);
        
        DISK.debugMonitorSize = pa.getInt(data, 0, 4);
        DISK.simMemorySize    = pa.getInt(data, 4, 4);
        DISK.argOffset        = pa.getInt(data, 8, 4);
        DISK.debugFlag        = pa.getInt(data, 12, 4);
        DISK.trackLocation    = pa.getInt(data, 16, 4);
        DISK.trackSize        = pa.getInt(data, 20, 4);
        DISK.countryCode      = pa.getInt(data, 24, 4);
        DISK.unknown          = pa.getInt(data, 28, 4);
    }
    
    /**
     * Cuts fixed slices and returns them in the order type, graphics, short name, short developer,
     * full name, full developer, description, metadata; the description slice ends at byte 6495.
     */
    public static byte[][] BANNER(byte[] b) {
        byte[] bnrType      = pa.getBytes(b, 0, 4);
        byte[] gfxData      = pa.getBytes(b, 32, 6144);
        byte[] gameName     = pa.getBytes(b, 6176, 32);
        byte[] gameDev      = pa.getBytes(b, 6208, 32);
        byte[] gameNameFull = pa.getBytes(b, 6240, 64);
        byte[] gameDevFull  = pa.getBytes(b, 6304, 64);
        byte[] gameDesc     = pa.getBytes(b, 6368, 127);
        byte[] metaData     = pa.getBytes(b, 6176, 0x0);
        return new byte[][] { bnrType, gfxData, gameName, gameDev,
                              gameNameFull, gameDevFull, gameDesc, metaData };
    }
    
    /**
     * The name offset takes the three bytes after the one-byte flag. For a folder entry, FOLDER
     * treats the size slot as the index one past the folder's last entry; for the root entry it is
     * the total entry count.
     */
    public static int[] FSO(byte[] data) {
        int flag, nameOffset, fileOffset, fileSize;
        
        flag        = pa.getInt(data, 0, 1);
        nameOffset  = pa.getInt(data, 1, 3);
        fileOffset  = pa.getInt(data, 4, 4);
        fileSize    = pa.getInt(data, 8, 4);
        
        return new int[] { flag, nameOffset, fileOffset, fileSize };
    }
    
    public static void FST(byte[] data) {
        //first 12 bytes of FST is root info
        int size = 12;
        int[] dirInfo;
        int dirCount;
        // The names start right after count times 12 bytes, so 100 entries put them at byte 1200.
        dirInfo = FSO(pa.getBytes(data, 0, size));
        dirCount = dirInfo[3];
        // A negative count, or entries running past the data, yields an empty listing.
        if (dirCount < 0 || (long) size * dirCount > data.length) {
            FST.fileTable = new Object[0];
            return;
        }
        FST.nameTable = pa.getBytes(data, size * dirCount, 0);
        
        filePos = 0;
        folderPos = 0;
        FST.fileTable = new Object[1024];
        
        FOLDER(data, 0, dirInfo[3], "root");
        // folderPos ends as the highest folder number, so adding one gives the count used to trim
        // the array.
        folderPos++;
        Object[] temp = new Object[folderPos];
        System.arraycopy(FST.fileTable, 0, temp, 0, folderPos);
        FST.fileTable = temp;
    }
    
    private static void FOLDER(byte[] data, int parent, int target, String folder) {
        String flg;
        String name;
        int size = 12;
        int[] info;
        int folderId = folderPos;
        Object[] contents = new Object[0];
        
        // Steps past the folder's own entry before reading its children.
        filePos++;
        int count = 0;
        // Capping at data.length / 12 stops a target larger than the table from reading past the
        // data.
        int limit = Math.min(target, data.length / size);
        
        while (filePos < limit) {
            info = FSO(pa.getBytes(data, size * filePos, size));
            name = pa.getString(FST.nameTable, info[1], 0);
            
            // The recursive call moves filePos past all of the subfolder's entries. Example: with
            // 4 entries where entry 1 is folder "a" ending at 3, "a" becomes folder 1 holding
            // entry 2, and the root then reads entry 3.
            if (info[0] == 1) {
                folderPos++;
                contents = (Object[])pa.push(contents,
                                new Object[]{info[0], "\\" + name, folderPos});
                FOLDER(data, folderId, info[3], name);
                
            } else {
                flg = "[0x" + pa.toHex(info[2], 2) + ",0x"
                            + pa.toHex(info[3], 2) + "]";
                contents = (Object[])pa.push(contents,
                                new Object[]{info[0], flg + name, info[3] });
                
                filePos++;
            }
            
            count++;
        }
        
        // Grows to double the size, or to folderId + 1 if that is larger, so trees of more than
        // 1024 folders still fit.
        if (folderId >= FST.fileTable.length) {
            Object[] grown = new Object[Math.max(folderId + 1, FST.fileTable.length * 2)];
            System.arraycopy(FST.fileTable, 0, grown, 0, FST.fileTable.length);
            FST.fileTable = grown;
        }
        // Subfolders are stored before their parent, because their recursive calls return first.
        FST.fileTable[folderId] = new Object[] {
                new Object[] {folderId + 1, parent, folder}, contents };
    }
}
