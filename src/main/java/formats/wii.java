package formats;

/*
 Interpreter for Wii files
 */
public class wii 
{
    //format interpreters
    public static wii_warc WARC;
    
}
