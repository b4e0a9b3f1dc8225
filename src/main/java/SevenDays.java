import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the canvas and runs the screens on a thread of their own until the menu's
 * exit.
 */
public final class SevenDays extends MIDlet implements Runnable {
    public static SevenDays app;

    protected final void startApp() {
        if (app == null) {
            app = this;
            MainCanvas.create();
            new Thread(this).start();
        }
        MainCanvas.show();
    }

    protected final void pauseApp() {}

    protected final void destroyApp(boolean unconditional) {}

    public final void run() {
        new SplashScreen().run();
        notifyDestroyed();
    }
}
