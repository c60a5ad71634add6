// Stand-in for the JOGL 1.1 type of this name, whose native libraries no machine here has: a
// daemon thread that asks its drawable to display about sixty times a second, until stopped. Each
// display runs on the event thread, where the views change what is drawn.
package com.sun.opengl.util;

import javax.media.opengl.GLAutoDrawable;

public class Animator {

	private final GLAutoDrawable drawable;
	private Thread thread;

	public Animator(GLAutoDrawable drawable) {
		this.drawable = drawable;
	}

	public void start() {
		thread = new Thread() {
			public void run() {
				try {
					while (true) {
						java.awt.EventQueue.invokeAndWait(new Runnable() {
							public void run() {
								drawable.display();
							}
						});
						// The JOGL Animator runs as fast as it can; this one pauses 16 ms.
						Thread.sleep(16);
					}
				} catch (InterruptedException e) {
				} catch (java.lang.reflect.InvocationTargetException e) {
					e.getCause().printStackTrace();
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/** Ends the thread, which displays the drawable no more. */
	public void stop() {
		thread.interrupt();
	}
}
