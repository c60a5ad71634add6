/*
 * Provides static readers for Nintendo DS data files. Each reader reads bytes through fp and
 * parses them with pa. Most readers return {path, type string, int info array, data}.
 * Format-specific decoding is handed to static fields of other classes, such as NSCR for screens
 * and NARC for pack name tables. LABL and UEXT instead store the fields they parse in the nested
 * LABL and UEXT classes. NSC returns nothing: it rewrites the caller's path array in place.
 */
package formats;

import common.dataParser;

/* This format calls on a class for each major section of a nds rom and each
nitro format it recognizes.
*/

public class nds {

    private static dataParser pa;
    private static filePath fp;
    
    public static nds_rom ROM;
    public static nds_narc NARC;
    
    public static nds_nclr NCLR;
    public static nds_ncgr NCGR;
    public static nds_nscr NSCR;
    public static nds_ncer NCER;
    public static nds_nanr NANR;
    
    public static nds_bmd0 BMD0;
    public static nds_btx0 BTX0;
    
    public static nds_bca0 BCA0;
    public static nds_bcla BCLA;
    public static nds_bcga BCGA;
    public static nds_bcea BCEA;
    
    public static nds_sdat SDAT;
    public static nds_sseq SSEQ;
    public static nds_sbnk SBNK;
    public static nds_swar SWAR;
    public static nds_strm STRM;

    // nitro label section
    public static class LABL {
        static String magic;
        static int sectionSize;
        
        static String [] names;
    }
    
    // nitro user extension section
    public static class UEXT {
        static String magic;
        static int sectionSize;
        
        static int value;
    }
    
    private static String line = "-----------------------------------";
    
    /**
     * Set to true, so msg output such as the UEXT size warning is printed.
     */
    private static boolean debug = true;
    
    private static void msg(Object data) {
        if (debug) System.out.println(data + "");
    }
    
    private static String hex(Object data, int size) {
        return "0x" + pa.toHex(data, size);
    }
    
    // Nintendo Color Palette
    public static Object[] COLOR(String[] path) {
        String name = fp.getName(path);
        
        // The default depth code is 3. It switches to 4 when the file name contains "_8bit" or
        // "_icl".
        int bitDepth = 3;
        if (name.contains("_8bit") || name.contains("_icl")) {
            bitDepth = 4;
        }
        
        byte[] data = fp.readPath(path, 0, 0);
        
        int size = pa.getInt(data, 0, 4);
        // When the first four bytes equal the remaining length, they are a size prefix and are
        // dropped before the colors are counted.
        if (size == data.length - 4) data = pa.getBytes(data, 4, 0);
        
        // Colors are two bytes each, so for example 512 bytes of data give 256 colors.
        return new Object[]{path, "PAL,CL,BGR555", new int[]{bitDepth, data.length / 2, data.length / 2}, data};
    }
    
    // Nintendo Graphic
    public static Object[] GRAPHIC(String[] path) {
        String name = fp.getName(path);
        
        int bitDepth = 3;
        String sbitDepth = "4BPP";
        if (name.contains("_8bit") || name.contains("_icg")) {
            bitDepth = 4;
            sbitDepth = "8BPP";
        }
        
        int tiled = 0;
        int width = 256;
        
        byte[] data = fp.readPath(path, 0, 0);
        
        int size = pa.getInt(data, 0, 4);
        if (size == data.length - 4) data = pa.getBytes(data, 4, 0);
        
        // 4BPP holds two pixels a byte, 8BPP one.
        int height = (data.length * 2) / width;
        // With width 256, for example, 8192 bytes give 64 rows at 4BPP and 32 rows at 8BPP.
        if (bitDepth == 4) height = data.length / width;
        int[] info = new int[]{bitDepth, tiled, width, height};
        
        return new Object[]{path, "TILE,CG," + sbitDepth, info, data};
    }
    
    public static Object[] SCREEN(String[] path) {
        int[][] data = NSCR.NTFS(fp.readPath(path, 0, 0));
        
        return new Object[]{path, "MAP,SC", new int[]{256, data.length * 64 / 256}, data};
    }
    
    /**
     * The length of the header that NCL, NCG and NSC skip before the payload.
     */
    private static int nsize = 8;
    public static Object[] NCL(String[] path) {
        int nCols = pa.toInt(fp.readPath(path, 4, 4));
        
        // The color count excludes the 8-byte header, so for example a 520-byte file gives (520 -
        // 8) / 2 = 256 colors.
        return new Object[]{path, "PAL,NCL,BGR555", new int[]{3, 16, ((int) fp.getFullSize(path) - nsize) / 2}, fp.readPath(path, nsize, 0)};
    }
    
    public static Object[] NCG(String[] path) {
        int type = pa.toInt(fp.readPath(path, 4, 4));
        byte[] data = fp.readPath(path, nsize, 0);
        
        int bitDepth = 3;
        int tiled = 0;
        int width = 32;
        // The ceiling keeps a partial last row. For example, 100 bytes at 4BPP give 200 pixels,
        // and 200 / 32 = 6.25 rounds up to 7 rows.
        int height = (int) Math.ceil(data.length * 2 / (double) width);
        
        int[] info = new int[]{bitDepth, tiled, width, height};
        
        return new Object[]{path, "TILE,NCGR,4BPP", info, data};
    }
    
    /**
     * Instead of parsing, NSC prefixes the last path element with a bracketed reference to the
     * payload after the 8-byte header (offset nsize, size minus nsize). It modifies the caller's
     * array and returns null.
     */
    public static Object[] NSC(String[] path) {
        String file = path[path.length-1];
        // When the name has no "]", indexOf returns -1 and substring(0) keeps the whole name.
        file = file.substring(file.indexOf("]") + 1);
        String ref = hex(nsize, 2) + "," + hex(fp.getSize(path) - nsize, 2);
        
        path[path.length-1] = "[" + ref + ",sc,,,0x0]" + file;
        
        return null;
    }
    
    /**
     * The header holds magic, size, the offset of the image offset table and the block count, and
     * a table of 4-byte block offsets follows at byte 16. The method returns null when the block
     * count cannot fit that table in the file.
     */
    public static Object[] BDB(String[] path) {
        byte [] data = fp.readPath(path, 0, 0);
        
        String magic = pa.getString(data, 0, 4);
        int sectionSize = pa.getInt(data, 4, 4);
        int sectionFileSize = pa.getInt(data, 8, 4);
        int numBlocks = pa.getInt(data, 12, 4);
        if (numBlocks < 0 || numBlocks > (data.length - 16) / 4) return null;
        
        Object [][] blockData = new Object [numBlocks][];
        for (int i = 0; i < numBlocks; i++) {
            int blockOffset = pa.getInt(data, 16 + i*4, 4);
            int numObjects = pa.getInt(data, blockOffset, 2);
            blockData[i] = new Object[numObjects];
            
            for (int j = 0; j < numObjects; j++) {
                int id = pa.getInt(data, blockOffset+2 + j*2, 2);
                
                // The image table holds one 4-byte offset per id, so id << 2 is id * 4. At each
                // image offset there is a 4-byte size followed by the pixel bytes.
                int imageOffset = pa.getInt(data, sectionFileSize + (id << 2), 4);
                int dataSize = pa.getInt(data, imageOffset, 4);
                byte [] imageData = pa.getBytes(data, imageOffset + 4, dataSize);
                
                // Each image is 64 pixels wide at 4BPP, so for example 2048 bytes give 64 rows.
                int[] info = new int[]{3, 0, 64, (imageData.length * 2) / 64};
                
                blockData[i][j] = new Object[]{path, "TILE,BDB,4BPP", info, imageData};
            }
        }
        
        return new Object[]{path, "TBLOCK,BDB", blockData};
    }
    
    /**
     * After the 8-byte section header, the body starts with a table of 4-byte offsets. Each offset
     * is relative to the end of that table and points to a name string.
     */
    public static void LABL(String [] path, int offset) {
        byte [] data = fp.readPath(path, offset, 8);
        
        LABL.magic = pa.getString(data, 0, 4);
        LABL.sectionSize = pa.getInt(data, 4, 4);
        
        data = fp.readPath(path, offset+8, LABL.sectionSize - 8);
        
        int num = 0;
        int noffset = 0;
        
        // Counts entries by reading offsets until one, shifted by the table size counted so far,
        // lands at or past the end of the body.
        while (noffset < data.length) {
            noffset = (num * 4) + pa.getInt(data, num * 4, 4);
            if (noffset < data.length) num++;
        }
        
        LABL.names = new String[num];
        for (int i = 0; i < num; i++) {
            // For example, with two names whose offsets are 0 and 6, the strings are read at body
            // offsets 8 and 14.
            noffset = (num * 4) + pa.getInt(data, i * 4, 4);
            LABL.names[i] = pa.getString(data, noffset, 0);
        }
    }
    
    public static void UEXT(String [] path, int offset) {
        byte [] data = fp.readPath(path, offset, 12);
        
        UEXT.magic = pa.getString(data, 0, 4);
        UEXT.sectionSize = pa.getInt(data, 4, 4);
        UEXT.value = pa.getInt(data, 8, 4);
        
        // Warns when the declared section size is smaller than the 12 bytes read.
        if (data.length > UEXT.sectionSize) msg("Abnormal UEXT Section Size!!");
    }
    
    public static Object[] PAK(String [] path) {
        int numFiles = pa.toInt(fp.readPath(path, 0, 4));
        // Rejects a file count that is negative or whose 8-byte entries would not fit after the
        // 4-byte count.
        if (numFiles < 0 || numFiles > (fp.getFullSize(path) - 4) / 8) return null;
        byte [] data = fp.readPath(path, 4, 8 * numFiles);
        
        int[][] fatTable = new int[numFiles][2];
        for (int i = 0; i < fatTable.length; i++) {
            // Each entry yields two values: bytes 0–2 and bytes 4–6, each read as a 3-byte
            // integer.
            fatTable[i][0] = pa.getInt(data, i * 8, 3);
            fatTable[i][1] = pa.getInt(data, i * 8 + 4, 3);
        }
        
        String name = fp.getName(path);
        // Keeps only the text after the last backslash, then drops the extension before handing
        // the table to NARC.CUSTOM.
        if (name.indexOf("\\") != -1) name = name.substring(name.lastIndexOf("\\") + 1);
        name = name.substring(0, name.lastIndexOf("."));
        Object[] nameTable = NARC.CUSTOM(data, 0, fatTable, name);
        
        return new Object[]{path, nameTable};
    }
}
