package renders;

/**
 * The browser's preview panel; mainWindow sets its layout and colours.
 */
public class previewRend extends javax.swing.JPanel {

	/**
	 * Layout and colours come from mainWindow, so nothing is set here.
	 */
	public previewRend() {
	}

}
