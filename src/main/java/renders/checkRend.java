/*
 * Draws list rows as fixed columns of labels or check boxes under a header built by listHeader.
 * Column definitions come from setColumns, and the constructor lays one component per column side
 * by side with SpringLayout, above a highlight and a background label. All state is static, so the
 * most recently built renderer and list define the columns and the shared click state. Each cell
 * reuses the same components, filled from an Object[] with one entry per column, and the listener
 * from listMouse turns click positions into row indices for modelWindow.
 */
package renders;

import common.listClass;
import common.listHeader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import tabs.modelWindow;

public class checkRend extends JPanel implements ListCellRenderer {
	
	private static listHeader hdr = new listHeader();
	private static listClass lc = null;
	
	private static JLabel background;
	private static JLabel highlight;
	private static JCheckBox check;
	
	public static Font font = new Font("Tahoma", 0, 10);
	public static String[] columnType;
    public static int[] columnSize;
    public static String[] columnTitle;
    public static String[] leftAligned;
    private static JComponent[] listColumns;
	public static int height = 18;
    /**
     * Shared with other classes; not read here.
     */
    public static int[] sortList = {1,0};
    private static boolean useCheck;
    
    private static JScrollPane spane;
	private static JList slist;
	/**
	 * Row of the last left click, or -1 after a repeated click on the same row.
	 */
	private static int prevSelect;
	    
	public checkRend(JScrollPane pane, JList list, Object[][] data, Object size) {
		slist = list;
		spane = pane;
		list.setModel(new DefaultListModel());
		list.addMouseListener(listMouse());
		prevSelect = -1;
		if (data != null){
			setColumns(data);
		}
		if (size != null){
			height = (Integer) size;
		}
		// The extra pixel leaves a one-pixel gap between rows.
		list.setFixedCellHeight(height+1);
		useCheck = false;
		
		// Column sizes and titles are passed through lc before the header is built from them.
		columnSize = lc.getColumnSize(columnType, columnType, columnSize);
		pane.setColumnHeader(hdr.listHeader("list", columnType, lc.getColumnTitles(columnType, columnType, columnTitle), columnSize));
		SpringLayout layout = new SpringLayout();
		
		// Background
		setBackground(new Color(213,213,213)); // listBackgroundPane
		background = new JLabel();
		background.setPreferredSize(new Dimension(110, height));
		background.setBackground(hdr.lcolor[0]);
		background.setOpaque(true);
	    
	    // Select Highlight
	    highlight = new JLabel();
	    highlight.setPreferredSize(new Dimension(110, height));
	    highlight.setBackground(new Color(51,153,255)); // listHeaderHighlight
	    highlight.setOpaque(true);
	    	    
	    // List Columns
		int halign = 0;
		// The columns are those of the last setColumns call, which null data leaves as they were.
		listColumns = new JComponent[columnType.length];
		for (int i = 0; i<listColumns.length; i++){
			if (columnType[i].equals("check")){
				listColumns[i] = new JCheckBox();
				listColumns[i].setOpaque(false);		
			}else{
				listColumns[i] = new JLabel();
			}
			listColumns[i].setFont(font);
			int extra = 0;
			if (lc.checkLeftAligned(leftAligned, columnType[i])){
				extra = 5;
			}
			// Left-aligned columns are inset 5 pixels and shrunk by the same amount, so every
			// column keeps its full width.
			listColumns[i].setPreferredSize(new Dimension((columnSize[i]-extra), height));
			add(listColumns[i]);
			layout.putConstraint(SpringLayout.WEST, listColumns[i], halign+extra, SpringLayout.WEST, this);
			layout.putConstraint(SpringLayout.NORTH, listColumns[i], 0, SpringLayout.NORTH, this);
			
			// Each column starts one pixel after the previous one ends; e.g. sizes 20 and 100 with
			// the second left-aligned give positions 0 and 26, widths 20 and 95, and halign 122.
			halign += listColumns[i].getPreferredSize().width + extra + 1;
		}
		halign += listColumns[listColumns.length-1].getPreferredSize().width;
		if (useCheck){
			add(check);
		}
	    // Swing paints lower-index children on top, so the columns added earlier stay above the
	    // highlight, which stays above the background.
	    add(highlight);
	    add(background);
	    setLayout(layout);
		
	}
	
	// Get Columns
	public static void setColumns(Object[][] data){
	    // Each data row is {Integer width, String type, String title, Boolean leftAligned}; the
	    // arrays are replaced in full.
	    columnSize = new int[data.length];
	    columnType = new String[data.length];
	    columnTitle = new String[data.length];
	    leftAligned = null;

	    for (int i = 0; i<data.length; i++){
	    	columnTitle[i] = (String)data[i][2];
	    	columnType[i] = (String)data[i][1];
	    	columnSize[i] = (Integer)data[i][0];
    		// leftAligned collects the types of flagged columns, growing by one copy per match,
    		// and stays null if none are flagged; e.g. only the second of two rows flagged gives
    		// {its type}.
    		if ((Boolean)data[i][3]){
    			if (leftAligned==null){
        			leftAligned = new String[]{(String)data[i][1]};
        		}else{
        			String[] temp = new String[leftAligned.length + 1];
        			System.arraycopy(leftAligned, 0, temp, 0, leftAligned.length);
        			temp[temp.length-1] = (String)data[i][1];
        			leftAligned = temp;
        		}
    		}
	    }
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		
		// Removes listeners from the front until one is left, keeping only the most recently
		// added.
		while (list.getMouseListeners().length>1){
			list.removeMouseListener(list.getMouseListeners()[0]);
		}
		
		Object[] data = (Object[])value;
		String[] format = null;
		String type = "none";
		Color colorDefault = new Color(0,0,0); // listText
		
		for (int i = 0; i<listColumns.length; i++){
			if (columnType[i].equals("check")){
				// A check column's entry must be a Boolean.
				boolean isCheck = (Boolean)data[i];
				((JCheckBox) listColumns[i]).setSelected(isCheck);
			}else{
				((JLabel) listColumns[i]).setText(""+data[i]);
				// Alignment is changed only for columns not listed as left-aligned.
				if (!lc.checkLeftAligned(leftAligned, columnType[i])){
					((JLabel) listColumns[i]).setHorizontalAlignment(SwingConstants.CENTER);
				}
			}
			if (isSelected){
				listColumns[i].setForeground(new Color(255,255,255)); // listSelectedText
			}else{
				listColumns[i].setForeground(colorDefault);
			}
		}
			
		background.setPreferredSize(new Dimension(list.getWidth(), height));
		highlight.setPreferredSize(new Dimension(list.getWidth(), height));
			
	    // The highlight shows only on the selected row, since an opaque label paints its blue.
	    if (isSelected){
			highlight.setOpaque(true);
	    }else{
	    	highlight.setOpaque(false);
	    }
	    
	    // Set Preferred Size
		setPreferredSize(new Dimension(hdr.hwidth, list.getModel().getSize()*height));
		setEnabled(list.isEnabled());
		setFont(list.getFont());
		
		return this;
	}
		
	// Mouse
	public static MouseListener listMouse(){
		return new MouseListener(){
			
			public void mouseClicked(MouseEvent e){}
			
			public void mousePressed(MouseEvent e){
				JList list = (JList) e.getComponent();
				// The row comes straight from the y position; e.g. with a cell height of 19, y 40
				// gives row 2.
				int select = e.getY()/list.getFixedCellHeight();
				list.setSelectedIndex(select);
			}
			
			public void mouseReleased(MouseEvent e){
				JList list = (JList) e.getComponent();
				int select = e.getY()/list.getFixedCellHeight();
				if (e.getButton()==MouseEvent.BUTTON1){
					// Left clicks within the first 23 pixels also toggle the model's check state.
					if (e.getX()<23){
						modelWindow.setModelToggle(select); 
					}
					modelWindow.setModelSelect(select); 
					// A second click on the same row resets the model, which clears the list's
					// selection, and stores -1, so a third click selects again.
					if (prevSelect == select){
						select = -1;
						list.setModel(list.getModel());
					}
					prevSelect = select;
				}
				if (e.getButton()==MouseEvent.BUTTON3){
					// Popup
				}
			}
	
			public void mouseEntered(MouseEvent e){}
	
			public void mouseExited(MouseEvent e){}
	
		};
	}
	
	
}
