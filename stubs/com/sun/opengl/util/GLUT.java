// Stand-in for the JOGL 1.1 type of this name, whose native libraries no machine here has: it
// draws nothing.
package com.sun.opengl.util;

public class GLUT {
	public static final int BITMAP_HELVETICA_12 = 7;

	public void glutBitmapCharacter(int font, char character) {}
}
