package common;

/**
 * Readable sizes: bytes below 1 KB, then KB, MB and GB to one decimal, e.g. "300 bytes" and
 * "1.5 KB".
 */
public class calType {

	private static dataParser pa;
	private static String[] units = {"KB", "MB", "GB"};

	public static String fileSize(long size) {
		if (size < 1024) return size + " bytes";
		float value = size;
		int unit = -1;
		// Each division moves up one unit, so 1536 bytes gives 1.5 KB. GB is the last unit.
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return pa.roundf(value, 10) + " " + units[unit];
	}

}
