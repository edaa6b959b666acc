/*
 * Builds and drives a soft-key bar pinned to the bottom of the screen, its height taken from a
 * shared background image. setCommands must run before the bar is painted or given keys. It clears
 * the children, then lays out a left cell, a right cell and a center strip split by two separator
 * images, with labels or a center icon picked by sentinel codes. handleKey maps the key codes -7,
 * -6 and -5 to the stored command ids and passes them to the screen listener. While menuMode is on
 * and the shared UiStyles menu is expanded, it forwards keys to that menu instead.
 */
package Mail;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class CommandBar extends Container
{
	public TextItem leftButton;
	public TextItem centerButton;
	public TextItem rightButton;
	
	/**
	 * Text of the left button as built by setCommands, put back on the button after the shared
	 * menu closes.
	 */
	public String leftLabel;

	/**
	 * The first three are the ids passed to ScreenListener.navigate for keys -6, -5 and -7; -1 in
	 * any of them makes that key do nothing. rightLabelId keeps the right label's string id so its
	 * text can be restored.
	 */
	public int leftCommand, menuCommand, backCommand, rightLabelId;
		
	/**
	 * True only after setCommands got left == -2, so the left key opens the shared UiStyles menu
	 * instead of navigating.
	 */
	public boolean menuMode;
	
	public ScreenListener screenListener;
	public ComponentListener host;
	
	/**
	 * Shared by every bar and loaded once at class initialization; its height fixes the bar height
	 * and it backs each cell.
	 */
	public static Image barImage;
	static
	{

	  barImage = ResourceLoader.getImage (130);
	}
	
	public CommandBar(ScreenListener listener, ComponentListener host)
	{
	 	// Spans the full screen width and sits flush with the bottom edge, exactly as tall as
	 	// barImage.
	 	super (0, 0xffffff, 0, GameBase.screen.getHeight () - barImage.getHeight(), GameBase.screen.getWidth(), barImage.getHeight(), 0, 0, null);
	  screenListener = listener;
	  this.host = host;
	}

	public static int getBarHeight()
	{
	  return barImage.getHeight();
  }

  
	/**
	 * Takes resource string ids. A left value >= 0 shows that label; -2 shows string 64 and turns
	 * on menu mode; other values leave the left cell empty. A right value of -1 means no right
	 * button. A middle value >= 0 shows a label; -2, -4 and -5 show images 129, 127 and 128.
	 */
	public final void setCommands (int left, int leftCommand, int middle, int menuCommand, int right, int rightId)
	{
		// Drops the children of any earlier call so repeated calls don't stack items.
		removeAll();
		
		menuMode = false;

		Container surface;
		Container rightSurface;
		// Each side cell gets half of what remains after a center strip scaled from 36 px on a 176
		// px screen; at width 176 that is (176 - 36) / 2 = 70 px.
		int colWidth = (GameBase.screen.getWidth() - 36 * GameBase.screen.getWidth() / 176) / 2;
		
		// Buttons
		int y = (height - UiStyles.fontSmall.height ()) / 2;
		if (y < 0)
		 	y = 0;

		this.leftCommand = leftCommand;
		this.menuCommand = menuCommand;
		this.backCommand = rightId;
		
		rightLabelId = right;

		if (left >= 0 || left == -2)
		{
	 		if (left != -2)
				leftButton = new TextItem (16, ResourceLoader.getString(left), 36, UiStyles.fontSmall, 0xffffff, 0, y, colWidth, -1, false, 0, 0, null, null, 0, 0, host);
			else
				leftButton = new TextItem (16, ResourceLoader.getString(64), 36, UiStyles.fontSmall, 0xffffff, 0, y, colWidth, -1, false, 0, 0, null, null, 0, 0, host);
				
			leftButton.move(0, 0);
			leftButton.move(0, 0);

			
			leftLabel = leftButton.text;
			if (left != -2)
			{				
      	surface = new Container (16, -1, leftButton.posX, 0, colWidth, height, 0, -1, host);
      	surface.setBackground (barImage, 0);
      }
      else
      {
       	// In menu mode the shared menu is moved onto the left text row, and the left surface then
       	// starts at the menu's x.
       	UiStyles.getMenu().setPosition (0, y);
       
       	surface = new Container (16, -1, UiStyles.getMenu().posX, 0, colWidth, height, 0, -1, host);
      	surface.setBackground (barImage, 0);
      }
		}
		else
		{
			leftButton = null;
			surface = new Container (0, -1, 0, 0, colWidth, height, 0, 0, null);
      surface.setBackground (barImage, 0);
		}
		
		
		if (right != -1)
		{			
			rightButton = new TextItem (32, ResourceLoader.getString(right), 36, UiStyles.fontSmall, 0xffffff, 0, y, colWidth, -1, false, 0, 0, null, null, 0, 0, host);
			// Right-aligns the label against the screen edge, and its surface below takes the
			// label's width instead of colWidth.
			rightButton.move (GameBase.screen.getWidth () - rightButton.width, 0);
				
      rightSurface = new Container (32, -1, rightButton.posX, 0, rightButton.width, height, 0, -1, null);
      rightSurface.setBackground (barImage, 0);


		}
		else
		{
			rightButton = null;
			
      rightSurface = new Container (32, -1, GameBase.screen.getWidth () - colWidth, 0, colWidth, height, 0, -1, null);
      rightSurface.setBackground (barImage, 0);

		}
   
   
		Image centerImg = MainCanvas.loadImage (131);
    // Two copies of image 131 mark the inner edges of the side cells; the second is mirrored for
    // the right side.
    ImageItem lineSeparator = new ImageItem (0, centerImg, colWidth, 0, centerImg.getWidth(), -1, 0, 0, 3, 0, 0, null);
    ImageItem lineSeparator2 = new ImageItem (0, centerImg, GameBase.screen.getWidth () - centerImg.getWidth() - colWidth, 0, centerImg.getWidth(), -1, Sprite.TRANS_MIRROR, 0, 3, 0, 0, null);
   
 		// The center strip runs from board to end. Take width 176, colWidth 70 and a separator w
 		// px wide: with both sides present, board = 70 + w and end = 106 - w, giving a strip 36 -
 		// 2w wide. board stays 0 only when left is -1.
 		int board = 0;

		if (left == -1 )
		{
			board = 0;
		}
		else
		{
			board = colWidth + centerImg.getWidth();
		}

 		int end = 0;

 		if (right == -1 )
		{
			end = GameBase.screen.getWidth ();
		}
		else
		{
			end = GameBase.screen.getWidth () - centerImg.getWidth() - colWidth;
		}

  	Container centerSurface =  new Container (0, -1, 
  						 																		board, 0, end - board, height, 0, 0, null);

		if (middle >= 0)
		{
			// has string argument
			centerButton = new TextItem (64, ResourceLoader.getString(middle), 36, UiStyles.fontSmall, 0x333333, colWidth, y, GameBase.screen.getWidth () - 2 * colWidth, -1, false, 0, 0, null, null, 0, 0, host);
		}
		else
		{
			centerButton = null;
		}

			
		// The right surface is added even without a right button, so the whole right cell is still
		// backed by barImage.
		if (right != -1)
		{
  	  add(centerSurface);
  	  add(rightSurface);
  	  add (rightButton);
  	  add (lineSeparator2);
		}
		else
		{
  	  add(centerSurface);
  	  add (rightSurface);
  	  add (lineSeparator2);
		}	  
      	
	  
	  if (left >= 0)
    {
  	  add(surface);
  	  add (leftButton);
  	  add (lineSeparator);
    }
    else if (left == -2)
    {
  	  add(surface);
      // Menu mode adds the shared menu itself as a child of this bar, with the left label added
      // after the separator.
      add (UiStyles.getMenu());
  	  add (lineSeparator);
  	  add (leftButton);
  	  menuMode = true;
    }
    else
    {
  	  add(surface);
  	  add (lineSeparator);
    } 	 
         
	  if (middle >= 0)
 	  {    
 		  add (centerButton);
 	  }
	  else if (middle == -2)
	  {
      Image image = MainCanvas.loadImage(129);
      // Centers the image across the screen and vertically in the bar; the +1 rounds an odd
      // leftover up, e.g. bar 20 and image 9 give (20 - 9 + 1) / 2 = 6.
      add (new ImageItem(64, image, (GameBase.screen.getWidth() - image.getWidth()) / 2, (height - image.getHeight()+1) / 2, -1, -1, 0, 0, 3, 0, -1, host ));
	  }
	  else if (middle == -4)
	  {
      Image image = MainCanvas.loadImage(127);
      add (new ImageItem(64, image, (GameBase.screen.getWidth() - image.getWidth()) / 2, (height - image.getHeight()+1) / 2, -1, -1, 0, 0, 3, 0, -1, host ));
	  }
	  else if (middle == -5)
	  {
      Image image = MainCanvas.loadImage(128);
      add (new ImageItem(64, image, (GameBase.screen.getWidth() - image.getWidth()) / 2, (height - image.getHeight()+1) / 2, -1, -1, 0, 0, 3, 0, -1, host ));
	  }


	}
		
	public final boolean isMenuOpen ()
	{ 
		// Reports the shared menu's state only in menu mode; otherwise it is false even if that
		// menu is expanded.
		return menuMode ? UiStyles.getMenu().expanded : false; 
	}

	public final void handleKey(int keyCode)
	{
		// While the menu is open it takes every key; -6 is forwarded as -5.
		if (menuMode && UiStyles.getMenu().expanded)
		{
			if (keyCode == -6)
				UiStyles.getMenu().handleKey(-5);
			else
				UiStyles.getMenu().handleKey(keyCode);
				
			
			// Once the forwarded key closes the menu, the labels swapped when it opened are put
			// back.
			if (!UiStyles.getMenu().expanded)
      {
        if (rightButton != null)
          rightButton.setText (ResourceLoader.getString(rightLabelId));
        leftButton.setText (leftLabel);

      }
			
			return;
		}

	  switch (keyCode)
	  {
		case -7:
		  // -1 marks that no command is bound to the key.
		  if (backCommand != -1)
	  		screenListener.navigate (backCommand);
			  break;
		case -6:
		  // Opening the menu swaps the labels to strings 3 and 6 and forwards -5 to the menu.
		  if (menuMode)
		  {
			  leftButton.setText (ResourceLoader.getString(3));
        if (rightButton != null)
          rightButton.setText (ResourceLoader.getString(6));
		   	UiStyles.getMenu().handleKey(-5);
		  }
		  else
		  {	  	  
		  	if (leftCommand != -1)
		    	screenListener.navigate (leftCommand);
	    }
			  break;
		case -5:
		  if (menuCommand != -1)
		    screenListener.navigate (menuCommand);
    		break;		
		}
	}
}
