/*
 * Builds the header pieces of the mail screens and splits or joins address text. splitSemicolons
 * turns a semicolon-separated string into trimmed items, and joinLines turns a list back into
 * newline-separated, ellipsized lines. The title bar builders frame a tinted background image
 * between a start border image and an end border image. The fullsize flag chooses which image set
 * is used. createTextHeader stacks a full-width blank header and a caption bar, with an optional
 * icon, inside one container whose height reaches the caption's bottom.
 */
package Mail;

import javax.microedition.lcdui.Image;

public final class HeaderFactory {

    /** Retourne les différents champs séparés par des ; */
    public static String[] splitSemicolons(String message) {
        // A null message returns null, and so does any string with no items: "" counts 0 items and
        // leaves list null.
        if(message != null) {
            int index = 0, itemcount = 0;
            // The count starts at 1 only when text follows the last ';', so a trailing separator
            // adds no empty item. "a;b" and "a;b;" both count 2, while ";" counts 1 and yields one
            // empty item.
            if(message.length() > 0 && message.lastIndexOf(';') != message.length() - 1)
                itemcount = 1;
            // Each ';' found adds one item and the search resumes just after it; indexOf returning
            // -1 ends the loop.
            while(index >= 0) {
                if((index = message.indexOf(';', index)) >= 0) {
                    itemcount++;
                    index++;
                }
            }
            int lastindex = 0;
            int nextindex = message.indexOf(';', 0);
            String[] list = null;
            if(itemcount > 0) {
                list = new String[itemcount];
                for(int i = 0; i < list.length; i++) {
                    // The last item stops at the final ';' when the string ends with one, else it
                    // runs to the end. Earlier items stop at the next ';'. For example, "a; b;c"
                    // gives "a", "b" and "c".
                    if(i == list.length - 1) {
                        if(nextindex != -1) list[i] = message.substring(lastindex, nextindex).trim();
                        else list[i] = message.substring(lastindex).trim();
                    } else {
                        list[i] = message.substring(lastindex, nextindex).trim();
                        lastindex = nextindex + 1;
                        nextindex = message.indexOf(';', lastindex);
                    }
                }
            }
            return list;
        } else return null;
    }

    /**
     * Ellipsizes the first maxitemindex entries to maxwidth and joins them with newlines, with
     * none after the last. maxitemindex must not exceed list.length, and 0 gives "".
     */
    public static String joinLines(String[] list, int maxitemindex, int maxwidth) {
        String message = "";
        for(int i = 0; i < maxitemindex; i++) {
            message += ByteUtil.ellipsize(list[i], maxwidth, 1);
            if(i != maxitemindex - 1) message += "\n";
        }
        return message;
    }

    /** Crée une barre de titre large comme l'écran moins les marges. */
    public static Container createTitleBarDefault(int id, int posX, int posY, boolean fullsize, ComponentListener listener) {
        // Leaves a 13-pixel margin on each side of the screen.
        return createTitleBar(id, posX, posY, GameBase.screen.getWidth() - 13 * 2, fullsize, listener);
    }

    public static Container createTitleBar(int id, int posX, int posY, int filltoendwidth, boolean fullsize, ComponentListener listener) {
        // fullsize selects the second image set (type 2); otherwise type 1 is used.
        int label = 1;
        if(fullsize) label = 2;

        return buildTitleBar(id, posX, posY, filltoendwidth, label, listener);
    }

    private static Container buildTitleBar(int id, int posX, int posY, int headerwidth, int type, ComponentListener listener) {
        Image headertint, startborder, endborder;
        if(type == 1) {
            headertint = ResourceLoader.getImage(117);
            startborder = ResourceLoader.getImage(115);
            endborder = ResourceLoader.getImage(116);
        } else {
            headertint = ResourceLoader.getImage(138);
            startborder = ResourceLoader.getImage(136);
            endborder = ResourceLoader.getImage(137);
        }
        ImageItem headerborder1 = new ImageItem(0, startborder, 0, 0, -1, -1, 0, 0, 0, 0, 0, null);
        // The end border is right-aligned so its right edge meets headerwidth. The container is as
        // tall as the tint image, which becomes its background.
        ImageItem headerborder2 = new ImageItem(0, endborder, headerwidth - endborder.getWidth(), 0, -1, -1, 0, 0, 0, 0, 0, null);
        Container header = new Container(id, -1, posX, posY, headerwidth + 0, headertint.getHeight() + 0, 0, -1, listener);
        header.setBackground(headertint, 0);
        header.add(headerborder1);
        header.add(headerborder2);
        return header;
    }

    public static Container createTextHeader(int allowevents, String title) {
        Container header = createBlankHeader();
        Container caption = createCaption(allowevents, title, header.height);
        // The caption's y already includes the header height (less 9 with an icon), so the
        // caption's bottom gives the total height of the stacked header.
        Container response = new Container(0, -1, 0, 0, GameBase.screen.getWidth(), caption.posY + caption.height, 0, 0, null);
        response.add(header);
        response.add(caption);
        return response;
    }

    private static Container createBlankHeader() {
        Image startborder = ResourceLoader.getImage(133);
        ImageItem headerstart = new ImageItem(0, startborder, 0, 0, -1, -1, 0, 0, 0, 0, 0, null);
        Image endborder = ResourceLoader.getImage(134);
        ImageItem headerend = new ImageItem(0, endborder, GameBase.screen.getWidth() - endborder.getWidth(), 0, -1, -1, 0, 0, 0, 0, 0, null);
        Image headertint = ResourceLoader.getImage(132);
        Container header = new Container(0, -1, 0, 0, GameBase.screen.getWidth(), headertint.getHeight(), 0, 0, null);
        header.setBackground(headertint, 0);
        header.add(headerstart);
        header.add(headerend);
        return header;
    }

    private static Container createCaption(int allowevents, String title, int height) {
        ImageItem icon = null;
        Container iconcon = null;

        TextItem caption = null;

        int iconheight = 0;
        int offsety = height;
        int textoffset = 0;
        // allowevents is an image resource id, and -1 means no icon. With an icon, the caption
        // moves up 9 pixels into the blank header, and iconcon fills a coloured strip behind the
        // icon from y 9 down to the icon's bottom.
        if(allowevents != -1) {
            Image iconimage = ResourceLoader.getImage(allowevents);
            icon = new ImageItem(0, iconimage, 0, 0, -1, -1, 0, 0, 0, 0, 0, null);
            offsety -= 9;
            iconheight = icon.height;
            textoffset = icon.height;
            iconcon = new Container(0, 12631484, 0, 9, GameBase.screen.getWidth(), icon.height - 9, 0, 0, null);
        }
        int barheight;
        if(title != null) {
            title = ByteUtil.ellipsizeWithFont(title, GameBase.screen.getWidth() - 13, 1, UiStyles.fontBold);
            caption = new TextItem(0, title, 33, UiStyles.fontBold, 16777215, 13, textoffset + 4, GameBase.screen.getWidth(), -1, true, 0, 1, null, null, 0, 0, null);
            // The bar leaves 4 pixels above and below the bold font, which matches the text's y of
            // textoffset + 4. Without a title the bar is 10 pixels high.
            barheight = UiStyles.fontBold.height() + 8;
        } else barheight = 10;
        Container captionbar = new Container(0, 11513003, 0, iconheight, GameBase.screen.getWidth(), barheight, 0, 0, null);
        // The background spans the icon plus the bar, and the bar sits just below the icon. With a
        // header height of 40 and a 30-pixel icon, the background starts at y 31 and the bar at y
        // 30 inside it.
        Container background = new Container(0, -1, 0, offsety, GameBase.screen.getWidth(), iconheight + captionbar.height, 0, 0, null);
        background.add(captionbar);
        if(allowevents != -1) {
            background.add(iconcon);
            background.add(icon);
        }
        if(title != null) background.add(caption);

        return background;
    }

}
