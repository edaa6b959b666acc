/*
 * Builds a scrolling compose form with four editable fields under an account header and above a
 * soft-key bar. It routes keys to one of three modes: the plain form, a full-screen text prompt
 * held in promptPanel, or a multi-select list of ranked addresses held in optionPanel. handleKey
 * reacts to single key events, and refresh calls pollKeys each frame to turn held keys into
 * repeated focus moves or edits. From To or Cc the flow runs form, prompt, option list, then
 * prompt again, with pendingInput and selectedAddresses carrying text between panels until -6
 * writes the prompt text back or -7 discards it.
 */
package Mail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Focus index 0..3 maps to the To, Cc, Subject and body fields. Exactly one of promptPanel
 * and optionPanel is normally set, and that choice decides which input mode handleKey and pollKeys
 * use.
 */
public final class ComposeMailScreen extends Container implements ScreenListener, ComponentListener {
	public Container header;
	public Container formPanel;

	public ScrollPanel scrollPanel;
	public TextItem toLabel;
	public TextItem ccLabel;
	public TextItem bodyLabel;
	public TextItem toField;
	public TextItem ccField;
	public TextItem bodyField;
	public TextItem attachmentField;
	/**
	 * Initial To text from the constructor, used by layoutForm to seed toField. Later edits live
	 * in toField.text, and that is what gets queued.
	 */
	public String toText;

	public String ccText;

	/**
	 * Besides seeding bodyField, its length is added to the prompt's length limit in showPrompt
	 * when focus is 2.
	 */
	public String subjectText;

	public String bodyText;
	public Container promptPanel;
	public TextItem promptField;
	/**
	 * Text typed in the prompt, saved before the option list opens so that showPrompt(..., false)
	 * can restore it with the chosen addresses appended.
	 */
	public String pendingInput = "";

	public Container optionPanel;
	public SelectList optionList;
	/**
	 * Set by handleKey and read by refresh, which clears optionPanel after pollKeys has run for
	 * the frame.
	 */
	public boolean closeOptions = false;
	/**
	 * Checked list items joined with ";" when the list is confirmed.
	 */
	public String selectedAddresses = "";
	/**
	 * Top and height of the focused row. pollKeys and layoutForm compare them with viewTop and
	 * viewBottom to decide how far to scroll.
	 */
	public int focusY;
	public int focusHeight;
	/**
	 * Visible band of the form, running from the header's bottom edge to the screen height minus
	 * the soft-key height, plus one.
	 */
	public int viewTop;
	public int viewBottom;
	public int[] rowColors = null;
	public CommandBar softKeys;
	public int focusIndex = 0;
	/**
	 * Number of repeats fired during the current hold. A held key fires again once heldTime
	 * reaches scrollMaxHeight * repeatCount, so the first press fires at once (heldTime >= 0).
	 * Releasing a key resets the count to 0.
	 */
	public int repeatCount = 0;
	/**
	 * Kept false while showPrompt builds the panel, so paint never draws a half-built prompt.
	 */
	public boolean promptReady = false;
	
	public ComposeMailScreen(int index, String to, String cc, String subject,
			String body, int returnState) {
		super(600, 16777215, 0, 0, MainCanvas.screen.getWidth(),
				MainCanvas.screen.getHeight(), 0, 0, null);
		// index selects the account whose address appears in the header.
		MailAccount account = MailData.accounts[index];
		
		// A To other than "" opens with focus on the body field instead of To.
		if (!to.equals("")) {
			focusIndex = 3;
		}
		toText = to;
		ccText = cc;
		subjectText = subject;
		bodyText = body;
		header = HeaderFactory.createTextHeader(141, account.address);

		softKeys = new CommandBar(this, this);
		// The same command set is restored whenever the prompt closes.
		softKeys.setCommands(26, -1, -1, -1, 4, 142);
		// Must run after header and softKeys exist, because the layout reads both heights.
		layoutForm();

		rowColors = new int[MainCanvas.screen.getWidth()];
		for (int i = 0; i < rowColors.length; i++)
			rowColors[i] = -1722789543;
	}

	private void layoutForm() {
		viewTop = header.height;
		focusY = viewTop;
		focusHeight = 0;
		// bodyLabel is created first but added later, because its width and height size the other
		// labels, and every field column starts at bodyLabel.width + 2.
		bodyLabel = new TextItem(0, ResourceLoader.getString(72),
				34, UiStyles.fontPlain,
				0, 0, 0,
				-1, UiStyles.fontPlain.height() + 4, true, 0, 4, null,
				null, 0, 0, null);

		scrollPanel = new ScrollPanel(0, 16777215, 0, viewTop,
				MainCanvas.screen.getWidth(), -1, 0, 0, this);
		
		formPanel = new Container(0, -1, 5, 0,
				MainCanvas.screen.getWidth() - 10, MainCanvas
						.screen.getHeight()
						- header.height - softKeys.height, 0, 0, null);
		
		toLabel = new TextItem(0, ResourceLoader.getString(70),
				34, UiStyles.fontPlain,
				0, 0, 6, bodyLabel.width, bodyLabel.height, true, 0, 4,
				null, null, 0, 0, null);
		formPanel.add(toLabel);
		
		toField = new TextItem(601, toText, 300,
				3, 33, UiStyles.fontPlain, 0, bodyLabel.width + 2,
				6, formPanel.width - (bodyLabel.width + 2), toLabel.height, false,
				0, 0, null, null, 1, 14342874, 0,
				null, this);
		toField.setFocusStyle(1, 16711680);
		formPanel.add(toField);
		
		// dy is the running top of the next row, with a 6-pixel gap between rows. For example,
		// with a toField height of 20, the Cc row starts at 6 + 20 + 6 = 32.
		int dy = 6 + toField.height + 6;
		ccLabel = new TextItem(0, ResourceLoader.getString(71),
				34, UiStyles.fontPlain,
				0, 0, dy, bodyLabel.width, bodyLabel.height, true,
				0, 4, null, null, 0, 0, null);
		formPanel.add(ccLabel);

		ccField = new TextItem(602, ccText, 300,
				3, 33, UiStyles.fontPlain, 0, bodyLabel.width + 2, dy,
				formPanel.width - (bodyLabel.width + 2), ccLabel.height, false, 0, 0,
				null, null, 1, 14342874, 0, null, this);
		ccField.setFocusStyle(1, 16711680);
		formPanel.add(ccField);
		
		dy += 6 + ccField.height;
		// bodyLabel is only placed now, once the rows above it have fixed dy.
		bodyLabel.posY = dy;
		formPanel.add(bodyLabel);

		// The limit is 1000 plus the prefilled length, so seeded text never uses up the allowance.
		// A 30-character subject gives 1030.
		bodyField = new TextItem(603, subjectText,
				1000 + subjectText.length(), 1, 33, UiStyles.fontPlain,
				0, bodyLabel.width + 2, dy, formPanel.width - (bodyLabel.width + 2),
				bodyLabel.height, false, 0, 0, null, null, 1, 14342874,
				0, null, this);
		bodyField.setFocusStyle(1, 16711680);
		bodyField.padding = 4;
		bodyField.lineGap = 14;
		formPanel.add(bodyField);
		
		dy += 6 + bodyField.height;
		Container divider = new Container(0, 14342874, 0, dy, formPanel.width,
				1, 0, 0, null);
		formPanel.add(divider);
		
		dy += 6 + divider.height;
		// The last field fills the screen space that is left, but is never shorter than five font
		// lines, minus one line. Example: screen 320, dy 100, soft keys 30, header 40 gives 320 -
		// 100 - 6 - 30 - 40 = 144. With a font height of 16 the floor is 80, so max is 144 and the
		// field is 128 high.
		int max = Math.max(MainCanvas.screen.getHeight()
				- dy - 6 - softKeys.height - header.height, UiStyles.fontPlain.height() * 5);
		
		attachmentField = new TextItem(604, bodyText,
				1000 + bodyText.length(), 1, 9, UiStyles.fontPlain,
				0, 0, dy, formPanel.width, max - UiStyles.fontPlain.height(), false,
				0, 0, null, null, 1, 14342874, 0, null, this);
		if ((bodyText != null) && (bodyText != ""))
			attachmentField.setCursor(0);
		attachmentField.setFocusStyle(1, 16711680);
		attachmentField.padding = 4;
		attachmentField.lineGap = 14;
		formPanel.add(attachmentField);
		
		dy += 6 + attachmentField.height;
		// The border is used as the scroll region's frame, and its width is what the fields give
		// up when the form overflows.
		Border border = new Border(0, true, ResourceLoader.getImage(124),
				ResourceLoader.getImage(126), ResourceLoader.getImage(125), ResourceLoader.getImage(123),
				0, 0, -1, 10, 0, 10, 0,
				10, false, null, null, 0, 0, null);
		
		scrollPanel.add(formPanel);
		viewBottom = (MainCanvas.screen.getHeight()
				- softKeys.height + 1);
		// The panel is made at least as tall as the visible band, so a short form still fills it.
		scrollPanel.height = Math.max(dy, viewBottom - viewTop);
		// Leave room for the scroll bar when the form does not fit
		if (dy > viewBottom - viewTop) {
			int tabWidth = border.width;
			attachmentField.width -= tabWidth;
			bodyField.width -= tabWidth;
			divider.width -= tabWidth;
			ccField.width -= tabWidth;
			toField.width -= tabWidth;
		}
		scrollPanel.setRegion(0, viewTop, scrollPanel.width, viewBottom - viewTop, border, null);
		// Initial focus is 0 or 3. For 3, the view scrolls until the field's bottom plus 6 sits at
		// viewBottom, and focusY is then pinned there.
		switch (focusIndex) {
		case 0:
			toField.setFocused(true);
			return;
		case 3:
			focusY = attachmentField.posY;
			focusHeight = (attachmentField.height + 6);
			attachmentField.setFocused(true);
			if (focusY + focusHeight > viewBottom) {
				scrollPanel.scrollBy((focusY + focusHeight) - viewBottom, true);
				focusY = (viewBottom - focusHeight);
			}
			break;
		}
	}

	/**
	 * showOptions true seeds the prompt from the focused field's current text. False seeds it from
	 * pendingInput, as when returning from the option list. On To or Cc with ranked addresses, it
	 * adds a centred button row labelled with string 57.
	 */
	public final void showPrompt(String message, boolean showOptions) {
		promptReady = false;
		int y = 0;
		Image warnIcon = ResourceLoader.getImage(117);
		promptPanel = new Container(0, 16777215, 15,
				15, MainCanvas.screen.getWidth() - 30, -1, 0, 0, null);
		TextItem dialogText = new TextItem(0, message, 36,
				UiStyles.fontPlain, 0, 9,
				4, promptPanel.width - 1 - 17, -1, true, 0, 1,
				null, null, 0, 0, null);
		dialogText.layout();
		promptPanel.add(dialogText);
		y += (dialogText.height + 6);
		int fieldHeight;
		// Fetched once here. Null means no button row is added and the field gets the extra
		// height.
		String[] ranked = AddressBook.getRankedAddresses();

		// On To or Cc with a ranked address list, the field is made shorter to leave a row
		// for the address-book button below it.
		if ((ranked != null) && ((focusIndex == 0) || (focusIndex == 1)))
			fieldHeight = MainCanvas.screen
					.getHeight()
					- 15
					- y
					- 18
					- warnIcon.getHeight() - softKeys.height;
		else {
			// Example: screen 320, y 40 after the message, soft keys 30 gives 320 - 15 - 40 - 12 -
			// 30 = 223.
			fieldHeight = MainCanvas.screen
					.getHeight()
					- 15
					- y
					- 12 - softKeys.height;
		}

		// The limit only grows when showOptions is true and focus is 2 or 3, mirroring the form
		// fields' own limits.
		int maxLen = 1000;
		if (showOptions) {
			if (focusIndex == 2)
				maxLen += subjectText.length();
			if (focusIndex == 3)
				maxLen += bodyText.length();
		}
		promptField = new TextItem(0, "", maxLen, 1,
				9, UiStyles.fontPlain, 0, 9,
				y, dialogText.width, fieldHeight, false,
				0, 0, null, null, 1, 14342874, 0, null, null);
		promptField.setFocusStyle(1, 16711680);
		promptField.setFocused(true);
		promptField.padding = 4;
		promptField.lineGap = 14;
		y += (promptField.height + 6);
		if (showOptions) {
			if (focusIndex == 0)
				promptField.setText(toField.text);
			if (focusIndex == 1)
				promptField.setText(ccField.text);
			if (focusIndex == 2)
				promptField.setText(bodyField.text);
			if (focusIndex == 3)
				promptField.setText(attachmentField.text);
		} else {
			promptField.setText(pendingInput);
		}
		// The cursor is placed after the seeded text, so typing appends.
		promptField.setCursor(promptField.text.length());
		promptPanel.add(promptField);

		if (((focusIndex == 0) || (focusIndex == 1)) && (ranked != null)) {
			int iconHeight = UiStyles.fontPlain.height();
			// Centres a font-height label on the icon height. An icon of 24 and a font of 16 give
			// y + 4.
			int textY = y + (warnIcon.getHeight() / 2 - iconHeight / 2);
			TextItem warnText = new TextItem(0,
					ResourceLoader.getString(57), 1,
					UiStyles.fontPlain, 16777215, 0, textY, -1, iconHeight,
					true, 0, 1, null, null, 0, 0, null);
			// The label is centred in the panel, and the bar spans 6 pixels beyond it on each
			// side.
			warnText.posX = (promptPanel.width / 2 - warnText.width / 2);
			Container iconBtn = HeaderFactory.createTitleBar(0,
					warnText.posX - 6, y, warnText.width + 12, true, this);

			promptPanel.add(iconBtn);
			promptPanel.add(warnText);
			y += iconBtn.height + 6;
		}
		softKeys.setCommands(3, -1, -1, -1, 4,
				-1);

		// The panel height is only known after every row has added to y.
		promptPanel.height = y;
		promptReady = true;
	}

	/**
	 * Clears any earlier selection, then builds a titled panel holding a checkbox list of items.
	 * Up and down arrow images are added only when the list had to be cut to fit.
	 */
	public final void showOptions(String title, String[] items) {
		boolean scrollable = false;
		Image warnIcon = ResourceLoader.getImage(144);
		selectedAddresses = "";
		optionPanel = new Container(0, 16777215, 15, 15,
				MainCanvas.screen.getWidth() - 30, -1, 0, 0, null);
		int titleHeight = UiStyles.fontPlain.height() + 8;
		Container titleBar = new Container(0, 14540253, 0, 0,
				optionPanel.width, titleHeight, 0, 0, null);
		TextItem headerText = new TextItem(0, title, 33,
				UiStyles.fontPlain, 0, 9,
				4, titleBar.width - 1 - 17, titleHeight, true, 0, 1,
				null, null, 0, 0, null);
		int y = 0;
		y += headerText.height + 6;
		optionPanel.add(titleBar);
		optionPanel.add(headerText);
		// Four arrow-icon heights are reserved for the arrows above and below the list.
		int listHeight = MainCanvas.screen.getHeight() - 15
				- y - 12 - softKeys.height - 4 * warnIcon.getHeight();
		optionList = new SelectList(607, items, 1, 0,
				1, UiStyles.fontPlain, 0, -1, titleBar.posX
						+ 9, (optionPanel.posY + titleBar.height) + 2
						* warnIcon.getHeight(), optionPanel.width - 1 - 17, listHeight, 0, 0,
				null, null, 0, 255, this);
		if (optionList.height > listHeight) {
			// Shrink the list to a whole number of rows that fits
			int fitted;
			// Finds the first multiple of rowHeight at or past listHeight, then steps back one
			// row. With listHeight 100 and rowHeight 18, fitted stops at 108 and the list becomes
			// 90, which is 5 rows.
			for (fitted = 0; fitted < listHeight; fitted += optionList.rowHeight) {
			}
			int newH = fitted - optionList.rowHeight;
			optionList.setHeight(newH);
			scrollable = true;
		}
		optionList.focusColor = 0;
		optionList.focusBackground = 16760773;
		Image checkedIcon = ResourceLoader.getImage(111);
		Image uncheckedIcon = ResourceLoader.getImage(114);
		optionList.setSelectMode(2);
		optionList.setIcons(null, null, uncheckedIcon, checkedIcon,
				(byte) 0, (byte) 2, (byte) 0);
		optionPanel.append(optionList);
		// The panel spans the full screen area above the soft keys, whatever the list height.
		optionPanel.height = (MainCanvas.screen.getHeight() - 15 - softKeys.height - 6);

		softKeys.setCommands(3, -1, -4, -1, 4,
				-1);

		if (scrollable == true) {
			// The down arrow sits 1.5 icon heights above the panel bottom, and the up arrow half
			// an icon height below the title bar.
			ImageItem downArrow = new ImageItem(0, warnIcon,
					optionPanel.width / 2 - warnIcon.getWidth() / 2,
					optionPanel.height - 3
							* (warnIcon.getHeight() / 2), -1, -1, 0, 0, 0,
					0, 0, null);
			ImageItem upArrow = new ImageItem(0, warnIcon,
					optionPanel.width / 2 - warnIcon.getWidth() / 2,
					titleBar.height + warnIcon.getHeight() / 2, -1, -1,
					1, 0, 0, 0, 0, null);

			optionPanel.add(downArrow);
			optionPanel.add(upArrow);
		}
	}

	public final void handleKey(int key) {
		if ((promptPanel == null) && (optionPanel == null)) {
			// In form mode, keys -2, -1 and -8 are not dispatched here; pollKeys handles the held
			// up, down and clear bits.
			if ((key != -2) && (key != -1) && (key != -8))
				switch (focusIndex) {
				case 0:
				case 1:
					// On To or Cc, any key that is not a soft key, up, down or -8 opens the
					// text prompt rather than editing in place.
					if ((key != -7) && (key != -6)) {
						selectedAddresses = "";
						String promptText = ResourceLoader
								.getString(53);
						String[] ranked = AddressBook
								.getRankedAddresses();
						if (ranked != null)
							showPrompt(
									promptText.substring(0,
											promptText
													.length() - 1)
											+ ResourceLoader
													.getString(54),
									true);
						else
							showPrompt(promptText, true);
					}
					break;
				case 2:
					bodyField.handleKey(key);
					break;
				case 3:
					attachmentField.handleKey(key);
					break;
				}
			// A mail is queued to the outbox only when To or Cc has text, and it then
			// goes to screen 115. Otherwise nothing is saved and it goes to screen 151.
			if (key == -6) {
				if (((toField.text != null) && (toField.text
						.length() > 0))
						|| ((ccField.text != null) && (ccField.text
								.length() > 0))) {
					// Queues to MailData.currentIndex, not to the index passed to the constructor.
					MailData.accounts[MailData.currentIndex]
							.addOutboxMail(toField.text, ccField
									.text, bodyField.text,
									attachmentField.text);
					navigate(115);
				} else {
					navigate(151);
				}
			}
			if ((key == -5) && ((focusIndex == 0) || (focusIndex == 1))) {
				selectedAddresses = "";
				String promptText = ResourceLoader.getString(53);
				String[] ranked = AddressBook.getRankedAddresses();
				if (ranked != null)
					showPrompt(promptText.substring(0, promptText.length() - 1)
							+ ResourceLoader.getString(54), true);
				else
					showPrompt(promptText, true);
			}
			// -7 goes to the command bar only after the checks above have run.
			if (key == -7) {
				softKeys.handleKey(key);
				return;
			}
		} else if (promptPanel != null) {
			// -8, -1 and -2 are left out here; pollKeys sends them to promptField from the
			// held-key bits.
			if ((key != -8) && (key != -1) && (key != -2))
				promptField.handleKey(key);

			// -5 has already gone to promptField above. The typed text is kept in pendingInput
			// before the prompt is dropped for the list.
			if ((key == -5)
					&& (AddressBook.getRankedAddresses() != null)) {
				pendingInput = promptField.text;
				promptPanel = null;
				showOptions(ResourceLoader
						.getString(58),
						AddressBook.getRankedAddresses());
			}

			// Only To and Cc are written back, since the prompt is only opened from those two
			// fields.
			if (key == -6) {
				if (focusIndex == 0)
					toField.setText(promptField.text);
				if (focusIndex == 1) {
					ccField.setText(promptField.text);
				}
				pendingInput = "";
				selectedAddresses = "";
				promptPanel = null;
				softKeys.setCommands(26, -1, -1, -1, 4, 142);
			}
			// Cancel drops the prompt without writing back and restores the form commands.
			if (key == -7) {
				pendingInput = "";
				selectedAddresses = "";
				promptPanel = null;
				softKeys.setCommands(26, -1, -1, -1, 4, 142);
				return;
			}
		} else if (optionPanel != null) {
			// Every key goes to the list first, so its checked state is updated before -6 reads
			// it.
			optionList.handleKey(key);
			
			// -7 reopens the prompt from pendingInput without adding any selection. handleKey
			// tests promptPanel before optionPanel, so the next key already reaches the prompt
			// before refresh clears optionPanel.
			if (key == -7) {
				closeOptions = true;
				String promptText = ResourceLoader
						.getString(53);
				String[] ranked = AddressBook
						.getRankedAddresses();
				if (ranked != null)
					showPrompt(
							promptText.substring(0, promptText
									.length() - 1)
									+ ResourceLoader
											.getString(54),
							false);
				else
					showPrompt(promptText, false);
			}
			if (key == -6) {
				// Items are joined with a leading ";" that is then stripped. Checked a and c give
				// ";a;c", which becomes "a;c". That is appended to a pendingInput of "x" as
				// "x;a;c", or becomes the whole text if pendingInput is empty.
				for (int i = 0; i < optionList.itemCount; i++) {
					if (optionList.checked[i])
						selectedAddresses = selectedAddresses + ";"
								+ optionList.items[i];
				}
				if ((selectedAddresses != null) && (selectedAddresses != ""))
					selectedAddresses = selectedAddresses.substring(1, selectedAddresses.length());

				if ((pendingInput == null) || (pendingInput == "")
						|| (pendingInput.length() == 0)) {
					pendingInput = pendingInput
							+ selectedAddresses;
				} else if (selectedAddresses != "") {
					pendingInput = pendingInput + ";"
							+ selectedAddresses;
				}
				closeOptions = true;
				String promptText = ResourceLoader
						.getString(53);
				String[] ranked = AddressBook
						.getRankedAddresses();
				if (ranked != null)
					showPrompt(
							promptText.substring(0, promptText
									.length() - 1)
									+ ResourceLoader
											.getString(54),
							false);
				else
					showPrompt(promptText, false);
			}
		}
	}

	private void pollKeys() {
		// Nothing repeats while the command menu or the option list is open.
		if ((softKeys.isMenuOpen())
				|| ((optionPanel != null))) {
			
		} else if (promptPanel == null) {
			// In form mode up and down can both act in one frame. Up on field 3 first moves the
			// cursor via handleKey(-1) until it reaches 0, and only then moves focus to field 2.
			if ((KeyState.pressedKeys & 0x4000) != 0)
				if (KeyState.heldTime >= KeyState.scrollMaxHeight
						* repeatCount) {
					repeatCount += 1;
					switch (focusIndex) {
					case 1:
						toField.setFocused(true);
						focusY = (toLabel.posY - 6);
						ccField.setFocused(false);
						focusIndex -= 1;
						break;
					case 2:
						ccField.setFocused(true);
						focusY = ccField.posY;
						bodyField.setFocused(false);
						focusIndex -= 1;
						break;
					case 3:
						if (attachmentField.getCursor() <= 0) {
							bodyField.setFocused(true);
							focusY = bodyField.posY;
							attachmentField.setFocused(false);
							focusIndex -= 1;
							break;
						}
						attachmentField.handleKey(-1);
						break;
					}

					// After an upward move, the view scrolls so the focused row's top is not above
					// viewTop.
					if (focusY < viewTop) {
						scrollPanel.scrollBy(focusY - viewTop, true);
						focusY = viewTop;
					}
				}
			if ((KeyState.pressedKeys & 0x8000) != 0)
				if (KeyState.heldTime >= KeyState.scrollMaxHeight
						* repeatCount) {
					repeatCount += 1;
					switch (focusIndex) {
					case 0:
						toField.setFocused(false);
						focusY = ccField.posY;
						focusHeight = (ccField.height + 6);
						ccField.setFocused(true);
						focusIndex += 1;
						break;
					case 1:
						ccField.setFocused(false);
						focusY = bodyLabel.posY;
						focusHeight = (bodyLabel.height + 6);
						bodyField.setFocused(true);
						focusIndex += 1;
						break;
					case 2:
						bodyField.setFocused(false);
						focusY = attachmentField.posY;
						focusHeight = (attachmentField.height + 6);
						attachmentField.setFocused(true);
						focusIndex += 1;
						break;
					case 3:
						attachmentField.handleKey(-2);
						break;
					}

					if (focusY + focusHeight > viewBottom) {
						scrollPanel.scrollBy((focusY + focusHeight) - viewBottom, true);
						focusY = (viewBottom - focusHeight);
					}
				}
			if ((KeyState.pressedKeys & 0x80000) != 0)
				if (KeyState.heldTime >= KeyState.scrollMaxHeight
						* repeatCount) {
					repeatCount += 1;
					// Held clear only edits fields 2 and 3, and only when there is a character
					// before the cursor.
					switch (focusIndex) {
					case 2:
						if (bodyField.text.length() > 0)
							if (bodyField.cursorPos > 0)
								bodyField.handleKey(-8);
						break;
					case 3:
						if (attachmentField.text.length() > 0)
							if (attachmentField.cursorPos > 0)
								attachmentField.handleKey(-8);
						break;
					}
				}
		} else if ((KeyState.pressedKeys & 0x80000) != 0) {
			if (KeyState.heldTime >= KeyState.scrollMaxHeight
					* repeatCount) {
				repeatCount += 1;
				if (promptField.text.length() > 0)
					if (promptField.cursorPos > 0)
						promptField.handleKey(-8);
			}
		} else if ((KeyState.pressedKeys & 0x4000) != 0) {
			if (KeyState.heldTime >= KeyState.scrollMaxHeight
					* repeatCount) {
				repeatCount += 1;
				promptField.handleKey(-1);
			}
		} else if ((KeyState.pressedKeys & 0x8000) != 0) {
			if (KeyState.heldTime >= KeyState.scrollMaxHeight
					* repeatCount) {
				repeatCount += 1;
				promptField.handleKey(-2);
			}
		}
		// repeatCount is shared by all held keys, so releasing any of these bits lets the next
		// press fire at once.
		if (((KeyState.releasedKeys & 0x4000) != 0)
				|| ((KeyState.releasedKeys & 0x8000) != 0)) {
			repeatCount = 0;
		}
		if (((KeyState.releasedKeys & 0x20000) != 0)
				|| ((KeyState.releasedKeys & 0x80000) != 0)) {
			repeatCount = 0;
		}
	}

	public final void onStateChanged(Component component, boolean state) {
	}

	/**
	 * Drawing order sets the stacking: form first, then a backdrop and the prompt or option panel,
	 * with the soft keys always on top.
	 */
	public final void paint(Graphics g) {
		super.paint(g);
		if (header != null)
			header.paint(g);
		if (scrollPanel != null) {
			scrollPanel.paint(g);
		}
		if (promptPanel != null) {
			UiStyles.drawBackground(g);
			if (promptReady)
				promptPanel.paint(g);
		}
		if (optionPanel != null) {
			UiStyles.drawBackground(g);
			optionPanel.paint(g);
		}
		if (softKeys != null) {
			softKeys.paint(g);
		}
	}

	public final void refresh() {
		super.refresh();
		if (promptPanel != null) {
			promptPanel.refresh();
		}
		if (formPanel != null) {
			formPanel.refresh();
		}
		// Keys are polled after the children refresh. optionPanel is cleared only after that, so
		// the list never polls keys in the same frame it closes.
		pollKeys();
		if (closeOptions == true) {
			closeOptions = false;
			optionPanel = null;
		}
	}

	public final void navigate(int target) {
		MailMIDlet.controller
				.navigate(target);
	}
}
