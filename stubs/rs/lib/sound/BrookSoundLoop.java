// Plain stand-in for a looping sound (brook, ocean): keeps its path, channel, volume, pan and
// pitch, and tells its SoundManager when it plays (played while enabled, playing and audible).
package rs.lib.sound;

import rs.lib.mp.sound.SoundManager;

public class BrookSoundLoop {
    public final SoundManager soundManager;
    public final String path;
    public int channel;
    private boolean enabled = true;
    private boolean play;
    private float volume = 1f;
    private float pan;
    private float pitch = 1f;
    private boolean playing;
    private boolean disposed;

    public BrookSoundLoop(SoundManager soundManager, String path) {
        this.soundManager = soundManager;
        this.path = path;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        enabled = value;
        update();
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean value) {
        play = value;
        update();
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float value) {
        volume = Math.max(0f, Math.min(1f, value));
        update();
    }

    public float getPan() {
        return pan;
    }

    public void setPan(float value) {
        pan = Math.max(-1f, Math.min(1f, value));
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float value) {
        pitch = value;
    }

    /** True while it would be heard. */
    public boolean isPlaying() {
        return playing;
    }

    public void dispose() {
        play = false;
        update();
        disposed = true;
    }

    private void update() {
        boolean want = !disposed && enabled && play && volume > 0f && soundManager != null;
        if (want == playing) {
            return;
        }
        playing = want;
        if (soundManager != null) {
            SoundManager.reportLoop(soundManager, this, want);
        }
    }

    @Override
    public String toString() {
        return "BrookSoundLoop(" + path + ", volume=" + volume + ", pan=" + pan + ", playing=" + playing + ")";
    }
}
