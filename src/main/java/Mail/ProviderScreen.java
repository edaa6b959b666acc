/*
 * Shows a header, a body with a prompt and a provider field with a dropdown arrow, and a command
 * bar. A hidden SelectList lists every provider label plus one extra string. choiceOpen decides
 * both how keys are handled and whether the list overlay is painted. While the list is closed, -5
 * opens it, -6 creates MailData.editedAccount, and -7 clears it and goes to state 11. While the
 * list is open, -5 or -6 copies the highlighted entry into the field and -7 only closes it.
 * refresh repeats up and down moves while a key is held.
 */
package Mail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Lets the user pick one of MailData.providers or a final extra entry, then moves to state 17 with
 * a fresh account.
 */
public final class ProviderScreen extends Container implements ScreenListener, ComponentListener {

    // ── Top bar ───────────────────────────────────────────────────────────────
    public Container   titleLabel;

    // ── Body: label + selection field with dropdown arrow ────────────────────
    public Container   bodyPanel;
    /**
     * Its text becomes the new account's address when the final extra entry is chosen.
     */
    public TextItem    addressField;
    /**
     * Shows the label of the most recently confirmed list entry.
     */
    public TextItem    providerField;
    public ImageItem   dropdownIcon;

    // ── Expanded SelectList overlay ──────────────────────────────────────────
    public Container   choicePanel = null;  // container holding the SelectList + up/down arrows
    public SelectList  recipientChoice = null;
    /**
     * true while the list overlay is shown and receiving keys.
     */
    public boolean     choiceOpen = false;

    // ── Bottom command bar ────────────────────────────────────────────────────
    public CommandBar  softKeyBar;

    // ── Scroll-repeat counter ─────────────────────────────────────────────────
    public int repeatCount = 0;

    public ProviderScreen() {
        // The page is a white container that covers the whole screen and has no parent.
        super(0, 0xFFFFFF, 0, 0,
                GameBase.screen.getWidth(),
                GameBase.screen.getHeight(),
                0, 0, null);

        // ── Header ────────────────────────────────────────────────────────────
        this.titleLabel = HeaderFactory.createTextHeader(-1, ResourceLoader.getString(36));

        // ── Bottom command bar ────────────────────────────────────────────────
        this.softKeyBar = new CommandBar(this, this);
        // The list uses commands 7 and 6 while open; these 3 and 4 are restored on close.
        this.softKeyBar.setCommands(3, -1, -1, -1, 4, -1);

        // buildBody reads the heights of both titleLabel and softKeyBar, so it must run after both
        // exist.
        this.bodyPanel = buildBody();
    }

    // ── Build the body: label + selection field ──────────────────────────────
    private Container buildBody() {
        // The arrow's size sets the field's height and the arrow's own position.
        Image dropdownArrow = MainCanvas.loadImage(145);

        // Outer panel: occupies the full content area below titleLabel and above softKeyBar
        Container panel = new Container(0, -1,
                13, this.titleLabel.height,
                GameBase.screen.getWidth() - 26,
                GameBase.screen.getHeight()
                        - this.titleLabel.height
                        - this.softKeyBar.height,
                0, 0, this);

        // ── Label ─────────────────────────────────────────────────────────────
        TextItem promptLabel = new TextItem(0, ResourceLoader.getString(45), 1, UiStyles.fontPlain, 0,
                0, 6, panel.width, -1, true, 0, 4,
                null, null, 0, 0, null);
        // layout() gives the prompt's height, which fieldY depends on.
        promptLabel.layout();
        panel.add(promptLabel);

        // ── Selection field ───────────────────────────────────────────────────
        // Field starts after the label + 6px margin
        final int fieldY = 6 + promptLabel.height + 6;
        // The field goes 6 px below the prompt, starts empty and has a light grey border.
        this.providerField = new TextItem(201, "", 33, UiStyles.fontPlain, 0,
                0, fieldY, panel.width,
                -1, false, 0, 0,
                null, null, 1, 0xDADADA, null, this);
        this.providerField.setFocusStyle(1, 0xFF0000);
        this.providerField.setFocused(true);
        // The field is at least 4 px taller than the arrow, which sits 2 px inside it. A 16 px
        // font with a 10 px arrow gives 16; a 14 px arrow gives 18.
        this.providerField.height = Math.max(
                UiStyles.fontPlain.height(), dropdownArrow.getHeight() + 4);
        panel.add(this.providerField);

        // Dropdown arrow at right edge of field
        this.dropdownIcon = new ImageItem(201, dropdownArrow,
                this.providerField.width - dropdownArrow.getWidth() - 2,
                fieldY + 2, -1, -1, 0, 0, 0, 0, 0, null);
        // The arrow sits 2 px in from the field's right edge.
        panel.add(this.dropdownIcon);

        // Build the dropdown SelectList (hidden initially)
        this.buildChoice(this.providerField.posX, this.providerField.posY);

        // Default: first entry
        this.providerField.setText(MailData.providers[0].label);
        // The cursor is placed after the default text.
        this.providerField.setCursor(this.providerField.text.length());

        return panel;
    }

    // ── Build the dropdown list: one entry per folder plus a final extra entry
    private void buildChoice(int originX, int originY) {
        // One extra slot follows the providers. Its index, providers.length, is what handleKey
        // tests for.
        String[] items = new String[MailData.providers.length + 1];
        int i;

        boolean needsScroll  = false;
        Image colorIcon1     = ResourceLoader.getImage(144);
        final int iconH      = colorIcon1.getHeight();
        final int listH      = 2 * iconH + 1;
        // Screen width minus the body's 26 px of margins, less 3 px that choicePanel adds back
        // around the list.
        final int listW      = GameBase.screen.getWidth() - 26 - 2 - 1;

        for (i = 0; i < MailData.providers.length; i++) {
            items[i] = MailData.providers[i].label;
        }
        items[i] = ResourceLoader.getString(48);

        this.recipientChoice = new SelectList(202, items, 1, 0, 1,
                UiStyles.fontPlain, 0, 0xFFFFFF,
                1, listH, listW,
                -1, 0, -1, null, null, 0, -1, this);
        // The first entry is checked to match the default text in providerField.
        this.recipientChoice.checkedIndex = 0;  // default: first item

        this.recipientChoice.setIcons(null, null, null, null, (byte) 0, (byte) 5, (byte) 0);
        this.recipientChoice.focusBackground = 0xFFBFC5;
        this.recipientChoice.focusColor      = 0x000000;

        // Clip list height to available screen space
        int maxVisH = GameBase.screen.getHeight()
                - originY
                - this.softKeyBar.height
                - 4 * iconH;
        // The height is cut to whole rows below maxVisH. With maxVisH 100 and rows of 18, limit
        // stops at 108 and the height becomes 90. An exact fit such as 90 still loses one row.
        if (this.recipientChoice.height > maxVisH) {
            int limit = 0;
            while (limit < maxVisH) { limit += this.recipientChoice.rowHeight; }
            this.recipientChoice.setHeight(limit - this.recipientChoice.rowHeight);
            needsScroll = true;
        }

        // 4 × iconH + 2 px leave room for the arrow images above and below the list.
        final int panelH = this.recipientChoice.height + 4 * iconH + 2;
        // A white panel with a red border at the field's position, so when open it covers the
        // field.
        this.choicePanel = new Container(0, 0xFFFFFF,
                originX, originY,
                this.recipientChoice.width + 2 + 1,
                panelH,
                1, 0xFF0000, null);
        this.choicePanel.add(this.recipientChoice);

        // Arrow images are added only when the list was clipped.
        if (needsScroll) {
            // Down-arrow: below list
            ImageItem dnArrow = new ImageItem(0, colorIcon1,
                    this.choicePanel.width / 2 - colorIcon1.getWidth() / 2,
                    this.recipientChoice.height + 1 + 5 * iconH / 2,
                    -1, -1, 0, 0, 0, 0, 0, null);
            // Up-arrow: at top of list
            ImageItem upArrow = new ImageItem(0, colorIcon1,
                    this.choicePanel.width / 2 - colorIcon1.getWidth() / 2,
                    1 + iconH / 2,
                    -1, -1, 1, 0, 0, 0, 0, null);
            this.choicePanel.add(dnArrow);
            this.choicePanel.add(upArrow);
        }
    }

    // ── Key handler ───────────────────────────────────────────────────────────
    public final void handleKey(int key) {
        // These keys are handled only while the list is closed.
        if (!this.choiceOpen) {
            // Open the dropdown
            if (key == -5) {
                // -5 opens the list and switches to the list's commands.
                this.choiceOpen = true;
                this.softKeyBar.setCommands(7, -1, -1, -1, 6, -1);
            }
            if (key == -6) {
                // Every -6 starts from a brand-new account object.
                MailData.editedAccount = new MailAccount();
                // Last entry selected
                if (this.recipientChoice.checkedIndex == MailData.providers.length) {
                    try {
                        MailData.editedAccount.provider    = 0;
                        MailData.editedAccount.address = this.addressField.text;
                    } catch (Exception ex) { /* ignore */ }
                    this.navigate(17);
                } else {
                    // For a provider entry, its code becomes the account's provider.
                    MailData.editedAccount.provider = MailData.providers[this.recipientChoice.checkedIndex].code;
                    this.navigate(17);
                }
            }
            // -7 drops the account being edited and returns at once.
            if (key == -7) {
                MailData.editedAccount = null;
                this.navigate(11);
                return;
            }
        } else {
            // Dropdown open: pick the highlighted item and close
            if (key == -6 || key == -5) {
                // -5 is passed to the list before checkedIndex is read, so the field shows the
                // entry the list holds after that key.
                this.recipientChoice.handleKey(-5);
                this.choiceOpen = false;
                this.providerField.setText(this.recipientChoice.items[this.recipientChoice.checkedIndex]);
                this.providerField.setCursor(this.providerField.text.length());
                this.softKeyBar.setCommands(3, -1, -1, -1, 4, -1);
            }
            // Back (-7) → close dropdown
            if (key == -7) {
                // -7 closes the list and restores the normal commands without touching the field
                // text.
                this.choiceOpen = false;
                this.softKeyBar.setCommands(3, -1, -1, -1, 4, -1);
            }
        }
    }

    /**
     * Component state changes are ignored on this screen.
     */
    public final void onStateChanged(Component source, boolean focused) {}

    // ── Paint ─────────────────────────────────────────────────────────────────
    public final void paint(Graphics g) {
        super.paint(g);
        if (this.titleLabel   != null) { this.titleLabel.paint(g); }
        if (this.bodyPanel    != null) { this.bodyPanel.paint(g); }
        // The overlay is painted only while open, after the body so it covers the field, and
        // before the command bar.
        if (this.choicePanel  != null && this.choiceOpen) { this.choicePanel.paint(g); }
        if (this.softKeyBar   != null) { this.softKeyBar.paint(g); }
    }

    public final void refresh() {
        super.refresh();
        // Held-key repeats are checked on every refresh, after the base refresh.
        this.handleRepeatKeys();
    }

    // ── Repeats list scrolling while a direction key is held ─────────────────
    private void handleRepeatKeys() {
        // Repeats apply only while the list is open.
        if (!this.choiceOpen) return;
        // A move fires whenever heldTime reaches scrollMaxHeight × repeatCount: at once, then at
        // 240 ms, 480 ms and so on. Up and down share this counter.
        if ((KeyState.pressedKeys & 0x8000) != 0
                && KeyState.heldTime >= KeyState.scrollMaxHeight * this.repeatCount) {
            this.repeatCount++;
            this.recipientChoice.handleKey(-2);
        }
        if ((KeyState.pressedKeys & 0x4000) != 0
                && KeyState.heldTime >= KeyState.scrollMaxHeight * this.repeatCount) {
            this.recipientChoice.handleKey(-1);
            this.repeatCount++;
        }
        // Releasing up or down resets the counter, so the next hold fires immediately again.
        if ((KeyState.releasedKeys & 0x4000) != 0
                || (KeyState.releasedKeys & 0x8000) != 0) {
            this.repeatCount = 0;
        }
    }

    public final void navigate(int stateId) {
        // All state changes from this screen go through this call.
        MailMIDlet.controller.changeState(stateId);
    }
}
