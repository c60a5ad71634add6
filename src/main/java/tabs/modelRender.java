/*
 * Sets up a GL canvas inside a given Swing container, routing resize, mouse and key input to the
 * static GLRenderer and GLModel hooks and using an Animator to keep redrawing it. The drag origin
 * and the canvas reference are static, so they are shared across instances and only the newest
 * canvas gets resize updates.
 */
package tabs;

import com.sun.opengl.util.Animator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.media.opengl.GLCanvas;
import javax.swing.JComponent;

public class modelRender extends GLCanvas {
	
	/**
	 * Press point of the current left-button drag; it stays null until the first left press, so
	 * drags made before one are ignored.
	 */
	private static Point start;
	public static GLCanvas model;
	/** The animator of the last canvas; a new canvas stops it. */
	private static Animator animator;

	public modelRender(JComponent mp) {
		mp.setSize((mp.getSize().width + 1), (mp.getSize().height + 1));
		mp.setBackground(new Color(51, 51, 51));
		mp.removeAll();
		
		// drop the resize listener left by a previous canvas
		if(mp.getComponentListeners().length > 0)
			mp.removeComponentListener(mp.getComponentListeners()[0]);
		
		mp.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent evt) {
				Dimension dim = evt.getComponent().getSize();
				// Reads the static field, so the newest canvas is the one resized, placed one
				// pixel in from the top and left.
				model.setBounds(1, 1, dim.width, dim.height);
		   }
		});
		
		model = this;
		
		this.addGLEventListener(new GLRenderer());
		
		this.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				if(start == null)
					return;
				
				Point pos = e.getPoint();
				// Measured from the press point, not from the previous drag event: a press at
				// (10,10) and a drag to (40,25) give (30,15).
				Point dist = new Point(pos.x - start.x, pos.y - start.y);
				
				GLRenderer.setRotate(dist.x, dist.y);
			}
		});
		
		this.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				int type = e.getButton();
				
				if(type == MouseEvent.BUTTON1) {
					start = e.getPoint();
					
					GLRenderer.startRotate();
				}
			}
		});
		
		this.addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent mwe) {
				// Negative when the wheel turns away from the user and positive toward them,
				// passed on unchanged.
				int inc = mwe.getWheelRotation(); 
				GLRenderer.setScale(inc);
            }
		});
		
		this.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				GLModel.keyPress(e);
			}
		});
		
		// Stops the previous canvas's animator before this canvas gets its own, so only one keeps
		// redrawing.
		if (animator != null) animator.stop();
		animator = new Animator(this);
		animator.start();
	}
}
