/*
 * Each column descriptor {width, key, title, left-aligned flag} becomes one header cell and one
 * label, set side by side at fixed x offsets with a 1-pixel gap between them. The same panel is
 * refilled for every row the list paints, so every label is rewritten on each call. A selected row
 * shows by making the panel opaque over its blue background. listMouse makes a release handler
 * that selects the clicked row and passes its index to mainWindow.
 */
package renders;

import common.calType;
import common.listClass;
import common.listHeader;

import formats.filePath;
import formats.fileType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import main.mainWindow;

/**
 * Renderer for the browser's file list, built like checkRend: a header strip from listHeader and
 * one label per column. Rows are filePath.checkFile records {path, id, size, comp, endian}, shown
 * by column key.
 */
public class listRend extends JPanel implements ListCellRenderer {

	private static listHeader hdr = new listHeader();
	/**
	 * lc is used only to reach listClass's static methods, which Java resolves from the declared
	 * type, so its null value is never dereferenced.
	 */
	private static listClass lc = null;
	private static filePath fp;

	public static Font font = new Font("Tahoma", 0, 10);

	protected String[] columnType;
	private JLabel[] listColumns;
	private int height = 18;

	public listRend(JScrollPane pane, JList list, Object[][] data, Object size) {
		if (size != null) height = (Integer) size;
		list.setFixedCellHeight(height + 1);

		columnType = new String[data.length];
		String[] columnTitle = new String[data.length];
		int[] columnSize = new int[data.length];
		String[] leftAligned = new String[0];
		for (int i = 0; i < data.length; i++) {
			columnSize[i] = (Integer) data[i][0];
			columnType[i] = (String) data[i][1];
			columnTitle[i] = (String) data[i][2];
			if ((Boolean) data[i][3]) leftAligned = (String[]) common.dataParser.push(leftAligned, columnType[i]);
		}
		// Passing columnType as both the keys and the shown columns maps each title to itself in
		// order, so the header gets the titles as given.
		pane.setColumnHeader(hdr.listHeader("list", columnType, lc.getColumnTitles(columnType, columnType, columnTitle), columnSize));

		SpringLayout layout = new SpringLayout();
		setLayout(layout);
		setBackground(new Color(51, 153, 255)); // listHeaderHighlight
		listColumns = new JLabel[data.length];
		int halign = 0;
		for (int i = 0; i < listColumns.length; i++) {
			listColumns[i] = new JLabel();
			listColumns[i].setFont(font);
			int extra = 0;
			// Left-aligned columns start 5 pixels in and are 5 pixels narrower, so they still end
			// at the column's edge; other columns are centred across their full width.
			if (lc.checkLeftAligned(leftAligned, columnType[i])) {
				extra = 5;
			} else {
				listColumns[i].setHorizontalAlignment(SwingConstants.CENTER);
			}
			listColumns[i].setPreferredSize(new Dimension(columnSize[i] - extra, height));
			add(listColumns[i]);
			layout.putConstraint(SpringLayout.WEST, listColumns[i], halign + extra, SpringLayout.WEST, this);
			layout.putConstraint(SpringLayout.NORTH, listColumns[i], 0, SpringLayout.NORTH, this);
			// A column's x is the sum of the widths before it plus one pixel per column; widths
			// 100 and 60 put the second column at 101 and give a total width of 162.
			halign += columnSize[i] + 1;
		}
		setPreferredSize(new Dimension(halign, height));
	}

	/**
	 * The text of one column of a row.
	 */
	protected String getText(Object[] row, int column) {
		String key = columnType[column];
		if (key.equals("loc")) return fp.getName(row[0]);
		if (key.equals("type")) return fileType.getMime((String) row[1]);
		if (key.equals("size")) return calType.fileSize((Long) row[2]);
		if (key.equals("comp")) return (String) row[3];
		// Any key other than loc, type, size or comp shows the endian field.
		return (String) row[4];
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		for (int i = 0; i < listColumns.length; i++) {
			String text = "";
			// Lists not yet loaded hold plain placeholder strings, shown in the first column.
			if (value instanceof Object[]) text = getText((Object[]) value, i);
			else if (i == 0) text = "" + value;
			listColumns[i].setText(text);
			listColumns[i].setForeground(isSelected ? Color.WHITE : Color.BLACK);
		}
		// Only a selected row paints the blue background; unselected rows stay transparent and
		// show the list behind them.
		setOpaque(isSelected);
		return this;
	}

	/**
	 * Selects the row under the mouse and shows its details in the browser.
	 */
	public static MouseListener listMouse() {
		return new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				JList list = (JList) e.getComponent();
				// locationToIndex gives -1 only for an empty list; a click below the last row
				// returns that last row.
				int select = list.locationToIndex(e.getPoint());
				if (select != -1) {
					list.setSelectedIndex(select);
					mainWindow.setSelect(select);
				}
			}
		};
	}

}
