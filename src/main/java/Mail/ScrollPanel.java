package Mail;

import javax.microedition.lcdui.Graphics;

/** Panneau défilant dans une région d'affichage. */
public final class ScrollPanel extends Container {

    /** Région d'affichage. */
    public int regionLeft, regionTop, regionWidth, regionHeight;

    /**
     * leftWidget is the vertical bar, placed at the region's right edge. rightWidget is the
     * horizontal bar along its bottom.
     */
    public Border leftWidget = null, rightWidget = null;

    /**
     * Region fields start at -1, meaning no region; paint then skips clipping and the visibility
     * test.
     */
    public ScrollPanel(int id, int backgroundColor, int posX, int posY, int width, int height, int borderWidth, int borderColor, ComponentListener listener) {
        super(id, backgroundColor, posX, posY, width, height, borderWidth, borderColor, listener);
        regionLeft = regionTop = regionWidth = regionHeight = -1;
    }

    /** Défini la région d'affichage et les barres de défilement */
    public final void setRegion(int left, int top, int regionwidth, int regionheight, Border leftWidget, Border rightWidget) {
        this.regionLeft = left;
        this.regionTop = top;
        this.regionWidth = regionwidth;
        this.regionHeight = regionheight;
        this.leftWidget = leftWidget;
        this.rightWidget = rightWidget;

        // Place les barres de défilement le long de la région
        if(this.leftWidget != null) {
            this.leftWidget.posY = this.regionTop;
            this.leftWidget.height = this.regionHeight;
            this.leftWidget.posX = this.regionLeft + this.regionWidth - leftWidget.width;
            // Each bar is shortened by the other's thickness so they do not overlap in the corner.
            if(this.rightWidget != null) this.leftWidget.height -= this.rightWidget.height;
        }
        if(this.rightWidget != null) {
            this.rightWidget.posX = this.regionLeft;
            this.rightWidget.width = this.regionWidth;
            if(this.leftWidget != null) this.rightWidget.width -= this.leftWidget.width;
            this.rightWidget.posY = this.regionTop + this.regionHeight - this.rightWidget.height;
        }
    }

    public final void paint(Graphics g) {
        if(!visible) return;

        int margins = 0, pageheight = 0;
        int clipx = g.getClipX(), clipy = g.getClipY(), clipwidth = g.getClipWidth(), clipheight = g.getClipHeight();

        if(leftWidget != null) margins = leftWidget.width;
        if(rightWidget != null) pageheight = rightWidget.height;

        // If the region misses the current clip entirely, nothing is painted, scrollbars included.
        // A region just touching the clip edge still paints.
        if(regionLeft != -1 && regionTop != -1 && regionWidth != -1 && regionHeight != -1) {

            // Ne peut pas être visible
            if(regionLeft > g.getClipX() + g.getClipWidth() ||
               regionTop > g.getClipY() + g.getClipHeight() ||
               regionLeft + regionWidth < g.getClipX() ||
               regionTop + regionHeight < g.getClipY()
              ) return;

            // The region is intersected with the caller's clip; the saved clip is restored right
            // after the content paints.
            g.clipRect(regionLeft, regionTop, regionWidth, regionHeight);
        }

        super.paint(g);

        // Restaure le clip
        g.setClip(clipx, clipy, clipwidth, clipheight);

        // Positionne puis dessine les barres de défilement
        if(leftWidget != null) {
            // Bars are painted after the clip is restored, so the region does not cut them. Each
            // gets the content position and size, plus the region start and its length minus the
            // other bar.
            leftWidget.setBounds(this.posY, this.height, this.regionTop, this.regionHeight - pageheight);
            leftWidget.paint(g);
        }
        if(rightWidget != null) {
            rightWidget.setBounds(this.posX, this.width, this.regionLeft, this.regionWidth - margins);
            rightWidget.paint(g);
        }
    }

    /** Fait défiler d'un cinquième de la hauteur de la région selon la touche */
    public final void handleKey(int command) {
        // -1 and -2 scroll vertically, -3 and -4 horizontally. Each step is one fifth of the
        // region height, e.g. 40 px for a 200 px region; horizontal steps use the height too.
        if(command == -2) scrollBy(regionHeight / 5, true);
        else if(command == -1) scrollBy(-regionHeight / 5, true);
        if(command == -4) {
            scrollBy(regionHeight / 5, false);
            return;
        }
        if(command == -3) scrollBy(-regionHeight / 5, false);
    }

    /** Scroll la vue d'autant. */
    public final void scrollBy(int pixels, boolean vertical) {
        // Positive pixels move the content up or left to reveal more of it; negative pixels move
        // it back. The visible area excludes the bar thickness.
        final int margins, pageheight;

        margins = (leftWidget != null) ? leftWidget.width : 0;
        pageheight = (rightWidget != null) ? rightWidget.height : 0;

        if(vertical) {
            int offset = posY;
            if(pixels > 0) {
                // Scrolls only while content extends past the region bottom. With regionTop 40,
                // regionHeight 240, no bar, height 300 and posY 40, a 48 px step gives -8. The
                // next step would give -56 and is clamped to 40 + 240 - 300 = -20. Content shorter
                // than the region never moves.
                if(offset + height > regionTop + regionHeight - pageheight) {
                    offset -= pixels;
                    // Butée en bas de la région
                    if(offset + height < regionTop + regionHeight - pageheight) offset = regionTop + regionHeight - height - pageheight;
                    setPosition(posX, offset);
                }
            } else {
                // Content moves back down only while its top is above the region top, and stops at
                // regionTop.
                if(offset < regionTop) {
                    offset -= pixels;
                    // Butée en haut de la région
                    if(offset > regionTop) offset = regionTop;
                    setPosition(posX, offset);
                }
            }
        } else {
            int offset = posX;
            if(pixels > 0) {
                if(offset + width > regionLeft + regionWidth - margins) {
                    offset -= pixels;
                    // Butée à droite de la région
                    if(offset + width < regionLeft + regionWidth - margins) offset = regionLeft + regionWidth - width - margins;
                    setPosition(offset, posY);
                }
            } else {
                if(offset < regionLeft) {
                    offset -= pixels;
                    // Butée à gauche de la région
                    if(offset > regionLeft) offset = regionLeft;
                    setPosition(offset, posY);
                }
            }
        }
    }

}
