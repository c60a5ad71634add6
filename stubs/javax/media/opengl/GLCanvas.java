// Stand-in for the JOGL 1.1 canvas, whose native libraries no machine here has. It draws nothing,
// but runs its listeners as the real one does: init and reshape when first shown, reshape when
// resized, display when painted or asked to by an Animator.
package javax.media.opengl;

public class GLCanvas extends java.awt.Canvas implements GLAutoDrawable {

	private final GL gl = new GL();
	private GLEventListener[] listeners = new GLEventListener[0];
	private boolean ready;

	public GLCanvas() {
		addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentResized(java.awt.event.ComponentEvent evt) {
				reshape();
			}
		});
	}

	public void addGLEventListener(GLEventListener listener) {
		GLEventListener[] temp = new GLEventListener[listeners.length + 1];
		System.arraycopy(listeners, 0, temp, 0, listeners.length);
		temp[listeners.length] = listener;
		listeners = temp;
	}

	public GL getGL() {
		return gl;
	}

	public synchronized void display() {
		if (!isShowing()) return;
		if (!ready) {
			ready = true;
			for (GLEventListener listener : listeners) listener.init(this);
			reshape();
		}
		for (GLEventListener listener : listeners) listener.display(this);
	}

	private synchronized void reshape() {
		if (ready) {
			for (GLEventListener listener : listeners) listener.reshape(this, 0, 0, getWidth(), getHeight());
		}
	}

	/**
	 * AWT clears this canvas before each repaint; JOGL's canvas overrides update to skip that.
	 */
	public void paint(java.awt.Graphics g) {
		display();
	}
}
