package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's sounds. load() only reads a file and returns a handle; the Player is built the first time
 * the handle is played, and again after release(). Nothing here throws: a sound that cannot play is logged once
 * and its handle is marked unplayable, so later calls return at once.
 */
public final class SoundManager {

    private static SoundManager instance;

    /** One Sound per handle, in load order. */
    private final Vector sounds = new Vector();

    private SoundManager() {
    }

    public static synchronized SoundManager instance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    /** Reads a sound file and returns its handle. A missing file still gets a handle, which plays nothing. */
    public synchronized int load(String name) {
        Sound sound = new Sound();
        sound.name = name;
        try {
            sound.type = contentType(name);
            sound.data = ResourceLoader.instance().readBytes(name);
            sound.playable = sound.type != null && sound.data != null;
        } catch (Throwable t) {
            System.out.println("cannot load sound " + name + ": " + t);
            sound.playable = false;
        }
        sounds.addElement(sound);
        return sounds.size() - 1;
    }

    /**
     * Plays a sound from its start.
     *
     * @param loop       true to repeat it until stopped
     * @param stopOthers true to stop every other sound first
     */
    public synchronized void play(int handle, boolean loop, boolean stopOthers) {
        if (handle < 0 || handle >= sounds.size()) {
            return;
        }
        Sound sound = (Sound) sounds.elementAt(handle);
        if (!sound.playable) {
            return;
        }
        try {
            if (stopOthers) {
                for (int i = 0; i < sounds.size(); i++) {
                    if (i != handle) {
                        stop((Sound) sounds.elementAt(i));
                    }
                }
            }
            Player player = sound.player;
            if (player == null) {
                player = Manager.createPlayer(new ByteArrayInputStream(sound.data), sound.type);
                if (player == null) {
                    fail(sound, "no player for " + sound.type);
                    return;
                }
                sound.player = player;
                player.realize();
                player.prefetch();
            } else {
                player.stop();
                player.setMediaTime(0);
            }
            player.setLoopCount(loop ? -1 : 1);
            player.start();
        } catch (Throwable t) {
            fail(sound, t.toString());
        }
    }

    /** Stops every sound; the players are kept. */
    public synchronized void stopAll() {
        for (int i = 0; i < sounds.size(); i++) {
            stop((Sound) sounds.elementAt(i));
        }
    }

    /** Stops and closes every player to free the audio device. The handles stay valid. */
    public synchronized void release() {
        for (int i = 0; i < sounds.size(); i++) {
            close((Sound) sounds.elementAt(i));
        }
    }

    private static void stop(Sound sound) {
        if (sound.player != null) {
            try {
                sound.player.stop();
            } catch (Throwable t) {
            }
        }
    }

    private static void close(Sound sound) {
        if (sound.player != null) {
            try {
                sound.player.close();
            } catch (Throwable t) {
            }
            sound.player = null;
        }
    }

    private static void fail(Sound sound, String reason) {
        System.out.println("sound " + sound.name + " cannot play: " + reason);
        close(sound);
        sound.playable = false;
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".mid") || lower.endsWith(".midi")) {
            return "audio/midi";
        }
        if (lower.endsWith(".amr")) {
            return "audio/amr";
        }
        if (lower.endsWith(".wav")) {
            return "audio/x-wav";
        }
        System.out.println("unknown sound type " + name);
        return null;
    }

    /** A loaded sound: its bytes and content type, and its player once built. */
    private static final class Sound {
        String name;
        String type;
        byte[] data;
        Player player;
        boolean playable;

        Sound() {
        }
    }
}
