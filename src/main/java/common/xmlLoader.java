package common;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads and writes the plug-ins, one XML file each in the "plugins" folder of the working
 * directory:
 *
 * <plugin>
 *   <header id="" name="" ext="" mime="" compression="" endian="" type="" icon=""/>
 *   <loader> <entry id="" type="" offset="" size="" count="" check="" name="" icon=""/> ... </loader>
 *   <external> <variable id="" value=""/> ... </external>
 *   <codes> <code>hex codes</code> ... </codes>
 * </plugin>
 *
 * Entries nest inside entries. Every accessor returns null for an absent attribute.
 */
public class xmlLoader {

	private static dataParser pa;

	private static String folder = "plugins";
	private static String[] headerKeys = {"id", "name", "ext", "mime", "compression", "endian", "type", "icon"};

	private static void msg(Object data) {
		System.out.println("" + data);
	}

	/**
	 * Fills global.plugins with {file, {document, header, loader, tree, extra, codes}} and
	 * global.pluginList with their names, and loads the first into pluginReader.
	 */
	public static void loadPlugins() {
		// Only regular files directly in the folder are read. A missing folder gives no plug-ins.
		File[] files = new File(folder).listFiles(new fileFilter("files"));
		if (files == null) files = new File[0];
		// Sorting by path fixes each plug-in's index, which pluginList and selectPlugin use.
		Arrays.sort(files);
		ArrayList<Object[]> plugins = new ArrayList<Object[]>();
		for (File file : files) {
			if (file.getName().endsWith(".xml")) {
				// A file that fails to parse is reported and skipped, and later plug-ins move down
				// one index.
				try {
					plugins.add(new Object[]{file.getPath(), read(file)});
				} catch (Exception e) {
					msg("Bad Plugin: " + file + " " + e);
				}
			}
		}
		global.plugins = plugins.toArray(new Object[0][]);
		listNames();
		// A reload always selects plug-in 0 again.
		if (global.plugins.length > 0) pluginReader.load(global.selectFile, 0);
		else pluginReader.header = pluginReader.pluginPath = null;
	}

	private static void listNames() {
		global.pluginList = new String[global.plugins.length];
		for (int i = 0; i < global.plugins.length; i++) {
			global.pluginList[i] = getName(((Object[]) global.plugins[i][1])[1]);
		}
	}

	private static Object[] read(File file) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		Element root = document.getDocumentElement();
		// A file without loader, external or codes throws further on and is skipped as a bad
		// plug-in.
		Element loader = child(root, "loader");
		ArrayList<Object[]> tree = new ArrayList<Object[]>();
		addEntries(loader, tree);
		return new Object[]{document, child(root, "header"), loader, tree.toArray(new Object[0][]),
				children(child(root, "external"), "variable").toArray(), codes(child(root, "codes"))};
	}

	private static Element child(Element parent, String name) {
		return (Element) parent.getElementsByTagName(name).item(0);
	}

	private static ArrayList<Element> children(Node parent, String name) {
		ArrayList<Element> list = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			// Only direct children are taken, while child searches all descendants.
			if (node.getNodeName().equals(name)) list.add((Element) node);
		}
		return list;
	}

	/**
	 * Adds the entries under parent in pre-order, each as {id, name, number of entries below it,
	 * element}.
	 */
	private static void addEntries(Node parent, ArrayList<Object[]> tree) {
		for (Element entry : children(parent, "entry")) {
			String name = getName(entry);
			Object[] row = {pa.toInt(getId(entry)), name == null ? "" : name, 0, entry};
			tree.add(row);
			// row[2] counts all descendants, which readTree needs for its range. An entry with two
			// children, one of which has a child, gets 3.
			int first = tree.size();
			addEntries(entry, tree);
			row[2] = tree.size() - first;
		}
	}

	private static Object[] codes(Node parent) {
		ArrayList<Element> list = children(parent, "code");
		Object[] codes = new Object[list.size()];
		// The text is trimmed so whitespace around the hex never reaches parseCode.
		for (int i = 0; i < codes.length; i++) codes[i] = list.get(i).getTextContent().trim();
		return codes;
	}

	private static String get(Object node, String key) {
		Element element = (Element) node;
		// hasAttribute separates an absent attribute, which gives null, from an empty one, since
		// getAttribute returns "" for both.
		if (!element.hasAttribute(key)) return null;
		return element.getAttribute(key);
	}

	public static String getId(Object node) { return get(node, "id"); }
	public static String getName(Object node) { return get(node, "name"); }
	public static String getType(Object node) { return get(node, "type"); }
	public static String getIcon(Object node) { return get(node, "icon"); }
	public static String getOffset(Object node) { return get(node, "offset"); }
	public static String getCheck(Object node) { return get(node, "check"); }
	public static String getExt(Object node) { return get(node, "ext"); }
	public static String getMime(Object node) { return get(node, "mime"); }
	public static String getCompression(Object node) { return get(node, "compression"); }
	public static String getEndian(Object node) { return get(node, "endian"); }
	public static Object getSize(Object node) { return get(node, "size"); }
	public static Object getCount(Object node) { return get(node, "count"); }
	public static Object getValue(Object node) { return get(node, "value"); }

	/**
	 * Writes {id, name, ext, mime, compression, endian, type, icon} into the header and saves its
	 * plug-in file.
	 */
	public static Object setInfo(Object header, String[] data) {
		Element element = (Element) header;
		for (int i = 0; i < headerKeys.length; i++) element.setAttribute(headerKeys[i], data[i]);
		Document document = element.getOwnerDocument();
		try {
			// The file is overwritten at the document's own URI, the file it was parsed from.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document),
					new StreamResult(new File(new URI(document.getDocumentURI()))));
		} catch (Exception e) {
			msg("Could not save plugin: " + e);
		}
		// The list is rebuilt because the name attribute may have changed.
		listNames();
		return header;
	}

	/**
	 * Writes a new, empty plug-in file, reloads the plug-ins and returns the new one's index.
	 */
	public static int addPlugin() {
		new File(folder).mkdirs();
		File file;
		int count = 0;
		// Takes the first unused name plugin_N.xml, counting from 0.
		do {
			file = new File(folder, "plugin_" + count++ + ".xml");
		} while (file.exists());
		try {
			Files.writeString(file.toPath(), "<plugin>\n"
					+ "\t<header id=\"\" name=\"New Plugin\" ext=\"\" mime=\"\" compression=\"\" endian=\"le\" type=\"\" icon=\"file.plugin\"/>\n"
					+ "\t<loader/>\n\t<external/>\n\t<codes/>\n</plugin>\n");
		} catch (Exception e) {
			msg("Could not create plugin: " + e);
		}
		loadPlugins();
		// The reload re-sorts the files, so the new plug-in is found by its path. If it is not
		// found, 0 is returned.
		int id = 0;
		for (int i = 0; i < global.plugins.length; i++) {
			if (global.plugins[i][0].equals(file.getPath())) id = i;
		}
		return id;
	}

	/**
	 * Deletes the file of plug-in id and reloads the plug-ins.
	 */
	public static void deletePlugin(int id) {
		// id is taken before the reload, and later plug-ins move down one index afterward.
		new File((String) global.plugins[id][0]).delete();
		loadPlugins();
	}

}
