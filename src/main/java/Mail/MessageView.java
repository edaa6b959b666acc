/*
 * Builds and runs the screen that shows one cached mail: a header, then a ScrollPanel with sender,
 * date, To and Cc lists, subject, attachment rows and body, and a command bar at the bottom. Long
 * To, Cc or attachment lists are cut short and end in a "more" link. Each link is stored in
 * moreItems with an underline in moreMarkers. updateScroll moves a red highlight between these
 * links and decides whether the list may scroll. handleKey opens a popup menu with the full list
 * for the highlighted link and closes it again. Command bar menu choices arrive through
 * onStateChanged and are passed on to navigate.
 */
package Mail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Message view screen.
 */
public final class MessageView extends Container implements ScreenListener, ComponentListener {

    /**
     * Built from the account address; its height becomes topY, the top edge of the scroll list.
     */
    public Container header;

    public CommandBar commandBar;

    public MailMessage mail;

    public ScrollPanel itemList;

    /**
     * Null when splitSemicolons returns null, in which case no To row is laid out.
     */
    public String[] toList;

    public String[] ccList;

    /**
     * Cleared at the start of showPopup and set at its end; paint draws the popup only while this
     * is true.
     */
    public boolean popupShown = false;

    public TextItem moreItem = null;

    public TextItem moreItemCc = null;

    public TextItem moreItemAttach = null;

    /**
     * Null when no list needs a "more" link; otherwise holds the To, Cc and attachment links, in
     * that order, for those that exist. The entry at the same index in moreMarkers is that link's
     * underline.
     */
    public TextItem[] moreItems = null;

    public Container[] moreMarkers = null;

    /**
     * Y where the scroll list starts, equal to the header height.
     */
    public int topY;

    /**
     * Y where the visible list area ends, just above the command bar.
     */
    public int bottomY;

    /** Index of the focused entry in moreItems. */
    public int focusIndex3 = 0;

    public int[] rowColors = null;

    public ScrollMenu popupMenu;

    public Container popup;

    /** Number of repeated scroll steps while a scroll key is held. */
    public int scrollCount = 0;

    public MessageView(int accountIndex, int messageIndex) {
        // Screen id 700 with a white background, covering the whole display.
        super(700,
              0x00FFFFFF,
              0, 0,
              GameBase.screen.getWidth(),
              GameBase.screen.getHeight(),
              0, 0, null);

        MailAccount account = MailData.accounts[accountIndex];
        mail = account.cachedMails[messageIndex];
        toList = HeaderFactory.splitSemicolons(mail.to);
        ccList = HeaderFactory.splitSemicolons(mail.cc);
        header = HeaderFactory.createTextHeader(0x8E, account.address);

        UiStyles.setEventHandler(this);

        String[] commands = new String[3];
        commands[0] = ResourceLoader.getString(0x11);
        commands[1] = ResourceLoader.getString(0x12);
        commands[2] = ResourceLoader.getString(0x13);

        // The three strings become the command menu; onStateChanged maps its focusState values 0,
        // 1 and 2 to screens 21, 22 and 23.
        UiStyles.setMenuItems(commands, (String[][]) null);
        commandBar = new CommandBar(this, this);
        // handleKey restores these same command slots when a popup closes.
        commandBar.setCommands(-2, -1, -1, -1, 6, 42);

        // Must come after the command bar is created, because buildLayout reads commandBar.height
        // to find bottomY.
        buildLayout();

        // The lower scroll limit is bottomY minus the content height. For example, with topY 30,
        // bottomY 281 and content 500 pixels high, the list can move from 30 up to -219.
        KeyState.startScroll(itemList, topY, 0, bottomY - itemList.height, -1);

        // When "more" links exist, updateScroll decides on each refresh whether the list may
        // scroll, so free scrolling starts off.
        if (moreItems != null) {
            KeyState.scrollEnabled = false;
        }

        rowColors = new int[GameBase.screen.getWidth()];
        for (int index = 0; index < rowColors.length; index++) {
            rowColors[index] = 0x99505159;
        }
    }

    private void buildLayout() {
        topY = header.height;
        itemList = new ScrollPanel(0,
                0x00FFFFFF, 0, topY, GameBase.screen.getWidth(), -1,
                0, 0, null);

        Border border = new Border(
                0, true,
                ResourceLoader.getImage(0x7C),
                ResourceLoader.getImage(0x7E),
                ResourceLoader.getImage(0x7D),
                ResourceLoader.getImage(0x7B),
                0, 0, -1, 10, 0, 10, 0, 10, false,
                null, null, 0, 0, null);

        // Counts the links needed: To or Cc with more than 4 entries, and attachments with more
        // than 3. This gives the array size before any link is created.
        int moreCount = 0;
        if (toList != null && toList.length > 4) {
            moreCount++;
        }
        if (ccList != null && ccList.length > 4) {
            moreCount++;
        }
        if (mail.hasAttachments && mail.attachments != null && mail.attachments.length > 3) {
            moreCount++;
        }

        if (moreCount > 0) {
            moreItems = new TextItem[moreCount];
            moreMarkers = new Container[moreCount];
        }

        int moreIndex = 0;

        TextItem senderLabel = new TextItem(0, ResourceLoader.getString(68), 33,
                UiStyles.fontPlain, 0, 13, 6, -1, UiStyles.fontPlain.height(),
                true, 0, 1, null, null, 0, 0, null);

        TextItem dateLabel = new TextItem(0, ResourceLoader.getString(69), 33,
                UiStyles.fontPlain, 0, 13, senderLabel.posY + senderLabel.height + 2, -1,
                UiStyles.fontPlain.height(),
                true, 0, 1, null, null, 0, 0, null);

        TextItem subjectLabel = new TextItem(0, ResourceLoader.getString(72), 33,
                UiStyles.fontPlain, 0, 13, 0, -1, UiStyles.fontPlain.height(),
                true, 0, 1, null, null, 0, 0, null);

        // Values start right of the widest label column
        int valueX = subjectLabel.posX + subjectLabel.width + 4;
        // Value column width: the screen width minus the border width and the value column's x.
        int textWidth = GameBase.screen.getWidth() - border.width - valueX;

        // Shortened to a single line of textWidth pixels.
        String text = ByteUtil.ellipsize(mail.sender, textWidth, 1);

        TextItem senderItem = new TextItem(0, text, 33,
                UiStyles.fontPlain, 0, valueX, 6, textWidth, UiStyles.fontPlain.height(),
                true, 0, 1, null, null, 0, 0, null);

        String dateText = ByteUtil.ellipsize(mail.getDateTime(), textWidth, 1);

        TextItem dateItem = new TextItem(0, dateText, 33,
                UiStyles.fontPlain, 0, valueX, senderItem.posY + senderItem.height + 2, -1,
                UiStyles.fontPlain.height(),
                true, 0, 1, null, null, 0, 0, null);

        // Running y cursor; every block below starts at it and moves it down past its own height.
        int top = dateLabel.posY + dateLabel.height + 2;

        if (toList != null) {
            TextItem toListLabel = new TextItem(0, ResourceLoader.getString(70), 33,
                    UiStyles.fontPlain, 0, 13, top, -1, UiStyles.fontPlain.height(),
                    true, 0, 1, null, null, 0, 0, null);

            int shown;
            // A list of 5 or more shows 3 lines and puts the rest behind the link; a list of
            // exactly 4 is shown in full. For example, 6 recipients give 3 lines and a link for
            // the other 3.
            if (toList.length > 4) {
                shown = 3;
            } else {
                shown = toList.length;
            }

            String joined = HeaderFactory.joinLines(toList, shown, textWidth);
            // The height holds exactly the shown lines, so the cursor below moves past all of
            // them.
            TextItem toListItem = new TextItem(0, joined, 33,
                    UiStyles.fontPlain, 0, valueX, top, textWidth,
                    shown * UiStyles.fontPlain.height(), false, 0, 1, null, null, 0, 0, null);

            top = toListItem.posY + toListItem.height + 2;

            if (toList.length > 4) {
                // Always red, because the To link is always first and focusIndex3 starts at 0.
                int color = 0xE82949;
                // The NB_OTHERS tag in the text is replaced by the number of hidden entries.
                String moreText = TextItem.fillTag(ResourceLoader.getString(73), "NB_OTHERS",
                        "" + (toList.length - shown));

                moreItem = new TextItem(701,
                        moreText,
                        33,
                        UiStyles.fontPlain, color, valueX, top, -1,
                        UiStyles.fontPlain.height(), true, 0, 1,
                        null, null, 0, 0, this);

                top = moreItem.posY + moreItem.height;

                // One-pixel underline one pixel above the cursor, i.e. the last row of the link,
                // drawn in the link's colour so updateScroll can recolour both together.
                moreMarkers[0] = new Container(0,
                        color, valueX, top - 4 + 3,
                        moreItem.width, 1, 0, 0, null);

                top += 5;

                itemList.add(moreItem);
                itemList.add(moreMarkers[0]);

                moreIndex++;
                moreItems[0] = moreItem;
            }

            itemList.add(toListLabel);
            itemList.add(toListItem);
        }

        if (ccList != null) {
            TextItem ccListLabel = new TextItem(0, ResourceLoader.getString(71), 33,
                    UiStyles.fontPlain, 0, 13, top, -1, UiStyles.fontPlain.height(),
                    true, 0, 1, null, null, 0, 0, null);

            int shown;
            if (ccList.length > 4) {
                shown = 3;
            } else {
                shown = ccList.length;
            }

            String joined = HeaderFactory.joinLines(ccList, shown, textWidth);
            TextItem ccListItem = new TextItem(0, joined, 33,
                    UiStyles.fontPlain, 0, valueX, top, textWidth,
                    shown * UiStyles.fontPlain.height(), true, 0, 1, null, null, 0, 0, null);

            top = ccListItem.posY + ccListItem.height + 2;

            if (ccList.length > 4) {
                int color;
                // Red only when no earlier link exists, so exactly one link starts highlighted.
                if (moreIndex == 0) {
                    color = 0xE82949;
                } else {
                    color = 0;
                }

                String moreText = TextItem.fillTag(ResourceLoader.getString(73), "NB_OTHERS",
                        "" + (ccList.length - shown));

                moreItemCc = new TextItem(702,
                        moreText,
                        33,
                        UiStyles.fontPlain, color, valueX, top, -1,
                        UiStyles.fontPlain.height(), true, 0, 1,
                        null, null, 0, 0, this);

                top = moreItemCc.posY + moreItemCc.height;

                moreMarkers[moreIndex] = new Container(0,
                        color, valueX, top - 4 + 3,
                        moreItemCc.width, 1, 0, 0, null);

                top += 5;

                itemList.add(moreItemCc);
                itemList.add(moreMarkers[moreIndex]);

                // The post-increment stores this link and moves moreIndex on for the attachment
                // link.
                moreItems[moreIndex++] = moreItemCc;
            }

            itemList.add(ccListLabel);
            itemList.add(ccListItem);
        }

        // Later code calls equals on the subject and passes it to a TextItem, so null becomes "".
        if (mail.subject == null) {
            mail.subject = "";
        }

        // The subject label was created with y 0; it is moved to the cursor now that the list
        // heights are known.
        subjectLabel.posY = top;

        TextItem subjectItem = new TextItem(0, mail.subject,
                33,
                UiStyles.fontPlain, 0, valueX, top, textWidth,
                -1, true, 0, 1, null, null, 0, 0, null);

        // The height of -1 is resolved here; subjectItem.height is read just below.
        subjectItem.layout();

        int bottom;
        // An empty subject advances by the label row alone.
        if (mail.subject.equals("")) {
            bottom = subjectLabel.posY + subjectLabel.height + 2;
        } else {
            bottom = subjectItem.posY + subjectItem.height + 2;
        }

        itemList.add(subjectLabel);
        itemList.add(subjectItem);

        // Attachment rows are laid out only for mail with attachments.
        if (mail.hasAttachments) {
            Container separator = new Container(
                    0,
                    0xDADADA, 13, bottom,
                    itemList.width - 26, 1, 0, 0, null);

            int shownAttachments;
            // More than 3 attachments show 2 rows plus a link; 3 or fewer are all shown. For
            // example, 5 attachments give 2 rows and a link for 3.
            if (mail.attachments.length > 3) {
                shownAttachments = 2;
            } else {
                shownAttachments = mail.attachments.length;
            }

            Image icon = ResourceLoader.getImage(0x8F);
            int rowY = separator.posY + 2;
            // Rows are as tall as the taller of icon and font, and both are centred vertically in
            // the row.
            int rowHeight = Math.max(icon.getHeight(), UiStyles.fontPlain.height());
            int nameX = 13 + icon.getWidth() + 6;
            int nameWidth = GameBase.screen.getWidth() - border.width - nameX;

            for (int index = 0; index < shownAttachments; index++) {
                ImageItem iconItem = new ImageItem(0,
                        icon, 13,
                        rowY + 2 + (rowHeight - icon.getHeight()) / 2,
                        -1, rowHeight, 0, 0, 0, 0, 0, null);

                String name = ByteUtil.ellipsize(mail.attachments[index], textWidth, 1);

                TextItem nameItem = new TextItem(0, name,
                        33,
                        UiStyles.fontPlain, 0, nameX,
                        rowY + 2 + (rowHeight - UiStyles.fontPlain.height()) / 2,
                        nameWidth, UiStyles.fontPlain.height(),
                        false, 0, 1, null, null, 0, 0, null);

                rowY += rowHeight + 4;

                itemList.add(iconItem);
                itemList.add(nameItem);
            }

            // The cursor moves to just below the last attachment row.
            bottom = rowY;

            if (mail.attachments.length > 3) {
                int color;
                if (moreIndex == 0) {
                    color = 0xE82949;
                } else {
                    color = 0;
                }

                String moreText = TextItem.fillTag(ResourceLoader.getString(73), "NB_OTHERS",
                        "" + (mail.attachments.length - shownAttachments));

                moreItemAttach = new TextItem(703,
                        moreText,
                        33,
                        UiStyles.fontPlain, color, 13, bottom, -1,
                        UiStyles.fontPlain.height(), true, 0, 1,
                        null, null, 0, 0, this);

                bottom = moreItemAttach.posY + moreItemAttach.height;

                moreMarkers[moreIndex] = new Container(0,
                        color, 13, bottom - 4 + 3,
                        moreItemAttach.width, 1, 0, 0, null);

                bottom += 5;
                itemList.add(moreItemAttach);
                itemList.add(moreMarkers[moreIndex]);

                // moreIndex is not advanced because the attachment link is the last possible slot.
                moreItems[moreIndex] = moreItemAttach;
            }

            itemList.add(separator);
        }

        if (mail.body != null) {
            Container separator = new Container(
                    0,
                    0xDADADA, 13, bottom,
                    itemList.width - 26, 1, 0, 0, null);

            // The height of -1 is resolved by the layout call that follows, so the body's wrapped
            // height can be read.
            TextItem bodyItem = new TextItem(
                    0,
                    mail.body,
                    9,
                    UiStyles.fontPlain, 0, 13,
                    separator.posY + separator.height + 2,
                    itemList.width - 26, -1, true, 0, 1,
                    null, null, 0, 0, null);

            bodyItem.layout();

            bottom = bodyItem.posY + bodyItem.height + 2;
            itemList.add(separator);
            itemList.add(bodyItem);
        }

        // Total content height; the constructor uses it for the scroll limit.
        itemList.height = bottom;
        itemList.add(senderLabel);
        itemList.add(dateLabel);
        itemList.add(senderItem);
        itemList.add(dateItem);

        // The visible area ends one pixel into the command bar's top edge.
        bottomY = GameBase.screen.getHeight() - commandBar.height + 1;

        // Shows a window of bottomY - topY pixels of the content, framed by the border.
        itemList.setRegion(itemList.posX, itemList.posY, itemList.width, bottomY - topY, border, null);
    }

    /**
     * Builds a modal list: a container 15 pixels in from each side just below the header, a grey
     * title bar, and a ScrollMenu of the entries under it. The menu height fills the space down to
     * bottomY less 23 pixels. The command bar is cut down to a single slot while the popup is
     * open.
     */
    private void showPopup(String title, String[] entries) {
        popupShown = false;
        popup = new Container(0,
                0x00FFFFFF, 15, header.height,
                itemList.width - 30, -1, 0, 0, null);

        int titleHeight = UiStyles.fontPlain.height() + 8;

        Container titleBar = new Container(0,
                0xDDDDDD, 0, 0, popup.width, titleHeight,
                0, 0, null);

        TextItem titleItem = new TextItem(0, title,
                33,
                UiStyles.fontPlain, 0, 9, 4, titleBar.width - 18, titleHeight,
                true, 0, 1, null, null, 0, 0, null);

        int menuHeight = bottomY - header.height - titleBar.height - 23;

        popupMenu = new ScrollMenu(entries,
                popup.posX + 9 + 1, popup.posY + titleBar.height,
                popup.width - 20, menuHeight, -1, 0xE82949, 0, false);

        popup.append(popupMenu);
        popup.add(titleBar);
        popup.add(titleItem);
        // The popup's height is set after the menu exists, since it depends on the menu's height.
        popup.height = titleBar.height + popupMenu.height;

        commandBar.setCommands(-1, -1, -1, -1, 6, -1);
        popupShown = true;
    }

    /**
     * Every key first goes to the command bar; nothing else reacts while its menu is open. With a
     * popup open, keys drive the popup menu and code -7 closes it and restores the normal
     * commands. Without a popup, code -5 opens a popup for the highlighted link.
     */
    public final void handleKey(int keyCode) {
        commandBar.handleKey(keyCode);
        if (!commandBar.isMenuOpen()) {
            if (popup != null) {
                popupMenu.handleKey(keyCode);
                if (keyCode == -7) {
                    popup = null;
                    popupMenu = null;
                    commandBar.setCommands(-2, -1, -1, -1, 6, 42);
                    popupShown = false;
                }
            } else if (keyCode == -5 && moreItems != null) {
                // Identity checks find which list the highlighted link belongs to.
                if (moreItems[focusIndex3] == moreItem) {
                    showPopup(ResourceLoader.getString(70), toList);
                } else if (moreItems[focusIndex3] == moreItemCc) {
                    showPopup(ResourceLoader.getString(71), ccList);
                } else if (moreItems[focusIndex3] == moreItemAttach) {
                    showPopup(ResourceLoader.getString(0x4A), mail.attachments);
                }
            }
        }
    }

    public final void onStateChanged(Component component, boolean state) {
        // Only acts when the command menu reports a true state; the menu's focusState selects the
        // target screen.
        if (component == UiStyles.getMenu() && state) {
            if (UiStyles.getMenu().focusState == 0) {
                navigate(21);
            }
            if (UiStyles.getMenu().focusState == 1) {
                navigate(22);
            }
            if (UiStyles.getMenu().focusState == 2) {
                navigate(23);
            }
        }
    }

    /**
     * Order sets the layering: header, then list, then a background behind the popup, then the
     * popup, with the command bar painted last on top. While a popup is still being built, only
     * the background is drawn.
     */
    public final void paint(Graphics g) {
        super.paint(g);
        if (header != null) {
            header.paint(g);
        }
        if (itemList != null) {
            itemList.paint(g);
        }
        if (popup != null) {
            UiStyles.drawBackground(g);
            if (popupShown == true) {
                popup.paint(g);
            }
        }
        if (commandBar != null) {
            commandBar.paint(g);
        }
    }

    public final void refresh() {
        if (itemList != null) {
            itemList.refresh();
        }
        if (popup != null) {
            popup.refresh();
        }
        // The focus and scroll decision runs after the list and popup refresh.
        updateScroll();
    }

    /**
     * Moves the focus between the "more" links on up/down keys and decides
     * whether the list itself may scroll.
     */
    private void updateScroll() {
        int margin;
        boolean allowScroll;
        boolean moved;
        // Scrolling stops while the command menu or a popup has the keys.
        if (commandBar.isMenuOpen() || popup != null) {
            KeyState.scrollEnabled = false;
        } else if (moreItems != null) {
            // Look-ahead range of three quarters of the visible height; for a 250-pixel area this
            // is 187 pixels.
            margin = (bottomY - topY) * 3 / 4;
            allowScroll = true;
            moved = false;
            // Key repeat: a step fires when heldTime reaches scrollMaxHeight times the steps
            // already taken. The first step is immediate at count 0; if scrollMaxHeight were 5,
            // steps would fire at 0, 5, 10 and so on.
            if ((KeyState.pressedKeys & 32768) != 0
                    && KeyState.heldTime >= KeyState.scrollMaxHeight * scrollCount) {
                ++scrollCount;
                if (moreItems.length > 1 && focusIndex3 < moreItems.length - 1) {
                    ++focusIndex3;
                    // If the next link is already above bottomY, focus moves and the list stays
                    // put. If it is within the margin below, focus moves and the list scrolls too.
                    // Further away, focus is undone and only the list scrolls toward it.
                    if (moreItems[focusIndex3].posY < bottomY) {
                        moved = true;
                        allowScroll = false;
                    } else if (moreItems[focusIndex3].posY < bottomY + margin) {
                        moved = true;
                    }

                    if (moved) {
                        // The old link and its underline turn black and the new ones turn red.
                        moreItems[focusIndex3 - 1].color = 0;
                        moreMarkers[focusIndex3 - 1].backgroundColor = 0;
                        moreItems[focusIndex3].color = 0xE82949;
                        moreMarkers[focusIndex3].backgroundColor = 0xE82949;
                    } else {
                        --focusIndex3;
                    }
                }
            } else if ((KeyState.pressedKeys & 16384) != 0
                    && KeyState.heldTime >= KeyState.scrollMaxHeight * scrollCount) {
                ++scrollCount;
                if (moreItems.length > 1 && focusIndex3 > 0) {
                    --focusIndex3;
                    // Mirrors the forward case: a link still below topY takes focus without
                    // scrolling, and one within the margin above takes focus while the list
                    // scrolls.
                    if (moreItems[focusIndex3].posY > topY) {
                        moved = true;
                        allowScroll = false;
                    }

                    if (moreItems[focusIndex3].posY > topY - margin) {
                        moved = true;
                    }

                    if (moved) {
                        moreItems[focusIndex3 + 1].color = 0;
                        moreMarkers[focusIndex3 + 1].backgroundColor = 0;
                        moreItems[focusIndex3].color = 0xE82949;
                        moreMarkers[focusIndex3].backgroundColor = 0xE82949;
                    } else {
                        ++focusIndex3;
                    }
                }
            }

            // Releasing either key resets the repeat count and stops scrolling for this refresh.
            if ((KeyState.releasedKeys & 16384) != 0
                    || (KeyState.releasedKeys & 32768) != 0) {
                scrollCount = 0;
                allowScroll = false;
            }

            KeyState.scrollEnabled = allowScroll;
        } else {
            // With no links, the list scrolls freely.
            KeyState.scrollEnabled = true;
        }
    }

    /**
     * Hands screen changes to the shared controller.
     */
    public final void navigate(int screenId) {
        MailMIDlet.controller.navigate(screenId);
    }
}
