/*
 * Holds a static table pairing short icon names with PNG file names under the directory kept in
 * url. Joining the two gives a classpath resource path; for example, "desktop" becomes
 * "/icons/house.png". The comments inside the table group the entries into general, folder and
 * file icons.
 */
package common;

/**
 * Both fields are public, static and non-final, so a change to the directory or the table is seen
 * by every later reader.
 */
public class loadIcon {
    // directory 
    public static String url ="/icons/";
    //name, filename 
    public static String[][] icons = new String[][]{ 
              { "none", "page_white.png" } ,
              { "desktop", "house.png" },
              { "drives", "computer.png" },
              { "cd", "cd.png" }, 
              { "floppy", "disk.png" }, 
              { "dvd", "dvd.png" }, 
              { "drive", "drive.png" }, 
              { "network", "drive_network.png" }, 
              { "root", "box.png" }, 
              { "load", "time.png" }, 
              { "error", "error.png" }, 
              { "bad", "page_white_error.png" }, 
              { "plugin", "plugin.png" }, 
              { "hex", "calculator.png" },
            // FOLDERS 
              { "folder", "folder.png" }, 
              { "pack", "package_green.png" }, 
              { "image", "picture.png" }, 
              { "palette", "palette.png" }, 
              { "screen", "images.png" }, 
              { "bg", "photo.png" }, 
              { "sound", "music.png" }, 
              { "sprite", "pictures.png" }, 
              { "archive", "package.png" }, 
              { "map", "map.png" }, 
              { "mani", "map_link_custom.png" }, 
              { "texture", "image.png" }, 
              { "data", "table.png" }, 
              { "ani", "picture_link.png" }, 
            // FILES  
              { "text", "page_white_text.png" }, 
              { "app", "application.png" }, 
              { "compress", "compress.png" }, 
              { "rom", "television.png" }, 
              { "shortcut", "page_white_go.png" }, 
              { "video", "film.png" },
              { "joint", "vector.png" },
              { "material", "picture_empty.png" },
              { "shape", "shape_square.png" }
    };
}
