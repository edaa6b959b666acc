/*
 * Builds a hint callout: a rounded panel holding one of eight resource-loaded messages, a centred
 * row of three images and a command bar, with a triangular pointer and an animated sprite drawn
 * below the panel. The constructor measures the text and stacks the items vertically, which sets
 * the panel's height. It then turns the per-message sprite offsets into screen coordinates and
 * starts the panel's slide into place. handleKey routes each key either to the command bar or,
 * when the current message's mask allows it, to the global controller. paint draws the children
 * through the superclass, then the pointer and the sprite frame chosen by elapsed time.
 */
package Mail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HintScreen extends CalloutPanel {

    public int layoutMode;
    public Container buttonBar;
    public CommandBar contentPanel;
    public Container currentBar;
    public ImageItem arrowSprite;

    public static int[] hintDelays = {
        2000, 1000, 5000, 2000, 5000, 5000, 2000, 2000
    };

    /**
     * Each row belongs to one message index and holds one x offset per animation frame; the
     * constructor adds the centred sprite x to every entry, so after construction these are
     * absolute screen x positions.
     */
    public int[][] arrowXOffsets = {
        { 1, 1 }, { 1, 1 }, { 14, 0 }, { 0, 0 }, {-40,0 }, { 1, 1 }, { 1, 1 }, { 1, 1 }
    }; 

    /**
     * Per-frame y offsets; the constructor adds arrowBaseY, making them absolute screen y
     * positions.
     */
    public int[][] arrowYOffsets = {
        { 1, 1 }, { 1, 1 }, { 1, 1 }, { 1, 1 }, { 1, 1 }, { 1, 1 }, { 1, 1 }, { 1, 1 }
    };  

    /**
     * A 1 draws the sprite for that frame and a 0 hides it, which makes the pointer blink or jump
     * between positions.
     */
    public int[][] arrowVisible = {
        { 1, 0 }, { 1, 0 }, { 0, 1 }, { 1, 0 }, { 0, 1 }, { 1, 0 }, { 1, 0 }, { 1, 0 }
    };

    /**
     * Milliseconds paint waits before moving the sprite to a frame's position and advancing to the
     * next frame.
     */
    public int[][] arrowDelays = {
        { 1000, 1000 }, { 1000, 1000 }, { 1000, 1000 }, { 1000, 1000 }, { 1000, 1000 }, { 1000, 1000 }, { 1000, 1000 }, { 1000, 1000 }
    };

    /**
     * Key bits, as built by handleKey, that the current message passes to the controller; for
     * example 8192 forwards only key -4 and 131072 only key -6.
     */
    public int[] keyMasks = {
        0x00010000, 65536, 8192, 65536, 131072, 65536, 65536, 65536
    };

    /**
     * Marks where an inline icon goes inside a message; the character itself is not shown.
     */
    public String separator = "+";
    /**
     * While -1, no inline icon is inserted and the whole message is laid out as plain text.
     */
    public int imageId = -1;
    public int frameIndex = 0;
    public int messageIndex = 0;
    /**
     * Resource strings 85 to 92, indexed by messageIndex; all the per-message arrays above have
     * eight rows to match.
     */
    public static String[] messages = {
        ResourceLoader.getString(85),
        ResourceLoader.getString(86),
        ResourceLoader.getString(87),
        ResourceLoader.getString(88),
        ResourceLoader.getString(89),
        ResourceLoader.getString(90),
        ResourceLoader.getString(91),
        ResourceLoader.getString(92)
    };

    public long lastFrameTime = System.currentTimeMillis();

    /**
     * The three label and command pairs go to the command bar; hintIndex selects the message and
     * the matching row of each per-message array.
     */
    public HintScreen(ScreenListener listener, int leftLabel, int leftCommand, int rightLabel, int rightCommand, int middleLabel, int menuCommand, int hintIndex) {
        super(1300,
            -1,
            0, 0,
            GameBase.screen.getWidth(),
            GameBase.screen.getHeight(),
            0, 0,
            null);
        int textWidth;
        int containerWidth; 
        // Example: a 240 px wide screen gives a 200 px panel and a 174 px wrap width for text
        // placed at x 16.
        containerWidth = GameBase.screen.getWidth() - 40; 
        textWidth = containerWidth - 26;
        messageIndex = hintIndex;
        // Out-of-range indexes fall back to the last message, so hintIndex 10 shows message 7.
        if (messageIndex >= HintScreen.messages.length){
            messageIndex = HintScreen.messages.length - 1;
        }
        ImageItem imageItem = null;
        TextItem textItem;
        int separatorIndex = HintScreen.messages[messageIndex].indexOf(separator);
        TextItem wrappedText = null;
        int y;
        int x;
        // The inline-icon layout runs only when the message contains the separator and an image id
        // is set.
        if (separatorIndex != -1 && imageId != -1) {
            String string;
            
            Image image = MainCanvas.loadImage(imageId);
            int spaceCount = 0; 
            string = "";
            int scrollWidth;
            // With the separator first, the icon sits at the text origin and the padding only has
            // to cover the icon's width.
            if (separatorIndex == 0) {
                x = 16;
                y = 9;
                scrollWidth = image.getWidth();
            } else {
                // The text before the separator is wrapped on its own so that its last line shows
                // where the icon must go.
                wrappedText = new TextItem(0, HintScreen.messages[messageIndex].substring(0, separatorIndex), 1, UiStyles.fontPlain, 16777215, 16, 10, textWidth, -1, true, 0, 4, null, null, 0, 0, null);
                wrappedText.layout();
                String textContent;
                if (wrappedText.lineCount == 1) {
                    textContent = HintScreen.messages[messageIndex].substring(0, separatorIndex);
                } else {
                    textContent = wrappedText.lines[wrappedText.lineCount - 1];
                }
                TextItem lastLineItem = new TextItem(0, textContent, 1, UiStyles.fontPlain, 16777215, 16, 10, -1, UiStyles.fontPlain.height(), true, 0, 4, null, null, 0, 0, null);
                x = 16 + lastLineItem.width;
                y = 9 + UiStyles.fontPlain.height() * (wrappedText.lineCount - 1);
                // scrollWidth is the run of text width the padding must cover: every full line
                // above, the last line and the icon.
                scrollWidth =  textWidth * (wrappedText.lineCount - 1) + lastLineItem.width + image.getWidth();
                // When the icon does not fit after the last line, it starts the next line instead;
                // for example, with a 174 px width, a 150 px last line and a 30 px icon, 180 >
                // 174, so with two lines the padding becomes 2 * 174 + 30 = 378.
                if (lastLineItem.width + image.getWidth() > textWidth) {
                    x = 16;
                    y += UiStyles.fontPlain.height();
                    scrollWidth = textWidth * wrappedText.lineCount + image.getWidth();
                }
            }
            imageItem = new ImageItem(0, image, x, y, -1, -1, 0, 0, 0, 0, 0, null);
            
            // Pad with spaces so the remaining text starts after the inline icon
            while (spaceCount * UiStyles.fontPlain.charWidth(' ') < scrollWidth) {
                // Stops at the first count whose width reaches scrollWidth; with 4 px spaces and a
                // scrollWidth of 378 this gives 95 spaces.
                spaceCount++;
                string = string + " ";
            }
            // substring(separatorIndex + 1) drops the "+" itself.
            textItem = new TextItem(0, string + HintScreen.messages[messageIndex].substring(separatorIndex + 1), 1, UiStyles.fontPlain, 16777215, 16, 10, textWidth, -1, true, 0, 4, null, null, 0, 0, null);
        } else {
            textItem = new TextItem(0, HintScreen.messages[messageIndex], 1, UiStyles.fontPlain, 16777215, 16, 10, textWidth, -1, true, 0, 4, null, null, 0, 0, null);
        }
        textItem.layout();
        y = 10;
        // Text starts at y 10, and the image row begins 8 px below the laid-out text.
        y += (textItem.height + 8);
        byte[] imageData;
        Image image = Image.createImage(imageData = ResourceLoader.getBytes(150), 0, imageData.length);
        // The image from resource 150 is centred in the panel, and the image from resource 151 is
        // placed 10 px to each side of it, centred vertically on it.
        ImageItem imageItem1 = new ImageItem(0, image, (containerWidth - image.getWidth()) / 2, y, -1, -1, 0, 0, 1, 0, 0, null);
        byte[] imageData2;
        Image image1 = Image.createImage(imageData2 = ResourceLoader.getBytes(151), 0, imageData2.length);
        ImageItem imageItem2 = new ImageItem(0, image1, imageItem1.posX - (image1.getWidth() + 10), y + (image.getHeight() / 2) - (image1.getHeight() / 2), -1, -1, 0, 0, 1, 0, 0, null);
        ImageItem imageItem3 = new ImageItem(0, image1, imageItem1.posX + imageItem1.width + 10, y + (image.getHeight() / 2) - (image1.getHeight() / 2), -1, -1, 0, 0, 1, 0, 0, null);
        // After the 10 px bottom gap, y equals the panel's full content height and is used as the
        // container height.
        y += (imageItem1.height + 10);
        byte[] imageData3;
        Image image2 = Image.createImage(imageData3 = ResourceLoader.getBytes(118), 0, imageData3.length);
        // The initial y leaves room below the panel for the command bar, a 14 px gap and the
        // pointer triangle.
        buttonBar = new Container(0, 4409153, 20, GameBase.screen.getHeight() - (CommandBar.getBarHeight() + y + 14 + arrowHeight), containerWidth, y, 1, 4409153, null);
        // The sprite's base y is set from the image row's vertical middle, less half the sprite's
        // height, using the panel's initial position.
        int arrowBaseY = buttonBar.posY + y - (10 + (imageItem1.height + image2.getHeight()) / 2);
        x = (GameBase.screen.getWidth() - image2.getWidth()) / 2;
        // Placed above and left of the origin by its own size, so nothing shows until paint moves
        // it to its first frame.
        arrowSprite = new ImageItem(0, image2, -image2.getWidth(), -image2.getHeight(), -1, -1, 0, 0, 1, 0, 0, null);
        // The arrays are instance fields that are created fresh for each object, so this one-time
        // shift does not build up across screens; for example, with a 240 px screen and a 20 px
        // sprite, x is 110, so an offset of 14 becomes 124 and -40 becomes 70.
        for (int i = 0; i < arrowXOffsets.length; i++) {
            if (arrowXOffsets[i] != null) {
                for (int k = 0; k < arrowXOffsets[i].length; k++) {
                    arrowXOffsets[i][k] += x;
                    arrowYOffsets[i][k] += arrowBaseY;
                }
            }
        }
        contentPanel = new CommandBar(listener, null);
        contentPanel.setCommands(leftLabel, leftCommand, middleLabel, menuCommand, rightLabel, rightCommand);
        buttonBar.cornerRadiusX = 5;
        buttonBar.cornerRadiusY = 5;
        buttonBar.add(textItem);
        // This repeats the layout condition, so only items that were actually created are added;
        // the prefix text exists only when the separator is not first.
        if (separatorIndex != -1 && imageId != -1) {
            if (separatorIndex > 0) {
                buttonBar.add(wrappedText);
            }
            buttonBar.add(imageItem);
        }
        buttonBar.add(imageItem1);
        buttonBar.add(imageItem2);
        buttonBar.add(imageItem3);
        add(buttonBar);
        add(contentPanel);
        // paint attaches the pointer triangle to currentBar.
        currentBar = buttonBar;
        layoutMode = 1;
        switch (layoutMode) {
        case 1:
            // The target leaves 14 px above and below the command bar; the panel starts at the
            // bottom edge, just off screen.
            targetY = GameBase.screen.getHeight() - (buttonBar.height + 14 + CommandBar.getBarHeight() + 14);
            buttonBar.startSlide(buttonBar.posX, targetY, 10, 2);
            buttonBar.setPosition(buttonBar.posX, GameBase.screen.getHeight());
            break;
        case 2:
            // The panel starts above the top edge by its own height.
            targetY = GameBase.screen.getHeight() - (buttonBar.height + 14 + CommandBar.getBarHeight() + 14);
            buttonBar.startSlide(buttonBar.posX, targetY, 10, 2);
            buttonBar.setPosition(buttonBar.posX, -y);
            break;
        case 3:
            // These two start off screen to the left and to the right, at the final height, and
            // slide horizontally.
            buttonBar.startSlide(buttonBar.posX, GameBase.screen.getHeight() - (buttonBar.height + 14 + CommandBar.getBarHeight() + 14), 10, 2);
            buttonBar.setPosition(-GameBase.screen.getWidth() * 90 / 100, GameBase.screen.getHeight() - (buttonBar.height + 14 + CommandBar.getBarHeight() + 14));
            break;
        case 4:
            buttonBar.startSlide(buttonBar.posX, GameBase.screen.getHeight() - (buttonBar.height + 14 + CommandBar.getBarHeight() + 14), 10, 2);
            buttonBar.setPosition(GameBase.screen.getWidth(), GameBase.screen.getHeight() - (buttonBar.height + 14 + CommandBar.getBarHeight() + 14));
            break;
        default:
            break;
        }
        // This passes hintIndex as given, not the clamped index.
        LicenseManager.setFlag(hintIndex);
    }

    /**
     * Maps the key codes -1 to -7 to single bits; any other code gives 0, which never matches a
     * mask and so always goes to the command bar.
     */
    public final void handleKey(int n) {
        int keys;
        keys = 0;
        switch (n) {
        case -1:
            keys = 16384;
            break;
        case -2:
            keys = 32768;
            break;
        case -3:
            keys = 4096;
            break;
        case -4:
            keys = 8192;
            break;
        case -5:
            keys = 65536;
            break;
        case -6:
            keys = 131072;
            break;
        case -7:
            keys = 262144;
            break;
        }
        // Keys enabled for this message are forwarded to the controller
        if ((keyMasks[messageIndex] & keys) != 0) {
            // The command bar first gets -7, then the controller receives the original key code.
            contentPanel.handleKey(-7);
            MailMIDlet.controller.onKeyPressed(n);
        } else {
            contentPanel.handleKey(n);
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);
        // Drawing waits until the panel sits high enough that the command bar and the pointer fit
        // below it, so nothing is drawn while it is still sliding in from the bottom.
        if (GameBase.screen.getHeight() - currentBar.posY > currentBar.height + CommandBar.getBarHeight() + arrowHeight) {
            int inset;
            // The inner triangle is narrowed by inset on each side and at its tip, so an outline
            // in the border colour shows around it.
            if (offset == 1) {
                inset = currentBar.borderWidth;
            } else {
                inset = currentBar.borderWidth + 1;
            }
            g.setColor(currentBar.borderColor);
            // The outer triangle is arrowWidth wide, centred under the panel, with its tip
            // arrowHeight below the panel's bottom border.
            g.fillTriangle(currentBar.posX + (currentBar.width - arrowWidth) / 2, currentBar.posY + currentBar.height - currentBar.borderWidth, currentBar.posX + (currentBar.width + arrowWidth) / 2, currentBar.posY + currentBar.height - currentBar.borderWidth, currentBar.posX + currentBar.width / 2, currentBar.posY + currentBar.height + arrowHeight - currentBar.borderWidth);
            // A background colour of -1 means no fill, so only the outer triangle is drawn.
            if (currentBar.backgroundColor != -1) {
                g.setColor(currentBar.backgroundColor);
                g.fillTriangle(currentBar.posX + (currentBar.width - arrowWidth) / 2 + inset, currentBar.posY + currentBar.height - currentBar.borderWidth, currentBar.posX + (currentBar.width + arrowWidth) / 2 - inset, currentBar.posY + currentBar.height - currentBar.borderWidth, currentBar.posX + currentBar.width / 2, currentBar.posY + currentBar.height + arrowHeight - currentBar.borderWidth - inset);
            }
            // The animation advances only when paint is called; once a frame's delay has passed,
            // the sprite moves to that frame's position and frameIndex wraps between 0 and 1.
            if (System.currentTimeMillis() - lastFrameTime > arrowDelays[messageIndex][frameIndex]) {
                arrowSprite.posX = arrowXOffsets[messageIndex][frameIndex];
                arrowSprite.posY = arrowYOffsets[messageIndex][frameIndex];
                frameIndex = (frameIndex + 1) % arrowXOffsets[messageIndex].length;
                lastFrameTime = System.currentTimeMillis();
            }
            if (arrowVisible[messageIndex][frameIndex % arrowYOffsets.length] == 1) {
                arrowSprite.paint(g);
            }
        }
    }
}
