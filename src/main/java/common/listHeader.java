/*
 * Builds a one-row table header as a JViewport holding a panel of column cells placed with
 * SpringLayout, and makes each column title change color on hover and press. Each column is a
 * label inside a slightly wider cell panel, and cells are placed left to right by accumulated
 * width. A 1024-pixel filler cell follows the last column, and the total column width is published
 * in the static hwidth. hcolor is shared by the builder and by the mouse listener, which swaps
 * between its rows.
 */
package common;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import renders.listRend;

public class listHeader {
    //---------- header colors 
    public static Color[] lcolor = new Color[]{
        new Color(255,255,255),
        new Color(153, 255, 153),
    };
    //---------- header colors 
    public static Color[][] hcolor = new Color[][]{
        { new Color(213,213,213 ), new Color(247, 248, 250) }, 
        { new Color(147, 201, 227), new Color(189, 237, 255) },
        { new Color(122, 158, 177), new Color(141, 214, 247) } 
    };
    
   
    
    //--------Width 
    public static int hwidth;
    /**
     * Label height in pixels; cells and the header are one pixel taller.
     */
    private static int vheight = 18;
    
    //--------Create Header Kit
    public JViewport listHeader( String name, String[] columnType ,String[] columnTitle , int[] columnSize ){
        
        //--------create header 
        JViewport view = new JViewport();
        JPanel header = new JPanel();
            header.setName(name);
        
        // Positions the cells inside the header; each cell gets its own slayout to place its
        // label.
        SpringLayout layout = new SpringLayout();
        //--------Guide Line for sizing column 
        int width = 0;
        
        // The extra pass after the last column adds the filler cell. columnTitle and columnSize
        // need at least columnType.length entries.
        for( int i = 0; i < columnType.length+1; i++ ){
            JPanel panel = new JPanel();
            JLabel label = new JLabel();
                label.setFont(listRend.font);
            header.add(panel);
            panel.add(label);
            
            //--------indicate cell[i] position
            SpringLayout slayout = new SpringLayout();
                // Cells start one pixel left of the running width and are two pixels wider than
                // their label, so neighbors overlap by one pixel and the cell background shows as
                // a divider. With sizes {100, 50}: cell 0 sits at x=-1 with width 102 and width
                // becomes 101; cell 1 sits at 100 with width 52, width becomes 152, and the filler
                // starts at 151.
                layout.putConstraint(SpringLayout.WEST, panel, width-1 , SpringLayout.WEST, header);
                layout.putConstraint(SpringLayout.NORTH, panel, 0 , SpringLayout.NORTH, header);
            // The one-pixel inset leaves the cell's left edge visible as a border line.
            slayout.putConstraint(SpringLayout.WEST, label, 1, SpringLayout.WEST, panel);
            slayout.putConstraint(SpringLayout.NORTH, label, 0, SpringLayout.NORTH, panel);            
            
            
            if( i < columnType.length ){//-----------------------Main Columns 
            //--------indicate cell[i] size
                panel.setPreferredSize( new Dimension( columnSize[i]+2, vheight+1 ) ); 
                String text = columnTitle[i];
                label.setName(columnType[i]);
                label.setText(text);
                label.setPreferredSize( new Dimension( columnSize[i], vheight ) );
                label.setHorizontalAlignment(SwingConstants.CENTER);
                // Only column labels react to the mouse; the filler cell keeps its resting colors.
                label.addMouseListener(lhMouseMove() );
                // The extra 1 accounts for the one divider pixel each column adds.
                width += columnSize[i]+1;
            } else{ //--------------------------------------------Extra Column
                // The fixed wide filler covers space to the right of the last column when the
                // viewport is wider than the columns. It lies outside the header's preferred
                // width.
                panel.setPreferredSize( new Dimension( 1024, vheight+1 ) ); 
                label.setPreferredSize( new Dimension( 1024, vheight ) );
            } // if else column 
            // Row 0 of hcolor is the resting state: column 0 colors the cell panel that forms the
            // border, and column 1 colors the label.
            label.setBackground(hcolor[0][1]);
            // A JLabel paints its background only when opaque.
            label.setOpaque(true);
            panel.setBackground( hcolor[0][0] );
            panel.setOpaque(true);
            panel.setLayout( slayout );
        }//for i loop 
        
        // hwidth is static, so each call overwrites it with the newest header's width.
        hwidth = width;        
        header.setPreferredSize( new Dimension( width, vheight+1 ) ); 
        
        header.setLayout( layout );
        view.add(header);
        return view;        
    }
    
    /**
     * Hover uses hcolor row 1 and press uses row 2. Release returns to row 1 because the pointer
     * is still over the label, and exit restores row 0. Each handler colors both the label and its
     * parent cell panel.
     */
    private MouseListener lhMouseMove(){ 
        return new MouseListener(){ 
        public void mouseClicked           ( MouseEvent e ){   }
        public void mouseEntered           ( MouseEvent e ){ e.getComponent().getParent().setBackground(hcolor[1][0]); e.getComponent().setBackground(hcolor[1][1]); }
        public void mouseExited            ( MouseEvent e ){ e.getComponent().getParent().setBackground(hcolor[0][0]); e.getComponent().setBackground(hcolor[0][1]); }
        public void mousePressed           ( MouseEvent e ){ e.getComponent().getParent().setBackground(hcolor[2][0]); e.getComponent().setBackground(hcolor[2][1]);  }
        public void mouseReleased          ( MouseEvent e ){ 
            e.getComponent().getParent().setBackground(hcolor[1][0]); 
            e.getComponent().setBackground(hcolor[1][1]); 
            
            e.getComponent().getParent().getParent().getName(); 
        }
        }; } 
    
    
}
