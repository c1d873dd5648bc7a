/*
 * A vertical menu of rows, each pairing a button with a label, with a highlight cursor and an
 * optional framed backdrop. Items are added first, which grows the menu's width and height.
 * setPosition or attaching then lays the rows out top to bottom and reapplies the selection. The
 * selected row is stored in GameMain's cache under a key built from menuId, so a menu rebuilt with
 * the same id opens on the same row. Key navigation wraps around at both ends, and a press fires
 * the selected row's button.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class MenuWidget extends Widget {

    public byte menuId;
    /**
     * Each element is an Object[2] with the row's Button at index 0 and its Label at index 1.
     */
    public Vector items;
    /**
     * Restored from the cache in the constructor, so it can exceed the current item count until
     * selectItem clamps it.
     */
    public int selectedIndex;
    public Button cursor;
    public ImageWidget topEdge, bottomEdge, background;

    public MenuWidget(byte menuId) {
        this.menuId = menuId;
        Byte state;
        if ((state = (Byte) GameMain.cache_.get("menu." + menuId + ".index")) != null) {
            this.selectedIndex = state.byteValue();
        }
        this.items = new Vector(10);
        this.cursor = new Button(GameMain.createSprite(GameMain.menuIconHighlightImage), 0);
    }

    /**
     * Call before positioning. Width grows to cursor width plus 2 plus the widest label, and
     * height grows by the taller of button and label plus 6 per row; rows 20 and 16 tall give a
     * height of 48.
     */
    public final void addItem(Label label, Button button, Event evt) {
        Object[] pair = new Object[2];
        if (evt != null) {
            label.pressEvent = evt;
            button.pressEvent = evt;
        }
        pair[0] = button; 
        pair[1] = label;
        this.items.addElement(pair);
        label.anchor = Graphics.TOP | Graphics.LEFT;
        int totalW = (this.cursor.width + 2) + label.width;
        if (totalW > this.width) this.width = totalW;
        this.height += Math.max(button.height, label.height);
        this.height += 6;
        // Taps are not handled directly: each one wraps an Event 16 naming the tapped widget,
        // together with this menu, in an Event 43, and onMessage later matches that widget to its
        // row.
        button.tapEvent = new Event((short) 43, new Object[]{this, new Event((short) 16, button)});
        label.tapEvent = new Event((short) 43, new Object[]{this, new Event((short) 16, label)});
    }

    public final void setPosition(int x, int y) {
        this.x = x; this.y = y;
        layoutItems();
    }

    public final void setVisible(boolean visible) {
        super.setVisible(visible);
        this.cursor.setVisible(visible);
        for (int i = 0; i < this.items.size(); i++) {
            Object[] pair;
            Button btn = (Button) (pair = (Object[]) this.items.elementAt(i))[0];
            Label lbl = (Label) pair[1];
            btn.setVisible(visible);
            lbl.setVisible(visible);
        }
        if (this.topEdge != null) this.topEdge.setVisible(visible);
        if (this.bottomEdge != null) this.bottomEdge.setVisible(visible);
        if (this.background != null) this.background.setVisible(visible);
    }

    /**
     * Reads this.height, so it belongs after every addItem call; the strip starts 5 pixels above
     * the rows, with one edge just above it and one just below.
     */
    public final void layoutButtons(boolean scrollable) {
        if (scrollable) {
            Sprite s = GameMain.createSprite(GameMain.scrollBorderSprite);
            this.background = new ImageWidget(s, 2, 0, GameMain.screenWidth_, this.height + 5);
            this.background.setPosition(0, this.y - 5);
            this.topEdge = new ImageWidget(s, 1, 0, GameMain.screenWidth_, s.getHeight());
            this.topEdge.setPosition(0, this.background.y - this.topEdge.height);
            this.bottomEdge = new ImageWidget(s, 1, 3, GameMain.screenWidth_, s.getHeight());
            this.bottomEdge.setPosition(0, this.background.y + this.background.height);
        }
    }

    public final void onAttach() {
        // addWidget skips nulls, so a menu built without layoutButtons attaches no backdrop. The
        // backdrop goes in first so it paints beneath, and the rows come after the cursor, so they
        // paint over it and are found first by pointer scans.
        GameMain.stage_.addWidget(this.background);
        GameMain.stage_.addWidget(this.topEdge);
        GameMain.stage_.addWidget(this.bottomEdge);
        GameMain.stage_.addWidget(this.cursor);
        for (int i = 0; i < this.items.size(); i++) {
            Object[] pair;
            Button btn = (Button) (pair = (Object[]) this.items.elementAt(i))[0];
            Label lbl = (Label) pair[1];
            GameMain.stage_.addWidget(btn);
            GameMain.stage_.addWidget(lbl);
        }
        layoutItems();
    }

    public final void onDetach() {
        GameMain.stage_.removeWidget(this.background);
        GameMain.stage_.removeWidget(this.topEdge);
        GameMain.stage_.removeWidget(this.bottomEdge);
        GameMain.stage_.removeWidget(this.cursor);
        for (int i = 0; i < this.items.size(); i++) {
            Object[] pair;
            Button btn = (Button) (pair = (Object[]) this.items.elementAt(i))[0];
            Label lbl = (Label) pair[1];
            GameMain.stage_.removeWidget(btn);
            GameMain.stage_.removeWidget(lbl);
        }
    }

    private void selectItem(int idx) {
        // Both indices are clamped to the last row: a cached index of 7 with 3 rows becomes 2.
        if (this.selectedIndex > this.items.size() - 1) this.selectedIndex = this.items.size() - 1;
        if (idx > this.items.size() - 1) idx = this.items.size() - 1;
        Object[] prev;
        ((Label) (prev = (Object[]) this.items.elementAt(this.selectedIndex))[1]).setFont(GameMain.fontAnimation);
        Object[] newItem;
        ((Label) (newItem = (Object[]) this.items.elementAt(idx))[1]).setFont(GameMain.font2Animation);
        Button newBtn = (Button) newItem[0];
        // The cursor is centred on the button: a 24-wide button at x 10 with a 30-wide cursor puts
        // the cursor at x 7.
        this.cursor.setPosition(newBtn.x + newBtn.width / 2 - this.cursor.width / 2, newBtn.y + newBtn.height / 2 - this.cursor.height / 2);
        this.selectedIndex = idx;
        GameMain.cache_.put("menu." + this.menuId + ".index", new Byte((byte) this.selectedIndex));
    }

    /**
     * Needs at least one item, since selectItem reads the selected row from the Vector.
     */
    private void layoutItems() {
        this.items.elementAt(0);
        int curY = this.y;
        int labelX = this.x + this.cursor.width + 2;
        for (int i = 0; i < this.items.size(); i++) {
            Object[] pair;
            Button btn = (Button) (pair = (Object[]) this.items.elementAt(i))[0];
            Label lbl = (Label) pair[1];
            int rowH = 0;
            // the smaller of button and label is centred vertically on the larger one
            if (btn.height >= lbl.height) {
                btn.setPosition(this.x, curY);
                // A 20-pixel button with a 12-pixel label places the label 4 pixels lower (10 -
                // 6).
                lbl.setPosition(labelX, curY + (btn.height / 2 - lbl.height / 2));
                rowH = btn.height;
            } else {
                btn.setPosition(this.x, curY + (lbl.height / 2 - btn.height / 2));
                lbl.setPosition(labelX, curY);
                rowH = lbl.height;
            }
            curY += rowH;
            // The 6-pixel gap matches the one added per row in addItem, so the rows fill exactly
            // the menu height.
            curY += 6;
        }
        if (this.background != null) {
            this.background.setPosition(0, this.y - 5);
            this.topEdge.setPosition(0, this.background.y - this.topEdge.height);
            this.bottomEdge.setPosition(0, this.background.y + this.background.height);
        }
        selectItem(this.selectedIndex);
    }

    public final void fireUp() {
        int idx = this.selectedIndex - 1;
        // Wraps around: up from row 0 selects the last row, and fireDown goes from the last row
        // back to 0.
        if (idx < 0) idx = this.items.size() - 1;
        selectItem(idx);
    }

    public final void fireDown() {
        int idx = this.selectedIndex + 1;
        if (idx > this.items.size() - 1) idx = 0;
        selectItem(idx);
    }

    public final void fireAction() {
        firePress();
    }

    public final void firePress() {
        super.firePress();
        ((Button) ((Object[]) this.items.elementAt(this.selectedIndex))[0]).firePress();
    }

    public final void onMessage(Event msg) {
        switch (msg.code) {
            case 16:
                Widget w = (Widget) msg.payload;
                for (int i = 0; i < this.items.size(); i++) {
                    Object[] pair;
                    // A tap on either the button or the label of a row selects that row and fires
                    // its button; unmatched widgets and other message codes are ignored.
                    if (w == (pair = (Object[]) this.items.elementAt(i))[0] || w == pair[1]) {
                        selectItem(i);
                        ((Widget) pair[0]).firePress();
                        return;
                    }
                }
                break;
        }
    }

    public final void dispose() {
        this.items = null;
    }
}
