package Mail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One image as a component, drawn with a Sprite transform and, when it is given a larger box,
 * tiled across it as SelectList.paintTiled does (tileMode 1 down a column, 3 across and down).
 */
public final class ImageItem extends Component {

    private Image image;
    private int transform;
    private int tileMode;

    /**
     * A width or height of -1 is the image's own.
     */
    public ImageItem(int id, Image image, int x, int y, int width, int height, int transform, int reserved,
            int tileMode, int borderWidth, int borderColor, ComponentListener listener) {
        super(id, x, y, width == -1 ? image.getWidth() : width, height == -1 ? image.getHeight() : height,
                borderWidth, borderColor, listener);
        this.image = image;
        this.transform = transform;
        this.tileMode = tileMode;
    }

    public void paint(Graphics g) {
        if (!visible) return;
        super.paint(g);
        SelectList.paintTiled(g, image, posX, posY, width, height, tileMode, transform);
    }

    public void refresh() {
    }

    public void handleKey(int key) {
    }
}
