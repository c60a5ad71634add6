package common;

/**
 * Column lookups for the list renderers. Each column is known by its key; the shown keys pick
 * their size or title from the value at the same index as the key.
 */
public class listClass {

	private static int indexOf(String[] keys, String key) {
		for (int i = 0; i < keys.length; i++) {
			if (keys[i].equals(key)) return i;
		}
		return -1;
	}

	public static int[] getColumnSize(String[] keys, String[] shown, int[] sizes) {
		int[] result = new int[shown.length];
		// Every shown key must be in keys. An unknown key gives index -1 and throws.
		for (int i = 0; i < shown.length; i++) result[i] = sizes[indexOf(keys, shown[i])];
		return result;
	}

	public static String[] getColumnTitles(String[] keys, String[] shown, String[] titles) {
		String[] result = new String[shown.length];
		for (int i = 0; i < shown.length; i++) result[i] = titles[indexOf(keys, shown[i])];
		return result;
	}

	public static boolean checkLeftAligned(String[] keys, String key) {
		// A null keys array means no column is left-aligned.
		return keys != null && indexOf(keys, key) != -1;
	}

}
