/*
 * Keeps one blue highlight on a Swing text component: set clears earlier highlights drawn by the
 * private painter class, then marks the new range with the shared painter.
 */
package common;

import java.awt.Color;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

public class textHighlight{

  public static Color color = new Color(51, 153, 255);
  //add a new highlight to the area
  public static void set(JTextComponent target, int start, int end){
    // Clearing first makes repeated calls move the highlight rather than stack it.
    remove(target);
    try{
      Highlighter h = target.getHighlighter();
      h.addHighlight(start, end, paint);
    }catch(BadLocationException e){}
  }
  //remove highlight from the text
  public static void remove(JTextComponent target){
    Highlighter h = target.getHighlighter();
    // Only highlights painted by paintHighlight are removed, so selection and other highlighters'
    // marks survive.
    Highlighter.Highlight[] hig = h.getHighlights();
    //remove
    for(int i=0; i<hig.length; i++)
      if(hig[i].getPainter() instanceof paintHighlight)
        h.removeHighlight(hig[i]);
  }
  
  //highlight settings
  public static Highlighter.HighlightPainter paint = new paintHighlight(color);
  //custom painter
  private static class paintHighlight extends DefaultHighlighter.DefaultHighlightPainter{
    public paintHighlight(Color color){ super(color); }
  }

}
