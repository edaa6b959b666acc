/*
 * Groups components into a tree that is drawn, refreshed, moved and navigated as one unit. add
 * offsets a child by the container's inner corner, so child coordinates are relative, and move and
 * setPosition carry the children along with the container. refresh drives a timed slide toward a
 * target set by startSlide. handleKey turns the next and previous keys into focus traversal that
 * descends into nested containers, and passes other keys to the focused child.
 */
package Mail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Container extends Component
{
    public Component[] children = null;
    public int animating = 0;
    public int animDelay = 1;
    public int animSteps = 0;
    public int targetX = 0;
    public int targetY = 0;
    public int animFrame = 0;
    /**
     * Both keys start with the same code; handleKey tests nextKey first, so while they are equal
     * only forward traversal happens.
     */
    public int nextKey = -1021;
    public int prevKey = -1021;
    public int focusIndex = -1;
    public Image background = null;
    public int backgroundAlpha = 0;
    public boolean wrap = true;
    
    public Container(int kind, int backgroundColor, int x, int y, int width, int height, int borderWidth, int borderColor, final ComponentListener listener) {
        super(kind, x, y, width, height, borderWidth, borderColor, listener);
        this.backgroundColor = backgroundColor;
    }
    
    public final void setBackground(final Image background, final int backgroundAlpha) {
        this.background = background;
        this.backgroundAlpha = backgroundAlpha;
    }
    
    public final void add(final Component component) {
        component.move(super.posX + super.borderWidth, super.posY + super.borderWidth);
        this.append(component);
    }
    
    public final void append(final Component component) {
        if (this.children == null) {
            (this.children = new Component[1])[0] = component;
            return;
        }
        final Component[] children = new Component[this.children.length + 1];
        System.arraycopy(this.children, 0, children, 0, this.children.length);
        children[children.length - 1] = component;
        this.children = children;
    }
    
    public final void removeAll() {
        if (this.children != null) {
            for (int i = 0; i < this.children.length; ++i) {
                this.children[i] = null;
            }
            this.children = null;
        }
        // Resetting the index keeps setFocused and handleKey from indexing the now-null array.
        this.focusIndex = -1;
    }
    
    public void refresh() {
        if (this.children != null) {
            // The null check is repeated on each pass, so the loop stops if the array is cleared
            // while a child refreshes.
            for (int i = 0; this.children != null && i < this.children.length; ++i) {
                this.children[i].refresh();
            }
        }
        if (this.animating != 0) {
            ++this.animFrame;
            if (this.animFrame == this.animDelay) {
                this.animFrame = 0;
                if (this.animating == 1) {
                    // Each tick moves by the remaining distance divided by the remaining steps, so
                    // rounding is absorbed and the last step lands exactly: from x 0 to 10 in 3
                    // steps the moves are 3, 3 and 4.
                    this.move((this.targetX - super.posX) / this.animSteps, (this.targetY - super.posY) / this.animSteps);
                    --this.animSteps;
                    if (this.animSteps == 0) {
                        this.animating = 0;
                    }
                }
            }
        }
    }
    
    @Override
    public void paint(final Graphics graphics) {
        if (super.visible) {
            if (this.background != null) {
                // The tiled image goes under whatever the base class paints; children are painted
                // last in array order, so later children overlap earlier ones.
                SelectList.paintTiled(graphics, this.background, super.posX, super.posY, super.width, super.height, 3, this.backgroundAlpha);
            }
            super.paint(graphics);
            for (int i = 0; this.children != null && i < this.children.length; ++i) {
                this.children[i].paint(graphics);
            }
        }
    }
    
    @Override
    public void handleKey(final int keyCode) {
        if (this.nextKey == keyCode) {
            this.focusNext();
            return;
        }
        if (this.prevKey == keyCode) {
            this.focusPrevious();
            return;
        }
        if (this.focusIndex != -1) {
            this.children[this.focusIndex].handleKey(keyCode);
        }
    }
    
    @Override
    public final void move(final int dx, final int dy) {
        super.move(dx, dy);
        if (this.children != null) {
            for (int i = 0; i < this.children.length; ++i) {
                this.children[i].move(dx, dy);
            }
        }
    }
    
    @Override
    public final void setPosition(final int x, final int y) {
        // The offset is taken before the base call updates posX and posY, then applied to the
        // children so they keep their place inside the container.
        final int dx = x - super.posX;
        final int dy = y - super.posY;
        super.setPosition(x, y);
        if (this.children != null) {
            for (int i = 0; i < this.children.length; ++i) {
                this.children[i].move(dx, dy);
            }
        }
    }
    
    /**
     * animSteps must be positive, because refresh divides by it. animFrame is reset, so a new
     * delay counts from zero even when a previous slide stopped mid-delay.
     */
    public final void startSlide(final int targetX, final int targetY, final int animSteps, final int animDelay) {
        this.animating = 1;
        this.animFrame = 0;
        this.animDelay = animDelay;
        this.animSteps = animSteps;
        this.targetX = targetX;
        this.targetY = targetY;
    }
    
    public final Component focusNext() {
        // An index past the end means traversal already ran off the end and cannot advance.
        if (this.children == null || this.children.length == 0 || this.focusIndex >= this.children.length) {
            return null;
        }
        // The current child loses focus only if focus will actually move; at the last child
        // without wrap it keeps focus and null is returned.
        if ((this.focusIndex >= 0 && this.focusIndex < this.children.length - 1) || (this.focusIndex == this.children.length - 1 && this.wrap)) {
            this.children[this.focusIndex].setFocused(false);
        }
        // A focused nested container does not advance the index, so the loop asks it to step
        // through its own children first.
        if (this.focusIndex == -1 || (this.focusIndex >= 0 && this.focusIndex < this.children.length && !(this.children[this.focusIndex] instanceof Container))) {
            ++this.focusIndex;
        }
        Component focusNext = null;
        while (focusNext == null && this.focusIndex < this.children.length) {
            if (this.children[this.focusIndex] instanceof Container) {
                // A nested container returning null has run out of children, so the search moves
                // on to the next sibling.
                if ((focusNext = ((Container) this.children[this.focusIndex]).focusNext()) != null) {
                    continue;
                }
                ++this.focusIndex;
            }
            else {
                focusNext = this.children[this.focusIndex];
            }
        }
        if (this.focusIndex >= this.children.length) {
            // On wrap the first child is taken directly, without descending into it; without wrap
            // the index returns to the last child.
            if (this.wrap) {
                focusNext = this.children[0];
                this.focusIndex = 0;
            }
            else {
                --this.focusIndex;
            }
        }
        if (focusNext != null) {
            focusNext.setFocused(true);
        }
        return focusNext;
    }
    
    public final Component focusPrevious() {
        // Unlike focusNext, nothing focused yet (-1) yields null rather than starting from the
        // end.
        if (this.children == null || this.children.length == 0 || this.focusIndex < 0) {
            return null;
        }
        if ((this.focusIndex > 0 && this.focusIndex < this.children.length) || (this.focusIndex == 0 && this.wrap)) {
            this.children[this.focusIndex].setFocused(false);
        }
        if (this.focusIndex >= 0 && this.focusIndex < this.children.length && !(this.children[this.focusIndex] instanceof Container)) {
            --this.focusIndex;
        }
        Component focusPrevious = null;
        while (focusPrevious == null && this.focusIndex >= 0) {
            if (this.children[this.focusIndex] instanceof Container) {
                if ((focusPrevious = ((Container) this.children[this.focusIndex]).focusPrevious()) != null) {
                    continue;
                }
                --this.focusIndex;
            }
            else {
                focusPrevious = this.children[this.focusIndex];
            }
        }
        // As in the forward case, wrap takes the last child directly; otherwise the index returns
        // to the first child.
        if (this.focusIndex == -1) {
            if (this.wrap) {
                focusPrevious = this.children[this.children.length - 1];
                this.focusIndex = this.children.length - 1;
            }
            else {
                ++this.focusIndex;
            }
        }
        if (focusPrevious != null) {
            focusPrevious.setFocused(true);
        }
        return focusPrevious;
    }
    
    @Override
    public final void setFocused(final boolean focused) {
        // Focus state goes to the focused child before the container's own flag is set; with no
        // focus (-1) the children array is not touched.
        if (this.focusIndex >= 0 && this.focusIndex < this.children.length) {
            this.children[this.focusIndex].setFocused(focused);
        }
        super.setFocused(focused);
    }
}
