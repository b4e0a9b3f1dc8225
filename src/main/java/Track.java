import java.io.ByteArrayOutputStream;

/**
 * The level: a map of square tiles and the day's spawns, read from a text file. Its first line
 * gives health, weapon and stakes (0 or 1) of each of the three characters; every further line is
 * a row of tiles: '#' solid, 'E' elevator, 'H' ladder, anything else empty. A spawn letter stands
 * in the cell above the ground it spawns on: 'P' the hero, 'T' a thug, 'Z' a zombie, 'B' a bat,
 * 'V' a vampire, 'M' their leader.
 */
public final class Track {
    public static final int TILE = 16;

    // size in pixels
    public int width;
    public int height;

    public int[] health = new int[3];
    public int[] weapon = new int[3];
    public boolean[] stakes = new boolean[3];

    // spawn letters and their feet positions
    public String spawns;
    public int[] spawnX;
    public int[] spawnY;

    private int columns;
    private byte[] tiles;

    public final void initDefault() throws Exception {
        load("/default.trk");
    }

    public final void initAlternate() throws Exception {
        load("/alternate.trk");
    }

    public final void release() {
        tiles = null;
        spawnX = spawnY = null;
    }

    // Outside the map everything is solid.
    public final int tileAt(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) return 1;
        return tiles[(y / TILE) * columns + x / TILE];
    }

    // top of the tile row that holds y
    public final int floorY(int y) {
        return y / TILE * TILE;
    }

    // centre of the tile column that holds x
    public final int safeX(int x) {
        return x / TILE * TILE + TILE / 2;
    }

    private void load(String name) throws Exception {
        ResourceReader in = new ResourceReader(name);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        for (int n; (n = in.readBytes(buffer)) > 0; ) data.write(buffer, 0, n);
        in.close();
        String text = new String(data.toByteArray());

        int pos = 0;
        for (int c = 0; c < 9; c++) {
            while (text.charAt(pos) == ' ') pos++;
            int value = 0;
            while (Character.isDigit(text.charAt(pos))) value = value * 10 + text.charAt(pos++) - '0';
            if (c % 3 == 0) health[c / 3] = value;
            else if (c % 3 == 1) weapon[c / 3] = value;
            else stakes[c / 3] = value != 0;
        }
        pos = text.indexOf('\n', pos) + 1;

        columns = text.indexOf('\n', pos) - pos;
        int rows = (text.length() - pos) / (columns + 1);
        width = columns * TILE;
        height = rows * TILE;
        tiles = new byte[columns * rows];
        StringBuffer letters = new StringBuffer();
        spawnX = new int[tiles.length];
        spawnY = new int[tiles.length];
        for (int i = 0; i < tiles.length; i++) {
            char c = text.charAt(pos + i / columns * (columns + 1) + i % columns);
            tiles[i] = (byte) ("#EH".indexOf(c) + 1);
            if ("PTZBVM".indexOf(c) >= 0) {
                spawnX[letters.length()] = i % columns * TILE + TILE / 2;
                spawnY[letters.length()] = (i / columns + 1) * TILE;
                letters.append(c);
            }
        }
        spawns = letters.toString();
    }
}
