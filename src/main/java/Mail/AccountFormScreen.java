/*
 * Account editing form: it builds a scrolling column of labelled text fields from the account
 * being edited, moves focus between them by key code, and on save copies the field texts into
 * MailData.editedAccount before changing state. draft.provider picks one of two layouts. Provider
 * 0 shows address, protocol, server and port fields plus a protocol picker popup. Any other
 * provider shows one local-part field with a fixed domain suffix. Both layouts then show login and
 * password. buildForm, buildOptionPopup and handleKey share focusIndex2, focusTop, scrollOffset
 * and the popup geometry, and refresh polls held keys to step the open picker.
 */
package Mail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AccountFormScreen extends Container implements ScreenListener, ComponentListener {
    public Container titleBar;
    public ScrollPanel formPanel;    
    /**
     * Protocol picker, a bordered container holding optionList; it is built only in the provider-0
     * layout and stays null otherwise.
     */
    public Container optionPopup = null;
    public SelectList optionList = null;    
    /**
     * True while the picker is shown; key -5 on the protocol field toggles it, and key -7 closes
     * it without applying the choice.
     */
    public boolean pickerOpen = false;    
  public ImageItem pickerIcon;
  public ImageItem downArrow;
  public ImageItem upArrow;
  /**
   * Only read in paint, and nothing in this class changes it, so the arrows are drawn whenever the
   * picker is.
   */
  public boolean showArrows = true;
    public TextItem serverField;
    public TextItem subjectField;
    public TextItem priorityField;
    public TextItem usernameField;
    public TextItem passwordField;        
    public TextItem folderField;      
  public TextItem serverLabel;
  public TextItem folderLabel;
  public TextItem subjectLabel;
  public TextItem priorityLabel;
  public TextItem usernameLabel;
  public TextItem passwordLabel;
    public TextItem domainField;
    public String domain;
  public TextItem hintLabel;
    public CommandBar commandBar;
    /**
     * Index of the focused field. For provider 0 it is 0 address, 1 protocol, 2 server, 3 port, 4
     * login and 5 password. For other providers it is 0 local part, 1 login and 2 password. It
     * starts at 0 to match serverField being focused in buildForm.
     */
    public int focusIndex2 = 0;
  /**
   * Top and height of the area that must stay visible for the focused field; handleKey compares
   * them with topY and bottomY to decide how far formPanel scrolls.
   */
  public int focusTop;
  public int focusHeight;  
    /**
     * Screen y range of the visible form: topY is the title bar's bottom edge, and bottomY is one
     * pixel below the command bar's top edge.
     */
    public int topY;
    public int bottomY;    
    /**
     * Room below the picker for its list, in pixels. buildOptionPopup sets it, and each form
     * scroll adds the scrolled distance while moving upArrow the opposite way by the same amount.
     */
    public int scrollOffset;    
    public boolean isNew = false;
    /**
     * Account whose values fill the form; for a new entry it is the same object as
     * MailData.editedAccount, so the save writes into it directly.
     */
    public MailAccount draft;
    /**
     * Number of picker steps taken during the current key hold; it is reset on release.
     */
    public int keyRepeatCount = 0;
    
    public AccountFormScreen() {
        super(0, 0xffffff, 0, 0, GameBase.screen.getWidth(), GameBase.screen.getHeight(), 0, 0, null);        
        titleBar = HeaderFactory.createTextHeader(-1, ResourceLoader.getString(36));   
        commandBar = new CommandBar(this, this);
        commandBar.setCommands(3, -1, -1, -1, 6, -1);                               
        // currentIndex -1 means a new entry, and the form edits MailData.currentAccount itself.
        // For an existing entry, draft reads from the stored account and currentAccount is
        // replaced with a fresh MailAccount that collects the edits, so the stored entry is not
        // written here.
        if (MailData.currentIndex == -1) isNew = true;
        if (isNew) {
            draft = MailData.editedAccount;
        }
        else { 
            draft = MailData.accounts[MailData.currentIndex];
            MailData.editedAccount = new MailAccount();
        }        
        // Must come last, because buildForm reads titleBar.height, commandBar.height and
        // draft.provider.
        formPanel = buildForm();
    }    
    
    /**
     * Builds the picker list from MailData.protocols and its bordered container at (x, y). The
     * list is clipped to whole rows that fit above the command bar with room for the two arrow
     * images. The up arrow goes above the list and the down arrow below it.
     */
    private void buildOptionPopup(int x, int y) {     
        Image image = ResourceLoader.getImage(144);
        int height = 2 * image.getHeight() + 1;        
        // Screen width less 29 pixels; the popup container adds 3 more for its border.
        int width = GameBase.screen.getWidth() - 13 - 13 - 2 - 1;                     
        optionList = new SelectList(0x134, MailData.protocols, 1, 0,
            1, UiStyles.fontPlain, 0, 0xffffff,
            1, height, width, -1, 0, -1, null, null,
            0, -1, this);
        optionList.setIcons(null, null, null, null, (byte) 0, (byte) 5, (byte) 0);
        optionList.focusBackground = 0xffbfc5;
        optionList.focusColor = 0;
        // Vertical room left for the list, measured from y down to the command bar, less four
        // arrow-image heights and 2 pixels, which matches what popHeight adds back.
        scrollOffset = GameBase.screen.getHeight() - y - commandBar.height - 4 * image.getHeight() - 2;        
        if (optionList.height > scrollOffset) {
            // Rounds the height down to the largest whole number of rows strictly below
            // scrollOffset. With rowHeight 20 and scrollOffset 50, i stops at 60 and the list
            // becomes 40 pixels, two rows; scrollOffset 60 also gives 40.
            int i = 0;
            while (i < scrollOffset) i += optionList.rowHeight;
            int newHeight = i - optionList.rowHeight; //by row  
            optionList.setHeight(newHeight);
        }        
        int popHeight = optionList.height + 4 * image.getHeight() + 2;
        optionPopup = new Container(0, 0xffffff,
            x, y, optionList.width + 2 + 1, popHeight,
            1, 0xff0000, null);                        
        optionPopup.add(optionList);
        // The up arrow sits half an image below the popup top and the down arrow below the list;
        // arrowX centres the image in the popup.
        int arrowUpY = optionPopup.posY + (0x0 + 1) + image.getHeight() / 2;
        int arrowDownY = optionPopup.posY + optionList.height + (0x0 + 1) + 5 * (image.getHeight() / 2);
        int arrowX = optionPopup.posX + optionPopup.width / 2 - image.getWidth() / 2;        
        // Both arrows use image 144 and differ only in the seventh constructor argument, 0 for the
        // down arrow and 1 for the up arrow.
        downArrow = new ImageItem(0, image, arrowX, arrowDownY, -1, -1, 0, 0, 0, 0, 0, null);
        upArrow = new ImageItem(0, image, arrowX, arrowUpY, -1, -1, 1, 0, 0, 0, 0, null);      
    }
    
    /**
     * Lays the fields out top to bottom inside formBody, with gap holding the next free y; each
     * label or field advances it by its height plus 6. The final gap sets the scroll height, and
     * the visible region runs from topY to bottomY.
     */
    private ScrollPanel buildForm() {  
        Image image = MainCanvas.loadImage(145);
        int gap = 0;        
        topY = titleBar.height;    
        focusTop = topY;
        focusHeight = gap;
        ScrollPanel scrollPanel = new ScrollPanel(0, 0xffffff,
            0, topY, GameBase.screen.getWidth(), -1,
            0, 0, this);                                    
        // The body is inset 13 pixels on the left and 20 on the right, and every field width below
        // derives from formBody.width.
        Container formBody = new Container(0, -1, 13, 0,
            GameBase.screen.getWidth() - 13 - 20, (GameBase.screen.getHeight() - titleBar.height) - commandBar.height,
            0, 0, this);
        serverLabel = new TextItem(0, ResourceLoader.getString(38),
            0x21, UiStyles.fontBold,
            0, 0, 6, -1,
            -1, true, 0, 4, null, null, 0, 0, null);
        serverLabel.layout();        
        formBody.add(serverLabel);
        // serverLabel is placed at y 6 and its field starts 6 pixels below it; with a 14-pixel
        // label, gap becomes 6 + 6 + 14 = 26.
        gap = 6 + (6 + serverLabel.height);
        // Provider 0 is the manual layout: serverField holds the address, folderField the
        // protocol, subjectField the server and priorityField the port.
        if (draft.provider == 0) {
            serverField = new TextItem(0, "", 100, 1,
                0x21, UiStyles.fontPlain, 0, 0,
                gap, formBody.width, serverLabel.height + 4, false, 0, 0, null, null,
                1, 0xdadada, 0, null, null);
            // A new entry starts empty; the cursor goes after any loaded text so typing appends.
            if (!isNew && draft.address != null) {
                serverField.setText(draft.address);
                serverField.setCursor(serverField.text.length());
            }
            gap += 6 + serverField.height;
            folderLabel = new TextItem(0, ResourceLoader.getString(39),
                0x21, UiStyles.fontBold,
                0, 0, gap, -1,
                            -1, true, 0, 4, null, null,
                            0, 0, null);
            folderLabel.layout();                    
            formBody.add(folderLabel);
            gap += 6 + folderLabel.height;
            folderField = new TextItem(0x12e, "", 0x21, UiStyles.fontPlain,
                0, 0, gap, formBody.width, folderLabel.height + 4,
                false, 0, 0, null, null, 1, 0xdadada, null, this);
            folderField.setFocusStyle(1, 0xff0000);
            folderField.leftMargin = 0;
            // The 14-pixel right margin leaves room for the picker icon placed at the field's
            // right end.
            folderField.rightMargin = 14;
            formBody.add(folderField);
            pickerIcon = new ImageItem(0x12e, image, folderField.width - image.getWidth() - 2,
                gap + 2, -1, -1, 0, 0, 0, 0, 0, this);
            formBody.add(pickerIcon);
            // The field grows to at least the icon height plus 4, and a taller field gets the icon
            // centred. A 24-pixel field with a 12-pixel icon moves it down 24/2 - 12/2 - 2 = 4, to
            // gap + 6, leaving 6 pixels above and below.
            folderField.height = Math.max(folderField.height, image.getHeight() + 4);
            if (image.getHeight() + 4 < folderField.height) {
                pickerIcon.posY += folderField.height / 2 - image.getHeight() / 2 - 2;
            }
            // Built here because the default protocol below reads optionList.cursor; adding topY
            // places the popup at the field's row below the title bar.
            buildOptionPopup(folderField.posX, topY + folderField.posY);
            // An existing entry keeps its stored protocol. Otherwise the picker's current item is
            // used, and the field stays empty when the cursor is negative.
            if (!isNew && draft.protocol != null) {
                folderField.setText(draft.protocol);
            }
            else if (optionList.cursor >= 0) {
                folderField.setText(optionList.items[optionList.cursor]);
            }
            folderField.setCursor(folderField.text.length()); 
            gap += 6 + folderField.height;
            subjectLabel = new TextItem(0, ResourceLoader.getString(40),
                0x21, UiStyles.fontBold,
                0, 0, gap, -1,
                            -1, true, 0, 4,
                            null, null, 0, 0, null);
            subjectLabel.layout();                    
            formBody.add(subjectLabel);
            gap += 6 + subjectLabel.height;
          subjectField = new TextItem(0, "", 100, 1,
                        0x21, UiStyles.fontPlain,
                        0, 0, gap,
                        formBody.width, subjectLabel.height + 4,
                        false, 0, 0, null, null,
                        1, 0xdadada, 0, null, null);
          subjectField.setFocusStyle(1, 0xff0000);
          subjectField.leftMargin = 4;
          subjectField.rightMargin = 14;
            formBody.add(subjectField);
            if (!isNew && draft.server != null) {
                subjectField.setText(draft.server);
                subjectField.setCursor(subjectField.text.length());
            }
            gap += 6 + subjectField.height;        
            priorityLabel = new TextItem(0, ResourceLoader.getString(41),
                0x21, UiStyles.fontBold,
                0, 0, gap, -1,
                            -1, true, 0, 4,
                            null, null, 0, 0, null);
            priorityLabel.layout();
            formBody.add(priorityLabel);
            gap += 6 + priorityLabel.height;        
            priorityField = new TextItem(0, "", 100, 0,
                        0x21, UiStyles.fontPlain, 0, 0,
                        gap, formBody.width, priorityLabel.height + 4, false, 0, 0,
                        null, null, 1, 0xdadada, 0, null, null);
            priorityField.setFocusStyle(1, 0xff0000);
            priorityField.leftMargin = 4;
            priorityField.rightMargin = 14;
            formBody.add(priorityField);
            // New entries get defaultPorts[0] whatever protocol the picker shows; choosing a
            // protocol with key -5 later overwrites it with the port at that protocol's index.
            if (!isNew) priorityField.setText(draft.port + "");
            else priorityField.setText(MailData.defaultPorts[0] + "");
            priorityField.setCursor(priorityField.text.length());
            gap += 6 + priorityField.height;
        }
        else {
            // Looks up the provider whose code equals draft.provider. If several match, the last one
            // wins. Its hint becomes the fixed domain suffix.
            MenuItem provider = null;            
            for (int i = 0; i < MailData.providers.length; i++) {
                if (MailData.providers[i].code == draft.provider)
                    provider = MailData.providers[i];
            }
            // draft.provider must match a provider code; otherwise provider stays null and this
            // line throws NullPointerException.
            domain = provider.hint;
            // The field is half width so the fixed domain text fits to its right.
            serverField = new TextItem(0, "", 100, 1,
                0x21, UiStyles.fontPlain, 0, 0,
                gap, formBody.width / 2, serverLabel.height + 4,
                false, 0, 0, null, null, 1, 0xdadada, 0, null, null);
            if (!isNew) {
                // Shows only the part before the last '@'. The stored address must contain '@',
                // because lastIndexOf then returns -1 and substring(0, -1) throws.
                serverField.setText(draft.address.substring(0, draft.address.lastIndexOf('@')));
                serverField.setCursor(serverField.text.length());
            }
            // Read-only label placed 2 pixels right of the field; its text goes through
            // ByteUtil.ellipsize with the screen width left over.
            domainField = new TextItem(0, ByteUtil.ellipsize("@" + domain, GameBase.screen.getWidth() - (2 + serverField.width), 1),
                0x21, UiStyles.fontPlain, 0, 2 + serverField.width, gap,
                -1, -1, true, 0, 4,
                null, null, 0, 0, null);
            domainField.layout();
            formBody.add(domainField);
            // The domain label shares the field's row, so only the field's height advances gap.
            gap += 6 + serverField.height;
        }            
        // This setup is shared by both layouts. serverField starts focused to match focusIndex2 =
        // 0, and it is added to formBody after the provider-specific items.
        serverField.setFocusStyle(1, 0xff0000);
        serverField.leftMargin = 4;
        serverField.rightMargin = 14;
        serverField.setFocused(true);   
        formBody.add(serverField);        
        usernameLabel = new TextItem(0, ResourceLoader.getString(42),
                        0x21, UiStyles.fontBold,
                        0, 0, gap, -1, -1,
                        true, 0, 4, null, null, 0, 0, null);
            usernameLabel.layout();
            formBody.add(usernameLabel);
            gap += 6 + usernameLabel.height;        
            usernameField = new TextItem(0, "", 100, 1,
                0x21, UiStyles.fontPlain, 0, 0,
                gap, formBody.width, usernameLabel.height + 4, false, 0, 0,
                null, null, 1, 0xdadada, 0, null, null);
            usernameField.setFocusStyle(1, 0xff0000);
            usernameField.leftMargin = 4;
            usernameField.rightMargin = 14;
            formBody.add(usernameField);
            if (!isNew) {
                usernameField.setText(draft.login);   
                usernameField.setCursor(usernameField.text.length());
            }
            gap += 6 + usernameField.height;        
            passwordLabel = new TextItem(0, ResourceLoader.getString(43),
                0x21, UiStyles.fontBold,
                0, 0, gap, -1,
                            -1, true, 0, 4,
                            null, null, 0, 0, null);
            passwordLabel.layout();
            formBody.add(passwordLabel);
            gap += 6 + passwordLabel.height;        
            passwordField = new TextItem(0, "", 100, 1,
                        0x21, UiStyles.fontPlain,
                        0, 0, gap,
                        formBody.width, passwordLabel.height + 4,
                        false, 0, 0, null, null,
                        1, 0xdadada, 0, null, null);
            passwordField.setFocusStyle(1, 0xff0000);
            passwordField.leftMargin = 4;
            passwordField.rightMargin = 14;
            formBody.add(passwordField);
            // The stored password is never shown. handleKey clears this placeholder on the first
            // edit, and the save keeps draft.password while the text still equals it.
            if (!isNew) passwordField.setText("*****");
            gap += 6 + passwordField.height;
            // Hint text under the password; focusing the password field scrolls to the hint's
            // bottom so both stay visible.
            hintLabel = new TextItem(0, ResourceLoader.getString(44),
                0x21, UiStyles.fontPlain,
                0, 0, gap, formBody.width, -1,
                            true, 0, 4,
                            null, null, 0, 0, null);
            hintLabel.layout();                    
            formBody.add(hintLabel);
            gap += 6 + hintLabel.height;
        // Border built from images 123 to 126 and passed to setRegion together with the visible
        // region.
        Border border = new Border(0, true,
            ResourceLoader.getImage(124), ResourceLoader.getImage(126),
            ResourceLoader.getImage(125), ResourceLoader.getImage(123), 0, 0,
            -1, 10, 0, 10, 0, 10, false, null, null, 0, 0, null);        
        scrollPanel.add(formBody);    
        bottomY = GameBase.screen.getHeight() - commandBar.height + 1;
        // The scroll height is the content height but never less than the visible area; content
        // 180 with an area of 250 gives 250.
        scrollPanel.height = Math.max(gap, bottomY - topY);
        scrollPanel.setRegion(0, topY, scrollPanel.width, bottomY - topY, border, null);
        return scrollPanel;
    }    
    
    /**
     * Handles one key. -2 and -1 move focus to the next or previous field, scrolling formPanel
     * when the focus area leaves topY..bottomY. -5 toggles the picker. Digits, '*', '#' and keys
     * -8, -3 and -4 go to the focused field. -7 closes the picker or leaves the form, and -6
     * saves.
     */
    public final void handleKey(int key) {
        if (draft.provider == 0) { 
            if (key == -2) {        
                switch (focusIndex2) {     
                    case 0:
                    serverField.setFocused(false);                            
                    focusTop = folderField.posY;                    
                    focusHeight = folderField.height + 6;
                    folderField.setFocused(true);
                    focusIndex2++;                    
                    // Leaving the address fills an empty login with it, so the login need not be
                    // retyped when it equals the address.
                    if (!serverField.text.equals("") && usernameField.text.equals("")) {                    
                        usernameField.setText(serverField.text);
                    }
                    usernameField.setCursor(usernameField.text.length());        
                        break;  
                    case 1:
                        // While the picker is open, focus stays on the protocol field, and
                        // handleKeyRepeat steps the list instead.
                        if (!pickerOpen) {
                            folderField.setFocused(false);    
                            focusTop = subjectField.posY;
                            focusHeight = subjectField.height + 6;
                            subjectField.setFocused(true);
                            focusIndex2++;
                        }
                        break;            
                    case 2:
                        subjectField.setFocused(false);                        
                        focusTop = priorityField.posY;
                        focusHeight = priorityField.height + 6;
                        priorityField.setFocused(true);
                        focusIndex2++;
                break;
                    case 3:
                        priorityField.setFocused(false);
                        focusTop = usernameField.posY;
                        focusHeight = usernameField.height + 6;
                    usernameField.setFocused(true);                                   
                        focusIndex2++;
                break;   
                    case 4:
                        usernameField.setFocused(false);
                        // Password focus uses the hint label's position, so the scroll also brings
                        // the hint into view.
                        focusTop = hintLabel.posY;
                        focusHeight = hintLabel.height + 6;        
                        passwordField.setFocused(true);
                    focusIndex2++;                
            break;                           
                }       
                // Scrolls by exactly the overflow: focusTop 280, focusHeight 30 and bottomY 300
                // scroll 10 pixels and leave focusTop at 270. The picker is then reshaped for the
                // new room below it.
                if (focusTop + focusHeight > bottomY) {
                    Image image = ResourceLoader.getImage(144);
                    scrollOffset += focusTop + focusHeight - bottomY;
                    upArrow.posY -= focusTop + focusHeight - bottomY;
                    formPanel.scrollBy(focusTop + focusHeight - bottomY, true);
                    focusTop = bottomY - focusHeight;

                    // Restores the full list height before clipping again, so a list clipped
                    // earlier can grow back to more rows when scrollOffset rises.
                    optionList.setHeight(optionList.itemCount * optionList.rowHeight);
                    if (optionList.height > scrollOffset) {
                        int i = 0;
                        while (i < scrollOffset) i += optionList.rowHeight;
                        int newHeight = i - optionList.rowHeight; //by row
                        optionList.setHeight(newHeight);
                    }
                    // The down arrow is kept two image heights above the popup bottom, measured
                    // from the moved up arrow.
                    optionPopup.height = optionList.height + 4 * image.getHeight();
                    downArrow.posY = upArrow.posY + optionPopup.height - 2 * image.getHeight();
                }
            }            
            if (key == -1) {
                switch (focusIndex2) {            
            case 1:
                if (!pickerOpen) {
                            serverField.setFocused(true); 
                            // Moving back to the address aims 6 pixels above its label, so the
                            // label's top margin scrolls back into view.
                            focusTop = serverLabel.posY - 6;                
                            folderField.setFocused(false);                        
                focusIndex2--;
                        }
                break;
                   case 2:
                        folderField.setFocused(true);
                        focusTop = folderLabel.posY;                
                        subjectField.setFocused(false);                        
                focusIndex2--;
                    break;     
                    case 3:
                        subjectField.setFocused(true);
                        focusTop = subjectLabel.posY;                
                        priorityField.setFocused(false);                        
                focusIndex2--;
                    break;    
                    case 4:
                        priorityField.setFocused(true);
                        focusTop = priorityLabel.posY;                
                        usernameField.setFocused(false);                        
                focusIndex2--;
                    break; 
                    case 5:
                        usernameField.setFocused(true);
                        focusTop = usernameLabel.posY;                
                        passwordField.setFocused(false);                        
                focusIndex2--;
                    break; 
                }
                // Mirror of the downward case: focusTop - topY is negative, so the panel scrolls
                // up, scrollOffset shrinks and the up arrow moves down by the same amount.
                if (focusTop < topY) {
                    Image image = ResourceLoader.getImage(144);
                    scrollOffset += focusTop - topY;
                    upArrow.posY -= focusTop - topY;
                    formPanel.scrollBy(focusTop - topY, true);
                    focusTop = topY;
                    optionList.setHeight(optionList.itemCount * optionList.rowHeight);            
                    if (optionList.height > scrollOffset) {
                        int i = 0;
                        while (i < scrollOffset) i += optionList.rowHeight;
                        int newHeight = i - optionList.rowHeight; //by row
                        optionList.setHeight(newHeight);
                    }
                    optionPopup.height = optionList.height + 4 * image.getHeight();
                    downArrow.posY = upArrow.posY + optionPopup.height - 2 * image.getHeight();
                }
            }            
            // On the protocol field, the first press opens the picker. The second writes the
            // highlighted protocol and the port from MailData.defaultPorts at the same index, then
            // closes it.
            if (key == -5) {
                if (focusIndex2 == 1) 
                {
                    if (pickerOpen) {
                folderField.setText(optionList.items[optionList.cursor]);
                folderField.setCursor(folderField.text.length());                    
                        priorityField.setText(MailData.defaultPorts[optionList.cursor] + "");
                        priorityField.setCursor(priorityField.text.length());
                    }
                    pickerOpen = !pickerOpen;             
                }                
            }            
            // Only ASCII digits 48 to 57, '*' (42), '#' (35) and keys -8, -3 and -4 reach the
            // fields. The protocol field (index 1) gets none of them, so it changes only through
            // the picker.
            if ((key >= 48 && key <= 57)
                    || key == -8 || key == 42 || key == 35 
                    || key == -3 || key == -4) {
                switch (focusIndex2) {     
                    case 0:                       
                        serverField.handleKey(key);
                        break;                
                    case 2:
                        subjectField.handleKey(key);
                        break;    
                    case 3:
                        priorityField.handleKey(key);
                        break;      
                    case 4:
                        usernameField.handleKey(key);
                        break;     
                    case 5:                                
                        // The placeholder is compared with == against the literal, so it is
                        // cleared only while the field holds that same string object; after that,
                        // the first key starts a new password.
                        if (!isNew && passwordField.text == "*****")                
                            passwordField.setText("");                            
                        passwordField.handleKey(key);                        
                        break;                                
                }
            }                      
        }
        else {            
            // Short layout: indices 0, 1 and 2 are the local part, login and password, and no
            // picker exists, so scrolling touches only formPanel.
            if (key == -2) {
                switch (focusIndex2) {     
                    case 0:
                    serverField.setFocused(false);                                           
                    usernameField.setFocused(true);                    
                        focusTop = usernameField.posY;
                        focusHeight = usernameField.height + 6;        
                    focusIndex2++;
                    if (!serverField.text.equals("") && usernameField.text.equals("")) {                    
                        usernameField.setText(serverField.text);
                    }
                        usernameField.setCursor(usernameField.text.length());        
                            break;  
                    case 1:
                        usernameField.setFocused(false);    
                        passwordField.setFocused(true);                        
                        focusTop = hintLabel.posY;
                        focusHeight = hintLabel.height + 6;                                
                    focusIndex2++;
                    break;                
                }       
                if (focusTop + focusHeight > bottomY) {
                    formPanel.scrollBy(focusTop + focusHeight - bottomY, true);
                    focusTop = bottomY - focusHeight;
                }
            }            
            if (key == -1) {
                switch (focusIndex2) {            
            case 1:
                            serverField.setFocused(true); 
                            focusTop = serverLabel.posY - 6;                
                            usernameField.setFocused(false);    
                focusIndex2--;
                    break;     
            case 2:
                        usernameField.setFocused(true);
                        focusTop = usernameLabel.posY;                
                        passwordField.setFocused(false);    
                focusIndex2--;
                    break;    
                }
                if (focusTop < topY) {
                    formPanel.scrollBy(focusTop - topY, true);
                    focusTop = topY;
                }
            }            
            if ((key >= 48 && key <= 57)
                    || key == -8 || key == 42 || key == 35 
                    || key == -3 || key == -4) {
                switch (focusIndex2) {     
                    case 0:                       
                        serverField.handleKey(key);  
                        break;                     
                    case 1:                       
                        usernameField.handleKey(key);
                        break;     
                    case 2:                                    
                        if (!isNew && passwordField.text == "*****" && key != -2)                
                            passwordField.setText("");                            
                        passwordField.handleKey(key);
                        break;                                
                }
            }                         
        }
        // An open picker is closed first, discarding the highlighted choice; otherwise the form
        // leaves to screen 16 for a new entry or 11 for an existing one.
        if (key == -7) {
            if (pickerOpen) {                
                pickerOpen = false;
            }
            else {
                if (isNew) navigate(16);
                else navigate(11);
            }
        }        
        // Copies the form into currentAccount. A priority text that is empty or too large for an
        // int is saved as 0. After that it goes to screen 106 for a new entry or 109 for an
        // existing one.
        if (key == -6) {
            // Login, password and address are written for every provider; protocol, server and
            // port are written only for provider 0.
            MailData.editedAccount.login = usernameField.text;
            // equals compares by value, so an untouched placeholder keeps the stored password.
            if (passwordField.text.equals("*****"))
                MailData.editedAccount.password = draft.password;
            else
                MailData.editedAccount.password = passwordField.text;                
            if (draft.provider == 0) {                
                MailData.editedAccount.address = serverField.text;
                MailData.editedAccount.protocol = folderField.text;
                MailData.editedAccount.server = subjectField.text;
                try {
                    MailData.editedAccount.port = Integer.parseInt(priorityField.text);
                } catch (NumberFormatException e) {
                    MailData.editedAccount.port = 0;
                }
            }
            else {
                // The address is rebuilt from the local part plus '@' and the whole domain, not the
                // label text, which may be shortened.
                MailData.editedAccount.address = serverField.text + "@" + domain;
            }
            if (isNew) {
                navigate(106);
                // return stops the existing-entry navigate below from also running.
                return;
            }
            navigate(109);
        }           
    }

    /**
     * Steps the open picker while a key is held: bit 0x8000 of KeyState.pressedKeys moves the list
     * with -2, and bit 0x4000 moves it with -1.
     */
    private void handleKeyRepeat() {
        if (pickerOpen) {
            if ((KeyState.pressedKeys & 0x8000) != 0) {
                // keyRepeatCount starts at 0, so the first step is immediate and each further step
                // needs another scrollMaxHeight of held time. With scrollMaxHeight 5, steps fire
                // at heldTime 0, 5, 10 and so on.
                if (KeyState.heldTime >= KeyState.scrollMaxHeight * keyRepeatCount) {
                    keyRepeatCount++;
                    optionList.handleKey(-2);     
                }
            } 
            if ((KeyState.pressedKeys & 0x4000) != 0) {
                if (KeyState.heldTime >= KeyState.scrollMaxHeight * keyRepeatCount) {                
                    optionList.handleKey(-1);                
                keyRepeatCount++;
                }
            }  
            // Releasing either key resets the count, so the next hold steps at once.
            if ((KeyState.releasedKeys & 0x4000) != 0 
                    || (KeyState.releasedKeys & 0x8000) != 0)
                keyRepeatCount = 0;
        }
    }    
    
    /**
     * Component state changes need no handling here.
     */
    public final void onStateChanged(Component c, boolean isFocused) {
    }
    
    /**
     * Paint order sets the stacking: the picker and its arrows go over the form, and the command
     * bar is drawn last so it stays on top.
     */
    public final void paint(Graphics g) {
        if (titleBar != null) 
            titleBar.paint(g);
        if (formPanel != null)        
            formPanel.paint(g);        
        if (optionPopup != null && pickerOpen) {
      // The popup's y is reset from folderField.posY on every paint.
      optionPopup.setPosition(optionPopup.posX, folderField.posY);
            optionPopup.paint(g);
            if (showArrows) {
                downArrow.paint(g);
                upArrow.paint(g);
            }
        }
        if (commandBar != null)            
            commandBar.paint(g);    
    } 
    
    public final void refresh() {
        super.refresh();        
        if (formPanel != null)
            formPanel.refresh();
        // refresh is where held-key repeat for the picker is polled.
        handleKeyRepeat();
    }    
    
    /**
     * ScreenListener callback; the shared MainCanvas controller held by the MIDlet performs the
     * state change.
     */
    public final void navigate(int screenId) {
        MailMIDlet.controller.changeState(screenId);        
    }
    
}
