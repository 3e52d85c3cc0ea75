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
    private int delayMs;

    private MShift midlet;
    private Image backgroundImage;
    private Image logoImage;

    private boolean dismissable = false;
    private boolean timeElapsed = false;
    private boolean closed = false;

    private SplashCanvas self;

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
        self = this;
        this.backgroundImage = backgroundImage;
        this.logoImage = logoImage;
    }

    public final void show() {
        display.setCurrent(this);
    }

    public final void setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
        if (dismissable && timeElapsed) {
            close();
        }
    }

    public final void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        if (backgroundImage != null) {
            int imgW = backgroundImage.getWidth();
            int imgH = backgroundImage.getHeight();
            for (int x = 0; x < width; x += imgW) {
                for (int y = 0; y < height; y += imgH) {
                    g.drawImage(backgroundImage, x, y, 0x14);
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
            g.drawImage(logoImage, width / 2, height / 2, 0x3);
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
        timer.cancel();
        midlet.notifySplashClosed();
        display.setCurrent(nextScreen);
    }

    public final void showNotify() {
        if (delayMs > 0) {
            timer.schedule(new TimerTask() {
                private final SplashCanvas _this;

                {
                    this._this = SplashCanvas.this;
                }

                public final void run() {
                    SplashCanvas.setTimeElapsed(_this, true);
                    if (isDismissable(_this)) {
                        closeSplash(getSelf(_this));
                    }
                }
            }, delayMs, delayMs);
        } else {
            self.close();
        }
    }

    public static final boolean setTimeElapsed(SplashCanvas s, boolean val) {
        s.timeElapsed = val;
        return val;
    }

    public static final boolean isDismissable(SplashCanvas s) {
        return s.dismissable;
    }

    public static final SplashCanvas getSelf(SplashCanvas s) {
        return s.self;
    }

    public static final void closeSplash(SplashCanvas s) {
        s.close();
    }
}
