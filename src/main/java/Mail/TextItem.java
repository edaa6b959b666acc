package Mail;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Word-wrapped text, either a label or an editable field. Fields take phone keys: digits cycle
 * through the letters of StringUtil.charSets, -8 deletes before the caret and the arrow keys move
 * the caret. align bits: 1 left, 2 right, 4 centre, 8 top, 32 vertical centre.
 */
public final class TextItem extends Component {

    /** The text as given; setText keeps the caller's reference. */
    public String text;
    public String[] lines;
    public int lineCount;
    public int color;
    public int leftMargin = 0, rightMargin = 0, padding = 0;
    /** Distance from one line to the next. */
    public int lineGap;
    public int cursorPos = 0;

    private TextMeasurer font;
    private int align;
    private int[] lineStarts;
    private boolean autoWidth, autoHeight;

    /** Longest text a field takes, -1 for a label that takes no keys. */
    private int maxLength = -1;
    /** 0 takes digits only; any other mode takes the multi-tap letters. */
    private int inputMode;
    /** Key whose letter may still change with another press, -1 when none. */
    private int pendingKey = -1;
    private int pendingIndex;
    private long pendingTime;

    public TextItem(int id, String text, int align, TextMeasurer font, int color, int x, int y, int width, int height,
            boolean autoLayout, int scrollMode, int scrollDelay, Image image, Image focusImage, int borderWidth,
            int borderColor, ComponentListener listener) {
        this(id, text, -1, 1, align, font, color, x, y, width, height, autoLayout, scrollMode, scrollDelay, image,
                focusImage, borderWidth, borderColor, 0, null, listener);
    }

    public TextItem(int id, String text, int align, TextMeasurer font, int color, int x, int y, int width, int height,
            boolean autoLayout, int scrollMode, int scrollDelay, Image image, Image focusImage, int borderWidth,
            int borderColor, Object reserved, ComponentListener listener) {
        this(id, text, -1, 1, align, font, color, x, y, width, height, autoLayout, scrollMode, scrollDelay, image,
                focusImage, borderWidth, borderColor, 0, reserved, listener);
    }

    /**
     * A width or height of -1 is taken from the text. The text is laid out at once, so width,
     * height and lines can be read straight after construction.
     */
    public TextItem(int id, String text, int maxLength, int inputMode, int align, TextMeasurer font, int color,
            int x, int y, int width, int height, boolean autoLayout, int scrollMode, int scrollDelay, Image image,
            Image focusImage, int borderWidth, int borderColor, int reservedValue, Object reserved,
            ComponentListener listener) {
        super(id, x, y, width, height, borderWidth, borderColor, listener);
        this.text = text;
        this.maxLength = maxLength;
        this.inputMode = inputMode;
        this.align = align;
        this.font = font;
        this.color = color;
        this.lineGap = font.height();
        this.autoWidth = width == -1;
        this.autoHeight = height == -1;
        layout();
    }

    /**
     * Breaks the text into lines at newlines and, when the width is fixed, after the last blank
     * that fits (a word longer than the line is cut). Sizes taken from the text are updated.
     */
    public void layout() {
        if (text == null) text = "";
        int inset = 2 * (borderWidth + padding);
        int wrap = autoWidth ? 0 : width - inset - leftMargin - rightMargin;
        Vector starts = new Vector();
        Vector found = new Vector();
        int start = 0;
        int length = text.length();
        while (true) {
            int end = start;
            int next = -1;
            while (end < length && text.charAt(end) != '\n') {
                if (wrap > 0 && end > start && font.substringWidth(text, start, end + 1 - start) > wrap) {
                    if (next > start) end = next - 1;
                    break;
                }
                if (text.charAt(end) == ' ') next = end + 1;
                end++;
            }
            starts.addElement(new Integer(start));
            found.addElement(text.substring(start, end));
            if (end >= length) break;
            // A wrapped line goes on after its blank, a finished one after its newline.
            start = (text.charAt(end) == '\n' || text.charAt(end) == ' ') ? end + 1 : end;
        }
        lineCount = found.size();
        lines = new String[lineCount];
        lineStarts = new int[lineCount];
        int widest = 0;
        for (int i = 0; i < lineCount; i++) {
            lines[i] = (String) found.elementAt(i);
            lineStarts[i] = ((Integer) starts.elementAt(i)).intValue();
            widest = Math.max(widest, font.stringWidth(lines[i]));
        }
        if (autoWidth) width = widest + inset + leftMargin + rightMargin;
        if (autoHeight) height = lineCount * lineGap + inset;
        if (cursorPos > length) cursorPos = length;
    }

    public void setText(String text) {
        this.text = text;
        pendingKey = -1;
        layout();
    }

    public void setCursor(int position) {
        pendingKey = -1;
        cursorPos = Math.max(0, Math.min(position, text.length()));
    }

    public int getCursor() {
        return cursorPos;
    }

    /**
     * Returns template with the first occurrence of tag replaced by value.
     */
    public static String fillTag(String template, String tag, String value) {
        int at = template.indexOf(tag);
        if (at == -1) return template;
        return template.substring(0, at) + value + template.substring(at + tag.length());
    }

    private int lineOf(int position) {
        int line = 0;
        while (line + 1 < lineCount && lineStarts[line + 1] <= position) line++;
        return line;
    }

    private void insert(String letter) {
        text = text.substring(0, cursorPos) + letter + text.substring(cursorPos);
        cursorPos++;
        layout();
    }

    public void handleKey(int key) {
        if (maxLength == -1) return;
        long now = System.currentTimeMillis();
        if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
            String letters = inputMode == 0 ? "" + (char) key : StringUtil.charSets[key - Canvas.KEY_NUM0];
            if (key == pendingKey && letters.length() > 1) {
                // Another press of the same key swaps the letter just typed for the next one.
                pendingIndex = (pendingIndex + 1) % letters.length();
                text = text.substring(0, cursorPos - 1) + letters.charAt(pendingIndex) + text.substring(cursorPos);
                layout();
            } else if (text.length() < maxLength) {
                pendingIndex = 0;
                insert(letters.substring(0, 1));
            } else {
                key = -1;
            }
            pendingKey = key;
            pendingTime = now;
            return;
        }
        pendingKey = -1;
        int line = lineOf(cursorPos);
        if (key == -8 && cursorPos > 0) {
            text = text.substring(0, cursorPos - 1) + text.substring(cursorPos);
            cursorPos--;
            layout();
        } else if (key == -3 && cursorPos > 0) {
            cursorPos--;
        } else if (key == -4 && cursorPos < text.length()) {
            cursorPos++;
        } else if (key == -1) {
            cursorPos = line == 0 ? 0
                    : lineStarts[line - 1] + Math.min(cursorPos - lineStarts[line], lines[line - 1].length());
        } else if (key == -2) {
            cursorPos = line == lineCount - 1 ? text.length()
                    : lineStarts[line + 1] + Math.min(cursorPos - lineStarts[line], lines[line + 1].length());
        }
    }

    /**
     * Commits the letter being typed once its key has not been pressed again for a second.
     */
    public void refresh() {
        if (pendingKey != -1 && System.currentTimeMillis() - pendingTime > 1000) pendingKey = -1;
    }

    public void paint(Graphics g) {
        if (!visible) return;
        super.paint(g);
        int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
        int left = posX + borderWidth + padding + leftMargin;
        int right = posX + width - borderWidth - padding - rightMargin;
        int top = posY + borderWidth;
        int inner = height - 2 * borderWidth;
        g.clipRect(posX + borderWidth, top, width - 2 * borderWidth, inner);
        // Only whole lines that fit are shown, scrolled so that the caret's line is among them.
        int shown = Math.max(1, Math.min(lineCount, (inner - 2 * padding) / lineGap));
        int caretLine = lineOf(cursorPos);
        int first = (maxLength != -1 && caretLine >= shown) ? caretLine - shown + 1 : 0;
        int y = (align & 32) != 0 ? top + (inner - shown * lineGap) / 2 : top + padding;
        int anchor = (align & 2) != 0 ? Graphics.RIGHT : (align & 4) != 0 ? Graphics.HCENTER : Graphics.LEFT;
        int x = anchor == Graphics.RIGHT ? right : anchor == Graphics.HCENTER ? (left + right) / 2 : left;
        DrawUtils.setFonts(font);
        g.setColor(color);
        for (int i = first; i < first + shown && i < lineCount; i++) {
            DrawUtils.drawText(g, lines[i], x, y + (i - first) * lineGap, anchor | Graphics.TOP);
        }
        if (maxLength != -1 && focused) {
            int caretX = left + font.substringWidth(text, lineStarts[caretLine],
                    Math.min(cursorPos - lineStarts[caretLine], lines[caretLine].length()));
            int caretY = y + (caretLine - first) * lineGap;
            g.fillRect(caretX, caretY, 1, font.height());
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
