/*
 * Prints the contents of a TMD model file and returns null. READ reads the 12-byte header into the
 * static HEADER fields and, if the first word is 0x41, calls OBJECTS. OBJECTS reads numObjects
 * from HEADER, so it depends on READ having run first. It walks 28-byte object entries starting at
 * 0xC, handing each object's primitive list to PRIM and a slice of its vertex list to POINTS. PRIM
 * steps through primitives of varying length using their header bytes, and POINTS prints 8-byte
 * vertex records.
 */
package formats;

import common.dataParser;

/*
 Interpreter for Playstation 1 Textured Model data
 */
public class psx_tmd 
{
    private static dataParser pa;
    private static filePath fp;

    private static String line = "-----------------------------------";

    
    /**
     * Debug is on, so every msg call prints to standard output.
     */
    private static boolean debug = true;
    private static void msg(Object data)
    {
        if(debug)System.out.println(data + "");
    }   
    
    //convert data to hex string with 0x prefix
    private static String hex(Object data, int size)
    {
        return "0x" + pa.toHex(data, size);
    }   
    
    public static class HEADER
    {
        static int magic;
        static int flags;
        static int numObjects;
    }
    
    /* 
     * MAIN READ FUNCTION
     */
    public static Object[] READ(String path[])
    {
        //read file data as bytearray
        byte data[] = fp.readPath(path, 0, 0);
        //parse bytearray with dataparser
        HEADER.magic = pa.getInt(data, 0, 4);
        HEADER.flags = pa.getInt(data, 4, 4);
        HEADER.numObjects = pa.getInt(data, 8, 4);
        
        msg(line);
        msg("Magic: " + hex(HEADER.magic, 4));
        msg("Flags: " + hex(HEADER.flags, 4));
        msg("Number of Objects: " + HEADER.numObjects);
        msg(line);
        
        // Any other first word skips the object table, leaving only the header printed.
        if(HEADER.magic == 0x41)
        {
            OBJECTS(data);
        }

        return null;
    }

    private static void OBJECTS(byte data[])
    {
        // The object table begins right after the three 4-byte header fields.
        int offset = 0xC;
        
        for (int i = 0; i < HEADER.numObjects; i++)
        {
            // Each entry holds seven 4-byte values: the vertex, normal and primitive offsets each
            // with its count, then a scale.
            int vertexOffset = pa.getInt(data, offset, 4);
            int numVertex    = pa.getInt(data, offset + 0x4, 4);
            int normalOffset = pa.getInt(data, offset + 0x8, 4);
            int numNormal    = pa.getInt(data, offset + 0xC, 4); 
            int primOffset   = pa.getInt(data, offset + 0x10, 4);
            int numPrim      = pa.getInt(data, offset + 0x14, 4);
            int scale        = pa.getInt(data, offset + 0x18, 4);
            
            msg("Vertex Offset: "+hex(vertexOffset, 2));
            msg("Number of Vertices: "+numVertex);
            msg("Normal Offset: "+hex(normalOffset, 2));
            msg("Number of Normals: "+numNormal);
            msg("Primitive Offset: "+hex(primOffset, 2));
            msg("Number of Primitives: "+numPrim);
            msg("Scale: "+scale);
            msg(line);
            msg("Primitives:");
            // Offsets count from the start of the object table, and each object takes 28 bytes.
            PRIM(data, 0xC + primOffset, numPrim);
            msg("Vertices:");
            // Each vertex takes 8 bytes, so 3 vertices give a 24-byte slice.
            POINTS(pa.getBytes(data, 0xC + vertexOffset, (2*4) * (numVertex)));
            // Moves to the next 28-byte entry.
            offset += 0x1C;
        }


    }
    
    /**
     * Each record is three 2-byte coordinates and 2 bytes of padding; the integer division ignores
     * any trailing bytes short of 8.
     */
    private static void POINTS(byte data[])
    {
        for (int i = 0; i < (data.length/8); i++)
        {
            int x = pa.getInt(data, i*8, 2);
            int y = pa.getInt(data, (i*8)+2, 2);
            int z = pa.getInt(data, (i*8)+4, 2);
            int pad = pa.getInt(data, (i*8)+6, 2);
            msg(" -> X: " + pa.toDigits(x,5," ") + " | Y: " + pa.toDigits(y,5," ") + " | Z: " + pa.toDigits(z,5," ") + " | Padding: " + pad);
        }
        msg(line);
    }
    private static void PRIM(byte data[], int offset, int count)
    {
        for (int i = 0; i < count; i++)
        {
            // The post-increments step offset over the four header bytes, leaving it at the
            // primitive's data.
            int olen = pa.getInt(data, offset++, 1);
            int ilen = pa.getInt(data, offset++, 1);
            int flag = pa.getInt(data, offset++, 1);
            int mode = pa.getInt(data, offset++, 1);
            
            // A primitive is recognised only when all four header bytes match; the two mode 53
            // cases, for instance, differ in olen and ilen.
            if(olen == 4 && ilen == 3 && flag == 0 && mode == 32)
            {
                // In every recognised case offset advances by ilen words, so a flat triangle with
                // ilen 3 takes 4 + 12 = 16 bytes in all.
                msg(hex(i,2) + ": 3 SIDED, FLAT SHADING, FLAT PIGMENT");
                //face
                offset += 3 * 4;
            }
            else if(olen == 6 && ilen == 4 && flag == 0 && mode == 48)
            {
                msg(hex(i,2) + ": 3 SIDED, GOURAUD SHADING, FLAT PIGMENT");
                //gouraud shaded face
                offset += 4 * 4;
            }
            else if(olen == 6 && ilen == 5 && flag == 4 && mode == 32)
            {
                msg(hex(i,2) + ": 3 SIDED, FLAT SHADING, GRADIENT PIGMENT");
                //vertex colored face
                offset += 5 * 4;
            }
            else if(olen == 6 && ilen == 6 && flag == 4 && mode == 48)
            {
                msg(hex(i,2) + ": 3 SIDED, GOURAUD SHADING, GRADIENT PIGMENT");
                //vertex colored gouraud shaded face
                offset += 6 * 4;
            }
            else if(olen == 7 && ilen == 5 && flag == 0 && mode == 36)
            {
                msg(hex(i,2) + ": 3 SIDED, TEXTURED, FLAT SHADING, NO PIGMENT");
                offset += 5 * 4;
            }
            else if(olen == 9 && ilen == 6 && flag == 0 && mode == 52)
            {
                msg(hex(i,2) + ": 3 SIDED, TEXTURED, GOURAUD SHADING, NO PIGMENT");
                offset += 6 * 4;
            }

            else if(olen == 4 && ilen == 3 && flag == 1 && mode == 33)
            {
                msg(hex(i,2) + ": 3 SIDED, NO SHADING, FLAT PIGMENT");
                offset += 3 * 4;
            }
            else if(olen == 6 && ilen == 5 && flag == 1 && mode == 53)
            {
                msg(hex(i,2) + ": 3 SIDED, NO SHADING, GRADIENT PIGMENT");
                offset += 5 * 4;
            }
            else if(olen == 7 && ilen == 6 && flag == 1 && mode == 37)
            {
                msg(hex(i,2) + ": 3 SIDED, TEXTURED, NO SHADING, FLAT PIGMENT");
                offset += 6 * 4;
            }
            else if(olen == 9 && ilen == 8 && flag == 1 && mode == 53)
            {
                msg(hex(i,2) + ": 3 SIDED, TEXTURED, NO SHADING, GRADIENT PIGMENT");
                offset += 8 * 4;
            }
            else
            {
                // Unknown primitives are still skipped by their ilen, so the ones after them are
                // read from the right place.
                msg("Unknown Primitive!! " + olen + ":" + ilen + ":" + flag + ":" + mode);
                // ilen gives the words of the primitive's data, as for the primitives above
                offset += ilen * 4;
            }
        }
        msg(line);
    }
}
