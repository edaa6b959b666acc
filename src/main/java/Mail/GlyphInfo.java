/*
 * Locates one glyph's cell in the glyph sheet and its vertical draw offset.
 */
package Mail;

public final class GlyphInfo
{
  public short srcX, srcY;
  public short width, height;
  public short offsetY;

}
