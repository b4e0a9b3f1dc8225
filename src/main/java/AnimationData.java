/**
 * The animation table of a sprite sheet: for each group and row, the frames' block ids and their
 * x and y offsets.
 */
class AnimationData {
	public int[][][] frameIds;
	public int[][][] offsetX;
	public int[][][] offsetY;

	AnimationData() {
	}

	// Reads the table that starts at the third byte of name.spt.
	AnimationData(String name) throws Exception {
		if (!name.startsWith("/")) name = "/" + name;
		ResourceReader in = new ResourceReader(name + ".spt");
		in.skipBytes(2);
		int groups = in.readByte();
		int rows = in.readByte();
		frameIds = new int[groups][rows][];
		offsetX = new int[groups][rows][];
		offsetY = new int[groups][rows][];
		for (int i = 0; i < groups; i++) {
			for (int j = 0; j < rows; j++) {
				int frames = in.readByte();
				frameIds[i][j] = new int[frames];
				offsetX[i][j] = new int[frames];
				offsetY[i][j] = new int[frames];
				for (int k = 0; k < frames; k++) {
					frameIds[i][j][k] = in.readByte();
					// offsets are signed bytes
					offsetX[i][j][k] = (byte) in.readByte();
					offsetY[i][j][k] = (byte) in.readByte();
				}
			}
		}
		in.close();
	}
}
