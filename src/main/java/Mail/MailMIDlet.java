package Mail;

import javax.microedition.midlet.MIDlet;

/**
 * Application entry point; the single MainCanvas is kept in a static field so screens can reach it
 * through MailMIDlet.controller.
 */
public final class MailMIDlet extends MIDlet {
    public static MainCanvas controller = null;
    
    public final void startApp() {
        // startApp runs again after every resume, so the canvas is built only the first time and
        // reused afterwards.
        if (controller == null) controller = new MainCanvas(this);
        MainCanvas.showHelp();
    }
    
    public final void pauseApp() {
        if (controller != null) MainCanvas.releaseBuffers();
    }
    
    /**
     * Buffers are flushed and the controller dropped only when destruction is unconditional.
     */
    public final void destroyApp(boolean flag) {
        if (flag) {
            MainCanvas.flushBuffers();
            controller = null;
        }
    }     
    
    public final void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
    
}
