package common;

import formats.filePath;

import javax.swing.tree.DefaultMutableTreeNode;

public class pluginReader{
private static dataParser pa;
private static filePath fp;
private static xmlLoader xml;

private static String line = "-----------------------------------";
/**
 * Debug output is on, so every entry and code step is printed to standard output.
 */
private static boolean debug = true;
private static void msg(Object data){
  if(debug) System.out.println(""+data);
}

/**
 * fileOffset is the read position, oldOffset is where the previous entry ended, infoSize is the
 * size of the entry just read, and treePos is the cursor into tree shared by all levels.
 */
private static int fileOffset, oldOffset, infoSize, treePos;
public static int selectPlugin;
private static Object[][] vars;
public static DefaultMutableTreeNode treeModel;

public static String pluginPath, newPath;
public static Object document, header, loader;
public static Object[][] tree; public static Object[] extra, codes;

private static String hex(Object data, int size){
  return "0x"+pa.toHex(data, size);   }
private static String sp(Object data, int size){
  return pa.toDigits(data, size, " ");   }
private static String num(Object data, int size){
  return pa.toDigits(data, size, "0");   }

/**
 * pluginId indexes global.plugins, whose entries are {file path, {document, header, loader, tree,
 * extra, codes}}.
 */
public static void load(String[] path, int pluginId){
  // The selected plugin is recorded in global before its data is unpacked, so the later casts fail
  // if the plugin entry has a different layout.
  global.selectPlugin = pluginId; //set selected plugin
  pluginPath = (String)global.plugins[pluginId][0];
  //load specific values
  Object[] data = (Object[])global.plugins[pluginId][1];
  document = data[0];
  header = data[1];
  loader = data[2];
  tree = (Object[][])data[3];
  extra = (Object[])data[4];
  codes = (Object[])data[5];
  //read file data
  read(path);
}
/**
 * Resets the offset and the tree cursor, so each call parses from byte 0 and builds a new
 * treeModel.
 */
public static void read(String[] path){
  //create array for variables
  vars = new Object[2][];
  // Codes address these as array and index: array 0 has one slot per tree row, array 1 one per
  // external variable.
  vars[0] = new Object[tree.length]; //node variables
  vars[1] = new Object[extra.length]; //external variables
  //start reading
  fileOffset = 0; treePos = 0;
  treeModel = new DefaultMutableTreeNode("{root}");
  // The hierarchy is read first, and this one call consumes every tree row through treePos.
  treeModel.add(readTree(path, tree.length, "{tree}Hierarchy"));
  treeModel.add(readVars(path)); //read external variables
  msg(line); //we've finished
}

/**
 * Lists the external variables as "{index}id". Their values are computed only when a code pulls
 * them.
 */
private static DefaultMutableTreeNode readVars(String[] path){
  DefaultMutableTreeNode node = new DefaultMutableTreeNode("{ext}External");
  for(int i=0; i<extra.length; i++){
    Object attr = extra[i]; //external variable xml entry
    String id = xml.getId(attr);
    node.add(new DefaultMutableTreeNode("{"+i+"}"+id));
  }
  return node;
}

/**
 * Builds the nodes for tree rows from treePos up to end. Rows must be in pre-order, and each child
 * count must cover all of the row's descendants.
 */
private static DefaultMutableTreeNode readTree(String[] path, int end, String parent){
  DefaultMutableTreeNode node = new DefaultMutableTreeNode(parent);
  while(treePos < end){ //read entries until the end of this level
    int id = (Integer)tree[treePos][0]; //get info from given xml entry
    String name = "["+id+"]"+tree[treePos][1];
    int child = (Integer)tree[treePos][2];
    Object attr = tree[treePos][3];
    //read the data of that entry
    name = readData(path, id, attr); //internal variables
    //checker for bad offsets, used to catch any missed data
    if(oldOffset < fileOffset-infoSize){
      String info = "{-1;"+hex(oldOffset,2)+";"+hex(fileOffset-infoSize-oldOffset,2)+"}";
      node.add(new DefaultMutableTreeNode(info));
      // Setting oldOffset forward stops the same gap from being reported again on the next entry.
      oldOffset = fileOffset; //reset so no loops
    }
    //read any sub-nodes lower down in hierarchy
    treePos++; DefaultMutableTreeNode sub;
    // child is the number of following entries that belong under this one. They are read
    // recursively up to treePos+child, sharing the same treePos cursor.
    if(child > 0) sub = readTree(path, treePos+child, name);
    else sub = new DefaultMutableTreeNode(name);
    //add data to readable nodes in tree
    if(name != null) node.add(sub);
  }
  //add missed segment of file to tree, at the top level, when a file is selected
  if(parent.equals("{tree}Hierarchy") && path != null && fileOffset < fp.getFullSize(path)){
    String info = "{-1;"+hex(fileOffset,2)+";"+hex(fp.getFullSize(path)-fileOffset,2)+"}";
    node.add(new DefaultMutableTreeNode(info));
  }
  return node;
}

//read entry data
private static String readData(String[] path, int num, Object attr){
  xml.getId(attr);
  String type = xml.getType(attr);
  String soffset = xml.getOffset(attr);
  xml.getCheck(attr);
  String name = xml.getName(attr); if(name==null) name = "";
  String icon = xml.getIcon(attr); if(icon==null) icon = ""; //icon string
  int size = 0;
  
  //setup variable size
  for(int i=0; i<dataSize.length; i++){
    // Types are matched by prefix, so "u16le" gets size 2. When several prefixes match, the last
    // one in the table wins.
    if(type.startsWith((String)dataSize[i][0])) size = (Integer)dataSize[i][1];
  }

  // Types without a fixed base size, such as strings, take their size from the XML size attribute,
  // or 0 when it is absent.
  if(size==0) size = getSize(attr);

  //calculate offset
  // Offsets are relative and add up: each entry's offset is added to the position after the
  // previous entry, and oldOffset keeps that position, from before any jump.
  oldOffset = fileOffset;
  if(soffset != null){
    fileOffset += (Integer)parse(soffset);
  } //the output string
  msg(num+" | Type: "+sp(type,8)+" | Offset: "+sp(fileOffset,6)+" | Size: "+size);
  String info = "{"+num+";"+fileOffset+";"+size+";"+icon+";"+type+"}"+name;
  fileOffset += size;
  infoSize = size; //the gap check looks back past this entry

  return info;
}

//get data at runtime
private static Object parse(Object data){
  int value = 0;
  //find the code identifier
  if(((String)data).startsWith("#code")){
    // "#code" values are not evaluated and count as 0, so such an offset or size adds nothing.
    msg("Found Code: "+data);
  //parse and return the value
  }else value = pa.toInt(data);
  return value;
}
//get entry size
private static int getSize(Object attr){
  //parse size
  int size = 0;
  Object nsize = xml.getSize(attr);
  if(nsize != null){
    size = (Integer)parse(nsize);
  }
  return size;
}

//parse bytes into type
private static Object readValue(byte[] data, String type, int size, int count){
  Object value = null;
  if(count == -1){
    //read base value
    if(type.startsWith("u8") || type.startsWith("u16") || type.startsWith("u32")) value = pa.getInt(data,0,size);
    if(type.startsWith("s8") || type.startsWith("s16") || type.startsWith("s32")) value = pa.getSign(data,0,size);
    if(type.startsWith("f32")) value = pa.getFloat(data,0,size);
    if(type.startsWith("string")) value = pa.getString(data,0,size);
  }else{
    // In array mode, element i is read at byte i*size. For example, u16 with count 3 reads at
    // bytes 0, 2 and 4.
    if(type.startsWith("u8") || type.startsWith("u16") || type.startsWith("u32")){ int[] array = new int[count];
      for(int i=0; i<count; i++) array[i] = pa.getInt(data,i*size,size);
      value = array; }
    if(type.startsWith("s8") || type.startsWith("s16") || type.startsWith("s32")){ int[] array = new int[count];
      for(int i=0; i<count; i++) array[i] = pa.getSign(data,i*size,size);
      value = array; }
    if(type.startsWith("f32")){ float[] array = new float[count];
      for(int i=0; i<count; i++) array[i] = pa.getFloat(data,i*size,size);
      value = array; }
    if(type.startsWith("string")){ String[] array = new String[count];
      for(int i=0; i<count; i++) array[i] = pa.getString(data,i*size,size);
      value = array; }
  }
  return value;
}

//base sizes of data types
private static Object[][] dataSize = new Object[][]{
  {"u8",1},{"s8",1},{"u16",2},{"s16",2},{"u32",4},{"s32",4},{"f32",4},{"f64",8}};
//get element count of entry
private static int getCount(Object attr){
  //parse count
  int count = 0;
  Object ncount = xml.getCount(attr);
  if(ncount != null){
    ncount = parseCode(ncount);
    // A count code that never returns leaves the count at 0.
    if(ncount != null) count = (Integer)ncount;
  }
  return count;
}

//very simple way of getting variable names
private static String getName(int array, int index){
  return "??";
}

//code-reader
private static Object parseCode(Object value){
  //create a copy of the byte-order to restore
  //at end of method, as functions might
  //change it and make mess up offsets
  String text = (String)value;
  boolean order = pa.order;
  // The code reader always runs with order set to true, and the caller's order is restored before
  // returning.
  pa.order = true;
  
  //the simple hex-codes system
  Object data = null;
  //if not code, its a value
  if(text.startsWith("code")){
    msg(line); //begin code
    //the code to parse, remove the code-syntax
    String hex = text.substring(text.indexOf("[")+1,text.indexOf("]"));
    // There are fifteen registers, 0 to 14. A register byte of 15 or more throws an out-of-bounds
    // error.
    int[] reg = new int[15]; //the registers
    int pos = 0;
    //parse each code-function
    while(pos*2 < hex.length()){
      // Each instruction is one opcode byte and then its operands: LOAD reg,value16; PUSH and PULL
      // array,index16,reg; ADDR and SUBR reg1,reg2; EQ and GRT reg1,reg2,jump16; CODE index16;
      // RETURN reg.
      int code = getVar(hex, pos++, 1); //command
      //string for printing info about current function
      String msg = " --> ["+num(pos,2)+"] Code["+hex(code,1)+"]";
      switch(code){
        //direct and key-based data manipulator
        //set variables within the registers
        case 0x10: int reg1 = getVar(hex, pos, 1); reg[reg1] = getVar(hex, pos+1, 2); pos+=3;
          msg(msg+" | LOAD | Reg: "+reg1+" | Value: "+reg[reg1]); break;
        case 0x15: int reg2, ind, var = getVar(hex, pos, 1); ind = getVar(hex, pos+1, 2);
          // Only arrays 0 and 1 exist, so any other array number throws.
          reg2 = getVar(hex, pos+3, 1); vars[var][ind] = reg[reg2]; pos += 4;
          msg(msg+" | PUSH | Array: "+var+" | Index: "+num(ind,2)+" | Reg: "+reg2+" | Value: "+reg[reg2]); break;
        case 0x16: var = getVar(hex, pos, 1); ind = getVar(hex, pos+1, 2); reg2 = getVar(hex, pos+3, 1); pos += 4;
          msg(msg+" | PULL | Array: "+var+" | Index: "+num(ind,2)+" | Reg: "+reg2+" | "+getName(var,ind));
          // The pulled value is cast to Integer, so a variable holding any other type throws here.
          Object pullData = getValue(var, ind); if(pullData != null){ reg[reg2] = (Integer)pullData;
            msg(" --> Data: "+pullData+" | "+getName(var,ind));
          }else msg(" --> Can't Pull Data!!"); break;
        //math functions
        case 0x21: reg1 = getVar(hex, pos, 1); reg2 = getVar(hex, pos+1, 1); reg[reg1] += reg[reg2]; pos += 2;
          msg(msg+" | ADDR | Reg1: "+reg1+" | Reg2: "+reg2+" | Value: "+reg[reg1]); break;
        case 0x26: reg1 = getVar(hex, pos, 1); reg2 = getVar(hex, pos+1, 1); reg[reg1] -= reg[reg2]; pos += 2;
          msg(msg+" | SUBR | Reg1: "+reg1+" | Reg2: "+reg2+" | Value: "+reg[reg1]); break;
        //check-comparison functions (if they arent true, skip |offset| bytes of code)
        case 0x40: reg1 = getVar(hex, pos, 1); reg2 = getVar(hex, pos+1, 1); int offset = getVar(hex, pos+2, 2); pos += 4;
          // When the registers differ, the jump skips offset bytes past the four operand bytes.
          // The returned data becomes 1 on a match and 0 otherwise.
          if(reg[reg1] != reg[reg2]) pos += offset; data = reg[reg1] != reg[reg2] ? 0 : 1;
          msg(msg+" |  EQ  | Reg1: "+reg1+" | Reg2: "+reg2+" | Jump: "+offset+" | Check: "+(reg[reg1] == reg[reg2])); break;
        case 0x45: reg1 = getVar(hex, pos, 1); reg2 = getVar(hex, pos+1, 1); offset = getVar(hex, pos+2, 2); pos += 4;
          // This branch jumps when reg1 <= reg2, so the code that follows runs only when reg1 >
          // reg2. The data value holds 1 for greater.
          if(reg[reg1] <= reg[reg2]) pos += offset; data = reg[reg1] <= reg[reg2] ? 0 : 1;
          msg(msg+" | GRT  | Reg1: "+reg1+" | Reg2: "+reg2+" | Jump: "+offset+" | Check: "+(reg[reg1] > reg[reg2])); break;
        // codeInd indexes the plug-in's code list in document order.
        case 0x90: int codeInd = getVar(hex, pos, 2); msg(msg+" CODE | Index: "+codeInd);
          // A nested code runs with its own fresh registers, and its return value is dropped. It
          // can still write into vars through PUSH.
          parseCode("code["+codes[codeInd]+"]"); pos += 2; break;
        //return statements
        case 0x5D: reg1 = getVar(hex, pos, 1); data = reg[reg1]; msg(msg+" |RETURN| Reg: "+reg1+" | Value: "+data); pos += 1; break;
        // END does not move pos, so the loop reads the same END byte again and again until the
        // text runs out. It only stops because no later byte changes pos.
        case 0x5F: msg(msg+" | END"); break;
        //default
        default:msg(msg+" UNKNOWN"); pos = hex.length();
      }
    }
    msg(" --> REACHED END OF CODE"); msg(line); //end code
  }else data = pa.toInt(value);
  
  //restore byte order
  pa.order = order;
  return data;
}
//get a value from a variable array
private static Object getValue(int array, int index){
  Object data = vars[array][index];
  //if null, find other ways of getting data
  if(data == null){
    Object attr = null;
    //test some known external variables
    if(array==1){
      attr = extra[index];
      data = parseCode(xml.getValue(attr));
    }
    //issue error
    if(data==null) msg("Bad Referencing! "+array+" | "+index);
  }
  return data;
}

//get a int from the hex-code (short syntax for simplicity)
private static int getVar(String value, int offset, int size){
  String var = getSub(value, offset, size);
  // Hex text is read as two characters per byte, so offset 3 with size 2 takes characters 6 to 9
  // of the code string.
  return pa.toInt("0x"+var);
}
/**
 * Offset and size are in bytes. A range past the end of the text throws.
 */
private static String getSub(String value, int offset, int size){
  return value.substring(offset*2, offset*2+size*2);
}

}
