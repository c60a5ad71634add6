// Stand-in for the JOGL 1.1 GL interface, whose native libraries no machine here has. It holds
// the OpenGL constants and calls that the project uses; every call draws nothing.
package javax.media.opengl;

/**
 * Every method here has an empty body, so nothing is drawn or changed, unlike JOGL, whose GL calls
 * go to the OpenGL driver.
 */
public class GL {
	public static final int GL_COLOR_BUFFER_BIT = 0x4000;
	public static final int GL_DEPTH_BUFFER_BIT = 0x0100;
	public static final int GL_POINTS = 0x0000;
	public static final int GL_LINES = 0x0001;
	public static final int GL_TRIANGLES = 0x0004;
	public static final int GL_TRIANGLE_STRIP = 0x0005;
	public static final int GL_QUADS = 0x0007;
	public static final int GL_QUAD_STRIP = 0x0008;
	public static final int GL_GREATER = 0x0204;
	public static final int GL_SRC_ALPHA = 0x0302;
	public static final int GL_ONE_MINUS_SRC_ALPHA = 0x0303;
	public static final int GL_FRONT_AND_BACK = 0x0408;
	public static final int GL_DEPTH_TEST = 0x0B71;
	public static final int GL_ALPHA_TEST = 0x0BC0;
	public static final int GL_BLEND = 0x0BE2;
	public static final int GL_MODELVIEW_MATRIX = 0x0BA6;
	public static final int GL_TEXTURE_2D = 0x0DE1;
	public static final int GL_UNSIGNED_BYTE = 0x1401;
	public static final int GL_MODELVIEW = 0x1700;
	public static final int GL_PROJECTION = 0x1701;
	public static final int GL_TEXTURE = 0x1702;
	public static final int GL_RGBA = 0x1908;
	public static final int GL_LINE = 0x1B01;
	public static final int GL_FILL = 0x1B02;
	public static final int GL_SMOOTH = 0x1D01;
	public static final int GL_NEAREST = 0x2600;
	public static final int GL_TEXTURE_MAG_FILTER = 0x2800;
	public static final int GL_TEXTURE_MIN_FILTER = 0x2801;

	public void setSwapInterval(int interval) {}
	public void glClearColor(float red, float green, float blue, float alpha) {}
	public void glClear(int mask) {}
	public void glFlush() {}
	public void glShadeModel(int mode) {}
	public void glBlendFunc(int sfactor, int dfactor) {}
	public void glAlphaFunc(int func, float ref) {}
	public void glEnable(int cap) {}
	public void glDisable(int cap) {}
	public void glViewport(int x, int y, int width, int height) {}
	public void glMatrixMode(int mode) {}
	public void glLoadIdentity() {}
	public void glLoadMatrixf(float[] m, int offset) {}
	public void glMultMatrixf(float[] m, int offset) {}
	/**
	 * params is left unchanged in this stub, unlike OpenGL, which writes the queried values, such
	 * as the sixteen floats of GL_MODELVIEW_MATRIX, into params from offset.
	 */
	public void glGetFloatv(int pname, float[] params, int offset) {}
	public void glTranslatef(float x, float y, float z) {}
	public void glScalef(float x, float y, float z) {}
	public void glRotatef(float angle, float x, float y, float z) {}
	public void glLineWidth(float width) {}
	public void glPointSize(float size) {}
	public void glPolygonMode(int face, int mode) {}
	public void glBegin(int mode) {}
	public void glEnd() {}
	public void glVertex3f(float x, float y, float z) {}
	public void glNormal3f(float x, float y, float z) {}
	public void glTexCoord2f(float s, float t) {}
	public void glColor3f(float red, float green, float blue) {}
	public void glColor4f(float red, float green, float blue, float alpha) {}
	public void glRasterPos3f(float x, float y, float z) {}
	public void glBindTexture(int target, int texture) {}
	public void glTexParameteri(int target, int pname, int param) {}
	public void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, java.nio.Buffer pixels) {}
}
