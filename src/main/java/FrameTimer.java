/**
 * Measures the time since the last reset, in ms.
 */
public final class FrameTimer {
    private long start = System.currentTimeMillis();

    public final void reset() {
        start = System.currentTimeMillis();
    }

    public final long elapsed() {
        return System.currentTimeMillis() - start;
    }

    // Sleeps until ms have passed since the last reset.
    public final void waitUntil(long ms) {
        long left = ms - elapsed();
        if (left > 0) try { Thread.sleep(left); } catch (InterruptedException e) {}
    }
}
