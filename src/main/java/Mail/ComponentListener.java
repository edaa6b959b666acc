/*
 * Callback through which a component reports a boolean state change.
 */
package Mail;

public interface ComponentListener {
    void onStateChanged(Component component, boolean state);
}
