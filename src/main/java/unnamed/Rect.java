/*
 * An integer rectangle given by its top-left corner and size, with edges at x and x + width, used
 * for clipping and hit tests. clipTo and union change the rectangle in place, while overlaps,
 * intersects and the static contains only test it.
 */
package unnamed;

public final class Rect
{

    public int x, y, width, height;



    public Rect()
    {
    }



    public Rect(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }



    /**
     * Sets the rect to the given x, y, width, height.
     */
    public final void setRect(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }



    /**
     * Clips the rect to another rect.
     */
    public final void clipTo(int x, int y, int width, int height)
    {
        int x1, y1, x2, y2;
        int rx1, ry1, rx2, ry2;

        x1 = x;
        y1 = y;
        x2 = x + width;
        y2 = y + height;

        rx1 = this.x;
        ry1 = this.y;
        rx2 = this.x + this.width;
        ry2 = this.y + this.height;

        // Each start is clamped into the other rect's span, and each end is cut to that span but
        // not below the start. With no overlap the size becomes zero; for example, (20,0,5,5)
        // clipped to (0,0,10,10) becomes (10,0,0,5).
        if (rx1 < x1)
            rx1 = x1;
        else if (rx1 > x2)
            rx1 = x2;

        if (ry1 < y1)
            ry1 = y1;
        else if (ry1 > y2)
            ry1 = y2;

        if (rx2 > x2)
            rx2 = x2;
        if (rx2 < rx1)
            rx2 = rx1;

        if (ry2 > y2)
            ry2 = y2;
        if (ry2 < ry1)
            ry2 = ry1;

        this.x = rx1;
        this.y = ry1;

        this.width = rx2 - rx1;
        this.height = ry2 - ry1;
    }



    /**
     * Checks if another rect intersects the rect.
     */
    public final boolean intersects(Rect rect)
    {
        return overlaps(rect.x, rect.y, rect.width, rect.height);
    }



    /**
     * Checks if two rects overlap.
     */
    public final boolean overlaps(int x2, int y2, int width2, int height2)
    {
        int x3, y3, x4, y4;
        int rx1, ry1, rx2, ry2;

        x3 = x2;
        y3 = y2;
        x4 = x2 + width2;
        y4 = y2 + height2;

        rx1 = this.x;
        ry1 = this.y;
        rx2 = this.x + this.width;
        ry2 = this.y + this.height;

        // Edges are compared inclusively, so rects that only touch count as overlapping, for
        // example (0,0,10,10) and (10,0,5,5).
        if ((x3 <= rx2 && x4 >= rx1) &&
                (y3 <= ry2 && y4 >= ry1))
        {
            return true;
        }

        return false;
    }



    /**
     * Expands the rect to include another rect.
     */
    public final void union(Rect rect)
    {
        int x1, y1, x2, y2;
        int rx1, ry1, rx2, ry2;

        x1 = rect.x;
        y1 = rect.y;
        x2 = rect.x + rect.width;
        y2 = rect.y + rect.height;

        rx1 = this.x;
        ry1 = this.y;
        rx2 = this.x + this.width;
        ry2 = this.y + this.height;

        // A zero-size rect still takes part through its origin; for example, a new Rect() joined
        // with (5,5,2,2) becomes (0,0,7,7).
        rx1 = Math.min(rx1, x1);
        ry1 = Math.min(ry1, y1);
        rx2 = Math.max(rx2, x2);
        ry2 = Math.max(ry2, y2);

        this.x = rx1;
        this.y = ry1;

        this.width = rx2 - rx1;
        this.height = ry2 - ry1;
    }



    /**
     * Checks if a rect contains a point.
     */
    public static boolean contains(int x1, int y1, int width1, int height1, int x, int y)
    {
        // Both ends are inclusive, so a point at x1 + width1 counts as inside.
        if ((x >= x1 && y >= y1) &&
                (x <= (x1 + width1) && y <= (y1 + height1)))
        {
            return true;
        }

        return false;
    }

} // Rect
