/*
 * Wraps a GLSurfaceView whose public methods and touch handlers copy their arguments into final
 * locals and queue a Runnable that calls the matching BasicRenderer method on the GL thread.
 * Queued events run in the order they were queued, so in the activity's onStart, startNative runs
 * before the tips image and attributes queued after it.
 */
package com.fennenia.base;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/**
 * A GLSurfaceView that forwards its events to a BasicRenderer on the GL thread.
 */
public class BasicGLSurfaceView extends GLSurfaceView {

	/* The renderer associated with our GLSurfaceView */
	private BasicRenderer m_renderer;

	/** Constructor. */
	public BasicGLSurfaceView(BaseActivity context) {
		super(context);

		// Create our renderer.
		m_renderer = new BasicRenderer(context);

		// Set up. Use RGBA_8888.
		setEGLConfigChooser(8, 8, 8, 8, 0, 0);
		// The EGL config chooser has to be set before setRenderer, and the render mode can only be
		// set after it; GLSurfaceView rejects either call in the wrong order.
		setRenderer(m_renderer);
		// The translucent format, together with the 8-bit alpha channel chosen above, lets content
		// behind the surface show through where the renderer draws alpha below one.
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setRenderMode(RENDERMODE_CONTINUOUSLY);
	}

	public void changeResolution(final int width, final int height) {
		queueEvent(new Runnable() {
			public void run() {
				m_renderer.changeResolution(width, height);
			}
		});
	}

	public void gotoScene(final int index) {
		queueEvent(new Runnable() {
			public void run() {
				m_renderer.gotoScene(index);
			}
		});
	}

	public void setAttribute(final String name, final String value) {
		queueEvent(new Runnable() {
			public void run() {
				m_renderer.setAttribute(name, value);
			}
		});
	}

	public void setSoundEffectsOn(final boolean enabled) {
		queueEvent(new Runnable() {
			public void run() {
				m_renderer.setSoundEffectsOn(enabled);
			}
		});
	}

	public void setTipsImageName(final String name) {
		queueEvent(new Runnable() {
			public void run() {
				m_renderer.setTipsImageName(name);
			}
		});
	}

	/**
	 * Any events queued before this one run on the GL thread before the native engine starts.
	 */
	public void startNative() {
		queueEvent(new Runnable() {
			public void run() {
				m_renderer.startNative();
			}
		});
	}

	public void stopNative() {
		queueEvent(new Runnable() {
			public void run() {
				m_renderer.stopNative();
			}
		});
	}

	/** Forwards touch events to the renderer. */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Read the coordinates now; the event may be recycled before the GL thread runs.
		final float x = event.getX();
		final float y = event.getY();

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			queueEvent(new Runnable() {
				public void run() {
					m_renderer.processTouchBegin(x, y);
				}
			});
			// Returning true for the down action keeps the gesture's later move and up events
			// coming to this view.
			return true;

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			queueEvent(new Runnable() {
				public void run() {
					m_renderer.processTouchMove(x, y);
				}
			});
			return true;

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			queueEvent(new Runnable() {
				public void run() {
					m_renderer.processTouchEnd(x, y);
				}
			});
			return true;
		}
		// Actions other than these three, such as cancel, are not forwarded to the renderer.
		return false;
	}
}
