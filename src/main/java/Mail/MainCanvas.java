/*
 * Runs a mail client's screens as a state machine on a canvas, with each integer state naming a
 * screen, a dialog, a pending server request or the handling of its response. changeState builds
 * whatever a state needs, and it assigns currentState last, so each case can still read the state
 * it is leaving. update runs once per tick: it ends the splash, shows hints after delays, and
 * follows nextState once a response has been parsed. onKeyPressed and render pick currentScreen,
 * hintScreen, dialog or loadingView by state. A request is built with this canvas and two state
 * numbers, and those states read ProxyRequest.responseData or pendingRequest.errorCode. Most
 * states read shared selections in MailData, chiefly currentIndex and mailIndex.
 */
package Mail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Acts as the ScreenListener passed to dialogs, hints and requests, which lead back into navigate.
 */
public final class MainCanvas extends GameBase implements ScreenListener {

    /**
     * Holds -1 until the constructor's first changeState. Some branches assign it directly, which
     * skips rebuilding a screen, and others go through changeState.
     */
    private static int currentState = -1;
    public Container currentScreen = null;  // Main content screen

    public Container hintScreen = null; // Hint overlay of state 26

    public static int hintType = 0; // Which hint variant is built for state 26

    /**
     * A value of -1 means no list position is saved. State 50 fills these fields when entered from
     * 42 or 104, and state 42 reads them.
     */
    public int savedRow = -1;
    public int savedPage = -1;
    /**
     * Base time for the splash progress, the hint delays and the 2000 ms new-mail prompt.
     * changeState resets it on every entry.
     */
    public long stateStartTime = 0L;
    /**
     * onKeyPressed uses this as the target when key -7 closes the dialogs of states 107, 110, 116
     * and 145. Compose screens are also given it as their way back.
     */
    public static int returnState = -1;
    /**
     * Set by any key during state 2 and cleared again once the splash gives way to state 100.
     */
    public boolean skipIntro;
    /**
     * These two flags are each used once by the next entry to state 20 and then cleared, so they
     * do not carry over to later compose screens.
     */
    public static boolean pendingAddressPicker = false;
    public static boolean pendingAddressPrompt = false;
    /**
     * Holds the most recent request. States 200 to 207 read its errorCode to choose the failure
     * dialog.
     */
    public ProxyRequest pendingRequest;
    public MessageDialog dialog;  // Alert/dialog popup
    public LoadingPanel loadingView; // Shown while a request is running


    /**
     * Counts calls to update.
     */
    public static int tickCount = 0;
    /**
     * These three fields drive the splash bar. State 2 builds progressBar, and update shrinks
     * progressHeight from progressFullHeight toward zero.
     */
    public static int progressHeight;
    public static ScrollPanel progressBar;
    public static int progressFullHeight;
    /**
     * render paints overlay first, beneath every other layer, and only while overlayVisible is
     * true. State 26 sets that flag.
     */
    public Container overlay;
    public boolean overlayVisible;
    /**
     * State 10 sets this flag. update clears it on the tick after and moves to 11 or 16.
     */
    public static boolean pendingListRefresh;
    public static MailMIDlet mailMidlet;
    /**
     * A target for update to enter on a later tick. Response states set it, and changeState clears
     * it to -1 on each entry so an old target is never followed.
     */
    public static int nextState = -1;


    // Images with ids from 120 on are cached by their offset from 120
    public static Image[] imageCache = new Image[32];

    /**
     * Ids 120 to 151 map onto slots 0 to 31. For example, id 121 uses slot 1. The first call loads
     * the image through ResourceLoader and later calls return the same Image. Any id outside that
     * range throws ArrayIndexOutOfBoundsException.
     */
    public static Image loadImage(int poolIndex) {
        if (imageCache[poolIndex - 120] == null) {
            imageCache[poolIndex - 120] = ResourceLoader.getImage(poolIndex);
        }
        return imageCache[poolIndex - 120];
    }

    /**
     * Setup order matters here. Saved mail data is loaded and loadingView is created before
     * changeState(2), because later states call showPage on loadingView without checking it for
     * null.
     */
    public MainCanvas(MailMIDlet midlet) {
        super(midlet);
        overlay = null;
        overlayVisible = false;
        StringUtil.charSets[0] = " +*\n0";
        StringUtil.charSets[1] = ".,-?!'@:;/()\"1{}_%";
        ResourceLoader.setMode(0);
        mailMidlet = midlet;
        screen.setFullScreenMode(true);
        LicenseManager.init();
        MailData.load();
        loadingView = new LoadingPanel();
        // State 2 builds the splash screen, and update moves on to the startup request (100) after
        // 3000 ms or on a key press.
        changeState(2);
    }

    /**
     * The two arguments are passed through to the screen as they are. pauseRepaint and stopRepaint
     * below both make the same stopRepaint call.
     */
    public static void startRepaint() {
        screen.startRepaint(30, 1);
    }

    public static void pauseRepaint() {
        screen.stopRepaint();
    }

    public static void stopRepaint() {
        screen.stopRepaint();
    }

    // Synchronized so that a response thread's navigate waits until the change that sent its
    // request has assigned currentState.
    public final synchronized void changeState(int newState) {
        // Because the timer is reset here, every delay in update is measured from the moment the
        // current state was entered.
        stateStartTime = System.currentTimeMillis();
        nextState = -1;
        switch (newState) {
            case 2: {
                // Splash screen: a logo, a frame under it, and a bar panel laid over the frame.
                currentScreen = new Container(0, 14814259, 0, 0, screen.getWidth(), screen.getHeight(), 0, 0, null);
                Image logoImage = loadImage(120);
                Image barImage = loadImage(121);
                Image frameImage = loadImage(122);
                // The logo is centred horizontally. The combined height of logo and bar is centred
                // vertically. With a 320 px screen, a 100 px logo and a 20 px bar, the logo's top
                // is at 160 - 60 = 100.
                ImageItem logoItem = new ImageItem(0, logoImage, screen.getWidth() / 2 - logoImage.getWidth() / 2, screen.getHeight() / 2 - (logoImage.getHeight() + barImage.getHeight()) / 2, -1, -1, 0, 0, 0, 0, 0, null);
                currentScreen.add(logoItem);
                // The frame sits directly below the logo, centred on its own width.
                ImageItem frameItem = new ImageItem(0, frameImage, screen.getWidth() / 2 - frameImage.getWidth() / 2, logoItem.posY + logoItem.height, -1, -1, 0, 0, 0, 0, 0, null);
                currentScreen.add(frameItem);
                ImageItem barItem = new ImageItem(0, barImage, 0, 0, -1, -1, 0, 0, 0, 0, 0, null);
                progressHeight = barItem.height;
                // The panel takes the frame's position and size. update later shrinks only its
                // height, so the bar inside is cut off from the bottom up.
                progressBar = new ScrollPanel(0, 65280, frameItem.posX, frameItem.posY, frameItem.width, frameItem.height, 0, 0, null);
                progressBar.add(barItem);
                currentScreen.add(progressBar);
                progressFullHeight = frameItem.height;
                break;
            }
            case 10:
                // No screen is built here. update reaches its code after the switch on the next
                // tick, and that code reads this flag.
                pendingListRefresh = true;
                break;
            case 11:
                currentScreen = new AccountListScreen();
                break;
            case 13:
                currentScreen = new MessageScreen(MailData.currentIndex, 3);
                break;
            case 16:
                currentScreen = new ProviderScreen();
                break;
            case 17:
                currentScreen = new AccountFormScreen();
                break;
            case 18:
                currentScreen = new MessageListScreen(18, 0, 0);
                break;
            case 19:
                // Marks help as the state to return to, so a compose screen opened next (state 20)
                // is given 19 as its way back.
                returnState = 19;
                currentScreen = new HelpScreen();
                break;
            case 20:
                // A blank message for the selected account, which returns to whatever returnState
                // holds now.
                currentScreen = new ComposeMailScreen(MailData.currentIndex, "", "", "", "", returnState);
                if (pendingAddressPicker) {
                    ((ComposeMailScreen) currentScreen).showOptions(ResourceLoader.getString(58), AddressBook.getRankedAddresses());
                    pendingAddressPicker = false;
                }

                if (pendingAddressPrompt) {
                    ((ComposeMailScreen) currentScreen).showPrompt(ResourceLoader.getString(53), true);
                    pendingAddressPrompt = false;
                }
                break;
            case 21: {
                // Reply to the selected cached mail: the sender becomes the only recipient, string
                // 75 is put before the subject, and the message text is included. Closing goes
                // back to the message view (50).
                String sender = MailData.accounts[MailData.currentIndex].cachedMails[MailData.mailIndex].sender;
                String subject = MailData.accounts[MailData.currentIndex].cachedMails[MailData.mailIndex].subject;
                String text = MailData.accounts[MailData.currentIndex].cachedMails[MailData.mailIndex].buildText();
                String subjectLine = ResourceLoader.getString(75) + subject;
                currentScreen = new ComposeMailScreen(MailData.currentIndex, sender, "", subjectLine, text, 50);
                returnState = 50;
                break;
            }
            case 22: {
                // The reply-all recipients are the sender plus the original To list, joined with
                // ';'.
                String replyTo = MailData.accounts[MailData.currentIndex].cachedMails[MailData.mailIndex].sender + ";" + MailData.accounts[MailData.currentIndex].cachedMails[MailData.mailIndex].to;
                String subject = MailData.accounts[MailData.currentIndex].cachedMails[MailData.mailIndex].subject;
                String ccList = MailData.accounts[MailData.currentIndex].cachedMails[MailData.mailIndex].cc;
                String text = MailData.accounts[MailData.currentIndex].cachedMails[MailData.mailIndex].buildText();
                // The account's own address is removed from the reply-all recipients
                String to = StringUtil.replace(replyTo, ";" + MailData.accounts[MailData.currentIndex].address, "");
                // Three replacements cover the address wherever it stands in the Cc list. For own
                // address me@b, "x@a;me@b;y@c" becomes "x@a;y@c" by the first, "x@a;me@b" becomes
                // "x@a" by the second, and "me@b" alone becomes "" by the third.
                String cc = StringUtil.replace(StringUtil.replace(StringUtil.replace(ccList, MailData.accounts[MailData.currentIndex].address + ";", ""), ";" + MailData.accounts[MailData.currentIndex].address, ""), MailData.accounts[MailData.currentIndex].address, "");
                String subjectLine = ResourceLoader.getString(75) + subject;
                currentScreen = new ComposeMailScreen(MailData.currentIndex, to, cc, subjectLine, text, 50);
                returnState = 50;
                break;
            }
            case 23: {
                // Forward starts with empty To and Cc fields and puts string 76 before the
                // subject.
                String subject = MailData.accounts[MailData.currentIndex].cachedMails[MailData.mailIndex].subject;
                String text = MailData.accounts[MailData.currentIndex].cachedMails[MailData.mailIndex].buildText();
                String subjectLine = ResourceLoader.getString(76) + subject;
                currentScreen = new ComposeMailScreen(MailData.currentIndex, "", "", subjectLine, text, 50);
                returnState = 50;
                break;
            }
            case 24:
                currentScreen = new MessageScreen(MailData.currentIndex, 1);
                break;
            case 25:
                currentScreen = new MessageScreen(MailData.currentIndex, 2);
                break;
            case 26:
                // The fifth argument is the state that raised the hint in update: 42 for hints 0
                // and 2, 11 for hint 1, 50 for hints 3 and 4, and 20 for hints 5 to 7, which come
                // from the compose states 20 to 23. Any other hintType builds nothing and leaves
                // hintScreen unchanged.
                switch (hintType) {
                    case 0:
                    case 2:
                        hintScreen = new HintScreen(this, -1, -1, 2, 42, -1, -1, hintType);
                        break;
                    case 1:
                        hintScreen = new HintScreen(this, -1, -1, 2, 11, -1, -1, hintType);
                        break;
                    case 3:
                    case 4:
                        hintScreen = new HintScreen(this, -1, -1, 2, 50, -1, -1, hintType);
                        break;
                    case 5:
                        hintScreen = new HintScreen(this, -1, -1, 2, 20, -1, -1, hintType);
                        break;
                    case 6:
                        hintScreen = new HintScreen(this, -1, -1, 2, 20, -1, -1, hintType);
                        break;
                    case 7:
                        hintScreen = new HintScreen(this, -1, -1, 2, 20, -1, -1, hintType);
                        break;
                    default:
                        break;
                }

                overlayVisible = true;
                break;
            case 33:
                mailMidlet.quit();
                break;
            case 40:
                // Parses the response to the mail-list request sent by state 103.
                MailData.handleResponse(ProxyRequest.responseData, 40);
                if (MailData.hasError) {
                    // currentState still holds the requesting state (103) here, so the dialog
                    // receives both it and the list state 42.
                    dialog = new MessageDialog("", MailData.errorMessage + ResourceLoader.getString(59), this, 0, currentState, 1, 42, 1);
                    break;
                }
                dialog = null;
                // Marking the new mails handled stops state 42 from offering the new-mail prompt (119)
                // again.
                MailData.accounts[MailData.currentIndex].newMailsHandled = true;
                // update moves to nextState on the next tick, and only when hasError is false.
                nextState = 42;
                break;
            case 42:
                returnState = 42;
                // The saved position is used only when returning from the message view, and
                // savedRow is then reset to -1. Any later entry to 42 starts at row 0, page 0.
                if (savedRow != -1 && currentState == 50) {
                    currentScreen = new MessageListScreen(42, savedRow, savedPage);
                    ((MessageListScreen) currentScreen).buildMenu();
                    savedRow = -1;
                } else {
                    currentScreen = new MessageListScreen(42, 0, 0);
                }

                // This second timestamp restarts the timer after the list is built, so the 2000 ms
                // new-mail prompt and the list hints count from here.
                stateStartTime = System.currentTimeMillis();
                break;
            // 105 handles the message-body response and then falls through into 50. Because
            // newState is rewritten, currentState ends as 50 and never as 105. currentState is
            // still 104 at this point, so 50 saves the list position.
            case 105:
                MailData.handleResponse(ProxyRequest.responseData, 105);
                newState = 50;
            case 50:
                // On entry from the list (42) or from a message fetch (104), currentScreen is still
                // the MessageListScreen. Its row and page are saved here so state 42 can restore
                // them on the way back. Reaching 50 from those states with any other screen in
                // currentScreen would throw ClassCastException.
                if (currentState == 42 || currentState == 104) {
                    savedRow = ((MessageListScreen) currentScreen).selectedRow;
                    savedPage = ((MessageListScreen) currentScreen).pageIndex;
                }

                // Opens the selected mail of the selected account.
                currentScreen = new MessageView(MailData.currentIndex, MailData.mailIndex);
                stateStartTime = System.currentTimeMillis();
                break;
            case 100: {
                // Sends the saved config and account versions plus the app version. For example,
                // with the values 3, 5, 1 and 2 the body is "vg=3&vc=5&v=1.2".
                String body = "vg=" + MailData.configVersion + "&vc=" + MailData.accountsVersion + "&v=" + MailData.versionMajor + "." + MailData.versionMinor;
                loadingView.showPage(77, false);
                // The response is handled in state 130, and network failure in state 200.
                pendingRequest = new ProxyRequest(body, this, 130, -1, 200, false);
                break;
            }
            // Three entry states share one sync request. State 122 reads currentState to tell them
            // apart and choose the next step.
            case 101:
            case 121:
            case 161: {
                MailAccount account = MailData.accounts[MailData.currentIndex];
                // For example, cursor 0 and account 7 give "mn=0&cId=7".
                String body = "mn=" + account.mailCursor + "&cId=" + account.accountId;
                loadingView.showPage(77, true);
                // syncOnOpen is cleared before the account syncs. State 102 checks this flag, so on later
                // visits it goes straight to the list instead of syncing again.
                account.syncOnOpen = false;
                pendingRequest = new ProxyRequest(body, this, 122, -1, 201, false);
                break;
            }
            case 102:
                // update then moves on to 101 or 42, depending on syncOnOpen.
                MailData.accounts[MailData.currentIndex].loadCachedMails();
                break;
            case 103: {
                MailAccount account = MailData.accounts[MailData.currentIndex];
                // A cursor of zero means no list has been fetched yet, so the cached mails are
                // loaded before the request is sent.
                if (account.mailCursor == 0) {
                    account.loadCachedMails();
                }

                String body = "ml=" + account.mailCursor + "&cId=" + account.accountId + "&n=" + account.newMailCount;
                // The response is handled in 40 and a network failure in 202. This state does not
                // call showPage.
                pendingRequest = new ProxyRequest(body, this, 40, -1, 202, false);
                break;
            }
            case 104: {
                MailAccount account = MailData.accounts[MailData.currentIndex];
                // The mail id comes from the cached mail at mailIndex. The response is handled in
                // state 105, which falls through to open the message view.
                String body = "mr=&cId=" + account.accountId + "&mId=" + account.cachedMails[MailData.mailIndex].id;
                loadingView.showPage(77, true);
                pendingRequest = new ProxyRequest(body, this, 105, -1, 203, false);
                break;
            }
            case 106: {
                MailAccount newAccount = MailData.editedAccount;
                // Creates an account from MailData.editedAccount. Each text field is passed
                // through StringUtil.encode before it goes into the request body.
                String body = "cn=&email=" + StringUtil.encode(newAccount.address) + "&login=" + StringUtil.encode(newAccount.login) + "&password=" + StringUtil.encode(newAccount.password);
                String request;
                // A nonzero provider is sent as it is. Only when it is zero are server, port and
                // protocol sent.
                if (newAccount.provider != 0) {
                    request = body + "&provider=" + newAccount.provider;
                } else {
                    request = body + "&server=" + StringUtil.encode(newAccount.server) + "&port=" + newAccount.port + "&protocol=" + StringUtil.encode(newAccount.protocol);
                }

                loadingView.showPage(82, true);
                // Response goes to 107, failure to 204. The add, edit, send and outbox requests
                // pass true as the last argument, and the others pass false.
                pendingRequest = new ProxyRequest(request, this, 107, -1, 204, true);
                break;
            }
            case 107: {
                MailData.handleResponse(ProxyRequest.responseData, 107);
                if (MailData.hasError) {
                    // On failure returnState becomes 17. A -7 key in 107 then resumes the account
                    // form, which was never replaced in currentScreen, without rebuilding it.
                    dialog = new MessageDialog("", MailData.errorMessage, this, -1, -1, 2, -1, 1);
                    returnState = 17;
                    break;
                }
                dialog = null;
                // On success the client goes to the home screen (108) on the next tick.
                nextState = 108;
                break;
            }
            case 108:
                currentScreen = new HomeScreen();
                break;
            case 109: {
                MailAccount editedAccount = MailData.editedAccount;
                MailAccount account = MailData.accounts[MailData.currentIndex];
                // Starts from the account id. For example, if only the password changed, the body
                // is "cm=&cId=7&password=" followed by the encoded password.
                String body = "cm=&cId=" + account.accountId;
                // Only fields that differ from the stored account are sent, and a null edited
                // field counts as unchanged. The provider branch looks at the stored account's
                // provider, not the edited one.
                if (editedAccount.address != null && !editedAccount.address.equals(account.address)) {
                    body = body + "&email=" + StringUtil.encode(editedAccount.address);
                }

                if (editedAccount.login != null && !editedAccount.login.equals(account.login)) {
                    body = body + "&login=" + StringUtil.encode(editedAccount.login);
                }

                if (editedAccount.password != null && !editedAccount.password.equals(account.password)) {
                    body = body + "&password=" + StringUtil.encode(editedAccount.password);
                }

                if (account.provider != 0) {
                    body = body + "&provider=" + account.provider;
                } else {
                    if (editedAccount.server != null && !editedAccount.server.equals(account.server)) {
                        body = body + "&server=" + StringUtil.encode(editedAccount.server);
                    }

                    // The port is an int, so it is compared by value and has no null check.
                    if (editedAccount.port != account.port) {
                        body = body + "&port=" + editedAccount.port;
                    }

                    if (editedAccount.protocol != null && !editedAccount.protocol.equals(account.protocol)) {
                        body = body + "&protocol=" + StringUtil.encode(editedAccount.protocol);
                    }
                }

                loadingView.showPage(82, true);
                // Response goes to 110, failure to 205.
                pendingRequest = new ProxyRequest(body, this, 110, -1, 205, true);
                break;
            }
            case 110: {
                MailData.handleResponse(ProxyRequest.responseData, 110);
                if (MailData.hasError) {
                    dialog = new MessageDialog("", MailData.errorMessage, this, -1, -1, 2, -1, 1);
                    returnState = 17;
                    break;
                }
                dialog = null;
                nextState = 108;
                break;
            }
            case 112: {
                MailAccount account = MailData.accounts[MailData.currentIndex];
                String body = "cs=&cId=" + account.accountId;
                loadingView.showPage(84, true);
                // Response goes to 113, failure to 206.
                pendingRequest = new ProxyRequest(body, this, 113, -1, 206, false);
                break;
            }
            case 113:
                MailData.handleResponse(ProxyRequest.responseData, 113);
                if (MailData.hasError) {
                    // The error dialog is given the requesting state (112) and the state 10
                    // branch.
                    dialog = new MessageDialog("", MailData.errorMessage + ResourceLoader.getString(59), this, 0, currentState, 1, 10, 1);
                    break;
                }
                dialog = null;
                nextState = 114;
                break;
            case 114:
                // No listener is passed. update waits for dialog.finished and then opens the
                // account list (11).
                dialog = new MessageDialog("", ResourceLoader.getString(80), null, -1, -1, -1, -1, 1);
                break;
            case 115: {
                MailAccount account = MailData.accounts[MailData.currentIndex];
                // Sends the outbox mail that the account has selected. Its to, cc, subject and
                // body are encoded into the request.
                MailMessage message = account.getSelectedMail();
                loadingView.showPage(83, true);
                String body = "me=&cId=" + account.accountId + "&to=" + StringUtil.encode(message.to) + "&cc=" + StringUtil.encode(message.cc) + "&subject=" + StringUtil.encode(message.subject) + "&message=" + StringUtil.encode(message.body);
                // Response goes to 116, failure to 207.
                pendingRequest = new ProxyRequest(body, this, 116, -1, 207, true);
                break;
            }
            case 116:
                MailData.handleResponse(ProxyRequest.responseData, 116);
                if (MailData.hasError) {
                    dialog = new MessageDialog("", MailData.errorMessage, this, -1, -1, 2, -1, 1);
                    returnState = 20;
                    // A failed send still removes the selected mail from the outbox and saves the
                    // outbox. A -7 key then returns to the compose state 20.
                    MailData.accounts[MailData.currentIndex].removeSelectedMail();
                    MailData.accounts[MailData.currentIndex].saveOutboxMails();
                    break;
                }
                dialog = null;
                nextState = 117;
                break;
            case 117:
                dialog = new MessageDialog("", ResourceLoader.getString(81), null, -1, -1, -1, -1, 1);
                break;
            case 118:
                // A two-choice dialog whose targets are 112, which sends the request, and 11, the
                // account list.
                dialog = new MessageDialog("", ResourceLoader.getString(79), this, 0, 112, 1, 11, 1);
                break;
            case 119: {
                MailAccount account = MailData.accounts[MailData.currentIndex];
                // The NB_MAILS placeholder is replaced by the count. With 3 new mails, "NB_MAILS"
                // becomes "3".
                String text = StringUtil.replace(ResourceLoader.getString(99), "NB_MAILS", "" + account.newMailCount);
                // The two targets are 103, which fetches the new mails, and 42, which stays in the
                // list.
                dialog = new MessageDialog("", text, this, 0, 103, 1, 42, 1);
                break;
            }
            case 122: {
                MailData.handleResponse(ProxyRequest.responseData, 122);
                if (MailData.hasError) {
                    // Error code 225 gets its own dialog: the message alone, without string 59
                    // appended, and with only one target, the requesting state.
                    if (MailData.errorCode == 225) {
                        dialog = new MessageDialog("", MailData.errorMessage, this, 2, currentState, -1, -1, 1);
                        break;
                    }
                    dialog = new MessageDialog("", MailData.errorMessage + ResourceLoader.getString(59), this, 0, currentState, 1, 42, 1);
                    break;
                }
                dialog = null;
                MailAccount account = MailData.accounts[MailData.currentIndex];
                // Here currentState is the requesting state. From 121, new mails lead to 103 and
                // none lead to the 221 notice. From 161, new mails lead to 103 and none lead to
                // 42. From 101, the next state is always 42, and the list can then show the
                // new-mail prompt (119) itself.
                if (currentState == 121) {
                    if (account.newMailCount > 0) {
                        nextState = 103;
                        break;
                    }
                    nextState = 221;
                    break;
                }
                if (currentState == 161) {
                    if (account.newMailCount > 0) {
                        nextState = 103;
                        break;
                    }
                    nextState = 42;
                    break;
                }
                nextState = 42;
                break;
            }
            case 130:
                // Handles the startup response. If an update is available the next state is 140.
                // If accounts exist, the index is reset to 0 and the outbox is flushed through
                // 148. Otherwise the next state is 10.
                MailData.handleResponse(ProxyRequest.responseData, 130);
                if (MailData.hasError) {
                    dialog = new MessageDialog("", MailData.errorMessage + ResourceLoader.getString(59), this, 0, currentState, 1, 10, 1);
                    break;
                }
                dialog = null;
                if (AppState.updateAvailable) {
                    nextState = 140;
                    break;
                }
                if (MailData.accounts != null && MailData.accounts.length != 0) {
                    MailData.currentIndex = 0;
                    nextState = 148;
                    break;
                }
                nextState = 10;
                break;
            case 140:
                // A required update offers 141 or 33 (quit). An optional update offers 141 or 10,
                // which carries on.
                if (AppState.updateRequired) {
                    dialog = new MessageDialog("", ResourceLoader.getString(101), this, 13, 141, 15, 33, 1);
                    break;
                }
                dialog = new MessageDialog("", ResourceLoader.getString(100), this, 0, 141, 1, 10, 1);
                break;
            case 141:
                try {
                    // Opens the update URL through the MIDlet and quits. An exception is
                    // swallowed, and quit is called again after the try in either case.
                    mailMidlet.platformRequest(AppState.updateUrl);
                    mailMidlet.quit();
                } catch (Exception ignored) {
                }
                mailMidlet.quit();
                break;
            case 142:
                // Coming from compose (20), the dialog's target becomes the list (42). Otherwise
                // it is the message view (50). returnState is then cleared, and a -7 key goes back
                // to state 20 directly.
                if (currentState == 20) {
                    returnState = 42;
                } else {
                    returnState = 50;
                }

                dialog = new MessageDialog("", ResourceLoader.getString(102), this, 0, returnState, 1, -1, 1);
                returnState = -1;
                break;
            case 143:
                // Confirms deleting an outbox mail. onKeyPressed deletes on key -6 and returns to
                // 18 on key -7.
                dialog = new MessageDialog("", ResourceLoader.getString(103), this, 0, -1, 1, -1, 1);
                break;
            case 145:
                dialog = new MessageDialog("", ResourceLoader.getString(104), this, -1, -1, 2, -1, 1);
                // After this failure a -7 key returns to the account form (17).
                returnState = 17;
                break;
            case 146:
                dialog = new MessageDialog("", ResourceLoader.getString(105), this, 2, 11, -1, -1, 1);
                break;
            case 147:
                dialog = new MessageDialog("", ResourceLoader.getString(106), this, -1, -1, -1, -1, 1);
                // The outbox is saved when this notice opens. update moves to the list (42) once
                // the dialog finishes.
                MailData.accounts[MailData.currentIndex].saveOutboxMails();
                break;
            case 148: {
                // Find the next account that still has mails waiting in its outbox
                MailAccount account = null;
                // Starts at currentIndex and skips null accounts and accounts with a null outbox.
                // With [A (no outbox), B (outbox)] and index 0, the loop moves to 1 and stops at
                // B. If none qualifies, the index reaches the array length and the loop breaks.
                if (MailData.currentIndex < MailData.accounts.length) {
                    for (account = MailData.accounts[MailData.currentIndex]; account == null || account.outboxMails == null; account = MailData.accounts[MailData.currentIndex]) {
                        MailData.currentIndex++;
                        if (MailData.currentIndex >= MailData.accounts.length) {
                            break;
                        }
                    }
                }

                // With no outbox left, the index is reset to 0 and the client goes on to 10.
                if (MailData.currentIndex >= MailData.accounts.length) {
                    MailData.currentIndex = 0;
                    nextState = 10;
                    break;
                }

                MailMessage message = account.selectLastMail();
                String body = "me=&cId=" + account.accountId + "&to=" + StringUtil.encode(message.to) + "&cc=" + StringUtil.encode(message.cc) + "&subject=" + StringUtil.encode(message.subject) + "&message=" + StringUtil.encode(message.body);
                // Response goes to 149, failure to 150. nextState stays -1 here, so update waits
                // in 148 until the response arrives.
                pendingRequest = new ProxyRequest(body, this, 149, -1, 150, true);
                break;
            }
            case 149:
                MailData.handleResponse(ProxyRequest.responseData, 149);
                if (!MailData.hasError) {
                    // The index advances only once this account's outbox is empty, so 148 sends
                    // the account's remaining mails one at a time. An error skips the rest through
                    // 150 to 10.
                    if (MailData.accounts[MailData.currentIndex].outboxCount() == 0) {
                        MailData.currentIndex++;
                    }

                    nextState = 148;
                    break;
                }
                nextState = 150;
                break;
            case 150:
                nextState = 10;
                break;
            case 151:
                // Keeps the current state so update can restore it directly once the dialog
                // finishes, without rebuilding the screen.
                nextState = currentState;
                dialog = new MessageDialog("", ResourceLoader.getString(108), this, -1, -1, -1, -1, 1);
                break;
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
            case 206:
            case 207:
                // Each failure state maps to a fallback: 200 to 10, 201 to 203 to 42, 204 and 205
                // to 145, 206 to 146, and 207 to 147.
                if (newState == 200) {
                    nextState = 10;
                } else if (newState == 201) {
                    nextState = 42;
                } else if (newState == 202) {
                    nextState = 42;
                } else if (newState == 203) {
                    nextState = 42;
                } else if (newState == 204) {
                    nextState = 145;
                } else if (newState == 205) {
                    nextState = 145;
                } else if (newState == 206) {
                    nextState = 146;
                } else if (newState == 207) {
                    nextState = 147;
                }

                // Codes -6, -5 and -1 use string 63, code -2 uses string 60 with the requesting
                // state as a choice, and any other code uses string 61.
                switch (pendingRequest.errorCode) {
                    case -6:
                    case -5:
                    case -1:
                        // With no providers loaded there is no screen to fall back to, so the
                        // dialog's only other target is 33, which quits.
                        if (MailData.providers == null) {
                            dialog = new MessageDialog("", ResourceLoader.getString(63), this, -1, -1, 15, 33, 1);
                            break;
                        }
                        dialog = new MessageDialog("", ResourceLoader.getString(63), this, 14, nextState, 15, 33, 1);
                        break;
                    case -2:
                        if (MailData.providers == null) {
                            // With no providers loaded, the second target becomes 33 instead of
                            // the fallback.
                            dialog = new MessageDialog("", ResourceLoader.getString(60), this, 0, currentState, 1, 33, 1);
                            break;
                        }
                        dialog = new MessageDialog("", ResourceLoader.getString(60), this, 0, currentState, 1, nextState, 1);
                        break;
                    default:
                        if (MailData.providers == null) {
                            dialog = new MessageDialog("", ResourceLoader.getString(61), this, -1, -1, 15, 33, 1);
                            break;
                        }
                        dialog = new MessageDialog("", ResourceLoader.getString(61), this, 14, nextState, 15, 33, 1);
                        break;
                }
                break;
            case 221:
                dialog = new MessageDialog("", ResourceLoader.getString(107), this, -1, -1, -1, -1, 1);
                break;
            case 250: {
                // Parses the response and shows its error message with 33 (quit) as the only
                // target.
                MailData.handleResponse(ProxyRequest.responseData, 250);
                String errorMessage = MailData.errorMessage;
                dialog = new MessageDialog("", errorMessage, this, -1, -1, 15, 33, 1);
                break;
            }
            default:
                break;
        }
        // This assignment comes last, which is why the cases above can compare against the
        // previous state.
        currentState = newState;
    }

    /**
     * Keys go to whichever layer is on top in the current state. States not listed here ignore
     * keys.
     */
    public final void onKeyPressed(int keyCode) {
        switch (currentState) {
            case 2:
                // Any key ends the splash early. update acts on this flag on its next tick.
                skipIntro = true;
                break;
            case 11:
            case 13:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 42:
            case 50:
            case 108:
                // The key is recorded before the screen handles it. update calls updateKeyState
                // for these same states.
                KeyState.recordKeyPress(keyCode);
                if (currentScreen != null) {
                    currentScreen.handleKey(keyCode);
                }
                break;
            case 26:
                if (hintScreen != null) {
                    hintScreen.handleKey(keyCode);
                }
                break;
            case 40:
            case 105:
            case 113:
            case 118:
            case 119:
            case 122:
            case 130:
            case 140:
            case 146:
            case 147:
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
            case 206:
            case 207:
            case 250:
                if (dialog != null) {
                    dialog.handleKey(keyCode);
                }
                break;
            // These dialogs react only to key -7, and only by restoring currentState to
            // returnState. The screen under them is kept as it was.
            case 107:
            case 110:
            case 116:
            case 145:
                if (dialog != null) {
                    if (keyCode == -7) {
                        currentState = returnState;
                    }
                }
                break;
            case 142:
                if (dialog != null) {
                    if (keyCode == -7) {
                        // Key -7 returns straight to compose (20), whose screen is still in
                        // currentScreen. Other keys go to the dialog.
                        currentState = 20;
                    } else {
                        dialog.handleKey(keyCode);
                    }
                }
                break;
            case 143:
                if (dialog != null) {
                    if (keyCode == -6) {
                        // The list row is copied into the account's selectedIndex before removal,
                        // so the mail highlighted in the list is the one deleted. currentScreen
                        // must be a MessageListScreen here.
                        MailData.accounts[MailData.currentIndex].selectedIndex = ((MessageListScreen) currentScreen).selectedRow;
                        MailData.accounts[MailData.currentIndex].removeSelectedMail();
                        MailData.accounts[MailData.currentIndex].saveOutboxMails();
                        navigate(18);
                    } else if (keyCode == -7) {
                        currentState = 18;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Paints the overlay, then currentScreen, then at most one top layer chosen by state.
     */
    public final void render(Graphics graphics) {
        if (overlayVisible && overlay != null) {
            overlay.paint(graphics);
        }

        if (currentScreen != null) {
            currentScreen.paint(graphics);
        }

        // When there is no hintScreen, state 26 falls through to default, leaving only
        // currentScreen painted.
        switch (currentState) {
            case 26:
                if (hintScreen != null) {
                    hintScreen.paint(graphics);
                    return;
                }
            default:
                break;
            case 40:
            case 105:
            case 107:
            case 110:
            case 113:
            case 116:
            case 122:
            case 130:
                // Response states show the error dialog if the last parse failed. Otherwise they
                // show the loading view for the single tick before update moves on.
                if (MailData.hasError) {
                    if (dialog != null) {
                        dialog.paint(graphics);
                        return;
                    }
                } else if (loadingView != null) {
                    loadingView.paint(graphics);
                    return;
                }
                break;
            case 10:
            case 100:
            case 101:
            case 103:
            case 104:
            case 106:
            case 109:
            case 112:
            case 115:
            case 121:
            case 148:
            case 149:
            case 150:
            case 161:
                // States that are waiting on a request or on a timed step paint the loading view
                // over the screen.
                if (loadingView != null) {
                    loadingView.paint(graphics);
                    return;
                }
                break;
            case 114:
            case 117:
            case 118:
            case 119:
            case 140:
            case 142:
            case 143:
            case 145:
            case 146:
            case 147:
            case 151:
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
            case 206:
            case 207:
            case 221:
            case 250:
                // Dialog states paint the dialog over the screen that is still in currentScreen.
                if (dialog != null) {
                    dialog.paint(graphics);
                }
        }
    }

    public final void update() {

        // This list must match the states whose keys onKeyPressed forwards to currentScreen.
        if (currentState == 11 || currentState == 13 || currentState == 16 || currentState == 17 || currentState == 108 || currentState == 18 || currentState == 20 || currentState == 21 || currentState == 22 || currentState == 23 || currentState == 19 || currentState == 24 || currentState == 25 || currentState == 42 || currentState == 50) {
            KeyState.updateKeyState();
        }

        // currentScreen is not refreshed while a hint is up, but render still paints it under
        // hintScreen.
        if (currentState != 26 && currentScreen != null) {
            currentScreen.refresh();
        }

        ++tickCount;
        long now;
        switch (currentState) {
            case 2:
                now = System.currentTimeMillis();
                // The bar shrinks in a straight line over 3000 ms. With a 60 px frame and 1500 ms
                // elapsed, the height is 60 - 60*1500/3000 = 30.
                int elapsed = (int) (now - stateStartTime);
                progressHeight = progressFullHeight - progressFullHeight * elapsed / 3000;
                progressBar.setRegion(progressBar.posX, progressBar.posY, progressBar.width, progressHeight, null, null);
                // The splash stays until a key is pressed or 3000 ms have passed.
                if (!skipIntro && now <= stateStartTime + 3000L) {
                    break;
                }

                skipIntro = false;
                // changeState(100) sends the startup request. The code after the switch then runs
                // once with the new state.
                changeState(100);
                break;
            case 10:
                break;
            case 11:
                now = System.currentTimeMillis();
                // Each hint runs only while its LicenseManager flag is clear, and its delay comes
                // from hintDelays at the same index as the hint type.
                if (LicenseManager.isFlagClear(1)) {
                    if (now - stateStartTime > HintScreen.hintDelays[1]) {
                        hintType = 1;
                        changeState(26);
                    }
                }
                return;
            case 20:
            case 21:
            case 22:
            case 23:
                now = System.currentTimeMillis();
                if (LicenseManager.isFlagClear(5)) {
                    // Every compose state holds a ComposeMailScreen, so these casts hold. Hint 5
                    // waits until neither the option panel nor the prompt is open.
                    if (now - stateStartTime > HintScreen.hintDelays[5] && ((ComposeMailScreen) currentScreen).optionPanel == null && ((ComposeMailScreen) currentScreen).promptPanel == null) {
                        hintType = 5;
                        changeState(26);
                    }
                }

                if (LicenseManager.isFlagClear(6)) {
                    // Hint 6 needs the option list open with at least two options, and hint 7 needs the
                    // prompt open and at least one ranked address.
                    if (now - stateStartTime > HintScreen.hintDelays[6] && ((ComposeMailScreen) currentScreen).optionPanel != null && ((ComposeMailScreen) currentScreen).optionList.itemCount >= 2) {
                        hintType = 6;
                        changeState(26);
                    }
                }

                if (LicenseManager.isFlagClear(7)) {
                    if (now - stateStartTime > HintScreen.hintDelays[7] && ((ComposeMailScreen) currentScreen).promptPanel != null && AddressBook.getRankedAddresses() != null && AddressBook.getRankedAddresses().length >= 1) {
                        hintType = 7;
                        changeState(26);
                    }
                }
                return;
            case 26:
                if (hintScreen != null) {
                    hintScreen.refresh();
                }
                return;
            case 40:
            case 107:
            case 110:
            case 113:
            case 116:
            case 122:
            case 130:
                // On error the dialog stays up and waits for the user. On success the state set in
                // nextState by changeState is entered.
                if (MailData.hasError) {
                    if (dialog != null) {
                        dialog.refresh();
                    }
                    return;
                } else {
                    if (loadingView != null) {
                        loadingView.scrollFooter();
                    }
                    changeState(nextState);
                    return;
                }
            case 42: {
                MailAccount account = MailData.accounts[MailData.currentIndex];
                if (account != null) {
                    now = System.currentTimeMillis();
                    // The new-mail prompt (119) opens once, 2000 ms after entering the list.
                    // Marking the account as handled stops it from opening again.
                    if (account.newMailCount > 0 && !account.newMailsHandled) {
                        if (now - stateStartTime > 2000L) {
                            changeState(119);
                            account.newMailsHandled = true;
                            stateStartTime = System.currentTimeMillis();
                        }
                        return;
                    }

                    if (LicenseManager.isFlagClear(0)) {
                        // Hint 0 needs at least one cached mail, and hint 2 needs more than 10.
                        if (now - stateStartTime > HintScreen.hintDelays[0] && ((MessageListScreen) currentScreen).model.cachedCount() > 0) {
                            hintType = 0;
                            changeState(26);
                        }
                    }

                    if (LicenseManager.isFlagClear(2)) {
                        if (now - stateStartTime > HintScreen.hintDelays[2] && ((MessageListScreen) currentScreen).model.cachedCount() > 10) {
                            hintType = 2;
                            changeState(26);
                        }
                    }
                }
                return;
            }
            case 50:
                now = System.currentTimeMillis();
                if (LicenseManager.isFlagClear(3)) {
                    // Hint 3 needs both recipient lists present and either one longer than 3. Hint
                    // 4 needs only its delay.
                    if (now - stateStartTime > HintScreen.hintDelays[3] && ((MessageView) currentScreen).toList != null && ((MessageView) currentScreen).ccList != null && (((MessageView) currentScreen).toList.length > 3 || ((MessageView) currentScreen).ccList.length > 3)) {
                        hintType = 3;
                        changeState(26);
                    }
                }

                if (LicenseManager.isFlagClear(4)) {
                    if (now - stateStartTime > HintScreen.hintDelays[4]) {
                        hintType = 4;
                        changeState(26);
                    }
                }
                return;
            case 100:
            case 101:
            case 103:
            case 104:
            case 106:
            case 109:
            case 112:
            case 115:
            case 121:
            case 161:
                // These states wait for a response that arrives through navigate. Until then the
                // loading footer keeps scrolling.
                if (loadingView != null) {
                    loadingView.scrollFooter();
                }
                return;
            case 102:
                // After the cached mails are loaded, an account not yet synced syncs (101) and any
                // other goes straight to the list.
                if (MailData.accounts[MailData.currentIndex].syncOnOpen) {
                    changeState(101);
                    return;
                }
                changeState(42);
                return;
            case 114:
            case 117:
            case 147:
            case 151:
            case 221:
                // These dialogs close themselves. When one finishes, 114 leads to the account
                // list, and 117 and 147 lead to the message list. 221 and 151 set currentState
                // directly and keep the current screen.
                if (dialog != null) {
                    dialog.refresh();
                    if (dialog.finished) {
                        dialog = null;
                        if (currentState == 114) {
                            changeState(11);
                            return;
                        }

                        if (currentState == 117 || currentState == 147) {
                            changeState(42);
                            return;
                        }

                        if (currentState == 221) {
                            currentState = 42;
                            return;
                        }

                        if (currentState == 151) {
                            currentState = nextState;
                            nextState = -1;
                            return;
                        }
                        return;
                    }
                }
                return;
            case 118:
            case 119:
            case 140:
            case 142:
            case 143:
            case 145:
            case 146:
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
            case 206:
            case 207:
            case 250:
                if (dialog != null) {
                    dialog.refresh();
                }
                return;
            case 148:
            case 149:
            case 150:
                if (loadingView != null) {
                    loadingView.scrollFooter();
                }

                // The outbox states chain through nextState. 148 leaves it at -1 while its request
                // is pending.
                if (nextState != -1) {
                    changeState(nextState);
                }
                return;
            default:
                return;
        }

        // Only states 2 and 10 break out of the switch and reach this code. Every other case
        // returns.
        if (loadingView != null) {
            loadingView.scrollFooter();
        }

        if (pendingListRefresh) {
            pendingListRefresh = false;
            // With saved accounts the next state is the account list (11). Otherwise it is the
            // provider screen (16), to add an account.
            if (MailData.accounts != null && MailData.accounts.length != 0) {
                changeState(11);
                return;
            }
            changeState(16);
        }
    }

    /**
     * Dialogs, hints and requests call this with the state to enter next.
     */
    public final void navigate(int newState) {
        // Leaving a hint only restores the state number. currentScreen was kept under the hint, so
        // it is not rebuilt and stateStartTime is not reset.
        if (currentState == 26) {
            currentState = newState;
            return;
        }
        changeState(newState);
    }

    /**
     * Only the release is recorded. No screen or dialog receives it.
     */
    public final void onKeyReleased(int keyCode) {
        KeyState.recordKeyRelease(keyCode);
    }
}
