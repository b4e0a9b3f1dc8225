import javax.microedition.lcdui.Graphics;

/**
 * A sprite that moves on the level's tiles. y is radius above the feet; the body layer is drawn
 * below y and the top layer above it.
 */
public abstract class Actor extends Sprite {

	protected int radius;
	protected int health;
	protected int speedX;
	protected int speedY;
	protected int step;
	// Set once the current frame has been drawn; the frame advances only then.
	protected boolean animPlaying;
	// True on the frame before the last one of the current animation.
	protected boolean lastFrame;

	// Not inside a solid tile, at y and just above the feet.
	public boolean canMoveTo(int x, int y) {
		return world.level.tileAt(x, y) != 1 && world.level.tileAt(x, y + radius - 1) != 1;
	}

	// Solid ground at the feet.
	public final boolean isSupported(int x, int y) {
		return world.level.tileAt(x, y + radius) == 1;
	}

	// A low ceiling: solid at head height.
	public final boolean isBlocked(int x, int y) {
		return world.level.tileAt(x, y - radius) == 1;
	}

	public final boolean insideStage(int x, int y) {
		return x >= 0 && y >= 0 && x < world.level.width && y < world.level.height;
	}

	protected final void drawBody(Graphics g, SpriteSheet topSheet, SpriteSheet bodySheet,
			AnimationData topFrames, AnimationData bodyFrames) {
		drawLayer(g, bodySheet, bodyFrames, 0);
		drawLayer(g, topSheet, topFrames, 1);
		animPlaying = true;
	}

	// Facing 1 mirrors the offsets and reads the lower half of the sheet.
	private void drawLayer(Graphics g, SpriteSheet sheet, AnimationData frames, int above) {
		int id = frames.frameIds[0][animRow][frameIndex];
		int w = sheet.frameWidth[id];
		int offX = frames.offsetX[0][animRow][frameIndex];
		drawClipped(g, sheet.image,
				x - w / 2 + (facing == 1 ? -offX : offX),
				y - sheet.frameHeight[id] * above + frames.offsetY[0][animRow][frameIndex],
				sheet.frameX[id], sheet.frameY[id] + (facing == 1 ? sheet.height / 2 : 0),
				w, sheet.frameHeight[id]);
	}
}
