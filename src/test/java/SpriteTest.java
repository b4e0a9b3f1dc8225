/*
 * Checks sprite data as SpriteSheet and AnimationData load it, and Actor's tile queries on the
 * default track. The MIDlet is started once before any test, and both tests share one static Game
 * whose level is initialized at that point.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sprite data as the actors load it, and the tile checks of Actor on the default track.
 */
public class SpriteTest extends Emulator {
    static Game world = new Game();

    @BeforeClass
    public static void load() throws Exception {
        start();
        world.level = new Track();
        world.level.initDefault();
    }

    @Test
    public void sheetAndAnimationTableLoadFromSpt() throws Exception {
        SpriteSheet sheet = new SpriteSheet("cHumanT0");
        // Frame x starts and heights are read per frame, and the whole sheet is 70 by 40.
        assertArrayEquals(new int[] {0, 16, 32, 52}, sheet.frameX);
        assertArrayEquals(new int[] {20, 14, 10, 20}, sheet.frameHeight);
        assertEquals(70, sheet.width);
        assertEquals(40, sheet.height);

        // AnimationData takes a path with a leading slash, while SpriteSheet takes the bare name.
        AnimationData table = new AnimationData("/cHumanT0");
        assertEquals(17, table.frameIds[0].length);
        assertEquals(4, table.frameIds[0][1].length);
        assertArrayEquals(new int[] {-2, -4, -3}, table.offsetX[0][14]);
        // Only y offsets 1 and 2 of entry 16 are compared.
        assertArrayEquals(new int[] {14, 18}, new int[] {table.offsetY[0][16][1], table.offsetY[0][16][2]});
    }

    @Test
    public void actorChecksWallsGroundCeilingAndEdges() throws Exception {
        Fighter hero = new Fighter(world, 0, 8);
        // The hero is made world.player before any tile checks run on this world.
        world.player = hero;
        assertTrue(hero.canMoveTo(40, 172));
        assertFalse(hero.canMoveTo(8, 172));
        assertTrue(hero.isSupported(40, 172));
        assertFalse(hero.isSupported(40, 150));
        assertTrue(hero.isBlocked(240, 172));
        assertFalse(hero.isBlocked(40, 172));
        assertTrue(hero.canMoveTo(240, 172));
        // The same spot at (240, 172) is blocked, yet the hero may move there while an Enemy may
        // not.
        assertFalse(new Enemy(world).canMoveTo(240, 172));
        assertTrue(hero.insideStage(639, 0));
        assertFalse(hero.insideStage(640, 100));
        // The stage spans x 0 to 639, so x 640 and x -1 both fall outside.
        assertFalse(hero.insideStage(-1, 100));
        // A query left of the stage returns tile 1.
        assertEquals(1, world.level.tileAt(-1, 100));
        assertEquals(160, world.level.floorY(172));
        // Worked values on the default track: floorY(172) is 160 and safeX(97) is 104.
        assertEquals(104, world.level.safeX(97));
    }
}
