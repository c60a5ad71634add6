/*
 * Turns bracketed node strings into bytes by walking from a file on disk down through nested
 * entries, unpacking any compressed node on the way. It also builds such node strings for new
 * files and entries. Each node is "[offset,size,type,magic,comp,fullsize,endian]" followed by a
 * name; getInfo parses that header and each get* accessor returns one field of it. checkFile and
 * checkInfo read a header through readPath, then ask fileType to name the format. A path may be a
 * TreePath, a String array or a single String.
 */
package formats;

import common.dataParser;
import common.fileAccess;

import java.io.File;

import javax.swing.tree.TreePath;

public class filePath {
	
	private static fileAccess files;
	private static dataParser parser;
	private static fileCompression compression;
	
	private static void msg(Object data){
		System.out.println(data + "");
	}
	
	private static String hex(Object data, int size){
		return "0x" + parser.toHex(data, size);
	}
	
	/**
	 * Returns a new array one slot longer with data at the end; target itself is left as it was.
	 */
	private static String[] pushs(String[] target, String data){
		String[] temp = new String[target.length + 1];
		System.arraycopy(target, 0, temp, 0, target.length);
		temp[temp.length - 1] = data;
		return temp;
	}
	
	/**
	 * Reads the last node without unpacking it. The node is rebuilt with the same offset, size,
	 * type, magic, full size and endian, but an empty compression field, so readPath treats it as
	 * stored data. The copy leaves the caller's array unchanged.
	 */
	public static byte[] readRaw(String[] opath, int offset, int size){
		String[] npath = new String[opath.length];
		System.arraycopy(opath, 0, npath, 0, opath.length);
		npath[npath.length - 1] = 
			"[" + hex(getOffset(opath), 2) + "," + 
				  hex(getSize(opath), 2) + "," + 
				  getType(opath) + "," + 
				  getMagic(opath) + "," + 
				  "," + 
				  hex(getFullSize(opath), 2) + "," + 
				  getEndian(opath) + "]" + getPath(opath);
		return readPath(npath, offset, size);
	}
	
	public static byte[] readPath(Object opath, int offset, int size){
		String[] path;
		byte[] data = null;
		int pos = 0;
		try {
			// A TreePath becomes its components' strings. Otherwise a lone String is wrapped, and
			// when that cast fails the argument is taken to be a String array already.
			TreePath tpath = (TreePath)opath;
			path = new String[tpath.getPathCount()];
			for (int i = 0; i < path.length; i ++){
				path[i] = tpath.getPathComponent(i).toString();
			}
		} catch (Exception e){
			try {
				opath = new String[]{(String)opath};
			} catch (Exception e2){}
			path = (String[])opath;
		}
		String root = path[0];
		// The root node's text after "]" is the file name on disk.
		File file = new File(root.substring(root.indexOf("]") + 1));
		// jump is the running offset into the current source: first the disk file, then, after a
		// compressed node, the unpacked buffer. fullSize is the length of the innermost node seen
		// so far.
		int jump = 0;
		long foffset, fsize;
		String node;
		String[] parent = null;
		long fullSize = 0;
		while (pos < path.length){
			node = path[pos];
			// Nodes starting with a backslash add neither offset nor size. Every node must be
			// non-empty, or substring throws.
			if (!node.substring(0, 1).equals("\\")){
				foffset = getOffset(node);
				fsize = getSize(node);
				String comp = getComp(node);
				// Child offsets are relative to their parent, so they add up. Example: an archive
				// at 0x100 holding an entry at 0x20 gives jump 0x120.
				jump += foffset; fullSize = fsize;
				// A compressed node is read at jump, checked and unpacked. jump then resets to 0,
				// because deeper offsets point into the unpacked bytes.
				if (comp.length() > 0 && pos < path.length){
					if (data == null){
						data = files.scanFile(file, jump, (int)fsize);
					} else {
						data = parser.getBytes(data, jump, (int)fsize);
					}
					compression.check(parser.getBytes(data, 0, 0x20), data.length);
					data = compression.unpack(node, data);
					jump = 0;
					fullSize = data.length;
				}
				String parentType = "";
				if (parent != null){
					parentType =  fileType.getType(getType(parent[parent.length - 1]));
				}
				parent = new String[pos + 1];
				System.arraycopy(path, 0, parent, 0, parent.length);
			}
			pos ++;
		}
		// A size of 0, or one running past the node, is clamped to the rest of the node. Example:
		// fullSize 0x100, offset 0x20 and size 0 give size 0xE0.
		if ((offset + size > fullSize && fullSize > 0) || (size == 0 && fullSize > 0)){
			size = (int)(fullSize - offset);
		}
		
		// data is non-null only when some node was unpacked, so the final read comes from that
		// buffer rather than the file.
		if (data != null){
			data = parser.getBytes(data, jump + offset, size);
		} else {
			data = files.scanFile(file, jump + offset, size);
		}
		return data;
	}
	
	// [offset, size, type, magic, compress, size, endian] path/node
	public static String getPath(Object path){
		return (String)getInfo(path)[0];
	}
	
	public static String getName(Object path){
		String file = (String)getInfo(path)[0];
		// Archive folders and Windows paths end at a "\\", paths of this host at its separator.
		int cut = Math.max(file.lastIndexOf("\\"), file.lastIndexOf(File.separator));
		if (cut != -1){
			file = file.substring(cut + 1);
		}
		return file;
	}
	
	public static String getType(Object path){
		return (String)getInfo(path)[1];
	}
	
	public static long getOffset(Object path){
		return (Long)getInfo(path)[2];
	}
	
	
	public static long getSize(Object path){
		return (Long)getInfo(path)[3];
	}
	
	public static String getMagic(Object path){
		return (String)getInfo(path)[4];
	}
	
	public static String getComp(Object path){
		return (String)getInfo(path)[5];
	}
	
	public static long getFullSize(Object path){
		return (Long)getInfo(path)[6];
	}
	
	public static String getEndian(Object path){
		return (String)getInfo(path)[7];
	}
	
	// [offset, file size, type, magic, comp, size, endian] path
	public static Object[] getInfo(Object path){
		String file;
		try {
			file = ((TreePath)path).getLastPathComponent().toString();
		} catch (Exception e){
			try {
				String[] paths = (String[]) path; 
				file = paths[paths.length - 1];
			} catch (Exception e2){
				file = (String)path;
			}
		}
		String data = file.substring(file.indexOf("[") + 1, file.indexOf("]")) + ",";
		String item;
		String[] sinfo = new String[]{};
		while (data.indexOf(",") != -1){
			item = data.substring(0, data.indexOf(","));
			sinfo = (String[])parser.push(sinfo, item);
			data = data.substring(data.indexOf(",") + 1);
		}
		Object[] info = new Object[8];
		file = file.substring(file.indexOf("]") + 1);
		info[0] = file;
		info[2] = parser.hexLong(sinfo[0]);
		info[3] = parser.hexLong(sinfo[1]);
		if (sinfo.length > 2){
			info[1] = sinfo[2];
			info[4] = sinfo[3];
			info[5] = sinfo[4];
			info[6] = parser.hexLong(sinfo[5]);
			info[7] = sinfo[6];
		} else {
			info[1] = "";
			info[4] = "";
			info[5] = "";
			info[6] = 0L;
			info[7] = "";
		}
		return info;
	}
	
	/**
	 * Returns the lower-cased text after the last dot, or "" when there is no dot. Example:
	 * "a.B.NCLR" gives "nclr".
	 */
	public static String getExt(String name){
		name.toLowerCase();
		if (name.lastIndexOf(".") != -1){
			return name.substring(name.lastIndexOf(".") + 1).toLowerCase();
		}
		return "";
	}
	
	/**
	 * Counts leading ASCII letters and digits, stopping at the first other byte by pushing i to
	 * the end. At least three are needed. Example: "RLCN" gives "RLCN", but the bytes 0x50 0x4B
	 * 0x03 0x04 give "".
	 */
	public static String isMagic(byte[] data){
		int size = 0;
		boolean num, low, up;
		int unsigned;
		for (int i = 0; i < data.length; i ++){
			unsigned = data[i] & 0xFF;
			num = (unsigned >= 0x30 && unsigned <= 0x39);
			low = (unsigned >= 0x61 && unsigned <= 0x7a);
			up = (unsigned >= 0x41 && unsigned <= 0x5A);
			if (num || low || up){
				size ++;
			} else {
				i = data.length;
			}
		}
		if (size > 2){
			return parser.getString(data, 0, size);
		}
		return "";
	}

	/**
	 * Types a file on disk and returns {node path array, format ID, length, compression name,
	 * endian}.
	 */
	public static Object[] checkFile(File file){
		String fullPath = file.getPath();
		String name = file.getName();
		
		long size = file.length();
		long fsize;
		
		String id = "";
		String smagic = "";
		String comp = "";
		String endian = "";
		fsize = size;
		String info = "[" + hex(0, 2) + "," + hex(size, 2);
		// Probe node with an empty type, magic and compression, so readPath reads the first 0x20
		// bytes raw.
		byte[] header = readPath(new String[]{info + ",,,,0x0," + endian + "]" + fullPath}, 0, 0x20);
		byte[] magic = parser.getBytes(header, 0, 4);
		
		// For compressed data, the unpacked magic, size and endian reported by compression replace
		// the raw ones.
		if (compression.check(header, (int)size)){
			magic = compression.magic;
			comp = compression.name;
			fsize = compression.size;
			endian = compression.endian;
		}
		smagic = isMagic(magic);
		String[] path = new String[]{info + "," + id + "," + smagic + "," + comp + "," + hex(fsize, 2) + "," + endian + "]" + fullPath};
		
		// A magic match wins. A name match only counts when the header has no readable magic.
		String checker = checkMagic(path);
		if (checker != null){ id = checker; }
		else if (checkName(name) != null && smagic.length() == 0){ id = checkName(name); }
		
		// Without an ID, the file extension becomes the ID. With one, the table's endian overrides
		// the one from compression.
		if (id.length() == 0){
			id = getExt(name);
		} else {
			endian = fileType.getEndian(id);
		}
		// An empty file keeps no type details.
		if (size == 0){ id = ""; smagic = ""; comp = ""; endian = ""; }
		info = info + "," + id + "," + smagic + "," + comp + "," + hex(fsize, 2) + "," + endian + "]";
		path = new String[]{info + fullPath};
		
		return new Object[]{path, id, file.length(), comp, endian};
	}
	
	public static String[] checkImage(String[] path){
		return null;
	}
	
	public static String checkName(String name){ return fileType.checkName(name); }
	public static String checkMagic(String[] path){ return fileType.checkMagic(path); }
	
	/**
	 * Types an entry whose header comes from data. The entry's own node replaces the last element
	 * of path in place, so the caller sees the rewritten node. The first getSize reads the
	 * caller's previous last node; the later one reads the probe's size from data.
	 */
	public static String checkInfo(String data, String[] path){
		String[] offsets = data.substring(1, data.indexOf("]")).split(",");
		String name = data.substring(data.indexOf("]") + 1);
		
		String smagic, id, comp, endian;
		String checker;
		
		long fsize = getSize(path);
		
		id = ""; smagic = ""; comp = "";
		endian = "";
		
		String info = "[" + offsets[0] + "," + offsets[1];
		path[path.length - 1] = info + ",,,,0x0,]" + name;
		byte[] header = readPath(path, 0, 0x20);
		byte[] magic = parser.getBytes(header, 0, 4);
		
		if (compression.check(header, getSize(path))){
			magic = compression.magic;
			comp = compression.name;
			fsize = compression.size;
			endian = compression.endian;
		}
		smagic = isMagic(magic);
		path[path.length - 1] = info + "," + id + "," + smagic + "," + comp + "," + hex(fsize, 2) + "," + endian + "]" + name;
		
		checker = checkMagic(path);
		if (checker != null){ id = checker; }
		else if (checkName(name) != null && smagic.length() == 0){ id = checkName(name); }
		
		// Unlike checkFile, a found ID does not replace the endian taken from compression.
		if (id.length() == 0){
			id = getExt(name);
		}
		if (getSize(path) == 0){ id = ""; smagic = ""; comp = ""; endian = ""; }
		info = info + "," + id + "," + smagic + "," + comp + "," + hex(fsize, 2) + "," + endian + "]";
		return info + name;
	}
	
	/**
	 * Joins the components with ", " inside brackets. Example: {"a","b"} gives "[a, b]".
	 */
	public static String printPath(Object path){
		String[] spath;
		String npath = "[";
		try {
			TreePath tpath = (TreePath) path;
			for (int i = 0; i < tpath.getPathCount(); i ++){
				npath += tpath.getPathComponent(i).toString();
				if (i < tpath.getPathCount() - 1){
					npath += ", ";
				}
			}
		} catch (Exception e){
			spath = (String[])path; 
			for (int i = 0; i < spath.length; i ++){
				npath += spath[i];
				if (i < spath.length - 1){
					npath += ", ";
				}
			}
		}
		return npath + "]";
	}

}
