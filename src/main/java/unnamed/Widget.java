/*
 * Base UI element: a rectangle with visibility, an optional parent and three events. Changes to
 * position or visibility mark dirty regions on stage_, clipped through the parent chain. The
 * default key handlers all post pressEvent, while onPointer posts tapEvent; screens override these
 * hooks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Widget {
	public int x;
	public int y;
	public int width;
	public int height;
	public boolean visible = true;
	public Event pressEvent;
	public Widget parent;
	public static Rect scratch = new Rect();
	public Event tapEvent;
	public Event altEvent;

	/**
	 * A visible widget repaints both its old and new rectangles so neither leaves stale pixels; a
	 * hidden one just moves.
	 */
	public void setPosition(int newX, int newY) {
		if (visible) {
			repaint();
			x = newX;
			y = newY;
			repaint();
		} else {
			x = newX;
			y = newY;
		}
	}

	public final void centerOnScreen() {
		setPosition(
			GameMain.centerX_ - width / 2,
			GameMain.centerY_ - height / 2
		);
	}

	public final void centerOn(Widget peer) {
		setPosition(
			peer.centerX() - width / 2,
			peer.centerY() - height / 2
		);
	}

	public final int centerX() {
		return x + width / 2;
	}

	public final int centerY() {
		return y + height / 2;
	}

	public void paint(Graphics g) {}

	public void update() {}

	public void setVisible(boolean visibleState) {
		if (visible != visibleState) {
			visible = visibleState;
			repaint();
		}
	}

	public final void repaint() {
		if (parent == null) {
			GameMain.stage_.addDirtyRegion(x, y, width, height);
			return;
		}

		// clip the dirty area to the parent chain
		scratch.x      = x;
		scratch.y      = y;
		scratch.width  = width;
		scratch.height = height;
		// scratch is one shared static Rect; getBounds narrows it by this parent and then by each
		// ancestor in turn.
		parent.getBounds(scratch);
		GameMain.stage_.addDirtyRegion(scratch.x, scratch.y, scratch.width, scratch.height);
	}

	public final void getBounds(Rect rect) {
		rect.clipTo(x, y, width, height);
		if (parent != null) {
			parent.getBounds(rect);
		}
	}

	public void onMessage(Event event) {
	}

	public void firePress() {
		GameMain.postEvent(pressEvent);
	}

	public void fireAction() {
		GameMain.postEvent(pressEvent);
	}

	public void fireCancel() {
		GameMain.postEvent(pressEvent);
	}

	public void fireUp() {
		GameMain.postEvent(pressEvent);
	}

	public void fireDown() {
		GameMain.postEvent(pressEvent);
	}

	public void fireLeft() {
		GameMain.postEvent(pressEvent);
	}

	public void fireRight() {
		GameMain.postEvent(pressEvent);
	}

	public void onAttach() {
	}

	public void onDetach() {
	}

	public void onTick() {
	}

	public void onReset() {
	}

	public void dispose() {
		pressEvent = null;
		tapEvent   = null;
		altEvent   = null;
		parent     = null;
	}

	/**
	 * tapEvent is posted and consumes the tap; altEvent alone consumes it without posting, leaving
	 * fireAlt to post it; with neither set, the method returns false.
	 */
	public boolean onPointer(int px, int py) {
		if (tapEvent != null) {
			GameMain.postEvent(tapEvent);
			return true;
		} else if (altEvent != null) {
			return true;
		}

		return false;
	}

	public final void fireAlt() {
		GameMain.postEvent(altEvent);
	}
}
