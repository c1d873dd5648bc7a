/*
 * Full-screen placeholder sized to resizedWidth_ by resizedHeight_ that paints a box with
 * localized string 120 centered. Any message reinserts it on stage_; taps are swallowed and ticks
 * do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SplashScreen extends Widget {
	public ColorBox frame;
	public Label message;

	public SplashScreen() {
		width  = GameMain.resizedWidth_;
		height = GameMain.resizedHeight_;

		frame = new ColorBox(0, 0, width, height, 0x00000000);

		message = new Label(LocalizedStrings.getString(120), width);
		message.setPosition(
			width / 2 - message.width / 2,
			height / 2 - message.height / 2
		);
	}

	public final void paint(Graphics graphics) {
		frame.paint(graphics);
		message.paint(graphics);
	}

	public final void onTick() {}

	public final void onMessage(Event event) {
		GameMain.stage_.reinsertWidget(this);
	}

	public final boolean onPointer(int px, int py) {
		return true;
	}
}
