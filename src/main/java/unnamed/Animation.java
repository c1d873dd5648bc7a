/*
 * Draws text with a sprite used as a bitmap font whose frames follow the order of GLYPHS. Every
 * glyph is as wide as one sprite frame, so a string's width is simply its length times charWidth.
 * split wraps text into lines that fit a pixel width, and drawString paints one frame per
 * character from an anchor point. reset drops the sprite reference.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Animation {
	// the glyph order of the font images, one frame per character
	public static final String GLYPHS = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNO"
		+ "PQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~"
		+ "\u0104\u0106\u0118\u0141\u0143\u00d3\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u00f3\u015b\u017a\u017c"
		+ "\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430"
		+ "\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f\u0401\u0451"
		+ "\u00a9\u00f1\u010c\u0161";

	public Sprite sprite;
	public int charWidth;
	public int lineHeight;

	public Animation(Sprite sprite) {
		this.sprite = sprite;
		charWidth = sprite.getWidth();
		lineHeight = sprite.getHeight();
	}

	public final int getLineHeight() {
		return lineHeight;
	}

	public final int stringWidth(String text) {
		return text.length() * charWidth;
	}

	public final Vector split(String text, int width) {
		Vector lines = new Vector();
		// Allows at least one character per line, so a width narrower than one glyph still makes
		// progress; for example, width 50 with charWidth 8 gives 6.
		int max = Math.max(1, width / charWidth);
		int start = 0;

		while (true) {
			int end = text.indexOf('\n', start);
			// Each newline-separated paragraph is wrapped on its own, and a trailing newline
			// yields a final empty line.
			String paragraph = text.substring(start, end < 0 ? text.length() : end);

			// wrap at the last space that fits; a longer word is cut
			while (paragraph.length() > max) {
				// The search starts at index max, so a space exactly at max lets all max
				// characters fit and drops the space; no space, or one only at index 0, forces a
				// hard cut.
				int cut = paragraph.lastIndexOf(' ', max);
				if (cut <= 0) {
					lines.addElement(paragraph.substring(0, max));
					paragraph = paragraph.substring(max);
				} else {
					lines.addElement(paragraph.substring(0, cut));
					paragraph = paragraph.substring(cut + 1);
				}
			}
			lines.addElement(paragraph);

			if (end < 0) {
				return lines;
			}
			start = end + 1;
		}
	}

	public final void drawString(String text, int x, int y, int anchor, Graphics g) {
		int glyph;

		if ((anchor & Graphics.HCENTER) != 0) {
			// Centring and right alignment use the whole string's width, so x becomes the left
			// edge of the first glyph.
			x -= stringWidth(text) / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= stringWidth(text);
		}

		for (int i = 0; i < text.length(); ++i) {
			// the space and unknown characters only advance
			if ((glyph = GLYPHS.indexOf(text.charAt(i))) > 0) {
				sprite.setFrame(glyph);
				sprite.setTransform(Sprite.TRANS_NONE);
				sprite.setPosition(x + i * charWidth, y);
				sprite.paint(g);
			}
		}
	}

	public final void reset() {
		sprite = null;
	}
}
