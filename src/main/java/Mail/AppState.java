package Mail;

/**
 * The update offered by the proxy's config reply (tag 32), static so every screen sees the same
 * values.
 */
public final class AppState {
    public static boolean updateAvailable = false;
    public static String updateUrl = null;
    public static boolean updateRequired = false;
}
