/**
 * The smallest inputs the readers accept, after ../shared/FORMATS.md.
 */
class inputs {

	/**
	 * The length field counts this 16-byte header plus the body: 4 magic bytes, 4 order and
	 * version bytes, the u32 itself, then header size 0x10 and the section count.
	 */
	static byte[] nitro(String magic, byte[] body, int sections) {
		return bin.le().str(magic).u8(0xFF, 0xFE, 0x00, 0x01).u32(16 + body.length).u16(0x10, sections).raw(body).get();
	}

	/** 256 BGR555 colours, colour i = i*0x421. */
	static byte[] nclr() {
		bin cols = bin.le();
		// Masked to 15 bits, i = 1 gives 0x421 and i = 31 gives 0x7FFF, but i = 32 gives 0x8420 &
		// 0x7FFF = 0x0420, so the ramp wraps every 32 colours.
		for (int i = 0; i < 256; i++) cols.u16((i * 0x421) & 0x7FFF);
		// The block size 0x18 + 512 = 536 covers its own 24 header bytes and 256 two-byte colours;
		// 0x200 matches those 512 colour bytes.
		return nitro("RLCN", bin.le().str("TTLP").u32(0x18 + 512).u32(3, 0, 0x200, 0x10).raw(cols.get()).get(), 1);
	}

	/** Two 4BPP tiles side by side, 16x8; byte i is i. */
	static byte[] ncgr() {
		bin tiles = bin.le();
		// Two 8x8 tiles at 4 bits a pixel take 2 * 32 = 64 bytes.
		for (int i = 0; i < 64; i++) tiles.u8(i);
		// Everything from "RAHC" up to the tiles adds up to 0x20 bytes, so the block size is 0x20
		// + 64; the 64 among the fields is the tile byte count again.
		return nitro("RGCN", bin.le().str("RAHC").u32(0x20 + 64).u16(1, 2).u32(3).u16(0, 0).u32(0, 64, 0x18).raw(tiles.get()).get(), 1);
	}

	/** 16x8: tile 0, then tile 1 in palette 1 flipped on x. */
	static byte[] nscr() {
		// The 4 after the 0x14 header bytes is the two u16 entries. Per the method comment, 0x1401
		// = 0x1000 | 0x0400 | 0x0001 carries palette 1, the x flip and tile 1.
		return nitro("RCSN", bin.le().str("NRCS").u32(0x14 + 4).u16(16, 8).u32(0, 4).u16(0x0000, 0x1401).get(), 1);
	}

	/** One bank of one 16x16 cell of tile 1. */
	static byte[] ncer() {
		byte[] body = bin.le().u16(1, 0).u32(0x18, 0, 0, 0).zeros(4).u16(1, 0).u32(0).u16(0x0000, 0x4000, 0x0001).get();
		// The body is 38 bytes, and pad(4) brings 8 + 38 = 46 up to 48, so the size field adds the
		// same 2 bytes to equal the padded block.
		return nitro("RECN", bin.le().str("KBEC").u32(8 + body.length + 2).raw(body).pad(4).get(), 1);
	}

	/** One animation of one frame: bank 0 for 4 ticks. */
	static byte[] nanr() {
		// The body is 52 bytes; 0x18, 0x28 and 0x30 are its positions 24, 40 and 48: the u16 run
		// after the 8 zero bytes, the second u32(0) and the u16(4, 0) pair. A field added before
		// them shifts all three.
		byte[] body = bin.le().u16(1, 1).u32(0x18, 0x28, 0x30).zeros(8)
				.u16(1, 0, 0, 0, 0, 0).u32(0).u32(0).u16(4, 0).u16(0, 0).get();
		return nitro("RNAN", bin.le().str("KNBA").u32(8 + body.length).raw(body).get(), 1);
	}

	/** A NARC of the files, named or, with null names, unnamed. */
	static byte[] narc(byte[][] files, String[] names) {
		bin table = bin.le();
		if (names != null) {
			// Each name is a length byte then its characters, and a 0 byte ends the list. A length
			// byte with 0x80 set marks a folder (0x81 for "d" below), so a file name must stay
			// under 128 characters.
			table.u32(8).u16(0, 1);
			for (String name : names) table.u8(name.length()).str(name);
			table.u8(0);
		} else table.u32(4).u16(0, 1);
		return narc(files, table);
	}

	/** A NARC of two files named x.bin, one at the root and one in the folder d. */
	static byte[] narcFolder() {
		// Folder ids count from 0xF000 for the root, so d is 0xF001, and its header below names
		// 0xF000 as parent.
		byte[] root = bin.le().u8(5).str("x.bin").u8(0x81).str("d").u16(0xF001).u8(0).get();
		// The root's list starts at 16, after two 8-byte folder headers, and d's follows it at 16
		// + root.length. d's first file id is 1, so ROOTX is the x.bin at the root and DIRX! the
		// one in d.
		return narc(new byte[][]{"ROOTX".getBytes(), "DIRX!".getBytes()},
				bin.le().u32(16).u16(0, 2).u32(16 + root.length).u16(1, 0xF000).raw(root).u8(5).str("x.bin").u8(0));
	}

	/** A NARC of the folder e, empty, and x.bin at the root. */
	static byte[] narcEmptyFolder() {
		// e comes first, yet its first file id is 1, the total file count, and its list is a lone
		// 0, so it holds nothing; x.bin takes id 0 because only files are numbered.
		byte[] root = bin.le().u8(0x81).str("e").u16(0xF001).u8(5).str("x.bin").u8(0).get();
		return narc(new byte[][]{"XBIN!".getBytes()}, bin.le().u32(16).u16(0, 2).u32(16 + root.length).u16(1, 0xF000).raw(root).u8(0));
	}

	private static byte[] narc(byte[][] files, bin table) {
		bin fat = bin.le(), data = bin.le();
		for (byte[] file : files) {
			// Each file starts on a 4-byte boundary of the data block, and the FAT holds its start
			// and end there: two 5-byte files land at 0..5 and 8..13.
			data.pad(4);
			fat.u32(data.size(), data.size() + file.length);
			data.raw(file);
		}
		byte[] fnt = table.pad(4).get();
		byte[] body = bin.le().str("BTAF").u32(12 + fat.size()).u32(files.length).raw(fat.get())
				.str("BTNF").u32(8 + fnt.length).raw(fnt).str("GMIF").u32(8 + data.size()).raw(data.get()).get();
		// Unlike nitro() the order bytes here are FE FF; 16 header bytes, 3 blocks.
		return bin.le().str("NARC").u8(0xFE, 0xFF, 0x00, 0x01).u32(16 + body.length).u16(0x10, 3).raw(body).get();
	}

	/** LZ77 (type 0x10) with real back-references. */
	static byte[] lz77(byte[] src) {
		// Widened to long because a length of 8 MiB or more shifted left by 8 overflows an int.
		bin out = bin.le().u32(((long) src.length << 8) | 0x10);
		int i = 0;
		while (i < src.length) {
			int flag = 0;
			bin group = bin.le();
			// Up to 8 items share one flag byte, bit 7 for the first; a set bit marks a
			// back-reference.
			for (int b = 0; b < 8 && i < src.length; b++) {
				int bestLength = 0, bestDistance = 0;
				// Distances stop at 4096 because distance - 1 goes into 12 bits.
				for (int d = 1; d <= Math.min(i, 4096); d++) {
					// Lengths stop at 18 because length - 3 goes into 4 bits. A match may overlap
					// the bytes it produces (d < l), which is how runs repeat. Only a strictly
					// longer match replaces the best, so among equals the nearest wins.
					int l = 0;
					while (l < 18 && i + l < src.length && src[i + l - d] == src[i + l]) l++;
					if (l > bestLength) { bestLength = l; bestDistance = d; }
				}
				// A reference shorter than 3 cannot be encoded.
				if (bestLength >= 3) {
					// Length 5 at distance 300 gives 0x21 0x2B: (2 << 4) | (299 >> 8), then 299 &
					// 0xFF.
					group.u8(((bestLength - 3) << 4) | ((bestDistance - 1) >> 8), (bestDistance - 1) & 0xFF);
					flag |= 0x80 >> b;
					i += bestLength;
				} else group.u8(src[i++]);
			}
			out.u8(flag).raw(group.get());
		}
		return out.get();
	}

	/** Yaz0 of only literals. */
	static byte[] yaz0(byte[] src) {
		// Big-endian, unlike lz77(): "Yaz0", the decompressed size and 8 zero bytes make a 16-byte
		// header.
		bin out = bin.be().str("Yaz0").u32(src.length).zeros(8);
		for (int i = 0; i < src.length; i += 8) {
			// Every flag is 0xFF, all literals, even for a last group of fewer than 8 bytes, so a
			// reader has to stop at the size in the header.
			out.u8(0xFF);
			for (int j = i; j < Math.min(i + 8, src.length); j++) out.u8(src[j]);
		}
		return out.get();
	}

	/** root{hello.txt, sub{pal.nclr}} */
	static byte[] nds() {
		byte[] rootSub = bin.le().u8(9).str("hello.txt").u8(0x83).str("sub").u16(0xF001).u8(0).get();
		// Laid out as in narcFolder(): sub is 0xF001 with parent 0xF000, and pal.nclr is file 1.
		// The table is 43 bytes, ending well before the FAT at 0x280.
		byte[] fnt = bin.le().u32(16).u16(0, 2).u32(16 + rootSub.length).u16(1, 0xF000).raw(rootSub).u8(8).str("pal.nclr").u8(0).get();
		byte[] pal = nclr();
		// Start and end pairs: hello.txt is 0xC00..0xC09, the 9 bytes of "hello nds", and the
		// array ends exactly where pal.nclr does.
		byte[] fat = bin.le().u32(0xC00, 0xC00 + 9, 0xC20, 0xC20 + pal.length).get();
		byte[] rom = new byte[0xC20 + pal.length];
		bin.put(rom, 0, bin.le().str("TESTROM").to(12).str("ATST01").to(0x40).u32(0x200, fnt.length, 0x280, fat.length).to(0x68).u32(0x300).get());
		bin.put(rom, 0x200, fnt);
		bin.put(rom, 0x280, fat);
		bin.put(rom, 0x300, new byte[]{1});
		bin.put(rom, 0xC00, "hello nds".getBytes());
		return bin.put(rom, 0xC20, pal);
	}

	static byte[] sseq() {
		return sseq(new byte[]{(byte) 0xC1, 0x7F, (byte) 0x81, 0, 0x3C, 0x64, 0x60, (byte) 0xFF});
	}

	/** \Sequences\0000 (an SSEQ), and FAT file 1 at the root. */
	static byte[] sdat() {
		// The block is 0x58 bytes, as its size field says. The first record table sits at 0x40
		// with one entry at 0x48; the other seven offsets all point at 0x54, the trailing u32(0),
		// an empty list.
		bin info = bin.le().str("INFO").u32(0x58).u32(0x40).u32(0x54, 0x54, 0x54, 0x54, 0x54, 0x54, 0x54).zeros(24)
				.u32(1, 0x48).u16(0, 0, 0).u8(127, 64, 64, 0).u16(0).u32(0);
		byte[][] files = {sseq(), "RAWDATA!".getBytes()};
		// fatOffset = 0x40 + 0x58 = 0x98, fatLength = 12 + 32 = 44, fileOffset = 0xC4.
		int fatOffset = 0x40 + info.size(), fatLength = 12 + 16 * files.length, fileOffset = fatOffset + fatLength;
		bin data = bin.le(), fat = bin.le().str("FAT ").u32(fatLength, files.length);
		for (byte[] file : files) {
			// Alignment counts from the file data, 16 bytes into FILE, not from the archive start:
			// the 39-byte SSEQ sits at 0xD4 and the next file at 0xD4 + 64 = 0x114.
			data.pad(0x20);
			fat.u32(fileOffset + 16 + data.size(), file.length, 0, 0);
			data.raw(file);
		}
		byte[] body = bin.le().raw(info.get()).raw(fat.get()).str("FILE").u32(16 + data.size(), files.length, 0).raw(data.get()).get();
		return bin.le().str("SDAT").u8(0xFF, 0xFE, 0x00, 0x01).u32(0x40 + body.length).u16(0x40, 4)
				.u32(0, 0, 0x40, info.size(), fatOffset, fatLength, fileOffset, 16 + data.size()).zeros(16).raw(body).get();
	}

	/** A sequence of one track of these commands. */
	static byte[] sseq(byte[] track) {
		byte[] seq = bin.le().u8(0xFE, 1, 0).raw(track).get();
		// 0x1C = the 16-byte file header plus the 12 bytes of DATA header, where the sequence
		// starts.
		return nitro("SSEQ", bin.le().str("DATA").u32(12 + seq.length, 0x1C).raw(seq).get(), 1);
	}

	/** One wave: type, loop flag, loop offset and size in words, then the words. */
	static byte[] swar(int type, int loop, int loopOffset, int loopSize) {
		// Offsets and sizes are in 4-byte words: loopOffset 1 and loopSize 2 give 12 bytes of
		// samples after the 12-byte wave header.
		byte[] wave = bin.le().u8(type, loop).u16(8000, 0, loopOffset).u32(loopSize).zeros(4 * (loopOffset + loopSize)).get();
		// 0x30 covers DATA's 48 bytes before the wave; the wave offset 0x40 adds the 16-byte file
		// header.
		return nitro("SWAR", bin.le().str("DATA").u32(0x30 + wave.length).zeros(32).u32(1, 0x40).raw(wave).get(), 1);
	}

	/** Two files: ABCD and xyz. */
	static byte[] pak() {
		// 0x14 is the count plus two offset and size pairs, 20 bytes; ABCD runs 0x14..0x18 and xyz
		// 0x18..0x1B.
		return bin.le().u32(2).u32(0x14, 4, 0x18, 3).str("ABCDxyz").get();
	}

	/** root{hello.txt, sub{x.bin}} */
	static byte[] rarc() {
		String strs = ".\0..\0ROOT\0hello.txt\0sub\0x.bin\0";
		// Each row is id, type, name offset, data offset or folder node, size. Rows 0 to 3 belong
		// to ROOT and 4 to 6 to SUB, matching the node counts 4 and 3 and first entries 0 and 4.
		// Name offsets 0 and 2 are "." and "..". x.bin's 0x20 follows "hello rarc" padded to 32.
		int[] entries = {
			0, 0x1100, strs.indexOf("hello.txt"), 0, 10,
			0xFFFF, 0x0200, strs.indexOf("sub"), 1, 0x10,
			0xFFFF, 0x0200, 0, 0, 0x10,
			0xFFFF, 0x0200, 2, -1, 0x10,
			1, 0x1100, strs.indexOf("x.bin"), 0x20, 5,
			0xFFFF, 0x0200, 0, 1, 0x10,
			0xFFFF, 0x0200, 2, 0, 0x10};
		bin fe = bin.be();
		for (int i = 0; i < entries.length; i += 5) fe.u16(entries[i], 0, entries[i + 1], entries[i + 2]).u32(entries[i + 3], entries[i + 4], 0);
		byte[] nodes = bin.be().str("ROOT").u32(strs.indexOf("ROOT")).u16(0, 4).u32(0).str("SUB ").u32(strs.indexOf("sub")).u16(0, 3).u32(4).pad(32).get();
		byte[] names = bin.be().str(strs).pad(32).get();
		int feOffset = 0x40 + nodes.length, stOffset = feOffset + fe.size();
		// feOffset 0x60 plus 7 rows of 20 bytes gives stOffset 236; 236 + 32 bytes of names
		// rounded up to 32 is 288 = 0x120.
		int dataOffset = (stOffset + names.length + 31) / 32 * 32;
		byte[] data = bin.be().str("hello rarc").pad(32).str("XXXXX").get();
		// Offsets in the header count from 0x20, so each is written minus 0x20; the two 32-byte
		// headers put the nodes at 0x40.
		return bin.be().str("RARC").u32(dataOffset + data.length, 0x20, dataOffset - 0x20, data.length, data.length, 0).zeros(4)
				.u32(2, 0x20, entries.length / 5, feOffset - 0x20, names.length, stOffset - 0x20).u16(2).u8(0, 0).zeros(4)
				.raw(nodes).raw(fe.get()).raw(names).to(dataOffset).raw(data).get();
	}

	/** A 12-byte node of the GameCube disc and U8 file tables. */
	private static bin node(bin b, int flag, int name, int a, int c) {
		return b.u8(flag).u24(name).u32(a, c);
	}

	/** The node table of root{a.bin, sub{b.bin}}, the files at the offsets given, names after it. */
	private static bin nodes(int a, int b) {
		// The leading 0 byte makes offset 0 the root's empty name and every indexOf above 0.
		String names = "\0a.bin\0sub\0b.bin\0";
		bin nodes = bin.be();
		// Root's last field, 4, is the node count; sub's 4 is one past its last node, b.bin, and
		// its parent field 0 is the root.
		node(nodes, 1, 0, 0, 4);
		node(nodes, 0, names.indexOf("a.bin"), a, 5);
		node(nodes, 1, names.indexOf("sub"), 0, 4);
		return node(nodes, 0, names.indexOf("b.bin"), b, 5).str(names);
	}

	/** root{a.bin, sub{b.bin}} */
	static byte[] gcm() {
		bin fst = nodes(0x600, 0x620);
		// The table at 0x440 takes 4 * 12 + 16 = 64 bytes, ending before the files at 0x600 and
		// 0x620 passed to nodes().
		byte[] disc = new byte[0x640];
		bin.put(disc, 0, bin.be().str("GTST01").to(0x1C).u32(0xC2339F3DL).str("TEST GAME").to(0x420).u32(0, 0x440, fst.size(), fst.size()).get());
		bin.put(disc, 0x440, fst.get());
		bin.put(disc, 0x600, "AAAAA".getBytes());
		return bin.put(disc, 0x620, "BBBBB".getBytes());
	}

	/** Wii U8: root{a.bin, sub{b.bin}} */
	static byte[] u8() {
		bin nodes = nodes(0x80, 0x90);
		// The nodes run 0x20..0x60, before the data at 0x80; files go where nodes() was told, and
		// to(0xA0) pads the end.
		return bin.be().u32(0x55AA382DL, 0x20, nodes.size(), 0x80).zeros(16).raw(nodes.get())
				.to(0x80).str("AAAAA").to(0x90).str("BBBBB").to(0xA0).get();
	}

	/** I8, 8x4 */
	static byte[] bti() {
		// The header is 0x20 bytes and its last u32 puts the pixels right after it; 8x4 at one
		// byte each is 32 bytes.
		bin b = bin.be().u8(1, 0).u16(8, 4).u8(0, 0, 0, 0).u16(0).u32(0).zeros(12).u32(0x20);
		for (int i = 0; i < 32; i++) b.u8(i);
		return b.get();
	}

	/** CI4, 8x8, pixels 0 1 2 3 first; an RGB565 palette of black, red, green, blue. */
	static byte[] btiCI4() {
		bin b = bin.be().u8(8, 0).u16(8, 8).u8(0, 0, 0, 1).u16(16).u32(0x20).zeros(12).u32(0x40);
		// 4 colours plus 24 zero bytes fill 16 entries up to 0x40. 0x01 0x23 holds pixels 0 to 3
		// high nibble first, and 30 more bytes complete 8x8 at 4 bits.
		b.u16(0, 0xF800, 0x07E0, 0x001F).zeros(24).u8(0x01, 0x23);
		return b.zeros(30).get();
	}

	private static byte[] dirRecord(int lba, int size, int flags, String name) {
		// Records have even length: "A" gives 34, "HELLO.TXT;1" gives 44.
		int length = 33 + name.length();
		length += length & 1;
		// ISO 9660 stores the sector and size twice, little- then big-endian.
		return bin.le().u8(length, 0).u32(lba).raw(bin.be().u32(lba).get()).u32(size).raw(bin.be().u32(size).get())
				.zeros(7).u8(flags).zeros(2).u16(1).raw(bin.be().u16(1).get()).u8(name.length()).str(name).to(length).get();
	}

	private static byte[] pathEntry(int lba, int parent, String name) {
		// Parents are 1-based path table indices, so the root is its own parent 1 and C's parent 2
		// is A.
		return bin.le().u8(name.length(), 0).u32(lba).u16(parent).str(name).pad(2).get();
	}

	/**
	 * root{HELLO.TXT, A{C{X.BIN}}, B{Y.BIN}}. The path table lists the folders level by level,
	 * root, A, B, C, which is not depth-first order.
	 */
	static byte[] iso() {
		int s = 2048;
		byte[] iso = new byte[40 * s];
		byte[] pathTable = bin.cat(pathEntry(20, 1, "\0"), pathEntry(21, 1, "A"), pathEntry(22, 1, "B"), pathEntry(23, 2, "C"));
		// Sector 16 holds the volume descriptor; 40 is the sector count, matching the array, and
		// 18 the path table's sector.
		bin.put(iso, 16 * s, bin.le().u8(1).str("CD001").u8(1, 0).str("TESTSYS").to(40).str("TESTVOL").to(0x50).u32(40)
				.to(0x84).u32(pathTable.length).to(0x8C).u32(18).get());
		bin.put(iso, 18 * s, pathTable);
		// "\0" and "\1" are the folder's own and its parent's records; the root's parent is
		// itself. HELLO.TXT's 12 is the length of "hello iso!!\n".
		bin.put(iso, 20 * s, bin.cat(dirRecord(20, s, 2, "\0"), dirRecord(20, s, 2, "\1"), dirRecord(24, 12, 0, "HELLO.TXT;1"),
				dirRecord(21, s, 2, "A"), dirRecord(22, s, 2, "B")));
		bin.put(iso, 21 * s, bin.cat(dirRecord(21, s, 2, "\0"), dirRecord(20, s, 2, "\1"), dirRecord(23, s, 2, "C")));
		bin.put(iso, 22 * s, bin.cat(dirRecord(22, s, 2, "\0"), dirRecord(20, s, 2, "\1"), dirRecord(26, 3, 0, "Y.BIN;1")));
		bin.put(iso, 23 * s, bin.cat(dirRecord(23, s, 2, "\0"), dirRecord(21, s, 2, "\1"), dirRecord(25, 5, 0, "X.BIN;1")));
		bin.put(iso, 24 * s, "hello iso!!\n".getBytes());
		bin.put(iso, 25 * s, "XXXXX".getBytes());
		return bin.put(iso, 26 * s, "YYY".getBytes());
	}

	/** root{Z.BIN}, whose records take two sectors: the second holds Z.BIN alone. */
	static byte[] isoTwoSectors() {
		int s = 2048;
		byte[] iso = new byte[40 * s];
		byte[] pathTable = pathEntry(20, 1, "\0");
		bin.put(iso, 16 * s, bin.le().u8(1).str("CD001").u8(1, 0).to(0x84).u32(pathTable.length).to(0x8C).u32(18).get());
		bin.put(iso, 18 * s, pathTable);
		// The size 2 * s spans sectors 20 and 21; a record never crosses a sector, so zeros end
		// sector 20 and Z.BIN starts sector 21.
		bin.put(iso, 20 * s, bin.cat(dirRecord(20, 2 * s, 2, "\0"), dirRecord(20, 2 * s, 2, "\1")));
		bin.put(iso, 21 * s, dirRecord(24, 3, 0, "Z.BIN;1"));
		return bin.put(iso, 24 * s, "ZZZ".getBytes());
	}

	/** The image in raw sectors of 2352 bytes, each one's data after a header of that size. */
	static byte[] raw(byte[] iso, int header) {
		bin raw = bin.le();
		// header + 2048 must not exceed 2352, so header is at most 304; Arrays.copyOfRange pads a
		// short last sector with zeros.
		for (int i = 0; i < iso.length; i += 2048) raw.zeros(header).raw(java.util.Arrays.copyOfRange(iso, i, i + 2048)).to((i / 2048 + 1) * 2352);
		return raw.get();
	}

	/** INFO_0, then a scene SCEN_1{PLTB.ntfp, IMGB.ntft}. */
	static byte[] mpdz() {
		byte[] scene = bin.le().str("PLTB").u32(4).zeros(4).str("IMGB").u32(4).u8(1, 1, 1, 1).get();
		return bin.le().str("SET\0").u32(0).str("INFO").u32(8).zeros(8).str("SCEN").u32(scene.length).raw(scene).get();
	}

	/** A GIF of 4x1 pixels, no global colour table, pixels 0 1 2 3. */
	static byte[] gif() {
		byte[] lzw = {0x00, 0x01, 0x04, 0x10, 0x30, 0x20, 0x20};
		return bin.le().str("GIF89a").u16(4, 1).u8(0, 0, 0).u8(0x2C).u16(0, 0, 4, 1).u8(0).u8(8, lzw.length).raw(lzw).u8(0, 0x3B).get();
	}

	/** The same image with a global colour table in which colour i is (i, 2i, 3i). */
	static byte[] gifTable() {
		byte[] lzw = {0x00, 0x01, 0x04, 0x10, 0x30, 0x20, 0x20};
		bin table = bin.le();
		for (int i = 0; i < 256; i++) table.u8(i, i * 2, i * 3);
		// 0xF7 sets the table flag, and its low 3 bits, 7, give 2^(7 + 1) = 256 entries of 3
		// bytes.
		return bin.le().str("GIF89a").u16(4, 1).u8(0xF7, 0, 0).raw(table.get()).u8(0x2C).u16(0, 0, 4, 1).u8(0).u8(8, lzw.length).raw(lzw).u8(0, 0x3B).get();
	}

	/** A nitro info block of 4-byte entries. */
	private static byte[] infoBlock(int[] jumps, String[] names) {
		// The count is one byte. With n entries the block is 16 + 24n bytes, 40 for one.
		bin b = bin.le().u8(0, jumps.length).u16(0).u16(8, 12).u32(0x17F).zeros(4 * jumps.length).u16(4, 4 + 4 * jumps.length);
		for (int jump : jumps) b.u32(jump);
		// Each name has a 16-byte slot, so names must be at most 16 characters.
		for (String name : names) b.str(name).zeros(16 - name.length());
		return b.get();
	}

	/** One 8x8 4BPP texture and one 16-colour palette. */
	static byte[] btx0() {
		byte[] texInfo = bin.le().u8(0, 1).u16(0).u16(8, 12).u32(0x17F).zeros(4).u16(8, 12).u16(0, 3 << 10).u32(0).str("tex0").zeros(12).get();
		byte[] palInfo = bin.le().u8(0, 1).u16(0).u16(8, 12).u32(0x17F).zeros(4).u16(4, 8).u16(0, 0).str("pal0").zeros(12).get();
		// t0 = 0x3C is the TEX0 header length; texInfo is 44 bytes, so p0 = 0x68, td = 0x90 and pd
		// = 0xB0 after 32 bytes of texels.
		int t0 = 0x3C, p0 = t0 + texInfo.length, td = p0 + palInfo.length, pd = td + 32;
		bin texels = bin.le();
		// Each row holds indices 0 to 7 low nibble first, so pixel (1, 0) has colour 1.
		for (int i = 0; i < 8; i++) texels.u8(0x10, 0x32, 0x54, 0x76);
		bin colors = bin.le();
		// 0x842 is 2 in each 5-bit channel; i = 15 gives 0x7BDE, still within 15 bits.
		for (int i = 0; i < 16; i++) colors.u16(i * 0x842);
		byte[] tex0 = bin.le().str("TEX0").u32(pd + 32).u32(0).u16(32 >> 3, t0).u32(0, td, 0).u16(0, t0).u32(0, 0, 0, 0).u16(32 >> 3, 0).u32(p0, pd)
				.raw(texInfo).raw(palInfo).raw(texels.get()).raw(colors.get()).get();
		return bin.le().str("BTX0").u8(0xFF, 0xFE, 1, 0).u32(0x14 + tex0.length).u16(0x10, 1).u32(0x14).raw(tex0).get();
	}

	/** One model, object, material and polygon: a triangle (0,0,0) (1,0,0) (0,1,0). */
	static byte[] bmd0() {
		return bmd0(0);
	}

	/** The same, its material taking the last of texture + 1 texture names. */
	static byte[] bmd0(int texture) {
		return bmd0(texture, bin.le().u8(0x40, 0x23, 0x23, 0x23).u32(0).u16(0, 0, 0, 0).u16(0x1000, 0, 0, 0).u16(0, 0x1000, 0, 0).u8(0x41, 0, 0, 0).get());
	}

	/** The same with this display list. */
	static byte[] bmd0(int texture, byte[] list) {
		byte[] objects = bin.le().raw(infoBlock(new int[]{40}, new String[]{"obj0"})).u16(0x0003, 0).get();
		byte[] bones = bin.le().u8(6, 0, 0, 0, 4, 0, 0, 0, 1).pad(4).get();
		// Each offset follows the block before: ti = 4 + 40, then the texture block of 16 + 24 *
		// (texture + 1) bytes, the 40-byte palette block and 4 zero bytes. For texture 1: 44, 108,
		// 148, 152.
		int mi = 4, ti = mi + 40, pi = ti + 16 + 24 * (texture + 1), pb = pi + 40, mr = pb + 4;
		int[] textures = new int[texture + 1];
		String[] names = new String[texture + 1];
		for (int i = 0; i <= texture; i++) { textures[i] = pb; names[i] = "tex" + i; }
		// Only the last entry gets 1 << 16, the one the material takes per the method comment.
		textures[texture] |= 1 << 16;
		byte[] material = bin.le().u16(ti, pi).raw(infoBlock(new int[]{mr}, new String[]{"mat0"}))
				.raw(infoBlock(textures, names)).raw(infoBlock(new int[]{(pb + 1) | (1 << 16)}, new String[]{"pal0"}))
				.zeros(4).zeros(0x20).u16(8, 8).zeros(8).get();
		// 0x10 is the list's offset from the polygon record, after its 16 bytes of fields.
		byte[] polygons = bin.le().raw(infoBlock(new int[]{40}, new String[]{"poly0"})).u16(0, 0).u32(0, 0x10, list.length).raw(list).get();
		int b = 0x40 + objects.length, g = b + bones.length, ps = g + material.length, pe = ps + polygons.length;
		// The bytes at 0x17 and u16s at 0x24 are the 1 1 1 and 3 1 1 0 that modelTest expects in
		// the details fields.
		byte[] model = bin.le().u32(pe, b, g, ps, pe).to(0x17).u8(1, 1, 1).to(0x21).u8(0x10).to(0x24).u16(3, 1, 1, 0).to(0x40)
				.raw(objects).raw(bones).raw(material).raw(polygons).get();
		byte[] info = infoBlock(new int[]{0x30}, new String[]{"model0"});
		byte[] mdl0 = bin.le().str("MDL0").u32(8 + info.length + model.length).raw(info).raw(model).get();
		return bin.le().str("BMD0").u8(0xFF, 0xFE, 2, 0).u32(0x14 + mdl0.length).u16(0x10, 1).u32(0x14).raw(mdl0).get();
	}

	/**
	 * A model of the .bmd layout without magic: one object of polygon 0 in material 2, polygon 0
	 * taking display entry 0, which is 5.
	 */
	static byte[] nsmeBmd() {
		// to() places each table at an absolute position that u32s before it hold (56, 60, 68, 84,
		// 88, 152, 168, 172); moving one means changing both.
		return bin.le().u32(1, 1, 88, 1, 60, 0, 172, 0, 172, 0, 172, 56).to(56).u16(5, 0).u32(1, 68, 1, 84, 0, 0).u8(0).to(88)
				.u32(0, 152).to(136).u32(1, 168, 169).to(152).str("obj0").to(168).u8(2, 0).to(172).get();
	}

	/** A MAT3 section of one material of five stages, its tables all zero. */
	static byte[] mat3() {
		// 28 header bytes plus 26 table offsets of 4 is 132, where the material starts; 132 + 332
		// = 464.
		bin mat = bin.be().str("MAT3").u32(600).u16(1, 0xFFFF).u32(132, 464, 468, 472);
		// Table 15 points at 596, whose byte is the 5 stages; all others at 468, inside the zeros.
		for (int i = 0; i < 26; i++) mat.u32(i == 15 ? 596 : 468);
		return mat.zeros(332).u16(0).to(596).u8(5).to(600).get();
	}

	private static byte[] section(String magic, byte[] body) {
		// The 8 zeros are overwritten by the magic and the padded length, which includes them: a
		// 10-byte body gives 20.
		byte[] padded = bin.be().zeros(8).raw(body).pad(4).get();
		return bin.put(padded, 0, bin.be().str(magic).u32(padded.length).get());
	}

	/**
	 * A GameCube BMD: joint0 holding shape 0 and shape 1, three F32 positions, and one triangle
	 * strip whose vertices carry a TEX0 matrix index before their position.
	 */
	static byte[] gcBmd() {
		return gcBmd(4, 0, bin.be().f32(0, 0, 0, 0.5f, 0, 0, 0, 0.25f, 0).get());
	}

	/** The same, its positions of this component type and fraction bits. */
	static byte[] gcBmd(int type, int decimal, byte[] positions) {
		byte[] inf = section("INF1", bin.be().u16(0, 0).u32(0, 3, 0x18).u16(0x10, 0, 0x01, 0, 0x12, 0, 0x12, 1, 0x02, 0, 0x00, 0).get());
		// A stored value is divided by 2^decimal: with 15 bits, 0x8000 is 1.0.
		byte[] vtx = section("VTX1", bin.be().u32(0x40, 0x60).zeros(48).to(0x38).u32(9, 1, type).u8(decimal, 0, 0, 0).u32(0xFF, 0, 0, 0)
				.to(0x58).raw(positions).get());
		byte[] jnt = section("JNT1", bin.be().u16(1, 0xFFFF).u32(0x18, 0x58, 0x5C).to(0x10).zeros(64).zeros(4)
				.u16(1, 0xFFFF).u16(0, 8).str("joint0\0").get());
		// The strip holds 3 vertices of 2 bytes each, a TEX0 matrix index then position index 0, 1
		// or 2.
		byte[] shp = section("SHP1", bin.be().u16(1, 0xFFFF).u32(0x2C, 0x54, 0, 0x58, 0x70, 0x80, 0x78, 0x70).to(0x24)
				.u8(0, 0xFF).u16(1, 0, 0, 0, 0xFFFF).zeros(28).u16(0).zeros(2).u32(1, 1, 9, 1, 0xFF, 0).u32(9, 0).zeros(8)
				.u8(0x98).u16(3).u8(0, 0, 0, 1, 0, 2).get());
		byte[] body = bin.cat(inf, vtx, jnt, shp);
		// 32 header bytes: 8 of magic, the total size, 4 sections, SVR3 and three u32s of -1.
		return bin.be().str("J3D2bmd3").u32(32 + body.length, 4).str("SVR3").u32(-1, -1, -1).raw(body).get();
	}

}
