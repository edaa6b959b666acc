/*
 * MIDlet entry point: it creates one shared MainCanvas controller on first start and maps the
 * lifecycle calls onto its repaint loop, and screens reach the controller through the static
 * field.
 */
package Mail;

import javax.microedition.midlet.MIDlet;

public final class MailMIDlet extends MIDlet {
    public static MainCanvas controller = null;
    
    public final void startApp() {
        if (controller == null) controller = new MainCanvas(this);
        MainCanvas.startRepaint();
    }
    
    public final void pauseApp() {
        if (controller != null) MainCanvas.pauseRepaint();
    }
    
    /**
     * Repainting stops and the controller is dropped only when destruction is unconditional.
     */
    public final void destroyApp(boolean unconditional) {
        if (unconditional) {
            MainCanvas.stopRepaint();
            controller = null;
        }
    }     
    
    public final void quit() {
        // Stops repainting and drops the controller before the platform is told the MIDlet is
        // gone.
        destroyApp(true);
        notifyDestroyed();
    }
    
}
