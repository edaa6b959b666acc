package Mail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Vertical image scroll bar: a track tiled between two end caps, and a thumb whose place and
 * length follow value and visibleAmount within minimum..maximum. It is hidden while everything
 * fits, unless alwaysVisible is set.
 */
public final class Border extends Component {

    public int minimum, maximum, value, visibleAmount;
    public boolean alwaysVisible;

    private Image topCap, bottomCap, thumb, track;

    /**
     * A width of -1 is the track image's width.
     */
    public Border(int id, boolean vertical, Image topCap, Image bottomCap, Image thumb, Image track, int x, int y,
            int width, int height, int minimum, int maximum, int value, int visibleAmount, boolean alwaysVisible,
            Image image, Image focusImage, int borderWidth, int borderColor, ComponentListener listener) {
        super(id, x, y, width == -1 ? track.getWidth() : width, height, borderWidth, borderColor, listener);
        this.topCap = topCap;
        this.bottomCap = bottomCap;
        this.thumb = thumb;
        this.track = track;
        setRange(minimum, maximum, value, visibleAmount);
        this.alwaysVisible = alwaysVisible;
    }

    public void setRange(int minimum, int maximum, int value, int visibleAmount) {
        this.minimum = minimum;
        this.maximum = maximum;
        this.value = value;
        this.visibleAmount = visibleAmount;
    }

    /**
     * Takes the range from content and view in pixels: the content starts at contentPos and the
     * view shows viewSize pixels from viewPos.
     */
    public void setBounds(int contentPos, int contentSize, int viewPos, int viewSize) {
        setRange(0, contentSize, viewPos - contentPos, viewSize);
    }

    public void paint(Graphics g) {
        if (!visible || !(visibleAmount < maximum - minimum || alwaysVisible)) return;
        super.paint(g);
        int top = posY + topCap.getHeight();
        int length = height - topCap.getHeight() - bottomCap.getHeight();
        SelectList.paintTiled(g, track, posX, top, width, length, 1, 0);
        g.drawImage(topCap, posX, posY, Graphics.LEFT | Graphics.TOP);
        g.drawImage(bottomCap, posX, posY + height, Graphics.LEFT | Graphics.BOTTOM);
        int range = Math.max(1, maximum - minimum);
        int thumbLength = Math.max(thumb.getHeight(), Math.min(length, length * visibleAmount / range));
        int thumbTop = top + (length - thumbLength) * Math.max(0, Math.min(value - minimum, range - visibleAmount))
                / Math.max(1, range - visibleAmount);
        SelectList.paintTiled(g, thumb, posX, thumbTop, width, thumbLength, 1, 0);
    }

    public void refresh() {
    }

    public void handleKey(int key) {
    }
}
