// Stand-in for the JOGL 1.1 type of this name, whose native libraries no machine here has.
package javax.media.opengl;

public interface GLAutoDrawable {
	GL getGL();
	void display();
}
