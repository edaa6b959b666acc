/*
 * Lists the current account's mails as rows of sender or recipient, date and subject inside a
 * scroll pane, with a movable highlight and an options menu. In mode 42 it pages the cached mails
 * ten at a time: layoutPage and buildRows rebuild the pane, and a previous/next bar is added when
 * there is more than one page. In mode 18 buildScrollList shows up to ten outbox mails on a single
 * page. Each refresh forwards to the pane and polls held up/down keys in handleScrollInput, while
 * handleKey reacts to soft keys, opening a mail and paging; the ready flag keeps paint from
 * drawing the pane while it is being replaced.
 */
package Mail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MessageListScreen extends Container implements ScreenListener, ComponentListener {
	public Container titleBar;
	public ScrollPanel scrollPane;
	public Container[] rows;
	public TextItem prevLabel;
	public TextItem nextLabel;
	public CommandBar softKeys;
	public MailAccount model;
	/**
	 * Index of the highlighted row within the current page; rows[selectedRow] carries the
	 * highlight color.
	 */
	public int selectedRow;
	/**
	 * False while the pane is being rebuilt; paint skips the pane until it is true.
	 */
	public boolean ready = false;
	public Container pageBar = null;
	/**
	 * Top of the selected row as tracked for scrolling, starting at contentHeight.
	 */
	public int scrollY;
	/**
	 * Holds the title bar height: the top limit a selected row may scroll to.
	 */
	public int contentHeight;
	/**
	 * Bottom limit for a selected row, the screen height less the soft keys.
	 */
	public int viewportBottom;
	/**
	 * Number of outbox mails; in mode 42 it decides whether the menu gets its extra entry.
	 */
	public int itemCount = 0;
	/**
	 * Rows on the current page, at most 10.
	 */
	public int visibleCount;
	/**
	 * Screen id the list was opened as: 42 pages the cached mails, 18 shows the outbox.
	 */
	public int mode;
	public int pageIndex;
	public int pageTotal = 1;
	/**
	 * Moves made during the current hold of up or down; reset when either key is released.
	 */
	public int keyRepeat = 0;

	/**
	 * selectedRow and pageIndex come from the caller, so the list can reopen on a given page and
	 * row.
	 */
	public MessageListScreen(int mode, int selectedRow, int pageIndex) {
		super(0, 0xFFFFFF, 0, 0, GameBase.screen.getWidth(), GameBase.screen.getHeight(), 0, 0, null);
		this.mode = mode;
		this.pageIndex = pageIndex;
		this.selectedRow = selectedRow;
		this.model = MailData.accounts[MailData.currentIndex];
		this.itemCount = this.model.outboxCount();
		if (this.mode == 42) {
			this.titleBar = HeaderFactory.createTextHeader(142, this.model.address);
			this.visibleCount = Math.min(this.model.cachedCount(), 10);
			// Ten messages per page
			this.pageTotal += (this.model.cachedCount() - 1) / 10;
		} else if (this.mode == 18) {
			this.titleBar = HeaderFactory.createTextHeader(-1, ResourceLoader.getString(30));
			this.visibleCount = Math.min(this.model.outboxCount(), 10);
		}

		// In mode 42 buildRows replaces this array with one sized for the page.
		this.rows = new Container[this.visibleCount];
		// The menu must come before the rows, because buildMenu creates softKeys and the pane
		// heights use its height.
		this.buildMenu();
		if (this.mode == 42) {
			this.layoutPage(0);
		}

		if (this.mode == 18) {
			this.buildScrollList();
		}

	}

	public final void buildMenu() {
		String[] menuItems = null;
		if (this.mode == 42) {
			// The menu order must match the focusState indices in onStateChanged. The extra
			// second entry only appears when the outbox has mails.
			if (this.itemCount > 0) {
				menuItems = new String[5];
				menuItems[0] = ResourceLoader.getString(31);
				menuItems[1] = ResourceLoader.getString(30);
				menuItems[2] = ResourceLoader.getString(21);
				menuItems[3] = ResourceLoader.getString(32);
				menuItems[4] = ResourceLoader.getString(15);
			} else {
				menuItems = new String[4];
				menuItems[0] = ResourceLoader.getString(31);
				menuItems[1] = ResourceLoader.getString(21);
				menuItems[2] = ResourceLoader.getString(32);
				menuItems[3] = ResourceLoader.getString(15);
			}
		} else if (this.mode == 18) {
			menuItems = new String[6];
			menuItems[0] = ResourceLoader.getString(16);
			menuItems[1] = ResourceLoader.getString(29);
			menuItems[2] = ResourceLoader.getString(31);
			menuItems[3] = ResourceLoader.getString(21);
			menuItems[4] = ResourceLoader.getString(32);
			menuItems[5] = ResourceLoader.getString(15);
		}

		UiStyles.setEventHandler(this);
		UiStyles.setMenuItems(menuItems, (String[][]) null);
		this.softKeys = new CommandBar(this, this);
		if (this.mode == 42) {
			this.softKeys.setCommands(-2, -1, -1, -1, 8, -1);
		} else if (this.mode == 18) {
			this.softKeys.setCommands(-2, -1, -1, -1, 26, -1);
		}

	}

	/**
	 * Builds the previous/next bar placed at y top below the rows, or returns null for a single
	 * page. The side that cannot page further gets the inactive arrow and a different label color;
	 * the active arrow on the previous side and the inactive arrow on the next side are drawn
	 * mirrored.
	 */
	private Container buildPageBar(int top) {
		if (this.pageTotal <= 1) {
			return null;
		} else {
			if (this.pageTotal > 1) {
				Image activeArrow = ResourceLoader.getImage(148);
				Image inactiveArrow = ResourceLoader.getImage(149);
				this.pageBar = new Container(0, 0xFFFFFF, 0, top, GameBase.screen.getWidth(), -1, 0, -1, this);
				ImageItem prevArrow;
				if (this.pageIndex == 0) {
					prevArrow = new ImageItem(502, inactiveArrow, 10, 0, -1, -1, 0, 0, 0, 0, 0, this);
				} else {
					prevArrow = new ImageItem(502, activeArrow, 10, 0, -1, -1, Sprite.TRANS_MIRROR, 0, 0, 0, 0, this);
				}

				ImageItem nextArrow;
				if (this.pageIndex == this.pageTotal - 1) {
					nextArrow = new ImageItem(503, inactiveArrow, this.pageBar.width - 10 - inactiveArrow.getWidth(), 0, -1, -1, Sprite.TRANS_MIRROR, 0, 0, 0, 0, this);
				} else {
					nextArrow = new ImageItem(503, activeArrow, this.pageBar.width - 10 - activeArrow.getWidth(), 0, -1, -1, 0, 0, 0, 0, 0, this);
				}

				if (this.pageIndex == 0) {
					this.prevLabel = new TextItem(502, ResourceLoader.getString(27), 33, UiStyles.fontPlain, 10066329, 10 + prevArrow.width + 2, 0, -1, -1, true, 0, 1, null, null, 0, -1, this);
				} else {
					this.prevLabel = new TextItem(502, ResourceLoader.getString(27), 33, UiStyles.fontPlain, 0, 10 + prevArrow.width + 2, 0, -1, -1, true, 0, 1, null, null, 0, -1, this);
				}

				this.prevLabel.layout();
				if (this.pageIndex == this.pageTotal - 1) {
					this.nextLabel = new TextItem(503, ResourceLoader.getString(28), 33, UiStyles.fontPlain, 10066329, 0, 0, -1, -1, true, 0, 1, null, null, 0, -1, this);
				} else {
					this.nextLabel = new TextItem(503, ResourceLoader.getString(28), 33, UiStyles.fontPlain, 0, 0, 0, -1, -1, true, 0, 1, null, null, 0, -1, this);
				}

				this.nextLabel.layout();
				// The next label is right-aligned only after layout, when its width is known: bar
				// width less the 10 px margin, the arrow and a 2 px gap.
				this.nextLabel.posX = this.pageBar.width - 10 - nextArrow.width - 2 - this.nextLabel.width;
				// Vertically center the shorter of arrow and label against the taller one
				if (prevArrow.height > this.prevLabel.height) {
					prevArrow.posY = 3;
					nextArrow.posY = prevArrow.posY;
					this.prevLabel.posY = prevArrow.posY + prevArrow.height / 2 - this.prevLabel.height / 2;
					this.nextLabel.posY = this.prevLabel.posY;
					// The bar is as tall as its taller element plus 3 px above and below.
					this.pageBar.height = prevArrow.height + 6;
				} else {
					this.prevLabel.posY = 3;
					this.nextLabel.posY = this.prevLabel.posY;
					prevArrow.posY = this.prevLabel.posY + this.prevLabel.height / 2 - prevArrow.height / 2;
					nextArrow.posY = prevArrow.posY;
					this.pageBar.height = this.prevLabel.height + 6;
				}

				this.pageBar.add(prevArrow);
				this.pageBar.add(nextArrow);
				this.pageBar.add(this.prevLabel);
				this.pageBar.add(this.nextLabel);
				return this.pageBar;
			} else {
				return null;
			}
		}
	}

	/**
	 * Rebuilds the rows for one page into the current scroll pane and returns their total height.
	 * direction 1 steps back a page and 2 forward before the rows are chosen, 0 keeps the page;
	 * rows reached by paging then slide in.
	 */
	private int buildRows(int direction) {
		Image unreadIcon = null;
		Image attachmentIcon = ResourceLoader.getImage(143);
		int totalHeight = 0;
		if (direction == 1) {
			--this.pageIndex;
		}

		if (direction == 2) {
			++this.pageIndex;
		}

		// Example: 23 cached mails on page 2 give min(23 - 20, 10) = 3 rows.
		this.visibleCount = Math.min(this.model.cachedCount() - 10 * this.pageIndex, 10);
		this.rows = new Container[this.visibleCount];
		int mailIndex = 10 * this.pageIndex;

		for (int row = 0; row < this.visibleCount; ++row) {
			MailMessage message = this.model.cachedMails[mailIndex];
			// Each row starts where the previous one ended; ids start at 511.
			this.rows[row] = new Container(511 + row, -1, 0, totalHeight, GameBase.screen.getWidth(), 0, 0, -1, this);
			if (row == this.selectedRow) {
				this.rows[row].backgroundColor = 0xFFBFC5;
			}

			TextItem senderItem;
			// Unread mails get an icon and a bold sender. The sender then starts
			// after the icon and loses its width.
			if (!message.read) {
				unreadIcon = ResourceLoader.getImage(112);
				// The sender width is the screen less the 13 px left and 16 px right margins, the
				// icon, and the attachment icon when there are attachments.
				int senderWidth = GameBase.screen.getWidth() - 13 - 16 - unreadIcon.getWidth();
				if (message.hasAttachments) {
					senderWidth -= attachmentIcon.getWidth();
				}

				senderItem = new TextItem(0, ByteUtil.ellipsizeWithFont(message.sender, senderWidth, 1, UiStyles.fontBold), 33, UiStyles.fontBold, 0, unreadIcon.getWidth() + 13, 0, GameBase.screen.getWidth(), -1, true, 0, 1, null, null, 0, 0, null);
			} else {
				int senderWidth = GameBase.screen.getWidth() - 13 - 16;
				if (message.hasAttachments) {
					senderWidth -= attachmentIcon.getWidth();
				}

				senderItem = new TextItem(0, ByteUtil.ellipsize(message.sender, senderWidth, 1), 33, UiStyles.fontPlain, 0, 13, 0, GameBase.screen.getWidth(), -1, true, 0, 1, null, null, 0, 0, null);
			}

			if (message.hasAttachments) {
				// The attachment icon sits 16 px from the right edge, centered on the sender line.
				ImageItem attachmentItem = new ImageItem(0, attachmentIcon, GameBase.screen.getWidth() - attachmentIcon.getWidth() - 16, senderItem.height / 2 - attachmentIcon.getHeight() / 2, -1, -1, 0, 0, 0, 0, 0, null);
				this.rows[row].add(attachmentItem);
			}

			totalHeight += senderItem.height;
			int textWidth = GameBase.screen.getWidth() - 13 - 16;
			TextItem dateItem = new TextItem(0, ByteUtil.ellipsize(message.getDateTime(), textWidth, 1), 33, UiStyles.fontPlain, 6710886, 13, senderItem.height, GameBase.screen.getWidth(), -1, true, 0, 1, null, null, 0, 0, null);
			totalHeight += dateItem.height;
			TextItem subjectItem = new TextItem(0, ByteUtil.ellipsize(message.subject, textWidth, 1), 33, UiStyles.fontPlain, 0, 13, senderItem.height + dateItem.height, GameBase.screen.getWidth(), -1, true, 0, 1, null, null, 0, 0, null);
			totalHeight += subjectItem.height + 2;
			// Row height is the sender, date and subject lines plus a 2 px gap; totalHeight grew by the
			// same amount.
			this.rows[row].height = senderItem.height + dateItem.height + subjectItem.height + 2;
			if (!message.read) {
				ImageItem unreadItem = new ImageItem(0, unreadIcon, 13, senderItem.height / 2 - unreadIcon.getHeight() / 2, -1, -1, 0, 0, 0, 0, 0, null);
				this.rows[row].add(unreadItem);
			}

			this.rows[row].add(senderItem);
			this.rows[row].add(dateItem);
			this.rows[row].add(subjectItem);
			this.scrollPane.add(this.rows[row]);
			++mailIndex;
		}

		// The visible height is what lies between title bar and soft keys.
		int viewHeight = GameBase.screen.getHeight() - this.titleBar.height - this.softKeys.height;
		Border border = new Border(0, true, ResourceLoader.getImage(124), ResourceLoader.getImage(126), ResourceLoader.getImage(125), ResourceLoader.getImage(123), 0, 0, -1, 10, 0, 10, 0, 10, false, null, null, 0, 0, null);
		this.scrollPane.setRegion(0, this.scrollPane.posY, this.scrollPane.width, viewHeight, border, null);
		// Slide the new page in from the side it was paged from
		if (direction == 1) {
			this.scrollPane.move(-this.scrollPane.width, 0);
		}

		if (direction == 2) {
			this.scrollPane.move(this.scrollPane.width, 0);
		}

		// After being shifted one full width out, the pane slides back to x 0.
		if (direction == 1 || direction == 2) {
			this.scrollPane.startSlide(0, this.scrollPane.posY, 10, 1);
		}

		return totalHeight;
	}

	/**
	 * Fills a new scroll pane with up to ten outbox rows of recipient, date and subject, without
	 * unread or attachment icons or a page bar.
	 */
	private void buildScrollList() {
		this.ready = false;
		ResourceLoader.getImage(123);
		int totalHeight = 0;
		this.contentHeight = this.titleBar.height;
		this.scrollY = this.contentHeight;
		this.scrollPane = new ScrollPanel(0, 0xFFFFFF, 0, this.contentHeight, GameBase.screen.getWidth(), -1, 0, 0, null);

		for (int row = 0; row < this.visibleCount; ++row) {
			MailMessage message = this.model.outboxMails[row];
			this.rows[row] = new Container(511 + row, -1, 0, totalHeight, GameBase.screen.getWidth(), 0, 0, 0, this);
			if (row == this.selectedRow) {
				this.rows[row].backgroundColor = 0xFFBFC5;
			}

			int textWidth = GameBase.screen.getWidth() - 13 - 16;
			TextItem toItem = new TextItem(0, ByteUtil.ellipsize(message.to, textWidth, 1), 33, UiStyles.fontPlain, 0, 13, 0, GameBase.screen.getWidth(), -1, true, 0, 1, null, null, 0, 0, null);
			totalHeight += toItem.height;
			TextItem dateItem = new TextItem(0, ByteUtil.ellipsize(message.getDateTime(), textWidth, 1), 33, UiStyles.fontPlain, 6710886, 13, toItem.height, GameBase.screen.getWidth(), -1, true, 0, 1, null, null, 0, 0, null);
			totalHeight += dateItem.height;
			TextItem subjectItem = new TextItem(0, ByteUtil.ellipsize(message.subject, textWidth, 1), 33, UiStyles.fontPlain, 0, 13, toItem.height + dateItem.height, GameBase.screen.getWidth(), -1, true, 0, 1, null, null, 0, 0, null);
			totalHeight += subjectItem.height + 2;
			this.rows[row].height = toItem.height + dateItem.height + subjectItem.height + 2;
			this.rows[row].add(toItem);
			this.rows[row].add(dateItem);
			this.rows[row].add(subjectItem);
			this.scrollPane.add(this.rows[row]);
		}

		int viewHeight = GameBase.screen.getHeight() - this.titleBar.height - this.softKeys.height;
		this.scrollPane.height = Math.max(totalHeight, viewHeight);
		this.viewportBottom = GameBase.screen.getHeight() - this.softKeys.height;
		this.ready = true;
	}

	/**
	 * Replaces the scroll pane with the rows of the page chosen by direction, as in buildRows,
	 * plus the page bar when there are several pages. Paging resets the selection to the first
	 * row, so only a first layout with a preselected row further down scrolls to keep that row
	 * visible.
	 */
	private void layoutPage(int direction) {
		this.ready = false;
		ResourceLoader.getImage(123);
		int totalHeight = 0;
		if (direction != 0) {
			this.selectedRow = 0;
		}

		this.contentHeight = this.titleBar.height;
		this.scrollY = this.contentHeight;
		this.scrollPane = new ScrollPanel(0, 0xFFFFFF, 0, this.contentHeight, GameBase.screen.getWidth(), -1, 0, 0, null);
		totalHeight += this.buildRows(direction);
		if (this.pageTotal > 1) {
			// The page bar goes right below the last row.
			this.buildPageBar(totalHeight);
			this.scrollPane.add(this.pageBar);
			totalHeight += this.pageBar.height;
		}

		int viewHeight = GameBase.screen.getHeight() - this.titleBar.height - this.softKeys.height;
		this.scrollPane.height = Math.max(totalHeight, viewHeight);
		this.viewportBottom = GameBase.screen.getHeight() - this.softKeys.height;
		if (this.rows != null && this.rows.length > 0 && this.selectedRow > 0) {
			this.scrollY = this.rows[this.selectedRow].posY;
			int overflow;
			// On the last row of a multi-page list the page bar below it must fit too.
			if (this.pageTotal > 1 && this.selectedRow == this.visibleCount - 1) {
				overflow = this.viewportBottom - (this.scrollY + this.rows[this.selectedRow].height + this.pageBar.height);
			} else {
				overflow = this.viewportBottom - (this.scrollY + this.rows[this.selectedRow].height);
			}

			// Example: viewportBottom 300, row top 280 and height 40 give -20, so the pane moves
			// up 20 and scrollY becomes 260.
			if (overflow < 0) {
				this.scrollPane.setPosition(this.scrollPane.posX, this.scrollPane.posY + overflow);
				this.scrollY = this.viewportBottom - this.rows[this.selectedRow].height;
			}
		}

		this.ready = true;
	}

	/**
	 * Polled from refresh rather than handleKey so that held keys repeat. A move happens once the
	 * hold time reaches scrollMaxHeight times the moves already made: the first at once, then with
	 * a value of 5 at times 5, 10 and so on.
	 */
	private void handleScrollInput() {
		if (!this.softKeys.isMenuOpen()) {
			// Move the selection while the down/up key is held, once per repeat interval
			if ((KeyState.pressedKeys & 0x8000) != 0 && KeyState.heldTime >= KeyState.scrollMaxHeight * this.keyRepeat && this.selectedRow < this.visibleCount - 1) {
				++this.keyRepeat;
				this.rows[this.selectedRow].backgroundColor = -1;
				++this.selectedRow;
				this.rows[this.selectedRow].backgroundColor = 0xFFBFC5;
				this.scrollY = this.rows[this.selectedRow].posY;
				int overflow;
				// As in layoutPage, reaching the last row of a multi-page list also brings the
				// page bar into view.
				if (this.pageTotal > 1 && this.selectedRow == this.visibleCount - 1) {
					if (this.scrollY + this.rows[this.selectedRow].height + this.pageBar.height > this.viewportBottom) {
						overflow = this.viewportBottom - (this.scrollY + this.rows[this.selectedRow].height + this.pageBar.height);
						this.scrollPane.setPosition(this.scrollPane.posX, this.scrollPane.posY + overflow);
						this.scrollY = this.viewportBottom - this.rows[this.selectedRow].height;
					}
				} else if (this.scrollY + this.rows[this.selectedRow].height > this.viewportBottom) {
					overflow = this.viewportBottom - (this.scrollY + this.rows[this.selectedRow].height);
					this.scrollPane.setPosition(this.scrollPane.posX, this.scrollPane.posY + overflow);
					this.scrollY = this.viewportBottom - this.rows[this.selectedRow].height;
				}
			}

			if ((KeyState.pressedKeys & 0x4000) != 0 && KeyState.heldTime >= KeyState.scrollMaxHeight * this.keyRepeat && this.selectedRow > 0) {
				++this.keyRepeat;
				this.rows[this.selectedRow].backgroundColor = -1;
				--this.selectedRow;
				this.rows[this.selectedRow].backgroundColor = 0xFFBFC5;
				this.scrollY = this.rows[this.selectedRow].posY;
				// A row whose top would pass above the title bar shifts the pane down by the
				// difference and pins scrollY there.
				if (this.scrollY < this.contentHeight) {
					this.scrollPane.setPosition(this.scrollPane.posX, this.scrollPane.posY + this.contentHeight - this.scrollY);
					this.scrollY = this.contentHeight;
				}
			}

			if ((KeyState.releasedKeys & 0x4000) != 0 || (KeyState.releasedKeys & 0x8000) != 0) {
				this.keyRepeat = 0;
			}
		}

	}

	/**
	 * Maps the options menu's focus index to a screen id for the current mode; the order follows
	 * buildMenu, where mode 42 has an extra second entry only when the outbox has mails.
	 */
	public final void onStateChanged(Component source, boolean selected) {
		if (source == UiStyles.getMenu() && selected) {
			if (this.mode == 42) {
				if (this.itemCount > 0) {
					if (UiStyles.getMenu().focusState == 0) {
						this.navigate(20);
						return;
					}

					if (UiStyles.getMenu().focusState == 1) {
						this.navigate(18);
						return;
					}

					if (UiStyles.getMenu().focusState == 2) {
						this.navigate(11);
						return;
					}

					if (UiStyles.getMenu().focusState == 3) {
						this.navigate(19);
						return;
					}

					if (UiStyles.getMenu().focusState == 4) {
						this.navigate(33);
						return;
					}
				} else {
					if (UiStyles.getMenu().focusState == 0) {
						this.navigate(20);
						return;
					}

					if (UiStyles.getMenu().focusState == 1) {
						this.navigate(11);
						return;
					}

					if (UiStyles.getMenu().focusState == 2) {
						this.navigate(19);
						return;
					}

					if (UiStyles.getMenu().focusState == 3) {
						this.navigate(33);
						return;
					}
				}
			} else if (this.mode == 18) {
				if (UiStyles.getMenu().focusState == 0) {
					this.navigate(143);
					return;
				}

				if (UiStyles.getMenu().focusState == 1) {
					this.navigate(42);
					return;
				}

				if (UiStyles.getMenu().focusState == 2) {
					this.navigate(20);
					return;
				}

				if (UiStyles.getMenu().focusState == 3) {
					this.navigate(11);
					return;
				}

				if (UiStyles.getMenu().focusState == 4) {
					this.navigate(19);
					return;
				}

				if (UiStyles.getMenu().focusState == 5) {
					this.navigate(33);
					return;
				}
			}
		}

	}

	/**
	 * With the menu open every key goes to the soft keys. Otherwise -6 passes to them, -5 (and
	 * also -7 in mode 18) acts on the selected mail, -7 in mode 42 leaves the list, and -3 or -4
	 * page back or forward while another page exists that way.
	 */
	public final void handleKey(int keyCode) {
		if (!this.softKeys.isMenuOpen()) {
			if (keyCode == -6) {
				this.softKeys.handleKey(keyCode);
			}

			if (this.mode == 42) {
				if (keyCode == -7) {
					// Marks the account's new mails handled before leaving the list with this key.
					MailData.accounts[MailData.currentIndex].newMailsHandled = true;
					this.navigate(121);
				}

				if (keyCode == -5 && this.visibleCount > 0) {
					// Converts the row to an index into cachedMails, e.g. row 3 on page 2 is 23.
					MailData.mailIndex = this.selectedRow + this.pageIndex * 10;
					MailMessage message = MailData.accounts[MailData.currentIndex].cachedMails[MailData.mailIndex];
					// Whether the message was fetched picks which screen opens it.
					if (message.fetched) {
						this.navigate(50);
					} else {
						this.navigate(104);
					}
				}
			} else if (this.mode == 18) {
				if ((keyCode == -5 || keyCode == -7) && this.visibleCount > 0) {
					// Outbox rows map one to one onto outboxMails, since that list has a single
					// page.
					MailData.accounts[MailData.currentIndex].selectedIndex = this.selectedRow;
					this.navigate(115);
				}
			}

			if (keyCode == -3 && this.pageIndex != 0) {
				this.layoutPage(1);
			}

			if (keyCode == -4 && this.pageIndex < this.pageTotal - 1) {
				this.layoutPage(2);
			}
		} else {
			this.softKeys.handleKey(keyCode);
		}

	}

	/**
	 * Draws only the title, the pane and the soft keys; the pane is skipped while ready is false.
	 */
	public final void paint(Graphics graphics) {
		if (this.titleBar != null) {
			this.titleBar.paint(graphics);
		}

		if (this.scrollPane != null && this.ready) {
			this.scrollPane.paint(graphics);
		}

		if (this.softKeys != null) {
			this.softKeys.paint(graphics);
		}

	}

	public final void refresh() {
		if (this.scrollPane != null) {
			this.scrollPane.refresh();
		}

		// Held-key scrolling is handled here once per refresh.
		this.handleScrollInput();
	}

	/**
	 * Screen changes go through the shared controller with a numeric screen id.
	 */
	public final void navigate(int screenId) {
		MailMIDlet.controller.navigate(screenId);
	}
}
