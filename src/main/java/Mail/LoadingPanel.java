/*
 * Builds a centred, rounded box with a text string above a bar made of two image strips, and a
 * command bar drawn only when requested. The constructor lays everything out once. showPage swaps
 * the text and redoes the vertical layout. Each scrollFooter call widens the overlaid footer strip
 * by one pixel and restarts from zero, so repeated calls animate the bar.
 */
package Mail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingPanel
{
    public Container root;
    public Container header;
    public Container footer;
    public CommandBar menu;
    public TextItem titleLabel;
    public int textWidth;
    public boolean visible;
    
    public LoadingPanel() {
        this.root = new Container(0, 11117988, 20, 0, GameBase.screen.getWidth() - 40, -1, 0, 0, null);
        this.root.cornerRadiusX = 5;
        this.root.cornerRadiusY = 5;
        final Image image = ResourceLoader.getImage(147);
        final Image image2 = ResourceLoader.getImage(146);
        this.textWidth = this.root.width - 26;
        this.titleLabel = new TextItem(0, ResourceLoader.getString(77), 33, UiStyles.fontPlain, 16777215, 13, 0, this.textWidth, UiStyles.fontPlain.height(), true, 0, 1, null, null, 0, 0, null);
        (this.header = new Container(0, -1, 13, this.titleLabel.posY + this.titleLabel.height + 6, this.textWidth, image.getHeight(), 0, 0, null)).setBackground(image, 0);
        (this.footer = new Container(0, -1, 13, this.header.posY, 0, image2.getHeight(), 0, 0, null)).setBackground(image2, 0);
        // 26 covers the title's 13-pixel top offset and the same space below, plus a 6-pixel gap;
        // a 16-pixel title and 10-pixel strip give 58, centred at y 131 on a 320-pixel screen.
        this.root.height = 26 + this.titleLabel.height + 6 + this.header.height;
        this.root.posY = (GameBase.screen.getHeight() - this.root.height) / 2;
        (this.menu = new CommandBar(null, null)).setCommands(-1, -1, -1, -1, -1, -1);
        // root.posY is set before adding, because add shifts each child by the root's corner,
        // turning the relative offsets of 13 into screen positions.
        this.root.add(this.titleLabel);
        this.root.add(this.header);
        this.root.add(this.footer);
    }
    
    public final void showPage(final int textId, final boolean menuVisible) {
        this.titleLabel.setText(ResourceLoader.getString(textId));
        this.titleLabel.layout();
        this.root.height = 26 + this.titleLabel.height + 6 + this.header.height;
        this.root.posY = (GameBase.screen.getHeight() - this.root.height) / 2;
        // Assigning root.posY does not move the children, so their positions are set here
        // directly.
        this.titleLabel.posY = this.root.posY + 13;
        this.header.posY = this.titleLabel.posY + this.titleLabel.height + 6;
        this.footer.posY = this.header.posY;
        this.footer.width = 0;
        this.visible = menuVisible;
    }
    
    public final void paint(final Graphics graphics) {
        if (this.root != null) {
            this.root.paint(graphics);
        }
        if (this.menu != null && this.visible) {
            this.menu.paint(graphics);
        }
    }
    
    public final void scrollFooter() {
        ++this.footer.width;
        // On a 240-pixel screen textWidth is 174, so the width runs from 1 to 174 and then snaps
        // back to 0.
        if (this.footer.width > this.textWidth) {
            this.footer.width = 0;
        }
    }
}
