/*
 * Runs the MIDlet once through a chain of steps. NAME_ASCENDING together with the step1 to step8
 * prefixes makes the methods run in that order. Each step starts on the screen the previous one
 * left, and the stored sound setting carries across steps and across restarts. Screens are
 * recognized by the colour of a pixel, mostly at (88, 110).
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One run of the MIDlet through its start, title and menus, then the next starts.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends Emulator {

    /**
     * A null result means no theme is playing, which step 4 waits for after sound is turned off.
     */
    private static Player theme() {
        return (Player) get(SoundPlayer.class, "player");
    }

    // The store stays open: the MIDlet shares it.
    private static byte[] storedSetting() throws Exception {
        // Record 1 holds one byte, 1 for sound on and 0 for off, as steps 1 and 7 assert. Opening
        // with false fails if the store does not exist.
        return RecordStore.openRecordStore("settings", false).getRecord(1);
    }

    /**
     * Starts from the title: confirm opens the menu, item 2 is sound, and its option 0 is on and 1
     * is off.
     */
    private static void setSound(boolean on) {
        confirm();
        select(2);
        select(on ? 0 : 1);
    }

    @Test
    public void step1_startShowsLogosStoresSoundOnAndLoopsTheme() throws Exception {
        start();
        waitFor(() -> pixel(88, 110) == 0x3060C0, 3000);
        waitFor(() -> pixel(88, 110) == 0x808080, 4000);
        // Three centre colours must appear in order, each within its own limit, before the title
        // is reached.
        waitFor(() -> pixel(88, 110) == TITLE, 4000);
        assertArrayEquals(new byte[] {1}, storedSetting());
        waitFor(() -> theme() != null, 2000);
        assertEquals("audio/midi", theme().getContentType());
    }

    @Test
    public void step2_titleBorderPulsesAndFireGoesOn() throws Exception {
        int first = pixel(0, 0);
        waitFor(() -> pixel(0, 0) != first, 3000);
        // Only the red part of the border colour may change, because the green and blue bits must
        // stay zero.
        assertEquals(0, pixel(0, 0) & 0xFFFF);
        confirm();
        waitFor(() -> pixel(88, 110) == 0, 2000);
    }

    @Test
    public void step3_menuSelectionWrapsAndFireChooses() throws Exception {
        // Waiting for rebuild to clear makes lineCount and selected settled before they are read.
        waitFor(() -> !(Boolean) get(scene(), "rebuild"), 2000);
        MenuScreen menu = (MenuScreen) scene();
        assertEquals(6, get(menu, "lineCount"));
        press(UP);
        assertEquals(5, get(menu, "selected"));
        press(DOWN);
        assertEquals(0, get(menu, "selected"));
        // With 6 lines, UP from 0 wraps to 5 and DOWN wraps back to 0. Three UPs then go 5, 4, 3,
        // which lands on help.
        press(UP);
        press(UP);
        press(UP);
        press(FIRE);
        waitFor(() -> pixel(2, 2) == HELP, 2000);
        confirm();
        waitFor(() -> pixel(88, 110) == TITLE, 2000);
    }

    @Test
    public void step4_soundOffStopsThemeAndOnStartsIt() throws Exception {
        setSound(false);
        waitFor(() -> theme() == null, 2000);
        assertEquals(false, get(SoundPlayer.class, "enabled"));
        setSound(true);
        waitFor(() -> theme() != null, 2000);
    }

    @Test
    public void step5_helpShowsControlsUntilFire() throws Exception {
        confirm();
        select(3);
        waitFor(() -> pixel(2, 2) == HELP, 2000);
        // the controls text in white over the picture
        boolean text = false;
        // Any pure white pixel in this box counts as the controls text.
        for (int y = 40; y < 180; y++) for (int x = 20; x < 156; x++) text |= pixel(x, y) == 0xFFFFFF;
        assertTrue(text);
        confirm();
        waitFor(() -> pixel(88, 110) == TITLE, 2000);
        // the title draws no text, so the renderer is free; a text may end with the separator
        TextRenderer.drawText(Image.createImage(176, 220).getGraphics(), 88, 110, 4, 4, 1, "help~");
    }

    @Test
    public void step6_creditsScrollAndKeysChangeSpeedAndDirection() throws Exception {
        confirm();
        select(4);
        waitFor(() -> pixel(88, 110) == CREDITS, 2000);
        MenuScreen credits = (MenuScreen) scene();
        int start = (Integer) get(credits, "scrollY");
        waitFor(() -> (Integer) get(credits, "scrollY") < start, 1000);
        press(DOWN);
        int down = (Integer) get(credits, "scrollY");
        // After DOWN, scrollY must rise where it had been falling.
        waitFor(() -> (Integer) get(credits, "scrollY") > down, 1000);
        press(UP);
        press(UP);
        press(UP);
        // Three UPs leave scrollDir at -3.
        assertEquals(-3, get(credits, "scrollDir"));
        press(FIRE);
        waitFor(() -> pixel(88, 110) == TITLE, 2000);
    }

    @Test
    public void step7_exitStoresSettingAndEndsMidletAndNextStartReadsIt() throws Exception {
        setSound(false);
        confirm();
        select(5);
        waitFor(() -> !running(), 3000);
        // After exit, the store field is cleared and record 1 holds 0 from the sound-off choice.
        assertNull(get(SettingsStore.class, "store"));
        assertArrayEquals(new byte[] {0}, storedSetting());

        startToTitle();
        assertEquals(false, get(SoundPlayer.class, "enabled"));
        assertNull(theme());
        confirm();
        select(5);
        waitFor(() -> !running(), 3000);
    }

    @Test
    public void step8_failureWhileStartingShowsErrorUntilKey() throws Exception {
        // a stored setting without its byte
        RecordStore.openRecordStore("settings", false).setRecord(1, new byte[0], 0, 0);
        start();
        waitFor(() -> pixel(88, 110) == 0x0000FF, 8000);
        assertTrue(running());
        confirm();
        waitFor(() -> !running(), 2000);
    }
}
