/*
 * Lists the contents of a SET container as a virtual folder tree without decoding the payloads.
 * READ walks the top-level chunks. Each ordinary chunk becomes a file entry whose name carries a
 * bracketed offset and size, and each SCEN chunk becomes a subfolder whose entries SCEN builds the
 * same way. The result is {path, set}: set[0] is the root folder and each later slot holds one
 * scene. INFO decodes a fixed-layout block for debug logging only.
 */
package formats;

import common.dataParser;

/* A SET file is a sequence of chunks (4 byte magic + u32 size + data).
   SCEN chunks contain further chunks of the same layout. */

public class nds_aywe_mpdz {

    private static dataParser pa;
    private static filePath fp;
    private static fileCompression fc;
    
    private static nds NDS;
    
    public static class HEADER {
        static String magic;
        static int dataSize;
    }
    
    private static String line = "-----------------------------------";
    
    private static boolean debug = false;
    
    private static void msg(Object data) {
        if (debug) System.out.println(data + "");
    }
    
    private static String hex(Object data, int size) {
        return "0x" + pa.toHex(data, size);
    }
    
    private static String num(Object data, int size) {
        return pa.toDigits(data, size, "0");
    }
    
    public static Object[] READ(String [] path) {
        byte [] data = fp.readPath(path, 0, 0);
        
        HEADER.magic = pa.getString(data, 0, 4);
        HEADER.dataSize = pa.getInt(data, 4, 4);
        
        if (!HEADER.magic.equals("SET")) return null;
        
        // count numbers the chunks for their names (the first gets suffix 0). set starts with one
        // slot so that index 0 is kept for the root, which is filled in at the end.
        int count = 1;
        Object[] set = new Object[1];
        Object [] root = new Object[]{};
        
        int dataSize;
        // dataSize is assigned in the body before the step uses it. For example, a first chunk at
        // offset 8 with size 0x20 puts the next chunk at 48.
        for (int jump = 8; jump < data.length; jump += 8 + dataSize) {
            String magic = pa.getString(data, jump, 4);
            dataSize = pa.getInt(data, jump + 4, 4);
            
            if (magic.equals("SCEN")) {
                // Passing the payload's file offset lets SCEN build references that are absolute
                // within the whole file.
                Object [] scene = SCEN(pa.getBytes(data, jump + 8, dataSize), jump + 8);
                set = (Object[]) pa.push(set, new Object[]{new int[]{count, -1, 0}, scene});
                // The root's folder entry is {1, name, index}. set.length - 1 is the slot of the
                // scene just pushed.
                root = (Object[]) pa.push(root, new Object[]{1, "\\SCEN_" + num(count-1, 1), set.length - 1});
            } else {
                // The reference points at the chunk payload, past its 8-byte magic and size.
                String ref = "[" + hex(jump+8, 2) + "," + hex(dataSize, 2) + "]";
                String name = magic + "_" + num(count-1, 1);
                Object [] obj = new Object[]{0, ref + name, dataSize};
                root = (Object[]) pa.push(root, obj);
            }
            
            count += 1;
        }
        
        msg(line);
        msg("Root Objects: " + root.length);
        for (int i = 0; i < root.length; i++) {
            Object [] fobj = (Object[])root[i];
            msg(fobj[0] + " - " + fobj[1]);
        }
        
        // The root is stored last, once it holds every top-level entry.
        set[0] = new Object[]{new int[]{0, -1, -1}, root};
        
        return new Object[]{path, set};
    }
    
    private static Object [] SCEN(byte [] data, int offset) {
        Object [] scene = new Object[]{};
        
        int dataSize;
        for (int jump = 0; jump < data.length; jump += 8 + dataSize) {
            String magic = pa.getString(data, jump, 4);
            dataSize = pa.getInt(data, jump + 4, 4);
            
            // The absolute offset is the scene payload's file offset plus this chunk's position
            // plus its 8-byte header.
            String ref = "[" + hex(offset + jump+8, 2) + "," + hex(dataSize, 2) + "]";
            
            String name = magic;
            
            // PLTB, IMGB/IMBZ and MPBZ chunks get extensions; other chunks keep their bare magic.
            // Scene entries carry no index suffix, so repeated magics share a name.
            if (magic.equals("PLTB")) name += ".ntfp";
            if (magic.equals("IMGB") || magic.equals("IMBZ")) {
                name += ".ntft";
            }
            if (magic.equals("MPBZ")) name += ".ntfs";
            
            Object [] obj = new Object[]{0, ref + name, dataSize};
            scene = (Object[]) pa.push(scene, obj);
        }
        
        return scene;
    }
    
    /**
     * Reads bytes 0–23 as fixed-width fields and takes the string at byte 24 as the name, then
     * writes them all to the debug log.
     */
    private static void INFO(byte [] data) {
        int var1 = pa.getInt(data, 0, 1);
        int var2 = pa.getInt(data, 1, 1);
        int var3 = pa.getInt(data, 2, 1);
        int var4 = pa.getInt(data, 3, 1);
        
        int pad1 = pa.getInt(data, 4, 2);
        int pad2 = pa.getInt(data, 6, 2);
        
        int size1 = pa.getInt(data, 8, 4);
        int size2 = pa.getInt(data, 12, 4);

        int var5 = pa.getInt(data, 16, 1);
        int var6 = pa.getInt(data, 17, 1);
        int var7 = pa.getInt(data, 18, 1);
        int var8 = pa.getInt(data, 19, 1);
        
        int pad3 = pa.getInt(data, 20, 4);
        
        String name = pa.getString(data, 24, 0);
        
        msg(" --> INFO[" + num(data.length, 5) + "] Var1: " + hex(var1, 1) + " Var2: " + hex(var2, 1) + " Var3: " + hex(var3, 1) + " Var4: " + hex(var4, 1) + " Pad1: " + hex(pad1, 1) + " Pad2: " + hex(pad2, 1) + " Size1: " + num(size1, 4) + " x " + num(size2, 4) + " Var5: " + hex(var5, 1) + " Var6: " + hex(var6, 1) + " Var7: " + hex(var7, 1) + " Var8: " + hex(var8, 1) + " Pad3: " + hex(pad3, 1) + " Name: " + name);
    }
}
