package Mail;

/**
 * Global login and sync state, static so every screen sees the same values.
 */
public final class AppState {
    public static boolean loggedIn = false;
    public static String currentAccount = null;
    public static boolean syncing = false;
}
