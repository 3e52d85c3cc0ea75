/*
 * Shows a splash screen, a tiled background or black fill with a centred logo, and hands the
 * display to nextScreen when it closes. A key or command closes it only while dismissable is set.
 * Once delayMs has passed, the timer task closes it if dismissable and otherwise marks the time as
 * elapsed, so a later setDismissable(true) closes it at once. A zero or negative delay closes it
 * as soon as it is shown. close acts only once, cancelling the timer and notifying the midlet
 * before switching screens.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements CommandListener {

    private Display display;
    public Displayable nextScreen;
    private Timer timer;
    /**
     * Delay before the timer may close the splash; the task also repeats at this interval.
     */
    private int delayMs;

    private MShift midlet;
    private Image backgroundImage;
    private Image logoImage;

    private boolean dismissable = false;
    /**
     * Set by the timer task once delayMs has passed, so that setDismissable can close the splash
     * straight away.
     */
    private boolean timeElapsed = false;
    private boolean closed = false;

    public SplashCanvas(MShift midlet, Display display,
                        Image backgroundImage, Image logoImage,
                        Displayable next, int delayMs) {
        setFullScreenMode(true);
        setCommandListener(this);
        this.midlet = midlet;
        this.display = display;
        this.nextScreen = next;
        this.delayMs = delayMs;
        timer = new Timer();
        this.backgroundImage = backgroundImage;
        this.logoImage = logoImage;
    }

    public final void show() {
        display.setCurrent(this);
    }

    /**
     * Closes immediately if the delay has already passed; otherwise the next timer tick or key
     * press closes it.
     */
    public final void setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
        if (dismissable && timeElapsed) {
            close();
        }
    }

    /**
     * Tiles the background from the top-left, or fills black when there is none, then draws the
     * logo centred with the clip limited to its rectangle, restoring the full-canvas clip
     * afterwards.
     */
    public final void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        if (backgroundImage != null) {
            int imgW = backgroundImage.getWidth();
            int imgH = backgroundImage.getHeight();
            for (int x = 0; x < width; x += imgW) {
                for (int y = 0; y < height; y += imgH) {
                    g.drawImage(backgroundImage, x, y, Graphics.TOP | Graphics.LEFT);
                }
            }
        } else {
            int saved = g.getColor();
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            g.setColor(saved);
        }
        if (logoImage != null) {
            g.setClip((width - logoImage.getWidth()) / 2,
                      (height - logoImage.getHeight()) / 2,
                      logoImage.getWidth(), logoImage.getHeight());
            g.drawImage(logoImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.setClip(0, 0, width, height);
        }
    }

    public final void commandAction(Command cmd, Displayable disp) {
        if (dismissable) {
            close();
        }
    }

    public final void keyPressed(int key) {
        if (dismissable) {
            close();
        }
    }

    private void close() {
        // The timer and the key or start-up threads may both get here: close once
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        // Cancelling the timer stops its repeating task.
        timer.cancel();
        midlet.notifySplashClosed();
        display.setCurrent(nextScreen);
    }

    /**
     * Each time the canvas is shown with a positive delay, a task is scheduled to run first after
     * delayMs and then every delayMs.
     */
    public final void showNotify() {
        if (delayMs > 0) {
            timer.schedule(new TimerTask() {
                public final void run() {
                    timeElapsed = true;
                    if (dismissable) {
                        close();
                    }
                }
            }, delayMs, delayMs);
        } else {
            close();
        }
    }
}
