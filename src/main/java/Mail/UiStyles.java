package Mail;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * This class is used to store UI styles such as fonts and colors that will be used
 * while building dynamic screens.
 */
public final class UiStyles
{
    /**
     * Menu built by {@link #getMenu()}, kept until the menu items change.
     */
    public static MenuList currentMenu = null;

    /**
     * Listener given to the menus.
     */
    public static ComponentListener eventHandler = null;

    /**
     * Labels of the options shown in the menu.
     */
    public static String[] menuItems;

    /**
     * Sub-option labels for each menu option, or null where an option has none.
     */
    public static String[][] menuSubItems;

    /**
     * General font to use for non-specific rendering.
     */
    public static TextMeasurer fontPlain;

    /**
     * Default font for emphasis.
     */
    public static TextMeasurer fontBold;

    /**
     * Small plain font of the soft-key labels.
     */
    public static TextMeasurer fontSmall;

    /**
     * Medium sized plain font.
     */
    public static TextMeasurer fontMedium;

    /**
     * Translucent row used to shade the screen.
     */
    public static int[] backgroundRow;

    /**
     * Returns the menu for the current items, building it again when the items have changed.
     * @return the menu
     */
    public static MenuList getMenu()
    {
        // menuItems is read without a null check, so it must be set before this runs.
        MenuList[] subMenus = null;
        // The menu is rebuilt when the items array reference differs, not its contents. A new
        // array passed to setMenuItems rebuilds even with the same labels, while changing the
        // current array in place does not.
        if ((currentMenu == null)  || (currentMenu.itemLabels != menuItems))
        {
            // sub-menus for the items that have sub-options
            if (menuSubItems != null)
            {
                // subMenus runs parallel to menuSubItems: one sub-menu for each option with
                // sub-options, null elsewhere. menuSubItems must be no longer than menuItems,
                // since menuItems[i] titles each sub-menu.
                subMenus = new MenuList[menuSubItems.length];
                for (int i=0; i < menuSubItems.length; i++)
                {
                    if (menuSubItems[i] != null)
                    {
                        subMenus[i] = new MenuList(
                        0,
                        menuItems[i],
                        menuSubItems[i],
                        null,
                        1,
                        fontPlain,
                        fontPlain,
                        0xCCCCCC,
                        0xFFFFFFFF,
                        0,
                        0,
                        0xFFFFFFFF,
                        0xFFFFFFFF,
                        0,
                        0x333333,
                        eventHandler,
                        -1,
                        -1,
                        -1,
                        0xCCCCCC,
                        0xFFFFFF,
                        0x3F3F3F,
                        0xD3334F,
                        2,
                        0x333333,
                        2,
                        true,
                        ResourceLoader.getString(3));
                    }
                    else
                    {
                        // reserve null entries for the components as well
                        subMenus[i] = null;
                    }
                }
            }

            // determine menu height and width
            int menuHeight = ((fontPlain.height())*menuItems.length) + (2*(menuItems.length-1)) + 4;
            int menuWidth = 0;

            // find the widest item, with room for padding
            for (int i=0; i < menuItems.length; i++)
            {
                if (menuItems[i] != null)
                {
                    int rowWidth = fontPlain.stringWidth(menuItems[i]);

                    // Six pixels of padding are added; null labels are skipped.
                    if ((rowWidth + 4 + 2) > menuWidth)
                    {
                        menuWidth = (rowWidth + 4 + 2);
                    }
                }
            }
            // The menu is never narrower than half the screen.
            if (menuWidth < (GameBase.screen.getWidth() / 2))
            {
                menuWidth = (GameBase.screen.getWidth() / 2);
            }

            // Placed 2 pixels from the left, with its bottom one pixel above the command bar
            // image. menuHeight counts rows of font height, 2 pixels between rows and 4 pixels of
            // padding: four 12-pixel rows give 48 + 6 + 4 = 58.
            currentMenu = new MenuList(
            0,
            "",
            menuItems,
            subMenus,
            1,
            fontPlain,
            fontPlain,
            0xFFFFFF,
            0xFFFFFFFF,
            0,
            0,
            0xFFFFFFFF,
            0xFFFFFFFF,
            0,
            0x000000,
            eventHandler,
            2,
            GameBase.screen.getHeight() - menuHeight - CommandBar.barImage.getHeight() - 1,
            menuWidth,
            0xFFFFFF,
            0xFFFFFF,
            0xA9A5A4,
            0xD3334F,
            2,
            0xA9A5A4,
            2,
            true,
            "");
            currentMenu.boundHeight = currentMenu.fixedY + menuHeight;
        }

        return currentMenu;
    }

    /**
     * Draws a translucent shade over the screen above the command bar.
     *
     * @param g Graphics object to draw with
     */
    public static void drawBackground(Graphics g)
    {
        // With scan length 0, every screen row reads the same pixel row, so one row shades the
        // whole area. processAlpha true makes the top byte of each value act as alpha.
        g.drawRGB(backgroundRow, 0, 0, 0, 0, GameBase.screen.getWidth(), GameBase.screen.getHeight() - CommandBar.getBarHeight(), true);
    }

    /**
     * Sets the listener given to menus built afterwards.
     *
     * @param handler
     */
    public static void setEventHandler(ComponentListener handler)
    {
        // Only menus built after this call get the new handler, since an existing menu is kept
        // until the items change.
        eventHandler = handler;
    }

    /**
     * Sets the menu options and their sub-options; the menu is rebuilt on the next {@link #getMenu()}.
     *
     * @param items
     * @param subItemLists
     */
    public static void setMenuItems(String[] items, String[][] subItemLists)
    {
        // Only the references are kept; getMenu builds the menu from them later.
        menuItems = items;
        menuSubItems = subItemLists;
    }

    /**
     * Runs on first use of UiStyles and reads GameBase.screen, which must already be set.
     */
    static
    {
        // result is not used
        ResourceLoader.getString(9);

        // Default items, used until a screen sets its own.
        menuItems = new String[] { ResourceLoader.getString(10),
                                   ResourceLoader.getString(16),
                                   ResourceLoader.getString(15) };
        menuSubItems = null;

        // small fonts
        fontSmall = new TextMeasurer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,  Font.SIZE_SMALL));
        new TextMeasurer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        fontPlain = new TextMeasurer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,  Font.SIZE_SMALL));
        fontBold = new TextMeasurer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));

        // medium fonts
        new TextMeasurer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,  Font.SIZE_MEDIUM));
        new TextMeasurer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        fontMedium = new TextMeasurer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,  Font.SIZE_MEDIUM));
        new TextMeasurer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

        // create the translucent background row
        backgroundRow = new int[GameBase.screen.getWidth()];
        for (int i=0; i < backgroundRow.length; i++)
        {
            backgroundRow[i] = 0x99505159;
        }
    }
}
