package Mail;

/**
 * Text helpers: the multi-tap letters of the phone keys and replacing text.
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
}
