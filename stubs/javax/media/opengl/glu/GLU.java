// Stand-in for the JOGL 1.1 type of this name, whose native libraries no machine here has: it
// draws nothing.
package javax.media.opengl.glu;

public class GLU {
	public void gluPerspective(double fovy, double aspect, double zNear, double zFar) {}
}
