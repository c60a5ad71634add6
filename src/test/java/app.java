import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import main.mainWindow;

/**
 * Starts the program once for all tests, as its README does, in the working directory Surefire
 * gives (target/test-run): settings.ini points the browser at the folder "browse", and plugins/
 * holds the plug-in the project ships.
 */
class app {

	static File browse, work;
	/**
	 * Synchronized, since the handler below may run on any thread.
	 */
	static final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
	static final StringBuffer console = new StringBuffer();
	/** What the program wrote to the error stream while it started. */
	static String startLog;
	private static boolean started;

	interface task { void run() throws Exception; }

	/**
	 * Synchronized with the flag, so the program starts once per test run however many tests call
	 * this.
	 */
	static synchronized void start() throws Exception {
		if (started) return;
		started = true;
		// Removes what an earlier run left behind.
		browse = clean("browse");
		work = clean("inputs");
		new File(browse, "sub").mkdir();
		Files.write(new File(browse, "pal.nclr").toPath(), inputs.nclr());
		Files.write(new File(browse, "empty.bin").toPath(), new byte[0]);
		Files.write(new File(browse, "files.narc").toPath(), inputs.narc(new byte[][]{"hello".getBytes()}, new String[]{"a.bin"}));

		File plugins = clean("plugins");
		// Surefire sets basedir to the project root; ../.. reaches it from target/test-run.
		File shipped = new File(System.getProperty("basedir", "../.."), "plugins/nclr.xml");
		Files.copy(shipped.toPath(), new File(plugins, "nclr.xml").toPath());

		Properties props = new Properties();
		props.put("folder", browse.getPath());
		props.put("folders", "");
		props.put("deepScan", "true");
		props.put("autoDecomp", "true");
		// Written before main starts, which reads the settings.
		try (FileOutputStream out = new FileOutputStream("settings.ini")) { props.store(out, ""); }

		final PrintStream err = System.err;
		// Copies everything written to the error stream into console and still prints it.
		System.setErr(new PrintStream(new OutputStream() {
			public void write(int b) { console.append((char) b); err.write(b); }
		}, true));
		// Exceptions thrown on the event thread are collected for the tests.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) { errors.add(e); e.printStackTrace(); }
		});

		mainWindow.main(new String[0]);
		// init ends by creating the plug-in editor
		for (int i = 0; i < 300 && window("plugin.pluginWindow") == null; i++) Thread.sleep(100);
		idle();
		// Read after idle, so messages from the first events are included.
		startLog = console.toString();
	}

	private static File clean(String name) {
		File folder = new File(name).getAbsoluteFile();
		delete(folder);
		folder.mkdirs();
		return folder;
	}

	private static void delete(File file) {
		File[] subs = file.listFiles();
		// Children go first, since a folder only deletes when empty.
		if (subs != null) for (File sub : subs) delete(sub);
		file.delete();
	}

	/** Runs on the event thread and waits. */
	static void edt(final task task) throws Exception {
		on(new Callable<Object>() { public Object call() throws Exception { task.run(); return null; } });
	}

	static <T> T on(final Callable<T> call) throws Exception {
		// Slot 0 holds the result and slot 1 the throwable, rethrown on the calling thread; Errors
		// come wrapped in a RuntimeException.
		final Object[] result = new Object[2];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try { result[0] = call.call(); } catch (Throwable e) { result[1] = e; }
			}
		});
		if (result[1] instanceof Exception) throw (Exception) result[1];
		if (result[1] != null) throw new RuntimeException((Throwable) result[1]);
		@SuppressWarnings("unchecked") T value = (T) result[0];
		return value;
	}

	/** Lets the event queue and the views' timers run. */
	static void idle() throws Exception {
		// The first call runs queued events, the sleep lets timers fire, the second runs what they
		// queued.
		edt(new task() { public void run() {} });
		Thread.sleep(300);
		edt(new task() { public void run() {} });
	}

	static Window window(String className) {
		for (Window window : Window.getWindows()) {
			if (window.getClass().getName().equals(className) && window.isDisplayable()) return window;
		}
		return null;
	}

	/** A static field, or a field of the open window of that class. */
	static Object get(String className, String name) throws Exception {
		Field field = Class.forName(className).getDeclaredField(name);
		field.setAccessible(true);
		// An instance field read with no window of that class open throws.
		return field.get(java.lang.reflect.Modifier.isStatic(field.getModifiers()) ? null : window(className));
	}

	static void set(String className, String name, Object value) throws Exception {
		Field field = Class.forName(className).getDeclaredField(name);
		field.setAccessible(true);
		// Static fields only.
		field.set(null, value);
	}

	/** Calls a method of a view as its own listener does. */
	static Object call(Object target, String name, Object... args) throws Exception {
		Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
		for (Method method : type.getDeclaredMethods()) {
			// The first declared method with that name and argument count; inherited methods are
			// not searched.
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				// A Class target means a static method.
				return method.invoke(target instanceof Class ? null : target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Writes an input file into the folder inputs. */
	static File file(String name, byte[] data) throws Exception {
		File file = new File(work, name);
		Files.write(file.toPath(), data);
		return file;
	}

	static Object[] record(File file) {
		return formats.filePath.checkFile(file);
	}

	static String[] path(File file) {
		return (String[]) record(file)[0];
	}

	/** Opens a file as the browser's Open (or Hex) button does; the tab opened, or -1. */
	static int open(final File file, final boolean open) throws Exception {
		int tab = on(new Callable<Integer>() {
			public Integer call() {
				int count = mainWindow.tabPane.getTabCount();
				main.loader.loadFile(record(file), open);
				// -1 also when the file opens in a tab that already exists.
				return mainWindow.tabPane.getTabCount() > count ? mainWindow.tabPane.getSelectedIndex() : -1;
			}
		});
		idle();
		return tab;
	}

	static void tab(final int index) throws Exception {
		edt(new task() { public void run() { mainWindow.tabPane.setSelectedIndex(index); } });
		idle();
	}

	/** The image the shared image render shows. */
	static java.awt.image.BufferedImage image() throws Exception {
		javax.swing.JLayeredPane panel = (javax.swing.JLayeredPane) get("tabs.imageRender", "panelImage");
		// The first component of panelImage is a label holding the image as its icon.
		return (java.awt.image.BufferedImage) ((javax.swing.ImageIcon) ((javax.swing.JLabel) panel.getComponent(0)).getIcon()).getImage();
	}

	/** The record of main tab index. */
	static Object[] data(int index) {
		// Pane tab n is tabData[n - 1].
		return (Object[]) main.loader.tabData[index - 1];
	}

}
