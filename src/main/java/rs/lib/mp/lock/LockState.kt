package rs.lib.mp.lock

import android.app.KeyguardManager
import android.content.Context
import rs.lib.mp.ApplicationContextAccess

/** Whether the device is locked (the app then shows on the lock screen). */
object LockState {
    @JvmStatic
    fun isLocked(): Boolean {
        val km = ApplicationContextAccess.getContext().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
        return km?.isKeyguardLocked ?: false
    }
}
