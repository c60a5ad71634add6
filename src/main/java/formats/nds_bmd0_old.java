/*
 * Parses a BMD0 model container from a file. READ reads the 24-byte header, passes the model block
 * to MDL0 and, when there is a second section, passes the texture block to the nds_btx0 reader.
 * MDL0 walks a name dictionary of models and calls MODEL for each one. MODEL fills the MODEL
 * static arrays with objects, materials, texture and palette links, and polygon geometry command
 * lists, then runs the bone command script that links those arrays together. All parse state lives
 * in static fields, so each returned model row holds the arrays MODEL just built, and calls into
 * the parser must not interleave.
 */
package formats;

import common.dataParser;

import tabs.GLModel;

public class nds_bmd0_old {

    private static dataParser pa;
    private static filePath fp;

    private static nds NDS;
    private static nds_btx0 BTX0;

    private static String line = "-----------------------------------";
    /**
     * When true, every section and record parsed is logged through msg; false silences the output
     * without changing any result.
     */
    private static boolean debug = true;
    private static void msg(Object data) {
        if (debug) System.out.println("" + data);
    }

    private static String hex(Object data, int size) {
        return "0x" + pa.toHex(data,size);
    }
    private static String dig(Object data, int size) {
        return pa.toDigits(data,size," ");
    }
    /**
     * Rounds to one decimal before formatting: 1.26 becomes 12.6, rounds to 13, then 1.3.
     */
    private static String flo(float data, int size) {
        return dig(Math.round( (data * 10)) / 10.0, size);
    }

    /**
     * Fields of the 24-byte file header, filled by READ; modelOffset and textureOffset are
     * absolute positions in the file.
     */
    public static class HEADER {
        static String magic;
        static int constant;
        static int fileSize;
        static int headerSize;
        static int numSections;
        static int modelOffset;
        static int textureOffset;
    }
    /**
     * Results of the last MDL0/MODEL call. MODEL replaces the five data arrays with new ones for
     * every model, so MDL0 copies their references into its row before moving to the next model.
     */
    public static class MODEL {
        static String magic;
        static int fileSize;
        static int headerSize;
        static int numModels;
        static Object[][] dataObj;
        static Object[][] dataPoly;
        static Object[][] dataMat;
        static Object[][] dataTex;
        static Object[][] dataPal;
        static Object[][] models;
    }

    public static Object[] READ(String[] path) {
        byte[] data;

        // Only the fixed 24-byte header is read first; the section offsets in it decide what is
        // read next.
        data = fp.readPath(path,0,24);
        HEADER.magic            = pa.getString(data, 0,4);
        HEADER.constant         = pa.getInt(data, 4,4);
        HEADER.fileSize         = pa.getInt(data, 8,4);
        HEADER.headerSize       = pa.getInt(data, 12,2);
        HEADER.numSections      = pa.getInt(data, 14,2);
        HEADER.modelOffset      = pa.getInt(data, 16,4);
        HEADER.textureOffset    = pa.getInt(data, 20,4);

        if (HEADER.magic.equals("BMD0")) {
            // The model block is read up to the texture offset, so the texture section must follow
            // the model section; with no texture section it runs to the end.
            Object[] model     = MDL0( fp.readPath(path, HEADER.modelOffset, HEADER.numSections > 1 ? HEADER.textureOffset-HEADER.modelOffset : 0) );
            if (HEADER.numSections > 1) {
                BTX0.TEX0( fp.readPath(path, HEADER.textureOffset, 0) );
            }

            // The model slot holds MDL0's array of model rows, or null if the block did not start
            // with MDL0.
            return new Object[] {path, "MODEL,MDL0",null,model};
        }
        // Files whose first four bytes are not BMD0 yield null without reading further.
        return null;
    }

    public static Object[] MDL0(byte[] data) {
        MODEL.magic         = pa.getString(data, 0,4);
        MODEL.fileSize      = pa.getInt(data, 4,4);
        // Byte 8 is read and discarded; byte 9 gives the model count and bytes 10-11 the end of
        // the model dictionary.
        pa.getInt(data, 8,1);
        MODEL.numModels     = pa.getInt(data, 9,1);
        MODEL.headerSize    = pa.getInt(data, 10,2);

        if (MODEL.magic.equals("MDL0")) {
            // The dictionary occupies bytes 12 up to headerSize; each entry's second value is the
            // model's offset from the start of this MDL0 block.
            Object[][] modelData = OBJECT(pa.getBytes(data, 12, MODEL.headerSize-12), MODEL.numModels);
            Object[][] models = new Object[modelData.length][];
            for (int i = 0; i < modelData.length; i += 1) {
                int offset = (int)modelData[i][1];
                msg("Model: " + i + " (" + hex(offset,2) + ") " + modelData[i][2]);
                MODEL( pa.getBytes(data, offset, 0) );
                // Row layout: name, an unused slot, objects, polygons, materials, textures,
                // palettes. The bone pass inside MODEL has already written object and polygon
                // links into these arrays.
                models[i] = new Object[] {(String)modelData[i][2],null,MODEL.dataObj,MODEL.dataPoly,MODEL.dataMat,MODEL.dataTex,MODEL.dataPal };
            }
            return models;
        }
        return null;
    }

    /**
     * Decodes one model whose data starts at index 0; pointerBone, pointerGFX and p3 are offsets
     * from that start to the bone script, the graphics block and the polygon block.
     */
    private static void MODEL(byte[] data) {
        int b = 0;

        pa.getInt(data, b,4)                            ;b+=4;
        int pointerBone         = pa.getInt(data, b,4)  ;b+=4;
        int pointerGFX          = pa.getInt(data, b,4)  ;b+=4;
        int p3                  = pa.getInt(data, b,4)  ;b+=4;
        pa.getInt(data, b,4)                            ;b+=4;

        int u8B                 = pa.getInt(data, b,1)  ;b+=1;
        int u8C                 = pa.getInt(data, b,1)  ;b+=1;
        int u8D                 = pa.getInt(data, b,1)  ;b+=1;

        int numObjects          = pa.getInt(data, b,1)  ;b+=1;
        int numMaterials        = pa.getInt(data, b,1)  ;b+=1;
        int numPolygons         = pa.getInt(data, b,1)  ;b+=1;

        // bytes 26-31 are skipped
        b+=6;
        pa.getInt(data, b,4)                            ;b+=4;

        int numVertices         = pa.getInt(data, b,2)  ;b+=2;
        int numSurfaces         = pa.getInt(data, b,2)  ;b+=2;
        int u80                 = pa.getInt(data, b,2)  ;b+=2;
        int u82                 = pa.getInt(data, b,2)  ;b+=2;

        int boundX              = pa.getInt(data, b,2)  ;b+=2;
        int boundY              = pa.getInt(data, b,2)  ;b+=2;
        int boundZ              = pa.getInt(data, b,2)  ;b+=2;
        int boundW              = pa.getInt(data, b,2)  ;b+=2;
        int boundH              = pa.getInt(data, b,2)  ;b+=2;
        int boundD              = pa.getInt(data, b,2)  ;b+=2;

        // The fixed header ends here at 64 bytes, which is why the object section is read at
        // offset 64.
        pa.getInt(data, b,8)                            ;b+=8;

        int[] numData   = new int[] {u8B,u8C,u8D,numObjects,numMaterials,numPolygons};
        int[] numStats  = new int[] {numVertices,numSurfaces,u80,u82};
        int[] bounds    = new int[] {boundX,boundY,boundZ,boundW,boundH,boundD};
        int[][] info    = new int[][] {numData,numStats,bounds};

        // ---------------------------------------------------
        // Model Section Offsets
        // ---------------------------------------------------
        msg(line);msg(" -  Section #1 - Object Data");msg(line);
        MODEL.dataObj = readObjects(data,64);

        msg(line);msg(" -  Section #3 - Graphic Data");msg(line);
        // The graphics block starts with two 16-bit offsets, relative to pointerGFX, to the
        // texture and palette dictionaries; the material section follows them.
        int pointerTexture = pa.getInt(data, pointerGFX+0,2);
        int pointerPalette = pa.getInt(data, pointerGFX+2,2);

        msg(line);msg(" -- Section #3.1 - Material Data");msg(line);
        // Materials must be read before the two readGraphics calls, because those calls write
        // texture and palette indexes into MODEL.dataMat.
        MODEL.dataMat = readMaterials(data,pointerGFX);
        msg(line);msg(" -- Section #3.2 - Texture Data");msg(line);
        MODEL.dataTex = readGraphics(data,pointerGFX,pointerTexture,0);
        msg(line);msg(" -- Section #3.3 - Palette Data");msg(line);
        // The last argument picks the slot of each material's info array: 0 for texture, 1 for
        // palette.
        MODEL.dataPal = readGraphics(data,pointerGFX,pointerPalette,1);

        // Make sure other objects are loaded prior to processing Bones
        msg(line);msg(" - Section #4 - Polygon Data");msg(line);
        MODEL.dataPoly = readPolygons(data, p3);

        msg(line);msg(" -  Section #2 - Bones/Skeleton Data");msg(line);
        // The bone script is taken as the bytes from pointerBone up to pointerGFX, so the graphics
        // block must start right after it. readBones writes into dataObj and dataPoly, which is
        // why it runs last.
        int[][] boneData = boneCommands( pa.getBytes(data, pointerBone,(pointerGFX-pointerBone)) );
        readBones(boneData);
    }

    /**
     * Reads a name dictionary of numObjects entries and returns rows of {first value, second
     * value, 16-byte name}. Layout: an 8-byte header, numObjects 4-byte values, a 4-byte
     * subheader, numObjects more 4-byte values, then the names. For 3 entries the first table
     * starts at 8, the second at 24, and the names at 36, 52 and 68.
     */
    private static Object[][] OBJECT(byte[] data, int numObjects) {
        Object[][] values = new Object[numObjects][];
        pa.getInt(data, 0,2);
        pa.getInt(data, 2,2);
        pa.getInt(data, 4,4);

        int pObj        = 8;
        int pObj2       = pObj + numObjects*4;
        pa.getInt(data, pObj2,2);
        pa.getInt(data, pObj2+2,2);
        pObj2+= 4;
        int pObjName    = pObj2 + numObjects*4;

        for (int i = 0; i < numObjects; i += 1) {
            int obj             = pa.getInt(data, pObj+(i*4),4);
            // Callers use this second value as the record's offset from the start of the section
            // that holds the dictionary.
            int obj2            = pa.getInt(data, pObj2+(i*4),4);
            String objName      = pa.getString(data, pObjName+(i*16), 16);
            values[i] = new Object[] {obj,obj2,objName};
        }
        return values;
    }

    /**
     * Reads the object section at p1: byte p1+1 is the count and the dictionary starts at p1+4.
     * Each row becomes {name, link info, translation or null, rotation matrix or null}.
     */
    private static Object[][] readObjects(byte[] data, int p1) {
        // Starting one byte early lets each pre-increment read land on p1, p1+1 and p1+2.
        int b = p1-1;
        Object[][] dataObj;

        pa.getInt(data, b+=1,1);
        int nObj        = pa.getInt(data, b+=1,1);
        pa.getInt(data, b+=1,2);

        dataObj = OBJECT( pa.getBytes(data, b+=2, 0),nObj );

        Object[][] values = new Object[dataObj.length][];
        for (int i = 0; i < dataObj.length; i += 1) {
            int b1 = p1 + (int)dataObj[i][1];
            int params      = pa.getInt(data, b1,2) ;
            int pTemp       = pa.getInt(data, b1+2,2);

            // bits 0-3: T/R/S/P flags, 4-7: pivot, 8-11: negation, 12-15: unknown
            int[] pF = new int[] {params>>0&0x1,params>>1&0x1,params>>2&0x1,params>>3&0x1 };
            int p20 = params>>4&0xf     ;
            int p24 = params>>8&0xf     ;
            int p30 = params>>12&0xf    ;

            String msg = "ID: " + dig(i,2) + " Flags:" + " [T=" + pF[0] + " R=" + pF[1] + " S=" + pF[2] + " P=" + pF[3] + "]";
            msg += " Pivot: " + p20 + " Neg: " + dig(p24,2) + " Un: " + dig(p30,2);
            msg += " Un: " + dig(pTemp,5)+"|"+hex(pTemp,2);

            float[] transform=null, pivot=null, rotate=null;
            float conv = 1/4096f;
            // The optional blocks follow the 4-byte flag word in a fixed order, and b moves past
            // each block that is present, so each later block is found only after the earlier ones
            // are consumed.
            b = b1+4;

            // Translation is present when bit 0 is clear. Values are in 4096ths: a stored 6144
            // gives 1.5.
            if (pF[0] == 0) { //[x.y.z] - Translation
                int t1 = pa.getInt(data, b+0,4);
                int t2 = pa.getInt(data, b+4,4);
                int t3 = pa.getInt(data, b+8,4);
                transform = new float[] {t1*conv,t2*conv,t3*conv};
                msg += " | Translate: " + flo(transform[0],6) + "|" + flo(transform[1],6) + "|" + flo(transform[2],6);
                b+=12;
            }

            if (pF[3] == 1) { // Pivot
                int pivotA = pa.getSign(data, b+0,2);
                int pivotB = pa.getSign(data, b+2,2);
                pivot = new float[] {pivotA*conv,pivotB*conv};
                msg += " | Pivot: " + pivotA + "|" + pivotB;
                b+=4;
            }

            // This block needs bit 3 clear and the pivot block needs it set, so at most one of the
            // two is read. Its five values also go into the pivot variable, and the later length
            // check tells the two cases apart.
            if ((pF[3] == 0) && (pF[1])==0) { // Rotation
                int t20 = pa.getInt(data, b+0,2);
                int t0 = pa.getInt(data, b+2,2);
                int t1 = pa.getInt(data, b+4,4);
                int t2 = pa.getInt(data, b+8,4);
                int t3 = pa.getInt(data, b+12,4);
                pivot = new float[] {t20,t0,t1,t2,t3};
                msg += " | Rotation?: " + t20 + "|" + t0 + "|" + t1 + "|" + t2;
                b+=16;
            }

            msg += " | Name: " + dataObj[i][2];
            msg(msg);

            if (pivot != null) {
                if (pivot.length > 2) msg(" +++> Unknown Pivot/Rotation Data!! " + pivot[0] + " " + pivot[1] + " " + pivot[2] + " " + pivot[3]);
                // A rotation is built only from a pivot or rotation block; an object with neither
                // keeps a null rotation.
                rotate = GLModel.mtxRotate(pivot, p20,p24);
            }

            // Placeholder link info; readBones replaces this slot with {parent, stack, restore,
            // dummy} for each object its script connects.
            int[] info = new int[] {0,0,-1,1};
            values[i] = new Object[] {(String)dataObj[i][2],info,transform,rotate};
        }
        return values;
    }

    /**
     * Reads the material section at p1, the graphics block: after the two 16-bit dictionary
     * offsets, byte p1+5 is the count and the dictionary starts at p1+8. Each material record is
     * 44 bytes at p1 plus its dictionary offset.
     */
    private static Object[][] readMaterials(byte[] data, int p1) {
        int b = p1-1;
        Object[][] dataObj;

        b+=4;
        pa.getInt(data, b+=1,1)   ;
        int nMat        = pa.getInt(data, b+=1,1)   ;
        pa.getInt(data, b+=1,2)   ;

        dataObj = OBJECT( pa.getBytes(data, b+=2, 0),nMat );

        Object[][] values = new Object[dataObj.length][];
        for (int i = 0; i < dataObj.length; i += 1) {
            int b1 = p1 + (int)dataObj[i][1];
            byte[] data2        = pa.getBytes(data, b1, 44);
            pa.getInt(data2, 0,2)                   ;
            pa.getInt(data2, 2,2)                   ;
            int matSpe          = pa.getInt(data2, 4,8)  ;

            int matAmb3         = pa.getInt(data2, 12,4) ;
            int matDif2         = pa.getInt(data2, 16,4) ;

            int params          = pa.getInt(data2, 20,4) ;
            int matSpe2         = pa.getInt(data2, 24,8) ;

            int texW            = pa.getInt(data2, 32,2) ;
            int texH            = pa.getInt(data2, 34,2) ;
            int szParam1        = pa.getInt(data2, 36,4) ;
            int szParam2        = pa.getInt(data2, 40,4) ;

            // Compares two fields with fixed values; the result only appears in the log line.
            boolean fconstant   = (matDif2 == 1059059967 && matSpe2 == 533594111);
            // Bits 16-17 and bits 18-19 of the parameter word each yield 0 or 1 per axis, X first,
            // then Y.
            int[] s = new int[] {  (params>>16&0x1) ,
                                   (params>>17&0x1) };

            int[] flip = new int[] { (params>>18&0x1)==0?0:1,
                                     (params>>19&0x1)==0?0:1 };

            msg( (fconstant+"").toUpperCase() + " ??: " + hex(matSpe,4) + " ??: " + hex(matAmb3,4)  + " Flip: " + hex(params,4) + " [X:"  +flip[0] + "," + s[0] + "|Y:" + flip[1] + "," + s[1] + "]" + " Size: " + dig(texW,3) + " x" + dig(texH,3) + " Divider: " + szParam1 + "|" + szParam2 + " Name: " + dataObj[i][2]  );

            // Texture and palette indexes start at 0. readGraphics overwrites them for every
            // material that a dictionary entry lists.
            int[] info = new int[2];
            int[][] props = new int[][] { {texW,texH},flip,s };

            values[i] = new Object[] {(String)dataObj[i][2],info,props};
        }
        return values;
    }

    /**
     * Reads the texture dictionary (imB 0) or palette dictionary (imB 1) at p1+p2. The layout
     * matches OBJECT's, except that each second-table entry is split into a 16-bit offset from p1
     * and a 16-bit count of material indexes, which are stored there as single bytes.
     */
    private static Object[][] readGraphics(byte[] data, int p1, int p2,int imB) {
        int b = (p1+p2)-1;

        pa.getInt(data, b+=1,1)   ;
        int rC        = pa.getInt(data, b+=1,1)   ;
        pa.getInt(data, b+=1,2)   ;

        int pFirst = b+2;
        pa.getInt(data, pFirst,2);
        pa.getInt(data, pFirst+2,2);
        pa.getInt(data, pFirst+4,4);
        pFirst += 8;
        // The second table starts after the first table's rC*4 bytes and a 4-byte subheader, and
        // the 16-byte names follow it. With rC 2 and pFirst at 12, the tables and names start at
        // 20, 24 and 32.
        int pJump = pFirst + rC*4;
        pa.getInt(data, pJump,2);
        pa.getInt(data, pJump+2,2);
        pJump += 4;
        int pName = pJump + rC*4;

        Object[][] values = new Object[rC][];
        for (int i = 0; i < rC; i += 1) {
            int ID        = pa.getInt(data, pFirst+(i*4),4);
            int b2b       = pa.getInt(data, pJump+(i*4),2);
            int nBP       = pa.getInt(data, pJump+(i*4)+2,2);
            String name   = pa.getString(data, pName+(i*16),16);

            String msg = " --> ID??: " + hex(ID,3) + " | Offset: " + hex(b2b,2) + " | Number of Pairs: " + nBP + " | Name: " +  name;
            msg += " | Pairs [" ;
            int[] mat = new int[nBP];
            for (int j = 0; j < nBP; j+= 1) {
                // Each listed material gets this entry's index in its info slot imB. For example,
                // texture 2 listing materials 0 and 3 sets info[0] of both to 2. A material listed
                // by two entries keeps the later index, and every listed index must be below the
                // material count.
                mat[j] = pa.getInt(data, p1+b2b+j,1)  ;
                msg += mat[j] + ",";
                ((int[])MODEL.dataMat[mat[j]][1])[imB]=i;
            }
            msg(msg + "]");

            values[i] = new Object[] {name,mat,null};
        }

        return values;
    }

    /**
     * Reads the polygon section at p1: the count is at p1+1 and the dictionary at p1+4. Each
     * polygon has a 16-byte header at p1 plus its offset. The header's words at 8 and 12 give the
     * command data's offset from that header and its length.
     */
    private static Object[][] readPolygons(byte[] data, int p1) {
        int b = p1-1;
        Object[][] dataObj;

        pa.getInt(data, b+=1,1)   ;
        int nPoly       = pa.getInt(data, b+=1,1)   ;
        pa.getInt(data, b+=1,2)   ;

        dataObj = OBJECT( pa.getBytes(data, b+=2, 0),nPoly );

        Object[][] values = new Object[dataObj.length][];
        for (int i = 0; i < dataObj.length; i += 1) {
            int b2 = p1 + (int)dataObj[i][1];
            byte[] data2        = pa.getBytes(data, b2, 16);
            int ID          = pa.getInt(data2, 4,4) ;
            int dataOffset  = pa.getInt(data2, 8,4) ;
            int dataSize    = pa.getInt(data2, 12,4);
            msg("Polygon: " + dig(ID,2) + " | " + dataObj[i][2] + "|" + hex(ID,4));

            // Stack and material IDs start at -1; readBones sets {stack ID, material ID} for each
            // polygon its script pairs with a material.
            int[] mat = new int[] {-1,-1};
            int[] dummy = null;
            values[i] = new Object[] {(String)dataObj[i][2],mat,dummy,polygonCommands( pa.getBytes(data, b2+dataOffset, dataSize) )};
        }
        return values;
    }

    /**
     * Splits the bone script into commands, each returned as {opcode, parameter bytes...}. The
     * table gives each known opcode's parameter count. Opcode 6 takes 3, so bytes 06 01 00 00 give
     * {6,1,0,0} and advance four bytes.
     */
    public static int[][] boneCommands(byte[] data) {
        int[][] sheet = {
            { 0,0}, {  1,0},{  2,2},{  3,2},{  5,1},
            { 7,1}, {  8,1},{  9,8},{  4,3},{ 36,3},
            {68,3}, {  6,3},{ 38,4},{ 70,4},{102,5},
            {11,0},{43,0}
        };
        Boolean end = false;
        int[][] data2 = null;
        int i = 0;

        while (!end) {
            int command = pa.getInt(data, i,1);
            int commandTemp = -1;
            // Opcodes in the table are distinct, so the scan finds at most one match.
            for (int i2 = 0; i2 < sheet.length; i2++) {
                if (command == sheet[i2][0]) {
                    commandTemp = i2;
                }
            }

            // An unknown opcode stops parsing and returns the commands decoded so far; if the
            // first byte is unknown the result is null.
            if (commandTemp == -1) {
                msg( "Unknown Command: 0x" + pa.toHex(command,2));
                end = true;
            } else {
                int[] data3 = new int[sheet[commandTemp][1]+1];
                data3[0]=command;
                String msg = "Command: 0x" + pa.toHex(command,2) + " Parameters:";
                for (int i2 = 0; i2 < sheet[commandTemp][1]; i2++) {
                    data3[i2+1] = pa.getInt(data, 1+i+i2,1);
                    msg += "  " + pa.toHex(data3[i2+1],2);
                }

                // code to grow array
                if (data2 == null) {
                    data2 = new int[][] {data3};
                } else {
                    // The result grows by one copied array per command, so its length always
                    // equals the number of commands decoded.
                    int[][] tempData = new int[data2.length+1][];
                    System.arraycopy(data2, 0, tempData, 0, data2.length);
                    tempData[tempData.length-1]=data3;
                    data2 = tempData;
                }
                i += 1 + sheet[commandTemp][1];
            }

            // Parsing also stops when the index lands exactly on the end of the slice; opcode 1
            // does not stop it.
            if (i == data.length) {end = true;} //EOF Reached
        }
        return data2;
    }

    /**
     * Runs the decoded bone script in order, logging each command and writing links into
     * MODEL.dataObj and MODEL.dataPoly. The current stack ID carries over between commands, so a
     * material pairing uses the stack set by the last opcode 3 or object connection.
     */
    public static void readBones(int[][] data) {
        boolean pairing = false;
        int prevstackId = -1;
        Object[][] listData = new Object[data.length][3];
        int polygonId = -1;

        for (int i = 0; i < data.length; i++) {
            String msg = "Command: " + hex(data[i][0],1) + " ";
            String command = "";
            String params = "";

            switch (data[i][0]) {
            // Case labels with a leading zero are octal literals; those below 8 equal their
            // decimal values, and 8 and 9 are written without one.
            case 00:
                msg += "[Padding]";
                command = "Padding";
                break;
            case 01:
                msg += "[End of Bones Section]";
                command = "End of Bones";
                break;
            case 02:
                {
                    int nodeId = data[i][1];
                    int visible = data[i][2];
                    msg += "[Node ID: " + nodeId + "]";
                    msg += " Visibility: " + visible;
                    command = "Set Visibility";
                    params = "Node ID: " + nodeId;
                    break;
                }
            case 03:
                prevstackId = data[i][1];
                msg += "[Set First Stack ID: " + prevstackId + "]";
                command = "Set First Stack ID";
                params = "Stack ID: " + prevstackId;
                break;
            case 04: case 36: case 68:
                {
                    int materialId = data[i][1];
                    int check = data[i][2];
                    polygonId = data[i][3];

                    msg += "[Material/Polygon Pairing]";
                    msg += " Material ID: " + materialId;
                    msg += " Check: " + check;
                    msg += " Polygon ID: " + polygonId;
                    command = "Assign Material to Polygon";
                    params = "Material ID: " + materialId + ", Polygon ID: " + polygonId;

                    // The polygon's placeholder {-1,-1} is replaced with the current stack ID and
                    // this material ID; polygonId must be below the polygon count.
                    MODEL.dataPoly[polygonId][1] = new int[]{prevstackId,materialId};

                    break;
                }
            case 05: case 07: case 8: case 9:
                {
                    int unknown1 = data[i][1];

                    msg += "[Unknown: " + unknown1 + "]";
                    params = "" + unknown1;

                    // Opcode 9 carries eight parameter bytes, while 5, 7 and 8 carry one, so only
                    // 9 takes this branch, which reads indexes 2 to 8.
                    if (data[i].length > 2) {
                        int unknown2 = data[i][2];
                        int unknown3 = data[i][3];
                        int unknown4 = data[i][4];
                        int unknown5 = data[i][5];
                        int unknown6 = data[i][6];
                        int unknown7 = data[i][7];
                        int unknown8 = data[i][8];

                        msg += " Unknown: " + unknown2;
                        msg += " Unknown: " + unknown3;
                        msg += " Unknown: " + unknown4;
                        msg += " Unknown: " + unknown5;
                        msg += " Unknown: " + unknown6;
                        msg += " Unknown: " + unknown7;
                        msg += " Unknown: " + unknown8;

                        params += "|"+unknown2+"|"+unknown3+"|"+unknown4+"|"+unknown5+"|"+unknown6+"|"+unknown7+"|"+unknown8;
                    }
                    command = "Unknown";

                    break;
                }
            case 06: case 38: case 70: case 102:
                {
                    int objectId = data[i][1];
                    int parentId = data[i][2];
                    int dummyId = data[i][3];
                    int stackId = -1;
                    int restoreId = -1;

                    // Parameter counts come from the table in boneCommands: opcode 6 has three, 38
                    // and 70 have four, and 102 has five. So 38 stores a stack ID, 70 (0x46)
                    // treats its fourth byte as a restore ID instead, and 102 has both. For
                    // example, {38,2,1,0,5} links object 2 to parent 1 with stack 5 and restore
                    // -1.
                    if (data[i].length >= 5)
                        stackId = data[i][4];

                    if (data[i][0] == 0x46) {
                        stackId = -1;
                        restoreId = data[i][4];
                    }

                    if (data[i].length >= 6)
                        restoreId = data[i][5];

                    msg += "[Connect to Object]";
                    msg += " Object ID: " + objectId;
                    msg += " Parent ID: " + parentId;
                    msg += " Dummy ID: " + dummyId;
                    msg += " Store Stack ID: " + stackId;
                    msg += " Restore Stack ID: " + restoreId;

                    // Later material pairings use this value, including -1 after opcodes 6 and 70.
                    prevstackId = stackId;

                    // Replaces the object's {0,0,-1,1} placeholder; objectId must be below the
                    // object count.
                    MODEL.dataObj[objectId][1] = new int[]{parentId,stackId,restoreId,dummyId};

                    command = "Connect Objects";
                    params = "Object ID: " + objectId + ", Parent ID: " + parentId + ", Stack ID: " + stackId + ", Restore ID: " + restoreId;

                    break;
                }
            case 11:
                msg += "[Begin Pairing]";
                command = "Begin Assigning Materials";
                pairing = true;
                break;

            case 43:
                msg += "[End Pairing]";
                command = "End Assigning Materials";
                pairing = false;
                break;
            }

            msg(msg);
            listData[i] = new Object[] {i,hex(data[i][0],2),command,params};
        }
    }

    /**
     * Splits a polygon's command data into {opcode, int[] parameters} rows. The data is packed in
     * groups: four opcode bytes, then the 32-bit parameters of those four commands in the same
     * order. The table's second column is the number of 32-bit words each opcode takes.
     */
    public static Object[] polygonCommands(byte[] data) {
        Object[][] sheet = {
                {   0,0, "NOP             ","No Operation"},
                {  16,1, "MTX_MODE        ","Set Matrix Mode (W)"},
                {  17,0, "MTX_PUSH        ","Push Current Matrix on Stack (W)"},
                {  18,1, "MTX_POP         ","Pop Current Matrix from Stack (W)"},
                {  19,1, "MTX_STORE       ","Store Current Matrix on Stack (W)"},
                {  20,1, "MTX_RESTORE     ","Restore Current Matrix from Stack (W)"},
                {  21,0, "MTX_IDENTITY    ","Load Unit Matrix to Current Matrix (W)"},
                {  22,16,"MTX_LOAD_4x4    ","Load 4x4 Matrix to Current Matrix (W)"},
                {  23,12,"MTX_LOAD_4x3    ","Load 4x3 Matrix to Current Matrix (W)"},
                {  24,16,"MTX_MULT_4x4    ","Multiply Current Matrix by 4x4 Matrix (W)"},
                {  25,12,"MTX_MULT_4x4    ","Multiply Current Matrix by 4x3 Matrix (W)"},
                {  26,9, "MTX_MULT_3x3    ","Multiply Current Matrix by 3x3 Matrix (W)"},
                {  27,03,"MTX_SCALE       ","Multiply Current Matrix by Scale Matrix (W)"},
                {  28,03,"MTX_TRANS       ","Multiply Current Matrix by Translation Matrix (W)"},
                {  32,01,"COLOR           ","Directly Set Vertex Color (W)"},

                {  33,01,"NORMAL          ","Set Normal Vector (W)"},
                {  34,01,"TEXCOORD        ","Set Texture Coordinates (W)"},
                {  35,02,"VTX_16          ","Set Vertex XYZ Coordinates (W)"},
                {  36,01,"VTX_10          ","Set Vertex XYZ Coordinates (W)"},
                {  37,01,"VTX_XY          ","Set Vertex XY Coordinates (W)"},
                {  38,01,"VTX_XZ          ","Set Vertex XZ Coordinates (W)"},
                {  39,01,"VTX_YZ          ","Set Vertex YZ Coordinates (W)"},
                {  40,01,"VTX_DIFF        ","Set Relative Vertex Coordinates (W)"},
                {  41,01,"POLYGON_ATTR    ","Set Polygon Attributes (W)"},
                {  42,01,"TEXIMAGE_PARAM  ","Set Texture Parameters (W)"},
                {  43,01,"PLTT_BASE       ","Set Texture Palette Base Address (W)"},
                {  48,01,"DIF_AMB         ","MaterialColor0 - Diffuse/Ambient Reflection (W)"},
                {  49,01,"SPE_EMI         ","MaterialColor1 - Specular Reference & Emission (W)"},
                {  50,01,"LIGHT_VECTOR    ","Set Light's Directional Vector (W)"},
                {  51,01,"LIGHT_COLOR     ","Set Light Color (W)"},
                {  52,32,"SHININESS       ","Specular Reflection Shininess Table (W)"},
                {  64,01,"BEGIN_VTXS      ","Start of Vertex List (W)"},
                {  65,00,"END_VTXS        ","End of Vertex List (W)"},
                {  80,01,"SWAP_BUFFERS    ","Swap Rendering Engine Buffer (W)"},
                {  96,01,"VIEWPORT        ","Set Viewport (W)"},
                { 112,03,"BOX_TEST        ","Test if Cubiod Sits inside View Volume (W)"},
                { 113,02,"POS_TEST        ","Set Position Coordinates for Test (W)"},
                { 114,01,"VEC_TEST        ","Set Directional Vector for Test (W)"}
            };
        Boolean end = false;
        int i = 0;
        Object[][] geometryData = null;

        while(!end) {
            // offset counts the parameter bytes used so far by the commands of this group, so each
            // command's words are read right after the previous command's words.
            int offset = 0;
            // four packed command bytes, followed by their parameters
            for (int i2 = 0; i2 < 4; i2++) {
                String msg = hex(i+i2,2);
                int command = pa.getInt(data, i+i2,1);

                int commandTemp = -1;
                for (int i3 = 0; i3 < sheet.length; i3++) {
                    if (command == (int)sheet[i3][0]) {
                        commandTemp = i3;
                    }
                }

                if (commandTemp == -1) {
                    msg(msg + " Unknown Command: " + hex(command,2));
                    // Setting i2 to 4 leaves the group at once; commands decoded earlier in the
                    // group are kept.
                    i2 = 4;end=true;
                } else {
                    int[] data2 = new int[(int)sheet[commandTemp][1]];
                    for (int i3 = 0; i3 < data2.length; i3++) {
                        data2[i3] = pa.getInt(data, i+4+offset+(i3*4),4);
                    }
                    offset += data2.length * 4;

                    // Every recognised opcode is appended, NOP padding included, so the list has
                    // an entry for all four slots of each complete group.
                    if (geometryData == null) {
                        geometryData = new Object[][] { {command,data2} };
                    } else {
                        Object[][] tempData = new Object[geometryData.length+1][];
                        System.arraycopy(geometryData, 0, tempData, 0, geometryData.length);
                        tempData[tempData.length-1]= new Object[] { command,data2};
                        geometryData = tempData;
                    }
                }
            }
            // For example, opcodes 64, 20, 0, 0 take one word each for the first two, so offset is
            // 8 and the next group starts 12 bytes later.
            i += 4+offset;
            // The loop ends only on an unknown opcode or when the next group starts exactly at the
            // end of the data.
            if (i == data.length) {end=true;}
        }
        return geometryData;
    }

}
