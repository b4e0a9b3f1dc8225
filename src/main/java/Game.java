import javax.microedition.lcdui.Graphics;

/**
 * The game scene and the world its actors live in: one day on a track, played until the hero is
 * killed, the day is cleared or the player leaves from the pause menu.
 */
public final class Game extends Scene {
    // Fill colours of empty, solid, elevator and ladder tiles.
    private static final int[] TILE_COLORS = {0x101020, 0x707070, 0x3050A0, 0x806030};

    public Fighter player;
    public Track level;
    public int viewWidth;
    public int viewHeight;
    public int cameraX;
    public int cameraY;
    public ZombieSprite[] zombies;
    public int zombieCount;
    // the thugs
    public Enemy[] enemies;
    public int enemyCount;
    // the vampires and bats, with free places for the bats they summon
    public Vampire[] vampires;
    public int vampireCount;
    private BulletSprite[] bullets;

    // the character played and the health each of the three has left
    private int character;
    private int[] health;
    private boolean paused;

    public final void play(Track track) throws Exception {
        level = track;
        viewWidth = MainCanvas.screenWidth;
        viewHeight = MainCanvas.screenHeight;
        health = track.health;
        String spawns = track.spawns;

        // The thugs take their body sheet from the hero, so he comes first.
        player = new Fighter(this, 0, track.weapon[0]);
        int p = spawns.indexOf('P');
        player.spawn(0, track.spawnX[p], track.spawnY[p], 0, track.weapon[0], track.stakes[0], health[0]);

        enemies = new Enemy[count(spawns, "T")];
        zombies = new ZombieSprite[count(spawns, "Z")];
        vampires = new Vampire[count(spawns, "BVM") + 4];
        bullets = new BulletSprite[8];
        for (int i = 0; i < spawns.length(); i++) {
            int x = track.spawnX[i];
            int y = track.spawnY[i];
            int facing = (player.x < x) ? 1 : 0;
            switch (spawns.charAt(i)) {
                case 'T':
                    enemies[enemyCount] = new Enemy(this);
                    enemies[enemyCount++].spawn(x, y, facing, true);
                    break;
                case 'Z':
                    zombies[zombieCount] = new ZombieSprite(this);
                    zombies[zombieCount++].spawn(x, y, 0, true);
                    break;
                case 'B': case 'V': case 'M':
                    vampires[vampireCount] = new Vampire(this);
                    vampires[vampireCount++].spawn(x, y, facing, true, "BVM".indexOf(spawns.charAt(i)));
                    break;
            }
        }
        while (vampireCount < vampires.length) vampires[vampireCount++] = new Vampire(this);
        for (int i = 0; i < bullets.length; i++) bullets[i] = new BulletSprite(this);
        moveCamera();

        activate();
        FrameTimer timer = new FrameTimer();
        int message = 0;
        while (message == 0) {
            timer.reset();
            if (paused) {
                paused = false;
                // "continue" or "leave"
                if (new MenuScreen(2, 23, true).run(2) == 1) return;
                activate();
            }
            synchronized (this) {
                tick();
            }
            serviceKeys();
            if (!player.active) message = 35;
            else if (cleared()) message = 64;
            timer.waitUntil(100L);
        }
        new MenuScreen(null, TextRenderer.getMessage(message), 0, false).run(1);
    }

    public final void dispose() {
        deactivate();
        if (enemyCount > 0) enemies[0].unloadAssets();
        vampires[0].releaseSprites();
        player = null;
        level = null;
        enemies = null;
        zombies = null;
        vampires = null;
        bullets = null;
    }

    // Starts a bullet of the given kind.
    public final void spawnEffect(int kind, int x, int y) {
        for (int i = 0; i < bullets.length; i++) {
            if (!bullets[i].active) {
                bullets[i].start(kind, x, y);
                return;
            }
        }
    }

    // A vampire's summon: a bat at its side, flying toward the hero.
    public final void spawnMinion(int x, int y) {
        for (int i = 0; i < vampireCount; i++) {
            if (!vampires[i].active) {
                vampires[i].spawn(x, y + vampires[i].radius, (player.x < x) ? 1 : 0, true, 0);
                return;
            }
        }
    }

    private static int count(String spawns, String letters) {
        int n = 0;
        for (int i = 0; i < spawns.length(); i++) if (letters.indexOf(spawns.charAt(i)) >= 0) n++;
        return n;
    }

    // The day is over when no thug, zombie or vampire is left; bats don't count.
    private boolean cleared() {
        for (int i = 0; i < enemyCount; i++) if (enemies[i].active) return false;
        for (int i = 0; i < zombieCount; i++) if (zombies[i].active) return false;
        for (int i = 0; i < vampireCount; i++) if (vampires[i].active && vampires[i].kind != 0) return false;
        return true;
    }

    private void tick() {
        player.update();
        for (int i = 0; i < enemyCount; i++) enemies[i].update();
        for (int i = 0; i < zombieCount; i++) zombies[i].update();
        for (int i = 0; i < vampireCount; i++) vampires[i].update();
        for (int i = 0; i < bullets.length; i++) bullets[i].update();

        // the hero's blows land on the frame before the last
        if (player.lastFrame) {
            if (player.state == 6 || player.state == 12) strike(player.state == 12);
            // a stake finishes a downed zombie or a lying vampire
            if (player.state == 8) {
                for (int i = 0; i < zombieCount; i++)
                    if (zombies[i].active && zombies[i].state == 8 && near(zombies[i], player.radius * 2)) zombies[i].startDying();
                for (int i = 0; i < vampireCount; i++)
                    if (vampires[i].active && vampires[i].state == 17 && near(vampires[i], player.radius * 2)) vampires[i].rise();
            }
        }

        for (int b = 0; b < bullets.length; b++) {
            if (bullets[b].active && bullets[b].state == 0) shoot(bullets[b]);
        }

        for (int i = 0; i < enemyCount; i++) {
            Enemy e = enemies[i];
            if (e.active && (e.state == 2 || e.state == 3) && e.lastFrame && near(e, e.radius * 2)) player.takeHit(e.facing);
        }
        for (int i = 0; i < zombieCount; i++) {
            ZombieSprite z = zombies[i];
            if (!z.active) continue;
            if (z.state == 5 && z.lastFrame && near(z, z.radius * 2)) player.takeHit(z.facing);
            // a chasing zombie grabs the hero
            if (z.state == 1 && near(z, player.radius) && player.state < 10) {
                z.startLunge();
                player.startDying();
            }
        }
        for (int i = 0; i < vampireCount; i++) {
            Vampire v = vampires[i];
            if (!v.active || !near(v, player.radius)) continue;
            // a vampire rushing in holds the hero
            if (v.kind != 0 && v.state == 4 && player.state < 10) {
                v.castSpell();
                player.startDying();
            }
            if (v.state == 12) player.takeHit(v.facing);
            // a bat misses a hero who crouches, slides or is in the air
            if (v.state == 14 && (player.state < 2 || player.state > 5)) player.takeHit(v.facing);
        }
        moveCamera();
    }

    // Stick, hammer or punch on what stands in front of the hero.
    private void strike(boolean punch) {
        int damage = punch ? 10 : (player.weapon == 1 ? 50 : 25);
        for (int i = 0; i < enemyCount; i++) {
            if (enemies[i].active && enemies[i].state < 5 && inFront(enemies[i])) enemies[i].takeDamage(punch, damage);
        }
        for (int i = 0; i < zombieCount; i++) {
            if (zombies[i].active && standing(zombies[i]) && inFront(zombies[i])) zombies[i].takeHit(punch, damage);
        }
        for (int i = 0; i < vampireCount; i++) {
            if (vampires[i].active && inFront(vampires[i])) hit(vampires[i], punch, damage);
        }
    }

    // A flying bullet damages the first enemy it meets and stops.
    private void shoot(BulletSprite b) {
        for (int i = 0; i < enemyCount; i++) {
            if (enemies[i].active && enemies[i].state < 5 && meets(b, enemies[i])) {
                enemies[i].takeDamage(true, 25);
                b.finish();
                return;
            }
        }
        for (int i = 0; i < zombieCount; i++) {
            if (zombies[i].active && standing(zombies[i]) && meets(b, zombies[i])) {
                zombies[i].takeHit(true, 25);
                b.finish();
                return;
            }
        }
        for (int i = 0; i < vampireCount; i++) {
            if (vampires[i].active && meets(b, vampires[i]) && hit(vampires[i], true, 25)) {
                b.finish();
                return;
            }
        }
    }

    // A flying bat is knocked down; a vampire on its feet takes the damage.
    private boolean hit(Vampire v, boolean noRecoil, int damage) {
        if (v.state == 14 && v.kind == 0) v.knockDown();
        else if (v.state == 0 || v.state > 1 && v.state < 9 || v.state == 13 || v.state == 15) v.takeDamage(noRecoil, damage);
        else return false;
        return true;
    }

    // a zombie on its feet, not lying, staked or vanishing
    private static boolean standing(ZombieSprite z) {
        return z.state < 3 || z.state == 5 || z.state == 7;
    }

    private boolean meets(BulletSprite b, Actor a) {
        return Math.abs(b.x - a.x) < a.radius && Math.abs(b.y - a.y) < a.radius;
    }

    private boolean near(Actor a, int reach) {
        return Math.abs(a.x - player.x) < reach && Math.abs(a.y - player.y) < player.radius;
    }

    // Within reach on the side the hero faces, or at close quarters on either side.
    private boolean inFront(Actor a) {
        return near(a, player.radius) || near(a, player.radius * 2) && (a.x < player.x) == (player.facing == 1);
    }

    private void moveCamera() {
        cameraX = Math.max(0, Math.min(level.width - viewWidth, player.x - viewWidth / 2));
        cameraY = Math.max(0, Math.min(level.height - viewHeight, player.y - viewHeight / 2));
    }

    protected final synchronized void paint(Graphics g, boolean firstFrame) {
        g.setClip(0, 0, viewWidth, viewHeight);
        g.setColor(0);
        g.fillRect(0, 0, viewWidth, viewHeight);
        for (int y = cameraY / Track.TILE * Track.TILE; y < cameraY + viewHeight && y < level.height; y += Track.TILE) {
            for (int x = cameraX / Track.TILE * Track.TILE; x < cameraX + viewWidth && x < level.width; x += Track.TILE) {
                g.setColor(TILE_COLORS[level.tileAt(x, y)]);
                g.fillRect(x - cameraX, y - cameraY, Track.TILE, Track.TILE);
            }
        }
        for (int i = 0; i < enemyCount; i++) enemies[i].render(g);
        for (int i = 0; i < zombieCount; i++) zombies[i].paint(g);
        for (int i = 0; i < vampireCount; i++) vampires[i].draw(g);
        player.render(g);
        for (int i = 0; i < bullets.length; i++) bullets[i].paint(g);
    }

    protected final synchronized void keyPressed(int key) {
        switch (key) {
            case 2: player.startWalk(1); break;
            case 5: player.startWalk(0); break;
            case 1: up(); break;
            case 6: player.dropFaster(); break;
            case 8: player.attack(); break;
            case 65281: player.jump(1); break;
            case 65282: player.jump(0); break;
            case 65283: player.dash(1); break;
            case 65284: player.dash(0); break;
            case 65286: changeCharacter(); break;
            case 65280: paused = true; break;
        }
    }

    // Letting go of a direction ends walking, crouching and climbing.
    protected final synchronized void keyReleased(int key) {
        if ((key == 1 || key == 2 || key == 5 || key == 6)
                && (player.state == 1 || player.state == 4 || player.state == 9)) player.reset();
    }

    // On an elevator the hero rides to the elevator above it, from the top one to the lowest;
    // elsewhere he climbs a ladder or jumps.
    private void up() {
        int row = level.floorY(player.y);
        if (level.tileAt(player.x, player.y) != 2 || player.state > 1) {
            player.climb();
            return;
        }
        int target = row - Track.TILE;
        while (target >= 0 && level.tileAt(player.x, target) != 2) target -= Track.TILE;
        if (target < 0) {
            target = level.height - Track.TILE;
            while (level.tileAt(player.x, target) != 2) target -= Track.TILE;
        }
        player.teleport(level.safeX(player.x), target + player.y + player.radius - row);
    }

    // The next character still alive takes over, with his health, weapon and stakes.
    private void changeCharacter() {
        if (player.state >= 14) return;
        health[character] = player.health;
        for (int i = 1; i < 3; i++) {
            int next = (character + i) % 3;
            if (health[next] > 0) {
                character = next;
                player.changeBody(next, health[next]);
                player.weapon = level.weapon[next];
                player.blocking = level.stakes[next];
                return;
            }
        }
    }
}
