/*
 * Checks single rules of a day. Each test places one actor with only, forces the states it needs
 * under the game's lock, and then reads hero and actor states. Some checks read hero.state
 * straight after press, so they rely on the key having been handled by the time press returns.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The rules of a day.
 */
public class RulesTest extends Day {

    @Test
    public void stakesFinishOnlyADownedZombieOrALyingVampire() {
        begin(0);
        ZombieSprite zombie = only(game.zombies[0], 50);
        press(FIRE);
        // An upright zombie gets a punch, state 12, rather than a stake.
        assertEquals(12, hero.state);
        waitFor(() -> zombie.state == 2, 1000);

        waitFor(() -> hero.state == 0, 2000);
        synchronized (game) {
            zombie.x = 50;
            // startRecover gives the downed state in which FIRE becomes a stake, shown as hero
            // state 8.
            zombie.startRecover();
        }
        press(FIRE);
        assertEquals(8, hero.state);
        waitFor(() -> zombie.state == 4, 2000);
        waitFor(() -> !zombie.active, 3000);

        Vampire vampire = only(vampire(1), 50);
        synchronized (game) {
            hero.reset();
            vampire.facing = 0;
            // lieDown is what lets the stake finish the vampire.
            vampire.lieDown();
        }
        press(FIRE);
        assertEquals(8, hero.state);
        waitFor(() -> vampire.state == 16, 2000);
        waitFor(() -> !vampire.active, 3000);
    }

    @Test
    public void withoutStakesADownedZombieIsOnlyPunched() {
        begin(0);
        press(Canvas.KEY_NUM0);
        // Phase 1 with no blocking is the character this test treats as having no stakes.
        waitFor(() -> hero.phase == 1 && !hero.blocking, 2000);
        ZombieSprite zombie = only(game.zombies[0], 50);
        synchronized (game) { zombie.startRecover(); }
        press(FIRE);
        assertEquals(12, hero.state);
        waitFor(() -> hero.state == 0, 2000);
        assertEquals(8, zombie.state);
    }

    @Test
    public void longFallsCostHealthAndShortOnesDoNot() {
        begin(0);
        only(game.enemies[0], 600);
        press(Canvas.KEY_NUM3);
        // KEY_NUM3 starts state 2, and the hero lands past x 40 still at 40 health.
        assertEquals(2, hero.state);
        waitFor(() -> hero.state == 0, 3000);
        assertTrue(hero.x > 40);
        assertEquals(40, hero.health);

        synchronized (game) {
            hero.x = LADDER;
            hero.y = LOW - 96;
            hero.startRoll(3);
        }
        waitFor(() -> hero.state == 13, 3000);
        assertEquals(LOW, hero.y);
        // A 96-pixel drop from LOW - 96 costs 11 health, 40 down to 29, and ends in state 13.
        assertEquals(29, hero.health);
    }

    @Test
    public void batMissesACrouchingHeroAndHitsAStandingOne() {
        begin(0);
        Vampire bat = only(vampire(0), 100);
        hold(DOWN);
        assertEquals(4, hero.state);
        synchronized (game) { bat.fly(1); }
        waitFor(() -> bat.x < hero.x - 20, 3000);
        // While crouching in state 4, the bat passes beyond hero.x - 20 with health still at 40.
        assertEquals(40, hero.health);

        release(DOWN);
        synchronized (game) {
            bat.x = 100;
            bat.fly(1);
        }
        // A standing hero loses 1 health and goes to state 13.
        waitFor(() -> hero.health == 39 && hero.state == 13, 3000);

        waitFor(() -> hero.state == 0, 2000);
        synchronized (game) {
            hero.weapon = 3;
            hero.facing = 0;
            bat.x = hero.x + 120;
            bat.fly(1);
        }
        press(FIRE);
        // A pistol shot at a bat 120 pixels ahead must put it in state 11.
        waitFor(() -> bat.state == 11, 2000);
    }

    @Test
    public void shotgunAndM16PushTheHeroBackAndThePistolDoesNot() {
        begin(1);
        only(game.enemies[0], 100);
        int x = hero.x;
        synchronized (game) { hero.weapon = 3; }
        press(FIRE);
        waitFor(() -> hero.state == 0, 2000);
        // Weapon 3 fires without moving the hero.
        assertEquals(x, hero.x);
        press(Canvas.KEY_NUM0);
        waitFor(() -> hero.weapon == 4 && !hero.pendingChange, 2000);
        press(FIRE);
        waitFor(() -> hero.state == 0, 2000);
        // Weapon 4 must push the hero back 8 pixels or more, and weapon 5 after it pushes further.
        assertTrue(hero.x <= x - 8);
        int shotgun = hero.x;
        press(Canvas.KEY_NUM0);
        waitFor(() -> hero.weapon == 5 && !hero.pendingChange, 2000);
        press(FIRE);
        waitFor(() -> hero.state == 0, 2000);
        assertTrue(hero.x < shotgun);
    }

    @Test
    public void heroSlidesUnderALowCeilingWhereHeCannotStandJumpOrStrike() {
        begin(0);
        only(game.enemies[0], 600);
        synchronized (game) { hero.x = 200; }
        press(Canvas.KEY_NUM9);
        assertEquals(5, hero.state);
        waitFor(() -> hero.state == 4, 3000);
        // From x 200, KEY_NUM9 slides the hero and he must stop between x 224 and 320, in state 4.
        assertTrue(hero.x > 224 && hero.x < 320);
        press(UP);
        press(FIRE);
        // Under the ceiling, neither UP nor FIRE may leave state 4.
        assertEquals(4, hero.state);
        synchronized (game) { hero.takeHit(0); }
        assertEquals(13, hero.state);
        waitFor(() -> hero.state == 4, 2000);
        hold(RIGHT);
        // A hit gives state 13 and returns to 4, and moving right resumes the slide.
        assertEquals(5, hero.state);
        release(RIGHT);
    }
}
