/*
 * Identifies formats from a static table by leading bytes, by name, or by a gc ROM check, and
 * looks up a format's endian, extensions, magic, description, type, icon and groups by ID.
 * filePath calls checkMagic and checkName when typing a file, and getEndian and getType
 * afterwards. checkMagic reads its bytes back through filePath.readPath. Each scan keeps its last
 * match, so later rows override earlier ones.
 */
package formats;

import common.dataParser;

public class fileType {
	
	private static filePath paths;
	private static fileCompression compression;
	private static dataParser parser;
	
	private static void msg(Object data){
		System.out.println(data + "");
	}
	
	private static String hex(Object data, int size){
		return "0x" + parser.toHex(data, size);
	}

	//  0: endian, 1: ID, 2: ext, 3: magic, 4: name, 5: type, 6: icon, 7: group
	public static String[][] formats = {
		{"LE", "zip", ".zip", "M:0x504B0304", "Compressed Folder", "archive", "file.file_zip", "generic"},
		{"LE", "rar", ".rar", "M:Rar!", "Compressed Folder", "archive", "file.file_zip", "generic"},
		{"LE", "bmp", ".bmp", "M:0x424D3684", "BMP Image", "graphic", "file.picture", "generic"},
		{"BE", "jpeg", ".jpg,.jpeg", "M:0xFFD8", "JPEG Image", "graphic", "file.picture", "generic"},
		{"BE", "png", ".png", "M:0x89504E47", "PNG Image", "graphic", "file.picture", "generic"},
		{"LE", "gif", ".gif", "M:GIF", "GIF Image", "graphic", "file.picture", "generic"},
		{"BE", "midi", ".mid", "M:MThd", "Midi Sequence", "midi", "file.music", "generic"},
		{"LE", "text", ".txt", "", "Text Document", "text", "file.file_text", "generic"},
		{"LE", "lnk", ".lnk", "", "Shortcut", "shortcut", "file.file_shortcut", "generic"},
		{"LE", "iso", ".iso", "", "ISO Disc Image", "iso", "file.iso", "generic"},
		{"LE", "nes", ".nes", "M:0x4E45531A", "NES Rom", "rom", "file.archive", "generic"},
		
		{"LE", "nds", ".nds", "", "Nintendo DS Rom", "archive", "file.archive", "generic"},
		{"LE", "cl", ".ntp,.ntfp,_ncl,_icl", "", "Raw Color", "palette", "file.palette", "nds"},
		{"LE", "cg", ".ntt,.ntft,_ncg,_icg", "", "Raw Graphic", "tile", "file.picture", "nds"},
		{"LE", "sc", ".nts,.ntfs,_nsc,_isc", "", "Raw Screen", "map", "file.images", "nds"},
		{"LE", "ncl", "_ncl", "M:NCL", "Color Resource", "palette", "file.palette", "nds"},
		{"LE", "ncg", "_ncg", "M:NCG", "Graphic Resource", "tile", "file.picture", "nds"},
		{"LE", "nsc", "_nsc", "M:NSC", "Screen Resource", "map", "file.images", "nds"},
		{"LE", "bdb", "_ncg", "M:BDB", "Multi Graphic Resource", "tile", "file.picture", "nds"},
		{"LE", "utility", "utility.bin", "", "Utility File", "archive", "file.plugin", "nds"},
		{"LE", "narc", ".narc", "M:NARC", "Nitro Archive", "archive", "file.archive", "nds"},
		{"LE", "nclr", ".nclr", "M:RLCN", "Nitro Color Resource", "palette", "file.palette", "nds"},
		{"LE", "ncgr", ".ncgr,.ncbr", "M:RGCN", "Nitro Graphic Resource", "tile", "file.picture", "nds"},
		{"LE", "nscr", ".nscr", "M:RCSN", "Nitro Screen Resource", "map", "file.images", "nds"},
		{"LE", "nanr", ".nanr", "M:RNAN", "Nitro Animation Resource", "ani", "file.picture_link", "nds"},
		{"LE", "ncer", ".ncer", "M:RECN", "Nitro Cell Resource", "cell", "file.pictures", "nds"},
		{"LE", "sdat", ".sdat", "M:SDAT", "Sound Database", "archive", "file.music", "nds"},
		{"LE", "sseq", ".sseq", "M:SSEQ", "Sound Sequence", "midi", "file.music", "nds"},
		{"LE", "sbnk", ".sbnk", "M:SBNK", "Sound Bank", "sample", "file.music", "nds"},
		{"LE", "swar", ".swar", "M:SWAR", "Sound Wave Archive", "sample", "file.music", "nds"},
		{"LE", "strm", ".strm", "M:STRM", "Sound Stream", "sample", "file.music", "nds"},
		{"LE", "bmd0", ".nsbmd", "M:BMD0", "Nitro Studio Model", "model", "file.map", "nds"},
		{"LE", "btx0", ".nsbtx", "M:BTX0", "Nitro Studio Texture", "texture", "file.image", "nds"},
		{"LE", "bca0", ".nsbca", "M:BCA0", "Nitro Studio Animation", "anim", "file.map_link", "nds"},
		{"LE", "bcla", ".cla", "M:BCLA", "Basic Color Resource", "palette", "file.palette", "nds"},
		{"LE", "bcga", ".cga", "M:BCGA", "Basic Graphic Resource", "tile", "file.picture", "nds"},
		{"LE", "bcea", ".cea", "M:BCEA", "Basic Cell Resource?", "cell", "file.pictures", "nds"},
		{"LE", "pak", ".pak", "", "Package File", "archive", "file.archive_green", "nds"},
		{"LE", "bmd", ".bmd", "", "Model File", "model", "file.file_model", "nds,nsme"},
		{"LE", "mpdz", ".mpdz", "M:SET", "Yoshi Package File", "archive", "file.archive_green", "nds,aywe"},
		
		{"BE", "gcm", ".iso,.gcm", "C", "Gamecube Image", "archive", "file.iso", "generic"},
		{"BE", "rarc", ".rarc", "M:RARC", "Gamecube Archive", "archive", "file.archive", "gc"},
		{"BE", "thp", ".thp", "M:THP", "Gamecube Video", "video", "file.video", "gc"},
		{"BE", "gc_bmd", ".bmd", "M:J3D*bmd", "Gamecube Model (BMD)", "model", "file.map", "gc"},
		{"BE", "gc_bdl", ".bdl", "M:J3D*bdl", "Gamecube Model (BDL)", "model", "file.map", "gc"},
		{"BE", "gc_btp", ".btp", "M:J3D*btp", "Gamecube BTP", "texture", "file.file_model", "gc"},
		{"BE", "gc_bck", ".bck", "M:J3D*bck", "Gamecube BCK", "mani", "file.map_link", "gc"},
		{"BE", "gc_brk", ".brk", "M:J3D*brk", "Gamecube BRK", "model", "file.map_link", "gc"},
		{"BE", "gc_btk", ".btk", "M:J3D*btk", "Gamecube BTK", "model", "file.map_link", "gc"},
		{"BE", "bti", ".bti", "", "Gamecube Texture", "texture", "file.image", "gc"},
		
		{"BE", "warc", ".arc", "M:0x55AA382D", "Wii Archive", "archive", "file.archive", "wii"},
		{"LE", "psx", ".iso,.bin", "I:PLAYSTATION", "PSX/PS2 Image", "iso", "file.iso", "psx,ps2"},
		{"LE", "tmd", ".tmd", "M:0x41000000", "Playstation Model", "model", "file.file_model", "psx"},
	};
	
	/**
	 * Only rows with an empty magic column can match by name, and an extension matches anywhere in
	 * the lower-cased name. Example: "x_ncl.bin" contains "_ncl", so it gives "cl", because the
	 * "ncl" row has a magic and is skipped.
	 */
	public static String checkName(String name){
		String format = null;
		String[] ext;
		for (int i = 0; i < formats.length; i ++){
			ext = new String[]{formats[i][2]};
			if (formats[i][2].indexOf(",") != -1){
				ext = formats[i][2].split(",");
			}
			for (int j = 0; j < ext.length; j ++){
				if (name.toLowerCase().contains(ext[j]) && ext[j].length() > 0 && formats[i][3].length() == 0){
					format = formats[i][1];
				}
			}
		}
		return format;
	}
	
	public static String checkMagic(String[] path){
		// Eight bytes cover the longest pattern in the table, which is seven bytes.
		byte[] checkData = paths.readPath(path, 0, 8);
		String format = null;
		byte[] data;
		String type, value;
		boolean check;
		for (int i = 0; i < formats.length; i ++){
			String[] cmagic = {formats[i][3]};
			if (formats[i][3].indexOf(",") != -1){
				cmagic = formats[i][3].split(",");
			}
			for (int j = 0; j < cmagic.length; j ++){
				if (cmagic[j].length() > 0){
					type = cmagic[j]; value = "";
					// An entry is "type:value". "M" compares leading bytes and "C" runs the gc ROM
					// check. Other types, such as "I", never set a match in this loop.
					if (cmagic[j].indexOf(":") != -1){
						String[] cvalue = cmagic[j].split(":");
						type = cvalue[0];
						value = cvalue[1];
					}
					data = value.getBytes();
					// Hex values skip their "0x" and decode two digits per byte. Example:
					// "0x504B0304" is 10 characters, giving 10/2-1 = 4 bytes.
					if (cmagic[j].indexOf("0x") != -1){
						data = new byte[(value.length() / 2) - 1];
						for (int k = 0; k < data.length; k ++){
							data[k] = (byte)parser.hexInt(value.substring((k * 2) + 2, (k * 2) + 4));
						}
					}
					if (type.equals("M")){
						check = true;
						// Byte 42 ('*') in a pattern matches any byte, so "J3D*bmd" accepts any
						// fourth byte. A pattern longer than the data read never matches.
						for (int k = 0; k < data.length; k ++){
							if (k < checkData.length){
								if (checkData[k] != data[k] && data[k] != 42){ check = false; }
							} else {
								check = false;
							}
						}
						if (check){
							format = formats[i][1];
						}
					}
					// The "C" entry only counts on the gcm row, and the decision rests on
					// gc.ROM.CHECK.
					if (type.equals("C") && formats[i][1].equals("gcm")){
						if (gc.ROM.CHECK(path)){
							format = formats[i][1];
						}
					}
				}
			}
		}
		return format;
	}
	
	/**
	 * An unknown ID gets a default row: empty endian, extensions and magic, the name "File", type
	 * "hex", icon "none" and group "generic". IDs compare without regard to case.
	 */
	public static String[] getFormat(String id){
		String[] format = new String[]{"", id, "", "", "File", "hex", "none", "generic"};
		for (int i = 0; i < formats.length; i ++){
			if (formats[i][1].equalsIgnoreCase(id)){
				format = formats[i];
			}
		}
		return format;
	}
	
	public static String getEndian(String id){
		String[] format = getFormat(id);
		return format[0];
	}
	
	/**
	 * Splits the extension column on commas. Example: "jpeg" gives {".jpg", ".jpeg"}.
	 */
	public static String[] getExt(String id){
		String[] format = getFormat(id);
		String[] ext = null;
		if (format != null){
			ext = new String[]{format[2]};
			if (format[2].contains(",")){
				ext = format[2].split(",");
			}
		}
		return ext;
	}
	
	public static String getMagic(String id){
		String[] format = getFormat(id);
		if (format != null){
			return format[3];
		}
		return id;
	}
	
	public static String getType(String id){
		String[] format = getFormat(id);
		if (format != null){
			return format[5];
		}
		return id;
	}
	
	/**
	 * getFormat always returns a row, so an unknown ID yields the default description "File".
	 */
	public static String getMime(String id){
		String[] format = getFormat(id);
		if (format != null){
			return format[4];
		}
		if (id.length() == 0){
			return "File";
		}
		return id.toUpperCase() + " File";
	}
	
	public static String getIcon(String id){
		String[] format = getFormat(id);
		if (format != null){
			return format[6];
		}
		return "none";
	}
	
	/**
	 * Splits the group column on commas. Example: "psx" gives {"psx", "ps2"}.
	 */
	public static String[] getGroup(String id){
		String[] format = getFormat(id);
		String[] group = null;
		if (format != null){
			group = new String[]{format[7]};
			if (format[7].contains(",")){
				group = format[7].split(",");
			}
		}
		return group;
	}

}
