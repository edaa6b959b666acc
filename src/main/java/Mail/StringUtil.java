package Mail;

/**
 * Text helpers: the multi-tap letters of the phone keys, replacing text and encoding form values.
 */
public final class StringUtil {

    /**
     * Letters each digit key cycles through, indexed by key - 48. MainCanvas sets keys 0 and 1.
     */
    public static String[] charSets = { null, null, "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };

    /**
     * Returns text with every occurrence of find replaced by with.
     */
    public static String replace(String text, String find, String with) {
        StringBuffer result = new StringBuffer();
        int from = 0;
        int at;
        while (find.length() > 0 && (at = text.indexOf(find, from)) != -1) {
            result.append(text.substring(from, at)).append(with);
            from = at + find.length();
        }
        return result.append(text.substring(from)).toString();
    }

    /**
     * Returns text as a form value: letters, digits and ".-*_" as they are, every other UTF-8 byte
     * as %XX, so that '&', '=', '+' and '%' in a value reach the proxy as typed.
     */
    public static String encode(String text) {
        StringBuffer result = new StringBuffer();
        byte[] bytes;
        try {
            bytes = text.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            bytes = text.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || ".-*_".indexOf(b) != -1) {
                result.append((char) b);
            } else {
                result.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
            }
        }
        return result.toString();
    }
}
