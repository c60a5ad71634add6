/*
 * Keeps program options in static fields and moves them to and from settings.ini through the
 * shared Properties object props. load copies the stored values into the fields. On any exception
 * it prints the error and calls create, which stores props as it stands. save writes the fields
 * back into props before storing the file.
 */
package main;

import common.dataParser;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class settings {

	private static dataParser pa;
	public static String folder = "";
	public static String folders[] = new String[0];
	public static boolean deepScan = true;
	public static boolean autoDecomp = true;
	public static int endian;
	
	public static Properties props = new Properties();
	public settings(){}
	
	public static void load(){
		try(FileInputStream in = new FileInputStream("settings.ini")){
			props.load(in);
			
			// A file without the folder key, such as the one create() writes, keeps the folder.
			folder = props.getProperty("folder", folder);
			folders = props.getProperty("folders").split("¬");
			// Splitting an empty string yields one empty element, so "" becomes an empty array
			// while "a¬b" gives two folders.
			if (folders.length==1 && folders[0].equals("")){
				folders = new String[0];
			}
			// Only the exact text true sets the flag; True or yes read as false.
			deepScan = props.getProperty("deepScan").equals("true");
			autoDecomp = props.getProperty("autoDecomp").equals("true");
			endian = (pa.order ? 0 : 1);
			
		} catch (Exception e){
			System.out.println("Load Settings: "+e);
			create();
		}
	}
	
	public static void save(){
		try{
			props.put("folder", folder);
			String send = "";
			// Puts ¬ between items but not after the last one, so the split in load restores the
			// same array.
			for (int i=0;i<folders.length;i++){
				send += folders[i];
				if (i<folders.length-1){
					send += "¬";
				}
			}
			props.put("folders", send);
			props.put("deepScan", ""+deepScan);
			props.put("autoDecomp", ""+autoDecomp);
			try(FileOutputStream data = new FileOutputStream("settings.ini")){
				props.store(data, "Saved Settings");
			}
			
		} catch (Exception e){
			System.out.println("Could not save settings!");
		}
	}
	
	public static void create(){
		try(FileOutputStream out = new FileOutputStream("settings.ini")){
			props.store(out, "");
			System.out.println("Successfully created settings file!");
			
		} catch (Exception e){
			System.out.println("Could not create settings file!");
		}
	}
}
