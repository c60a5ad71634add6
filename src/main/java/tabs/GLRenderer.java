/*
 * Draws a 3D view with JOGL: a translucent floor grid, the model and a coloured axis pivot, seen
 * through a camera held in static fields. Input handlers change the camera only through the static
 * setters, which replace translate or rotate or adjust scale and raise check; nothing is drawn
 * there. Each display call rebuilds the modelview from those fields in refresh, then draws the
 * grid, calls GLModel.redraw and draws the pivot. reshape must have set the projection, and init
 * the blending and alpha test, before frames look right.
 */
package tabs;

import com.sun.opengl.util.GLUT;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.glu.GLU;

public class GLRenderer implements GLEventListener {

    /**
     * Replaced with the drawable's GL in init, reshape and display, so the static helpers draw
     * through the context of the latest callback.
     */
    public static GL gl;
    // Volatile, as the model view's checker thread polls it.
    public static volatile boolean check;

    // ROTATE, TRANSLATE, SCALE
    public static float scale;
    /**
     * Camera offset as x, y, z; the constructor starts it 40 units back along negative z so the
     * origin lies in front of the camera.
     */
    public static float[] translate;
    /**
     * Angles in degrees: element 0 turns about the Y axis and element 1 about the X axis, as
     * applied in refresh.
     */
    public static float[] rotate;

    /**
     * Holds rotate as it was when a drag began; it stays null until startRotate runs, and
     * setRotate reads it, so startRotate must come first.
     */
    public static float[] baseRotate;

    private static void msg(Object data) {
        System.out.println("" + data);
    }

    // SETUP
    public GLRenderer() {
        translate = new float[]{0.0f, 0.0f, -40.0f};  // TRANSLATE 0-Offset, Values->Translate
        scale = 25.0f;                                // SCALE, Values->Scale
        rotate = new float[]{-25.0f, 20.0f};          // ROTATE, Values->Rotate
        check = false;
    }

    @Override
    public void init(GLAutoDrawable drawable) {
        gl = drawable.getGL();  // GET GL CONTEXT

        // ENABLE VSYNC
        gl.setSwapInterval(1);

        // SETUP GL BASICS
        gl.glClearColor(0.20f, 0.20f, 0.20f, 0.0f);
        gl.glShadeModel(GL.GL_SMOOTH);
        // Standard alpha blending, so the grid's 0.2-alpha lines let the scene show through them.
        gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL.GL_BLEND);
        // The alpha test discards fragments whose alpha is exactly 0, so fully transparent pixels
        // leave colour and depth untouched.
        gl.glAlphaFunc(GL.GL_GREATER, 0.0f);
        gl.glEnable(GL.GL_ALPHA_TEST);
    }

    @Override
    public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {

        // VIEWPORT
        gl = drawable.getGL();
        GLU glu = new GLU();

        // RESTRICT SIZE
        if (height <= 0) {
            // A zero height would make the aspect ratio below a division by zero; clamping to 1
            // keeps it finite, so an 800 by 0 area gets aspect 800.
            height = 1;
        }

        // VIEW
        final float h = ((float) width) / ((float) height);

        // RESIZE
        gl.glViewport(x, y, width, height);
        gl.glMatrixMode(GL.GL_PROJECTION);
        gl.glLoadIdentity();
        // A 40 degree vertical field of view with near plane 0.02 and far plane 2048; the camera's
        // start at z = -40 sits well inside this range.
        glu.gluPerspective(40.0, h, 0.02f, 2048);
        gl.glMatrixMode(GL.GL_MODELVIEW);
        // Leaves the modelview matrix active and reset, which the drawing code expects.
        gl.glLoadIdentity();
    }

    @Override
    public void display(GLAutoDrawable drawable) {
        gl = drawable.getGL();

        // CLEAR ALL
        gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

        // DRAW
        refresh();
        // Spacing 10 and half-extent 50 give 11 lines per direction, from -50 to 50.
        float grid = 10.0f;
        float bounds = 50.0f;
        drawGrid(grid, bounds);
        // Drawn after the grid and before the pivot, so the pivot, drawn without depth testing,
        // ends up on top.
        GLModel.redraw(gl);
        drawPivot();

        // RENDER
        gl.glFlush();
    }

    @Override
    public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged) {
    }

    // REFRESH VIEW
    public static void refresh() {
        // Depth testing is switched on here every time because drawPivot switches it off.
        gl.glEnable(GL.GL_DEPTH_TEST);
        // Unbinding any 2D texture keeps the lines and text drawn next from picking one up.
        gl.glBindTexture(GL.GL_TEXTURE_2D, 0);
        gl.glMatrixMode(GL.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glLineWidth(1.0f);

        // TRANSLATE & ROTATE
        gl.glTranslatef(translate[0], translate[1], translate[2]);
        // Scale is kept as a percentage: the start value 25 shrinks the scene to 0.25 of its size.
        gl.glScalef(scale / 100.0f, scale / 100.0f, scale / 100.0f);
        // Because the matrices multiply, vertices are turned about X first, then about Y, then
        // scaled, then moved by translate.
        gl.glRotatef(rotate[0], 0.0f, 1.0f, 0.0f);
        gl.glRotatef(rotate[1], 1.0f, 0.0f, 0.0f);
    }

    // SETUP LIGHTS
    public static void setLight() {
    }

    // START MOUSE DRAG
    public static void startRotate() {
        // Sharing the array is enough, because setRotate always stores a new array in rotate and
        // never writes into this one.
        baseRotate = rotate;
    }

    // MOUSE ROTATE
    public static void setRotate(int x, int y) {
        // Offsets are in pixels and ten pixels turn the view one degree: a drag of 50, -20 from a
        // start of 0, 0 gives 5 and -2.
        rotate = new float[]{baseRotate[0] + x / 10.0f, baseRotate[1] + y / 10.0f};
        check = true;
    }

    // MOUSE ZOOM
    public static void setScale(int amount) {
        // The first branch does nothing, so zooming out stops once scale is at most 5. Each step
        // changes scale by 5, and zooming out never takes it below 5.
        if ((scale <= 5.0f) && (amount > 0)) {
        } else if (amount < 0) {
            // A negative amount enlarges scale: -3 adds 15.
            scale -= amount * 5;
        } else {
            // Scale 12 with amount 2 would fall to 2, so it is held at 5.
            scale = Math.max(scale - amount * 5, 5.0f);
        }
        check = true;
    }

    // TRANSLATE VIEW: as for rotate and zoom, the next display draws it, in the GL callback
    public static void newTranslate(float x, float y, float z) {
        translate = new float[]{x, y, z};
        check = true;
    }

    // MOUSE PAN
    public static void setTranslate(float x, float y, float z) {
        translate = new float[]{translate[0] + x, translate[1] + y, translate[2] + z};
        check = true;
    }

    // DRAW AXIS PIVOT
    private static void drawPivot() {
        // Rebuilds the modelview from identity so the pivot uses only the camera transform.
        refresh();
        // With depth testing off, the axes draw over the grid and the model.
        gl.glDisable(GL.GL_DEPTH_TEST);
        GLUT glut = new GLUT();
        char[] id = {'X', 'Y', 'Z'};
        float nscale = scale / 100.0f;
        // Lengths are divided by the scale factor so the pivot keeps the same size at any zoom: at
        // scale 25 an axis is 24 units long, which the 0.25 scale brings back to 6.
        float width = 6.0f / nscale;
        float shift = 0.2f / nscale;
        float pos = 8.0f / nscale;
        float cent = 0.5f / nscale;
        float[][] text = {{pos, cent, cent}, {-cent, pos, cent}, {-cent, cent, pos}};

        // DRAW AXES - X, Y, Z
        for (int i = 0; i < 3; i++) {
            // For axis i the line runs from 0 to width along that axis, offset by shift on the
            // other two; colour channel i is set, so X is red, Y green and Z blue.
            float[] start = new float[]{shift, shift, shift};
            start[i] = 0.0f;
            float[] end = new float[]{shift, shift, shift};
            end[i] = width;
            float[] color = new float[]{0.0f, 0.0f, 0.0f};
            color[i] = 1.0f;

            // DRAW
            gl.glColor3f(color[0], color[1], color[2]);
            gl.glBegin(GL.GL_LINES);
            gl.glVertex3f(start[0], start[1], start[2]);
            gl.glVertex3f(end[0], end[1], end[2]);
            gl.glEnd();

            // DRAW LABELS
            gl.glRasterPos3f(text[i][0], text[i][1], text[i][2]);
            // Each label is drawn at the raster position set just above, past the end of its axis.
            glut.glutBitmapCharacter(GLUT.BITMAP_HELVETICA_12, id[i]);
        }
    }

    // DRAW GRID
    private static void drawGrid(float grid, float size) {
        // Each entry is a first axis, a second axis and a draw flag; only the last, with flag 1,
        // is drawn, giving a grid in the X-Z plane.
        int[][] axis = new int[][]{{0, 1, 0}, {1, 2, 0}, {0, 2, 1}};
        for (int i = 0; i < axis.length; i++) {
            if (axis[i][2] == 1) {
                for (int j = 0; j < 2; j++) {
                    int hor = axis[i][0];
                    int ver = axis[i][1];
                    // The second pass swaps the two axes, so lines run in both directions.
                    if (j == 1) {
                        hor = axis[i][1];
                        ver = axis[i][0];
                    }
                    // For size 50 and grid 10 this is 11 lines, at -50, -40 and so on up to 50.
                    float lines = ((size * 2.0f) / grid) + 1.0f;
                    
                    // DRAW LINES
                    for (int k = 0; k < lines; k++) {
                        float[] vertex = new float[]{0.0f, 0.0f, 0.0f};
                        vertex[hor] = size;
                        vertex[ver] = (k * grid) - size;

                        // DRAW LINE
                        gl.glColor4f(1.0f, 1.0f, 1.0f, 0.2f);
                        // Each line starts white at 0.2 alpha and 1 wide; the middle one, where k
                        // + 1 is 6 of 11 so k = 5 at coordinate 0, is switched below to dark and
                        // 2.5 wide.
                        gl.glLineWidth(1.0f);

                        // DRAW BOLDER CENTER
                        if (k + 1 == (lines + 1.0f) / 2.0f) {
                            gl.glColor4f(0.0f, 0.0f, 0.0f, 0.5f);
                            gl.glLineWidth(2.5f);
                        }

                        // DRAW
                        gl.glBegin(GL.GL_LINES);
                        gl.glVertex3f(vertex[0], vertex[1], vertex[2]);
                        // Flipping the first-axis coordinate gives the other end, so each line
                        // spans -size to size.
                        vertex[hor] = -size;
                        gl.glVertex3f(vertex[0], vertex[1], vertex[2]);
                        gl.glEnd();
                    }
                }
            }
        }
    }

}
