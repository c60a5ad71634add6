/*
 * Maps dotted icon ids such as "common.cut" to PNG resources on the classpath and loads them as
 * Swing icons. Each row of url ties a folder key to a resource directory and to one of the name
 * tables below. find splits the id at its first dot, scans url for the folder key, then scans that
 * folder's table for the icon key. load turns the resulting indices into a path and reads the
 * image. All state is static: the resource class set by loader, the debug switch, and the last
 * image loaded, which each load overwrites.
 */
package common;

import javax.swing.ImageIcon;

/** 
 * This class handles every icon in the editor 
 * 
 * it can*: 
 * 1. load icon
 * 2. find index of icon 
 * 
 */ 
public class icon {
    // Resource 
    private static Class res;
    /**
     * Creating a loader stores its own class in res, which res() then uses for getResource. load
     * creates one before calling res(), so res is set before it is read.
     */
    private static class loader { private loader(){ res = getClass(); } };
    
    // Debug System 
    private static boolean debug = true; 
    /**
     * Prints to standard output only while debug is true; it is used to log lookup and loading
     * failures.
     */
    private static void msg( Object data ){ if( debug ) System.out.println("" + data);  }
    
    // Icon Images 
    public static ImageIcon image;
    // Icons 
    private static String[][] ico_main = new String[][]{
        { "accept", "Accept" }, 
        { "add", "Add" }, 
        { "delete", "Delete" }, 
        { "exclamation", "Exclamation" }, 
        { "help", "Help" }, 
        { "information", "Information" }, 
        { "browser", "Browser" }, 
        { "email", "Email" }, 
        { "error", "Error" }, 
        { "feed", "Feed" }, 
        { "hex", "Hex" }, 
        { "default", "Console Tool Icon" }, 
        { "web", "Web Link" } 
    }; 
    /**
     * Column 0 is the PNG file name without its extension and column 1 a readable label. The key
     * is what find matches and what load appends ".png" to.
     */
    private static String[][] ico_file = new String[][]{
        { "archive", "Archive" }, 
        { "archive_custom", "Custom Archive" }, 
        { "archive_link", "Linked Archive" }, 
        { "file", "File" }, 
        { "file_code", "Code File" },  
        { "file_c", "C File" }, 
        { "file_cpp", "C++ File" }, 
        { "file_csharp", "C# File" }, 
        { "file_error", "File Error" }, 
        { "file_flash", "Flash File" }, 
        { "file_gear", "Settings File" }, 
        { "file_key", "Encrypted File" }, 
        { "file_link", "Linked File" }, 
        { "file_model", "Model File" }, 
        { "file_pdf", "PDF File" }, 
        { "file_picture", "Picture File" }, 
        { "file_shortcut", "File Shortcut" }, 
        { "file_text", "Text File" }, 
        { "file_vector", "Vector File" }, 
        { "file_web", "Web Page File" }, 
        { "file_zip", "Compressed File" }, 
        { "folder", "Folder" }, 
        { "image", "Image File" }, 
        { "image_link", "Linked Image File" }, 
        { "images", "Multi-Image File" }, 
        { "iso", "Disk Image File" }, 
        { "iso_dvd", "DVD Image File" }, 
        { "map", "Map File" }, 
        { "map_link", "Linked Map File" }, 
        { "music", "Music File" }, 
        { "palette", "Palette File" }, 
        { "photo", "Photo File" }, 
        { "photo_link", "Linked Photo File" }, 
        { "photos", "Multi-Photo File" }, 
        { "picture", "Picture File" }, 
        { "picture_link", "Linked Picture File" }, 
        { "pictures", "Multi-Picture File" }, 
        { "picture_empty", "Empty Picture File" }, 
        { "plugin", "Plugin File" }, 
        { "script", "Script File" }, 
        { "video", "Video File" }, 
        { "video_link", "Linked Video File" }
    }; 
    /**
     * Keys repeat across tables ("folder" is also in ico_file and ico_browser). They don't clash
     * because find searches only the table of the named folder.
     */
    private static String[][] ico_sys = new String[][]{
        { "computer", "My Computer" }, 
        { "drive", "Hard Drive" }, 
        { "drive_cd", "CD Drive" }, 
        { "drive_cd_empty", "CD Drive (Empty)" }, 
        { "drive_disk", "Floppy Drive" }, 
        { "drive_error", "Drive Error" }, 
        { "drive_network", "Network Drive" }, 
        { "drive_web", "Internet Drive" }, 
        { "folder", "Folder" }, 
        { "desktop", "Desktop" }
    };
    /**
     * Used by both the flag and the tag rows of url, so the same keys resolve to different
     * directories depending on the folder key.
     */
    private static String[][] ico_color = new String[][]{
        { "blue", "Blue Flag" }, 
        { "green", "Green Flag" }, 
        { "orange", "Orange Flag" }, 
        { "pink", "Pink Flag" }, 
        { "purple", "Purple Flag" }, 
        { "red", "Red Flag" }, 
        { "yellow", "Yellow Flag" }
    }; 
    private static String[][] ico_browser = new String[][]{
        { "archive_add", "Add Archive" }, 
        { "archive_delete", "Delete Archive" }, 
        { "folder", "Folder" }, 
        { "folder_add", "Add Folder" }, 
        { "folder_delete", "Delete Folder" }, 
        { "folder_edit", "Edit Folder" }, 
        { "folder_error", "Folder Error" }, 
        { "file_add", "Add File" }, 
        { "file_delete", "Delete File" }, 
        { "file_edit", "Edit File" }, 
        { "sitemap", "Site Map" }, 
        { "sitemap_color", "Site Map (Color)" }, 
        { "root", "Root Folder" }
        
    };
    private static String[][]ico_model = new String[][]{
        { "joint", "Joint" }, 
        { "material", "Material" }, 
        { "shape", "Shape" }
    };
    /**
     * Empty tables still have url rows. Any id naming their folder finds no match and falls back
     * to the default file icon.
     */
    private static String[][]ico_chart = new String[][]{
        
    };
    private static String[][]ico_comment = new String[][]{
        { "comment", "Comment" }, 
        { "comment_add", "Add Comment" }, 
        { "comment_delete", "Delete Comment" }, 
        { "comment_edit", "Edit Comment" }
    };
    /**
     * bin and bin_empty appear twice. find stops at the first match, so the later two rows are
     * never selected.
     */
    private static String[][]ico_common = new String[][]{
        { "anchor", "Anchor" }, 
        { "attach", "Attach" }, 
        { "bin", "Recycle Bin" }, 
        { "bin_empty", "Empty Recycle Bin" }, 
        { "cursor", "Cursor" }, 
        { "cut", "Cut" }, 
        { "copy", "Copy" }, 
        { "find", "Find" }, 
        { "find_file", "Find in File" }, 
        { "find_folder", "Find in Folder" }, 
        { "paste", "Paste" }, 
        { "paste_text", "Paste Text" }, 
        { "print", "Print" }, 
        { "print_add", "Add Printer" }, 
        { "print_delete", "Delete Printer" }, 
        { "print_empty", "Printer is Empty" }, 
        { "print_error", "Printing Error" }, 
        { "save", "Save" }, 
        { "save_all", "Save All" }, 
        { "check", "Valid" }, 
        { "check_bad", "Invalid" }, 
        { "settings", "Settings" }, 
        { "compress", "Compress" }, 
        { "link", "Link" }, 
        { "link_add", "Add Link" }, 
        { "link_break", "Break Link" }, 
        { "link_delete", "Delete Link" }, 
        { "link_edit", "Edit Link" }, 
        { "link_error", "Link Error" }, 
        { "lock", "Lock (Closed)" }, 
        { "lock_open", "Lock (Opened)" }, 
        { "zoom_out", "Zoom Out" }, 
        { "zoom_in", "Zoom In" }, 
        { "zoom", "Zoom" },
        { "timer", "Timer" }, 
        
        { "bin", "Recycle Bin" }, 
        { "bin_empty", "Empty Recycle Bin" }
    };
    private static String[][]ico_map = new String[][]{
        { "map", "Map" }, 
        { "map_add", "Add Map" }, 
        { "map_delete", "Delete Map" }, 
        { "map_edit", "Edit Map" }, 
        { "map_go", "Export Map" }, 
        { "map_link", "Link Map" }, 
        { "map_zoom", "Map Zoom" }
    };
    
    private static String[][]ico_media = new String[][]{
        
    };
    private static String[][]ico_note = new String[][]{
        { "note", "Note" }, 
        { "note_add", "Add Note" }, 
        { "note_delete", "Delete Note" }, 
        { "note_edit", "Edit Note" }, 
        { "note_error", "Note Error" }, 
        { "note_go", "Export Note" }, 
    };
    private static String[][]ico_other = new String[][]{
        
    };
    private static String[][]ico_plugin = new String[][]{
        { "plugin", "Plugin" }, 
        { "plugin_add", "Add Plugin" }, 
        { "plugin_delete", "Delete Plugin" }, 
        { "plugin_disabled", "Disable Plugin" }, 
        { "plugin_edit", "Edit Plugin" }, 
        { "plugin_error", "Plugin Error" }, 
        { "plugin_go", "Export Plugin" }, 
        { "plugin_link", "Link Plugin" },
        
    };
    private static String[][]ico_script = new String[][]{
        
    };
    private static String[][]ico_table = new String[][]{
        
    };
    private static String[][]ico_text = new String[][]{
        
    };
    private static String[][]ico_web = new String[][]{
        
    };
    private static String[][]ico_win = new String[][]{
    }; 
    
    // Urls 
    public static Object[][] url = new Object[][]{
        { "file", "/icons/ico_file/", ico_file, "File" }, 
        { "sys", "/icons/ico_sys/", ico_sys, "System" }, 
        { "flag", "/icons/ico_flag/", ico_color, "Flag" }, 
        { "tag", "/icons/ico_tag/", ico_color, "Tag" }, 
        { "main", "/icons/", ico_main, "Default" }, 
        { "win", "/icons/gui_win/", ico_win, "Window" }, 
        { "common", "/icons/gui_common/", ico_common, "Common" }, 
        { "browser", "/icons/gui_browser/", ico_browser, "Browser" },
        { "web", "/icons/gui_web/", ico_web, "Web" }, 
        { "text", "/icons/gui_text/", ico_text, "Text" }, 
        { "media", "/icons/gui_media/", ico_media, "Media" }, 
        {"chart", "/icons/gui_chart/",ico_chart, "Chart"},
        {"comment","/icons/gui_comment/",ico_comment,"Comment"},
        {"map","/icons/gui_map/",ico_map,"Map"},
        {"model","/icons/gui_model/",ico_model,"Model"},
        {"note","/icons/gui_note/",ico_note,"Note"},
        {"plugin","/icons/gui_plugin/",ico_plugin,"Plugin"},
        {"script","/icons/gui_script/",ico_script,"Script"},
        {"table","/icons/gui_table/",ico_table,"Table"},
        {"other","/icons/gui_other/",ico_other,"Other"}
        
    }; 
    
    
    
    /**
     * Runs load only for its side effect; the loaded icon is reached through the static image
     * field, not through the new object.
     */
    public icon( String id ){ load( id ); } 
    
    /** 
     * look for the icon from the given folder key and icon key 
     * @return { master index, index in url, index in folder icon list } 
     */ 
  public static int[] find( String id ){ 
      // A null id is treated as empty, which has no dot and so becomes the default below.
      if( id == null ) id = "";
      // Any id without a dot becomes "file.file", the generic file icon.
      if( !id.contains(".") ) id = "file.file"; // default 
      // The id is split at its first dot: "common.zoom_in" gives type "common" and iconName
      // "zoom_in", while "a.b.c" gives icon key "b.c". A leading dot gives an empty type, which
      // matches no folder.
      String type = id.substring(0,id.indexOf(".")); //get the folder key 
      String iconName = id.substring(id.indexOf(".")+1); // get the icon key name 
      // Advances once per entry scanned, and only inside the matching folder, so at the moment of
      // a match it holds the same value as j.
      int count = 0; // counting master index 
      
      int[] select = null; 
      for( int i = 0; i < url.length; i++ ){ // loop all icon folder 
          // The first url row whose key equals type is used; flag and tag are separate keys even
          // though they share a table.
          if( url[i][0].equals(type)){//type  
             // Column 2 of each url row holds the name table, and this cast relies on every row
             // storing a String[][] there.
             String[][] batch = (String[][]) url[i][2]; // folder icon list 
             
             // look for the icon name 
                 for( int j = 0; j < batch.length; j++ ){ 
                     if( batch[j][0].equals(iconName) ){ 
                 // select ref match 
                 // 0: Master Index 
                 // 1. index in  url 
                 // 2: index in  folder icon list  
                         select = new int[]{count,i,j}; 
                         // Setting both counters to their lengths ends both loops after this pass,
                         // so the first match wins. The count++ below still runs once more, but
                         // select already holds its value.
                         j = batch.length;
                         i = url.length;
                     } 
                 count++; 
               } 
             
             }//if type       
       } // loop folders 
       // return default icon  
        if( select == null ){
            // Unknown ids resolve to the default through a recursive call. "file.file" is found in
            // folder 0 at entry 3, giving {3, 0, 3}, so the recursion ends after one step.
            select = find("file.file"); //default file icon 
            // Only ids that had a dot but matched nothing reach here. Null and dotless ids were
            // already rewritten to the default, which is found.
            msg(" Can't Find Icon: " + id);
        }    
      // return results  
      return select;     
  } 
  /**
   * Resolves the id through find and joins the folder's directory with the icon key, so
   * "common.cut" gives "/icons/gui_common/cut.png". The result is stored in the static image field
   * and returned; it is null when the resource can't be loaded.
   */
  public static ImageIcon load( String id ){
        // Sets res before res() needs it.
        new loader(); // run resource manager 
        int[] ref = find(id); // find icon index 
        
        // Concatenating with "" turns the Object in column 1 into its String form.
        String folder = ""+url[ref[1]][1]; //folder path 
        String[][] batch = (String[][])url[ref[1]][2]; //list of icons in folder 
        String iconName = batch[ref[2]][0]; // icon key name 
        String link = (folder+iconName+".png");// folder + icon = image png 
        
        // load final image get 
        image = res(link ); 
        return image;   
    }
    /**
     * Class.getResource resolves a path that starts with "/" from the classpath root, not from the
     * class's package. Any exception while building the icon is logged and turned into a null
     * return, so callers must check for null.
     */
    private static ImageIcon res( String link ){
       try{ return new ImageIcon(res.getResource(link)); }
       catch (Exception e) 
        {   msg( "Icon not found! " + link); return null;}   
    } 
}
