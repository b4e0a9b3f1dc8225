import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The constructor fixes the mode: 0 shows an image and title and waits for a confirm key, 1
 * scrolls the credits, 2 shows a selection box and returns the chosen index.
 */
public final class MenuScreen extends Scene {
    private int mode;

    // template fields:
    private Image image;
    private String title;
    private int titleColor;
    private boolean flashing;
    /**
     * These fields are static, so the border pulse carries on from screen to screen instead of
     * restarting.
     */
    private static int colorValue=0, colorInc=1;
    // scroll-text-movie fields:
    private int endY;
    private int startY;
    private int scrollY;
    private int scrollDir;
    // select screen fields
    private int lineCount;
    private String[] lines;
    private int boxX,boxY,boxW,boxH;
    private int selected;
    // some flags
    private boolean expanding;
    private int expandTime;
    private boolean chosen;
    private boolean redraw;

    private FrameTimer timer;

    private boolean finished;
    private boolean drawn;
    private boolean rebuild;

// template-screen
public MenuScreen(String imagePath, String title, int color, boolean doFlash) throws Exception {
this.mode = 0;
            if (imagePath != null) this.image = Image.createImage(imagePath);
            this.title = title; this.titleColor = color; this.flashing = doFlash;
            this.timer = new FrameTimer();
}

// special scence with game credits:
public MenuScreen() throws Exception {
this.mode = 1;
            this.startY = MainCanvas.screenHeight/2;
            // Scrolling stops at endY; with a screen height of 320 that is -(545 + 160) = -705.
            this.endY = -(545 + MainCanvas.screenHeight/2);
            this.flashing = false; this.timer = new FrameTimer();
            this.image = Image.createImage("/Credits.png");
}

// template-select-screen
public MenuScreen(int items, int wordNr, boolean doFlash) {
this.mode = 2;
    this.flashing = doFlash;
        this.timer = new FrameTimer();
            this.lineCount = items; lines = new String[lineCount];
            for (int i=0;i<lineCount;i++) {
                this.lines[i] = TextRenderer.getMessage(wordNr + i);
            }
            // count thew widhest one:
            int n=0;
            for (int i=0;i<lineCount;i++) if (lines[i].length()>n) n = lines[i].length();
            // calculate widht and height of box & expand time:
            boxW = (n+3) * 6;
            boxH = lineCount * 13 + 4;
            // calculate box x, y (presuming screen w,h here):
            boxX = MainCanvas.screenWidth/2-boxW/2; boxY = MainCanvas.screenHeight/2-boxH/2;
            // The time in ms the box takes to grow; boxH 82 on a 240 px wide screen gives
            // 82*400/240 = 136.
            expandTime = boxH * 400 / MainCanvas.screenWidth;
}

    public final void dispose() {
        // release resources
        deactivate(); this.image = null; this.title = null;
    }

    /**
     * waitMode only matters in mode 0: 1 waits for a confirm key, any other value draws and
     * returns. Only mode 2 returns something other than 0.
     */
    public final int run(int waitMode) {
        switch(this.mode) {

        case 0: // templated screen

                // drawn is cleared so keyPressed ignores a key pressed before the first frame is
                // painted.
                this.drawn = false;
                this.finished = false;

                activate(); refresh();

                // wait for user to finish with keys:
                if (waitMode == 1) do {
                        timer.reset();
                        serviceKeys();
                        timer.waitUntil(150L);
                } while (this.finished == false);

                break;
        case 1: // credits movie

                this.scrollY = this.startY;
                this.scrollDir = -1;
                this.finished = false;

                activate();
                do {
                    timer.reset();
                        refresh();
                            timer.waitUntil(125L);

                            // get elapsed time since last frame in 125 ms units:
                            this.scrollY += ( (int)timer.elapsed() / 125 ) * this.scrollDir;
                            if (this.scrollY > this.startY) this.scrollY = this.startY;
                            if (this.scrollY < this.endY) this.scrollY = this.endY;
                } while (this.finished == false);

                break;
        case 2: // select screen

                this.expanding = true;
                this.rebuild = true;
                this.selected = 0;
                this.chosen = false;

                activate();

            // parallel-loop to create box-expanding-flashing-background effects:
            timer.reset();
            FrameTimer auxTimer = new FrameTimer();
            do { auxTimer.reset(); refresh();
                        // Repaints every 125 ms until paint has drawn the full box and cleared
                        // rebuild; keys are ignored until then.
                        auxTimer.waitUntil(125L); } while (rebuild == true);

            // normal loop to interact with user:
            do { timer.reset();
                    refresh();
                        timer.waitUntil(250L);
            } while (this.chosen == false);

                deactivate();
                return selected;
        }

        deactivate();

        return 0;
    }

    protected final void paint(Graphics g, boolean firstFrame) { // paint a frame...
            // display "frames":
        switch (this.mode) {
            // A repaint is skipped only when the screen is already drawn, it is not the first frame
            // since the canvas was shown and there is no image.
            case 0: if (this.drawn == true) if (firstFrame == false) if (this.image==null) break;

                // draw background:
                g.setColor(this.titleColor); g.fillRect(0,0,MainCanvas.screenWidth,MainCanvas.screenHeight);
                // draw image:
                if (this.image != null) g.drawImage(this.image,
                        MainCanvas.screenWidth/2,MainCanvas.screenHeight/2, Graphics.VCENTER | Graphics.HCENTER);
                g.setClip(0,0,MainCanvas.screenWidth,MainCanvas.screenHeight);
                if (this.title != null)
                        TextRenderer.drawText(g,
                        MainCanvas.screenWidth/2, MainCanvas.screenHeight/2, 4,
                        4, 1, this.title );

                drawn = true;
                break;
            case 1:
                // draw credits image:
                g.drawImage(this.image, MainCanvas.screenWidth/2, MainCanvas.screenHeight/2, Graphics.VCENTER | Graphics.HCENTER);
                TextRenderer.drawMessage(g,
                MainCanvas.screenWidth/2,this.scrollY,4,4,0,13);
                TextRenderer.drawMessage(g,
                MainCanvas.screenWidth/2,this.scrollY + MainCanvas.screenHeight * 3/4,4,2,1,14);
                TextRenderer.drawMessage(g,
                MainCanvas.screenWidth/2,this.scrollY - this.endY + MainCanvas.screenHeight/2,4,4,1,15);
                break;
            case 2:
                // The first frame since the canvas was shown clears the whole screen first.
                if (firstFrame == true) { g.setColor(0x000000); g.fillRect(0,0,MainCanvas.screenWidth,MainCanvas.screenHeight); }

                if (this.expanding == true) {
                    int auxTime;
                    int auxw, auxh;
                    // The box grows linearly; halfway through expandTime it is half size. Once the
                    // time is reached it snaps to full size, and the lines first appear on the
                    // next frame.
                    auxw = (auxTime = (int)timer.elapsed()) * boxW / expandTime;
                    auxh = auxTime * boxH / expandTime;
                    if (auxTime >= this.expandTime) {
                        auxw = this.boxW; auxh = this.boxH;
                        // flag it is done:
                        this.expanding = false;
                    }
                    int auxx = (MainCanvas.screenWidth - auxw)/2;
                    int auxy = (MainCanvas.screenHeight - auxh)/2;
                    g.setColor(0x000000); g.fillRect(auxx, auxy, auxw, auxh);
                    g.setColor(0xCEB078); g.drawRect(auxx, auxy, auxw, auxh);
                    break;
                }

                int i; int n;
                int msgY = this.boxY + 2;
                n = 0;

                // The full box and its text are drawn only on the first frame after expanding or
                // on the first frame since the canvas was shown; other frames redraw only the
                // selection outlines.
                if (this.rebuild == true || firstFrame == true) {
                    // draw border:
                    g.setColor(0xCEB078); g.drawRect(this.boxX + 2, this.boxY-1, this.boxW - 4, this.boxH+2); // top border
                    // draw background:
                    g.setColor(0x000000); g.fillRect(this.boxX, this.boxY, this.boxW, this.boxH);
                    // draw border:
                    g.setColor(0xCEB078); g.drawRect(this.boxX, this.boxY, this.boxW, this.boxH);
                    // draw messages over borders:
                    for (i=0;i<this.lineCount;i++) TextRenderer.drawText(g,
                        MainCanvas.screenWidth/2,
                        msgY + i*13 + 2,
                        4,
                        2,1, this.lines[i]);

                    this.rebuild = false;
                    // also request redraw for selection:
                    redraw = true;
                }
                // draw selection
                // unselect all lines:
                g.setColor(0x000000);
                // Every line outline is erased first, so only one outline can be left highlighted.
                for (i=0;i<this.lineCount;i++) {
                    g.drawRect( this.boxX + 2, msgY + i*13, this.boxW - 4, 13 ); // the boxes themselfes
                }


                    // selected line:
                if (redraw == true) {
                    g.setColor(0xA28745); g.drawRect(this.boxX + 2, msgY + selected*13, this.boxW - 4, 13 ); // a dark wood border
                    this.redraw = false;
                }
                else
                    this.redraw = true;
                break;
        }

            if (flashing) {
                // pulse a red border
                this.colorValue += this.colorInc;
                // colorValue bounces between 0 and 10.
                if (this.colorValue == 0 || this.colorValue == 10) this.colorInc = -this.colorInc;
                // Scales the red channel; colorValue 5 gives 0xFF0000*5/10 = 0x7F8000, masked to
                // 0x7F0000.
                g.setColor((0xFF0000 * colorValue / 10) & 0x00FF0000);
                g.drawRect(0,0,MainCanvas.screenWidth-1,MainCanvas.screenHeight-1);
            }
    }

    protected final void keyPressed(int keyCode) {

        switch (mode) {
        case 0:
            // leave only after the screen has been drawn:
            if (keyCode != 8 && keyCode != 65280 || !drawn) return;
            this.finished = true;
            return;

        case 1:  // credits

            // switch movie vars:
        switch (keyCode) {
            // scrollDir stays within -3 to 3 and skips 0, so from 1 this key goes straight to -1.
            case 1:
                scrollDir--;
                if (scrollDir <= -3) scrollDir = -3;
                if (scrollDir == 0) scrollDir = -1;
                        break;
            case 6:
                scrollDir++;
                if (scrollDir >= 3) scrollDir = 3;
                if (scrollDir == 0) scrollDir = 1;
                        break;
            case 8:
            case 65280:
                this.finished = true;
                break;
        }

        break;

        // Modes 1 and 2 both go on to the menu handling below; only mode 2 uses what it sets.
        case 2:
            break;

        default:
            return;
        }

        // Keys are ignored while the box is still being built.
        if (rebuild == true) return;

            // switch menu vars:
            switch (keyCode) {
                case 1:
                    selected--;
                    // Selection wraps at both ends.
                    if (selected < 0) {
                        selected = lineCount - 1;
                    }
                    redraw = true;
                    return;
                case 6:
                    selected++;
                    if (selected == lineCount) {
                        selected = 0;
                    }
                    redraw = true;
                    return;
                case 8:
                case 65280:
                    chosen = true;
                    break;
            }
}

    protected final void keyReleased(int e) {}

}
