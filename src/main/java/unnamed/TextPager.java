/*
 * Splits one text into lines that fit the width at construction and shows it a page at a time. It
 * uses the same kind of border as ItemList, with previous and next arrows and an optional page
 * counter label. fireLeft and fireRight keep pageIndex between 0 and pageCount - 1 and refresh the
 * arrows and the label. onAttach puts the pieces on GameMain.stage_ and lays them out, and
 * onDetach removes them. fitToItems turns the pager into a single page as tall as the whole text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class TextPager extends Widget
{

    /**
     * contentHeight is the height of all lines together. linesPerPage and pageCount come from
     * height at construction until fitToItems overrides them.
     */
    public int alignment, contentHeight;
    public int textColor = 0x62d0e4;
    public int linesPerPage, pageIndex = 0, pageCount;
    public Button prevArrow, nextArrow;
    public Vector items;
    public ImageWidget topLeftFrame, topRightFrame, bottomLeftFrame, bottomRightFrame;
    public ImageWidget leftEdge, rightEdge, topEdge, bottomEdge;
    public Label pageLabel;
    public Rect clipRect;
    /**
     * Index passed to LocalizedStrings.getString for the label prefix; -1 means no page label is
     * created.
     */
    public short labelIndex = -1;
    public ImageWidget background;



    public TextPager(int x, int y, int width, int height, String content, int align, int labelIndex)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.alignment = align;
        this.clipRect = new Rect();

        Animation font = GameMain.getAnimation(GameMain.fontAnimation);
        Sprite frames = GameMain.createSprite(GameMain.scrollBorderSprite);
        this.items = font.split(content, width);
        this.contentHeight = this.items.size() * font.getLineHeight();
        // height must be at least one line height; otherwise linesPerPage is 0 and the next line
        // throws ArithmeticException.
        this.linesPerPage = height / font.getLineHeight();
        this.pageCount = this.items.size() / this.linesPerPage;

        // Rounds the page count up; for example, 20 lines at 8 per page give 2 full pages plus one
        // partial page, 3 in all.
        if ((this.items.size() % this.linesPerPage) != 0)
        {
            ++this.pageCount;
        }

        // Same frame and transform choices as in ItemList: frame 0 corners and frame 1 edges
        // rotated by the Sprite transforms 0, 5, 3 and 6, and frame 2 as the background.
        this.topLeftFrame = new ImageWidget(frames, 0, 0);
        this.topRightFrame = new ImageWidget(frames, 0, 5);
        this.bottomRightFrame = new ImageWidget(frames, 0, 3);
        this.bottomLeftFrame = new ImageWidget(frames, 0, 6);

        this.topEdge = new ImageWidget(frames, 1, 0, width, frames.getHeight());
        this.bottomEdge = new ImageWidget(frames, 1, 3, width, frames.getHeight());

        this.leftEdge = new ImageWidget(frames, 1, 6, frames.getWidth(), height);
        this.rightEdge = new ImageWidget(frames, 1, 5, frames.getWidth(), height);

        this.background = new ImageWidget(frames, 2, 0, width, height);

        this.prevArrow = new Button(GameMain.createSprite(GameMain.scrollButtonsSprite), 0);
        this.nextArrow = new Button(GameMain.createSprite(GameMain.scrollButtonsSprite), 0, 2);

        this.prevArrow.setState((byte) 1);
        this.nextArrow.setState((byte) 2);

        if (labelIndex >= 0)
        {
            this.labelIndex = (short) labelIndex;
            // The label text is the localized prefix, a space, and the page as current/total; for
            // example, page index 1 of 3 shows 2/3.
            this.pageLabel = new Label(LocalizedStrings.getString(this.labelIndex) + " " + (this.pageIndex + 1) + "/" + this.pageCount);
        }

        this.prevArrow.tapEvent = new Event((short) 5);
        this.nextArrow.tapEvent = new Event((short) 6);
        this.prevArrow.altEvent = new Event((short) 12);
        this.nextArrow.altEvent = new Event((short) 13);
    }



    public final void fitToItems()
    {
        // All lines fit on one page. The edges and background are resized, but the border and
        // label positions change only when layoutChildren next runs from setPosition or onAttach.
        this.height = this.contentHeight;
        this.linesPerPage = this.items.size();
        this.leftEdge.setHeight(this.height);
        this.rightEdge.setHeight(this.height);
        this.background.setHeight(this.height);

        this.pageCount = 1;
    }



    public final void fireLeft()
    {
        // The index is clamped at both ends; repaint and the refreshes still run when it does not
        // move.
        if (this.pageIndex > 0)
        {
            --this.pageIndex;
        }

        this.repaint();
        this.updateArrowStates();
        this.updatePageLabel();
    }



    public final void fireRight()
    {
        if (this.pageIndex < (this.pageCount - 1))
        {
            ++this.pageIndex;
        }

        this.repaint();
        this.updateArrowStates();
        this.updatePageLabel();
    }



    private void updatePageLabel()
    {
        if (this.pageLabel != null)
        {
            this.pageLabel.setText(LocalizedStrings.getString(this.labelIndex) + " " + (this.pageIndex + 1) + "/" + this.pageCount);
            // Recentred after setText using the label's current width, 2 pixels above the top
            // edge.
            this.pageLabel.setPosition(
                    this.x + this.width / 2 - this.pageLabel.width / 2,
                    this.y - this.topEdge.height - this.pageLabel.height - 2);
        }
    }



    public final void setPosition(int x, int y)
    {
        super.setPosition(x, y);
        this.layoutChildren();
    }



    public final void onAttach()
    {
        GameMain.stage_.replaceWidget(this, this.background);
        GameMain.stage_.addWidget(this.topLeftFrame);
        GameMain.stage_.addWidget(this.topRightFrame);
        GameMain.stage_.addWidget(this.bottomLeftFrame);
        GameMain.stage_.addWidget(this.bottomRightFrame);
        GameMain.stage_.addWidget(this.leftEdge);
        GameMain.stage_.addWidget(this.rightEdge);
        GameMain.stage_.addWidget(this.topEdge);
        GameMain.stage_.addWidget(this.bottomEdge);
        GameMain.stage_.addWidget(this.prevArrow);
        GameMain.stage_.addWidget(this.nextArrow);

        // The label exists only when a non-negative labelIndex was given to the constructor.
        if (this.pageLabel != null)
        {
            GameMain.stage_.addWidget(this.pageLabel);
        }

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
        GameMain.stage_.removeWidget(this.prevArrow);
        GameMain.stage_.removeWidget(this.nextArrow);

        if (this.pageLabel != null)
        {
            GameMain.stage_.removeWidget(this.pageLabel);
        }
    }



    private void layoutChildren()
    {
        // Arrows sit one pixel outside the left and right sides, centred vertically; for example,
        // y 40 and height 60 put a 10-pixel arrow at y 65.
        this.prevArrow.setPosition(
                this.x - this.prevArrow.width - 1,
                this.y + this.height / 2 - this.prevArrow.height / 2);
        this.nextArrow.setPosition(
                this.x + this.width + 1,
                this.y + this.height / 2 - this.nextArrow.height / 2);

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

        if (this.pageLabel != null)
        {
            this.pageLabel.setPosition(
                    this.x + this.width / 2 - this.pageLabel.width / 2,
                    this.y - this.topEdge.height - this.pageLabel.height - 2);
        }
    }



    private void updateArrowStates()
    {
        this.prevArrow.setVisible((this.pageIndex > 0));
        // With a pageCount of 1 or 0, neither arrow shows.
        this.nextArrow.setVisible((this.pageIndex < (this.pageCount - 1)));
    }



    public final void paint(Graphics g)
    {
        Animation font = GameMain.getAnimation(GameMain.fontAnimation);

        int start = this.pageIndex * this.linesPerPage;
        int end = start + this.linesPerPage;

        if (end > this.items.size())
        {
            end = this.items.size();
        }

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        int tx = this.x;
        int ty = this.y;
        int h = font.getLineHeight();
        int attrib = 0;

        if (this.alignment == Graphics.LEFT)
        {
            tx = this.x;
            attrib = Graphics.TOP | Graphics.LEFT;
        }
        else if (this.alignment == Graphics.RIGHT)
        {
            tx = this.x + this.width;
            attrib = Graphics.TOP | Graphics.RIGHT;
        }
        else if (this.alignment == Graphics.HCENTER)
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

            // Same per-row clipping as ItemList.paint: rows outside the caller's clip are skipped,
            // and each drawn row is limited to its line height before the outer clip is restored.
            if (this.clipRect.overlaps(clipX, clipY, clipW, clipH))
            {
                g.clipRect(
                        this.clipRect.x,
                        this.clipRect.y,
                        this.clipRect.width,
                        this.clipRect.height);

                String item = (String) this.items.elementAt(i);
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
        // Clears references only; taking the pieces off the stage is done in onDetach.
        this.items = null;
        this.prevArrow = this.nextArrow = null;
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

} // TextPager
