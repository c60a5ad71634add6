/*
 * Static helpers that cut slices out of byte arrays and turn them into numbers, strings, hex or
 * binary text, and turn numbers or hex text back into bytes. Most getX methods slice with getBytes
 * and then convert with a matching toX method. The shared static order flag sets the byte order
 * used by toInt, toBytes and toHex, so every caller sees one setting; print and readHex set it to
 * true for one call and then restore it.
 */
package common;

@SuppressWarnings({"static-access", "SameParameterValue"})
public class dataParser {

	private static fileAccess fa;

	private static void msg(Object data){
		System.out.println(data+"");
	}

	// Public and static, so a change here affects every later conversion by any caller until it is
	// set again.
	public static boolean order=false; //false=Little Endian, true=Big Endian

	// The extension is kept only when the last dot is among the last four characters: "data.bin"
	// (length 8, dot 4 > 3) gives "data"+ext+".bin", while "my.folder/file" (dot 2, not > 9) just
	// gets ext appended.
	public static String nameExt(String name, String ext){
		int dot=name.lastIndexOf(".");
		if (dot>name.length()-5){
			return name.substring(0,dot)+ext+name.substring(dot);
		}else{
			return name+ext;
		}
	}

	// dec is a multiplier, not a digit count: roundf(1.234f, 100) rounds 123.4 to 123 and returns
	// 1.23.
	public static float roundf(float value, int dec) {
		return (Math.round((value * dec))) / (dec*1f);
	}

	// Values above 0x7FFFFFFF, and text that is not hex, make parseInt throw; the message is
	// printed and 0 is returned, so "0xFFFFFFFF" gives 0.
	public static int hexInt(String hex){
		if (hex.startsWith("0x")) hex=hex.substring(2);
		try{
		return Integer.parseInt(hex, 16);
		}catch(Exception e){
			msg("Number too large. Long Required: 0x"+hex);
			return 0;
		}
	}

	// Unlike hexInt there is no catch, so bad text throws NumberFormatException to the caller.
	public static long hexLong(String hex){
		if (hex.startsWith("0x")) hex=hex.substring(2);
		return Long.parseLong(hex, 16);
	}

	// A length of 0 means up to the end, and a length past the end is clipped: data of 10 bytes,
	// offset 6, length 8 gives 4 bytes.
	public static byte[] getBytes(byte[] data, int offset, int length){
		int size=length;
		if (length==0) size=data.length-offset;
		if (data.length-offset<size) size=data.length-offset;
		byte[] temp=new byte[size];
		System.arraycopy(data, offset, temp, 0, size);
		return temp;
	}

	// Writes into target in place and returns the same array; data running past the end of target
	// throws ArrayIndexOutOfBoundsException.
	public static byte[] setBytes(byte[] target, byte[] data, int offset){
		for (int i=0;i<data.length;i++){
			target[offset+i]=data[i];
		}
		return target;
	}

	public static byte[] getInvBytes(byte[] data, int offset, int length){
		return invert(getBytes(data, offset, length));
	}

	// Byte order comes from the shared order flag through toInt.
	public static int getInt(byte[] data, int offset, int length){
		byte[] bytes=getBytes(data, offset, length);
		return toInt(bytes);
	}

	// size is in bytes here and is turned into bits for toSign; one byte 0xFF reads as 255 and
	// comes back as -1.
	public static int getSign(byte[] data, int offset, int size){
		int value=getInt(data, offset, size);
		return toSign(value, size*8);
	}

	// size is a bit count; when the field's top bit is set, every higher bit is filled with ones.
	// Example: size 16, data 0x8001 gives flag 0x8000 and mask 0xFFFF0000, so -32767; at size 32
	// the value is returned as is.
	public static int toSign(int data, int size){
		int flag, mask;
		int value=data;
		if (size<32){
		flag = 1 << (size - 1);
		mask = 0xFFFFFFFF << size;
			if ((value & flag) != 0) value |= mask;
		}
		return value;
	}

	public static float getFloat(byte[] data, int offset, int size){
		int value=getInt(data, offset, size);
		return toFloat(value);
	}

	// Decodes the IEEE 754 single layout by hand: bit 31 sign, bits 30-23 exponent with bias 127,
	// bits 22-0 fraction, with the implicit leading 1 added for exponents 1 to 254. Example:
	// 0x3FC00000 has exponent 127 and base 0xC00000, so dec is 1 + 0.5 and the result is 1.5.
	public static float toFloat(int value){
		float sign=1;
		if (((value >> 31) & 1) ==1) sign=-1;
		int exp=(value >> 23) & 0xFF;
		int base=value & 0x7FFFFF;
		if (exp>0 && exp<255) base|= 0x800000;
		float dec=0, div=1;
		for (int i=0;i<24;i++){
			// The shift walks bit 23 down to bit 0, adding 1, 1/2, 1/4 and so on for each set bit.
			if (((base >> 24-i-1) & 1)==1) dec+=div;
			div/=2;
		}
		// Kept as a float, so powers of two below 1 give values whose magnitude is under 1.
		float sexp=(float)Math.pow(2, exp-127);
		return sign*sexp*dec;
	}

	// The text ends at the first zero byte, as toString cuts it there.
	public static String getString(byte[] data, int offset, int length){
		byte[] bytes=getBytes(data, offset, length);
		return toString(bytes);
	}

	// Trims trailing spaces (byte 32): the loop runs down from the end to the last non-space byte,
	// cuts the text after it, and i=0 stops the loop. Bytes that lie past the text's length are
	// skipped. Example: bytes "AB  " stop at index 1 and give "AB".
	public static String getText(byte[] data, int offset, int length){
		byte[] bytes=getBytes(data, offset, length);
		String text = toString(bytes);
		for (int i=bytes.length-1; i>0; i--){
			if (bytes[i]!=32 && i<text.length()){
				text = text.substring(0,i+1);
				i=0;
			}
		}
		return text;
	}

	// The order flag is forced to big-endian so the hex shows bytes in their stored order, then
	// set back to its old value.
	public static String print(byte[] data, int offset, int length){
		if (length==0) length=data.length-offset;
		byte[] bytes=getBytes(data, offset, length);
        boolean prevOrder=order;
        order=true;
		String returns=toHex(bytes, length);
        order=prevOrder;
        return returns;
	}

    public static byte[][] split(byte[] data, int size){
		// Chunks of size bytes, as many as the data fills; the last one holds what is left.
		byte[][] returns=new byte[(data.length+size-1)/size][];
		for (int i=0;i<returns.length;i++){
            int length=size;
            // Only the last chunk can be short: with 10 bytes and size 4, i=2 gives 8+4 >= 10, so
            // its length is 2.
            if (i*size+size>=data.length) length=data.length-i*size;
            returns[i]=getBytes(data, i*size, length);
		}
		return returns;
	}
    
    // data needs at least one row; with exactly one row that same array is returned, not a copy.
    public static byte[] join(byte[][] data){
		byte[] returns=data[0];
		for (int i=1;i<data.length;i++){
			byte[] temp=new byte[returns.length+data[i].length];
			System.arraycopy(returns, 0, temp, 0, returns.length);
			System.arraycopy(data[i], 0, temp, returns.length, data[i].length);
			returns=temp;
		}
		return returns;
	}

	public static byte[] invert(byte[] data){
		byte[] returns=new byte[data.length];
		for (int i=0;i<data.length;i++){
			returns[data.length-i-1]=data[i];
		}
		return returns;
	}

	// size must be at least data.length, since the copy takes the whole source; extra bytes are
	// left zero.
	public static byte[] resize(byte[] data, int size){
		byte[] returns=new byte[size];
		System.arraycopy(data, 0, returns, 0, data.length);
		return returns;
	}

	// Rounds up to the next multiple of round: ceil(10, 4) is ceil(2.5)*4 = 12.
	public static int ceil(double value, int round){
		return (int)(Math.ceil(value/round)*round);
	}

	public static String readHex(byte[] data, int offset, int length) {
		byte[] bytes = dataParser.getBytes(data, offset, length);
        boolean torder=order;
        order=true;
        String returns=dataParser.toHex(bytes, length);
		order=torder;
		return returns;
	}

	// Uses the current order flag; when it is false the bytes are listed last first, so the text
	// reads as the stored number.
	public static String getHex(byte[] data, int offset, int length) {
		byte[] bytes = dataParser.getBytes(data, offset, length);
		return dataParser.toHex(bytes, length);
	}

	// The bytes become an int by the order flag, then binary text padded to length*8 digits.
	public static String getBin(byte[] data, int offset, int length){
		byte[] bytes = dataParser.getBytes(data, offset, length);
		return dataParser.toBin(dataParser.toInt(bytes), length);
	}

	// An Integer is spread over 8 bytes by arithmetic shifts, so the top four copy its sign;
	// big-endian keeps the last size bytes and little-endian the first. Example: 0x1234 with size
	// 2 gives {0x12,0x34} big-endian and {0x34,0x12} little-endian. Anything else fails the cast
	// and is read as a String: text starting with "0x" is parsed as hex pairs ("0x0A0B" gives
	// {0x0A,0x0B}), other text becomes its bytes in the platform charset, and size is not used.
	public static byte[] toBytes(Object data, int size){
		byte[] returns=new byte[8];
		try{
			int number=(Integer)data, pos=0;
			if (order){
				for (int i=0;i<8;i++){
					returns[7-i]=(byte)(number&0xff);
					number=number>>8;
				}
			returns=getBytes(returns, 8-size, size);
			}else{
				for (int i=0;i<8;i++){
					returns[i]=(byte)(number&0xff);
					number=number>>8;
				}
			returns=getBytes(returns, 0, size);
			}
		}catch(Exception e){
			String text=(String)data;
			returns=text.getBytes();
			if (text.length()>2 && text.substring(0, 2).equals("0x")){
				returns=new byte[text.length()/2-1];
				for (int i=1;i<returns.length+1;i++){
					String hexPair=text.substring(i*2, i*2+2);
					returns[i-1]=(byte)Integer.parseInt(hexPair, 16);
				}
			}
		}
		return returns;
	}

	// For a byte array, order true makes the first byte the most significant: {0x12,0x34} gives
	// 0x1234, and with order false the bytes are read reversed, giving 0x3412. For a String, text
	// containing "0x" has its first two characters dropped and is parsed as hex, and other text is
	// parsed as decimal; text that fails prints a stack trace and gives 0.
	public static int toInt(Object data){
		try{
			@SuppressWarnings("UnnecessaryLocalVariable") byte[] bytes=(byte[])data;
			int sum=0, offset;
			offset= 8 *(bytes.length-1);
			for (int i=0;i<bytes.length;i++){
				int next=bytes[i];
				if (!order){
					next=bytes[bytes.length-1-i];
				}
				// Masking undoes the sign extension of Java bytes, so 0xFF counts as 255, not -1.
				if (next<0) next=next & 0xFF;
				sum+=(next)<<(offset-(8*i));
			}
		  return sum;
		}catch(Exception e){
			try{
				String text=(String)data;
				if (text.contains("0x")){
					return Integer.parseInt(text.substring(2), 16);
				}else{
					return Integer.parseInt(text);
				}
			}catch(Exception e1){
				e1.printStackTrace();
			}
			return 0;
		}
	}

	// Decodes with the platform charset and keeps characters up to the first one whose low eight
	// bits are zero, such as NUL.
	public static String toString(byte[] value){
		String data = new String(value);
        char[] chars = data.toCharArray();
		data="";
		int j=0;
		for (int i=0;i<chars.length;i++){
            if ((byte)chars[i]==0) j=1;
			if (j==1){
				i=chars.length;
				j=0;
			}else{
				data = data + chars[i];
			}
		}
		return data;
	}

	// A byte array gives two uppercase digits per byte, reversed when the order flag is false; an
	// Integer or Long gives its hex padded to size*2 digits; any other type prints a message and
	// gives "".
	public static String toHex(Object value, int size){
		String returns="", temp;
		try{
			@SuppressWarnings("UnnecessaryLocalVariable") byte[] data = (byte[])value;
			for (int i=0;i<data.length;i++){
				// Adding 0x100 and dropping the first digit pads to two digits: 0x0A becomes
				// "10a", then "0A".
				temp=Integer.toString((data[i]&0xFF)+0x100, 16).substring(1).toUpperCase();
				if (order){
					returns+=temp;
				}else{
					returns=temp+returns;
				}
			}
		}catch(Exception e){
			try{
				int number=(Integer)value;
				String s=Integer.toHexString(number).toUpperCase();
				s = dataParser.toDigits(s, size*2, "0");
				returns=s;
			}catch(Exception e1){
				try{
                    String s=Long.toHexString((Long) value).toUpperCase();
					s = dataParser.toDigits(s, size*2, "0");
					returns=s;
				}catch(Exception e2){
					System.out.println("Cannot Convert To Hex!!: "+value);
				}
			}
		}
		return returns;
	}

	// Non-Integer values fall back to their own string form, padded the same way.
	public static String toBin(Object value, int size){
		String returns="";
		try{
			returns=dataParser.toDigits(Integer.toBinaryString((Integer)value).toUpperCase(), size*8, "0");
		}catch(Exception e){
			returns=dataParser.toDigits(value, size*8, "0");
		}
		return returns;
	}

	// Left-pads with sub until the length reaches size; longer input is never cut. toDigits(5, 3,
	// "0") gives "005".
	public static String toDigits(Object data, int size, String sub){
		String ndata=data+"";
		while (ndata.length()<size) ndata=sub+ndata;
		return ndata;
	}

	// Finds the array type by trying casts in turn and returns a new array one item longer;
	// String[] and int[][] are tried before Object[], which would also match them. Null data with
	// a String value gives a one-item String[]; a byte[] gets every byte of value appended; null
	// is returned if no branch fits.
	public static Object push(Object data, Object value){
		//String[]
		try{
			String[] target=(String[])data;
			String item=(String)value;
			if (target==null || target.length==0) return new String[]{item};
			String[] temp=new String[target.length+1];
			System.arraycopy(target, 0, temp, 0, target.length);
			temp[temp.length-1]=item;
		    return temp;
		}catch(Exception e){}
		//int[]
		try{
			int[] target=(int[])data;
			int item=(Integer)value;
			if (target==null || target.length==0) return new int[]{item};
			int[] temp=new int[target.length+1];
			System.arraycopy(target, 0, temp, 0, target.length);
			temp[temp.length-1]=item;
		    return temp;
		}catch(Exception e){}
		//int[][]
		try{
			int[][] target=(int[][])data;
			int[] item=(int[])value;
			if (target==null || target.length==0) return new int[][]{item};
			int[][] temp=new int[target.length+1][];
			System.arraycopy(target, 0, temp, 0, target.length);
			temp[temp.length-1]=item;
		    return temp;
		}catch(Exception e){}
		//Object[]
		try{
			Object[] target=(Object[])data;
			if (target==null || target.length==0) return new Object[]{value};
			Object[] temp=new Object[target.length+1];
			System.arraycopy(target, 0, temp, 0, target.length);
			temp[temp.length-1]=value;
		    return temp;
		}catch(Exception e){}
		//byte[]
		try{
			byte[] target=(byte[])data;
			byte[] bytes=(byte[])value;
			if (target==null || target.length==0) return bytes;
			byte[] temp=new byte[target.length+bytes.length];
			System.arraycopy(target, 0, temp, 0, target.length);
			System.arraycopy(bytes, 0, temp, target.length, bytes.length);
		    return temp;
		}catch(Exception e){
			return null;
		}
	}

}
