import javax.microedition.lcdui.Graphics;

/**
 * A screen of the game: while active, the canvas paints it and hands it the keys.
 */
public abstract class Scene {

    protected abstract void paint(Graphics g, boolean firstFrame);

    protected abstract void keyPressed(int key);

    protected abstract void keyReleased(int key);

    protected final void activate() {
        MainCanvas.setScene(this);
    }

    protected final void deactivate() {
        MainCanvas.setScene(null);
    }

    // asks for a repaint
    protected final void refresh() {
        MainCanvas.refresh();
    }

    // repaints and waits for it, so pending paints and keys are served
    protected final void serviceKeys() {
        MainCanvas.refreshNow();
    }
}
