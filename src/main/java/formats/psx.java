package formats;

/*
 Interpreter for Playstation 1 files
 */
public class psx 
{
    //format interpreters
    public static psx_tmd TMD;
    
}
