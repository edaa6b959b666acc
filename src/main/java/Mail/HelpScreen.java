/*
 * Shows a two-row selectable list under a title bar, with a highlight bar that follows the
 * selected row and opens one of two screens when confirmed. The constructor builds the scroll pane
 * and its rows first, then the highlight bar, then the bullet-and-text labels that go inside the
 * rows, and last the options menu and soft keys; the labels need rowHeight, which buildPageItems
 * returns. handleKey moves currentPage, recolors the labels, slides the highlight bar and scrolls
 * the pane when the row would leave the visible area. The scroll pane is never added as a child,
 * so paint and refresh forward to it themselves.
 */
package Mail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScreen extends Container implements ScreenListener, ComponentListener {
	public Container titleBar;
	public Container[] pageItems;
	public CommandBar softKeys;
	public Container arrowBar;
	public TextItem[] pageLabels;
	public ScrollPanel scrollPane;
	/**
	 * Zero-based index of the highlighted row; its label is drawn white and arrowBar sits on it.
	 */
	public int currentPage;
	public int pageCount = 2;
	/**
	 * Height of the row image, set by buildPageItems; rows are spaced 6 + rowHeight apart.
	 */
	public int rowHeight;
	/**
	 * Screen y where the scroll pane starts, just under the title bar; rows whose top would pass
	 * above it trigger a scroll back.
	 */
	public int topY;
	/**
	 * One past the top of the soft-key bar; a selected row whose bottom passes this triggers a
	 * scroll.
	 */
	public int bottomY;
	/**
	 * Top of the newly selected row, adjusted after any scroll; handleKey recomputes it on each
	 * move.
	 */
	public int targetScroll;
	public int selectedHeight;

	public HelpScreen() {
		super(0, 0xFFFFFF, 0, 0, GameBase.screen.getWidth(), GameBase.screen.getHeight(), 0, 0, null);
		pageItems = new Container[pageCount];
		pageLabels = new TextItem[pageCount];
		titleBar = HeaderFactory.createTextHeader(140, null);
		topY = titleBar.height;
		scrollPane = new ScrollPanel(0, 0xFFFFFF, 0, topY, GameBase.screen.getWidth(), -1, 0, 0, this);
		rowHeight = buildPageItems(pageCount);
		// Each row takes its height plus a 6 px gap, e.g. two rows of 30 px give 72.
		int totalContentHeight = 0 + (pageCount * (6 + rowHeight));
		buildArrowBar(currentPage);
		buildPageLabels(pageCount);
		String[] menuItems;
		// The menu order here must match the focusState indices in onStateChanged: two entries
		// with no account selected, four otherwise.
		if (MailData.currentIndex == -1) {
			menuItems = new String[2];
			menuItems[0] = ResourceLoader.getString(21);
			menuItems[1] = ResourceLoader.getString(15);
		} else {
			menuItems = new String[4];
			menuItems[0] = ResourceLoader.getString(29);
			menuItems[1] = ResourceLoader.getString(31);
			menuItems[2] = ResourceLoader.getString(21);
			menuItems[3] = ResourceLoader.getString(15);
		}
		UiStyles.setEventHandler(this);
		UiStyles.setMenuItems(menuItems, (String[][]) null);
		softKeys = new CommandBar(this, this);
		softKeys.setCommands(-2, -1, -1, -1, 24, -1);
		Border scrollBorder = new Border(0, true, ResourceLoader.getImage(124), ResourceLoader.getImage(126), ResourceLoader.getImage(125), ResourceLoader.getImage(123), 0, 0, -1, 10, 0, 10, 0, 10, false, null, null, 0, 0, null);
		bottomY = (GameBase.screen.getHeight() - softKeys.height) + 1;
		// The pane is at least as tall as the space between title and soft keys, so a short list
		// still fills it.
		scrollPane.height = Math.max(totalContentHeight, bottomY - topY);
		scrollPane.setRegion(0, topY, scrollPane.width, bottomY - topY, scrollBorder, null);
	}

	/**
	 * Adds one row per page to the scroll pane, indented 13 px and stacked from y 6 with 6 px
	 * gaps, and returns the row image height that sets the spacing.
	 */
	private int buildPageItems(int count) {
		Image image = ResourceLoader.getImage(117);

		for (int index = 0; index < count; ++index) {
			this.pageItems[index] = HeaderFactory.createTitleBarDefault(401 + index, 13, 6 + index * (6 + image.getHeight()), false, this);
			this.scrollPane.add(this.pageItems[index]);
		}

		return image.getHeight();
	}

	private void buildArrowBar(int row) {
		Image background = ResourceLoader.getImage(138);
		// Placed in screen coordinates on the given row: below the title bar, 6 px down, then one
		// row step per index, inset 13 px on each side, hence the width less 26.
		this.arrowBar = new Container(0, -1, 13, this.titleBar.height + 6 + row * (6 + background.getHeight()), GameBase.screen.getWidth() - 26, background.getHeight(), 0, 0, null);
		this.arrowBar.setBackground(background, 0);
		Image leftCap = ResourceLoader.getImage(136);
		ImageItem leftItem = new ImageItem(0, leftCap, 0, 0, -1, -1, 0, 0, 0, 0, 0, null);
		this.arrowBar.add(leftItem);
		Image rightCap = ResourceLoader.getImage(137);
		ImageItem rightItem = new ImageItem(0, rightCap, GameBase.screen.getWidth() - 26 - rightCap.getWidth(), 0, -1, -1, 0, 0, 0, 0, 0, null);
		this.arrowBar.add(rightItem);
		Image arrow = ResourceLoader.getImage(114);
		ImageItem arrowItem = new ImageItem(0, arrow, 5, (background.getHeight() - arrow.getHeight()) / 2, -1, -1, 0, 0, 0, 0, 0, null);
		this.arrowBar.add(arrowItem);
	}

	/**
	 * Gives every row a bullet and a one-line label starting 10 px after the bullet; e.g. screen
	 * 240 and bullet 8 leave 240 - 26 - 18 = 196 px of text width.
	 */
	private void buildPageLabels(int count) {
		Image bullet = ResourceLoader.getImage(113);
		String[] labels = new String[count];
		labels[0] = ResourceLoader.getString(65);
		labels[1] = ResourceLoader.getString(66);

		for (int index = 0; index < count; ++index) {
			ImageItem bulletItem = new ImageItem(0, bullet, 5, (this.rowHeight - bullet.getHeight()) / 2, -1, -1, 0, 0, 0, 0, 0, null);
			// The selected label is white so it shows on the highlight bar; the others are black.
			int color = index == this.currentPage ? 0xFFFFFF : 0;
			String text = ByteUtil.ellipsize(labels[index], GameBase.screen.getWidth() - 26 - (bulletItem.width + 10), 1);
			this.pageLabels[index] = new TextItem(0, text, 1, UiStyles.fontPlain, color, bulletItem.width + 10, 0, GameBase.screen.getWidth() - 26 - (bulletItem.width + 10), -1, true, 0, 1, null, null, 0, 0, null);
			// Centers the label vertically within the row height.
			this.pageLabels[index].posY = (this.rowHeight - this.pageLabels[index].height) / 2;
			this.pageItems[index].add(bulletItem);
			this.pageItems[index].add(this.pageLabels[index]);
		}

	}

	/**
	 * While the options menu is open every key goes to the soft keys; otherwise -2 moves to the
	 * next row, -1 to the previous, -6 passes to the soft keys and -7 or -5 opens the screen for
	 * the selected row.
	 */
	public final void handleKey(int keyCode) {
		if (!this.softKeys.isMenuOpen()) {
			if (keyCode == -2 && this.currentPage < this.pageCount - 1) {
				this.pageLabels[this.currentPage].color = 0;
				++this.currentPage;
				this.pageLabels[this.currentPage].color = 0xFFFFFF;
				this.targetScroll = this.pageItems[this.currentPage].posY;
				this.selectedHeight = this.pageItems[this.currentPage].height + 6;
				// Scroll the list when the selected row would end below the visible area
				if (this.targetScroll + this.selectedHeight > this.bottomY) {
					// Example: row top 200, selectedHeight 36 and bottomY 220 give an overflow of
					// 16, so the pane scrolls 16 and the bar moves only 36 - 16 = 20.
					this.arrowBar.move(0, 6 + this.rowHeight - (this.targetScroll + this.selectedHeight - this.bottomY));
					this.scrollPane.scrollBy(this.targetScroll + this.selectedHeight - this.bottomY, true);
					// Leaves targetScroll at bottomY - selectedHeight, the row's top after scrolling.
					this.targetScroll -= this.targetScroll + this.selectedHeight - this.bottomY;
				} else {
					this.arrowBar.move(0, 6 + this.rowHeight);
				}
			}

			if (keyCode == -1 && this.currentPage > 0) {
				this.pageLabels[this.currentPage].color = 0;
				--this.currentPage;
				this.pageLabels[this.currentPage].color = 0xFFFFFF;
				// Subtracting the 6 px gap makes the check against topY cover the space above the
				// row.
				this.targetScroll = this.pageItems[this.currentPage].posY - 6;
				if (this.targetScroll < this.topY) {
					// Mirror of the downward case: the excess above topY is taken off the bar's
					// move and scrolled back.
					this.arrowBar.move(0, -6 - this.rowHeight - (this.targetScroll - this.topY));
					this.scrollPane.scrollBy(this.targetScroll - this.topY, true);
					this.targetScroll -= this.targetScroll - this.topY;
				} else {
					this.arrowBar.move(0, -6 - this.rowHeight);
				}
			}

			if (keyCode == -6) {
				this.softKeys.handleKey(keyCode);
			}

			if (keyCode == -7 || keyCode == -5) {
				switch (this.currentPage) {
					case 0:
						this.navigate(24);
						break;
					case 1:
						this.navigate(25);
				}
			}
		} else {
			this.softKeys.handleKey(keyCode);
		}

	}

	/**
	 * Reacts only to a selection in the shared options menu, turning its focus index into a screen
	 * id.
	 */
	public final void onStateChanged(Component source, boolean selected) {
		if (source == UiStyles.getMenu() && selected) {
			// Indices follow the menu built in the constructor for the same
			// MailData.currentIndex case.
			if (MailData.currentIndex == -1) {
				if (UiStyles.getMenu().focusState == 0) {
					this.navigate(11);
				}

				if (UiStyles.getMenu().focusState == 1) {
					this.navigate(33);
					return;
				}
			} else {
				if (UiStyles.getMenu().focusState == 0) {
					this.navigate(42);
				}

				if (UiStyles.getMenu().focusState == 1) {
					this.navigate(20);
				}

				if (UiStyles.getMenu().focusState == 2) {
					this.navigate(11);
				}

				if (UiStyles.getMenu().focusState == 3) {
					this.navigate(33);
					return;
				}
			}
		}

	}

	public final void paint(Graphics graphics) {
		super.paint(graphics);
		this.scrollPane.paint(graphics);
		if (this.arrowBar != null) {
			this.arrowBar.paint(graphics);
		}

		// Labels are painted again after the arrow bar so their text sits on top of the highlight.
		for (int index = 0; index < this.pageCount; ++index) {
			this.pageLabels[index].paint(graphics);
		}

		// Title and soft keys go last so scrolled content never covers them.
		if (this.titleBar != null) {
			this.titleBar.paint(graphics);
		}

		if (this.softKeys != null) {
			this.softKeys.paint(graphics);
		}

	}

	public final void refresh() {
		super.refresh();
		// The scroll pane is not a child of this container, so it needs its own refresh.
		this.scrollPane.refresh();
	}

	/**
	 * Screen changes go through the shared controller with a numeric screen id.
	 */
	public final void navigate(int screenId) {
		MailMIDlet.controller.navigate(screenId);
	}
}
