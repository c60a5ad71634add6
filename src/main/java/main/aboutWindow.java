/*
 * Builds a single HTML label with the heading from the bundle's mainWindow.title text and the
 * main.default icon, inside a dialog that is disposed, not just hidden, when closed.
 */
package main;

import common.icon;

/**
 * The Help > About window: the program's name and what it does. It shows itself when created.
 */
public class aboutWindow extends javax.swing.JDialog {

	public aboutWindow() {
		java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("main/Bundle"); // NOI18N
		setTitle("About");
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		javax.swing.JLabel text = new javax.swing.JLabel("<html><b>" + bundle.getString("mainWindow.title")
				+ "</b><br><br>Browses folders of game-console data, detects each file's type,<br>"
				+ "compression and byte order, and opens archives, models, textures,<br>"
				+ "graphics and plain bytes in tabs.</html>", icon.load("main.default"), javax.swing.SwingConstants.LEFT);
		text.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 12, 12));
		getContentPane().add(text);

		// pack sizes the dialog to fit the label before it is centred on the screen and shown, so
		// the centring uses the final size.
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

}
