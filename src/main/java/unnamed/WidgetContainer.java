/*
 * Keeps the on-screen widgets in a Vector whose order is paint order, with later widgets drawn on
 * top, and collects dirty rectangles passed through clipTo with the clip area. Adding or removing
 * a widget dirties its bounds and calls its attach or detach hook. paintAll merges overlapping
 * regions, repaints each visible widget that meets them, and then empties the list. The container
 * also holds the widgets assigned to keys, and it routes a pointer press to the topmost accepting
 * widget, which gets fireAlt on release.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class WidgetContainer {
    public Vector widgets = new Vector(50);
    public Vector clipRegions = new Vector(50);
    public int clipX, clipY, clipWidth, clipHeight;
    public boolean dirty;
    public Widget fireTarget;
    public Widget softkey1Target, softkey2Target;
    public Widget upTarget, downTarget, leftTarget, rightTarget;
    public Widget pressedWidget;

    public final void setClip(int x, int y, int w, int h) {
        this.clipX = x; this.clipY = y; this.clipWidth = w; this.clipHeight = h;
    }

    public final void addWidget(Widget w) {
        // Duplicates are ignored, so onAttach runs once per stay in the list. Children that a
        // widget adds in its own onAttach, as menus do, land after it in the list.
        if (w != null && !this.widgets.contains(w)) {
            this.widgets.addElement(w);
            w.onAttach();
            addDirtyRegion(w.x, w.y, w.width, w.height);
        }
    }

    public final void removeWidget(Widget w) {
        if (w != null && this.widgets.contains(w)) {
            // The bounds are dirtied before removal, so the area the widget covered is repainted
            // with whatever lies beneath.
            addDirtyRegion(w.x, w.y, w.width, w.height);
            this.widgets.removeElement(w);
            w.onDetach();
        }
    }

    public final void replaceWidget(Widget w1, Widget w2) {
        int idx;
        if ((idx = this.widgets.indexOf(w1)) != -1) {
            this.widgets.insertElementAt(w2, idx);
        }
    }

    public final void reinsertWidget(Widget w) {
        // Removing and adding again moves the widget to the end of the list, so it paints over
        // everything else and is hit first by pointerPressed.
        removeWidget(w);
        addWidget(w);
    }

    public final void clearAll() {
        for (int i = 0; i < this.widgets.size(); i++) {
            ((Widget) this.widgets.elementAt(i)).dispose();
        }
        this.widgets.removeAllElements();
        this.clipRegions.removeAllElements();
        this.fireTarget = this.softkey1Target = this.softkey2Target = this.upTarget = this.downTarget = this.leftTarget = this.rightTarget = this.pressedWidget = null;
        addDirtyRegion(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
    }

    public final void updateAll() {
        for (int i = 0; i < this.widgets.size(); i++) {
            ((Widget) this.widgets.elementAt(i)).onTick();
        }
    }

    public final void scanWidgets() {
        for (int i = 0; i < this.widgets.size(); i++) {
            this.widgets.elementAt(i);
        }
    }

    public final void hideAll() {
        for (int i = 0; i < this.widgets.size(); i++) {
            ((Widget) this.widgets.elementAt(i)).onReset();
        }
    }

    public final void addDirtyRegion(int x, int y, int width, int height) {
        if (width > 0 && height > 0) {
            Rect r;
            (r = new Rect(x, y, width, height)).clipTo(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
            this.clipRegions.addElement(r);
        }
    }

    public final void showAll() {
        for (int i = 0; i < this.widgets.size(); i++) {
            ((Widget) this.widgets.elementAt(i)).update();
        }
    }

    public final void paintAll(Graphics g) {
        // merge overlapping dirty regions until no two of them intersect
        boolean mergedDone = false;
        while (!mergedDone) {
            // After any merge the scan restarts, because the grown rectangle may now overlap
            // regions already checked: A meeting B, with A∪B meeting C, ends as one region.
            mergedDone = true;
            for (int i = 0; i < this.clipRegions.size(); i++) {
                Rect r1 = (Rect) this.clipRegions.elementAt(i);
                for (int j = i + 1; j < this.clipRegions.size(); j++) {
                    Rect r2 = (Rect) this.clipRegions.elementAt(j);
                    if (r1.intersects(r2)) {
                        r1.union(r2);
                        this.clipRegions.removeElement(r2);
                        mergedDone = false;
                        break;
                    }
                }
                if (!mergedDone) break;
            }
        }

        this.dirty = this.clipRegions.size() != 0;

        for (int i = 0; i < this.clipRegions.size(); i++) {
            Rect dirtyRect = (Rect) this.clipRegions.elementAt(i);
            for (int j = 0; j < this.widgets.size(); j++) {
                Widget w;
                if ((w = (Widget) this.widgets.elementAt(j)).visible) {
                    // The shared scratch Rect is seeded with the dirty rectangle before getBounds
                    // is called, and whatever getBounds leaves in it becomes the clip for this
                    // paint. A widget meeting two regions is painted once per region.
                    Widget.scratch.setRect(dirtyRect.x, dirtyRect.y, dirtyRect.width, dirtyRect.height);
                    w.getBounds(Widget.scratch);
                    if (dirtyRect.intersects(Widget.scratch)) {
                        g.setClip(Widget.scratch.x, Widget.scratch.y, Widget.scratch.width, Widget.scratch.height);
                        w.paint(g);
                    }
                }
            }
        }
        this.clipRegions.removeAllElements();
    }

    public final void pointerPressed(int x, int y) {
        // Scanned from the end so the topmost widget wins; a widget whose onPointer returns false
        // lets the search continue to those beneath it.
        for (int i = this.widgets.size() - 1; i >= 0; i--) {
            Widget w;
            if ((w = (Widget) this.widgets.elementAt(i)).visible && Rect.contains(w.x, w.y, w.width, w.height, x, y) && w.onPointer(x, y)) {
                this.pressedWidget = w;
                return;
            }
        }
    }

    public final void pointerReleased(int x, int y) {
        // The release point is not checked: the widget pressed earlier gets fireAlt wherever the
        // pointer is lifted, and a release with no accepted press does nothing.
        if (this.pressedWidget != null) {
            this.pressedWidget.fireAlt();
            this.pressedWidget = null;
        }
    }
}
