package plugin;

import common.icon;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Lets the user pick an icon id "folder.key" from the tables of icon.url.
 */
public class iconChooser {

	/**
	 * Shows the ids in a modal list; cancelling keeps currentId.
	 */
	public static String choose(JDialog owner, String currentId) {
		String[] ids = new String[0];
		for (int i = 0; i < icon.url.length; i++) {
			String[][] icons = (String[][]) icon.url[i][2];
			for (int j = 0; j < icons.length; j++) {
				// Ids follow the table order, with each row's first value as the key.
				ids = (String[]) common.dataParser.push(ids, icon.url[i][0] + "." + icons[j][0]);
			}
		}
		Object id = JOptionPane.showInputDialog(owner, "Icon:", "Choose Icon", JOptionPane.PLAIN_MESSAGE, icon.load(currentId), ids, currentId);
		// Cancelling gives null, which maps back to currentId.
		if (id == null) return currentId;
		return (String) id;
	}

}
