/*
 * Runs the application's top-level flow. loadAssets shows two logos in turn while fonts, the title
 * menu and the stored sound setting load. run then loops over the title screen and a six-item
 * selection menu, leading to a game, sound settings, help, credits or exit. On exit the sound flag
 * is written back as a one-byte record, and any exception is printed and shown as a lowercase
 * message screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays the introductory logos and runs the main menu loop.
 */
public final class SplashScreen extends Scene {
    /**
     * paint draws the logo only for stages 1 and 2; stage 3 leaves just the white fill.
     */
    private int stage;

private boolean soundOn;
private int choice;

    // resources:
    private Image logo;
    private MenuScreen menu;

private void loadAssets() throws Exception {

    // show "intro":

        activate();

        // stage is set before refresh so that the requested repaint shows this logo.
        logo = Image.createImage("/KatoStudios.png"); stage = 1;
            refresh(); // request a repaint
        FrameTimer timer;
        // The timer is reset before fonts load, so the wait is measured from when the logo was
        // requested.
        timer = new FrameTimer(); timer.reset(); // restart timer to count elapsed time inthe nexr paints

        TextRenderer.loadFonts();

        timer.waitUntil(2500L);

        logo = Image.createImage("/Copyright.png"); stage = 2;
            refresh(); // request a repaint
        timer.reset(); // restart timer to count elapsed time inthe nexr paints

            menu = new MenuScreen("/Title.png",null,0,true);

        timer.waitUntil(2000L);

            // load record:
            SettingsStore.open();
                byte[] data = new byte[1];
                soundOn = true;
                // Record 0 holds one byte, nonzero meaning sound on; on a first run none exists,
                // so one is added with 1.
                if (SettingsStore.getNumRecords()==0) {
                    data[0] = 1; // first run: store sound enabled
                    SettingsStore.addRecord(data);
                }
                else soundOn = SettingsStore.getRecord(0)[0] != 0;
                SoundPlayer.setEnabled(soundOn);


        // release resources:
        logo = null; stage = 3; System.gc();
}

public final void run() { try {
    loadAssets();
    SoundPlayer.play("theme.ms",true); // loop background theme
    // show "menu":
boolean exit = false;

    do {
        stage = 3; // menu

        MenuScreen aux;
        // A game disposes the title menu and clears it to free memory, so it is rebuilt here when
        // missing.
        if (menu == null) menu = aux = new MenuScreen("/Title.png",null,0,true); else aux = menu;
        aux.run(1);

            // select option:
                aux = new MenuScreen(6,17,true);
                // The select menu lists six messages starting at message 17, and the returned
                // index picks the action.
                switch (choice = aux.run(2)) {
                    case 0: case 1: // start a game
                        SoundPlayer.stop();

                        menu.dispose(); menu=null; System.gc();

                        Track track = new Track();
                        // Choice 1 initialises the track with its alternate setup, and 0 with the
                        // default one.
                        if (choice == 1) track.initAlternate(); else track.initDefault();

                        Game game = new Game();
                        game.play(track);
                        track.release(); // release track resources

                        game.dispose();
                        System.gc();

                        SoundPlayer.play("theme.ms",true); // loop background theme

                        break;
                    case 2: // sound settings
                        aux = new MenuScreen(2,25,true);
                        // Two-item menu from message 25: index 0 turns sound on, 1 turns it off.
                        switch (aux.run(2)) {
                            case 0: soundOn = true; break;
                            case 1: soundOn = false; break;
                        }
                            SoundPlayer.setEnabled(soundOn);
                            // Turning sound back on restarts the looping theme.
                            if (!soundOn) SoundPlayer.stop(); else SoundPlayer.play("theme.ms",true);
                            break;
                    case 3: // help
                        aux = new MenuScreen("/Help.png",TextRenderer.getMessage(12),0,true);
                        aux.run(1);
                        break;
                    case 4: // credits
                        aux = new MenuScreen();
                        aux.run(1);
                        break;
                    case 5: exit=true; break;
                } // switch

    } while (exit == false);

    SoundPlayer.stop();

    // update record:
    byte[] data;
    // Saved as 1 or 0 to match the byte read at startup.
    data = new byte[1]; data[0] = (soundOn)?(byte)1:(byte)0;
    SettingsStore.setRecord(0,data);
    SettingsStore.close();

} catch (Exception e) { try {
        System.out.println(e.toString());
        e.printStackTrace();

            // Error screen with no image, the message as its title, a 0xff background fill and no
            // flashing.
            MenuScreen msg = new MenuScreen(null,e.toString().toLowerCase(),0xff,false);
            msg.run(1);
} catch (Exception e1) {

} } } // method run

    protected final void paint(Graphics g, boolean firstFrame) {

            // Every frame clears to white first.
            g.setColor(0xFFFFFF); g.fillRect(0,0,MainCanvas.screenWidth,MainCanvas.screenHeight);

            switch (stage) { case 1: case 2: // logos
                g.drawImage(logo, MainCanvas.screenWidth/2,MainCanvas.screenHeight/2,Graphics.VCENTER | Graphics.HCENTER);
        }

}

    protected final void keyPressed(int e) {}

    protected final void keyReleased(int e) {}

}
