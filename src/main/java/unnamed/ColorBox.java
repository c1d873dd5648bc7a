/*
 * Draws a filled and/or outlined rectangle inside its own bounds, with square or rounded corners.
 * The constructors and setters store the colors, arc size and dimensions, and paint reads them
 * each time it runs. A negative fill or border color turns that part off, so the first constructor
 * gives a fill with no border.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ColorBox extends Widget
{

    /**
     * paint skips a part whose color is negative; any value of zero or more is passed to setColor.
     */
    public int fillColor, borderColor;
    public int arcRadius;



    /**
     * Constructor.
     */
    public ColorBox(int x, int y, int width, int height, int fillColor)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.fillColor = fillColor;
        this.borderColor = -1;
        this.arcRadius = 0;
    }



    /**
     * Constructor.
     */
    public ColorBox(int x, int y, int width, int height, int fillColor, int borderColor)
    {
        this(x, y, width, height, fillColor);
        this.borderColor = borderColor;
    }



    /**
     * Sets border color.
     */
    public final void setBorderColor(int color)
    {
        this.borderColor = color;
        this.repaint();
    }



    /**
     * Sets arc radius.
     */
    public final void setArcRadius(int radius)
    {
        this.arcRadius = radius;
        this.repaint();
    }



    /**
     * Sets width.
     */
    public final void setWidth(int width)
    {
        // repaint runs once with the old width and once with the new one.
        this.repaint();
        this.width = width;
        this.repaint();
    }



    /**
     * Sets height.
     */
    public final void setHeight(int height)
    {
        this.repaint();
        this.height = height;
        this.repaint();
    }



    /**
     * Paints the box.
     */
    public final void paint(Graphics g)
    {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        // Narrows the current clip to the box. The caller's clip, saved above, is restored at the
        // end of paint, so the narrowing lasts only for this call.
        g.clipRect(this.x, this.y, this.width, this.height);

        if (this.arcRadius == 0)
        {
            if (this.fillColor >= 0)
            {
                g.setColor(this.fillColor);
                g.fillRect(this.x, this.y, this.width, this.height);
            }

            if (this.borderColor >= 0)
            {
                g.setColor(this.borderColor);
                // MIDP drawRect covers width+1 by height+1 pixels, so subtracting one keeps the
                // outline inside the box; for example, width 10 outlines columns x to x+9.
                g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
            }
        }
        else
        {
            if (this.fillColor >= 0)
            {
                g.setColor(this.fillColor);
                g.fillRoundRect(this.x, this.y, this.width, this.height, this.arcRadius, this.arcRadius);
            }

            if (this.borderColor >= 0)
            {
                g.setColor(this.borderColor);
                g.drawRoundRect(this.x, this.y, this.width - 1, this.height - 1, this.arcRadius, this.arcRadius);
            }
        }

        g.setClip(clipX, clipY, clipW, clipH);
    }

} // ColorBox
