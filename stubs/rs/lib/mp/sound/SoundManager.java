// Plain stand-in for the sound device: nothing is heard; it keeps what was played (name, volume,
// pan) and which loops are playing, with their volume and pan.
package rs.lib.mp.sound;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SoundManager {
    /** One sound started by play(). */
    public static final class Played {
        public final String name;
        public final float volume;
        public final float pan;

        Played(String name, float volume, float pan) {
            this.name = name;
            this.volume = volume;
            this.pan = pan;
        }
    }

    private final ArrayList<Played> played = new ArrayList<>();
    private final ArrayList<Object> playingLoops = new ArrayList<>();

    /** Plays a sound once; volume 0..1, pan -1 (left) .. 1 (right). */
    public synchronized void play(String name, float volume, float pan) {
        if (volume <= 0f) {
            return;
        }
        played.add(new Played(name, Math.min(1f, volume), Math.max(-1f, Math.min(1f, pan))));
    }

    public synchronized List<Played> getPlayed() {
        return Collections.unmodifiableList(new ArrayList<>(played));
    }

    public synchronized List<Object> getPlayingLoops() {
        return Collections.unmodifiableList(new ArrayList<>(playingLoops));
    }

    synchronized void loopPlayChange(Object loop, boolean playing) {
        playingLoops.remove(loop);
        if (playing) {
            playingLoops.add(loop);
        }
    }

    /** Loops tell the manager when they start and stop. */
    public static void reportLoop(SoundManager manager, Object loop, boolean playing) {
        manager.loopPlayChange(loop, playing);
    }
}
