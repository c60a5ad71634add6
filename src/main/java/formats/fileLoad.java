/*
 * Opens a file for a view. It maps the file type to a view tab, sets the parser's byte order,
 * reads the file through the reader for that type, and records its path in typePaths, keyed by
 * view. Some views draw with companion data: tiles need a palette, maps and cells need a palette
 * and tiles, animations also need cells, and models need textures. For these, checkData appends a
 * record re-read from the last saved file of each missing kind. The state lives in static fields:
 * each load replaces tab and data but keeps the saved paths of other views.
 */
package formats;

import common.dataParser;
import common.global;
import common.icon;

import main.mainWindow;

public class fileLoad {
private static dataParser parser;
private static filePath fp;
private static fileType ft;
/**
 * This is the view type of the file opened last. readFile picks its icon and its hex and iso
 * readers from it.
 */
public static String tab;
/**
 * For views other than archive, iso and hex, the constructor leaves this as an array of records or
 * null. A record's second element is a comma-separated string whose first field names its
 * category.
 */
public static Object[] data;
// File Type Loaders
public static generic GENERIC;
public static nds NDS;
public static gc GC;
public static wii WII;
public static psx PSX;

// global common data (titles, paths)
public static Object[][] typePaths;

private static void msg(Object data) {
	System.out.println(""+data); }
	
private static void status(Object info, int box) {
	mainWindow.status(info, box); }

private static String hex(Object data, int size) {
	return "0x"+parser.toHex(data,size); }

/**
 * The error flag is cleared before reading so that the warning at the end of readFile reports
 * errors from this load, including the companion reads made by checkData.
 */
public fileLoad(String[] path, String type) {
	// reset the error flag before opening
	fileCompression.error = false;
	// set the offset
	filePath.getOffset(path);
	filePath.getSize(path);
	tab = fileType.getType(type);
	// install endian type
	setEndian(type);
	// link type to folder icon
	new icon(fileType.getIcon(type));
	// load selected type
	data = readFile(path, type);
	// save loaded data
	if (data != null) saveFile(path, type);
	// check for embedded data
	String[] combo = null;
	// Each view lists the companion views it needs. Other views pass null, and checkData then only
	// wraps data into a record array.
	if (tab.equals("tile"))
		combo = new String[] { "palette" };
	if (tab.equals("map") || tab.equals("cell"))
		combo = new String[] { "palette", "tile" };
	if (tab.equals("ani"))
		combo = new String[] { "palette", "tile", "cell" };
	if (tab.equals("model"))
		combo = new String[] { "texture" };
	if (!tab.equals("archive") &&
			!tab.equals("iso") &&
			!tab.equals("hex"))
		checkData(combo);
	}

/**
 * If data is a single record, the cast fails and data becomes the only element of a new array. If
 * data is null, the cast yields null and nothing changes. A wanted type counts as present when a
 * record's first format field matches its category, ignoring case. Otherwise the result of getPath
 * is appended. Example: for a map whose records hold only a palette, tile is missing, so the last
 * saved tile file is appended.
 */
public static void checkData(String[] types) {
	Object[][] store = new Object[][] { data };
	try { store = (Object[][]) data; }
	catch (Exception e) {}
	if (types != null && store != null) {
		for (int i=0; i<types.length; i++) {
			boolean check = true;
			// The view type "palette" is the records' category "PAL"; the others share the name.
			String category = types[i].equals("palette") ? "PAL" : types[i];
			for (int j=0; j<store.length; j++) {
				Object[] typeData = store[j];
				// Null records are skipped; getPath returns them when no file of that view was
				// saved.
				if (typeData != null) {
					String format =
						((String)typeData[1]).split(",")[0];
					if (format.equalsIgnoreCase(category))
						check = false; } }
			if (check) {
				Object[][] temp =
					new Object[store.length+1][];
				System.arraycopy(store,0,temp,0,store.length);
				temp[temp.length-1] = getPath(types[i]);
				store = temp; } } }
	if (store != null) data = store; }

/**
 * Each entry pairs a view type with {path, file type id, size}. An entry for the same view is
 * replaced, so each view keeps only its latest file; otherwise a new entry is appended.
 */
public static void savePath(Object[] data, String type) {
	boolean add = true;
	if (typePaths != null) {
		for (int i=0; i<typePaths.length; i++) {
			String otype = (String) typePaths[i][0];
			if (otype.equals(type)) {
				typePaths[i] = new Object[] {
						type, data };
				add = false; } }
		if (add) {
			Object[][] temp = 
				new Object[typePaths.length+1][];
			System.arraycopy(typePaths,0,temp,0,
					typePaths.length);
			temp[temp.length-1] =
					new Object[] { type, data };
			typePaths = temp; }
	} else typePaths = new Object[][] {{
			type, data } }; }

/**
 * Endians other than BE or LE leave the parser order as it was. The views call it too, as the
 * order is left at the file read last and their data is decoded later.
 */
public static void setEndian(String type) {
	String endian = fileType.getEndian(type);
	if (endian.equals("BE")) parser.order = true;
	if (endian.equals("LE")) parser.order = false; }

/**
 * typePaths must be non-null here. readFile dispatches on the saved file type id, but its icon and
 * hex or iso branches still follow the current tab. The method returns null when no file of that
 * view was saved.
 */
public static Object[] getPath(String type) {
	for (int i=0; i<typePaths.length; i++) {
		String otype = (String) typePaths[i][0];
		if (otype.equals(type)) {
			Object[] path =
				(Object[]) typePaths[i][1];
			// The saved file is read in its own byte order, then the current file's is restored.
			boolean order = parser.order;
			setEndian((String) path[1]);
			Object[] saved = readFile((String[]) path[0],
					(String) path[1]);
			parser.order = order;
			return saved; } }
	return null; }

/**
 * Entries are keyed by the view type from fileType.getType rather than the file type id, and this
 * matches checkData's lookups by view name.
 */
public static void saveFile(Object data, String id) {
	String[] path = (String[]) data;
	String file = path[0];
	String name = path[path.length-1];
	if (name.indexOf("\\") != -1)
		name = name.substring(name.lastIndexOf("\\")+1);
	long size = fp.getSize(path);
	String type = fileType.getType(id);
	savePath(new Object[] { path, id, size }, type);
	if (!type.equals("hex")) {
		char qt = '"';
		// A leading bracketed tag is dropped from the shown name, so "[x]name" shows as "name".
		if (name.substring(0,1).equals("["))
			name = name.substring(name.indexOf("]")+1);
		// show status
		status(type.toUpperCase()+
				" set to "+qt+name+qt, 0);
	} else status("",0); }

/**
 * The tab branches run first. A match on the type id then overwrites what they set, while an empty
 * or unknown type leaves it as it is. An NDS ROM is read only when NDS.ROM.CHECK passes. Any id
 * containing "gc_" goes to GC.BMD.
 */
public static Object[] readFile(String[] path, String type) {
	Object[] temp = null;
	// set tab icon and load viewer
	if (tab.equals("archive")) new icon("root");
	if (tab.equals("hex")) {
		new icon("hex");
		// The hex view's data is the path array itself.
		temp = path; }
	if (tab.equals("iso")) {
		new icon("cd");
		temp = GENERIC.ISO.READ(path); }
	if (type.equals("")); //UNKNOWN
	else if (type.equals("midi")) temp = GENERIC.MIDI.READ(path);
	else if (type.equals("gif")) temp = GENERIC.GIF.READ(path);
	else if (type.equals("png")) temp = GENERIC.PNG.READ(path);
	else if (type.equals("jpeg")) temp = GENERIC.JPEG.READ(path);
	else if (type.equals("nds")) {
		if (NDS.ROM.CHECK(path))
			temp = NDS.ROM.READ(path); }
	else if (type.equals("cl")) temp = NDS.COLOR(path);
	else if (type.equals("cg")) temp = NDS.GRAPHIC(path);
	else if (type.equals("sc")) temp = NDS.SCREEN(path);
	else if (type.equals("ncl")) temp = NDS.NCL(path);
	else if (type.equals("ncg")) temp = NDS.NCG(path);
	else if (type.equals("nsc")) temp = NDS.NSC(path);
	else if (type.equals("bdb")) temp = NDS.BDB(path);
	else if (type.equals("narc")) temp = NDS.NARC.READ(path);
	else if (type.equals("nclr")) temp = NDS.NCLR.READ(path);
	else if (type.equals("ncgr")) temp = NDS.NCGR.READ(path);
	else if (type.equals("nscr")) temp = NDS.NSCR.READ(path);
	else if (type.equals("ncer")) temp = NDS.NCER.READ(path);
	else if (type.equals("nanr")) temp = NDS.NANR.READ(path);
	else if (type.equals("bmd0")) temp = NDS.BMD0.READ(path);
	else if (type.equals("btx0")) temp = NDS.BTX0.READ(path);
	else if (type.equals("bca0")) temp = NDS.BCA0.READ(path);
	else if (type.equals("bcla")) temp = NDS.BCLA.READ(path);
	else if (type.equals("bcga")) temp = NDS.BCGA.READ(path);
	else if (type.equals("bcea")) temp = NDS.BCEA.READ(path);
	else if (type.equals("sdat")) temp = NDS.SDAT.READ(path);
	else if (type.equals("sseq")) temp = NDS.SSEQ.READ(path);
	else if (type.equals("sbnk")) temp = NDS.SBNK.READ(path);
	else if (type.equals("swar")) temp = NDS.SWAR.READ(path);
	else if (type.equals("strm")) temp = NDS.STRM.READ(path);
	else if (type.equals("pak")) temp = NDS.PAK(path);
	else if (type.equals("bmd")) temp = nds_nsme_bmd.READ(path);
	else if (type.equals("mpdz")) temp = nds_aywe_mpdz.READ(path);
	else if (type.equals("gcm")) temp = GC.ROM.READ(path);
	else if (type.equals("rarc")) temp = GC.RARC.READ(path);
	else if (type.equals("thp")) temp = GC.THP.READ(path);
	else if (type.contains("gc_")) temp = GC.BMD.READ(path);
	else if (type.equals("bti")) temp = GC.BTI(path);
	else if (type.equals("warc")) temp = WII.WARC.READ(path);
	else if (type.equals("tmd")) temp = PSX.TMD.READ(path);
	if (fileCompression.error)
		global.msg("Errors may have occurred while decompressing\n"+
				path[path.length-1],"error");
	return temp; }

}
