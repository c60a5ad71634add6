/*
 * Checks how fileType, filePath and fileCompression detect a file's format, compression and byte
 * order. Magic bytes decide the type whatever the name, and a name counts only for formats that
 * have no magic. Checking a file gives a record of path, type, size, compression and byte order.
 * Compression is accepted only when its header and the file's size agree. The results of
 * fileCompression.check are read back from static fields of that class, so each check's fields
 * must be read before the next check replaces them.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import formats.fileCompression;
import formats.filePath;
import formats.fileType;

/**
 * How the browser tells a file's format, compression and byte order.
 */
class detectTest {

	@BeforeEach
	void start() throws Exception {
		app.start();
		app.tab(0);
	}

	/**
	 * Static and never reset, so the prefix stays unique across every test in one run.
	 */
	private static int count;

	/** Each input gets its own file, as reads of one file are cached. */
	private static String magic(String name, byte[] data) throws Exception {
		// The count is taken before it grows: the first call writes 0a.bin, the next 1a.bin.
		return app.on(() -> fileType.checkMagic(app.path(app.file(count++ + name, data))));
	}

	@Test
	void magicDecidesTheFormatWhateverTheName() throws Exception {
		assertEquals("nclr", magic("a.bin", inputs.nclr()));
		// gc_bmd and gc_bdl differ only in their eight-byte magic, so the string alone sets the
		// type of two files with the same name.
		assertEquals("gc_bmd", magic("a.bin", bin.be().str("J3D2bmd3").get()));
		assertEquals("gc_bdl", magic("a.bin", bin.be().str("J3D1bdl4").get()));
		assertEquals("gcm", magic("a.bin", inputs.gcm()));
		assertEquals("warc", magic("a.bin", inputs.u8()));
		// An .nclr name does not rescue a three-byte magic that matches nothing; checkMagic still
		// returns null.
		assertNull(magic("a.nclr", bin.le().str("RLC").get()));
	}

	@Test
	void namesCountOnlyForFormatsWithoutMagic() {
		// The name check looks past the extension: title_ncl.bin gives cl and utility.bin gives
		// utility.
		assertEquals("cl", fileType.checkName("title_ncl.bin"));
		assertEquals("nds", fileType.checkName("game.nds"));
		assertEquals("utility", fileType.checkName("utility.bin"));
		// NARC is known by its magic, so its extension alone says nothing
		assertNull(fileType.checkName("files.narc"));
		assertNull(fileType.checkName("readme"));
	}

	@Test
	void checkFileGivesTypeSizeCompressionAndByteOrder() throws Exception {
		// The record is read by index: 0 is passed to getFullSize, 1 is the type, 2 the size as a
		// long, 3 the compression name (empty when none) and 4 the byte order.
		Object[] plain = app.on(() -> app.record(app.file("pal.bin", inputs.nclr())));
		assertEquals("nclr", plain[1]);
		assertEquals(552L, plain[2]);
		assertEquals("", plain[3]);
		assertEquals("LE", plain[4]);

		// For a packed file the type comes from the unpacked bytes, and getFullSize gives the
		// unpacked length: 552, the 16-byte header, 24-byte palette header and 512 colour bytes of
		// inputs.nclr().
		Object[] packed = app.on(() -> app.record(app.file("packed.bin", inputs.lz77(inputs.nclr()))));
		assertEquals("nclr", packed[1]);
		assertEquals("LZ77", packed[3]);
		assertEquals(552L, filePath.getFullSize(packed[0]));

		Object[] rom = app.on(() -> app.record(app.file("rom.nds", inputs.nds())));
		assertEquals("nds", rom[1]);

		// With no magic and no name rule, the type falls back to the extension and the byte order
		// stays empty.
		Object[] unknown = app.on(() -> app.record(app.file("notes.xyz", new byte[]{1, 2, 3})));
		assertEquals("xyz", unknown[1]);
		assertEquals("", unknown[4]);

		Object[] empty = app.on(() -> app.record(new File(app.browse, "empty.bin")));
		assertEquals("", empty[1]);
		assertEquals(0L, empty[2]);
	}

	@Test
	void nodeHeadersHoldSevenFieldsOrJustOffsetAndSize() {
		// Inside the brackets come offset, size, type, magic, compression, full size and byte
		// order. getInfo returns the name first and then the type, with hex fields parsed as
		// longs, so 0x0228 becomes 552.
		Object[] info = filePath.getInfo("[0x0010,0x0020,nclr,RLCN,LZ77,0x0228,LE]pal.nclr");
		assertArrayEquals(new Object[]{"pal.nclr", "nclr", 0x10L, 0x20L, "RLCN", "LZ77", 0x228L, "LE"}, info);
		// Given an array, the result comes from its last element; a two-field header fills only
		// offset and size, leaving the strings empty and the full size 0.
		info = filePath.getInfo(new String[]{"[0x0,0x100]root", "[0x0C00,0x0009]hello.txt"});
		assertArrayEquals(new Object[]{"hello.txt", "", 0xC00L, 9L, "", "", 0L, ""}, info);
		assertEquals("hello.txt", filePath.getName("[0x0,0x9]" + File.separator + "data" + File.separator + "hello.txt"));
	}

	@Test
	void compressionIsKnownByHeaderAndSizeRatio() throws Exception {
		// The four-byte header holds the unpacked length shifted up eight bits over type 0x10,
		// which check reads back as size 552.
		byte[] lz = inputs.lz77(inputs.nclr());
		assertTrue(app.on(() -> fileCompression.check(lz, lz.length)));
		assertEquals("LZ77", fileCompression.name);
		assertEquals(552, fileCompression.size);
		assertEquals("LE", fileCompression.endian);
		// the same header on a file too large for it is taken as chance
		assertFalse(app.on(() -> fileCompression.check(lz, 5000)));

		byte[] yaz = inputs.yaz0(inputs.rarc());
		assertTrue(app.on(() -> fileCompression.check(yaz, yaz.length)));
		assertEquals("Yaz0", fileCompression.name);
		assertEquals("BE", fileCompression.endian);

		// Header type 0x30 with length 8; in flag 0x85 the top bit marks a run of (0x85 & 0x7F) +
		// 3 = 8 copies of the next byte, 7.
		byte[] rl = bin.le().u32((8 << 8) | 0x30).u8(0x85, 7).get();
		assertTrue(app.on(() -> fileCompression.check(rl, rl.length)));
		assertEquals("RLUncomp", fileCompression.name);
		assertArrayEquals(new byte[]{7, 7, 7, 7, 7, 7, 7, 7}, fileCompression.rluncomp(rl, 8));
	}

}
