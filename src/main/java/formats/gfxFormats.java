package formats;

import common.dataParser;

import java.awt.image.BufferedImage;

public class gfxFormats {
	/*
	All formats work by getting the list of raw data and inputting the parameters for the formatting.
	*/
	private static dataParser pa;
	private static boolean debug = true;
	private static void msg(Object data) {
		if(debug) {
			System.out.println(""+data);
		}
	}
	private static String hex(Object data, int size) {return "0x"+pa.toHex(data, size);}
	private static String num(Object data, int size) {return pa.toDigits(data, size, "0");}
	//Defaults
	//216 web colors, remaining indexes black
	public static int[] defaultColors = new int[] {
		0xFF000000, 0xFF000033, 0xFF000066, 0xFF000099, 0xFF0000cc, 0xFF0000ff, 
		0xFF003300, 0xFF003333, 0xFF003366, 0xFF003399, 0xFF0033cc, 0xFF0033ff, 
		0xFF006600, 0xFF006633, 0xFF006666, 0xFF006699, 0xFF0066cc, 0xFF0066ff, 
		0xFF009900, 0xFF009933, 0xFF009966, 0xFF009999, 0xFF0099cc, 0xFF0099ff, 
		0xFF00cc00, 0xFF00cc33, 0xFF00cc66, 0xFF00cc99, 0xFF00cccc, 0xFF00ccff, 
		0xFF00ff00, 0xFF00ff33, 0xFF00ff66, 0xFF00ff99, 0xFF00ffcc, 0xFF00ffff, 
		0xFF330000, 0xFF330033, 0xFF330066, 0xFF330099, 0xFF3300cc, 0xFF3300ff, 
		0xFF333300, 0xFF333333, 0xFF333366, 0xFF333399, 0xFF3333cc, 0xFF3333ff, 
		0xFF336600, 0xFF336633, 0xFF336666, 0xFF336699, 0xFF3366cc, 0xFF3366ff, 
		0xFF339900, 0xFF339933, 0xFF339966, 0xFF339999, 0xFF3399cc, 0xFF3399ff, 
		0xFF33cc00, 0xFF33cc33, 0xFF33cc66, 0xFF33cc99, 0xFF33cccc, 0xFF33ccff, 
		0xFF33ff00, 0xFF33ff33, 0xFF33ff66, 0xFF33ff99, 0xFF33ffcc, 0xFF33ffff, 
		0xFF660000, 0xFF660033, 0xFF660066, 0xFF660099, 0xFF6600cc, 0xFF6600ff, 
		0xFF663300, 0xFF663333, 0xFF663366, 0xFF663399, 0xFF6633cc, 0xFF6633ff, 
		0xFF666600, 0xFF666633, 0xFF666666, 0xFF666699, 0xFF6666cc, 0xFF6666ff, 
		0xFF669900, 0xFF669933, 0xFF669966, 0xFF669999, 0xFF6699cc, 0xFF6699ff, 
		0xFF66cc00, 0xFF66cc33, 0xFF66cc66, 0xFF66cc99, 0xFF66cccc, 0xFF66ccff, 
		0xFF66ff00, 0xFF66ff33, 0xFF66ff66, 0xFF66ff99, 0xFF66ffcc, 0xFF66ffff, 
		0xFF990000, 0xFF990033, 0xFF990066, 0xFF990099, 0xFF9900cc, 0xFF9900ff, 
		0xFF993300, 0xFF993333, 0xFF993366, 0xFF993399, 0xFF9933cc, 0xFF9933ff, 
		0xFF996600, 0xFF996633, 0xFF996666, 0xFF996699, 0xFF9966cc, 0xFF9966ff, 
		0xFF999900, 0xFF999933, 0xFF999966, 0xFF999999, 0xFF9999cc, 0xFF9999ff, 
		0xFF99cc00, 0xFF99cc33, 0xFF99cc66, 0xFF99cc99, 0xFF99cccc, 0xFF99ccff, 
		0xFF99ff00, 0xFF99ff33, 0xFF99ff66, 0xFF99ff99, 0xFF99ffcc, 0xFF99ffff, 
		0xFFcc0000, 0xFFcc0033, 0xFFcc0066, 0xFFcc0099, 0xFFcc00cc, 0xFFcc00ff, 
		0xFFcc3300, 0xFFcc3333, 0xFFcc3366, 0xFFcc3399, 0xFFcc33cc, 0xFFcc33ff, 
		0xFFcc6600, 0xFFcc6633, 0xFFcc6666, 0xFFcc6699, 0xFFcc66cc, 0xFFcc66ff, 
		0xFFcc9900, 0xFFcc9933, 0xFFcc9966, 0xFFcc9999, 0xFFcc99cc, 0xFFcc99ff, 
		0xFFcccc00, 0xFFcccc33, 0xFFcccc66, 0xFFcccc99, 0xFFcccccc, 0xFFccccff, 
		0xFFccff00, 0xFFccff33, 0xFFccff66, 0xFFccff99, 0xFFccffcc, 0xFFccffff, 
		0xFFff0000, 0xFFff0033, 0xFFff0066, 0xFFff0099, 0xFFff00cc, 0xFFff00ff, 
		0xFFff3300, 0xFFff3333, 0xFFff3366, 0xFFff3399, 0xFFff33cc, 0xFFff33ff, 
		0xFFff6600, 0xFFff6633, 0xFFff6666, 0xFFff6699, 0xFFff66cc, 0xFFff66ff, 
		0xFFff9900, 0xFFff9933, 0xFFff9966, 0xFFff9999, 0xFFff99cc, 0xFFff99ff, 
		0xFFffcc00, 0xFFffcc33, 0xFFffcc66, 0xFFffcc99, 0xFFffcccc, 0xFFffccff, 
		0xFFffff00, 0xFFffff33, 0xFFffff66, 0xFFffff99, 0xFFffffcc, 0xFFffffff, 
		//Unused indexes
		0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 
		0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 
		0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 
		0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 
		0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000
	};
	/**
	 * The fields are null data, format list, {bytes per entry, entries per bank, total entries}
	 * and 256*3 = 768 bytes of color data.
	 */
	public static Object[] defaultPalette = new Object[] {null, "PAL,RAW,RGB888", new int[] {3,16,256}, palByte(defaultColors)};
	/**
	 * Writes the low byte of each ARGB int first, so the bytes come out in B,G,R order and the
	 * alpha byte is dropped.
	 */
	public static byte[] palByte(int[] palette) {
		byte[] data = new byte[palette.length*3];
		for(int i = 0; i < palette.length; i++) {
			data[i*3] = (byte)(palette[i]&0xFF);
			data[i*3+1] = (byte)((palette[i]>>8)&0xFF);
			data[i*3+2] = (byte)((palette[i]>>(8*2))&0xFF);
		} return data;
	}
	//Formats
	public static String getFormat(String type) {
		String[][] formats = new String[][]{
			{"", "No Texture"},
			{"2BPP", "4-Color (2BPP)"},
			{"4BPP", "16-Color (4BPP)"},
			{"8BPP", "256-Color (8BPP)"},
			{"16BPP", "Direct Color (16BPP)"},
			{"COMP4", "4x4-Texel Compressed"},
			{"A3I5", "A3I5 Translucent"},
			{"A5I3", "A5I3 Translucent"},
			{"S3TC", "S3TC Compressed"}
		};
		//Find the new format
		for(int i = 0; i < formats.length; i++) {
			if(formats[i][0].equals(type)) return formats[i][1];
		}
		//Return old format as fallback
		return type;
	}
	/**
	 * Exact square sizes map to a square. Any other length uses a width of 256 and a truncated
	 * height, so lengths under 256 give a height of 0.
	 */
	public static int[] guessSize(int length) {
		//Width, height
		if(64 == length) return new int[] {8,8};
		if(256 == length) return new int[] {16,16};
		if(1024 == length) return new int[] {32,32};
		if(4096 == length) return new int[] {64,64};
		if(16384 == length) return new int[] {128,128};
		if(65536 == length) return new int[] {256,256};
		return new int[] {256,length/256};
	}
	public static int getColor(String format, byte[] data, int offset) {
		// The offset here is an entry index, not a byte offset, and the whole palette is decoded
		// on each call.
		return getPalette(format, data, null)[offset];
	}
	public static BufferedImage drawColor(int color, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for(int y = 0; y < height; y++) {
			for(int x = 0; x < width; x++) {
				image.setRGB(x, y, color);
			}
		}
		return image;
	}
	/**
	 * Parses a format such as "RGB888": the first half names the channels and the second half
	 * gives their bit counts, one digit each. The result is [bytes per value, mode1, bits1, mode2,
	 * bits2, ...]. For "RGB888" that is 24 bits, so 3 bytes, and the array {3,1,8,2,8,3,8}. Modes
	 * are R=1, G=2, B=3, I=4, and any other letter is 0, which pixel() treats as alpha.
	 */
	public static int[] getResolution(String format) {
		//Gets color information from the string
		double calSize = 0;
		int[] resolution = new int[(format.length())+1];
		String msg = "Colors [";
		for(int i = 0; i < (format.length()/2); i++) {
			// Bit counts are single digits, so no channel can exceed 9 bits, and a non-digit here
			// throws NumberFormatException.
			int bits = Integer.parseInt(""+format.charAt((format.length()/2)+i));
			String mode = ""+format.charAt(i);
			msg += format.charAt(i)+": "+bits+" ";
			calSize+=bits;
			resolution[(i*2)+1] = 0; //Default
			if(mode.equals("R")) resolution[(i*2)+1] = 1;
			if(mode.equals("G")) resolution[(i*2)+1] = 2;
			if(mode.equals("B")) resolution[(i*2)+1] = 3;
			if(mode.equals("I")) resolution[(i*2)+1] = 4;
			resolution[(i*2)+2] = bits;
		} resolution[0] = (int)Math.ceil(calSize/8.f);
		return resolution;
	}
	/**
	 * palType is {palette bank, entry count}. Each bank holds 16 entries. Without palType, every
	 * whole entry in data is decoded. A null data argument returns null.
	 */
	public static int[] getPalette(String format, byte[] data, int[] palType) {
		int resolution = getResolution(format)[0];
		if(data != null) {
			//Get palette entries
			int[] palette = new int[data.length/resolution];
			int offset = 0;
			if(palType != null) {
				palette = new int[palType[1]];
				// Byte offset of the bank. With "RGB555" (2 bytes per entry), bank 3 starts at
				// 3*2*16 = 96.
				offset = palType[0]*(resolution*0x10);
			}
			//Get entries
			for(int i = 0; i < palette.length; i++) {
				// Entries that would begin past the end of data are left as 0, which is
				// transparent black.
				if(offset+(i*resolution) < data.length) palette[i] = pixel(format, pa.getInt(data,offset+(i*resolution),resolution), false);
			}
			return palette;
		} return null;
	}
	/**
	 * type must be 2BPP, 4BPP or 8BPP. Any other value leaves numBits at 0, and perByte then
	 * divides by zero. jumpOffset counts pixels and is divided by perByte to give bytes.
	 */
	public static int[] getTile(String type, byte[] tileData, int jumpOffset, int[] pal, boolean falpha) { //Color palette
		int[] tile = new int[64]; //8x8 tile
		int numBits = 0;
		//Identifies bit depth of palette format
		if(type.equals("2BPP")) numBits = 2;
		if(type.equals("4BPP")) numBits = 4;
		if(type.equals("8BPP")) numBits = 8;
		//Proceed to get the data
		int perByte = 8/numBits;
		for(int i = 0; i < 64/perByte; i++) {
			for(int j = 0; j < perByte; j++) {
				//Gets pixel value from palette
				if(i+jumpOffset/perByte < tileData.length) {
					// Packed pixels are taken from the low bits first.
					int pixel = (tileData[i+(jumpOffset/perByte)]>>(numBits*j))&palBits[numBits];
					int alpha = 0xFF; //Solid color
					if(pixel == 0 && falpha) alpha = 0;
					tile[(i*perByte)+(j)] = pal[pixel]|(alpha<<24);
				} else tile[(i*perByte)+(j)] = errorColor;
			}
		} return tile;
	}
	/**
	 * flip holds {x, y}, with 1 meaning flip. size is {width, height}. The data must hold at least
	 * width*height values.
	 */
	public static int[] flipTile(int[] data, int[] size, int[] flip) { //X, Y
		boolean xflip = (flip[0] == 1); //X flip
		boolean yflip = (flip[1] == 1); //Y flip
		//Flip image data
		int count = size[0]*size[1];
		int[] ndata = new int[count];
		if(!xflip && !yflip) {
			//Keeps the linear data
			for(int i = 0; i < count; i++) ndata[i] = data[i];
		} else {
			//Flips the image on the X axis (Horizontally)
			if(xflip && !yflip) {
				int pos = 0; //Output data offset
				for(int y = 0; y < size[1]; y++) {
					for(int x = 0; x < size[0]; x++) {
						ndata[pos] = data[(size[0]-x)+(y*size[0])-1];
						pos++;
					}
				}
			}
			//Flips the image on the Y axis (Vertically)
			if(yflip) {
				int[] temp = new int[count];
				for(int i = 0; i < temp.length; i++) {
					// Reversing the whole array flips both axes at once. That alone gives the x+y
					// result, and for a y flip only, each row is mirrored back afterwards.
					temp[i] = data[(temp.length-i)-1];
				} //Outputs flipped linear data to a new array
				if(!xflip) {
					int pos = 0; //Output data offset
					for(int y = 0; y < size[1]; y++) {
						for(int x = 0; x < size[0]; x++) {
							ndata[pos] = temp[(size[0]-x)+(y*size[0])-1];
							pos++;
						}
					}
				} else ndata = temp;
			}
		} return ndata;
	}
	//Image Banks
	public static Object[] getBank(Object[] bankData, Object[] charData, Object[] palData, boolean[] checks) {
		//Bank
		Object[] cells = (Object[])bankData[0];
		int blockSize = (int)bankData[1];
		//Required Data: [test] bankimg pal
		byte[] chars = (byte[])charData[0];
		String charFormat = (String)charData[1];
		int[] charSize = (int[])charData[2];
		int tiled = (int)charData[3];
		//Palette
		byte[] colors = (byte[])palData[0];
		String palFormat = (String)palData[1];
		int bitDepth = (int)palData[2];
		//Options
		boolean show = checks[0]; boolean alpha = checks[1];
		//Since the path data, size and color index are already used in the original, the tile is inserted directly.
		int[][][] bankInfo = new int[cells.length][][];
		//Gets the image for each tile in the cell
		int[] pixels = null;
		int[] bounds = null;
		for(int i = 0; i < cells.length; i++) {
			int[][] cellData = (int[][])cells[i];
			//0 [0] = tile offset; [1] = palette offset
			//1 [0] = width; [1] = height
			//2 [0] = y; [1] = x
			int[] info = cellData[0];
			int[] size = cellData[1];
			int[] grid = cellData[2];
			int[] shift = cellData[3];
			//Tile information
			int tileOffset = info[0];
			int palId = info[1];
			int[] flip = new int[] {info[2], info[3]};
			//Renders tile with colors
			int[] tileSize = new int[] {8,8}; //Size of tile
			//Process image data
			int transColor = 0; //Default is Transparent
			if(colors != null && chars != null && show) {
				int[] palType = new int[] {palId, 16};
				//Handles 256 palette
				if(bitDepth == 4) palType = new int[] {0, 256};
				//Transparency
				int falpha = 0xFF; //Opaque
				if(alpha) falpha = 0; //Transparent
				// Palette entry 0 of the selected bank is the transparent color that drawCell
				// compares against.
				transColor = getPalette(palFormat, colors, palType)[0]|(falpha<<24);
				//Generate the tile from character data
				int px = 0;
				int py = 0;
				pixels = new int[0];
				//Draw the full image if tiles are disabled
				if(tiled == 0) {
					byte[] tileData = pa.getBytes(chars, tileOffset, size[0]*size[1]);
					charSize = size;
					pixels = getPixels(charFormat, palFormat, tileData, 
						colors, palType, charSize[0],charSize[1], alpha);
				//Draw tileset inside image
				} else if(tiled == 1) {
					tileSize = new int[] {charSize[0]/8, 1}; //Tiles
					pixels = getPixels(charFormat, palFormat, chars, 
						colors, palType, charSize[0],charSize[1], alpha);
					// In tiled mode 1, the low byte of the tile offset is the x position, and the
					// high byte divided by the row width in tiles gives y.
					px = (tileOffset&0xFF);
					py = ((tileOffset&0xFF00)/tileSize[0]);
				} else {
					tileSize = new int[] {size[0]/8, 1}; //Tiles
					charSize = size;
					byte[] tileData = pa.getBytes(chars, tileOffset, size[0]*size[1]);
					pixels = getPixels(charFormat, palFormat, tileData, 
						colors, palType, charSize[0],charSize[1], alpha);
				} //Calculate the image for the tile
				BufferedImage dataImage = drawImage(pixels, charSize, tileSize, 1, null);
				//Crop the tile at the selected offset (red outside the image)
				pixels = new int[size[0]*size[1]];
				for(int j = 0; j < size[1]; j++) {
					for(int k = 0; k < size[0]; k++) {
						// Pixels outside the source image stay opaque red.
						pixels[(j*size[0])+k] = 0xFFFF0000;
						if((px+k) > -1 && (px+k) < charSize[0]) {
							if((py+j) > -1 && (py+j) < charSize[1]) {
								pixels[(j*size[0])+k] = dataImage.getRGB(px+k, py+j);
							}
						}
					}
				}
				pixels = flipTile(pixels, size, flip);
			}
			//Position of the cell
			int cellx = (blockSize*4)+(grid[1]*blockSize)+shift[0];
			int celly = (blockSize*4)+(grid[0]*blockSize)+shift[1];
			bankInfo[i] = new int[][] {pixels, {cellx,celly,size[0],size[1],transColor}};
			//Resize spritesheet image range
			if(bounds == null) bounds = new int[] {cellx,celly,cellx+size[0],celly+size[1]};
			if(cellx < bounds[0]) bounds[0] = cellx;
			if(celly < bounds[1]) bounds[1] = celly;
			if((cellx+size[0]) > bounds[2]) bounds[2] = cellx+size[0];
			if((celly+size[1]) > bounds[3]) bounds[3] = celly+size[1];
		}
		return new Object[] {bounds,bankInfo};
	}
	/**
	 * The image must cover (bounds extent) * zoom, otherwise setRGB throws. Cells with null pixels
	 * are skipped.
	 */
	public static BufferedImage drawCell(int[][][] bank, int[] size, int[] bounds, int zoom, boolean test) {
		BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_ARGB);
		//Draws each tile from the cell
		for(int c = 0; c < bank.length; c++) {
			int[] pixels = bank[c][0]; //Imput image
			int[] info = bank[c][1]; //Tile information
			if(pixels != null) {
				//Draws tile to buffered image
				for(int y = 0; y < info[3]; y++) {
					for(int x = 0; x < info[2]; x++) {
						//Loops number of sub pixels (zoom)
						for(int sy = 0; sy < zoom; sy++) {
							for(int sx = 0; sx < zoom; sx++) {
								int nx = ((info[0]+x-bounds[0])*zoom)+sx;
								int ny = ((info[1]+y-bounds[1])*zoom)+sy;
								int px = image.getRGB(nx, ny); //Bottom Color
								//Only draw over empty or transparent pixels in test mode
								if(!test || ((px == 0) || (px == info[4]))) {
									image.setRGB(nx, ny, pixels[(y*info[2])+x]);
								}
							}
						}
					}
				}
			}
		} return image;
	}
	//Main colors
	public static int[] getPixels(String type, String format, byte[] tileData, 
		byte[] palData, int[] palType, int width, int height, boolean falpha) //width and height of output texture render
	{
		int[] palette = getPalette(format, palData, palType);
		int length = width*height;
		int[] pixels = new int[length];
		if(type.equals("2BPP")) 	pixels = PAL(tileData, palette, length, 2, falpha);
		if(type.equals("4BPP")) 	pixels = PAL(tileData, palette, length, 4, falpha);
		if(type.equals("8BPP")) 	pixels = PAL(tileData, palette, length, 8, falpha);
		if(type.equals("16BPP")) 	pixels = DIRECT(format, tileData, length, falpha);
		//
		if(type.equals("A3I5")) 	pixels = A3I5(tileData, palette, length, falpha);
		if(type.equals("A5I3")) 	pixels = A5I3(tileData, palette, length, falpha);
		if(type.equals("COMP4"))	pixels = COMP4(tileData, palette, width, height, falpha);
		if(type.equals("S3TC"))		pixels = S3TC(tileData, width, height, falpha);
		//
		if(type.equals("I4")) 		pixels = INTENSITY(tileData, 4,8,8, width, height, 0, falpha);
		if(type.equals("I8")) 		pixels = INTENSITY(tileData, 8,8,4, width, height, 0, falpha);
		if(type.equals("IA4")) 		pixels = INTENSITY(tileData, 4,8,4, width, height, 4, falpha);
		if(type.equals("IA8")) 		pixels = INTENSITY(tileData, 8,4,4, width, height, 8, falpha);
		//
		if(type.equals("CI4")) 		pixels = CI(tileData, palette, 4, 8,8, width, height, falpha);
		if(type.equals("CI8")) 		pixels = CI(tileData, palette, 8, 8,4, width, height, falpha);
		//
		if(type.equals("RGB5A3"))	pixels = TILED("RGB5A3", tileData, 4,4, width, height, falpha);
		if(type.equals("RGB565"))	pixels = TILED("RGB565", tileData, 4,4, width, height, falpha);
		return pixels;
	}
	private static int errorColor = 0xFF00FF00; //Green
	/**
	 * Bit mask indexed by bits per pixel. Only 1, 2, 4 and 8 are meaningful, and the -1 entries
	 * keep every bit.
	 */
	private static int[] palBits = new int[] {-1,1,3,-1,15, -1,-1,-1,255}; //0-8
	/**
	 * Index 0 becomes transparent when falpha is set. Indexes beyond the palette become
	 * errorColor. Decoded pixels beyond size are dropped, and any that are never decoded stay 0.
	 */
	public static int[] PAL(byte[] data, int[] pal, int size, int numBits, boolean falpha) {
		//Reads pairs of pixels
		int perByte = 8/numBits;
		int[] pixels = new int[size];
		for(int i = 0; i < (data.length); i++) {
			for(int j = 0; j < perByte; j++) {
				int ref = (data[i]>>(j*numBits))&palBits[numBits];
				int alpha = 0xFF; //Solid color
				if(ref == 0 && falpha) alpha = 0;
				//New palette selector
				if((i*perByte)+j<pixels.length) {
					if(ref < pal.length) pixels[(i*perByte)+j] = pal[ref]|(alpha<<24);
					else pixels[(i*perByte)+j] = errorColor;
				}
			}
		} return pixels;
	}
	public static int[] DIRECT(String format, byte[] data, int size, boolean falpha) {
		//Convert directly to RGB
		int[] pixels = new int[size];
		int alpha = 0xFF; //Solid color
		for(int i = 0; i < (data.length/2); i++) {
			int pixel = pa.getInt(data,i*2,2);
			// Bit 15 is a 1-bit alpha that becomes either 0 or 255. The remaining 15 bits are
			// decoded with the given format.
			if(falpha) alpha = ((pixel>>15)&1)*0xFF; //Alpha
			pixels[i] = pixel(format, (pixel&0x7FFF), falpha)|(alpha<<24);
		} return pixels;
	}
	//
	public static int[] A3I5(byte[] data, int[] pal, int size, boolean falpha) {
		int[] pixels = new int[size];
		int alpha = 0xFF; //Solid color
		for(int i = 0; i < (data.length); i++) {
			int color = data[i]&0x1F;
			if(falpha) {
				alpha = (data[i]>>5)&7;
				// Stretches 3-bit alpha to 5 bits before the shift, so that 7 becomes 28+3 = 31
				// and then 248.
				alpha = (alpha*4)+(alpha/2); //Converts 3 bit range
				alpha = alpha<<3; //Back in 8 bits
			}
			if(color < pal.length) pixels[i] = pal[color];
			else pixels[i] = errorColor;
			pixels[i]|=(alpha<<24);
		} return pixels;
	}
	public static int[] A5I3(byte[] data, int[] pal, int size, boolean falpha) {
		int[] pixels = new int[size];
		int alpha = 0xFF; //Solid color
		for(int i = 0; i < (data.length); i++) {
			// The low 3 bits are the color index, entries 0 to 7.
			int color = data[i]&7;
			if(falpha) {
				alpha = (data[i]>>3)&0x1F;
				// 5-bit alpha times 8 gives at most 248.
				alpha = alpha*8; //Converts 5 bit range
			}
			if(color < pal.length) pixels[i] = pal[color];
			else pixels[i] = errorColor;
			pixels[i]|=(alpha<<24);
		} return pixels;
	}
	//
	public static int[] COMP4(byte[] data, int[] pal, int width, int height, boolean falpha) {
		int[] pixels = new int[width*height];
		//*Texture Data*:
		//2 bits per texel, 4 bytes per 4x4 block
		
		//*Interpolation Data*: (in the same array)
		//Half the size of the texture data array, one word per block
		//Bits 15-14 specify the interpolation mode
		//Bits 13-0 specify the palette offset
		
		//Get interpolation data
		int tx = (width/4);
		int ty = (height/4);
		for(int y = 0; y < ty; y++) {
			for(int x = 0; x < tx; x++) {
				int alpha = 0xFF; //Solid color
				int pos = (y*tx)+x;
				int text = pa.getInt(data, (pos*4), 4);
				int extra = pa.getInt(data, (width*height)/4+(pos*2), 2);
				int addr = extra&0x3FFF;
				int mode = ((extra>>14)&3);
				//Process 16 pixels (4 bytes)
				for(int py = 0; py < 4; py++) {
					for(int px = 0; px < 4; px++) {
						// Texel n of the block is held in bits 2n and 2n+1, so row 0 sits in the
						// low byte.
						int texel = (text>>(((py*4)+ px)*2))&3;
						int pixel = ((y*4)+py)*width + ((x*4)+px);
						int valpha = 0xFF000000;
						if(falpha) valpha = 0;
						int vdefault = errorColor;
						int px1 = errorColor;
						int px2 = errorColor;
						int vcomp = 0;
						int vcomp53 = 0;
						int vcomp35 = 0;
						// The word's palette address counts pairs of entries, so the base index is
						// addr*2.
						if((addr<<1)+texel < pal.length) {
							vdefault = pal[(addr<<1)+texel]|(alpha<<24);
						}
						if((addr<<1)+1 < pal.length) {
							px1 = pal[(addr<<1)+0]|(alpha<<24);
							px2 = pal[(addr<<1)+1]|(alpha<<24);
						}
						//Interpolated colors, channel by channel
						vcomp = intr(px1, px2, 1/2.0, 1/2.0);
						vcomp53 = intr(px1, px2, 5/8.0, 3/8.0);
						vcomp35 = intr(px1, px2, 3/8.0, 5/8.0);
						switch(mode) {
							case 0:
								// Mode 0 with texel 3 and mode 1 with texel 3 are the only
								// transparent outputs, and only when falpha is set. Otherwise they
								// are opaque black.
								if(texel == 3) pixels[pixel] = valpha;
								else pixels[pixel] = vdefault;
								break;
							case 1:
								//Averages the colors
								switch(texel) {
									case 0: case 1: pixels[pixel] = vdefault; break;
									case 2: pixels[pixel] = vcomp; break;
									case 3: pixels[pixel] = valpha; break;
								}
								break;
							case 2:
								pixels[pixel] = vdefault;
								break;
							case 3:
								switch(texel) {
									case 0: case 1: pixels[pixel] = vdefault; break;
									case 2: pixels[pixel] = vcomp53; break;
									case 3: pixels[pixel] = vcomp35; break;
								}
								break;
						}
					}
				}
			}
		} return pixels;
	}
	/**
	 * Each 8-byte block holds two RGB565 colors followed by 16 two-bit indexes. Blocks are decoded
	 * in stored order and then unpacked twice: first 4x4 blocks into 8x8 tiles, then 8x8 tiles
	 * into the image.
	 */
	public static int[] S3TC(byte[] data, int width, int height, boolean falpha) {
		int[] pixels = new int[width*height];
		for(int i = 0; i < data.length/8; i++) {
			//2 Colors and main data
			int jump = i*8;
			int[] c = new int[4];
			c[0] = pixel("RGB565", pa.getInt(data, jump+0, 2), false);
			c[1] = pixel("RGB565", pa.getInt(data, jump+2, 2), false);
			c[2] = intr(c[0],c[1],1/2.0,1/2.0);
			// With equal weights of zero this entry is 0, which is fully transparent black. It is
			// used when c[0] is not greater than c[1].
			c[3] = intr(c[0],c[1],0,0); //Transparent
			if(c[0] > c[1]) {
				c[2] = intr(c[0],c[1],2/3.0,1/3.0);
				c[3] = intr(c[0],c[1],1/3.0,2/3.0);
			}
			//Grabs color indexes
			int extra = pa.getInt(data, jump+4, 4);
			for(int j = 0; j < 16; j++) {
				// The first pixel comes from the highest two bits of the index word.
				int px = (extra>>(((16-j)-1)*2))&3;
				int alpha = 0xFF; //Solid color
				// With alpha on, the fourth entry of a block whose first color is not greater is
				// transparent.
				if(falpha && px == 3 && c[0] <= c[1]) alpha = 0;
				pixels[(i*16)+j] = (c[px])|(alpha<<24);
			}
		}
		pixels = decompTiles(pixels, 4,4, 8,8);
		pixels = decompTiles(pixels, 8,8,width,height);
		return pixels;
	}
	//
	public static int[] CI(byte[] data, int[] pal, int bitDepth,
			int twidth, int theight, int width, int height, boolean falpha) { //Color Index
		//Reads pairs of pixels
		int perByte = 8/bitDepth;
		int[] pixels = new int[width*height];
		for(int i = 0; i < (data.length); i++) {
			for(int j = 0; j < perByte; j++) {
				//First pixel in the highest bits
				int ref = (data[i]>>((perByte-j-1)*bitDepth))&palBits[bitDepth];
				int alpha = 0xFF; //Solid color
				//New palette selector
				if((i*perByte)+j<pixels.length) {
					if(ref < pal.length) pixels[(i*perByte)+j] = pal[ref]|(alpha<<24);
					else pixels[(i*perByte)+j] = errorColor;
				}
			}
		} pixels = decompTiles(pixels, twidth,theight, width,height);
		return pixels;
	}
	//
	public static int[] INTENSITY(byte[] data, int bitDepth,
			int twidth, int theight, int width, int height, int alphaSize, boolean falpha) {
		//Pixels per unit, bits per value, mask, multiplier, alpha shift
		int[][] depthList = new int[][] {
			{2, 4, 15, 17, 0}, //4I,2 pixels per byte
			{1, 8, 255, 1, 8}, //8I, No bit shift
			{1, 4, 15, 17, 4} //IA4, alpha after by 4 bits
		};
		//
		int[] pixels = new int[width*height];
		int[] depth = depthList[0]; int size = 1;
		if(bitDepth == 8) depth = depthList[1];
		if(alphaSize == 4 && bitDepth == 4) depth = depthList[2];
		if(alphaSize == 8) size = 2;
		//
		for(int i = 0; i < (data.length/size); i++) {
			int value = pa.getInt(data,i*size,size);
			for(int j = 0; j < depth[0]; j++) {
				// The pixel with the highest bits comes first.
				int shift = (depth[0]-j-1); //Reverses the bits before processing
				int ints = (((value>>(shift*depth[1]))&depth[2]) * depth[3]);
				int alpha = 0xFF; //Solid color
				if(falpha && alphaSize > 0) {
					alpha = (((value>>((shift*depth[1])+depth[4]))&depth[2]) * depth[3]);
				}
				pixels[(i*depth[0])+j] = (alpha<<24)|(ints<<16)|(ints<<8)|(ints);
			}
		} pixels = decompTiles(pixels, twidth,theight, width,height);
		return pixels;
	}
	/**
	 * Reads big-endian 16-bit values. For RGB5A3, a value with bit 15 set is decoded as opaque
	 * RGB555 and anything else as ARGB3444.
	 */
	public static int[] TILED(String format, byte[] data, int twidth, int theight, int width, int height, boolean falpha) {
		int[] pixels = new int[width*height];
		for(int i = 0; i < (data.length/2); i++) {
			pixels[i] = ((data[(i*2)+0]&0xFF)<<8)|(data[(i*2)+1]&0xFF);
			if(format.equals("RGB5A3")) {
				int color1 = pixel("ARGB3444", pixels[i], false);
				int color2 = pixel("RGB555", pixels[i], false);
				if(pixels[i] >= 0x8000) pixels[i] = (color2)|(0xFF<<24);
				else pixels[i] = (color1);
			}
			else pixels[i] = pixel("RGB565", pixels[i], false)|(0xFF<<24);
			// When alpha is off, every pixel is forced opaque.
			if(!falpha) pixels[i] |= (0xFF<<24);
		} pixels = decompTiles(pixels, twidth,theight, width,height);
		return pixels;
	}
	/**
	 * Input is a run of twidth x theight tiles in order. Output is row-major for images of width x
	 * height, repeated once for each whole image in data. With twidth=4 and width=8, block bx=1
	 * starts at column 4.
	 */
	public static int[] decompTiles(int[] data, int twidth, int theight, int width, int height) {
		int[] pixels = new int[data.length];
		int count = 0;
		//Decompresses tiles from an array of data *pixel
		for(int tile = 0; tile < (data.length/(width*height)); tile++) {
			//Iterate between the blocks inside the image
			for(int by = 0; by < (height/theight); by++) {
				for(int bx = 0; bx < (width/twidth); bx++) {
					//Iterate through the number of pixels in each block
					for(int ty = 0; ty < theight; ty++) {
						for(int tx = 0; tx < twidth; tx++) {
							//Process position of the block in the big image
							int b = (bx*twidth)+((by*theight)*width);
							//Processes the offset in the block
							int t = (ty*width)+tx;
							//Resets the drawing part after block
							int px = (tile*(width*height))+b+t;
							// Positions past the end are skipped, but count still advances so that
							// the input stays aligned.
							if(px < data.length) pixels[px] = data[count];
							count++;
						}
					}
				}
			}
		} return pixels;
	}
	//
	public static int intr(int c0, int c1, double d0, double d1) {
		int a1 = (c0>>24)&0xFF;
		int r1 = (c0>>16)&0xFF;
		int g1 = (c0>>8)&0xFF;
		int b1 = (c0>>0)&0xFF;
		int a2 = (c1>>24)&0xFF;
		int r2 = (c1>>16)&0xFF;
		int g2 = (c1>>8)&0xFF;
		int b2 = (c1>>0)&0xFF;
		int a = (int)((a1*d0)+(a2*d1))&0xFF;
		int r = (int)((r1*d0)+(r2*d1))&0xFF;
		int g = (int)((g1*d0)+(g2*d1))&0xFF;
		int b = (int)((b1*d0)+(b2*d1))&0xFF;
		return (a<<24)|(r<<16)|(g<<8)|(b);
	}
	//Colors
	private static int[][] colorList = new int[][] {
			{0,0}, //0
			{1,255}, //1
			{3,85}, //2
			{7,36}, //3
			{15,17}, //4
			{31,8}, //5
			{63,4}, //6
			{127,2}, //7
			{255,1} //8
	};
	/**
	 * Unpacks one value into 0xAARRGGBB. Channels are read from the last-named one upward starting
	 * at bit 0. For "RGB565", B takes bits 0-4, G bits 5-10 and R bits 11-15. calpha is not read.
	 */
	public static int pixel(String format, int value, Object calpha) {
		int[] res = getResolution(format);
		int rgb = 0;
		int shift = 0;
		int length = (res.length-1)/2;
		for(int i = 0; i < length; i++) {
			int mode = res[(((length-i)-1)*2)+1];
			int nshift = res[(((length-i)-1)*2)+2];
			// Scales an n-bit channel toward 0-255 with the multiplier from colorList. A 5-bit
			// channel is multiplied by 8, so it tops out at 248, while a 4-bit channel is
			// multiplied by 17 and reaches 255.
			int mult = colorList[nshift][1];
			int and = colorList[nshift][0];
			int n = ((value>>shift)&and)*mult;
			if(mode == 0)
				rgb|=(n<<24); //Alpha
			if(mode == 1)
				rgb|=(n<<16);
			if(mode == 2)
				rgb|=(n<<8);
			if(mode == 3)
				rgb|=(n);
			if(mode == 4) {
				rgb|=(n<<16);
				rgb|=(n<<8);
				rgb|=(n);
			}
			shift+=nshift;
		}
		return rgb;
	}
	/**
	 * Red is held in the low bits. Each 5-bit channel is multiplied by 8.
	 */
	public static int BGR555(int data) {
		int b = ((data>>10)&0x1F)*8;
		int g = ((data>>5)&0x1F)*8;
		int r = ((data>>0)&0x1F)*8;
		return (r<<16)|(g<<8)|(b);
	}
	//Draw Image
	public static BufferedImage drawImage(int[] pixels, int[] dimensions, int[] tile, int scale, int[] block) {
		//Loop through all the data:
		//Generate X tile per row, block per column, each pixel in the tile.
		int c = 0;
		BufferedImage image = new BufferedImage(dimensions[0]*scale, dimensions[1]*scale, BufferedImage.TYPE_INT_ARGB);
		int[] size = dimensions;
		int[] maxSize = block;
		//Use custom size
		if(maxSize != null) {
			if(dimensions[0] > maxSize[0]) {
				size = maxSize;
			}
		} else maxSize = dimensions;
		
		int[] blocks = new int[] {0,0};
		// Tile size in pixels is region size / tile count. For example, 256 wide with 32 tiles
		// gives 8.
		int[] tileSize = new int[] {size[0]/tile[0], size[1]/tile[1]}; //Size of each map
		boolean end = false;
		int ty,tx,sy,sx,y,x, ypos,xpos;
		while(!end) {
			for(ty = 0; ty < tileSize[1]; ty++) { //Amount of Y tile per big map
				for(tx = 0; tx < tileSize[0]; tx++) { //Amount of X tile in each row
					//Loop and fill tile data
					for(y = 0; y < tile[1]; y++) {
						for(x = 0; x < tile[0]; x++) {
							for(sy = 0; sy < scale; sy++) {
								for(sx = 0; sx < scale; sx++) {
									//Tiles
									ypos = (((scale*((ty*tile[1])+y))+(blocks[1]*(size[1]*scale)))+sy);
									xpos = (((scale*((tx*tile[0])+x))+(blocks[0]*(size[0]*scale)))+sx);
									// c counts source pixels once, however many scaled copies are
									// drawn.
									if(c<pixels.length) image.setRGB(xpos, ypos, pixels[c]);
								}
							}
							c++;
						}
					}
				}
			}
			//Advance the blocks
			if(dimensions[0] > maxSize[0]) {
				//Advances to next block in row
				if(((blocks[0]+1)*(size[0])) < dimensions[0]) blocks[0]++;
				//Finish 1st line, continue scan down, force first line
				else if(blocks[1] == 0) {
					//Loop back and advance the rows
					if(((blocks[1]+1)*(size[1])) < dimensions[1]) {
						blocks = new int[] {0,1};
						end = false;
					//Ends image
					} else end = true;
				//Loops back (column full)
				} else if(((blocks[0]+1)*(size[0])) < dimensions[0]) {
					blocks[0]++;
					end = false;
				} else end = true;
				//Reset top row
				if(!end) {
					tx=0;ty=0;x=0;y=0;sx=0;sy=0;
				}
			} else end = true;
		} return image;
	}
}
