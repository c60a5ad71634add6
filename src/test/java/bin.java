/*
 * Collects bytes in one growing buffer, and every writer returns the same builder so calls can be
 * chained. Numbers are written in the order chosen when the builder was made.
 */
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Builds test inputs byte by byte, little- or big-endian.
 */
class bin {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final boolean big;

	private bin(boolean big) {
		this.big = big;
	}

	static bin le() { return new bin(false); }
	static bin be() { return new bin(true); }

	/**
	 * Writes the low size bytes of value and drops any higher bytes; u16(0x1234) gives 12 34 for
	 * big-endian and 34 12 for little-endian.
	 */
	private bin num(long value, int size) {
		for (int i = 0; i < size; i++) {
			int shift = big ? (size - 1 - i) * 8 : i * 8;
			out.write((int) (value >> shift) & 0xFF);
		}
		return this;
	}

	bin u8(int... values) { for (int v : values) num(v, 1); return this; }
	bin u16(int... values) { for (int v : values) num(v, 2); return this; }
	bin u24(int... values) { for (int v : values) num(v, 3); return this; }
	bin u32(long... values) { for (long v : values) num(v, 4); return this; }
	bin f32(float... values) { for (float v : values) num(Float.floatToIntBits(v), 4); return this; }
	bin str(String text) { return raw(text.getBytes(StandardCharsets.ISO_8859_1)); }
	bin raw(byte[] data) { out.write(data, 0, data.length); return this; }
	bin zeros(int count) { return raw(new byte[count]); }
	/**
	 * Adds zeros until the length is a multiple of align; to instead adds zeros up to a fixed
	 * length and leaves a longer buffer unchanged.
	 */
	bin pad(int align) { while (out.size() % align != 0) out.write(0); return this; }
	bin to(int size) { while (out.size() < size) out.write(0); return this; }
	int size() { return out.size(); }
	byte[] get() { return out.toByteArray(); }

	static byte[] cat(byte[]... parts) {
		// The byte order has no effect here, since raw copies the parts unchanged.
		bin all = le();
		for (byte[] part : parts) all.raw(part);
		return all.get();
	}

	/** Copies data into target at offset. */
	static byte[] put(byte[] target, int offset, byte[] data) {
		System.arraycopy(data, 0, target, offset, data.length);
		return target;
	}

}
