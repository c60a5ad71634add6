/*
 * Builds small archives, songs, waves and images with the inputs and bin helpers, writes each one
 * to a file through app, and loads it with fileLoad inside app.on, whose return value is what the
 * assertions check. fileLoad leaves its result in the static fileLoad.data, so read returns that
 * array straight after the constructor. The tree helpers flatten the folder table at data[1] into
 * one string, so one comparison checks every offset, size and name of an archive. The last tests
 * call the decoders, fileAccess.writeFile and dataParser.split directly.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import common.dataParser;
import common.fileAccess;
import formats.fileCompression;
import formats.fileLoad;

/**
 * The archive readers and decoders, each on a small input built here, read as the program reads
 * them (fileLoad sets the byte order of the type).
 */
class readerTest {

	/**
	 * Runs before every test, so each load starts from the state app.start gives, with tab 0
	 * chosen.
	 */
	@BeforeEach
	void start() throws Exception {
		app.start();
		app.tab(0);
	}

	/** What fileLoad reads from the file. */
	static Object[] read(String name, byte[] data) throws Exception {
		// The file is made outside app.on and is final so the lambda can use it; only the record
		// and the load run inside.
		final File file = app.file(name, data);
		return app.on(() -> {
			// record[0] and record[1] are the two arguments the fileLoad constructor takes.
			Object[] record = app.record(file);
			new fileLoad((String[]) record[0], (String) record[1]);
			return fileLoad.data;
		});
	}

	/** Folder index as "file:size \folder{...}". */
	static String tree(Object[] folders, int index) {
		String text = "";
		// Item 1 of a folder holds its entries, each {kind, name, value}; kind 1 makes value the
		// index of a subfolder, which is expanded by recursion, and any other kind makes it a
		// size, so {0, "[0x0C00,0x0009]hello.txt", 9} gives "[0x0C00,0x0009]hello.txt:9 ".
		for (Object item : (Object[]) ((Object[]) folders[index])[1]) {
			Object[] entry = (Object[]) item;
			if ((Integer) entry[0] == 1) text += entry[1] + "{" + tree(folders, (Integer) entry[2]) + "} ";
			else text += entry[1] + ":" + entry[2] + " ";
		}
		// trim drops the last space; a folder with no entries gives "", which prints as "{}".
		return text.trim();
	}

	/**
	 * The root folder is index 0 of the table in item 1 of the loaded data.
	 */
	static String tree(String name, byte[] data) throws Exception {
		return tree((Object[]) read(name, data)[1], 0);
	}

	@Test
	void ndsRom() throws Exception {
		assertEquals("[0x0C00,0x0009]hello.txt:9 \\sub{[0x0C20,0x0228]pal.nclr:552}", tree("rom.nds", inputs.nds()));
	}

	@Test
	void narcWithAndWithoutNames() throws Exception {
		byte[][] files = {"hello world".getBytes(), inputs.nclr()};
		// With names the first file sits at 0x54, 0x10 later than the 0x44 without names; the
		// second starts at 0x60, since 0x54 + 0x0B = 0x5F is rounded up to a multiple of 4.
		assertEquals("[0x0054,0x000B]a.bin:11 [0x0060,0x0228]pal.nclr:552", tree("named.narc", inputs.narc(files, new String[]{"a.bin", "pal.nclr"})));
		// Without names each file is called after the archive name without its extension plus a
		// four-digit index, and "bare", which has no extension, gives bare_0000.
		assertEquals("[0x0044,0x000B]plain_0000:11 [0x0050,0x0228]plain_0001:552", tree("plain.narc", inputs.narc(files, null)));
		assertEquals("[0x0044,0x000B]bare_0000:11 [0x0050,0x0228]bare_0001:552", tree("bare", inputs.narc(files, null)));
		// an empty folder takes no file
		assertEquals("\\e{} [0x0050,0x0005]x.bin:5", tree("empty.narc", inputs.narcEmptyFolder()));
	}

	@Test
	void soundDatabase() throws Exception {
		String tree = tree("sound.sdat", inputs.sdat());
		// The first folder runs to the first '}', and the last file follows the last space.
		assertEquals("\\Sequences{[0x00D4,0x0027]0000:39}", tree.substring(0, tree.indexOf('}') + 1));
		assertEquals("[0x0114,0x0008]0001:8", tree.substring(tree.lastIndexOf(' ') + 1));
	}

	/** The events as time:status:data1:data2, or time:type for a meta event. */
	private static String events(Object track) {
		String text = "";
		for (Object item : (Object[]) track) {
			Object[] event = (Object[]) item;
			// data1 and data2 are printed only when event[3] is a Byte; any other event prints
			// just its time and event[2].
			text += event[0] + ":" + event[2] + (event[3] instanceof Byte ? ":" + event[3] + ":" + event[4] : "") + " ";
		}
		return text.trim();
	}

	@Test
	void sequenceTrackKeepsItsNotesTimingAndEveryCommand() throws Exception {
		// tempo, global volume, transpose and vibrato speed; a note of 128 ticks, a rest, a note of 48
		bin track = bin.le().u8(0xE1, 0x78, 0, 0xC2, 0x7F, 0xC3, 0, 0xCB, 0x10, 0x3C, 0x64, 0x81, 0x00, 0x80, 0x30, 0x3E, 0x50, 0x30);
		// then as many rests as a long song has commands
		for (int i = 0; i < 100000; i++) track.u8(0x80, 1);
		app.set("formats.nds_sseq", "debug", false);
		Object[] seq = (Object[]) read("song.sseq", inputs.sseq(track.u8(0xFF).get()))[0];
		// The end of track comes at 48 + 100000 one-tick rests = 100048, as status 255 and type
		// 47.
		assertEquals("0:144:60:100 48:144:62:80 96:128:62:0 128:128:60:0 100048:255:47:0", events(((Object[]) seq[3])[0]));
	}

	@Test
	void midiTrackWithRunningStatusAndALongTextEvent() throws Exception {
		// 0x81 0x00 gives the text a length of 128, which zeros(128) fills; after delta 0x60 = 96,
		// the bytes 3C 00 carry no status, so the reader must reuse 0x90 to give 96:144:60:0.
		byte[] track = bin.be().u8(0, 0xFF, 1, 0x81, 0).zeros(128).u8(0, 0x90, 0x3C, 0x64, 0x60, 0x3C, 0, 0, 0xFF, 0x2F, 0).get();
		// The header chunk has 6 bytes: format 0, one track, 96 ticks per quarter.
		Object[] midi = (Object[]) read("song.mid", bin.be().str("MThd").u32(6).u16(0, 1, 96).str("MTrk").u32(track.length).raw(track).get())[0];
		Object[] events = (Object[]) ((Object[]) midi[3])[0];
		// Item 4 of the text event holds 128, its length.
		assertEquals(128, ((Object[]) events[0])[4]);
		assertEquals("0:1 0:144:60:100 96:144:60:0 96:47", events(events));
	}

	@Test
	void waveSizesTakeTheSamplesBeforeTheLoopAndTheirWidth() throws Exception {
		Object[] wave = (Object[]) ((Object[]) ((Object[]) read("pcm16.swar", inputs.swar(1, 0, 1, 2))[0])[2])[0];
		assertEquals(12, wave[3]);
		// A frame size of 2 means two bytes to each frame of the wave's AudioFormat.
		assertEquals(2, ((javax.sound.sampled.AudioFormat) wave[1]).getFrameSize());
	}

	@Test
	void packageFile() throws Exception {
		assertEquals("[0x0014,0x0004]files_0000:4 [0x0018,0x0003]files_0001:3", tree("files.pak", inputs.pak()));
	}

	@Test
	void rarcPlainAndYaz0() throws Exception {
		String tree = "[0x0120,0x000A]hello.txt:10 \\sub{[0x0140,0x0005]x.bin:5}";
		assertEquals(tree, tree("plain.rarc", inputs.rarc()));
		assertEquals(tree, tree("packed.rarc", inputs.yaz0(inputs.rarc())));
	}

	@Test
	void gameCubeDiscAndWiiArchive() throws Exception {
		assertEquals("[0x0600,0x0005]a.bin:5 \\sub{[0x0620,0x0005]b.bin:5}", tree("disc.gcm", inputs.gcm()));
		// a folder's record holds its parent's id
		Object[] sub = (Object[]) ((Object[]) ((Object[]) read("disc.gcm", inputs.gcm())[1])[1])[0];
		// Item 1 of the subfolder's record is 0, the id of the root.
		assertEquals(0, sub[1]);
		assertEquals("[0x0080,0x0005]a.bin:5 \\sub{[0x0090,0x0005]b.bin:5}", tree("pack.arc", inputs.u8()));
		// A file of 4 + 0x9C = 0xA0 bytes, this head followed by zeros, gives null from
		// wii_warc.READ.
		assertNull(app.on(() -> formats.wii_warc.READ(app.path(app.file("wrong.arc", bin.cat(new byte[]{0x55, (byte) 0xAA, 0x38, 0x2E}, new byte[0x9C]))))));
	}

	@Test
	void isoImageWithFileOffsetsInBytes() throws Exception {
		Object[] data = read("disc.iso", inputs.iso());
		assertEquals(2, data.length);
		// Each file of the plain image starts on a 0x800-byte boundary: 0xC000, 0xC800 and 0xD000.
		assertEquals("[0xC000,0x000C]HELLO.TXT:12 \\A{\\C{[0xC800,0x0005]X.BIN:5}} \\B{[0xD000,0x0003]Y.BIN:3}", tree((Object[]) data[1], 0));
		// raw sectors, their data after a header of 16 bytes
		assertEquals("[0xDC80,0x000C]HELLO.TXT:12 \\A{\\C{[0xE5B0,0x0005]X.BIN:5}} \\B{[0xEEE0,0x0003]Y.BIN:3}", tree("raw.iso", inputs.raw(inputs.iso(), 16)));
		// a folder whose records take two sectors
		assertEquals("[0xC000,0x0003]Z.BIN:3", tree("long.iso", inputs.isoTwoSectors()));
	}

	@Test
	void mpdzPackageLinksItsScene() throws Exception {
		assertEquals("archive", formats.fileType.getType("mpdz"));
		assertEquals("[0x0010,0x0008]INFO_0:8 \\SCEN_1{[0x0028,0x0004]PLTB.ntfp:4 [0x0034,0x0004]IMGB.ntft:4}", tree("scene.mpdz", inputs.mpdz()));
	}

	@Test
	void yaz0KeepsEveryByte() {
		// Group byte 0xE0 marks three literals, A, B and C, then a reference; 0x4002 has a high
		// nibble of 4, giving length 4 + 2 = 6, and a distance of 0x002 + 1 = 3, so ABC is copied
		// twice, 9 bytes in all.
		byte[] data = bin.be().str("Yaz0").u32(9).zeros(8).u8(0xE0).str("ABC").u16(0x4002).get();
		assertEquals("ABCABCABC", new String(fileCompression.yaz0(data, data.length)));
		byte[] rarc = inputs.rarc();
		assertArrayEquals(rarc, fileCompression.yaz0(inputs.yaz0(rarc), 0));
	}

	@Test
	void lz77DecodesInEitherGlobalByteOrder() throws Exception {
		final byte[] nclr = inputs.nclr();
		final byte[] packed = inputs.lz77(nclr);
		// dataParser.order is static and is set inside app.on before each decode, so the same
		// packed bytes must decode to nclr under both settings.
		for (final boolean order : new boolean[]{false, true}) {
			assertArrayEquals(nclr, app.on(() -> {
				dataParser.order = order;
				return fileCompression.lz77(packed, nclr.length);
			}));
		}
	}

	/** A 32x32 GIF of random pixels written by ImageIO, not interlaced; 16 colours take 4-bit codes. */
	private static byte[] imageIoGif(int colors) throws Exception {
		byte[] r = new byte[colors], g = new byte[colors], b = new byte[colors];
		for (int i = 0; i < colors; i++) { r[i] = (byte) i; g[i] = (byte) (i * 3); b[i] = (byte) -i; }
		// 16 colours use a 4-bit packed image, and any other count an 8-bit indexed one.
		int bits = colors == 16 ? 4 : 8;
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(32, 32, bits == 4 ? java.awt.image.BufferedImage.TYPE_BYTE_BINARY
				: java.awt.image.BufferedImage.TYPE_BYTE_INDEXED, new java.awt.image.IndexColorModel(bits, colors, r, g, b));
		// Seeding with the colour count gives the same pixels on every run.
		java.util.Random random = new java.util.Random(colors);
		for (int i = 0; i < 1024; i++) image.getRaster().setSample(i % 32, i / 32, 0, random.nextInt(colors));
		javax.imageio.ImageWriter writer = javax.imageio.ImageIO.getImageWritersByFormatName("gif").next();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		try (javax.imageio.stream.ImageOutputStream stream = javax.imageio.ImageIO.createImageOutputStream(out)) {
			writer.setOutput(stream);
			javax.imageio.ImageWriteParam param = writer.getDefaultWriteParam();
			param.setProgressiveMode(javax.imageio.ImageWriteParam.MODE_DISABLED);
			writer.write(null, new javax.imageio.IIOImage(image, null, null), param);
		}
		return out.toByteArray();
	}

	@Test
	void gifsPassEveryExtensionAndTakeTheFramesSizeAndLocalTable() throws Exception {
		// The logical screen is 8 by 2 with no global table; a comment extension and an
		// application extension with two sub-blocks come before the frame.
		byte[] lzw = {0x00, 0x01, 0x04, 0x10, 0x30, 0x20, 0x20};
		byte[] data = bin.le().str("GIF89a").u16(8, 2).u8(0, 0, 0).u8(0x21, 0xFE, 5).str("hello").u8(0)
				.u8(0x21, 0xFF, 11).str("XMP DataXMP").u8(2).str("ab").u8(3).str("cde").u8(0)
				.u8(0x2C).u16(0, 0, 4, 1).u8(0x81).u8(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12).u8(8, lzw.length).raw(lzw).u8(0, 0x3B).get();
		Object[] gif = read("frame.gif", data);
		assertEquals(12, ((byte[]) ((Object[]) gif[0])[3]).length);
		Object[] image = (Object[]) gif[1];
		assertArrayEquals(new int[]{4, 1, 4, 1}, (int[]) image[2]);
		// The four pixels are palette indexes 0 to 3.
		assertArrayEquals(new byte[]{0, 1, 2, 3}, (byte[]) image[3]);
	}

	@Test
	void aPngIsReadToItsEndAndOpensAsBytes() throws Exception {
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		int tab = app.open(app.file("black.png", png.toByteArray()), true);
		assertEquals("hex", app.data(tab)[0]);
	}

	@Test
	void gifsDecodeAsImageIoDecodesThem() throws Exception {
		for (int colors : new int[]{256, 16}) {
			byte[] data = imageIoGif(colors);
			// ImageIO's own decoding is the reference; the pixels are compared with & 0xFF, since
			// indexes up to 255 do not fit a signed byte.
			java.awt.image.Raster expected = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(data)).getRaster();
			Object[] gif = read("io" + colors + ".gif", data);
			// With no local table, the palette is the global one of colors * 3 bytes.
			assertEquals(colors * 3, ((byte[]) ((Object[]) gif[0])[3]).length);
			byte[] pixels = (byte[]) ((Object[]) gif[1])[3];
			assertEquals(1024, pixels.length, colors + " colours");
			for (int i = 0; i < 1024; i++) assertEquals(expected.getSample(i % 32, i / 32, 0), pixels[i] & 0xFF, colors + " colours, pixel " + i);
		}
	}

	@Test
	void writeFileReplacesALongerFile() throws Exception {
		File file = app.file("replaced.bin", new byte[100]);
		// Writing 3 bytes over 100 must leave exactly 3, so the old tail does not survive.
		fileAccess.writeFile(file, new byte[]{1, 2, 3});
		assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(file.toPath()));
		// a bare name is a file of the working directory
		File bare = new File("bare.bin");
		Files.write(bare.toPath(), new byte[100]);
		fileAccess.writeFile("bare.bin", new byte[]{1, 2, 3});
		assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(bare.toPath()));
	}

	@Test
	void splitGivesChunksOfTheSizeAndTheRest() {
		// Ten bytes in chunks of 4 give 4, 4 and then the 2 left over.
		byte[][] chunks = dataParser.split("abcdefghij".getBytes(), 4);
		assertEquals("abcd efgh ij", new String(chunks[0]) + " " + new String(chunks[1]) + " " + new String(chunks[2]));
		assertEquals(3, chunks.length);
		// 32 bytes split evenly into 4 chunks of 8, with no empty fifth chunk.
		assertEquals(4, dataParser.split(new byte[32], 8).length);
	}

}
