/*
 * A single static busy flag, starting false, shared program-wide.
 */
package Mail;

public final class Flags {
    public static boolean busy = false;
}
