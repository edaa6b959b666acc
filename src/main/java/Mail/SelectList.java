/*
 * A scrollable, optionally selectable list of text rows drawn on a Canvas, with optional icons,
 * row and cursor backgrounds, arrows, a scroll bar and a marquee for the focused row. The
 * constructor and setIcons derive rowHeight, the size and visibleRows. handleKey moves the cursor
 * and the window of rows from firstVisible to firstVisible+visibleRows-1, and changes the checked
 * state. refresh advances the marquee text, and paint draws only the rows in that window, clipped
 * to both the component and the caller's clip. selectMode picks the behaviour: 0 display only, 1
 * single choice in checkedIndex, 2 independent checkboxes, 3 one checked item kept in both checked
 * and checkedIndex.
 */
package Mail;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SelectList extends Component {

    //Constructor attributes
    public String[] items;
    /**
     * itemCount stays 0 when items is null, which leaves no cursor, no selection and no key
     * movement.
     */
    public int itemCount;

    private boolean selectable;
    private boolean multiSelect;

    public boolean[] checked;
    /**
     * Index of the last selected item in every mode except 2, and -1 until one is chosen.
     * setSelectMode resets it.
     */
    public int checkedIndex = -1;
    /**
     * Bit 1 makes row backgrounds and the cursor start after the icon column (see paint).
     */
    public int flags;

    public int color;
    public int focusColor = -1;
    public int focusBackground = -1;
    public TextMeasurer font;
    public TextMeasurer focusFont = null;
    public int align = 1;

    /**
     * paint sets it to the wider of the two check icons. It only grows while icons stay set, and
     * drops to 0 when both are null.
     */
    private int iconWidth = 0; //width of the widest icon

    public int rowHeight;
    public int maxTextWidth; //width of longest item
    public int scrollMode = 0; //0 = none //1 = scroll always //2 = scroll if not fit item width
    /**
     * Number of refresh calls between one-character marquee steps; scrollTick counts them.
     */
    public int scrollDelay = 1;
    public int scrollTick = 0;
    public Image topArrow = null;
    public Image bottomArrow = null;
    public int topArrowHeight = 0;
    public int bottomArrowHeight = 0;

    //Initialize attributes
    public int cursor = -1;
    /**
     * Item index shown in the top row. handleKey keeps the cursor inside the visible window.
     */
    public int firstVisible = 0;
    public int visibleRows; //display count
    /**
     * Marquee copy of the cursor item. paint draws it instead of the item text on the cursor row,
     * and handleKey resets it to the plain item.
     */
    private String scrollText = null;
    public Border scrollBar;
    private int selectMode;

    //Metrics
    public Image rowBackground = null;

    public Image cursorBackground = null;

    public Image uncheckedIcon = null;
    public Image checkedIcon = null;

    //icon members, iconAlign: 0 = left, 1 = right, 2 = both sides
    public byte iconAlign;
    public byte iconGap = 0;
    public byte iconPadding = 0;

    private boolean autoHeight = false;
    private boolean autoWidth = false;

    /**
     * A width or height of -1 asks for auto sizing from the longest item text and the item count.
     * Example: rowHeight 14, 5 items, 8-pixel arrows and border 2 give height 14*5+8+8+4 = 90, and
     * so visibleRows 5. font must not be null, since its height is read.
     */
    public SelectList(int borderWidth, String[] items, int selectMode, int flags, int align, TextMeasurer font, int color, int borderColor, int posX, int posY, int width, int height, int scrollMode, int scrollDelay, Image topArrow, Image bottomArrow, int arcWidth, int arcHeight, ComponentListener listener) {
        super(borderWidth, posX, posY, width, height, arcWidth, arcHeight, listener);

        this.autoWidth = width == -1;
        this.autoHeight = height == -1;

        if (items != null) {
            this.items = items;
            this.itemCount = this.items.length;
        }

        // Runs after itemCount is set, so the checked array matches the item count.
        setSelectMode(selectMode);
        this.flags = flags;
        this.align = align;

        if (this.itemCount > 0) {
            // In mode 3 the first item starts checked and becomes checkedIndex. This also notifies
            // the listener during construction.
            if (selectMode == 3) {
                //check the first item so the group is never empty
                setChecked(0, true);
            }
            this.cursor = 0;
            this.scrollText = items[this.cursor];
        }
        this.scrollMode = scrollMode;
        this.scrollDelay = scrollDelay;
        this.topArrow = topArrow;
        this.bottomArrow = bottomArrow;
        if (this.topArrow != null) {
            this.topArrowHeight = this.topArrow.getHeight();
        }
        if (this.bottomArrow != null) {
            this.bottomArrowHeight = this.bottomArrow.getHeight();
        }

        this.color = color;
        this.borderColor = borderColor;
        this.font = font;
        // Two pixels of spacing on top of the font height; setIcons can enlarge it to the tallest
        // icon.
        this.rowHeight = this.font.height() + 2;

        //Calculate width of longest item
        this.maxTextWidth = 0;
        for (int counter = 0; counter < this.itemCount; counter++) {
            if (this.font.stringWidth(this.items[counter]) > this.maxTextWidth) {
                this.maxTextWidth = this.font.stringWidth(this.items[counter]);
            }
        }

        if (autoWidth) {
            this.width = this.maxTextWidth + 2 * this.borderWidth;
        }

        if (this.autoHeight) {
            this.height = this.rowHeight * this.itemCount + this.topArrowHeight + this.bottomArrowHeight + 2 * this.borderWidth;
        }

        // Integer division drops a partial row. Example: height 100, arrows 8 each, border 2 and
        // rowHeight 14 give (100-16-4)/14 = 5 rows.
        this.visibleRows = (this.height - this.bottomArrowHeight - this.topArrowHeight - 2 * this.borderWidth) / this.rowHeight;

    }

    /**
     * Use this instead of writing height directly, so visibleRows and the scroll bar follow the
     * new height.
     */
    public final void setHeight(int height) {
        this.height = height;

        this.visibleRows = (this.height - this.bottomArrowHeight - this.topArrowHeight - 2 * this.borderWidth) / this.rowHeight;

        //refresh
        setScrollBar(this.scrollBar);
    }

    /**
     * Places the bar flush against the right inner border. It is as tall as the rows area between
     * the arrows but starts at posY+borderWidth.
     */
    private void setScrollBar(Border s) {
        this.scrollBar = s;

        if (scrollBar != null) {
            this.scrollBar.posY = this.posY + this.borderWidth;
            this.scrollBar.height = this.height - this.bottomArrowHeight - this.topArrowHeight - 2 * this.borderWidth;

            this.scrollBar.posX = this.posX + this.width - this.scrollBar.width - this.borderWidth;
        }
    }

    /**
     * Changing the mode drops every checked state and checkedIndex. The checked array is sized by
     * itemCount, so items must be set first.
     */
    public final void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
        this.checkedIndex = -1;

        //Setup selectable flags
        if (this.selectMode != 0) {
            this.selectable = true;
        } else {
            this.selectable = false;
        }

        // Modes 2 and 3 both keep a checked flag per item; mode 3 keeps only one of them set.
        if (this.selectMode == 2 || this.selectMode == 3) {
            this.multiSelect = true;
        } else {
            this.multiSelect = false;
        }

        //Initialize checked items array
        if ((this.multiSelect == true) && (this.itemCount > 0)) {
            this.checked = new boolean[this.itemCount];
            for (int counter = 0; counter < this.itemCount; counter++) {
                this.checked[counter] = false;
            }
        } else {
            this.checked = null;
        }
    }

    /**
     * Icons taller than the current row grow rowHeight, which then feeds height (when auto) and
     * visibleRows. With auto width, room for one icon column is added to the existing width, or
     * for two when iconAlign is 2. The width is increased, not recomputed from maxTextWidth.
     */
    public final void setIcons(Image rowBackground, Image cursorBackground, Image uncheckedIcon, Image checkedIcon, byte iconAlign, byte iconGap, byte iconPadding) {
        this.rowBackground = rowBackground;
        this.cursorBackground = cursorBackground;
        this.uncheckedIcon = uncheckedIcon;
        this.checkedIcon = checkedIcon;

        this.iconAlign = iconAlign;
        this.iconGap = iconGap;
        this.iconPadding = iconPadding;

        if (this.uncheckedIcon != null) {
            if (this.uncheckedIcon.getHeight() > rowHeight) {
                this.rowHeight = this.uncheckedIcon.getHeight();
            }
        }
        if (this.checkedIcon != null) {
            if (this.checkedIcon.getHeight() > rowHeight) {
                this.rowHeight = this.checkedIcon.getHeight();
            }
        }

        if (this.autoHeight) {
            this.height = this.rowHeight * this.itemCount + this.topArrowHeight + this.bottomArrowHeight + 2 * this.borderWidth;
        }

        this.visibleRows = (this.height - this.bottomArrowHeight - this.topArrowHeight - 2 * this.borderWidth) / this.rowHeight;

        if (this.autoWidth) {
            if (this.uncheckedIcon != null) {
                this.width += this.iconGap + this.uncheckedIcon.getWidth() + this.iconPadding; //width of longest item + border + possible icon
                if (iconAlign == 2) {
                    this.width += this.iconGap + this.uncheckedIcon.getWidth() + this.iconPadding;
                }
            }
        }
    }

    /**
     * Draws the background through super.paint, then the visible rows, the arrows and the scroll
     * bar. All of it is clipped to the intersection of the component bounds and the caller's clip,
     * and the caller's clip is restored at the end.
     */
    public final void paint(Graphics g) {
        if (!this.visible) {
            return;
        }

        // save current clip values
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Skips painting when the component rectangle does not touch the current clip.
        if (!((this.posX <= clipX + clipWidth) && (this.posY <= clipY + clipHeight)
                && (this.posX + this.width >= clipX) && (this.posY + this.height >= clipY))) {
            return;
        }
        // Example: a component at x 10 with width 50 and a clip at x 0 with width 40 give a clip
        // from x 10 to 40, width 30.
        int clipX2 = ((this.posX > clipX) ? this.posX : clipX);
        int clipX3 = (((this.posX + this.width) < (clipX + clipWidth)) ? (this.posX + this.width) : (clipX + clipWidth));
        int clipY2 = ((this.posY > clipY) ? this.posY : clipY);
        int clipY3 = (((this.posY + this.height) < (clipY + clipHeight)) ? (this.posY + this.height) : (clipY + clipHeight));
        g.setClip(clipX2, clipY2, clipX3 - clipX2, clipY3 - clipY2);

        super.paint(g);

        g.setColor(this.color);
        DrawUtils.setFonts(this.font);

        //Width taken by the scroll bar
        int scrollWidth = 0;

        // The bar takes horizontal room only when it will show: when its visible amount is below
        // its maximum, or when it is forced visible.
        if (this.scrollBar != null) {
            if ((this.scrollBar.visibleAmount < this.scrollBar.maximum) || (this.scrollBar.alwaysVisible == true)) {
                scrollWidth = this.scrollBar.width;
            }
        }

        if ((this.uncheckedIcon == null) && (this.checkedIcon == null)) {
            this.iconWidth = 0;
        } else {
            if (this.checkedIcon != null) {
                if (this.checkedIcon.getWidth() > this.iconWidth) {
                    this.iconWidth = this.checkedIcon.getWidth();
                }
            }
            if (this.uncheckedIcon != null) {
                if (this.uncheckedIcon.getWidth() > this.iconWidth) {
                    this.iconWidth = this.uncheckedIcon.getWidth();
                }
            }
        }

        //Draw rows
        for (int counter = 0; (counter < this.visibleRows) && (counter < this.itemCount); counter++) {
            int baseX = 0;
            int textX = 0;

            int textOffsetX = this.iconWidth + this.iconPadding + this.iconGap;
            int baseY = this.posY + this.borderWidth + this.topArrowHeight + counter * this.rowHeight;

            // Rows ending above the clip top are skipped, but the loop goes on to reach the rows
            // inside the clip.
            if ((baseY + rowHeight) > clipY2) {
                if (baseY >= clipY3) {
                    // Rows lower than the control bottom won't be displayed
                    // So, stop the iteration
                    break;
                }

                int realIndex = counter + this.firstVisible;

                //Position rectangle
                baseX = this.posX + this.borderWidth;
                // The cursor and row background end before the scroll bar.
                int cursorRight = this.posX + this.width - this.borderWidth - scrollWidth;

                //Calculate checked/unchecked image
                Image wi;
                // Multi-select rows show their own checked flag; otherwise only the cursor row
                // gets the checked icon.
                if (this.multiSelect) {
                    if (this.checked[realIndex]) {
                        wi = this.checkedIcon;
                    } else {
                        wi = this.uncheckedIcon;
                    }
                } else if (realIndex == this.cursor) {
                    wi = this.checkedIcon;
                } else {
                    wi = this.uncheckedIcon;
                }
                //icon and text
                if ((this.iconWidth > 0)
                        && ((this.flags & 1) == 1)) {
                    baseX = this.posX + this.borderWidth + this.iconGap + this.iconWidth + this.iconPadding / 2;

                    if (this.iconAlign == 2) {
                        cursorRight = this.posX + this.width - this.borderWidth - scrollWidth - (this.iconGap + this.iconWidth + this.iconPadding / 2);
                    }

                }

                //Draw cursor
                if ((this.selectable == true) && (realIndex == this.cursor)) {
                    //Draw cursor background
                    if (this.cursorBackground != null) {
                        paintTiled(g, this.cursorBackground, baseX, baseY, cursorRight - baseX, this.rowHeight, 3, Sprite.TRANS_NONE);
                    } else if (this.focusBackground != -1) {
                        //Use Solid fill on cursor if background defined
                        g.setColor(this.focusBackground);
                        g.fillRect(baseX, baseY, cursorRight - baseX, this.rowHeight);
                    }

                    //Set special color
                    if (this.focusColor != -1) {
                        g.setColor(this.focusColor);
                    } else if (this.borderColor != -1) {
                        g.setColor(this.borderColor);
                    } else {
                        g.setColor(0xffffff); //White by default
                    }

                    //Set special font
                    if (this.focusFont != null) {
                        DrawUtils.setFonts(this.focusFont);
                    }

                } else {
                    if (this.rowBackground != null) {
                        paintTiled(g, this.rowBackground, baseX, baseY, cursorRight - baseX, this.rowHeight, 3, Sprite.TRANS_NONE);
                    }
                }

                //Paint icon(s)
                if (wi != null) {
                    // iconAlign 0 draws the icon on the left, 1 on the right (mirrored), and 2 on
                    // both sides.
                    if (this.iconAlign != 1) {
                        DrawUtils.drawClippedRegion(g, wi, 0, 0, wi.getWidth(), wi.getHeight(), Sprite.TRANS_NONE, this.posX + this.borderWidth + this.iconGap, baseY + (this.rowHeight - wi.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
                    }

                    if (this.iconAlign != 0) {
                        DrawUtils.drawClippedRegion(g, wi, 0, 0, wi.getWidth(), wi.getHeight(), Sprite.TRANS_MIRROR, this.posX + this.width - this.borderWidth - scrollWidth - this.iconGap, baseY + (this.rowHeight - wi.getHeight()) / 2, Graphics.RIGHT | Graphics.TOP);
                    }
                }

                //Draw item text
                int textY = baseY + (this.rowHeight - DrawUtils.getFonts().height()) / 2;

                String textToPaint;
                if ((this.selectable == true) && (realIndex == this.cursor)) {
                    textToPaint = this.scrollText;
                } else {
                    textToPaint = this.items[realIndex];
                }
                // align 1 is left, 2 right and 4 centred; any other value draws no text. The text
                // is offset past the icon column only when an icon sits on the same side as the
                // text.
                if (this.align == 1) {
                    if (this.iconAlign == 1) {
                        textOffsetX = 0;
                    }
                    textX = this.posX + this.borderWidth + textOffsetX;
                    DrawUtils.drawText(g, textToPaint, textX, textY, Graphics.LEFT | Graphics.TOP);
                } else if (this.align == 2) {
                    if (this.iconAlign == 0) {
                        // To avoid the icon overlapping
                        // we only use textOffset if they are on the same side
                        textOffsetX = 0;
                    }
                    textX = this.posX + this.width - this.borderWidth - textOffsetX - scrollWidth;
                    DrawUtils.drawText(g, textToPaint, textX, textY, Graphics.RIGHT | Graphics.TOP);
                } else if (this.align == 4) {
                    textX = this.posX + this.width / 2;
                    DrawUtils.drawText(g, textToPaint, textX, textY, Graphics.HCENTER | Graphics.TOP);
                }

                //Restore color after drawing cursor
                if ((this.selectable == true) && (realIndex == this.cursor)) {
                    g.setColor(this.color); //Set default color
                    //Restore default font
                    if (this.focusFont != null) {
                        DrawUtils.setFonts(this.font);
                    }
                }
            }
        }

        //Draw up and down arrows
        if (this.visibleRows < this.itemCount) {
            int array1Width;

            if (this.firstVisible > 0) {
                if (this.topArrow != null) {
                    array1Width = this.topArrow.getWidth();
                    DrawUtils.drawClippedRegion(g, this.topArrow, 0, 0, array1Width, this.topArrowHeight, Sprite.TRANS_NONE, this.posX + this.width / 2, this.posY + this.borderWidth, Graphics.HCENTER | Graphics.TOP);
                }
            }

            if (this.firstVisible + this.visibleRows < this.itemCount) {
                if (this.bottomArrow != null) {
                    array1Width = this.bottomArrow.getWidth();
                    DrawUtils.drawClippedRegion(g, this.bottomArrow, 0, 0, array1Width, this.bottomArrowHeight, Sprite.TRANS_NONE, this.posX + this.width / 2, this.posY - this.borderWidth + this.height, Graphics.HCENTER | Graphics.BOTTOM);
                }
            }
        }

        //Draw scroll bar
        if (this.scrollBar != null) {
            //Refresh the scrolling range parameters
            this.scrollBar.setRange(0, this.itemCount, this.firstVisible, this.visibleRows);

            //Paint the scroll bar
            this.scrollBar.paint(g);
        }

        //FINALIZATION//
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Fills the destination rectangle by repeating sourceImage, clipped to that rectangle
     * intersected with the current clip. tilesType 1 tiles downward in one column, 3 tiles a grid,
     * and any other value draws one horizontal row. For 90 and 270 degree transforms the step uses
     * the swapped image size.
     */
    public static void paintTiled(Graphics g, Image sourceImage, int dstX, int dstY, int dstWidth, int dstHeight, int tilesType, int transform) {
        // save current clip values
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        int cx = dstX > clipX ? dstX : clipX;
        int right = dstX + dstWidth < (clipX + clipWidth)
                ? dstX + dstWidth : (clipX + clipWidth);
        int cy = dstY > clipY ? dstY : clipY;
        int bottom = dstY + dstHeight < (clipY + clipHeight)
                ? dstY + dstHeight : (clipY + clipHeight);
        g.setClip(cx, cy, right - cx, bottom - cy);

        if (tilesType == 1) {//vertical
            if (sourceImage != null) {
                int deltaY;
                if ((transform == Sprite.TRANS_ROT90) || (transform == Sprite.TRANS_MIRROR_ROT270)
                        || (transform == Sprite.TRANS_ROT270) || (transform == Sprite.TRANS_MIRROR_ROT90)) {
                    deltaY = sourceImage.getWidth();
                } else {
                    deltaY = sourceImage.getHeight();
                }
                for (int searchY = dstY; searchY < dstY + dstHeight; searchY += deltaY) {
                    if ((searchY + sourceImage.getHeight()) < (dstY + dstHeight)) {
                        DrawUtils.drawClippedRegion(g, sourceImage, 0, 0, sourceImage.getWidth(), sourceImage.getHeight(), transform, dstX, searchY, Graphics.LEFT | Graphics.TOP);
                    } else {
                        // The last tile is cut to the remaining height. Example: dstHeight 50 and
                        // tile height 20 draw full tiles at 0 and 20, then 10 pixels at 40.
                        int clipedHeight = dstY + dstHeight - searchY;
                        DrawUtils.drawClippedRegion(g, sourceImage, 0, 0, sourceImage.getWidth(), clipedHeight, transform, dstX, searchY, Graphics.LEFT | Graphics.TOP);
                    }
                }
            }
        } else if (sourceImage != null) {//horizontal, repeated downwards when tilesType is 3
            int deltaX;
            int deltaY;
            if ((transform == Sprite.TRANS_ROT90) || (transform == Sprite.TRANS_MIRROR_ROT270)
                    || (transform == Sprite.TRANS_ROT270) || (transform == Sprite.TRANS_MIRROR_ROT90)) {
                deltaX = sourceImage.getHeight();
                deltaY = sourceImage.getWidth();
            } else {
                deltaX = sourceImage.getWidth();
                deltaY = sourceImage.getHeight();
            }

            int searchY = dstY;
            // The do-while draws at least one row, even when dstHeight is smaller than the tile.
            do {
                for (int searchX = dstX; searchX < dstX + dstWidth; searchX += deltaX) {
                    DrawUtils.drawClippedRegion(g, sourceImage, 0, 0, sourceImage.getWidth(), sourceImage.getHeight(), transform, searchX, searchY, Graphics.LEFT | Graphics.TOP);
                }
                searchY += deltaY;
            } while (tilesType == 3 && searchY < dstY + dstHeight);
        }

        //FINALIZATION//
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * -1 or 2 moves the cursor up, -2 or 8 moves it down, and -5 or 5 selects. Moving past either
     * end wraps around, and each move restarts the marquee text.
     */
    public final void handleKey(int key){
        switch (key) {
            case -1:
            case Canvas.KEY_NUM2:
                // With no items there is no row to move to.
                if (this.itemCount == 0) {
                    break;
                }
                //scroll up
                if ((this.cursor == 0) || (this.cursor == -1)) {
                    //go to last item
                    this.cursor = this.itemCount - 1;
                    if ((this.itemCount - this.visibleRows) > 0) {
                        this.firstVisible = this.itemCount - this.visibleRows;
                    }
                } else {
                    this.cursor--;
                    if (this.cursor < this.firstVisible) {
                        this.firstVisible--;
                    }
                }
                this.scrollText = this.items[this.cursor];
                break;
            case -2:
            case Canvas.KEY_NUM8:
                if (this.itemCount == 0) {
                    break;
                }
                //scroll down
                if (this.cursor == (this.itemCount - 1)) {
                    this.cursor = 0;
                    this.firstVisible = 0;
                } else {
                    // Scrolls one row when the cursor passes the last visible row. Example:
                    // firstVisible 0, visibleRows 4 and the cursor moving to 4 give 3 < 4, so
                    // firstVisible becomes 1.
                    this.cursor++;
                    if ((this.firstVisible + this.visibleRows - 1) < this.cursor) {
                        this.firstVisible++;
                    }
                }
                this.scrollText = this.items[this.cursor];
                break;

            case -5:
            case Canvas.KEY_NUM5:
                if (this.cursor == -1) {
                    break;
                }
                // Mode 2 toggles the item, mode 3 checks it and unchecks the previous one, and
                // other modes only record the index. The listener is notified in every mode, even
                // when nothing changes.
                if (this.selectMode == 2) {
                    this.checked[this.cursor] = !this.checked[this.cursor];
                } else if (this.selectMode == 3) {
                    if (this.checkedIndex != this.cursor) { //another found
                        this.checked[this.cursor] = true;
                        if (this.checkedIndex != -1) { //not first elem
                            this.checked[this.checkedIndex] = false;
                        }
                        this.checkedIndex = this.cursor;
                    } else { //same as before
                        this.checkedIndex = this.cursor;
                    }
                } else {
                    this.checkedIndex = this.cursor;
                }
                notifyListener(true);
                break;
        }
    }

    /**
     * Call once per frame; every scrollDelay calls, the cursor text rotates by one character. In
     * mode 2, text that fits beside the icon and border is left still.
     */
    public final void refresh() {
        if (this.scrollMode == 1 || this.scrollMode == 2) {
            this.scrollTick++;
            if (this.scrollTick == this.scrollDelay) {
                this.scrollTick = 0;
                if (this.scrollMode == 2) {
                    int marginX = 0;
                    if (this.uncheckedIcon != null) {
                        marginX += this.iconGap + this.uncheckedIcon.getWidth() + this.iconPadding;
                    }

                    if ((this.cursor != -1) && (this.items != null) && (this.items[this.cursor] != null)
                            && (this.font.stringWidth(this.items[this.cursor]) + 2 * this.borderWidth + marginX) <= this.width) {
                        return;
                    }
                }
                if (this.scrollText != null) {
                    if (this.scrollText.equals(this.items[this.cursor])) {
                        //insert blank(s) at the end
                        this.scrollText = this.scrollText + " ";
                    }
                    this.scrollText = this.scrollText
                            + this.scrollText.charAt(0);
                    this.scrollText = this.scrollText.substring(1);
                }
            }
        }
    }

    public final void move(int distanceX, int distanceY) {
        super.move(distanceX, distanceY);

        if (this.scrollBar != null) {
            this.scrollBar.move(distanceX, distanceY);
        }
    }

    /**
     * The deltas are taken before super.setPosition changes posX and posY, so the scroll bar moves
     * by the same amount.
     */
    public final void setPosition(int posX, int posY) {
        int distanceX, distanceY;
        distanceX = posX - this.posX;
        distanceY = posY - this.posY;

        super.setPosition(posX, posY);

        if (this.scrollBar != null) {
            this.scrollBar.move(distanceX, distanceY);
        }
    }

    /**
     * Out-of-range indexes and single-select modes skip the array write. In mode 3 a true value
     * makes index the checkedIndex, and the listener is notified on every call.
     */
    private void setChecked(final int index, final boolean checked) {
        if (multiSelect && index >= 0 && index < this.itemCount) {
            this.checked[index] = checked;
        }
        if (this.selectMode == 3 && checked) {
            if (this.checkedIndex != -1) {
                if (!this.checked[index]) { //else do nothing
                    this.checked[this.checkedIndex] = false;
                }
            }
            this.checkedIndex = index;
        }
        notifyListener(true);
    }
}
