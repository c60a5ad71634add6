package renders;

import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Renderer for the two-column {label, value} info lists; each list has its own instance.
 */
public class infoRend extends listRend {

	public infoRend(JScrollPane pane, JList list, Object[][] data, Object size) {
		super(pane, list, data, size);
	}

	/**
	 * Here the column number indexes the {label, value} row directly.
	 */
	protected String getText(Object[] row, int column) {
		// Any value shows by its string form, and null shows as "null".
		return "" + row[column];
	}

}
