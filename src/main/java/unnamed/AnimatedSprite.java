/*
 * A two-state toggle button: while isOn is set it draws its sprite with the on frame and
 * transform, otherwise with the inherited ones, and each press flips the state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class AnimatedSprite extends Button {

    public int onFrame, onTransform;
    public Event toggleMessage;

    public boolean isOn;

    public AnimatedSprite(Sprite s, int d, int trans, int onF, int onT, Event press, Event toggle, boolean isOn) {
        super(s, d, trans);
        this.onFrame = onF;
        this.onTransform = onT;
        this.pressEvent = press;
        this.toggleMessage = toggle;
        this.isOn = isOn;
    }

    public final void paint(Graphics g) {
        if (this.isOn) {
            // Frame and transform are set on every paint because the sprite keeps whatever frame
            // was set last.
            this.sprite.setFrame(this.onFrame);
            this.sprite.setTransform(this.onTransform);
        } else {
            this.sprite.setFrame(frame);
            this.sprite.setTransform(transform);
        }
        this.sprite.setPosition(x, y);
        this.sprite.paint(g);
    }

    public final void firePress() {
        this.isOn = !this.isOn;
        // The event is chosen after the flip: switching on posts toggleMessage, switching off
        // posts the inherited pressEvent.
        GameMain.postEvent(this.isOn ? this.toggleMessage : this.pressEvent);
        repaint();
    }

    public final void dispose() {
        super.dispose();
        this.toggleMessage = null;
    }
}
