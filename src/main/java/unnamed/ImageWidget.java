/*
 * Shows either an image or a sprite frame inside a fixed rectangle and clips the drawing to that
 * rectangle. An image is drawn whole, or shifted by an offset so only a window of it shows, or
 * drawn from a pixel copy whose alpha setAlpha has rescaled. A sprite is drawn once, or tiled when
 * its size differs from the widget's. The setters change the frame, transform, height or alpha and
 * then call repaint, and paint applies the stored frame and transform whenever it draws a sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageWidget extends Widget
{

    public Image image;
    public Sprite sprite;
    public int frame;
    public int transform;
    public int alpha = 100;
    public int[] pixels;
    /**
     * When either offset is nonzero, paint draws the image shifted up and left by these amounts,
     * so only the region starting at (offsetX, offsetY) shows through the clip, and the pixel copy
     * is not used.
     */
    public short offsetX, offsetY;



    public ImageWidget(Image image)
    {
        this.image = image;
        this.width = image.getWidth();
        this.height = image.getHeight();
    }



    public ImageWidget(Image image, int width, int height, int offsetX, int offsetY)
    {
        this.image = image;
        this.width = width;
        this.height = height;
        this.offsetX = (short) offsetX;
        this.offsetY = (short) offsetY;
    }



    public ImageWidget(Sprite sprite)
    {
        this(sprite, 0, 0, sprite.getWidth(), sprite.getHeight());
    }



    /**
     * The frame and transform are applied before the size is read, so width and height match the
     * chosen frame and transform.
     */
    public ImageWidget(Sprite sprite, int frame, int trans)
    {
        this.sprite = sprite;
        this.sprite.setFrame(frame);
        this.sprite.setTransform(trans);
        this.frame = frame;
        this.transform = trans;
        this.width = sprite.getWidth();
        this.height = sprite.getHeight();
    }



    /**
     * The sprite itself is not touched here; paint sets the frame and transform. The width and
     * height may differ from the sprite's, and paint then tiles the sprite.
     */
    public ImageWidget(Sprite sprite, int frame, int trans, int width, int height)
    {
        this.sprite = sprite;
        this.frame = frame;
        this.transform = trans;
        this.width = width;
        this.height = height;
    }



    public final void setFrame(int nframe)
    {
        this.frame = nframe;
        this.repaint();
    }



    public final void setFrameAndTransform(int nframe, int ntrans)
    {
        this.frame = nframe;
        this.transform = ntrans;
        this.repaint();
    }



    public final void setHeight(int newHeight)
    {
        this.repaint();
        this.height = newHeight;
        this.repaint();
    }



    public final void paint(Graphics g)
    {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        g.clipRect(this.x, this.y, this.width, this.height);

        if (this.image != null)
        {
            if (this.offsetX != 0 || this.offsetY != 0)
            {
                g.drawImage(this.image, this.x - this.offsetX, this.y - this.offsetY, 0);
            }
            else
            {
                if (this.pixels == null)
                {
                    g.drawImage(this.image, this.x, this.y, 0);
                }
                else
                {
                    g.drawRGB(this.pixels, 0, this.image.getWidth(), this.x, this.y, this.image.getWidth(), this.image.getHeight(), true);
                }
            }
        }
        else if (this.sprite != null)
        {
            // One sprite can be shared by several ImageWidgets (the border pieces in ItemList and
            // TextPager share one), so the frame and transform are set again before each draw.
            this.sprite.setFrame(this.frame);
            this.sprite.setTransform(this.transform);

            int sw = this.sprite.getWidth();
            int sh = this.sprite.getHeight();

            if (sw != this.width || sh != this.height)
            {
                int x2, y2, x1, y1;
                x1 = this.x;
                y1 = this.y;
                x2 = this.x + this.width;
                y2 = this.y + this.height;

                // Tiles step by the sprite size from the top-left corner, and the clip cuts off
                // the last row and column. For example, width 50 with a 16-pixel sprite draws at
                // x, x+16, x+32 and x+48, and only 2 pixels of the last tile show.
                for (int y = y1; y < y2; y += sh)
                {
                    for (int x = x1; x < x2; x += sw)
                    {
                        this.sprite.setPosition(x, y);
                        this.sprite.paint(g);
                    }
                }
            }
            else
            {
                this.sprite.setPosition(this.x, this.y);
                this.sprite.paint(g);
            }
        }

        g.setClip(clipX, clipY, clipW, clipH);
    }



    public final void setAlpha(int alpha)
    {
        if (this.pixels == null)
        {
            this.pixels = new int[this.image.getWidth() * this.image.getHeight()];
        }

        // The pixels are read fresh from the image on each call, so repeated calls set the alpha
        // rather than compound it.
        this.image.getRGB(this.pixels, 0, this.image.getWidth(), 0, 0, this.image.getWidth(), this.image.getHeight());
        int fixedAlpha = GameMain.fixedDivide(alpha << 16, 65536 * 100);

        for (int i = this.pixels.length - 1; i >= 0; --i)
        {
            int pixel = this.pixels[i];
            // Each pixel's alpha byte is moved up 16 bits and multiplied with
            // GameMain.fixedMultiply by the factor built from alpha and 100; the red, green and
            // blue bytes are kept unchanged.
            int a = ((pixel >> 24) & 0xFF) << 16;
            a = GameMain.fixedMultiply(fixedAlpha, a) >> 16;
            this.pixels[i] = (a << 24) | (pixel & 0xFF0000) >> 16 << 16 | (pixel & 0xFF00) >> 8 << 8 | (pixel & 0xFF);
        }

        this.alpha = alpha;
        this.repaint();
    }



    public final void dispose()
    {
        super.dispose();
        this.image = null;
        this.sprite = null;
        this.pixels = null;
    }

} // ImageWidget
