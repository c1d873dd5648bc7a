/*
 * Text widget that wraps its text to maxWidth with the current font animation. It sizes itself to
 * the widest line and to the line count times the line height. paint draws each line from one
 * shared anchor x, switching to the second font while highlighted.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Label extends Widget {
	public String text;
	public Vector lines;
	public int maxWidth;
	public int anchor = Graphics.TOP | Graphics.HCENTER;
	public short font = GameMain.fontAnimation;
	public boolean highlighted;

	public Label(String text) {
		// With Integer.MAX_VALUE as the width, lines break only at newlines.
		this(text, Integer.MAX_VALUE);
	}

	public Label(String text, int maxWidth) {
		this.maxWidth = maxWidth;
		setText(text);
	}

	public final void setFont(short font) {
		this.font = font;
		repaint();
	}

	public final void setText(String newText) {
		Animation animation = GameMain.getAnimation(font);
		int i;

		repaint();
		text = newText;
		lines = animation.split(text, maxWidth);
		width = 0;
		// Width is that of the widest wrapped line, and it is zero when every line is empty.
		for (i = 0; i < lines.size(); ++i) {
			width = Math.max(width, animation.stringWidth((String) lines.elementAt(i)));
		}
		height = lines.size() * animation.getLineHeight();
		repaint();
	}

	public final void paint(Graphics g) {
		Animation animation = GameMain.getAnimation(highlighted ? GameMain.font2Animation : font);
		// When centred, tx is the label's middle, because drawString subtracts half of each line's
		// width; for example, x 10 and width 80 give tx 50, so a 24-pixel line starts at 38.
		int tx = ((anchor & Graphics.HCENTER) != 0) ? x + width / 2 : x;
		int i;

		// each line is anchored on its own
		for (i = 0; i < lines.size(); ++i) {
			animation.drawString((String) lines.elementAt(i), tx, y + i * animation.getLineHeight(), anchor, g);
		}
	}
}
