/*
 * Reads an ISO 9660 disc image, stored as either plain 2048-byte sectors or raw 2352-byte sectors,
 * and builds a table of its folders and files. CHECK finds the sector layout and sets the shared
 * static fields sectorSize, headerSize and raw. GET calls CHECK on every read and uses those
 * fields to turn sector numbers into file positions and to strip sector headers. VIEW fills HEADER
 * from the volume descriptor at sector 16, ROOT walks the path table that HEADER points to, and
 * FOLDER reads each folder's directory records. READ runs VIEW before ROOT, because ROOT depends
 * on HEADER.pathTable and HEADER.pathTableSize.
 */
package formats;

import common.dataParser;

public class iso
{
    
    //=========================================================//
    //                                                         //
    //                           ISO                            //
    //                                                         //
    //=========================================================//

    
    //===INSTANCES===//
    private static dataParser pa;
    private static filePath fp;
    private static String line = "-----------------------------------";
    /**
     * msg prints only while this flag is true, so every log line in the class depends on it.
     */
    private static boolean debug = true;
    
    //Debug
    private static void msg(Object data) {
        if(debug) System.out.println(data+"");
    }
    /**
     * Puts "0x" in front of dataParser.toHex's text for log output and for the file references
     * that FOLDER builds.
     */
    private static String hex(Object data, int size) {return "0x"+dataParser.toHex(data, size);}
    
    /**
     * These fields are shared by all methods of the class. CHECK rewrites valid, sectorSize,
     * headerSize and raw on each call, and GET and FOLDER read them, so their values always
     * reflect the image that CHECK saw last.
     */
    public static boolean valid = false;
    public static int sectorSize = 2352;
    /**
     * dataSize is the user data in one sector. GET splits reads into units of this size, and
     * FOLDER aligns records to it.
     */
    public static int dataSize = 2048;
    /**
     * headerSize is the number of bytes GET skips at the start of each raw sector. CHECK sets it
     * to 0 for plain images.
     */
    public static int headerSize = 0;
    public static boolean raw = false;
    
    /**
     * VIEW fills these static fields from the primary volume descriptor, and CHECK also writes
     * systemId. Because they are static, they hold values for only one image at a time.
     */
    public static class HEADER
    {
        static int type, version;
        static int volumeSpaceSize, volumeSetSize;
        static int volumeSeqNum, logBlockSize;
        static String id, systemId, volumeId;
        static int pathTableSize, pathTable;
        static int optPathTable, unknown;
        static int mPathTable, userSize;
        static int unknown2, rootRecord;
        
        static String volumeSetId, publisherId;
        static String prepId, appId;
        static String copyrightId, abstractId, bibliId;
        static String createDate, modDate;
        static String expireDate, effectDate;
        static int structVersion;
        
    }
    
    //========================================================//
    //                                                        //
    //                         READ                           //
    //                                                        //
    //========================================================//
    public static Object[] READ(String[] path)
    {
        // VIEW has to run first. It fills HEADER, and ROOT takes the path table position and size
        // from HEADER.
        VIEW(path);
        msg("System ID: "+HEADER.systemId);
        msg("Volume ID: "+HEADER.volumeId);
        msg("Volume Space Size: "+HEADER.volumeSpaceSize);
        msg("Volume Set Size: "+HEADER.volumeSetSize);
        msg("Volume Sequence Number: "+HEADER.volumeSeqNum);
        msg("Logical Block Size: "+HEADER.logBlockSize);
        
        msg("Path Table Size: "+HEADER.pathTableSize);
        msg("Path Table Offset: "+HEADER.pathTable);
        msg("Optional Path Table Offset: "+HEADER.optPathTable);
        msg(line);
        // The result pairs the input path with ROOT's table of folders.
        return new Object[] {path, ROOT(path)};
    }
    
    /**
     * Parses the path table into a list of {sector, level, name} entries, then calls FOLDER for
     * each entry. The result keeps path table order, so the folder indexes that FOLDER stores
     * match positions in this result.
     */
    public static Object[] ROOT(String[] path)
    {
        // HEADER.pathTable is a sector number. The read covers at least one full sector, even when
        // the table is smaller.
        byte[] data = GET(path, HEADER.pathTable, 0, Math.max(dataSize, HEADER.pathTableSize));
        
        // Path Table
        Object[] dirs = new Object[0];
        boolean check = true;
        int offset = 0;
        
        while(check)
        {
            // Each entry has an 8-byte head: two bytes at 0 read as the name size, the folder's
            // sector at 2, the level at 6, and then the name at 8.
            int nameSize = dataParser.getInt(data, offset+0, 2);
            int sectorOffset = dataParser.getInt(data, offset+2, 4);
            int level = dataParser.getInt(data, offset+6, 2);
            
            // Stops before reading a name that would run past the buffer.
            if(offset+8+nameSize > data.length) break;
            String name = dataParser.getString(data, offset+8, nameSize);
            offset += 8+nameSize;

            // Names of odd length are followed by one zero pad byte, so a single zero byte is
            // skipped to reach the next entry.
            if(offset < data.length && data[offset]==0x0) offset++;
            // The walk ends when the next 8-byte head would not fit or begins with zero. The
            // current entry is still pushed below, so the last entry is kept.
            if(offset+8 > data.length || data[offset]==0x0) check = false;
            dirs = (Object[])dataParser.push(dirs, new Object[] {sectorOffset, level, name});
        }
        
        // Directory Contents
        Object[] fileTable = new Object[dirs.length];
        // The loop index i is passed to FOLDER, which compares sectors against dirs to link
        // subfolders back to their entries.
        for(int i=0;i<dirs.length;i++)
        {
            Object[] dir = (Object[])dirs[i];
            int sectorOffset = (int)dir[0];
            Object[] dirContents = FOLDER(path, dirs, sectorOffset, i);
            // The int[] holds the folder's sector followed by two zero slots.
            fileTable[i] = new Object[]{new int[] {sectorOffset, 0, 0}, dirContents};
        }
        
        return fileTable;
    }
    
    public static Object[] FOLDER(String[] path, Object[] dirs, int folderSector, int folderPos)
    {
        byte[] data = GET(path, folderSector, 0, dataSize);
        // The first record, the folder's own, gives the size of all its records, which may take
        // more than one sector.
        int extent = dataParser.getInt(data, 10, 4);
        // For example, an extent of 6144 bytes makes GET read three sectors, because
        // ceil(6144/2048) = 3.
        if(extent > dataSize) data = GET(path, folderSector, 0, extent);

        // Directory Records
        Object[] dirContents = new Object[0];
        boolean check = true;
        int offset = 0;
        int count = 0;
        int folderId = 0;
        
        while(check)
        {
            // Record layout: length at 0, first sector at 2, data size at 10, a 7-byte date at 18,
            // the flag byte at 25, the name size at 32 and the name at 33.
            int length = dataParser.getInt(data, offset+0, 2);
            int sectorOffset = dataParser.getInt(data, offset+2, 4);
            int size = dataParser.getInt(data, offset+10, 4);
            
            byte[] date = dataParser.getBytes(data, offset+18, 7);
            int type = dataParser.getInt(data, offset+25, 1);
            int nameSize = dataParser.getInt(data, offset+32, 1);
            // A zero length, or a name that would run past the buffer, ends the walk before any
            // bad read.
            if(length <= 0 || offset+33+nameSize > data.length) break;
            String name = dataParser.getString(data, offset+33, nameSize);
            // Removes the version suffix, so "FILE.TXT;1" becomes "FILE.TXT".
            if(name.endsWith(";1")) name = name.substring(0,name.length()-2);
            
            offset += length;
            // count 0 and count 1 are the first two records, the folder itself and its parent, and
            // they are not listed.
            if(count>1){
                // Only a flag byte of exactly 2 takes the folder branch. Any other value,
                // including 2 combined with other bits, is listed as a file.
                if(type==0x2) {
                    for(int i=0;i<dirs.length;i++)
                    {
                        Object[] dir = (Object[])dirs[i];
                        // A matching sector links the subfolder to its path table index i, which
                        // is stored as the third item.
                        if(sectorOffset == (int)dir[0])
                        dirContents = (Object[])dataParser.push(dirContents, new Object[] {1, "\\"+name, i});
                    }
                }
                else {
                    // The reference holds the byte offset of the file's first sector.
                    String fileRef = "["+hex((long)sectorOffset*sectorSize,2)+","+hex(size,2)+"]";
                    // The cast to long keeps large offsets from overflowing: sector 1,000,000
                    // times 2352 is 2,352,000,000, which is above Integer.MAX_VALUE.
                    dirContents = (Object[])dataParser.push(dirContents, new Object[] {type, fileRef+name, size});
                }
            } else if(size > dataSize) {
                // Only the first two records reach this check, and it only logs.
                msg("Oversized: "+name);
            }
            
            // A record never crosses a sector: the rest of a sector after its last record is zero.
            if(offset < data.length && data[offset]==0x0) offset = (offset/dataSize+1)*dataSize;
            // The walk stops when a 33-byte record head would not fit or the next byte is zero.
            if(offset+33 > data.length || data[offset]==0x0) check = false;
            count++;
        }
        
        return dirContents;
    }
    
    /**
     * Turns a seven-byte date, like the one FOLDER reads at record offset 18, into text. The first
     * byte counts years from 1900, so 95 becomes 1995, and each later byte is padded to two
     * digits.
     */
    public static String getDate(byte[] data)
    {
        String year = (1900+data[0])+"";
        String month = dataParser.toDigits(data[1],2,"0");
        String date = dataParser.toDigits(data[2],2,"0");
        String hour = dataParser.toDigits(data[3],2,"0");
        String min = dataParser.toDigits(data[4],2,"0");
        String sec = dataParser.toDigits(data[5],2,"0");
        String mili = dataParser.toDigits(data[6],2,"0");
        return year+"-"+month+"-"+date+" "+hour+":"+min+":"+sec+":"+mili;
    }
    

    
    //========================================================//
    //                                                        //
    //                           VIEW                         //
    //                                                        //
    //========================================================//
    
    public static void VIEW(String[] path)
    {
        // valid is cleared and CHECK sets the layout first, so sectorSize below is already 2048 or
        // 2352.
        valid = false;
        CHECK(path);
        // Sector 16 must exist in full. For a raw image that means more than 17*2352 = 39984
        // bytes.
        if(filePath.getSize(path) > 17*sectorSize) {
            // Sector 16 holds the primary volume descriptor that these fields are read from.
            byte[] data = GET(path, 16, 0, dataSize);
            
            //=Header=//
            HEADER.type = dataParser.getInt(data,0x0,1);
            HEADER.id = dataParser.getString(data,0x1,5);
            HEADER.version = dataParser.getInt(data,0x6,1);
            HEADER.systemId = dataParser.getText(data,0x8,32);
            HEADER.volumeId = dataParser.getText(data,0x28,32);
            HEADER.volumeSpaceSize = dataParser.getInt(data,0x50,4);
            HEADER.volumeSetSize = dataParser.getInt(data,0x78,2);
            HEADER.volumeSeqNum = dataParser.getInt(data,0x7C,2);
            HEADER.logBlockSize = dataParser.getInt(data,0x80,2);
            HEADER.pathTableSize = dataParser.getInt(data,0x84,4);
            HEADER.pathTable = dataParser.getInt(data,0x8C,4);
            HEADER.optPathTable = dataParser.getInt(data,0x90,4);
            HEADER.unknown = dataParser.getInt(data,0x9C,2);
            HEADER.mPathTable = dataParser.getInt(data,0xA0,4);
            HEADER.userSize = dataParser.getInt(data,0xA6,4);
            HEADER.unknown2 = dataParser.getInt(data,0xAE,12);
            HEADER.rootRecord = dataParser.getInt(data,0xBA,2);
            HEADER.volumeSetId = dataParser.getText(data,0xBE,128);
            HEADER.publisherId = dataParser.getText(data,0x13E,128);
            HEADER.prepId = dataParser.getText(data,0x1BE,128);
            HEADER.appId = dataParser.getText(data,0x23E,128);
            HEADER.copyrightId = dataParser.getText(data,0x2BE,37);
            HEADER.abstractId = dataParser.getText(data,0x2E3,37);
            HEADER.bibliId = dataParser.getText(data,0x308,37);
            HEADER.createDate = dataParser.getString(data,0x32D,17);
            HEADER.modDate = dataParser.getString(data,0x33E,17);
            HEADER.expireDate = dataParser.getString(data,0x34F,17);
            HEADER.effectDate = dataParser.getString(data,0x360,17);
            HEADER.structVersion = dataParser.getInt(data,0x371,1);
            
            // valid ends up true only when the standard identifier appears here, whatever CHECK
            // found earlier.
            if(HEADER.id.equals("CD001")) valid = true;
        }
    }
    
    //========================================================//
    //                                                        //
    //                          CHECK                         //
    //                                                        //
    //========================================================//
    

    
    public static boolean CHECK(String[] path)
    {
        // Starts from the plain 2048-byte layout and switches to raw only if the identifier is not
        // found where that layout puts it.
        valid = false;
        headerSize = 0;
        sectorSize = dataSize;
        raw = false;
        // Images of 30 sectors or fewer (2048*30 = 61440 bytes) fail the check with valid false.
        if(filePath.getSize(path) > sectorSize*30) {
            int jump = 0;
            
            //=Check=//
            byte[] data = filePath.readPath(path, 32768, 4960);
            if(dataParser.getString(data, 0x1, 5).equals("CD001")) {
                valid = true;
            }
            else {
                sectorSize = 2352;
                raw = true;
            
                // headerSize is what comes before a raw sector's data: sync and header, and in
                // mode 2 a subheader too.
                if(dataParser.getString(data, 0x1311, 5).equals("CD001")) {
                    // Raw sector 16 starts at 16*2352 = 37632. Adding the 16-byte header gives
                    // 37648, which is 0x1310 past 32768, and the identifier follows one type byte.
                    jump = 0x1310;
                    headerSize = 16;
                    valid = true;
                }
                else if(dataParser.getString(data, 0x1319, 5).equals("CD001")) {
                    // The same calculation with a 24-byte header gives 37656, which is 0x1318 past
                    // 32768.
                    jump = 0x1318;
                    headerSize = 24;
                    valid = true;
                }
            }
            if(valid) {
                // jump points to the descriptor's start in the buffer, so systemId is read at the
                // same place for all three layouts.
                HEADER.systemId = dataParser.getText(data, jump+0x8, 32);
            }
        }
        return valid;
    }
    
    //========================================================//
    //                                                        //
    //                          GET                           //
    //                                                        //
    //========================================================//
    
    public static byte[] GET(String[] path, int sector, int offset, int size)
    {
        // CHECK runs on every read, so each call recomputes sectorSize, headerSize and raw from
        // the image.
        CHECK(path);
        byte[] data = new byte[0];
        
        // Convert To Sector Positions
        int firstSector = (int)Math.floor((double)offset/dataSize);
        // With offset 0 and size 4096, firstSector is 0 and numSectors is ceil(4096/2048) = 2.
        int numSectors = (int)Math.ceil((double)(offset+size)/dataSize);
        
        // Whole stored sectors are read, including raw headers, and the header bytes are dropped
        // in the loop below.
        byte[] chunkData = filePath.readPath(path, sectorSize*(sector + firstSector), sectorSize*numSectors);
        
        // Loop Sectors
        int remain = size;
        
        for(int i=0;i<numSectors;i++)
        {
            byte[] sectorData = null;
            int blockSize = dataSize;
            // Only the last sector may be partial. For size 3000 the blocks are 2048 and then 952.
            if(remain < dataSize) blockSize = remain;
            // In raw images each sector's data starts headerSize bytes in.
            if(raw) sectorData = dataParser.getBytes(chunkData, (i*sectorSize)+headerSize+offset, blockSize);
            else sectorData = dataParser.getBytes(chunkData, (i*sectorSize)+offset, blockSize);
            remain -= blockSize;
            // offset applies only to the first sector, and later sectors are read from their data
            // start.
            offset = 0;
            data = (byte[])dataParser.push(data, sectorData);
        }
        
        return data;
    }
    

}
