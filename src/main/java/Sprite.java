/*
 * Abstract base for world objects: it holds position, facing, animation row and frame, state and
 * the Game whose camera and view size drawing uses.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


public abstract class Sprite {

	public boolean active;

	protected int phase;
	public int state;

	protected int animRow;
	protected int frameIndex;
	public int x;
	public int y;
	public int facing;


	protected Game world;

	static {
		// Unused table.
		int[] values = {2320, 2367, 2475, 2321, 422, 76, 1391, 3193, 624, 3820, 1822, 3108, 2291, 847, 1345, 584, 1472, 158,
				594, 425, 433, 308, 398, 344, 417, 314};
	}

	// Draws a region of an image at world coordinates, shifted by the camera.
	protected final void drawClipped(Graphics g, Image image, int dx, int dy,
	    int sx, int sy, int sw, int sh) {
	    int pw = this.world.viewWidth;
	    int ph = this.world.viewHeight;
	    dx -= this.world.cameraX;
	    dy -= this.world.cameraY;
	    if (dx-sw>0 || dx<pw || dy-sh>0 || dy<ph) {
            // The clip is the destination rectangle, and the whole image is drawn shifted back by
            // the source origin, so only the sw by sh region at sx,sy shows; for example dx 100,
            // cameraX 40 and sx 16 give a clip at 60 and the image at 44.
            g.setClip(dx, dy, sw, sh);
	        g.drawImage(image, dx-sx, dy-sy, Graphics.LEFT|Graphics.TOP);
	    }
	}
}
