/*
 * Drives the model tab of the app window through its Swing controls and checks the static state of
 * GLModel and GLRenderer afterwards. It also calls the format readers and texture decoders
 * directly on inputs it builds. Each test opens files made by inputs through app and reads fields
 * back by name with app.get. It replays clicks, drags and focus changes on the event thread with
 * app.edt, and waits with app.idle where the work is queued. Drawing is checked by handing
 * GLModel.redraw GL objects that override single calls and count or capture what arrives; tests
 * set back the static state they change, such as check boxes, zoom and dataParser.order.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.media.opengl.GL;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import common.dataParser;
import tabs.GLModel;
import tabs.GLRenderer;
import tabs.modelRender;

class modelTest {

	/**
	 * Window class name that app.get takes together with a component's field name to find that
	 * component.
	 */
	private static final String MW = "tabs.modelWindow";

	/**
	 * Runs before every test, so each starts from app.start with the first tab selected rather
	 * than whatever tab the previous test left.
	 */
	@BeforeEach
	void start() throws Exception {
		app.start();
		app.tab(0);
	}

	/** Counts what the model view draws. */
	static class spyGL extends GL {
		/**
		 * triangles counts glBegin calls in triangle or triangle-strip mode, so a strip counts
		 * once however many triangles it spans; vertices counts every glVertex3f call, and every
		 * other call keeps GL's own behaviour.
		 */
		int triangles, vertices;
		public void glBegin(int mode) { if (mode == GL_TRIANGLES || mode == GL_TRIANGLE_STRIP) triangles++; }
		public void glVertex3f(float x, float y, float z) { vertices++; }
	}

	/**
	 * Reads a text field of the model window by its field name, so shown counts and sizes are
	 * compared as strings.
	 */
	private static String text(String name) throws Exception {
		return ((JTextField) app.get(MW, name)).getText();
	}

	/** The chunk of the first model of a MODEL record. */
	private static Object[] chunk(Object[] record, String type) {
		// record[2] holds the model data, whose first element lists the models; models[0] is the
		// first model, itself an array of [type, data] chunks.
		Object[] models = (Object[]) ((Object[]) record[2])[0];
		for (Object item : (Object[]) models[0]) {
			// The first chunk whose type matches wins; callers index [1] on the result, so a
			// missing type returns null and the test stops on a NullPointerException.
			if (((Object[]) item)[0].equals(type)) return (Object[]) item;
		}
		return null;
	}

	private static float[] vertex(Object[] attribute) {
		// An attribute is [name, values], with the position as a float array in slot 1.
		return (float[]) attribute[1];
	}

	/** The RGBA texture the model view uploads as it draws. */
	private static java.nio.ByteBuffer uploaded() throws Exception {
		// A one-element array, so the anonymous GL, which can only capture effectively final
		// locals, can hand the buffer back.
		final java.nio.ByteBuffer[] uploaded = new java.nio.ByteBuffer[1];
		// redraw runs on the event thread through app.edt; when several textures are uploaded each
		// call overwrites the slot and the last one is returned, and when none is, null comes
		// back.
		app.edt(() -> GLModel.redraw(new GL() {
			public void glTexImage2D(int target, int level, int internal, int width, int height, int border, int format, int type, java.nio.Buffer pixels) {
				uploaded[0] = (java.nio.ByteBuffer) pixels;
			}
		}));
		return uploaded[0];
	}

	@Test
	void nitroModelShowsDetailsPolygonsAndControls() throws Exception {
		// app.open returns the index of the new tab, which app.data reads back; the first element
		// of its data names its kind.
		int tab = app.open(app.file("tri.nsbmd", inputs.bmd0()), true);
		assertEquals("model", app.data(tab)[0]);
		// Seven counts joined by spaces in one comparison: objects, materials, polygons, vertices,
		// surfaces, triangles and quads, so one triangle of three vertices reads 1 1 1 3 1 1 0.
		assertEquals("1 1 1 3 1 1 0", text("textObjects") + " " + text("textMaterials") + " " + text("textPolygons") + " "
				+ text("textVertices") + " " + text("textSurfaces") + " " + text("textTriangles") + " " + text("textQuads"));
		assertEquals(1, ((JList) app.get(MW, "listPolygons")).getModel().getSize());
		assertEquals(0, ((TreeNode) ((JTree) app.get(MW, "treeHierarchy")).getModel().getRoot()).getChildCount());
		// Combo entries show a model as "index: name".
		assertEquals("0: model0", ((JComboBox) app.get(MW, "comboModSelectA")).getSelectedItem());

		// the stand-in canvas runs the project's renderer
		assertNotNull(GLRenderer.gl);
		assertNotNull(GLModel.fmatrix);
		// Each click toggles its box, and after one pass the four static flags must read as
		// asserted below.
		for (String box : new String[]{"checkModWireframe", "checkModTrans", "checkModMesh", "checkModPoints"}) {
			final JCheckBox check = (JCheckBox) app.get(MW, box);
			app.edt(() -> check.doClick());
		}
		assertTrue(GLModel.wireframe && GLModel.alpha && GLModel.mesh && !GLModel.points);
		// Clicking each box a second time returns it and its flag to the starting state, since
		// GLModel's flags are static and shared with later tests.
		for (String box : new String[]{"checkModWireframe", "checkModTrans", "checkModMesh", "checkModPoints"}) {
			final JCheckBox check = (JCheckBox) app.get(MW, box);
			app.edt(() -> check.doClick());
		}

		final JSlider slider = (JSlider) app.get(MW, "slideTransX");
		// Moving the slider updates its text field and the renderer's X translation together.
		app.edt(() -> slider.setValue(10));
		assertEquals("10", text("textTransX"));
		assertEquals(10f, GLRenderer.translate[0]);
		final JTextField field = (JTextField) app.get(MW, "textTransY");
		// A height above zero shows the field has been laid out in the window.
		assertTrue(field.getHeight() > 0);
		app.edt(() -> {
			field.setText("-5");
			// setText alone changes nothing else, because the value is only taken when focus is
			// lost; calling the focus listeners directly commits -5 to the slider and to
			// GLRenderer.translate.
			for (java.awt.event.FocusListener listener : field.getFocusListeners()) listener.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
		});
		assertEquals(-5, ((JSlider) app.get(MW, "slideTransY")).getValue());
		assertEquals(-5f, GLRenderer.translate[1]);

		// The model canvas is held in a static field, cast here to reach its event handling.
		final modelRender canvas = (modelRender) modelRender.model;
		app.edt(() -> {
			// A left press at (10, 10), a drag to (60, 30), that is 50 right and 20 down, then one
			// wheel notch of -1; the info fields then report the resulting scale and rotation.
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 10, 10, 1, false, MouseEvent.BUTTON1));
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, 60, 30, 1, false, MouseEvent.BUTTON1));
			canvas.dispatchEvent(new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL, 0, 0, 60, 30, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
		});
		// Waits for queued work so the info fields are updated before they are read.
		app.idle();
		assertEquals("Scale: 30.0", text("textInfoA"));
		assertEquals("Rotation: -20.0 22.0", text("textInfoB"));
	}

	@Test
	void aPanIsDrawnByTheNextDisplayAndEachNewCanvasStopsTheLastAnimator() throws Exception {
		app.open(app.file("pan.nsbmd", inputs.bmd0()), true);
		final javax.swing.JTabbedPane menu = (javax.swing.JTabbedPane) app.get(MW, "tabMenu");
		// Switching to tab 1 and back three times makes a new canvas each time; afterwards only
		// one thread whose class starts with the Animator name may be alive, so each new canvas
		// must stop the animator of the one before.
		app.edt(() -> { for (int i = 0; i < 3; i++) { menu.setSelectedIndex(0); menu.setSelectedIndex(1); } });
		app.idle();
		assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().startsWith("com.sun.opengl.util.Animator")).count());

		// a pan makes no GL call itself, and the fields follow it on the event thread
		final int[] calls = {0};
		final boolean[] onEventThread = {false};
		final JSlider slider = (JSlider) app.get(MW, "slideTransX");
		// Records whether the slider change arrives on the event dispatch thread.
		final javax.swing.event.ChangeListener listener = e -> onEventThread[0] = javax.swing.SwingUtilities.isEventDispatchThread();
		app.edt(() -> {
			slider.addChangeListener(listener);
			// A GL that counts glTranslatef shows whether newTranslate draws at once; calls
			// staying 0 means the pan waits for the next display.
			GLRenderer.gl = new GL() { public void glTranslatef(float x, float y, float z) { calls[0]++; } };
			GLRenderer.newTranslate(15, 0, -40);
		});
		assertEquals(0, calls[0]);
		// Once the queue drains, the slider shows the new X of 15; the listener is removed again
		// so it does not stay on the shared slider.
		app.idle();
		app.edt(() -> slider.removeChangeListener(listener));
		assertEquals(15, slider.getValue());
		assertTrue(onEventThread[0]);
	}

	@Test
	void theMaterialsListShowsTheModelsMaterials() throws Exception {
		app.open(app.file("mat.nsbmd", inputs.bmd0()), true);
		JList list = (JList) app.get(MW, "listMaterials");
		assertEquals(1, list.getModel().getSize());
		// Each list element is an array of the material's index and name.
		assertEquals("[0, mat0]", java.util.Arrays.toString((Object[]) list.getModel().getElementAt(0)));
	}

	@Test
	void aModelWithoutCountsShowsNoneOfThePreviousModel() throws Exception {
		// Opening a GameCube model after a Nitro one must reset all five fields to 0 rather than
		// keep the earlier counts.
		app.open(app.file("counts.nsbmd", inputs.bmd0()), true);
		app.open(app.file("nocounts.bmd", inputs.gcBmd()), true);
		assertEquals("0 0 0 0 0", text("textObjects") + " " + text("textMaterials") + " " + text("textPolygons") + " "
				+ text("textVertices") + " " + text("textBoundWidth"));
	}

	@Test
	void theModelsTabOfATextureShowsNoModel() throws Exception {
		app.open(app.file("before.bmd", inputs.gcBmd()), true);
		app.open(app.file("only.nsbtx", inputs.btx0()), true);
		// Index 1 of tabMenu is the models tab; with only a texture open it shows the message, an
		// empty hierarchy and an empty polygon list, and redraw begins no triangles.
		app.edt(() -> ((javax.swing.JTabbedPane) app.get(MW, "tabMenu")).setSelectedIndex(1));
		assertEquals("No model data found!", text("textMessage"));
		assertEquals(0, ((TreeNode) ((JTree) app.get(MW, "treeHierarchy")).getModel().getRoot()).getChildCount());
		assertEquals(0, ((JList) app.get(MW, "listPolygons")).getModel().getSize());
		spyGL spy = new spyGL();
		GLModel.redraw(spy);
		assertEquals(0, spy.triangles);
	}

	@Test
	void aMaterialPastTheTexturesGivenDrawsWithoutThem() throws Exception {
		app.open(app.file("one.bti", inputs.bti()), true);
		app.open(app.file("second.nsbmd", inputs.bmd0(1)), true);
		// An 8 by 8 RGBA upload is 8 * 8 pixels at 4 bytes each, 256 bytes.
		assertEquals(8 * 8 * 4, uploaded().capacity());
	}

	@Test
	void gameCubeModelShowsItsHierarchyAndDraws() throws Exception {
		app.open(app.file("joint.bmd", inputs.gcBmd()), true);
		JTree tree = (JTree) app.get(MW, "treeHierarchy");
		// The first node under the root is the joint; its second child is the shape, shown with a
		// [TYPE] prefix before its name.
		TreeNode joint = ((TreeNode) tree.getModel().getRoot()).getChildAt(0);
		assertEquals("[JOINT]joint0", joint.toString());
		assertEquals(2, joint.getChildCount());
		assertEquals("[SHAPE]shape 1", joint.getChildAt(1).toString());

		// its vertices carry texture matrix indices, which hold no data
		spyGL spy = new spyGL();
		// One glBegin in a triangle mode: the strip counts once, and the texture matrix indices in
		// its vertices must not stop it being drawn.
		GLModel.redraw(spy);
		assertEquals(1, spy.triangles);
	}

	@Test
	void untickedPolygonsAreLeftOut() throws Exception {
		app.open(app.file("box.nsbmd", inputs.bmd0()), true);
		// Index 1 of tabData shows the polygon list; idle lets it lay out so getCellBounds returns
		// the first cell's place.
		app.edt(() -> ((javax.swing.JTabbedPane) app.get(MW, "tabData")).setSelectedIndex(1));
		app.idle();
		final JList list = (JList) app.get(MW, "listPolygons");
		final Rectangle cell = list.getCellBounds(0, 0);
		// The first press and release on the cell unticks polygon 0 and the second ticks it again;
		// element [0] of each list entry is its tick, and redraw begins one triangle batch only
		// while it is ticked.
		for (boolean ticked : new boolean[]{false, true}) {
			app.edt(() -> {
				list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, 0, 5, cell.y + 5, 1, false, MouseEvent.BUTTON1));
				list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, 0, 0, 5, cell.y + 5, 1, false, MouseEvent.BUTTON1));
			});
			app.idle();
			assertEquals(ticked, ((Object[]) list.getModel().getElementAt(0))[0]);
			spyGL spy = new spyGL();
			GLModel.redraw(spy);
			assertEquals(ticked ? 1 : 0, spy.triangles);
		}
	}

	@Test
	void texturesShowWithTheirSizeFormatZoomAndTransparency() throws Exception {
		app.open(app.file("tex.nsbtx", inputs.btx0()), true);
		// Width, height and format, with the palette's colour format in brackets.
		assertEquals("8 8 4BPP (BGR555)", text("textTexWidth") + " " + text("textTexHeight") + " " + text("textTexFormat"));
		assertEquals("0: tex0", ((JComboBox) app.get(MW, "comboTexSelect")).getSelectedItem());
		assertEquals("0: pal0", ((JComboBox) app.get(MW, "comboTexPal")).getSelectedItem());
		// Shifting the ARGB value right by 24 leaves the alpha byte; 255 is opaque.
		assertEquals(255, app.image().getRGB(0, 0) >>> 24);
		app.edt(() -> ((JComboBox) app.get(MW, "comboTexZoom")).setSelectedIndex(2));
		// Zoom index 2 draws the 8-pixel-wide texture 24 pixels wide, three times its size.
		assertEquals(24, app.image().getWidth());
		app.edt(() -> ((JCheckBox) app.get(MW, "checkTexTrans")).doClick());
		// With transparency on, pixel (0, 0) becomes fully transparent; box and zoom are set back
		// after so later images are unscaled and opaque.
		assertEquals(0, app.image().getRGB(0, 0) >>> 24);
		app.edt(() -> ((JCheckBox) app.get(MW, "checkTexTrans")).doClick());
		app.edt(() -> ((JComboBox) app.get(MW, "comboTexZoom")).setSelectedIndex(0));

		app.open(app.file("tex.bti", inputs.bti()), true);
		// The I8 texture has no palette, so the brackets stay empty, and at zoom index 0 its image
		// keeps its own width of 8.
		assertEquals("8 4 I8 ()", text("textTexWidth") + " " + text("textTexHeight") + " " + text("textTexFormat"));
		assertEquals(8, app.image().getWidth());
	}

	@Test
	void aTextureChosenInAnotherByteOrderIsReadInItsOwn() throws Exception {
		app.open(app.file("chosen.bti", inputs.btiCI4()), true);
		// The model is opened after the CI4 texture; its second record is that texture, whose
		// first image reports a size of 8 by 8.
		int tab = app.open(app.file("withtex.nsbmd", inputs.bmd0()), true);
		Object[][] records = (Object[][]) app.data(tab)[1];
		assertEquals("TEXTURE,BTI", records[1][1]);
		assertArrayEquals(new int[]{8, 8}, (int[]) ((Object[]) ((Object[]) ((Object[]) records[1][2])[0])[0])[2]);

		// its big-endian palette: pixels 1, 2, 3 are red, green and blue
		java.nio.ByteBuffer rgba = uploaded();
		// Each uploaded pixel takes four bytes, so pixels 1, 2 and 3 start at offsets 4, 8 and 12
		// with red, green and blue following; f8 is 31 shifted left by 3 and fc is 63 shifted left
		// by 2, the largest five- and six-bit values.
		assertEquals("f80000 00fc00 0000f8", String.format("%02x%02x%02x %02x%02x%02x %02x%02x%02x", rgba.get(4), rgba.get(5), rgba.get(6),
				rgba.get(8), rgba.get(9), rgba.get(10), rgba.get(12), rgba.get(13), rgba.get(14)));
	}

	@Test
	void aTabShowsItsColoursInItsOwnByteOrderWhateverWasOpenedAfter() throws Exception {
		// colour i of the palette is grey, (2i, 2i, 2i) in five bits
		int first = app.open(app.file("grey.nsbtx", inputs.btx0()), true);
		// Five-bit 2 scaled to eight bits is 2 << 3 = 16, or 0x10, in each channel, so colour 1
		// reads 0x101010; the mask drops alpha.
		int rgb = app.image().getRGB(1, 0) & 0xFFFFFF;
		assertEquals(0x101010, rgb);
		app.open(app.file("after.bti", inputs.bti()), true);
		// Back on the first tab after a big-endian file was opened, the same colour must be
		// decoded, since the tab keeps its own byte order.
		app.tab(first);
		assertEquals(rgb, app.image().getRGB(1, 0) & 0xFFFFFF);

		int palette = app.open(app.file("grey.nclr", inputs.nclr()), true);
		// The same check for a palette file, reading pixel (8, 0) before and after another file is
		// opened.
		rgb = app.image().getRGB(8, 0) & 0xFFFFFF;
		app.open(app.file("after.bti", inputs.bti()), true);
		app.tab(palette);
		assertEquals(rgb, app.image().getRGB(8, 0) & 0xFFFFFF);
	}

	@Test
	void readersOfNitroAndGameCubeModelsAndTextures() throws Exception {
		// readerTest.read returns the records of a file; [0] is the first, with its kind at [1]
		// and its data at [2].
		Object[] bmd0 = (Object[]) readerTest.read("r.nsbmd", inputs.bmd0())[0];
		assertEquals("MODEL,BMD0", bmd0[1]);
		// The INFO1 chunk holds three counts, each 1 for this input.
		assertArrayEquals(new int[]{1, 1, 1}, (int[]) chunk(bmd0, "INFO1")[1]);
		// POLYGON data is a list of shapes, each [primitive name, attributes]; attribute 1 is the
		// first vertex position.
		Object[][] shape = (Object[][]) ((Object[]) chunk(bmd0, "POLYGON")[1])[0];
		assertEquals("TRIANGLES", shape[0][0]);
		Object[][] attributes = (Object[][]) shape[0][1];
		assertArrayEquals(new float[]{1, 0, 0}, vertex(attributes[1]));
		assertArrayEquals(new int[]{0, 0, -1, 0}, ((int[][]) ((Object[]) chunk(bmd0, "BONES")[1])[0])[0]);

		Object[] btx0 = (Object[]) ((Object[]) readerTest.read("r.nsbtx", inputs.btx0()))[0];
		// The texture data holds the images at [0], their names at [1] and the palette names at
		// [3]; each image is [data, format strings, size].
		Object[] textures = (Object[]) btx0[2];
		assertEquals("tex0", ((String[]) textures[1])[0]);
		assertEquals("pal0", ((String[]) textures[3])[0]);
		Object[] texture = (Object[]) ((Object[]) textures[0])[0];
		assertArrayEquals(new String[]{"4BPP", "BGR555"}, (String[]) texture[1]);
		assertArrayEquals(new int[]{8, 8}, (int[]) texture[2]);

		Object[] bmd = (Object[]) ((Object[]) readerTest.read("r.bmd", inputs.gcBmd()))[0];
		Object[] vertices = (Object[]) chunk(bmd, "VERTEX")[1];
		// Vertices 1 and 2 of the GameCube VERTEX chunk come out as floats.
		assertArrayEquals(new float[]{0.5f, 0, 0}, (float[]) vertices[1]);
		assertArrayEquals(new float[]{0, 0.25f, 0}, (float[]) vertices[2]);
		Object[][] strip = (Object[][]) ((Object[]) chunk(bmd, "POLYGON")[1])[0];
		assertEquals("TRIANGLESTRIP", strip[0][0]);
		// A strip of six attributes is still one primitive.
		assertEquals(6, ((Object[]) strip[0][1]).length);

		Object[] bti = (Object[]) ((Object[]) readerTest.read("r.bti", inputs.bti()))[0];
		Object[] image = (Object[]) ((Object[]) ((Object[]) bti[2])[0])[0];
		assertEquals("I8", ((String[]) image[1])[0]);
		// Image bytes are kept as read: byte 31 holds 31.
		assertEquals(31, ((byte[]) image[0])[31]);
	}

	@Test
	void readersPlaceAttributesTakeUnsignedPositionsAndWholeTextures() throws Exception {
		// a restore before the first primitive and a colour between two, the second with no END
		byte[] list = bin.le().u8(0x14, 0x40, 0x23, 0x23).u32(0, 0).u16(0, 0, 0, 0).u16(0x1000, 0, 0, 0)
				.u8(0x23, 0x41, 0x20, 0x40).u16(0, 0x1000, 0, 0).u32(0x7FFF, 0).u8(0x23, 0x23, 0x23, 0).u16(0, 0, 0, 0, 0x1000, 0, 0, 0, 0, 0x1000, 0, 0).get();
		// The bytes above are passed in as the model's polygon command list.
		Object[] bmd0 = (Object[]) readerTest.read("lists.nsbmd", inputs.bmd0(0, list))[0];
		Object[][] shape = (Object[][]) ((Object[]) chunk(bmd0, "POLYGON")[1])[0];
		// Two primitives result: the first opens with RESTORE before its first VTX_XYZ and the
		// second with COLOR; each holds four entries, the second even without an END command.
		assertEquals(2, shape.length);
		assertEquals("RESTORE VTX_XYZ", ((Object[][]) shape[0][1])[0][0] + " " + ((Object[][]) shape[0][1])[1][0]);
		assertEquals(4, ((Object[][]) shape[0][1]).length);
		assertEquals("COLOR", ((Object[][]) shape[1][1])[0][0]);
		assertEquals(4, ((Object[][]) shape[1][1]).length);

		// positions of unsigned 16 bits, 15 of them fraction bits
		Object[] bmd = (Object[]) readerTest.read("u16.bmd", inputs.gcBmd(2, 15, bin.be().u16(0, 0, 0, 0x8000, 0, 0, 0, 0x4000, 0).get()))[0];
		assertArrayEquals(new float[]{1, 0, 0}, (float[]) ((Object[]) chunk(bmd, "VERTEX")[1])[1]);
		Object[][] strip = (Object[][]) ((Object[]) chunk(bmd, "POLYGON")[1])[0];
		// The strip's fourth attribute carries that same position.
		assertArrayEquals(new float[]{1, 0, 0}, vertex((Object[]) ((Object[]) strip[0][1])[3]));

		// a material of five stages
		app.edt(() -> { dataParser.order = true; formats.gc_bmd.MAT(inputs.mat3()); });

		// a 4x4 RGBA8 texture takes 4 bytes a pixel
		Object[] rgba = (Object[]) readerTest.read("rgba.bti", bin.be().u8(6, 0).u16(4, 4).u8(0, 0, 0, 0).u16(0).u32(0).zeros(12).u32(0x20).zeros(64).get())[0];
		// 4 * 4 pixels at 4 bytes each gives the 64 bytes asserted.
		assertEquals(64, ((byte[]) ((Object[]) ((Object[]) ((Object[]) rgba[2])[0])[0])[0]).length);

		// a model of the .bmd layout: its polygon knows its object and material
		Object[] nsme = (Object[]) readerTest.read("objects.bmd", inputs.nsmeBmd())[0];
		Object[][] polygons = (Object[][]) ((Object[][]) nsme[2])[0][3];
		assertArrayEquals(new int[]{0, 2}, (int[]) polygons[0][1]);
	}

	@Test
	void textureDecodersKeepIndexesChannelsAndAlpha() {
		// Palette entry i holds i, so the low bits of a decoded pixel show the index directly.
		int[] palette = {0, 1, 2, 3, 4, 5, 6, 7};
		// A5I3: index 5, alpha 31
		assertEquals(5 | (248 << 24), formats.gfxFormats.A5I3(new byte[]{(byte) 0xFD}, palette, 1, true)[0]);
		// RGB5A3: 0x8000 is opaque black
		assertEquals(0xFF000000, formats.gfxFormats.TILED("RGB5A3", new byte[]{(byte) 0x80, 0}, 1, 1, 1, 1, true)[0]);
		// a compressed 4x4 block in mode 1: texel 2 is the mean of red and blue
		dataParser.order = false;
		int[] comp = formats.gfxFormats.COMP4(new byte[]{(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, 0, 0x40}, new int[]{0xFF0000, 0xFF}, 4, 4, false);
		// The mean of 0xFF and 0 is 0x7F, so texel 0 has red and blue 0x7F, no green and full
		// alpha.
		assertEquals(0xFF7F007F, comp[0]);
		// S3TC: the fourth entry of a block whose first colour is not greater is transparent
		byte[] blocks = new byte[32];
		// Four 8-byte blocks, one per 4 by 4 tile, cover the 8 by 8 image, 32 bytes in all.
		for (int i = 0; i < 32; i += 8) bin.put(blocks, i, new byte[]{0, 0, -1, -1, -1, -1, -1, -1});
		// The last argument picks transparency: with it the fourth entry is 0, fully transparent,
		// and without it opaque black.
		assertEquals(0, formats.gfxFormats.S3TC(blocks, 8, 8, true)[0]);
		assertEquals(0xFF000000, formats.gfxFormats.S3TC(blocks, 8, 8, false)[0]);
	}

	@Test
	void floatsBelowOneKeepTheirValue() {
		// IEEE 754 single precision: 0x3F000000 has exponent 126, giving 2^-1 = 0.5; 0xBE800000
		// sets the sign with exponent 125 for -0.25; 0x3FC00000 has exponent 127 and half in the
		// mantissa, 1.5.
		assertEquals(0.5f, dataParser.toFloat(0x3F000000));
		assertEquals(-0.25f, dataParser.toFloat(0xBE800000));
		assertEquals(1.5f, dataParser.toFloat(0x3FC00000));
	}

	@Test
	void flipPixelsMirrorsIntoADoubledImageAndLeavesTheTextureSize() throws Exception {
		int[] size = {2, 1};
		// Flipping on x mirrors each row into double width, so {1, 2} becomes 1, 2, 2, 1; flipping
		// on both also doubles the height, repeating the mirrored row, and flipping only on y
		// repeats the row unmirrored.
		assertArrayEquals(new int[]{1, 2, 2, 1}, GLModel.flipPixels(new int[]{1, 2}, size, new int[]{1, 0}));
		assertArrayEquals(new int[]{1, 2, 2, 1, 1, 2, 2, 1}, GLModel.flipPixels(new int[]{1, 2}, new int[]{2, 1}, new int[]{1, 1}));
		assertArrayEquals(new int[]{1, 2, 1, 2}, GLModel.flipPixels(new int[]{1, 2}, new int[]{2, 1}, new int[]{0, 1}));

		// a material flipped on x draws twice without its texture growing
		int[] texSize = {8, 8};
		// clear empties GLModel's shared lists first; the texture is 8 by 8 4BPP with its palette,
		// and the material's last array {1, 0} flips on x as in the calls above.
		GLModel.clear();
		GLModel.textureData = new Object[][]{{new byte[32], new String[]{"4BPP", "BGR555"}, texSize}};
		GLModel.paletteData = new Object[][]{{new byte[32], "BGR555"}};
		GLModel.materialList = new Object[]{new Object[]{new int[]{0, 0}, new int[]{8, 8}, new int[]{1, 1}, new int[]{1, 0}}};
		GLModel.polyList = new Object[0];
		GLModel.redraw(new spyGL());
		GLModel.clear();
		// After clear only the material and an empty polygon list are set again; textureData and
		// paletteData are not.
		GLModel.materialList = new Object[]{new Object[]{new int[]{0, 0}, new int[]{8, 8}, new int[]{1, 1}, new int[]{1, 0}}};
		GLModel.polyList = new Object[0];
		GLModel.redraw(new spyGL());
		// The size array given to the texture is still 8 by 8 after both draws, so the doubled
		// size was not written back into it.
		assertArrayEquals(new int[]{8, 8}, texSize);
		GLModel.clear();
		// Any error gathered in app.errors during the draws fails the test and is printed as its
		// message.
		assertFalse(app.errors.size() > 0, "" + app.errors);
	}

}
