package formats;

import common.dataParser;

// This is an Collection for all generic file formats.

public class generic{

	private static dataParser pa;
	private static filePath fp;

	public static midi MIDI;
	public static iso ISO;
	/**
	 * These fields are only declared here.
	 */
	public static gif GIF;
	public static png PNG;
	public static jpeg JPEG;

}
