package common;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;

@SuppressWarnings({"static-access", "SameParameterValue"})
public class fileAccess {

    private static dataParser parser;
    private static File inFile, outFile;
    private static long inOffset;
    private static int cacheSize;

	private static String hex(Object data, int size){return "0x"+dataParser.toHex(data, size);}

	private static void msg(Object data){
		System.out.println(data+"");
	}

    private static int cacheMax=1024*1024*16;
	private static byte[] cache;

    public static File toFile(Object target){
        try{
            return new File((String)target);
        }catch(Exception e){
            return (File)target;
        }
    }

    public static void newRead(Object file, long startOffset, int length){
		inFile=toFile(file);
        inOffset=startOffset;
		scan(inOffset, length);
	}

	public static void scan(long offset, int length){
		inOffset=offset;
		int size=cacheMax;
		if (length>0) size=length;
		// The read is clipped at end of file, so cacheSize can be smaller than requested.
		if (inOffset+size>inFile.length()) size=(int)(inFile.length()-inOffset);
		cacheSize=size;
		cache=new byte[size];
		try(FileInputStream istream = new FileInputStream(inFile)){
		// skip and read return counts that are not checked, so a short read leaves zero bytes in
		// the cache.
		istream.skip(inOffset);
		istream.read(cache, 0, size);
		}catch(Exception e){
            e.printStackTrace();
			msg("New Scan Size: "+size);
		}
	}

	public static byte[] read(long offset, int totalSize){
		// Reloads the cache in full-size blocks whenever offset falls outside the cached window.
		if (offset>inOffset+cacheSize || offset<inOffset){
			scan(offset, 0);
		}
		int subOffset = (int)(offset-inOffset);
		// Zero or an oversized length means everything up to end of file.
		if (totalSize==0 || totalSize>inFile.length()-offset){
			msg(inFile.length()-offset);
			totalSize=(int)(inFile.length()-offset);
		}
		byte[] data=new byte[totalSize];
		int saveOffset=0, remain=totalSize;
		while(remain>0){
			int size=remain;
			if (remain>cacheSize-subOffset) size=cacheSize-subOffset;
			System.arraycopy(cache, subOffset, data, saveOffset, size);
			saveOffset+=size;
			subOffset=0;
			remain-=size;
			// When a request crosses the cache end, the next block starts right after the current
			// one and copying continues at its start.
			if (remain>0) scan(inOffset+cacheSize, 0);
		}
		return data;
	}

	// Reads from the input file through the cache, reloading it when the file or range changes
	public static byte[] scanFile(Object file, long offset, int length){
		int rescan=0;
		if (inFile==null){
			rescan=1;
		}else if (!inFile.getPath().equals(toFile(file).getPath())){
			rescan=1;
		}else if (offset>inOffset+cacheSize || offset<inOffset){
			rescan=2;
		}
		if (rescan==1) newRead(file, offset, length);
		// A seek within the same file reloads a full block instead of just length bytes, so that
		// nearby later reads hit the cache.
		if (rescan==2) newRead(file, offset, 0);
		return read(offset, length);
	}

	// Creates the output file, or cuts an existing one, to size zero bytes
    public static void newWrite(Object file, int size){
		try{
            outFile = toFile(file);
            // Any missing parent directories are created first; a bare file name has the working
            // directory as its parent.
            outFile.getAbsoluteFile().getParentFile().mkdirs();
            try(RandomAccessFile ostream = new RandomAccessFile(outFile,"rw")){
			ostream.write(new byte[size], 0, size);
			ostream.setLength(size);
            }
		}catch(Exception e){
			msg("Write Error: "+e);
		}
	}

    public static void write(byte[] data, Object offset){
		try(RandomAccessFile ostream = new RandomAccessFile(outFile,"rw")){
		if (offset==null){
			ostream.write(data, 0, data.length);
		}else{
			// offset must be an Integer; a Long fails the cast and is logged as a write error.
			ostream.seek((Integer)offset);
			ostream.write(data, 0, data.length);
		}
		}catch(Exception e){
			msg("Write Error: "+e);
		}
	}

	// Write Full Byte Array to a New File
	public static void writeFile(Object file, byte[] data){
		// Creating with size zero also cuts an existing longer file, so no stale bytes remain.
		fileAccess.newWrite(file, 0);
		fileAccess.write(data, 0);
	}

}
