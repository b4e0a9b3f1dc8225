/*
 * Wraps a single static full-screen canvas that hosts whichever Scene is current. create() must
 * run first: it builds the canvas and records its size, and show() then makes it current on the
 * app's Display. Paint calls are forwarded to the scene only while one is set. Key events are
 * forwarded the same way, after translateKey maps them into the game's own codes. firstFrame is
 * raised on creation and whenever the canvas is shown again, then cleared after the next scene
 * paint, so the scene learns once that it must redraw everything.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;


public final class MainCanvas extends FullCanvas implements Runnable {

    private static MainCanvas canvas;    
    private static Scene scene;
    private static boolean firstFrame;
    public static int screenWidth;
    public static int screenHeight;

    public static final void create() {
        canvas = new MainCanvas();
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        firstFrame = true;
     }
    
    public static final void show() {        
        Display.getDisplay(SevenDays.app).setCurrent(canvas);
    }

    public static final void setScene(Scene s) {
        scene = s;
    }
    
    public static final void refresh() {
        canvas.repaint();
    }
    /**
     * Unlike refresh, serviceRepaints blocks until the pending paint has run, so the scene is
     * already on screen when this returns.
     */
    public static final void refreshNow() {
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /**
     * Keeps the shared screenWidth and screenHeight current when the display area changes after
     * create() captured them.
     */
    protected final void sizeChanged(int w, int h) {

        screenWidth = w;
        screenHeight = h;
    }

     public final void showNotify() {
        firstFrame = true;
    }

     public final void run() {

     }

    public final void paint(Graphics g) {
        if (scene != null) {
            // firstFrame is cleared only after a scene has actually painted, so a paint with no
            // scene set leaves the flag pending for the first real frame.
            scene.paint(g,firstFrame);
            firstFrame = false;
        }
    }

    public final void keyPressed(int s) {
        if (scene != null) {
            scene.keyPressed(translateKey(s));
        }
    }
    public final void keyReleased(int s) {
        if (scene != null) {
            scene.keyReleased(translateKey(s));
        }
    }

    // Maps device key codes to the game's own key codes.
    private int translateKey(int keycode) {
        // Numeric keys are matched first and pound and star pass through unchanged. Any other code
        // goes through getGameAction, so UP ends as 1, the same as KEY_NUM2, and FIRE and GAME_A
        // to GAME_D all end as 8, like KEY_NUM5. Codes with no game action fall to 65280, the same
        // value given to -7 and -6.
        switch(keycode)
                {
                case -7: keycode = 65280; break;
                case -6: keycode = 65280; break;
                case KEY_NUM0: keycode = 65286; break;
                case KEY_NUM1: keycode = 65281; break;
                case KEY_NUM2: keycode = 1; break;
                case KEY_NUM3: keycode = 65282; break;
                case KEY_NUM4: keycode = 2; break;
                case KEY_NUM5: keycode = 8; break;
                case KEY_NUM6: keycode = 5; break;
                case KEY_NUM7: keycode = 65283; break;
                case KEY_NUM8: keycode = 6; break;
                case KEY_NUM9: keycode = 65284; break;
                case KEY_POUND:
                case KEY_STAR: break;
                default:  switch (getGameAction(keycode))
                    {
                        case UP: keycode = 1; break;
                        case DOWN: keycode = 6; break;
                        case LEFT: keycode = 2; break;
                        case RIGHT: keycode = 5; break;
                        case FIRE: keycode = 8;  break;
                        case GAME_A: keycode = 8;  break;
                        case GAME_B: keycode = 8;  break;
                        case GAME_C: keycode = 8;  break;
                        case GAME_D: keycode = 8;  break;
                        default: keycode = 65280;
                    }
        }
            return keycode;
    }
   
}
