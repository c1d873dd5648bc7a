/*
 * Shows one entry at a time from a list of word-wrapped texts, inside a border built from separate
 * ImageWidgets. Arrow buttons step between entries and between pages of the current entry. addItem
 * wraps text to the list width and stores it with a script object; fireLeft and fireRight change
 * the selected entry, and fireUp and fireDown move scrollOffset a page at a time, each then
 * refreshing the arrows. onAttach puts the pieces on GameMain.stage_ and lays them out; since
 * updateArrowStates reads the selected entry, at least one item must exist by then.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ItemList extends Widget
{

    /**
     * scrollOffset is the index of the first shown line of the selected entry. It starts at 0, is
     * reset to 0, and moves in steps of rowsVisible, so it stays a multiple of rowsVisible.
     */
    public int align, scrollOffset;
    public int textColor = 0x62d0e4;
    public int rowsVisible, selectedIndex = 0;
    public Button leftArrow, rightArrow;
    public Button upArrow, downArrow;
    /**
     * Each element is an Object[2]: first the wrapped lines as a Vector of String, then the script
     * passed to addItem. That script must be an EventScript or null, because updateArrowStates
     * casts it.
     */
    public Vector items;
    public ImageWidget topLeftFrame, topRightFrame, bottomLeftFrame, bottomRightFrame;
    public ImageWidget leftEdge, rightEdge, topEdge, bottomEdge;
    public ImageWidget selectionMarker;
    public ImageWidget background;
    public Rect clipRect;
    public Button scrollHint;



    public ItemList(int x, int y, int width, int height, int align)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.align = align;
        this.clipRect = new Rect();
        this.items = new Vector();
        // Counts whole lines only; for example, height 100 with a 12-pixel line height gives 8
        // rows, and the remaining 4 pixels stay blank.
        this.rowsVisible = height / GameMain.getAnimation(GameMain.fontAnimation).getLineHeight();

        Sprite frames = GameMain.createSprite(GameMain.scrollBorderSprite);

        // Corners use frame 0, rotated with the standard Sprite transform values: 0 is none, 5 is
        // 90, 3 is 180 and 6 is 270 degrees. The edges use frame 1 the same way and are sized to
        // span the list, and frame 2 is the background.
        this.topLeftFrame = new ImageWidget(frames, 0, 0);
        this.topRightFrame = new ImageWidget(frames, 0, 5);
        this.bottomRightFrame = new ImageWidget(frames, 0, 3);
        this.bottomLeftFrame = new ImageWidget(frames, 0, 6);

        this.topEdge = new ImageWidget(frames, 1, 0, width, frames.getHeight());
        this.bottomEdge = new ImageWidget(frames, 1, 3, width, frames.getHeight());

        this.leftEdge = new ImageWidget(frames, 1, 6, frames.getWidth(), height);
        this.rightEdge = new ImageWidget(frames, 1, 5, frames.getWidth(), height);

        this.background = new ImageWidget(frames, 2, 0, width, height);
        this.selectionMarker = new ImageWidget(GameMain.createSprite(GameMain.scrollBorderCloudImage), 0, 0);

        this.leftArrow = new Button(GameMain.createSprite(GameMain.scrollButtonsSprite), 0);
        this.rightArrow = new Button(GameMain.createSprite(GameMain.scrollButtonsSprite), 0, 2);
        this.upArrow = new Button(GameMain.createSprite(GameMain.scrollButtonsSprite), 0, 5);
        this.downArrow = new Button(GameMain.createSprite(GameMain.scrollButtonsSprite), 0, 7);

        this.scrollHint = new Button(GameMain.createSprite(GameMain.press5Image), 0);
        this.scrollHint.setState((byte) 3);

        // Each arrow gets one code for tapEvent and another for altEvent; this class only stores
        // them.
        this.leftArrow.tapEvent = new Event((short) 5);
        this.rightArrow.tapEvent = new Event((short) 6);
        this.upArrow.tapEvent = new Event((short) 3);
        this.downArrow.tapEvent = new Event((short) 4);
        this.leftArrow.altEvent = new Event((short) 12);
        this.rightArrow.altEvent = new Event((short) 13);
        this.upArrow.altEvent = new Event((short) 10);
        this.downArrow.altEvent = new Event((short) 11);
    }



    public final void addItem(String content, Object script)
    {
        Animation font = GameMain.getAnimation(GameMain.fontAnimation);
        Vector split = font.split(content, this.width);
        Object[] data = new Object[2];
        data[0] = split;
        data[1] = script;
        this.items.addElement(data);
    }



    public final int getItemCount()
    {
        return this.items.size();
    }



    public final Object getSelectedData()
    {
        Object[] data = (Object[]) this.items.elementAt(this.selectedIndex);
        return data[1];
    }



    public final void fireLeft()
    {
        // Moving to another entry starts it at its first line and takes the scroll hint off the
        // stage. updateArrowStates adds the hint back once the last page of the new entry is
        // showing.
        if (this.selectedIndex > 0)
        {
            --this.selectedIndex;
            this.scrollOffset = 0;
            GameMain.stage_.removeWidget(this.scrollHint);
        }

        this.repaint();
        this.updateArrowStates();
    }



    public final void fireRight()
    {
        if (this.selectedIndex < (this.items.size() - 1))
        {
            ++this.selectedIndex;
            this.scrollOffset = 0;
            GameMain.stage_.removeWidget(this.scrollHint);
        }

        this.repaint();
        this.updateArrowStates();
    }



    public final void fireDown()
    {
        Object[] data = (Object[]) this.items.elementAt(this.selectedIndex);
        Vector split = (Vector) data[0];

        // Advances only while lines remain past the current page. For example, 20 lines with 8
        // rows go from offset 0 to 8 to 16; then 16 + 8 = 24 is not below 20, so the offset stays
        // at 16.
        if ((this.scrollOffset + this.rowsVisible) < split.size())
        {
            this.scrollOffset += this.rowsVisible;
        }

        this.repaint();
        this.updateArrowStates();
    }



    public final void fireUp()
    {
        if (this.scrollOffset > 0)
        {
            // Because the offset is a multiple of rowsVisible, subtracting one page from a
            // positive offset stops exactly at zero.
            this.scrollOffset -= this.rowsVisible;
        }

        this.repaint();
        this.updateArrowStates();
    }



    public final void setPosition(int x, int y)
    {
        super.setPosition(x, y);
        // The border pieces, arrows and hint are placed relative to the list, so they are
        // repositioned whenever it moves.
        this.layoutChildren();
    }



    public final void onAttach()
    {
        // replaceWidget receives this list and its background before the other pieces are added in
        // this order. Layout and arrow states follow, so the new widgets start in place.
        GameMain.stage_.replaceWidget(this, this.background);
        GameMain.stage_.addWidget(this.topLeftFrame);
        GameMain.stage_.addWidget(this.topRightFrame);
        GameMain.stage_.addWidget(this.bottomLeftFrame);
        GameMain.stage_.addWidget(this.bottomRightFrame);
        GameMain.stage_.addWidget(this.leftEdge);
        GameMain.stage_.addWidget(this.rightEdge);
        GameMain.stage_.addWidget(this.topEdge);
        GameMain.stage_.addWidget(this.bottomEdge);
        GameMain.stage_.addWidget(this.selectionMarker);
        GameMain.stage_.addWidget(this.leftArrow);
        GameMain.stage_.addWidget(this.rightArrow);
        GameMain.stage_.addWidget(this.upArrow);
        GameMain.stage_.addWidget(this.downArrow);

        this.layoutChildren();
        this.updateArrowStates();
    }



    public final void onDetach()
    {
        GameMain.stage_.removeWidget(this.background);
        GameMain.stage_.removeWidget(this.topLeftFrame);
        GameMain.stage_.removeWidget(this.topRightFrame);
        GameMain.stage_.removeWidget(this.bottomLeftFrame);
        GameMain.stage_.removeWidget(this.bottomRightFrame);
        GameMain.stage_.removeWidget(this.leftEdge);
        GameMain.stage_.removeWidget(this.rightEdge);
        GameMain.stage_.removeWidget(this.topEdge);
        GameMain.stage_.removeWidget(this.bottomEdge);
        GameMain.stage_.removeWidget(this.selectionMarker);
        GameMain.stage_.removeWidget(this.leftArrow);
        GameMain.stage_.removeWidget(this.rightArrow);
        GameMain.stage_.removeWidget(this.upArrow);
        GameMain.stage_.removeWidget(this.downArrow);
        // The scroll hint is removed as well, since updateArrowStates may have added it.
        GameMain.stage_.removeWidget(this.scrollHint);
    }



    private void layoutChildren()
    {
        // Arrows sit one pixel outside the list, centred on the other axis; for example, x 20 and
        // width 100 put the right arrow at x 121.
        this.leftArrow.setPosition(
                this.x - this.leftArrow.width - 1,
                this.y + this.height / 2 - this.leftArrow.height / 2);
        this.rightArrow.setPosition(
                this.x + this.width + 1,
                this.y + this.height / 2 - this.rightArrow.height / 2);
        this.upArrow.setPosition(
                this.x + this.width / 2 - this.leftArrow.width / 2,
                this.y - this.leftArrow.height - 1);
        this.downArrow.setPosition(
                this.x + this.width / 2 - this.downArrow.width / 2,
                this.y + this.height + 1);

        // Corner pieces sit diagonally outside each corner, edges run just outside each side, and
        // the background covers the list area itself.
        this.topLeftFrame.setPosition(
                this.x - this.topLeftFrame.width,
                this.y - this.topLeftFrame.height);
        this.topRightFrame.setPosition(
                this.x + this.width,
                this.y - this.topRightFrame.height);
        this.bottomLeftFrame.setPosition(
                this.x - this.bottomLeftFrame.width,
                this.y + this.height);
        this.bottomRightFrame.setPosition(
                this.x + this.width,
                this.y + this.height);

        this.topEdge.setPosition(
                this.x,
                this.y - this.topEdge.height);
        this.bottomEdge.setPosition(
                this.x,
                this.y + this.height);
        this.leftEdge.setPosition(
                this.x - this.leftEdge.width,
                this.y);
        this.rightEdge.setPosition(
                this.x + this.width,
                this.y);

        this.background.setPosition(this.x, this.y);
        // Lines up the right edge of the hint with the right edge of the list, just below its
        // bottom.
        this.scrollHint.setPosition(this.x + this.width - this.scrollHint.width, this.y + this.height);
    }



    private void updateArrowStates()
    {
        this.leftArrow.setVisible((this.selectedIndex > 0));
        this.rightArrow.setVisible((this.selectedIndex < (this.items.size() - 1)));

        Object[] data = (Object[]) this.items.elementAt(this.selectedIndex);
        Vector split = (Vector) data[0];
        EventScript script = (EventScript) data[1];

        this.upArrow.setVisible((this.scrollOffset > 0));
        this.downArrow.setVisible((this.scrollOffset + this.rowsVisible) < split.size());

        // The marker depends on the entry's script. No script, or target -1, hides it. The player
        // tag shows it unflipped near the bottom-left. The narrator tag hides it. Any other tag
        // shows it with transform 1 (TRANS_MIRROR_ROT180, a vertical flip) beside the top-right
        // corner.
        if (script != null)
        {
            if (script.target == -1)
            {
                this.selectionMarker.setVisible(false);
            }
            else
            {
                // script.target indexes GameMain.tagTable_, and the tag found there is compared by
                // reference with the player and narrator tags.
                Tag character = (Tag) GameMain.tagTable_.elementAt(script.target);

                if (character == GameMain.playerTag_)
                {
                    this.selectionMarker.setFrameAndTransform(0, 0);
                    // Placed relative to the bottom-left frame, so layoutChildren must already
                    // have run. The marker's top sits 3 pixels above the bottom of that frame.
                    this.selectionMarker.setPosition(this.x + 3, this.bottomLeftFrame.y + this.bottomLeftFrame.height - 3);
                    this.selectionMarker.setVisible(true);
                }
                else
                {
                    if (character != GameMain.narratorTag_)
                    {
                        this.selectionMarker.setFrameAndTransform(0, 1);
                        this.selectionMarker.setPosition(this.topRightFrame.x - this.selectionMarker.width, this.topRightFrame.y - this.selectionMarker.height + 3);
                        this.selectionMarker.setVisible(true);
                    }
                    else
                    {
                        this.selectionMarker.setVisible(false);
                    }
                }
            }
        }
        else
        {
            this.selectionMarker.setVisible(false);
        }

        // On the last page of the entry the scroll hint is added; for example, 20 lines with 8
        // rows at offset 16.
        if ((this.scrollOffset + this.rowsVisible) >= split.size())
        {
            GameMain.stage_.addWidget(this.scrollHint);
        }
    }



    public final void paint(Graphics g)
    {
        // An empty list draws nothing and returns before it reads the selected entry.
        if (this.items.size() == 0)
        {
            return;
        }

        Animation font = GameMain.getAnimation(GameMain.fontAnimation);

        Object[] data = (Object[]) this.items.elementAt(this.selectedIndex);
        Vector split = (Vector) data[0];

        int start = this.scrollOffset;
        int end = start + this.rowsVisible;

        if (end > split.size())
        {
            end = split.size();
        }

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        int tx = this.x;
        int ty = this.y;
        int h = font.getLineHeight();
        int attrib = 0;

        // tx is the anchor point for the chosen alignment. Any other align value leaves tx at x
        // and attrib at 0.
        if (this.align == Graphics.LEFT)
        {
            tx = this.x;
            attrib = Graphics.TOP | Graphics.LEFT;
        }
        else if (this.align == Graphics.RIGHT)
        {
            tx = this.x + this.width;
            attrib = Graphics.TOP | Graphics.RIGHT;
        }
        else if (this.align == Graphics.HCENTER)
        {
            tx = this.x + this.width / 2;
            attrib = Graphics.TOP | Graphics.HCENTER;
        }

        this.clipRect.x = this.x;
        this.clipRect.width = this.width;
        this.clipRect.height = h;

        for (int i = start; i < end; ++i)
        {
            this.clipRect.y = ty;

            // Rows outside the caller's clip are skipped. Each drawn row is clipped to its own
            // line height so glyphs stay within the row, and the outer clip is restored afterwards
            // because Graphics.clipRect can only shrink the clip.
            if (this.clipRect.overlaps(clipX, clipY, clipW, clipH))
            {
                g.clipRect(
                        this.clipRect.x,
                        this.clipRect.y,
                        this.clipRect.width,
                        this.clipRect.height);

                String item = (String) split.elementAt(i);
                g.setColor(this.textColor);
                font.drawString(item, tx, ty, attrib, g);
                g.setClip(clipX, clipY, clipW, clipH);
            }

            ty += h;
        }

        g.setClip(clipX, clipY, clipW, clipH);
    }



    public final void dispose()
    {
        // Drops references only; taking the pieces off the stage is done in onDetach.
        this.items = null;
        this.leftArrow = null;
        this.rightArrow = null;
        this.topLeftFrame = null;
        this.topRightFrame = null;
        this.bottomLeftFrame = null;
        this.bottomRightFrame = null;
        this.leftEdge = null;
        this.rightEdge = null;
        this.topEdge = null;
        this.bottomEdge = null;
        this.background = null;
    }

} // ItemList
