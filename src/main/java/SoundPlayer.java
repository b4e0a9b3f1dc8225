/*
 * Plays one sound at a time through the MIDP media API. Each play() stops and closes the current
 * player, then streams the named clip, either from a byte array cached under that name or straight
 * from the resource. Names ending in .ws play as WAV and all others as MIDI.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {

private static boolean enabled = true;
private static Player player = null;

private static String[] names = new String[32];
private static byte[][] clips = new byte[32][];

public static final DataInputStream openStream(String name) {
	return new DataInputStream( SevenDays.app.getClass().getResourceAsStream("/" + name) );
}

public static final void setEnabled(boolean enabled) {
	SoundPlayer.enabled = enabled;
}

public static final void play( String name, boolean loop ) { if (!enabled) return;

	stop();

// Linear search of the name table; an empty slot is null and never equals the name.
int idx = -1; for (int i=0; i<names.length; i++) if (name.equals(names[i])) { idx=i; break; }

if (idx>=0) playStream(name,new ByteArrayInputStream(clips[idx]),loop); else
playStream(name,openStream(name),loop);

}

private static void playStream(String name, InputStream st, boolean loop) {
try {
	player = Manager.createPlayer( st, (name.toLowerCase().endsWith(".ws") ? "audio/x-wav": "audio/midi") );

	// initialize the musicPlayer's attributes
	if (loop) player.setLoopCount(-1);
	// A loop count of -1 repeats without end; realize and prefetch acquire resources before start
	// begins playback.
	player.realize();
	player.prefetch();
	player.start();

} catch (Exception e) {}
}

public static final void stop() {
// Stopping, deallocating and closing releases the device, and clearing player makes a second stop
// do nothing.
try {
	if (player != null) {
		player.stop();
		player.deallocate();
		player.close();
		player = null;
	}
} catch (Exception ignore) {}
}

}
