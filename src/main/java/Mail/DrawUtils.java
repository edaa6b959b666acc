/*
 * Provides drawing helpers over MIDP Graphics: clipped image-region copies, text output and
 * rounded rectangles. drawText first reverses runs of Arabic characters for right-to-left display.
 * It then draws either with the platform font held in the shared TextMeasurer or, when that
 * measurer uses glyphs, draws each character's GlyphInfo cell from its glyph sheet through
 * drawClippedRegion. The measurer is static state shared by all callers and can be replaced
 * through setFonts.
 */
package Mail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DrawUtils
{
	
  public static void drawClippedRegion(Graphics g, Image image, int srcX, int srcY, int width, 
                        int height, int transform, int destX, 
                        int destY, int anchor)
  {

    // A negative source start drops the overhang from the region, and the destination moves past
    // it as for a TOP | LEFT anchor.
    if (srcX < 0) { width += srcX; destX -= srcX; srcX = 0; }
    if (srcY < 0) { height += srcY; destY -= srcY; srcY = 0; }
    // The far edges are trimmed to the image size, e.g. srcX 20 with width 10 on a 25 px wide
    // image draws width 5.
    if (srcX + width > image.getWidth()) width = image.getWidth() - srcX;
    if (srcY + height > image.getHeight()) height = image.getHeight() - srcY;
    
    g.drawRegion(image, srcX, srcY, width, height, transform, destX, destY, anchor);
  }

  
  /**
   * Measurer read by drawText; it starts as TextMeasurer.createDefault() until setFonts replaces
   * it.
   */
  private static TextMeasurer fonts;
  static
  {
  	fonts = TextMeasurer.createDefault();
  }
  
  public static void setFonts(TextMeasurer font)
  {
  	fonts = font; 
  }
  
  public static TextMeasurer getFonts()
  {
  	return fonts;
  }

  public static void drawText(Graphics c, String text, int x, int y, int anchor)
  {
    char[] buffer = new char[text.length()];
 
    // directionToTake is 1 while in a left-to-right run and 0 inside an Arabic run; xx is where
    // the pending run starts in buffer and count is its length so far.
    int directionToTake = 1;
    int xx = 0; int count = 0; int i = 0;
    
    // Runs of Arabic (0x06xx) characters are copied in reverse order for right-to-left display
    for (i = 0; i < text.length(); i++)
    {
      // Tests the high byte, so every char from 0x0600 to 0x06FF counts as Arabic.
      if (((((short)text.charAt(i)) >> 8) & 0xFF) == 0x06)
      {
        if (directionToTake == 1)
        {
          for (int j = xx; j < xx + count; j++) buffer[j] = text.charAt(j);
          xx += count; directionToTake = 0; count = 0;
        }
          
        count++;
      }
      else
      {
        if (directionToTake == 0)
        {
          // A finished Arabic run ending at i - 1 is written reversed: for "ab" followed by A1 A2
          // A3 then "c", buffer positions 2 to 4 receive A3 A2 A1.
          for (int j = xx; j < xx + count; j++) buffer[j] = text.charAt(i - 1 - (j - xx));
          xx += count; directionToTake = 1; count = 0;
        }
        
        count++;
      }
    }
    
    // Flushes the last run, which the loop always leaves pending.
    if (directionToTake == 1)
 	    for (int j = xx; j < xx + count; j++) buffer[j] = text.charAt(j);
    else 
      for (int j = xx; j < xx + count; j++) buffer[j] = text.charAt(i - 1 - (j - xx));
      
    String ordered = new String(buffer);

    if (!fonts.useGlyphs)
    {
      // The caller's color is restored afterwards; a measurer color of -1 keeps the caller's
      // color.
      int lastColor = c.getColor();

      c.setFont(fonts.font);
      
      if (fonts.color != -1)
        c.setColor(fonts.color);
            
      // The measurer's sizeCode is added to y as a vertical offset.
      c.drawString(ordered, x, y + fonts.sizeCode, anchor);
      
      c.setColor(lastColor);
      	
      return;  
    }

      
    // Glyphs are always drawn top-left anchored, so other anchors are turned into shifts of x and
    // y using the measured size.
    if ((anchor & Graphics.VCENTER) != 0) { y -= fonts.height() / 2; }
    if ((anchor & Graphics.HCENTER) != 0) { x -= fonts.stringWidth(ordered) / 2; }
    if ((anchor & Graphics.BOTTOM) != 0) { y -= fonts.height(); }
    if ((anchor & Graphics.RIGHT) != 0) { x -= fonts.stringWidth(ordered); }

    int xPos = x;

    for (int j = 0; j < ordered.length(); j++)
    {
      // Spaces advance without drawing, and characters missing from the glyph table are skipped
      // with no advance.
      if (ordered.charAt(j) == ' ')
      {    
        xPos += fonts.spaceWidth + fonts.letterSpacing;
      }
      else
      {                       
        Character ich = new Character(ordered.charAt(j));

        GlyphInfo gi = (GlyphInfo)fonts.glyphs.get(ich);
        
        if (gi == null)
          continue;

        drawClippedRegion(c, fonts.glyphSheet, 
                          gi.srcX, gi.srcY, gi.width, gi.height, 
				                  Sprite.TRANS_NONE, xPos, y + gi.offsetY, Graphics.TOP | Graphics.LEFT);
          
        xPos += gi.width + fonts.letterSpacing;
      }
    }
  }

  
 	public static void drawRoundRectFrame (Graphics c, int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		// Nothing is drawn unless both sizes are positive; width and height are enlarged by
		// resource table entries 4 and 5, or by 6 and 7 for the fill.
		if (width > 0 && height > 0)
			c.drawRoundRect (x , y, width + GameBase.resourceTableValue (4), height + GameBase.resourceTableValue (5), arcWidth, arcHeight);
	}
 
 	public static void fillRoundRectBox (Graphics c, int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		if (width > 0 && height > 0)
			c.fillRoundRect (x , y, width + GameBase.resourceTableValue (6), height + GameBase.resourceTableValue (7), arcWidth, arcHeight);
	}
}
