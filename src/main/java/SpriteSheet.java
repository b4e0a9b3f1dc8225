import javax.microedition.lcdui.Image;

/**
 * A sprite sheet: the image and the source rectangle of every frame block. Mirrored frames sit in
 * the lower half of the image.
 */
class SpriteSheet {
	public Image image;
	public int width;
	public int height;
	public int[] frameX;
	public int[] frameY;
	public int[] frameWidth;
	public int[] frameHeight;

	SpriteSheet() {
	}

	// Reads the blocks from name.spt and the image from name.spi.
	SpriteSheet(String name) throws Exception {
		if (!name.startsWith("/")) name = "/" + name;
		ResourceReader in = new ResourceReader(name + ".spt");
		// The animation table before the blocks is AnimationData's.
		in.readBytes(new byte[in.readByte() + 1]);
		int blocks = in.readByte();
		frameX = new int[blocks];
		frameY = new int[blocks];
		frameWidth = new int[blocks];
		frameHeight = new int[blocks];
		for (int c = 0; c < blocks; c++) {
			frameX[c] = in.readByte();
			frameY[c] = in.readByte();
			frameWidth[c] = in.readByte();
			frameHeight[c] = in.readByte();
		}
		in.close();
		image = Image.createImage(name + ".spi");
		width = image.getWidth();
		height = image.getHeight();
	}
}
