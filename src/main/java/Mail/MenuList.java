package Mail;

import javax.microedition.lcdui.Graphics;

/**
 * Drop-down list whose items are text labels or, where a label is null, sub components. Sub
 * MenuLists become cascading submenus.
 */
public final class MenuList extends Component {
	
	public String[] itemLabels = null;
	public String title;
	public int textColor;
	public TextMeasurer titleFont;
	public boolean expanded = false;
	public int itemHeight;
	public int contentWidth;
	public int selectedIndex = 0;
	public int itemCount;
	public int focusState = -1;
	public int alignment = 1;
	public Component[] subItems = null;
	public boolean showArrow = false;
	public TextMeasurer font;	
	private boolean customStyle = false;
	public int focusTextColor, highlightColor, backgroundColor2, selectionBgColor, padding, borderColor2, itemGap;
	public int fixedX = -1, fixedY = -1, minWidth = -1;
	public String expandedTitle;
	public boolean titleVisible;
	public int boundY = -1, boundHeight = -1, boundX = -1, boundWidth = -1;
	
	/**
	 * @param id     			component tag
	 * @param title  			component title
	 * @param items  			component items, null where a sub component is used
	 * @param subItems			sub components used for null items
	 * @param alignment			alignment of text
	 * @param titleFont	 		font for menu title
	 * @param font   			font for items
	 * @param textColor   		text color
	 * @param backgroundColor	background color
	 * @param posX   			component x coordinate
	 * @param posY   			component y coordinate
	 * @param width  			component width, -1 to fit the title
	 * @param height 			component height, -1 to fit the font
	 * @param arcW   			component corner arc radius (x)
	 * @param arcH   			component corner arc radius (y)
	 * @param listener			the message listener that will receive notification events from this component
	 * @param fixedX			fixed x coordinate of the expanded list
	 * @param fixedY			fixed y coordinate of the expanded list
	 * @param minWidth			minimum width of the expanded list
	 * @param focusTextColor	item text color of the expanded list
	 * @param highlightColor	selected item text color
	 * @param backgroundColor2	expanded list background color
	 * @param selectionBgColor  selected item background color
	 * @param padding			expanded list padding
	 * @param borderColor2		expanded list border and separator color
	 * @param itemGap			gap between items in expanded list
	 * @param titleVisible		show title when expanded
	 * @param expandedTitle		title to show when expanded
	 */
	public MenuList(int id, String title, String[] items, Component[] subItems, int alignment,
			TextMeasurer titleFont, TextMeasurer font, int textColor, int backgroundColor, int posX, int posY,
			int width, int height, int arcW, int arcH,
			ComponentListener listener, int fixedX, int fixedY, int minWidth,
			int focusTextColor, int highlightColor, int backgroundColor2, int selectionBgColor,
			int padding, int borderColor2, int itemGap,
			boolean titleVisible, String expandedTitle) {
		super(id, posX, posY, width, height, arcW, arcH, listener);		
		if (width == -1){
			this.width = titleFont.stringWidth(title) + 2 * borderWidth + 2;
		}
		if (height == -1){
			this.height = titleFont.height() + 2 * borderWidth + 2;
		}
		this.fixedX = fixedX;
		this.minWidth = minWidth;
		this.fixedY = fixedY;
		this.focusTextColor = focusTextColor;
		this.highlightColor = highlightColor;
		this.backgroundColor2 = backgroundColor2;
		this.selectionBgColor = selectionBgColor;
		this.padding = padding;
		this.borderColor2 = borderColor2;
		this.itemGap = itemGap;
		this.titleVisible = titleVisible;
		this.expandedTitle = expandedTitle;
		// Any styling argument other than -1, or a non-null expandedTitle, switches painting to
		// the custom layout.
		if (this.focusTextColor != -1 || this.highlightColor != -1 || this.backgroundColor2 != -1 || this.selectionBgColor != -1 ||
				this.padding != -1 || this.borderColor2 != -1 || this.itemGap != -1 || this.fixedX != -1 || this.fixedY != -1 || this.minWidth != -1 || this.expandedTitle != null){
			customStyle = true;
		}
		// Padding and gap left at -1 take the default style's values: the border width and no gap.
		if (this.padding == -1){
			this.padding = borderWidth;
		}
		if (this.itemGap == -1){
			this.itemGap = 0;
		}
		// Field initializers have already run, so the bounds are always -1 here and always default
		// to the full screen.
		if (boundX == -1){
			boundX = 0;
		}
		if (boundWidth == -1){
			boundWidth = GameBase.screen.getWidth();
		}
		if (boundY == -1){
			boundY = 0;
		}
		if (boundHeight == -1){
			boundHeight = GameBase.screen.getHeight();
		}
		this.subItems = subItems;
		this.alignment = alignment;
		this.itemLabels = items;
		this.textColor = textColor;
		this.title = title;
		this.backgroundColor = backgroundColor;
		this.titleFont = titleFont;
		this.font = font;
		itemHeight = this.font.height();
		contentWidth = this.width;
		int itemPadding;
		if (this.padding != -1){
			itemPadding = this.padding;
		} else {
			itemPadding = borderWidth;
		}
		// itemLabels must be non-null, and subItems[i] must be non-null wherever the label is
		// null. contentWidth grows to the widest label plus 2 * padding + 2. For example, a label
		// 40 wide with padding 3 gives 48.
		for (int i = 0; i < itemLabels.length; ++i){
			if (itemLabels[i] != null){
				int h = font.stringWidth(itemLabels[i]);			
				if (h + 2 * itemPadding + 2 > contentWidth){
					contentWidth = h + 2 * itemPadding + 2;
				}	
			} else {
				if (this.subItems[i].width > contentWidth){
					contentWidth = this.subItems[i].width;
				}
			}
		}
		// Fixed at construction; navigation wraps by this count.
		itemCount = itemLabels.length;
	}

	public final void paint(Graphics g) {
		if (!visible){
			return;
		}
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		DrawUtils.setFonts(font);
		String title_str;
		// The title row is drawn unless the list is expanded with its title hidden.
		if ((expanded && !titleVisible) == false){
			// Without an expanded title the normal title is shown when expanded too.
			if (expanded == false || expandedTitle == null){	
				title_str = title;					
			} else {
				title_str = expandedTitle;
			}
			super.paint(g);
			// focusState -2 marks a submenu whose row is selected in its parent.
			if (showArrow && (expanded || focusState == -2)){
				g.setColor(highlightColor);
			} else {
				g.setColor(textColor);
			}
			DrawUtils.setFonts(titleFont);
			if (alignment == 1) {
				DrawUtils.drawText(g, title_str, posX + borderWidth + 1, posY + borderWidth,
						Graphics.LEFT | Graphics.TOP);
			} else if (alignment == 2) {
				DrawUtils.drawText(g, title_str, posX + width - borderWidth - 1, posY + borderWidth,
						Graphics.RIGHT | Graphics.TOP);
			} else if (alignment == 4) {
				DrawUtils.drawText(g, title_str, posX + width / 2, posY + borderWidth,
						Graphics.HCENTER | Graphics.TOP);
			}
			DrawUtils.setFonts(font);
			if (showArrow){
				if (alignment == 1 || alignment == 4) {
					DrawUtils.drawText(g, ">", posX + width - borderWidth - 1, posY + borderWidth,
							Graphics.RIGHT | Graphics.TOP);
				} else {
					DrawUtils.drawText(g, "<", posX + borderWidth, posY + borderWidth,
							Graphics.LEFT | Graphics.TOP);
				}
			}
		}
		
		if (expanded) {
			int padding;
			if (customStyle){
				padding = this.padding;
			} else {
				padding = borderWidth;
			}
			int gap = 0;
			if (customStyle){
				gap = this.itemGap;
			}
			// Estimated list height. For example, 3 items of height 10, gap 2 and padding 3 give
			// 30 + 4 + 9 = 43.
			int h = itemLabels.length * itemHeight + (itemLabels.length - 1) * gap + 2 * padding + padding;
			int y, x;
			// The list opens upward when it would pass boundHeight, but never starts above boundY.
			if (posY + height + h > boundHeight){
				y = posY - h;
				if (y < boundY){
					y = boundY;
				}
			} else {
				y = posY + height + gap + padding;
			}
			if (posX + contentWidth + 2 * borderWidth + 2 > boundWidth - 0){
				x = boundWidth - (contentWidth + 2 * borderWidth + 2);
			} else {
				x = posX;
			}
			// The clip is widened to the bounds so the list can draw outside the component; the
			// caller's clip is restored at the end.
			g.setClip(boundX, boundY, boundWidth, boundHeight);
			if (customStyle){
				if (fixedX != -1){
					x = fixedX;
				}
				if (fixedY != -1){
					y = fixedY;
				}
				if (contentWidth < minWidth){
					contentWidth = minWidth;
				}
			}
			// check is the top of the selected row. The list is shifted vertically so that row
			// stays inside the bounds. In custom style with a fixed y the shift is also written into
			// fixedY, because fixedY replaces y on every paint.
			int check;
			if (customStyle == false){
				check = y + selectedIndex * itemHeight + borderWidth;
			} else {
				check = y + selectedIndex * itemHeight + gap * 0 + padding + selectedIndex * itemGap;
			}
			if (check + itemHeight > boundHeight){
				if (customStyle && fixedY != -1){
					fixedY -= (check + itemHeight) - boundHeight;
				}
				y -= (check + itemHeight) - boundHeight;
			} else if (check < boundY){
				if (customStyle && fixedY != -1){
					fixedY += boundY - check;
				}
				y += boundY - check;
			}
			int col = 0;
			if (customStyle){				 
				if (backgroundColor2 != -1){
					col = backgroundColor2;
					g.setColor(col);
					g.fillRect(x, y, contentWidth, itemLabels.length * itemHeight + (itemLabels.length - 1) * itemGap + padding);
				}
				col = focusTextColor;
				g.setColor(col);
			} else {
				// In the default style, itemGap is cleared, and super.paint draws the list frame at
				// the list's place and size; the header's place and size are put back afterwards.
				itemGap = 0;
				int headerX = posX, headerY = posY, headerWidth = width, headerHeight = height;
				posX = x;
				posY = y;
				width = contentWidth;
				height = itemLabels.length * itemHeight;
				super.paint(g); //border and internal area
				posX = headerX;
				posY = headerY;
				width = headerWidth;
				height = headerHeight;
				g.setColor(textColor);
			}
			for (int i = 0; i < itemLabels.length; ++i) {
				if (i == selectedIndex) {
					if (customStyle){
						int yy = padding + selectedIndex * itemGap;
						g.setColor(selectionBgColor);
						g.fillRect(x, y + selectedIndex * itemHeight + yy, contentWidth, itemHeight);
						g.setColor(highlightColor);
					} else {
						g.fillRect(x, y + selectedIndex * itemHeight + borderWidth, contentWidth, itemHeight);
						col = backgroundColor;
						if (col != -1){
							g.setColor(col);
						} else {
							// With no background color, the selected text uses the inverse of
							// textColor, e.g. 0x000000 becomes 0xFFFFFF.
							g.setColor(0xFFFFFF - textColor);
						}
					}
				}
				int yy = i * itemGap;
				if (itemLabels[i] == null){
					// Submenu rows are laid out here, and only while the submenu is collapsed, so
					// an open submenu keeps its position. It fills this row, and its list opens
					// just right of this list at fixedX. If that overflows its bounds, the list
					// flips to the left of this list. If it then starts before boundX, it is
					// pinned to the right edge.
					if (subItems[i] instanceof MenuList){
						MenuList obj = (MenuList)subItems[i];
						if (obj.expanded == false){
							obj.posX = x;
							obj.posY = y + i * itemHeight + yy;
							obj.width = contentWidth;
							obj.height = itemHeight + 2 * this.padding;
							obj.borderWidth = this.padding;
							obj.fixedX = obj.posX + contentWidth + 1;
							obj.fixedY = obj.posY;
							obj.expandedTitle = obj.title;
							obj.titleVisible = true;
							obj.customStyle = true;					
							obj.showArrow = true;
							if (obj.boundHeight > this.boundHeight){
								obj.boundHeight = this.boundHeight;
							}
							if (obj.boundWidth > this.boundWidth){
								obj.boundWidth = this.boundWidth;
							}
							if (obj.fixedX + obj.contentWidth > obj.boundWidth){
								if (fixedX != -1){
									obj.fixedX = fixedX - obj.contentWidth;
								} else {
									obj.fixedX = posX - obj.contentWidth;
								}
								if (obj.fixedX < obj.boundX){
									obj.fixedX = obj.boundWidth - obj.contentWidth;
								}
							}
							if (obj.fixedY + obj.contentHeight() > obj.boundHeight){
								obj.fixedY = obj.boundHeight - obj.contentHeight();
							}
							obj.focusState = i == selectedIndex ? -2 : -1;
						}						
					}
				} else {
					if (alignment == 1) {
						DrawUtils.drawText(g, itemLabels[i], x + padding + 1,
								y + (padding + i * itemHeight) + yy, Graphics.LEFT | Graphics.TOP);
					} else if (alignment == 2) {
						DrawUtils.drawText(g, itemLabels[i], x + contentWidth - padding - 1,
								y + (padding + i * itemHeight) + yy, Graphics.RIGHT | Graphics.TOP);
					} else if (alignment == 4) {
						DrawUtils.drawText(g, itemLabels[i], x + contentWidth / 2,
								y + (padding + i * itemHeight) + yy, Graphics.HCENTER | Graphics.TOP);
					}
				}
				if (i == selectedIndex){
					if (customStyle){
						g.setColor(focusTextColor);
					} else {
						g.setColor(textColor);
					}
				}
			}
			// The current color is saved and restored before sub components paint.
			col = g.getColor();
			if (borderWidth > 0 || (customStyle && padding > 0)){
				if (customStyle){
					g.setColor(borderColor2);
					g.fillRect(x, y, contentWidth, padding);
					g.fillRect(x, y + padding + itemLabels.length * itemHeight + (itemLabels.length - 1) * itemGap, contentWidth, padding);
					g.fillRect(x, y, padding, itemLabels.length * itemHeight + (itemLabels.length - 1) * itemGap + padding);
					g.fillRect(x + contentWidth - padding, y, padding, itemLabels.length * itemHeight + (itemLabels.length - 1) * itemGap + padding);
				} else {
					g.setColor(borderColor);
					g.fillRect(x, y, contentWidth, borderWidth);
					g.fillRect(x, y + itemLabels.length * itemHeight, contentWidth, borderWidth);
					g.fillRect(x, y, borderWidth, itemLabels.length * itemHeight);
					g.fillRect(x + contentWidth - borderWidth, y, borderWidth, itemLabels.length * itemHeight);
				}
			}
			if (customStyle){
				if (itemGap > 0){
					for (int i = 1; i < itemLabels.length; ++i){
						g.setColor(borderColor2);
						g.fillRect(x, y + padding + i * itemHeight + (i - 1) * itemGap, contentWidth, itemGap);
					}
				}
			}
			g.setColor(col);			
			// Sub components paint last so they overlay the list background, borders and
			// separators.
			for (int i = 0; i < itemLabels.length; ++i){
				if (itemLabels[i] == null){
					subItems[i].paint(g);
				}
			}
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}	

	/**
	 * Selection resets to the first row. Collapsing cascades to nested submenus, but expanding
	 * does not.
	 */
	private void setExpanded(boolean val){
		expanded = val;
		focusState = -1;
		selectedIndex = 0;
		if (!expanded && subItems != null){
			for (int i = 0; i < subItems.length; ++i){
				if (subItems[i] == null) continue;
				if (subItems[i] instanceof MenuList){
					MenuList obj = (MenuList)subItems[i];
					obj.setExpanded(val);
				}
			}
		}
	}
	
	/**
	 * Collapsing records the chosen row in focusState and notifies the listener with true. A
	 * parent list reads that focusState to detect the choice.
	 */
	private void activate(){
		if (expanded && itemLabels[selectedIndex] == null){
			// pass the select key on to the sub component
			subItems[selectedIndex].handleKey(-5);
			return;
		}		
		expanded = !expanded;
		if (expanded == false){
			focusState = selectedIndex;
			notifyListener(true);
		} else {
			focusState = -1;
		}
	}
	
	/**
	 * Null rows count their sub component's height. For example, two label rows of 10, one sub
	 * component of 14, itemGap 2 and padding 3 give 34 + 4 + 6 = 44.
	 */
	private int contentHeight(){
		int padding;
		if (this.padding != -1){
			padding = this.padding;
		} else {
			padding = borderWidth;
		}
		int s = 0;
		for (int i = 0; i < itemLabels.length; ++i){
			if (itemLabels[i] != null){
				s += itemHeight;
			} else {
				s += subItems[i].height;
			}
		}
		return s + (itemLabels.length - 1) * itemGap + 2 * padding;
	}
	
	public final void handleKey(int key) {
		Component subObj;
		// While the selected row holds an open submenu, every key goes to that submenu. Once the
		// submenu commits a choice (its focusState becomes a row index rather than -1 or -2), this
		// list collapses the whole tree and notifies the listener with false.
		if (expanded && itemLabels[selectedIndex] == null && subItems[selectedIndex] instanceof MenuList){
			subObj = subItems[selectedIndex];			
			if (((MenuList)subObj).expanded){				
				subObj.handleKey(key);
				if (((MenuList)subObj).focusState != -1 && ((MenuList)subObj).focusState != -2){
					// The row that held the choice stays in focusState, so a parent list sees the
					// choice too.
					int chosen = selectedIndex;
					setExpanded(false);
					focusState = chosen;
					notifyListener(false);
				}
				return;	
			}
		}
		switch (key) {
		// select
		case -5:
		case 53:
			activate();
			break;
		// move selection up
		case -1:
		// 50 is the MIDP key code for the 2 key.
		case 50:
			if (expanded) {
				// Selection wraps from the first row to the last.
				if (selectedIndex == 0) {
					selectedIndex = itemCount - 1;
				} else {
					--selectedIndex;
				}
			}
			break;
		// For left or centred text, with the arrow on the right, this key opens a collapsed
		// submenu; otherwise it closes the whole list.
		case -4:
			if (alignment == 1 || alignment == 4){
				if (itemLabels[selectedIndex] == null){
					subObj = subItems[selectedIndex];					
					if (subObj instanceof MenuList && ((MenuList)subObj).expanded == false){
						((MenuList)subObj).activate();
						return;
					}
				}
			} else {
				setExpanded(false);
				notifyListener(false);
			}
			break;
		// For right-aligned text, with the arrow on the left, this key opens a collapsed submenu;
		// otherwise it closes the whole list.
		case -3:
			if (alignment == 2){
				if (itemLabels[selectedIndex] == null){
					subObj = subItems[selectedIndex];
					if (subObj instanceof MenuList && ((MenuList)subObj).expanded == false){
						((MenuList)subObj).activate();
						return;
					}
				}
			} else {
				setExpanded(false);
				notifyListener(false);
			}
			break;
		// move selection down
		case -2:
		// 56 is the MIDP key code for the 8 key.
		case 56:
			if (expanded) {
				if (selectedIndex == itemCount - 1) {
					selectedIndex = 0;
				} else {
					++selectedIndex;
				}
			}
			break;
		// soft keys close the list
		case -7:
		case -6:
			// Soft keys only clear expanded. The selection is kept, nested submenus stay as they
			// are and the listener is not notified.
			expanded = false;
			break;
		}
	}

	public final void refresh() {
	}
}
