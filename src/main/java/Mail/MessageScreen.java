/*
 * Builds one of three read-only full-screen pages and routes key codes to other screens. The
 * constructor creates the title bar first and the command bar second, because each body builder
 * reads both heights to size its scrolling panel and to set bodyTop and bodyBottom. Modes 1 and 2
 * stack optional help texts with 26-pixel gaps. Mode 3 lists an account's address, login and a
 * masked password at fixed rows. paint draws the screen's own fill, then the title, body and
 * command bar, and handleKey maps key codes to screen ids for the MIDlet's controller.
 */
package Mail;

import javax.microedition.lcdui.Graphics;

/**
 * Full-screen form with a title bar, a scrolling body and a command bar. Mode 1 shows help page 1
 * (helpPage1Text and helpPage1MoreText), mode 2 help page 2 (helpPage2Text), and mode 3 an
 * account's details.
 */
public final class MessageScreen extends Container implements ScreenListener, ComponentListener {

    /** Barre de titre. */
    public Container titleBar;

    /** Corps défilant de l'écran. */
    public ScrollPanel body;

    /** Touches programmées physiques et virtuelles. */
    public CommandBar commandBar;

    /** Mode de l'écran. */
    public int mode;

    /**
     * Vertical bounds of the body's visible region: the top is at the title bar's bottom, and the
     * bottom is one pixel below the command bar's top edge.
     */
    public int bodyTop, bodyBottom;

    public MessageScreen(int mailstoreindex, int mode) {
        super(0, 0x00FFFFFF, 0, 0, GameBase.screen.getWidth(), GameBase.screen.getHeight(), 0, 0, null);

        this.mode = mode;
        // A mode other than 1 to 3 leaves titleBar and body null, and paint then skips them.
        switch(this.mode) {
            case 1:
                titleBar = HeaderFactory.createTextHeader(-1, ResourceLoader.getString(65));
            break;
            case 2:
                titleBar = HeaderFactory.createTextHeader(-1, ResourceLoader.getString(66));
            break;
            case 3:
                titleBar = HeaderFactory.createTextHeader(-1, ResourceLoader.getString(36));
            break;
        }
        commandBar = new CommandBar(this, this);

        // Registers this screen with UiStyles as its event handler before the commands and body
        // are set up.
        UiStyles.setEventHandler(this);
        switch(this.mode) {
            case 1: {
                // setCommands takes six slots. The help pages fill only the fifth, while mode 3
                // also fills the first.
                commandBar.setCommands(-1, -1, -1, -1, 6, -1);
                body = buildTwoFieldBody();
            }
            break;
            case 2: {
                commandBar.setCommands(-1, -1, -1, -1, 6, -1);
                body = buildTextBody();
            }
            break;
            case 3: {
                // mailstoreindex is read only in mode 3, where it must be a valid index into
                // MailData.accounts.
                MailAccount account = MailData.accounts[mailstoreindex];
                commandBar.setCommands(12, -1, -1, -1, 6, -1);
                body = buildContactBody(account);
            }
            break;
        }
    }

    private ScrollPanel buildTextBody() {
        int contenttop = 6;
        bodyTop = titleBar.height;
        // The panel starts with height -1 and gets its real height once its content is added.
        ScrollPanel smoothpanel = new ScrollPanel(0, 0x00FFFFFF, 0, bodyTop, GameBase.screen.getWidth(), -1, 0, 0, this);
        Container fieldpanel = new Container(0, -1, 0, contenttop, GameBase.screen.getWidth(), GameBase.screen.getHeight() - titleBar.height - commandBar.height, 0, 0, null);

        int lowerbound = 4, versionstringx = 13;
        // Without helpPage2Text the content height stays at 6, the top padding.
        if(MailData.helpPage2Text != null) {
            TextItem message = new TextItem(0, MailData.helpPage2Text, 1, UiStyles.fontPlain, 0, versionstringx, contenttop, GameBase.screen.getWidth() - versionstringx - 20, -1, true, 0, lowerbound, null, null, 0, 0, null);
            message.layout();
            fieldpanel.add(message);
            // 26 pixels follow each text, so a 100-pixel message gives a panel height of 6 + 100 +
            // 26 = 132.
            contenttop += message.height + 26;
        }

        // This vertical Border goes to setRegion as leftWidget, which pins it to the region's
        // right edge at the full region height.
        Border verticalborder = new Border(0, true, ResourceLoader.getImage(124),
                ResourceLoader.getImage(126), ResourceLoader.getImage(125), ResourceLoader.getImage(123), 0, 0, -1, 10, 0, 10, 0, 10, false, null, null, 0, 0, null);
        smoothpanel.add(fieldpanel);
        smoothpanel.height = contenttop;
        bodyBottom = GameBase.screen.getHeight() - commandBar.height + 1;
        smoothpanel.setRegion(0, bodyTop, smoothpanel.width, bodyBottom - bodyTop, verticalborder, null);
        // Passes as a bound the y at which the panel's bottom meets bodyBottom. With bodyTop 40,
        // bodyBottom 300 and height 132, this bound is 168.
        KeyState.startScroll(smoothpanel, bodyTop, 0, bodyBottom - smoothpanel.height, -1);
        return smoothpanel;
    }

    private ScrollPanel buildTwoFieldBody() {
        int contenttop = 6;
        bodyTop = titleBar.height;
        ScrollPanel smoothpanel = new ScrollPanel(0, 0x00FFFFFF, 0, bodyTop, GameBase.screen.getWidth(), -1, 0, 0, this);
        Container fieldpanel = new Container(0, -1, 0, 0, GameBase.screen.getWidth(), GameBase.screen.getHeight() - titleBar.height - commandBar.height, 0, 0, null);

        int lowerbound = 4, versionstringx = 13;
        // The first field always sits at y 6. When helpPage1Text is null, helpPage1MoreText takes
        // its place at 6.
        if(MailData.helpPage1Text != null) {
            TextItem message = new TextItem(0, MailData.helpPage1Text, 1, UiStyles.fontPlain, 0, versionstringx, 6, GameBase.screen.getWidth() - versionstringx - 20, -1, true, 0, lowerbound, null, null, 0, 0, null);
            message.layout();
            fieldpanel.add(message);
            contenttop = 6 + (message.height + 26);
        }
        if(MailData.helpPage1MoreText != null) {
            TextItem message = new TextItem(0, MailData.helpPage1MoreText, 1, UiStyles.fontPlain, 0, versionstringx, contenttop, GameBase.screen.getWidth() - versionstringx - 20, -1, true, 0, lowerbound, null, null, 0, 0, null);
            message.layout();
            fieldpanel.add(message);
            // With both texts at heights 40 and 60, the content height ends at 6 + 40 + 26 + 60 +
            // 26 = 158.
            contenttop += message.height + 26;
        }

        Border verticalborder = new Border(0, true, ResourceLoader.getImage(124),
                ResourceLoader.getImage(126), ResourceLoader.getImage(125), ResourceLoader.getImage(123), 0, 0, -1, 10, 0, 10, 0, 10, false, null, null, 0, 0, null);
        smoothpanel.add(fieldpanel);
        smoothpanel.height = contenttop;
        bodyBottom = GameBase.screen.getHeight() - commandBar.height + 1;
        smoothpanel.setRegion(0, bodyTop, smoothpanel.width, bodyBottom - bodyTop, verticalborder, null);
        KeyState.startScroll(smoothpanel, bodyTop, 0, bodyBottom - smoothpanel.height, -1);
        return smoothpanel;
    }

    private ScrollPanel buildContactBody(MailAccount account) {
        bodyTop = titleBar.height;
        ScrollPanel smoothpanel = new ScrollPanel(0, 0x00FFFFFF, 0, bodyTop, GameBase.screen.getWidth(), -1, 0, 0, this);
        // The 13-pixel left margin comes from the field panel's x, so every row uses x 0 inside
        // it.
        Container fieldpanel = new Container(0, -1, 13, 0, GameBase.screen.getWidth(), GameBase.screen.getHeight() - titleBar.height - commandBar.height, 0, 0, null);

        int lowerbound = 4, versionstringx = 0;

        //Sous-titre de l'adresse
        String header = ResourceLoader.getString(38);
        // Rows step down by 26 pixels: the headings sit at 26, 78 and 130, and the values at 52,
        // 104 and 156.
        TextItem forwardheader = new TextItem(0, header, 1, UiStyles.fontBold, 0, versionstringx, 26, -1, -1, true, 0, lowerbound, null, null, 0, 0, null);
        forwardheader.layout();
        fieldpanel.add(forwardheader);

        //Adresse du compte
        if(account != null && account.address != null) {
            String address = ByteUtil.ellipsize(account.address, GameBase.screen.getWidth() - 13, 1);
            TextItem formbody = new TextItem(0, address, 1, UiStyles.fontPlain, 0, versionstringx, 52, -1, -1, true, 0, lowerbound, null, null, 0, 0, null);
            formbody.layout();
            fieldpanel.add(formbody);
        }

        //Sous-titre du nom
        header = ResourceLoader.getString(42);
        forwardheader = new TextItem(0, header, 1, UiStyles.fontBold, 0, versionstringx, 78, -1, -1, true, 0, lowerbound, null, null, 0, 0, null);
        forwardheader.layout();
        fieldpanel.add(forwardheader);

        //Nom du compte
        if(account != null && account.login != null) {
            String name = ByteUtil.ellipsize(account.login, GameBase.screen.getWidth() - 13, 1);
            TextItem formbody = new TextItem(0, name, 1, UiStyles.fontPlain, 0, versionstringx, 104, -1, -1, true, 0, lowerbound, null, null, 0, 0, null);
            formbody.layout();
            fieldpanel.add(formbody);
        }

        //Sous-titre du mot de passe
        header = ResourceLoader.getString(43);
        forwardheader = new TextItem(0, header, 1, UiStyles.fontBold, 0, versionstringx, 130, -1, -1, true, 0, lowerbound, null, null, 0, 0, null);
        forwardheader.layout();
        fieldpanel.add(forwardheader);

        //Mot de passe masqué
        String name = "";
        for(int i = 0; i < 5; i++) {
            name += "*";
        }
        if(account != null) {
            TextItem formbody = new TextItem(0, name, 1, UiStyles.fontPlain, 0, versionstringx, 156, -1, -1, true, 0, lowerbound, null, null, 0, 0, null);
            formbody.layout();
            fieldpanel.add(formbody);
        }

        Border verticalborder = new Border(0, true, ResourceLoader.getImage(124),
                ResourceLoader.getImage(126), ResourceLoader.getImage(125), ResourceLoader.getImage(123), 0, 0, -1, 10, 0, 10, 0, 10, false, null, null, 0, 0, null);
        smoothpanel.add(fieldpanel);
        // The height is fixed at 156, the y of the masked row. Unlike the other two builders, this
        // one makes no KeyState.startScroll call.
        smoothpanel.height = 156;
        bodyBottom = GameBase.screen.getHeight() - commandBar.height + 1;
        smoothpanel.setRegion(0, bodyTop, smoothpanel.width, bodyBottom - bodyTop, verticalborder, null);
        return smoothpanel;
    }

    /** Gestionnaire des évènements de navigation */
    public final void handleKey(int command) {
        // Modes 1 and 2 react only to -7, which goes to screen 19. Mode 3 maps -6 to 17 and -7 to
        // 11. Other codes are ignored.
        if((mode == 1 || mode == 2) && command == -7) navigate(19);
        if(mode == 3) {
            if(command == -6) navigate(17);
            if(command == -7) navigate(11);
        }
    }

    /**
     * Component notifications are ignored.
     */
    public final void onStateChanged(Component component, boolean selected) {
    }

    public final void paint(Graphics g) {
        // The command bar is drawn last, so it covers the one-pixel overlap with the bottom of the
        // body region.
        super.paint(g);

        if(titleBar != null) titleBar.paint(g);
        if(body != null) body.paint(g);
        if(commandBar != null) commandBar.paint(g);
    }

    public final void refresh() {
        // Adds nothing beyond Container's own refresh.
        super.refresh();
    }

    public final void navigate(int screen) {
        // Screen ids pass unchanged to MailMIDlet.controller.
        MailMIDlet.controller.navigate(screen);
    }

}
