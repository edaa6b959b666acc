/*
 * Callback through which a component asks its owner to move to another state by numeric id.
 */
package Mail;

public interface ScreenListener {
    public void navigate(int id);      
}
