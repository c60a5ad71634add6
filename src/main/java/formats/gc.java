/*
 * Holds gc format handlers. BTI reads a whole entry, decodes it with BMD.getTexture, and returns
 * path, tag and data, or null.
 */
package formats;

public class gc {
	
	private static filePath paths;

	public static gc_rarc RARC;
	public static gc_bmd BMD;
	public static gc_rom ROM;
	public static gc_thp0 THP;
	
	public static Object[] BTI(String[] path){
		byte[] source = paths.readPath(path, 0, 0);
		Object[] data = BMD.getTexture(source, 1, null);
		if (data != null){
			return new Object[]{path, "TEXTURE,BTI", data};
		}
		return null;
	}
	
}
