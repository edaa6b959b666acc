package Mail;

/**
 * Gets component state changes on behalf of a message view.
 */
public interface MessageViewListener {
    void onStateChanged(Component component, boolean state);
}
