/*
 * Draws a container with a triangular tail centred under its bottom edge, like a speech bubble.
 * The constructor fixes the tail at 28 by 14 pixels and rounds the corners. paint lets the
 * container draw itself, then lays a border-coloured triangle and, when there is a fill colour, a
 * smaller fill-coloured triangle inside it, so the tail shows an outline.
 */
package Mail;

import javax.microedition.lcdui.Graphics;

public class CalloutPanel extends Container
{
    public int arrowWidth;
    public int arrowHeight;
    public int offset;
    
    public CalloutPanel(final int kind, final int backgroundColor, final int x, final int y, final int width, final int height, final int borderWidth, final int borderColor, final ComponentListener listener) {
        super(kind, backgroundColor, x, y, width, height, borderWidth, borderColor, listener);
        this.arrowWidth = 28;
        this.arrowHeight = 14;
        this.cornerRadiusX = 5;
        this.cornerRadiusY = 5;
    }
    
    @Override
    public void paint(final Graphics graphics) {
        super.paint(graphics);
        // The inner triangle is pulled in one pixel more than the border width, except for a
        // one-pixel border; a border of 0 or 2 gives an inset of 1 or 3.
        int inset;
        if (this.borderWidth == 1) {
            inset = this.borderWidth;
        }
        else {
            inset = this.borderWidth + 1;
        }
        graphics.setColor(this.borderColor);
        // The base sits borderWidth above the bottom edge so it covers the bottom border; with
        // posX 0 and width 100 the base spans x 36 to 64 and the tip is at x 50.
        graphics.fillTriangle(super.posX + (super.width - this.arrowWidth) / 2, super.posY + super.height - this.borderWidth, super.posX + (super.width + this.arrowWidth) / 2, super.posY + super.height - this.borderWidth, super.posX + super.width / 2, super.posY + super.height + this.arrowHeight - this.borderWidth);
        if (this.backgroundColor != -1) {
            graphics.setColor(this.backgroundColor);
            graphics.fillTriangle(super.posX + (super.width - this.arrowWidth) / 2 + inset, super.posY + super.height - this.borderWidth, super.posX + (super.width + this.arrowWidth) / 2 - inset, super.posY + super.height - this.borderWidth, super.posX + super.width / 2, super.posY + super.height + this.arrowHeight - this.borderWidth - inset);
        }
    }
}
