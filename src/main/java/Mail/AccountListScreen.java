package Mail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Start screen listing the mail accounts.  The selection can be moved between the entries, and the selected entry
 * can be opened or another screen chosen from the menu.
 */
public final class AccountListScreen extends Container implements ComponentListener, ScreenListener
{

    /**
     * Entries copied from the mail store; empty slots are null.
     */
    public MailAccount[] pages;

    /**
     * Name label of each row.
     */
    public TextItem[] pageLabels;

    /**
     * Panel containing the list of pages.
     */
    public ScrollPanel pageList;

    /**
     * Container of each item in the page list.
     */
    public Container[] pageRows;

    /**
     * Index of the selected entry in {@link #pages}.
     */
    public int currentPage = 0;

    /**
     * Top edge of the visible list area, below the title bar.
     */
    public int topLimit;

    /**
     * Bottom edge of the visible list area, above the command bar.
     */
    public int bottomLimit;

    /**
     * Title bar at the top of the screen.
     */
    public Container titleBar;

    /**
     * Command bar at the bottom of the screen.
     */
    public CommandBar softKeys;

    /**
     * Y position of the selected row.
     */
    public int scrollY;

    /**
     * Height of the selected row plus spacing.
     */
    public int selectedHeight;

    /**
     * Height of a single row, taken from the first row.
     */
    public int rowHeight;

    /**
     * Highlight bar drawn behind the selected row.
     */
    public Container navBar;

    /**
     * Number of moves made while the key has been held; reset when the key is released.
     */
    public int pageTurnCount = 0;

    /**
     * Copies the entries from the mail store and builds the screen.
     */
    public AccountListScreen()
    {
        // Fills the whole screen.
        super(0, 0xFFFFFF, 0, 0, GameBase.screen.getWidth(), GameBase.screen.getHeight(), 0, 0, null);

        // room for three entries
        pageRows = new Container[3];
        // pages, pageRows and pageLabels share indices. copyPages must run before initUi, which
        // reads pages.
        pages = new MailAccount[3];
        pageLabels = new TextItem[3];

        copyPages();
        initUi();
    }

    /**
     * Order matters here. The title bar must exist before buildPageList reads its height, and
     * softKeys before bottomLimit reads its height. buildPageList must fill the rows and rowHeight
     * before buildPageLabels uses them.
     */
    private void initUi()
    {
        titleBar = HeaderFactory.createTextHeader(0xFFFFFFFF, ResourceLoader.getString(34));

        // the menu options depend on whether the first slot holds an entry
        String[] itemStrings = new String[] {};
        // These two lists must keep the order onStateChanged expects: four options with an entry,
        // two without.
        if (pages[0] == null)
        {
            itemStrings = new String[] {ResourceLoader.getString(32),
                                                   ResourceLoader.getString(15)};
        }
        else
        {
            itemStrings = new String[] {ResourceLoader.getString(10),
                                                   ResourceLoader.getString(16),
                                                    ResourceLoader.getString(32),
                                                   ResourceLoader.getString(15)};
        }
        // The handler is set before the items, so the menu built later by UiStyles.getMenu reports
        // choices to this screen.
        UiStyles.setEventHandler(this);
        UiStyles.setMenuItems(itemStrings, null);

        softKeys = new CommandBar(this, this);
        softKeys.setCommands(-2, -1, -1, -1, 22, -1);

        if (pages != null)
        {
            pageList = buildPageList(pages.length);
        }
        buildNavBar(currentPage);
        if (pages != null)
        {
            buildPageLabels(pages.length);
        }

        // an empty slot is selected, so the right softkey gets another label
        if (pages[currentPage] == null)
        {
            softKeys.rightButton.setText(ResourceLoader.getString(23));
        }
    }

    /**
     * Assembles the list of page items to be shown in the main area of the page.
     * @param count     Number of pages.
     * @return the scrollable list of rows
     */
    private ScrollPanel buildPageList(int count)
    {
        topLimit = titleBar.height;
        ScrollPanel pageList = new ScrollPanel(0,0xFFFFFF, 0, topLimit, GameBase.screen.getWidth(), -1, 0, 0, this);

        // rows are spaced by the height of this image
        Image arrow = ResourceLoader.getImage(117);
        for (int i=0; i < count; i++)
        {
            // Row i sits at y = 6 + i * (6 + image height). With a 20-pixel image, rows start at
            // 6, 32 and 58.
            pageRows[i] = HeaderFactory.createTitleBarDefault(101+i, 13, 6 + i * (6 + arrow.getHeight()), false, this);
            pageList.add(pageRows[i]);
        }
        // rowHeight comes from the first row, so count must be at least one. The highlight steps
        // assume every row has this height.
        rowHeight = pageRows[0].height;

        // once the list size is known, set the list height and limit the visible region to the area
        // between the title bar and the command bar
        Border scrollBorder = new Border(0, true,
                ResourceLoader.getImage(124),
                ResourceLoader.getImage(126),
                ResourceLoader.getImage(125),
                ResourceLoader.getImage(123),
                0, 0, 0xFFFFFFFF, 10, 0, 10, 0, 10, false, null, null, 0, 0, null);

        // Example: rowHeight 20 and three rows give 6 + 3 * 26 = 84 pixels.
        pageList.height = 6 + (count * (6 + rowHeight));
        // Example: a 320-pixel screen and a 30-pixel command bar give 291.
        bottomLimit = GameBase.screen.getHeight() - softKeys.height + 1;
        pageList.setRegion(0, topLimit, pageList.width, bottomLimit-topLimit, scrollBorder, null);

        return pageList;
    }

    private void buildNavBar(int row)
    {
        Image backArrowImage = ResourceLoader.getImage(138);
        // The highlight sits over the selected row, offset by the title bar, using the same
        // 6-pixel spacing as the rows. It is inset 13 pixels on each side, matching the row x
        // position, so its width is the screen minus 26.
        navBar = new Container(0, 0xFFFFFFFF, 13, titleBar.height + 6 + row * (6 + backArrowImage.getHeight()), GameBase.screen.getWidth() - 26, backArrowImage.getHeight(), 0, 0, null);
        navBar.setBackground(backArrowImage, 0);

        // first add the left-hand image
        Image leftArrowImage = ResourceLoader.getImage(136);
        ImageItem leftArrowItem = new ImageItem(0, leftArrowImage, 0, 0, -1, -1, 0, 0, 0, 0, 0, null);
        navBar.add(leftArrowItem);

        // then add the right-hand image
        Image rightArrowImage = ResourceLoader.getImage(137);
        ImageItem rightArrowItem = new ImageItem(0, rightArrowImage, GameBase.screen.getWidth() - 26 - rightArrowImage.getWidth(), 0, -1, -1, 0, 0, 0, 0, 0, null);
        navBar.add(rightArrowItem);

        // now add the icon near the left edge, centred vertically
        Image pageIconImage = ResourceLoader.getImage(114);
        ImageItem pageIconItem = new ImageItem(0, pageIconImage, 5, (backArrowImage.getHeight() - pageIconImage.getHeight()) / 2, -1, -1, 0, 0, 0, 0, 0, null);
        navBar.add(pageIconItem);
    }

    /**
     * Loads the page names from the mail store and creates the text labels containing them.
     * @param count     Number of pages.
     */
    private void buildPageLabels(int count)
    {
        Image pageIconImage = ResourceLoader.getImage(113);
        for (int i=0; i < count; i++)
        {
            ImageItem pageIcon = new ImageItem(0, pageIconImage, 5, (rowHeight - pageIconImage.getHeight()) / 2, -1, -1, 0, 0, 0, 0, 0, null);
            // Empty slots show a fixed string instead of an address.
            String rowText = (pages[i]==null) ? ResourceLoader.getString(37) : pages[i].address;
            int color = (i==currentPage) ? 0xFFFFFF : 0x000000;
            // Text width is the row width (screen minus 26) less the icon and a 10-pixel gap. A
            // 240-pixel screen and a 16-pixel icon leave 188 pixels, and the text is cut to one
            // line with an ellipsis.
            String dotted = ByteUtil.ellipsize(rowText, GameBase.screen.getWidth() - 26 - (pageIcon.width + 10), 1);
            pageLabels[i] = new TextItem(0, dotted, 1, UiStyles.fontPlain, color, pageIcon.width + 10, 0, GameBase.screen.getWidth() - 26 - (pageIcon.width + 10), -1, true, 0, 1, null, null, 0, 0, null);
            pageLabels[i].posY = (rowHeight - pageLabels[i].height) / 2;
           
            pageRows[i].add(pageIcon);
            pageRows[i].add(pageLabels[i]);
        }
    }

    /**
     * Shallow copies the list of page names from the page store
     */
    private void copyPages()
    {
        if (MailData.accounts != null)
        {
            // Only as many slots as the store holds are filled; the rest stay null. All three stay
            // null when the store has no array.
            for (int i=0; i < MailData.accounts.length; i++)
            {
                pages[i] = MailData.accounts[i];
            }
        }
    }

    /**Handles key-presses while the page list is in view.
     * If the submenu is open, delegate to the submenu.
     * Otherwise the left softkey goes to the command bar, and the right softkey or fire opens the selected entry.
     *
     * @param keyCode
     */
    public final void handleKey(int keyCode)
    {
        // While the menu is closed, only the left softkey (-6) goes to the command bar.
        if (!softKeys.isMenuOpen())
        {
            if(keyCode == -6)
            {
                softKeys.handleKey(keyCode);
            }

            // right softkey or fire opens the selected entry, or screen 16 for an empty slot
            if (keyCode == -7 || keyCode == -5)
            {
                if (pages[currentPage] != null)
                {
                    // The store index tells the next screen which entry is meant; -1 marks none.
                    MailData.currentIndex = currentPage;
                    navigate(102);
                }
                else
                {
                    // no entry selected
                    MailData.currentIndex = -1;
                    navigate(16);
                }
            }
        }
        else
        {
            // otherwise, the submenu commands will be handled by the submenu.
            softKeys.handleKey(keyCode);

            // an empty slot keeps its own right softkey label
            if (pages[currentPage] == null && keyCode == -7)
            {
                softKeys.rightButton.setText(ResourceLoader.getString(23));
            }
        }
    }

    /**
     * Moves the selection down or up while the key is held, at most once per hold interval.
     */
    private void turnPage()
    {
        if (softKeys != null && !softKeys.isMenuOpen())
        {
            // move at most once per hold interval
            if (((KeyState.pressedKeys & 0x8000) != 0)
                      && ((currentPage < (pages.length - 1)) && (KeyState.heldTime >= (KeyState.scrollMaxHeight * pageTurnCount))))
            {
                pageTurnCount++;

                // dim the previous label
                pageLabels[currentPage].color = 0x000000;

                // then highlight this one
                currentPage = currentPage + 1;
                pageLabels[currentPage].color = 0xFFFFFF;


                // rebuild menu in case the page is empty or not
                String[] itemStrings = new String[] {};
                if (pages[currentPage] == null)
                {
                    itemStrings = new String[] {ResourceLoader.getString(32),
                                                           ResourceLoader.getString(15)};
                }
                else
                {
                    itemStrings = new String[] {ResourceLoader.getString(10),
                                                           ResourceLoader.getString(16),
                                                            ResourceLoader.getString(32),
                                                           ResourceLoader.getString(15)};
                }
                UiStyles.setMenuItems(itemStrings, null);

                // rebuild sidekey in case page is empty or not
                if (pages[currentPage] == null)
                {
                    softKeys.setCommands(-2, -1, -1, -1, 23, -1);
                }
                else
                {
                    softKeys.setCommands(-2, -1, -1, -1, 22, -1);
                }

                // calculate dimensions of new item in list and new scroll position
                scrollY = pageRows[currentPage].posY;
                selectedHeight = pageRows[currentPage].height + 6;

                // scroll up if required
                if ((scrollY + selectedHeight) > bottomLimit)
                {
                    // Example: bottomLimit 200 and a new row at 190 with selectedHeight 26
                    // overshoot by 16. The list scrolls 16 and the highlight moves only 26 - 16 =
                    // 10, so it ends at the bottom edge.
                    navBar.move(0, 6 + rowHeight - ((scrollY + selectedHeight) - bottomLimit));
                    pageList.scrollBy((scrollY + selectedHeight) - bottomLimit, true);
                    scrollY = bottomLimit - selectedHeight;
                }
                else
                {
                    navBar.move(0, 6 + rowHeight);
                }
            }

            // move at most once per hold interval
            if (((KeyState.pressedKeys & 0x4000) != 0)
                                && ((currentPage > 0) && (KeyState.heldTime >= (KeyState.scrollMaxHeight * pageTurnCount))))
            {
                pageTurnCount++;

                // dim the previous label
                pageLabels[currentPage].color = 0x000000;

                // then highlight this one
                currentPage = currentPage - 1;
                pageLabels[currentPage].color = 0xFFFFFF;

                // rebuild menu in case the page is empty or not
                String[] itemStrings = new String[] {};
                if (pages[currentPage] == null)
                {
                    itemStrings = new String[] {ResourceLoader.getString(32),
                                                           ResourceLoader.getString(15)};
                }
                else
                {
                    itemStrings = new String[] {ResourceLoader.getString(10),
                                                           ResourceLoader.getString(16),
                                                            ResourceLoader.getString(32),
                                                           ResourceLoader.getString(15)};
                }
                UiStyles.setMenuItems(itemStrings, null);

                // rebuild sidekey in case page is empty or not
                if (pages[currentPage] == null)
                {
                    softKeys.setCommands(-2, -1, -1, -1, 23, -1);
                }
                else
                {
                    softKeys.setCommands(-2, -1, -1, -1, 22, -1);
                }

                // calculate dimensions of new item in list and new scroll position
                scrollY = pageRows[currentPage].posY - 6;

                // scroll down if required
                if (scrollY < topLimit)
                {
                    // scrollY - topLimit is negative here, so the list scrolls back and the
                    // highlight moves up by less than a full step.
                    navBar.move(0, -6 - rowHeight - (scrollY - topLimit));
                    pageList.scrollBy(scrollY - topLimit, true);
                    scrollY = topLimit;
                }
                else
                {
                    navBar.move(0, -6 - rowHeight);
                }
            }

            // reset the hold count once either key has been released
            if (((KeyState.releasedKeys & 0x4000) != 0)
              || ((KeyState.releasedKeys & 0x8000) != 0))
            {
                // Releasing either key resets the count, so the next press moves at once.
                pageTurnCount = 0;
            }
        }
    }

    /**
     * Runs the option chosen in the menu.
     * @param component
     * @param focused
     */
    public final void onStateChanged(Component component, boolean focused)
    {
        if ((component == UiStyles.getMenu()) && focused)
        {
            if (pages[currentPage] != null)
            {
                // focusState follows the option order set in initUi and turnPage. An entry has
                // four options, 0 to 3. An empty slot has only two, so index 0 there does what
                // index 2 does here.
                if (UiStyles.getMenu().focusState == 0)
                {
                    // indicate that our current page is selected
                    MailData.currentIndex = currentPage;
                    navigate(13);
                }
                else if (UiStyles.getMenu().focusState == 1)
                {
                    // indicate that our current page is selected
                    MailData.currentIndex = currentPage;
                    navigate(118);
                }
                else if (UiStyles.getMenu().focusState == 2)
                {
                    // no entry selected
                    MailData.currentIndex = -1;
                    navigate(19);
                }
                else if (UiStyles.getMenu().focusState == 3)
                {
                    navigate(33);
                }
            }
            else
            {
                if (UiStyles.getMenu().focusState == 0)
                {
                    // no entry selected
                    MailData.currentIndex = -1;
                    navigate(19);
                }
                else if (UiStyles.getMenu().focusState == 1)
                {
                    navigate(33);
                }
            }
        }
    }

    /**
     * Paints the pages, labels, title bar and sidekeys.
     *
     * @param g
     */
    public final void paint(Graphics g)
    {
        super.paint(g);

        if (pageList != null)
        {
            pageList.paint(g);
        }
        if (navBar != null)
        {
            navBar.paint(g);
        }
        if (pages != null)
        {
            // Labels are painted after the highlight so their text shows above it. The title and
            // command bars are painted last so they cover rows scrolled past the list area.
            for (int i=0; i < pages.length; i++)
            {
                if (pageLabels[i] != null)
                {
                    pageLabels[i].paint(g);
                }
            }
        }
        if (titleBar != null)
        {
            titleBar.paint(g);
        }
        if (softKeys != null)
        {
            softKeys.paint(g);
        }
    }

    /**
     * Per-frame update; also moves the selection while a key is held.
     */
    public final void refresh()
    {
        super.refresh();
        // Runs every frame, so a held key keeps moving the selection.
        turnPage();
    }

    public final void navigate(int screenIndex)
    {
        MailMIDlet.controller.navigate(screenIndex);
    }
}
