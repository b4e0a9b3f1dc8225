/*
 * Drives whole days with keys and checks the game objects that the running loop changes. Each test
 * starts a day with begin and a track index, then mixes key input (press, hold, release) with
 * direct field writes, and waits for results with waitFor under a time limit rather than counting
 * frames. Field writes are made while holding the game's monitor, because they come from the test
 * thread while the day is running. The only and passive helpers set up one chosen actor at a given
 * x, and scene and pixel read what is on screen.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Days on the default track unless said.
 */
public class GameTest extends Day {

    @Test
    public void continueAndStartPlayTheirTracksThenTheTitleAndThemeReturn() {
        // The two starts differ. Track 0 puts the hero at x 40 with weapon 0, and track 1 puts him
        // at x 584 with weapon 1.
        begin(0);
        assertEquals(40, hero.x);
        assertEquals(LOW, hero.y);
        assertEquals(0, hero.weapon);
        backToTitle();
        // A non-null player field on SoundPlayer is how these tests tell that the theme is playing
        // again.
        assertNotNull(get(SoundPlayer.class, "player"));
        begin(1);
        assertEquals(584, hero.x);
        assertEquals(1, hero.weapon);
    }

    @Test
    public void heroWalksClimbsHoldsAndRidesTheElevator() throws Exception {
        begin(0);
        hold(RIGHT);
        // Walking is judged by position, and 2000 ms is only a ceiling, so step size and frame
        // rate are left to the loop.
        waitFor(() -> hero.x >= 70, 2000);
        release(RIGHT);
        waitFor(() -> hero.state == 0, 1000);

        synchronized (game) { hero.x = LADDER; }
        hold(UP);
        waitFor(() -> hero.state == 9 && hero.y < LOW - 40, 3000);
        release(UP);
        // Holding is checked by sampling y after UP is released: 300 ms later it must not have
        // changed.
        int y = hero.y;
        Thread.sleep(300);
        assertEquals(y, hero.y);

        synchronized (game) {
            hero.x = ELEVATOR;
            hero.y = LOW;
            // The hero is reset after the move so that the ride starts from a reset hero rather
            // than from the climb.
            hero.reset();
        }
        press(UP);
        waitFor(() -> hero.state == 10, 1000);
        // One ride ends at LOW - 96 with facing 1, and a second UP brings the hero back down to
        // LOW.
        waitFor(() -> hero.state == 0, 3000);
        assertEquals(LOW - 96, hero.y);
        assertEquals(1, hero.facing);
        press(UP);
        waitFor(() -> hero.y == LOW && hero.state == 0, 3000);
    }

    @Test
    public void stickBlowPushesAThugAndAPunchDoesNot() {
        begin(0);
        // With the thug at x 70, a stick blow with starting weapon 0 leaves it at health 75 in
        // state 4. It then slides to x 84, which is 14 pixels on.
        Enemy thug = passive(game.enemies[0], 70);
        press(FIRE);
        waitFor(() -> thug.health == 75, 2000);
        assertEquals(4, thug.state);
        waitFor(() -> thug.x == 84, 1000);

        waitFor(() -> hero.state == 0, 2000);
        // Placed 10 pixels from wherever the hero stopped, the same FIRE gives hero state 12. The
        // thug ends at health 90 and its x does not change.
        passive(thug, hero.x + 10);
        press(FIRE);
        waitFor(() -> thug.health == 90, 2000);
        assertEquals(12, hero.state);
        assertEquals(hero.x + 10, thug.x);
    }

    @Test
    public void characterChangeBlinksThenTakesNextLivingCharacter() {
        begin(0);
        // Zeroing character 1's health on the level is what the change has to skip over.
        game.level.health[1] = 0;
        press(Canvas.KEY_NUM0);
        assertTrue(hero.pendingChange);
        waitFor(() -> hero.phase == 2, 2000);
        assertEquals(6, hero.weapon);
        assertTrue(hero.blocking);
        press(Canvas.KEY_NUM0);
        waitFor(() -> hero.phase == 0, 2000);
        assertEquals(0, hero.weapon);
    }

    @Test
    public void bulletsStopAtWallsBothWaysAndHitEnemies() {
        begin(0);
        Enemy thug = only(game.enemies[0], 400);
        synchronized (game) {
            hero.weapon = 3;
            hero.facing = 1;
        }
        press(FIRE);
        // The bullet pool is a private array read through get. Slots 0 and 1 are both checked
        // later, because the second shot may use either one.
        BulletSprite[] bullets = (BulletSprite[]) get(game, "bullets");
        waitFor(() -> bullets[0].active, 1000);
        assertEquals(1, bullets[0].facing);
        waitFor(() -> bullets[0].state == 1, 1000);
        // Facing 1 shoots toward lower x, so the bullet must stop in state 1 at x 16 or more
        // rather than running to the edge.
        assertTrue(bullets[0].x >= 16);

        synchronized (game) {
            hero.facing = 0;
            thug.x = 100;
        }
        press(FIRE);
        waitFor(() -> thug.health < 100, 2000);
        // The bullet that hit the thug at x 100 must be short of x 110.
        assertTrue(bullets[0].x < 110 || bullets[1].x < 110);
        synchronized (game) {
            thug.active = false;
            hero.x = 580;
        }
        press(FIRE);
        // At x 580 and facing 0, the shot must stop before x 624.
        waitFor(() -> bullets[0].state == 1 && bullets[0].x < 624, 2000);
    }

    @Test
    public void thugChasesAttacksRecoilsDiesAndBlinksOut() {
        begin(0);
        Enemy thug = only(game.enemies[0], 110);
        // The hero starts at 40 health, so dropping below 40 shows that the thug walked up from x
        // 110 and struck.
        waitFor(() -> hero.health < 40, 8000);
        waitFor(() -> hero.state == 0, 2000);
        // passive returns the enemy it set up, so its health can be cut to 20 in the same
        // statement.
        passive(thug, hero.x + 30).health = 20;
        press(FIRE);
        waitFor(() -> thug.state == 5, 2000);
        waitFor(() -> thug.state == 6, 2000);
        waitFor(() -> !thug.active, 3000);
    }

    @Test
    public void zombieGrabsIsBrokenFreeKnockedDownAndGetsUpAttacking() {
        begin(0);
        ZombieSprite zombie = only(game.zombies[0], 100);
        int x = hero.x + 2 * zombie.radius;
        int[] seen = new int[2];
        // spawn and the first update run under one lock, and state and x are copied out there too,
        // so the loop cannot move the zombie before they are read.
        synchronized (game) {
            zombie.spawn(x, LOW + zombie.radius, 0, true);
            zombie.update();
            seen[0] = zombie.state;
            seen[1] = zombie.x;
        }
        // the chase starts where the zombie stands
        assertArrayEquals(new int[] {1, x}, seen);
        // Zombie state 7 paired with hero state 14 is the hold that FIRE has to break.
        waitFor(() -> zombie.state == 7 && hero.state == 14, 2000);
        press(FIRE);
        waitFor(() -> zombie.state == 2, 2000);
        assertNotEquals(14, hero.state);

        waitFor(() -> hero.state == 0, 2000);
        synchronized (game) {
            zombie.health = 5;
            zombie.x = hero.x + 30;
            zombie.startWalk(1);
        }
        press(FIRE);
        waitFor(() -> zombie.state == 8, 3000);
        waitFor(() -> zombie.state == 5, 5000);
    }

    @Test
    public void vampireHoldsHeroSummonsABatAndTheLeaderTakesHalf() {
        begin(0);
        Vampire vampire = only(vampire(1), 60);
        waitFor(() -> vampire.state == 6 && hero.state == 14, 4000);
        press(FIRE);
        waitFor(() -> vampire.state == 8, 2000);

        waitFor(() -> hero.state == 0, 2000);
        Vampire leader = only(vampire(2), 0);
        synchronized (game) {
            leader.spawn(hero.x + 30, LOW + 20, 1, false, 2);
        }
        press(FIRE);
        // One blow takes the leader to health 488.
        waitFor(() -> leader.health == 488, 2000);
        synchronized (game) {
            leader.state = 3;
            leader.step = 0;
        }
        waitFor(() -> {
            // The summoned bat is found by kind 0, active, state 14 and y at LOW, in any slot of
            // the pool.
            for (Vampire v : game.vampires) if (v.active && v.kind == 0 && v.state == 14 && v.y == LOW) return true;
            return false;
        }, 2000);

        int rise;
        synchronized (game) {
            leader.state = 1;
            leader.step = 0;
            leader.speedY = 4;
            rise = leader.y;
            leader.update();
            // rise is y before minus y after, so with speedY 4 a single update must lower y by
            // exactly 4.
            rise -= leader.y;
        }
        assertEquals(4, rise);
    }

    @Test
    public void pauseStopsTheDayUntilContinue() throws Exception {
        begin(0);
        press(SOFT);
        waitFor(() -> scene() instanceof MenuScreen, 1000);
        MenuScreen pause = (MenuScreen) scene();
        assertEquals("continue", ((String[]) get(pause, "lines"))[0]);
        assertEquals("leave", ((String[]) get(pause, "lines"))[1]);
        Vampire bat = vampire(0);
        int x = bat.x;
        Thread.sleep(500);
        // While paused, the bat's x must stay the same for 500 ms. After continue, any change in x
        // shows the day is running again.
        assertEquals(x, bat.x);
        select(0);
        waitFor(() -> scene() == game && bat.x != x, 2000);
    }

    @Test
    public void killedAndFinishedDaysEndWithTheirMessages() {
        begin(0);
        synchronized (game) {
            hero.health = 0;
            // Health is set to 0 before the hit, so this one hit kills the hero and leads to state
            // 15 with a running timer.
            hero.takeHit(0);
        }
        waitFor(() -> hero.state == 15, 1000);
        assertTrue(hero.timer > 0);
        waitFor(() -> scene() instanceof MenuScreen, 8000);
        assertEquals(TextRenderer.getMessage(35), get(scene(), "title"));
        confirm();
        // A pixel equal to TITLE at (88, 110) is how these tests recognize the title screen.
        waitFor(() -> pixel(88, 110) == TITLE, 5000);

        begin(1);
        synchronized (game) {
            for (Actor a : game.enemies) a.active = false;
            for (Actor a : game.zombies) a.active = false;
            // &= leaves only kind 0 vampires active, so every other actor is gone and the day must
            // end with message 64.
            for (Vampire v : game.vampires) v.active &= v.kind == 0;
        }
        waitFor(() -> scene() instanceof MenuScreen, 2000);
        assertEquals(TextRenderer.getMessage(64), get(scene(), "title"));
        confirm();
    }
}
