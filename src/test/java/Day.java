import org.junit.After;
import org.junit.BeforeClass;

/**
 * Days started from the running MIDlet's menu, with actors put where a test needs them.
 */
abstract class Day extends Emulator {
    // the lower floor's standing height and the columns of the ladder and the elevators
    static final int LOW = 172, LADDER = 104, ELEVATOR = 488;

    Game game;
    Fighter hero;

    @BeforeClass
    public static void startMidlet() throws Exception {
        startToTitle();
    }

    @After
    public void backToTitle() {
        if (scene() instanceof Game) {
            press(SOFT);
            select(1);
        }
        waitFor(() -> pixel(88, 110) == TITLE, 10000);
    }

    // Menu "continue" (0) or "start" (1).
    Game begin(int option) {
        confirm();
        select(option);
        waitFor(() -> scene() instanceof Game, 5000);
        game = (Game) scene();
        hero = game.player;
        return game;
    }

    static void hold(int key) {
        ((MainCanvas) get(MainCanvas.class, "canvas")).keyPressed(key);
    }

    static void release(int key) {
        ((MainCanvas) get(MainCanvas.class, "canvas")).keyReleased(key);
    }

    // Stands an actor on the lower floor at x, and takes every other enemy off but the leader.
    <T extends Actor> T only(T actor, int x) {
        synchronized (game) {
            for (Actor a : game.enemies) a.active = a == actor;
            for (Actor a : game.zombies) a.active = a == actor;
            for (Vampire v : game.vampires) v.active &= v == actor || v.kind == 2;
            actor.active = true;
            actor.x = x;
            actor.y = LOW;
        }
        return actor;
    }

    // A thug that stays where it is put.
    Enemy passive(Enemy thug, int x) {
        only(thug, x);
        synchronized (game) {
            thug.spawn(x, LOW + 20, 1, false);
        }
        return thug;
    }

    Vampire vampire(int kind) {
        for (Vampire v : game.vampires) if (v.kind == kind) return v;
        throw new AssertionError();
    }
}
