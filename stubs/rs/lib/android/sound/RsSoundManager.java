// Plain stand-in for the Android sound manager (SoundPool / MediaPlayer): the device-free
// SoundManager for an Android context.
package rs.lib.android.sound;

import android.content.Context;

import rs.lib.mp.sound.SoundManager;

public class RsSoundManager extends SoundManager {
    public RsSoundManager(Context context) {
    }
}
