package Mail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Vertical list of text options between an up and a down arrow. When the options do not fit the
 * given height, the list scrolls by a page of rows.
 */
public final class ScrollMenu extends Container
{

    /**
     * True when the list is scrolled to the top, so the up arrow is hidden.
     */
    public boolean atTop = false;

    /**
     * True when the list is scrolled to the bottom, so the down arrow is hidden.
     */
    public boolean atBottom = false;

    /**
     * Determine if the menu is scrollable, to know whether to show up/down arrows in the first place.
     */
    public boolean scrollable = false;

    /**
     * Image pointing up.
     */
    public ImageItem upArrow;

    /**
     * Image pointing down.
     */
    public ImageItem downArrow;

    /**
     * Scrolling panel holding one row per option.
     */
    public ScrollPanel content;

    /**
     * Top edge of the visible area between the arrows.
     */
    public int topBound;

    /**
     * Bottom edge of the visible area between the arrows.
     */
    public int bottomBound;

    /**
     * Number of rows scrolled by one key press; set when not all rows fit.
     */
    public int pageRows = 0;

    /**
     * Lays out the options, and if they do not all fit, shrinks the menu to whole rows and shows scroll arrows.
     *
     * @param items list of options to show
     * @param posX horizontal position from the left edge of the screen in pixels
     * @param posY vertical position from the top edge of the screen in pixels
     * @param boundWidth horizontal size (not counting padding) in pixels
     * @param boundHeight vertical size (not counting padding) in pixels
     * @param backgroundColor 32-bit color to draw the screen background in
     * @param focusColor 32-bit color to draw the first row background in
     * @param fontColor 32-bit color to use for drawing the component font in
     * @param emptyFirst true if the first row should be drawn with {@code focusColor}
     */
    public ScrollMenu(String[] items, int posX, int posY, int boundWidth, int boundHeight, int backgroundColor, int focusColor, int fontColor, boolean emptyFirst)
    {
        super(0, backgroundColor, posX, posY, boundWidth, boundHeight, 0, 0, null);
        content = new ScrollPanel(0, 0xFFFFFFFF, 0, 0, boundWidth, boundHeight, 0, 0, null);

        // determine up/down arrow shape
        Image arrow = ResourceLoader.getImage(144);
        // Each arrow takes its image height plus 6 pixels, at the top and at the bottom of the
        // menu.
        int arrowSpace = arrow.getHeight() + 6;

        // add scroll arrow at top
        upArrow = new ImageItem(0, arrow, (posX + ((content.width - arrow.getWidth()) / 2)), (posY + 3), -1, -1, Sprite.TRANS_MIRROR_ROT180, 0, 0, 0, 0, null);
        topBound = posY + arrowSpace;
        content.posY = arrowSpace;

        // insert menu options into the list
        int nextY = 0;
        for (int i=0; i < items.length; i++)
        {
            // each option gets its own row container
            Container menuRow = new Container(
                    0,
                    0xFFFFFFFF,
                    0,
                    nextY,
                    boundWidth,
                    UiStyles.fontPlain.height(),
                    0,
                    0,
                    null);

            TextItem option = new TextItem(0,
                    items[i%items.length],
                    33,
                    UiStyles.fontPlain,
                    fontColor,
                    0,
                    0,
                    -1,
                    UiStyles.fontPlain.height(),
                    true,
                    0,
                    1,
                    null,
                    null,
	            0,
	            0,
	            null);

            if ((i == 0) && emptyFirst)
            {
                // highlight the first row
                menuRow.backgroundColor = focusColor;
            }
            // Rows are stacked at the plain font height with no gap; content.height ends as their
            // total.
            nextY += menuRow.height;
            menuRow.add(option);
            content.add(menuRow);
        }
        content.height = nextY;

        // count how many rows fit between the two arrows
        int availableHeight = height;
        int currentHeight = 0;
        int i = 0;
        // Counts rows until their height reaches the space left between the arrows. Example:
        // height 100, arrowSpace 16 and 12-pixel rows leave 68 pixels, and the loop stops at i = 6
        // (72 pixels).
        while ((availableHeight - (2*arrowSpace)) > currentHeight && i < items.length)
        {
            i = i+1;
            currentHeight = i * UiStyles.fontPlain.height();
        }

        // if not all rows fit, shrink the menu to whole rows and enable the arrows
        if ((i != items.length) || ((i == items.length) && (availableHeight - (2*arrowSpace)) < currentHeight))
        {
            // The last row counted is dropped when it does not fit whole. In the example i becomes
            // 5, the menu height becomes 5 * 12 + 32 = 92, and each key press scrolls 5 rows.
            if (currentHeight > availableHeight - (2*arrowSpace))
            {
                i = i -1;
            }
            pageRows = i;
            height = (i * UiStyles.fontPlain.height()) + 2 * arrowSpace;
            atTop = true;
            scrollable = true;
        }

        // add scroll down arrow
        downArrow = new ImageItem(0, arrow, (posX + ((content.width - arrow.getWidth()) / 2)), (posY + height) - arrowSpace + 3, -1, -1, 0, 0, 0, 0, 0, null);
        bottomBound = posY + height - arrowSpace;

        add(content);
        content.setRegion(content.posX, topBound, content.width, bottomBound-topBound, null, null);
    }

    public final void handleKey(int keyCode)
    {

        // scroll by the visible number of rows
        int rowHeight = UiStyles.fontPlain.height();
        int scrollby = pageRows * rowHeight;

        // down key has been pressed
        if ((keyCode == -2) && (content.height > (bottomBound - topBound)))
        {
            atTop = false;
            // If a full page would lift the list's bottom to or above bottomBound, the step is
            // shortened so the bottom lines up with it, and the down arrow hides.
            if ((content.posY + content.height) - scrollby <= bottomBound)
            {
                scrollby = (content.posY + content.height) - bottomBound;
                atBottom =true;
            }
            content.startSlide(content.posX, content.posY - scrollby, 4, 2);
        }
        // up key has been pressed
        else if ((keyCode == -1) && (content.height > (bottomBound - topBound)))
        {
            atBottom = false;
            // Likewise, the step is shortened so the top lines up with topBound, and the up arrow
            // hides.
            if (content.posY + scrollby >= topBound)
            {
                scrollby = topBound - content.posY;
                atTop = true;
            }
            content.startSlide(content.posX, content.posY + scrollby, 4, 2);
        }
    }

    public final void paint(Graphics g)
    {
        super.paint(g);
        if (scrollable)
        {
            if (!atBottom)
            {
                downArrow.paint(g);
            }
            if (!atTop)
            {
                upArrow.paint(g);
            }
        }
    }

    public final void refresh()
    {
        // Only the list is refreshed, which advances its slide.
        if (content != null)
        {
            content.refresh();
        }
    }
}
