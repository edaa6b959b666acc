/*
 * Builds a full-screen page with a top header, a content area and a bottom command bar. The
 * content area holds a label with the edited account's address substituted for "EMAIL", a second
 * label and a button made of an icon and white text. Each element is stacked using the measured
 * height of the one above it. Choosing one of the three UiStyles menu entries, or pressing -5 or
 * -7 while the soft-key menu is closed, changes state through MailMIDlet.controller. Painting
 * draws the base, then the header, content and command bar, so the bar ends up on top.
 */
package Mail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HomeScreen extends Container implements ScreenListener, ComponentListener {

    // ── Top bar ───────────────────────────────────────────────────────────────
    public Container inboxMenu = HeaderFactory.createTextHeader(-1, "");

    // ── Content area holding the two labels and the button ───────────────────
    public Container titleBar;

    // ── Label with the current account's address ─────────────────────────────
    public TextItem emailField;

    // ── Second label ─────────────────────────────────────────────────────────
    public TextItem subjectField;

    // ── Button ───────────────────────────────────────────────────────────────
    public Container sendButton;  // Container (HeaderFactory) containing icon + text
    public TextItem  bodyLabel;   // text inside the button

    // ── Bottom command bar ────────────────────────────────────────────────────
    public CommandBar softKeys;

    // ── Layout metrics ────────────────────────────────────────────────────────
    public int contentTop;
    public int contentHeight;

    public HomeScreen() {
        // The page is a white container that covers the whole screen and has no parent.
        super(0, 0xFFFFFF, 0, 0,
                GameBase.screen.getWidth(),
                GameBase.screen.getHeight(),
                0, 0, null);

        // UiStyles: menu with 3 items
        String[] labels = new String[] { ResourceLoader.getString(31),
                ResourceLoader.getString(32),
                ResourceLoader.getString(15) };
        // Registering this screen before the entries are set lets onStateChanged react to the
        // menu, since it compares its source with UiStyles.getMenu().
        UiStyles.setEventHandler(this);
        UiStyles.setMenuItems(labels, null);

        // softKeys must exist before layoutContent runs, because that method reads
        // softKeys.height.
        this.softKeys = new CommandBar(this, this);
        this.softKeys.setCommands(-2, -1, -1, -1, 8, -1);

        layoutContent();
    }

    // ── Layout ────────────────────────────────────────────────────────────────
    private void layoutContent() {
        // contentTop = bottom of top menu bar
        this.contentTop    = this.inboxMenu.height;
        // The content area spans from the header down to the command bar. With a 320 px screen, a
        // 40 px bar and a 30 px header, titleBar is 250 px tall.
        this.contentHeight = GameBase.screen.getHeight() - this.softKeys.height;

        // ── Content container below the top bar ──────────────────────────────
        this.titleBar = new Container(0, -1,
                13, this.inboxMenu.height,
                GameBase.screen.getWidth() - 13
                        - 20,
                this.contentHeight - this.contentTop,
                0, 0, this);

        // ── Address label ──  "EMAIL" placeholder replaced by the account address
        String emailText = TextItem.fillTag(
                ResourceLoader.getString(50),
                "EMAIL",
                MailData.editedAccount.address);
        // The address label sits 6 px below the top of titleBar and spans its full width.
        this.emailField = new TextItem(0, emailText, 1, UiStyles.fontPlain,
                0, 0, 6, this.titleBar.width,
                -1, true, 0, 4,
                null, null, 0, 0, null);
        // layout() fixes the label's height, which the next label's position depends on.
        this.emailField.layout();
        this.titleBar.add(this.emailField);

        // ── Second label ──  TextItem below the address label
        final int emailBottom = 6 + this.emailField.height + 6;
        // This label starts 6 px below the address label. With an address label 20 px tall,
        // emailBottom is 6 + 20 + 6 = 32.
        this.subjectField = new TextItem(0, ResourceLoader.getString(51), 1, UiStyles.fontPlain,
                0, 0, emailBottom, this.titleBar.width,
                -1, true, 0, 4,
                null, null, 0, 0, null);
        // Laid out here so that its height is known when the button's y is computed.
        this.subjectField.layout();
        this.titleBar.add(this.subjectField);

        // ── Button ──  below the second label
        final int sendBtnY = emailBottom + this.subjectField.height + 6;
        // The button goes 6 px below the second label, at emailBottom + subjectField.height + 6.
        this.sendButton = HeaderFactory.createTitleBarDefault(
                801, 0, sendBtnY, true, this);

        Image sendIcon = ResourceLoader.getImage(114);
        // The icon height is kept to centre the icon vertically inside the button.
        final int sendIconSize = sendIcon.getHeight();
        this.titleBar.add(this.sendButton);

        // The icon sits 5 px from the button's left edge and is centred vertically. In a 30 px
        // button, a 16 px icon lands at y = 7.
        ImageItem sendIconItem = new ImageItem(0, sendIcon,
                5, (this.sendButton.height - sendIconSize) / 2,
                -1, -1, 0, 0, 0, 0, 0, null);
        this.sendButton.add(sendIconItem);

        // The text starts at 10 + icon width, which leaves a 5 px gap after the icon's own 5 px
        // offset.
        this.bodyLabel = new TextItem(0, ResourceLoader.getString(52), 4, UiStyles.fontPlain, 0xFFFFFF,
                10 + sendIconItem.width,
                0, -1, -1, true, 0, 1,
                null, null, 0, 0, null);
        this.bodyLabel.layout();
        // posY can only be set after layout(), because centring needs the text's height.
        this.bodyLabel.posY = (this.sendButton.height - this.bodyLabel.height) / 2;
        this.sendButton.add(this.bodyLabel);
    }

    // ── Key handler ───────────────────────────────────────────────────────────
    public final void handleKey(int key) {
        // While the soft-key menu is closed, the right button's text is reset to string 8, and
        // keys -5 and -7 leave for state 161.
        if (!this.softKeys.isMenuOpen()) {
            this.softKeys.rightButton.setText(ResourceLoader.getString(8));
            if (key == -5 || key == -7) {
                this.navigate(161);
            }
        }
        // The command bar receives every key, including one that has just triggered navigation.
        this.softKeys.handleKey(key);
    }

    /**
     * Only a focused event whose source is the UiStyles menu is acted on; every other component is
     * ignored.
     */
    public final void onStateChanged(Component source, boolean focused) {
        // focusState serves as the chosen entry's index here: 0, 1 and 2 open states 20, 19
        // and 33.
        if (source == UiStyles.getMenu() && focused) {
            // Each menu entry opens its own screen
            if (UiStyles.getMenu().focusState == 0) { this.navigate(20); }
            // The checks are separate ifs, but focusState holds a single value, so at most one
            // navigation fires.
            if (UiStyles.getMenu().focusState == 1) { this.navigate(19); }
            if (UiStyles.getMenu().focusState == 2) { this.navigate(33); }
        }
    }

    // ── Paint ─────────────────────────────────────────────────────────────────
    public final void paint(Graphics g) {
        // The order matters because later paints cover earlier ones: the command bar is drawn over
        // the content.
        super.paint(g);
        if (this.inboxMenu  != null) { this.inboxMenu.paint(g); }
        if (this.titleBar   != null) { this.titleBar.paint(g); }
        if (this.softKeys   != null) { this.softKeys.paint(g); }
    }

    public final void refresh() {
        // Nothing beyond the base refresh happens here.
        super.refresh();
    }

    public final void navigate(int stateId) {
        // Every state change from this screen goes through this one call.
        MailMIDlet.controller.changeState(stateId);
    }
}
