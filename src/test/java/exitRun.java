import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

/**
 * Run as its own program by browserTest: starts the program, opens the plug-in editor, then
 * chooses File > Exit.
 */
public class exitRun {

	public static void main(String[] args) throws Exception {
		main.mainWindow.main(args);
		// Polls at most 300 times 100 ms, 30 s, and goes on whether or not the window appeared.
		for (int i = 0; i < 300 && app.window("plugin.pluginWindow") == null; i++) Thread.sleep(100);
		final JMenuBar bar = ((JFrame) app.window("main.mainWindow")).getJMenuBar();
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { bar.getMenu(1).getItem(0).doClick(); } });
		Thread.sleep(500);
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { bar.getMenu(0).getItem(0).doClick(); } });
	}

}
