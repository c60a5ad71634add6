package common;

import java.io.File;
import java.io.FileFilter;

/**
 * Filter for File.listFiles: "files" keeps regular files, any other type keeps folders.
 */
public class fileFilter implements FileFilter {

	private String type;

	public fileFilter(String type) {
		this.type = type;
	}

	public boolean accept(File file) {
		// Any type other than "files", including "folders", keeps directories only.
		if (type.equals("files")) return file.isFile();
		return file.isDirectory();
	}

}
