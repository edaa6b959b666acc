package Mail;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Canvas that passes key events to the {@link GameBase}, draws it (through an off-screen buffer when the device
 * does not double buffer) and drives updates and repaints from a timer.  Updates stop while the canvas is hidden.
 */
public final class RepaintCanvas extends GameCanvas
{

    /**
     * The top level {@link GameBase} handling the high level screen viewing and navigation in this application.
     */
    private GameBase display;

    /**
     * Indicates that the canvas is currently active and can be rendered to.  Set to false during a
     * {@link #hideNotify} while in the background.
     */
    private boolean running = false;

    /**
     * While set, the timer task requests no repaints, and {@link #stopRepaint} also cancels the clip timer.
     */
    private boolean dirty;

    /**
     * Timer/timertask pairs that handles the frame rate of the animation.
     */
    private Timer repaintTimer, clipTimer;
    private TimerTask repaintTask, clipTask;

    /**
     * Timing in milliseconds between screen refreshes.
     */
    private int period;

    /**
     * 1 schedules the timer with a fixed delay, any other value at a fixed rate; in mode 4 late runs are skipped.
     */
    private int timingMode;

    /**
     * In non double buffered mode, used to render the scene in memory and then render it all at once, resulting in
     * a flicker-free experience.
     */
    private Image buffer;

    /**
     * Graphics object used for drawing on the {@link #buffer}.
     */
    private Graphics bufferGraphics;

    /**
     * The first paint call is ignored.
     */
    private boolean skipFirstPaint = true;

    /**
     * Rectangle left out of repaints: when its width and height are positive, only the screen around it is repainted.
     */
    public static int dirtyHeight = 0;
    public static int dirtyWidth = 0;
    public static int dirtyX = 0;
    public static int dirtyY = 0;

    /**
     * Builds the canvas for the top-level {@link GameBase}.
     * @param current Top level update manager for the whole application.
     */
    public RepaintCanvas(GameBase current)
    {
        super(false); // key events are not suppressed

        // Create the buffer if the system does not provide one
        if(!isDoubleBuffered())
        {
            // Off-screen image of the canvas size. paint renders into it, then copies it with one
            // drawImage.
            buffer = Image.createImage(this.getWidth(), this.getHeight());
            bufferGraphics = buffer.getGraphics();
        }

        // Save the display for later
        this.display = current;
    }

    /**
     * Draws all component objects onto the display graphics object.
     *
     * @param g Graphics object to draw onto the visible screen with.
     */
    public final void paint(Graphics g)
    {
        // the first paint call does nothing
        if (skipFirstPaint)
        {
            skipFirstPaint = false;
            return;
        }
        // While Flags.busy is set, nothing is drawn here, and key events and updates are not
        // passed on either.
        if (!Flags.busy)
        {
            // Write to the canvas
            if( isDoubleBuffered() )
            {
                display.render(g);
            }
            else
            {
                display.render(bufferGraphics);
                g.drawImage(buffer,0,0,Graphics.LEFT|Graphics.TOP);
            }
        }
    }

    /**
     * Passes the key press on to the display unless the application is busy.
     *
     * @param keyCode
     */
    public final void keyPressed(int keyCode)
    {
        try
        {
            if (!Flags.busy)
            {
                display.onKeyPressed(keyCode);
            }
            int gameAction = getGameAction(keyCode);
        }
        catch (Exception e)
        {
            // errors from key handling are ignored
        }
    }
    
    public final void keyRepeated(int key)
    {
    }

    /**
     * Passes the key release on to the display unless the application is busy.
     *
     * @param keyCode
     */
    public final void keyReleased(int keyCode)
    {
        try
        {
            if (!Flags.busy)
            {
                display.onKeyReleased(keyCode);
            }
            int gameAction = getGameAction(keyCode);
        }
        catch (Exception e)
        {
            // errors from key handling are ignored
        }
    }

    /**
     * Touch input is not handled.
     *
     * @param x
     * @param y
     */
    public final void pointerPressed(int x, int y)
    {
    }

    /**
     * Touch input is not handled.
     *
     * @param x
     * @param y
     */
    public final void pointerReleased(int x, int y)
    {
    }

    /**
     * Touch input is not handled.
     *
     * @param x
     * @param y
     */
    public final void pointerDragged(int x, int y)
    {
    }

    /**
     * When the canvas is in the background {@link #running} is set to false so that it isn't rendered by the
     * {@link java.util.TimerTask} that processes the screen draws.
     */
    public final void hideNotify()
    {
        try
        {
            // pause only clears running. The timer keeps firing, and each run returns at once.
            pause();
        }
        catch (Exception e)
        {
            // errors are ignored
        }
    }

    /**
     * When the canvas becomes visible again {@link #running} is set to true so that it can be rendered by the
     * {@link java.util.TimerTask} that processes the screen draws.
     */
    public final void showNotify()
    {
        try
        {
            resume();
        }
        catch (Exception e)
        {
            // errors are ignored
        }
    }

    /**
     * Size changes are ignored.
     *
     * @param w
     * @param h
     */
    public final void sizeChanged(int w, int h)
    {
        
    }

    /**
     * Sets the full screen mode.
     *
     * @param fullScreen
     */
    public final void setFullScreenMode(boolean fullScreen)
    {
        super.setFullScreenMode(fullScreen);
    }

    /**
     * Start a repaint timer and create a reference to the enclosing RepaintCanvas for the {@link java.util.TimerTask} to use.
     *
     * @param loopPeriod period between runs in milliseconds
     * @param mode timing mode, see {@link #timingMode}
     */
    public final void startRepaint(int loopPeriod, int mode)
    {
        // Cancels any earlier task first, so only one timer drives updates.
        if (repaintTask != null) stopRepaint();
        
        this.timingMode = mode;
        this.period = loopPeriod;
        running = true;
        dirty = false;
        
        // Repaint the screen every repaint cycle
        repaintTask = new TimerTask()
        {
        	// Build references to the enclosing scope
            private final RepaintCanvas canvas = RepaintCanvas.this;
            
            /**
             * Runs an update, then requests a repaint of the whole screen or of the parts around the
             * excluded rectangle
             */
        	public void run()
        	{
                // Stop if the canvas is in the background
        		if (!RepaintCanvas.isRunning(canvas)) return;
                
                // In mode 4, skip a run that starts a full period late
                if(RepaintCanvas.getMode(canvas) == 4)
                {
                    // In mode 4, a run starting one whole period late or more is dropped instead
                    // of catching up. With period 50, a run starting 60 ms late does nothing.
                    if((System.currentTimeMillis()-scheduledExecutionTime()) >= RepaintCanvas.getPeriod(canvas)) return;
                }

                // Run the main game update cycle
                if(!Flags.busy)
                {
                    // Updates continue while dirty is set; only the repaint requests stop.
                    RepaintCanvas.getDisplay(canvas).update();
                    SoundPlayerListener.tick();
                }

                // Request a repaint
                if(!RepaintCanvas.isPendingFlush(canvas))
                {
                	// If a rectangle is excluded
                	if(RepaintCanvas.dirtyHeight>0 && RepaintCanvas.dirtyWidth>0)
                	{
                		// Process each part of the screen around it
                		if(RepaintCanvas.dirtyY > 0)
                		{
                			// Repaint the top of the screen
                			canvas.repaint(0,0,canvas.getWidth(),RepaintCanvas.dirtyY);
                			// serviceRepaints after each request paints that strip before the next
                			// is queued. Pending repaint requests may be merged into one bounding
                			// rectangle, which would cover the excluded area.
                			canvas.serviceRepaints();
                		}
                		if(RepaintCanvas.dirtyY + RepaintCanvas.dirtyHeight < canvas.getHeight())
                		{
                			// Repaint the bottom of the screen
                			canvas.repaint(0,RepaintCanvas.dirtyY + RepaintCanvas.dirtyHeight,canvas.getWidth(),canvas.getHeight()-(RepaintCanvas.dirtyY + RepaintCanvas.dirtyHeight));
                			canvas.serviceRepaints();
                		}
                		// The left and right strips span only the rectangle's rows, because the
                		// top and bottom strips take the full width. Example on 240x320 with a
                		// rectangle at x 40, y 100, 100 by 50: top (0,0,240,100), bottom
                		// (0,150,240,170), left (0,100,40,50), right (140,100,100,50).
                		if(RepaintCanvas.dirtyX > 0)
                		{
                			// Repaint the left of the screen
                			canvas.repaint(0,RepaintCanvas.dirtyY,RepaintCanvas.dirtyX,RepaintCanvas.dirtyHeight);
                			canvas.serviceRepaints();
                		}
                		if(RepaintCanvas.dirtyX + RepaintCanvas.dirtyWidth < canvas.getWidth())
                		{
                			// Repaint the right of the screen
                			canvas.repaint(RepaintCanvas.dirtyX + RepaintCanvas.dirtyWidth,RepaintCanvas.dirtyY,canvas.getWidth()-(RepaintCanvas.dirtyX + RepaintCanvas.dirtyWidth),RepaintCanvas.dirtyHeight);
                			canvas.serviceRepaints();
                		}
                	}
                	// If no rectangle is excluded
                	else
                	{
                		// Repaint the whole screen
                		canvas.repaint();
                		canvas.serviceRepaints();
                	}
                }
        	}
        };

    	// Call the Timer
        repaintTimer = new Timer();

        // mode 1 uses a fixed delay, any other mode a fixed rate
        if(timingMode == 1)
        {
            // Fixed delay: a late run pushes all later runs back.
            repaintTimer.schedule(repaintTask, 0, period);
        } else
        {
            // Fixed rate: late runs are followed by catch-up runs to keep the average period; mode
            // 4 drops those.
            repaintTimer.scheduleAtFixedRate(repaintTask, 0, period);
        }
    }

    /**
     * Stops both the repaint and clip timers and sets then to null
     */
    public final void stopRepaint()
    {
        // A run already in progress finishes; cancel only stops later runs.
        if (repaintTimer != null) repaintTimer.cancel();
        if (repaintTask != null) repaintTask.cancel();
        if(dirty)
        {
        	if (clipTimer != null) clipTimer.cancel();
        	if (clipTask != null) clipTask.cancel();
        }
        clipTask = null;
        running = false;
        dirty = false;
        clipTimer = null;
        repaintTimer = null;
        clipTimer = null;
    }
    
    /**
     * Stops rendering (running=false).  Is called when hideNotify happens.
     */
    private void pause()
    {
        running = false;
    }

    /**
     * Resumes rendering (running=true).  Is called when showNotify happens.
     */
    private void resume()
    {
        running = true;
    }

    public static boolean isEnabled()
    {
        return false;
    }

    public final int getHeight()
    {
        return super.getHeight();
    }

    /**
     * These static accessors let the timer task read the canvas fields.
     */
    public static boolean isRunning(RepaintCanvas canvas)
    {
        return canvas.running;
    }

    public static int getMode(RepaintCanvas canvas)
    {
        return canvas.timingMode;
    }

    public static int getPeriod(RepaintCanvas canvas)
    {
        return canvas.period;
    }

    public static GameBase getDisplay(RepaintCanvas canvas)
    {
        return canvas.display;
    }

    public static boolean isPendingFlush(RepaintCanvas canvas)
    {
        return canvas.dirty;
    }
}
