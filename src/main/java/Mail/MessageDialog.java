/*
 * Shows a titled message in a panel that slides in from one screen edge, above a CommandBar at the
 * bottom. The constructor lays out the title and text, sizes the panel to fit them and starts its
 * slide. refresh must then run each frame to detect arrival and count frames. For dialogs without
 * commands, it slides the panel back out after more than 60 counted frames and sets finished once
 * the panel is off screen. Keys go straight to the command bar, which navigates through the given
 * listener.
 */
package Mail;

import javax.microedition.lcdui.Graphics;

public final class MessageDialog extends CalloutPanel
{
	public CommandBar commandBar;	
	public CalloutPanel content = null;
	
	public MessageDialog(String title, String text, ScreenListener listener, 
											 int leftLabel, int leftCommand, int rightLabel, int rightCommand, int direction)
	{
		super (1200, -1, 0, 0, GameBase.screen.getWidth (), GameBase.screen.getHeight (), 0, 0, null);
		
	  // Text wraps 66 px narrower than the screen: the panel is 40 px narrower and the items are
	  // inset 13 px on each side.
	  int txtSpace = GameBase.screen.getWidth () - 66;
	  	
		TextItem titleItem = new TextItem (0, title, 4, UiStyles.fontBold, 0xffffff, 13, 13, txtSpace, -1, true, 0, 4, null, null, 0, 0, null);
		titleItem.layout ();
		
		// Placed just below the title, so the title's layout() must run first to give its height.
		TextItem textItem = new TextItem (0, text, 4, UiStyles.fontPlain, 0xffffff, 13, 13 + titleItem.height, txtSpace, -1, true, 0, 4, null, null, 0, 0, null);
		textItem.layout();
		
		commandBar = new CommandBar (listener, null);
		// Passing -1 for middle and menu command leaves the center empty and makes the -5 key do
		// nothing.
		commandBar.setCommands (leftLabel, leftCommand, -1, -1, rightLabel, rightCommand);
		
		// A dialog with any soft-key label stays up; one without labels leaves by itself in
		// refresh.
		if (leftLabel != -1 || rightLabel != -1)
			hasCommands = true;
			
		// The panel is text + title + 26 px tall and rests 28 px above the bar; e.g. screen 220,
		// bar 20 and panel 80 give y = 220 - 128 = 92.
		content = new CalloutPanel(0, 0x434741, 20, 
		 														 GameBase.screen.getHeight() - ( (14 + textItem.height + 13 + titleItem.height + 13 + commandBar.height + 14) ), 
		 															GameBase.screen.getWidth() - 40, (textItem.height + 13 + titleItem.height + 13), 1, 0x434741, null);
		
		content.add(titleItem);
		content.add(textItem);
		
		slideDirection = direction;
		
		// 1: slides in from the bottom, 2: from the top, 3: from the left, 4: from the right
		switch (slideDirection)
		{
   		// Each case sets the resting target with startSlide and then moves the panel to a start
   		// position beyond its edge. offset is set only for directions 1 and 2, where refresh
   		// compares posY with it.
   		case 1:
  			offset = GameBase.screen.getHeight() - (content.height + 14 + commandBar.height + 14);
  			content.startSlide(content.posX, offset, 10, 2);
  			content.setPosition (content.posX, GameBase.screen.getHeight ());
  			break;
   		case 2:
   			offset = GameBase.screen.getHeight() - (content.height + 14 + commandBar.height + 14);
  			content.startSlide(content.posX, offset, 10, 2);
  			content.setPosition (content.posX, -(13 + titleItem.height + textItem.height));
  			break;
    		case 3:
  			content.startSlide(content.posX, GameBase.screen.getHeight() - (content.height + 14 + commandBar.height + 14), 10, 2);
  			// Starts 90% of the screen width to the left of the screen.
  			content.setPosition (-GameBase.screen.getWidth()*90/100, GameBase.screen.getHeight() - (content.height + 14 + commandBar.height + 14));

  			break;
    		case 4:
      		content.startSlide(content.posX, GameBase.screen.getHeight() - (content.height + 14 + commandBar.height + 14), 10, 2);
      		content.setPosition (GameBase.screen.getWidth(), GameBase.screen.getHeight() - (content.height + 14 + commandBar.height + 14));
      		break;
  	}
		
		append(content);
	}
	
	public boolean sliding = false;
	public boolean arrived = false;
	public int slideDirection;
	
	public int frameCount;
	public boolean finished = false;
	
	
	public boolean hasCommands = false; 
	public void handleKey(int keyCode)
	{
		commandBar.handleKey(keyCode);
	}

	public void paint (Graphics c)
	{
	 	super.paint (c);
	 	commandBar.paint(c);
	}


	public void refresh()
	{
		super.refresh();
		
		// frameCount counts refresh calls only after arrival has set sliding.
		if (sliding)
			frameCount++;
			
		if (arrived)
		{
			// finished is set once the panel is fully off-screen again.
			if (content.posY == GameBase.screen.getHeight() && slideDirection == 1)
				finished = true;
			else if (content.posY == -content.height && slideDirection == 2)
				finished = true;
			else if (content.posX == -content.width && slideDirection == 3)
				finished = true;
			else if (content.posX == GameBase.screen.getWidth() && slideDirection == 4)
				finished = true;
		}
			
			
		// Arrival sets sliding and arrived together and restarts frameCount. Directions 1 and 2
		// check the resting y in offset; 3 and 4 check the resting x of 20.
		if (!sliding)
		{
			if (slideDirection == 2 || slideDirection == 1)
			{
				if (content.posY == offset)
				{
					arrived = true;
					sliding = true;
					frameCount = 0;
				}
			}
			else if (content.posX == 20)
			{
				sliding = true;
				arrived = true;
				frameCount = 0;
			}				
		}
			

		// A commandless dialog leaves after more than 60 counted frames, sliding toward the edge
		// matching its direction.
		if (sliding && frameCount > 60 && !hasCommands) 
		{
			sliding = false;
			
			switch (slideDirection)
    	{
			case 1:
				content.startSlide(content.posX, GameBase.screen.getHeight(), 10, 2);
      	break;
    	case 2:
    		content.startSlide(content.posX, -content.height, 10, 2);
      	break;
    	case 3:
    		content.startSlide(-content.width, content.posY, 10, 2);
        break;
    	case 4:
     		content.startSlide(GameBase.screen.getWidth(), content.posY, 10, 2);
     		break;
    	}
  	}
	}
}
