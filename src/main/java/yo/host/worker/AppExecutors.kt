package yo.host.worker

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

object AppExecutors {
    private val mainThread = object : Executor {
        private val handler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            // Always posted, never run inline, even when called on the main thread.
            handler.post(command)
        }
    }

    /** runs each command on the main looper, behind what is queued there */
    @JvmStatic
    fun mainThread(): Executor = mainThread
}
