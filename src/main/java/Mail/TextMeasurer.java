/*
 * Measures text either with a platform Font or, when useGlyphs is set, with per-character widths
 * from a glyph table on a single-row glyph sheet. Each method checks useGlyphs first and otherwise
 * defers to the Font. The glyph path needs glyphs, glyphSheet, spaceWidth and letterSpacing to be
 * set. The constructor also picks sizeCode from the GameBase resource table by font size.
 */
package Mail;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class TextMeasurer {

    public boolean useGlyphs = false;

    public Font font;
    public Hashtable glyphs;
    public Image glyphSheet;
    public byte letterSpacing;
    public byte spaceWidth;
    private int sheetHeight;
    public int color = -1;
    public int sizeCode = 0;

    public static TextMeasurer createDefault() {
        return new TextMeasurer(Font.getDefaultFont());
    }

    public static TextMeasurer create(final int face, final int style, final int size) {
        return new TextMeasurer(Font.getFont(face, style, size));
    }

    public TextMeasurer(final Font font) {

        this.font = font;

        this.useGlyphs = false;

        // Small, medium and large fonts use table entries 1, 2 and 3; a null font or any other
        // size keeps 0. All three give 0 if the table failed to load.
        if (this.font == null) {
            this.sizeCode = 0;
        } else if (this.font.getSize() == Font.SIZE_SMALL) {
            this.sizeCode = GameBase.resourceTableValue(1);
        } else if (this.font.getSize() == Font.SIZE_MEDIUM) {
            this.sizeCode = GameBase.resourceTableValue(2);
        } else if (this.font.getSize() == Font.SIZE_LARGE) {
            this.sizeCode = GameBase.resourceTableValue(3);
        }
    }

    public final int charWidth(final char ch) {
        if (this.useGlyphs) {
            final String text = "" + ch;
            return this.substringWidth(text, 0, 1);
        }
        return this.font.charWidth(ch);
    }

    public final int height() {
        if (this.useGlyphs) {
            // Glyphs sit in one row of the sheet, so a line is as tall as the sheet.
            this.sheetHeight = this.glyphSheet.getHeight();
            return this.sheetHeight;
        }
        return this.font.getHeight();
    }

    public final int stringWidth(final String string) {
        if (this.useGlyphs) {
            return this.substringWidth(string, 0, string.length());
        }
        return this.font.stringWidth(string);
    }

    /**
     * The bounds checks mirror Font.substringWidth. Each character adds its glyph width plus
     * letterSpacing, and characters absent from glyphs add nothing. Spaces use spaceWidth unless
     * it is -1, in which case they are looked up like any other glyph. Example: "a b" with glyph
     * widths 5 and 6, spaceWidth 3 and letterSpacing 1 gives 6 + 4 + 7 = 17.
     */
    public final int substringWidth(final String string, final int offset, final int len) {
        if (!this.useGlyphs) {
            return this.font.substringWidth(string, offset, len);
        }

        if (string == null) {
            throw new NullPointerException();
        }

        if ((offset < 0) || (len < 0) || (offset + len > string.length())) {
            throw new StringIndexOutOfBoundsException();
        }

        int stringWidth = 0;
        for (int counter = offset; (counter < string.length())
                && (counter < (offset + len)); counter++) {
            if (string.charAt(counter) != ' ' || this.spaceWidth == -1) {
                final Character glyphIndex = new Character(string.charAt(counter));
                final GlyphInfo glyph = (GlyphInfo) this.glyphs.get(glyphIndex);
                if (glyph != null) {
                    stringWidth += glyph.width + this.letterSpacing;
                }
            } else {
                stringWidth += this.spaceWidth + this.letterSpacing;
            }
        }
        return stringWidth;
    }
}
