import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the MIDlet in the test JVM on MicroEmulator's device without a window, set up as its
 * Headless does with --rms memory, and presses keys on the game's canvas.
 */
abstract class Emulator {
    static final int FIRE = Canvas.KEY_NUM5, UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8,
            LEFT = Canvas.KEY_NUM4, RIGHT = Canvas.KEY_NUM6, SOFT = -6;
    static final int TITLE = 0x602020, HELP = 0x204060, CREDITS = 0x303030;

    private static Common common;

    // Starts the MIDlet, as a new start of the application: its statics are cleared first.
    static void start() throws Exception {
        SevenDays.app = null;
        if (common == null) {
            common = (Common) get(new Headless(), "emulator");
            common.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--appclassloader", "system", "SevenDays")),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                    J2SEDevice.class);
        }
        common.initMIDlet(true);
        waitFor(() -> SevenDays.app != null, 5000);
    }

    static boolean running() {
        return MIDletBridge.getCurrentMIDlet() == SevenDays.app;
    }

    // Waits for the title after the logos.
    static void startToTitle() throws Exception {
        start();
        waitFor(() -> pixel(88, 110) == TITLE, 10000);
    }

    static Scene scene() {
        return (Scene) get(MainCanvas.class, "scene");
    }

    static void waitForScene(Class<?> type) {
        waitFor(() -> type.isInstance(scene()), 5000);
    }

    static void press(int key) {
        MainCanvas canvas = (MainCanvas) get(MainCanvas.class, "canvas");
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    private static Scene used;

    // Chooses an option of the next selection box once it is drawn.
    static void select(int option) {
        waitFor(() -> menu(2) && !(Boolean) get(scene(), "rebuild"), 5000);
        used = scene();
        for (int i = 0; i < option; i++) press(DOWN);
        press(FIRE);
    }

    // Leaves the next picture or message screen once it is drawn.
    static void confirm() {
        waitFor(() -> menu(0) && (Boolean) get(scene(), "drawn"), 5000);
        used = scene();
        press(FIRE);
    }

    private static boolean menu(int mode) {
        Scene scene = scene();
        return scene != used && scene instanceof MenuScreen && (Integer) get(scene, "mode") == mode;
    }

    // The colour on the device's screen.
    static int pixel(int x, int y) {
        J2SEMutableImage screen = (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        return screen == null ? -1 : ((BufferedImage) screen.getImage()).getRGB(x, y) & 0xFFFFFF;
    }

    static void waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    // A field of an object, or a static one of a class.
    static Object get(Object owner, String name) {
        try {
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
