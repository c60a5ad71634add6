package formats;

import common.dataParser;

/*
 Interpreter for Wii U8 archives (.arc): a 32-byte header, then a node table of the same
 12-byte entries as the GameCube disc's file table, which gc_rom reads.
 */
public class wii_warc {

	private static dataParser pa;
	private static filePath fp;

	public static Object[] READ(String[] path) {
		byte[] header = fp.readPath(path, 0, 16);
		// If the four magic bytes do not match, the file is not read as a U8 archive and null is
		// returned.
		if (!pa.readHex(header, 0, 4).equals("55AA382D")) return null;
		// The node table starts at the offset given at 0x04; 0x08 gives the size of the nodes and
		// their names together.
		int nodeOffset = pa.getInt(header, 4, 4);
		int nodeSize = pa.getInt(header, 8, 4);
		gc_rom.FST(fp.readPath(path, nodeOffset, nodeSize));
		return new Object[]{path, gc_rom.FST.fileTable};
	}

}
