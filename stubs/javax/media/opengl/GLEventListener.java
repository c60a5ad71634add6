// Stand-in for the JOGL 1.1 type of this name, whose native libraries no machine here has.
package javax.media.opengl;

public interface GLEventListener {
	void init(GLAutoDrawable drawable);
	void reshape(GLAutoDrawable drawable, int x, int y, int width, int height);
	void display(GLAutoDrawable drawable);
	void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged);
}
