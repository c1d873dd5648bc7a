/*
 * Shows one frame of a Sprite as a widget and, while its state is nonzero, rocks it to and fro
 * along one axis on each update. update and setState share step: update moves the button by the
 * change in offset(), and setState uses the current offset to put it back at rest before a new
 * motion starts. paint sets frame, transform and position on the sprite each time before drawing
 * it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class Button extends Widget {
	public Sprite sprite;
	public int frame;
	public int transform;
	public byte state;
	public int step;

	public Button(Sprite sprite, int frame) {
		this(sprite, frame, Sprite.TRANS_NONE);
	}

	public Button(Sprite sprite, int frame, int transform) {
		this.sprite = sprite;
		this.frame = frame;
		this.transform = transform;
		sprite.setFrame(frame);
		sprite.setTransform(transform);
		// Read after setFrame and setTransform, so the size is that of the transformed frame.
		width = sprite.getWidth();
		height = sprite.getHeight();
	}

	/**
	 * 0 stands still; 1, 2 and 3 nudge the button left, right or down.
	 */
	public final void setState(byte newState) {
		// back to the resting place before the new nudge starts
		int d = offset();
		// Example: state 1 at step 2 has moved left by 2, so x + 2 puts it back.
		setPosition(x + ((state == 1) ? d : (state == 2) ? -d : 0), y - ((state == 3) ? d : 0));
		step = 0;
		state = newState;
	}

	private int offset() {
		// Steps 0 to 5 give offsets 0, 1, 2, 3, 2, 1.
		return (step <= 3) ? step : 6 - step;
	}

	public void update() {
		int d;

		if (state == 0) {
			return;
		}

		// to and fro by 0, 1, 2, 3, 2, 1 pixels
		d = offset();
		step = (step + 1) % 6;
		// Example: step 3 to 4 gives 2 - 3 = -1, so the button moves one pixel back; over six
		// steps the moves sum to zero.
		d = offset() - d;
		setPosition(x + ((state == 1) ? -d : (state == 2) ? d : 0), y + ((state == 3) ? d : 0));
	}

	public void paint(Graphics g) {
		sprite.setFrame(frame);
		sprite.setTransform(transform);
		sprite.setPosition(x, y);
		sprite.paint(g);
	}

	public void dispose() {
		super.dispose();
		sprite = null;
	}
}
