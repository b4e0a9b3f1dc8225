/*
 * A bullet is reused rather than created for each shot. start() places it with a phase and a
 * direction. Each update() moves it sideways until the tile ahead reads 1. finish() then switches
 * it to state 1, and the next update() deactivates it. paint() draws the current animation frame
 * centred on the bullet's position, and the sprite sheet and animation data are loaded once and
 * shared by every instance.
 */
import javax.microedition.lcdui.Graphics;

public final class BulletSprite extends Actor {
    public final static int[] DELAYS = {75,150,100,200,10};

    private static SpriteSheet sheet;
    private static AnimationData animations;

    private int speed;
    private int stepY;

    /**
     * Both resources are static, so only the first construction reads the files and later bullets
     * reuse them.
     */
    public BulletSprite(Game game) throws Exception {
        if (sheet == null) {
            sheet = new SpriteSheet("/" + "wBullets");
        }
        if (animations == null) {
            animations = new AnimationData("/" + "wBullets");
        }
        active=false;
        world = game;
    }

    public final void start(int phase, int x, int y) {
        active = true;
        this.phase = phase;
        this.x = x;
        this.y = y;
        state = 0; animRow = 0;
        frameIndex = 0;
        // take the player's facing:
        if (this.phase != 4)
            facing = world.player.facing;
        // phase 4 is fired towards the side the player is on
        else
            facing = (world.player.x < this.x)? 1:0;
        // Phases 0 to 4 all move 10 pixels per update with no vertical step; any other phase keeps
        // the values from the previous shot.
        switch (this.phase) {
            case 0: speed = 10; stepY = 00; break;
            case 1: speed = 10; stepY = 00; break;
            case 2: speed = 10; stepY = 00; break;
            case 3: speed = 10; stepY = 00; break;
            case 4: speed = 10; stepY = 00; break;
        }
    }

    public final void finish() {
        state = 1; animRow = 1;
    }

    public final void update() { if (!active)return;

        // The next position is tested before moving, so a wall stops the bullet at its current
        // spot; facing 1 at x=100 tests x=90.
        if (state == 0) // bullet flying
            // check if it collided with something ahead:
            if (world.level.tileAt((facing == 1)? x-speed : x+speed,y+stepY)==1) this.finish();
            else { x = (facing == 1)? x-speed : x+speed;
                y = y + stepY; }
        else active = false;
    }

    public final void paint(Graphics g) { if (!active)return;

        int img;
        img = this.animations.frameIds[this.phase][this.animRow][this.frameIndex];

        // Facing 1 reads the frame from the right half of the sheet, offset by half the sheet
        // width, and the destination is shifted so the frame is centred on x,y.
        this.drawClipped(g, this.sheet.image,
                x - this.sheet.frameWidth[img]/2,
                y - this.sheet.frameHeight[img]/2,
                this.sheet.frameX[img] + ((this.facing == 1)? this.sheet.width/2 : 0),
                this.sheet.frameY[img],
                this.sheet.frameWidth[img], this.sheet.frameHeight[img]);
    }

}
