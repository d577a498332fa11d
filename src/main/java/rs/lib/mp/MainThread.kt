package rs.lib.mp

import android.os.Looper
import rs.lib.mp.thread.ThreadController

/** The app's main thread: the Android main looper. */
object MainThread {
    @JvmStatic
    fun getController(): ThreadController = ThreadController.forLooper(Looper.getMainLooper())

    /**
     * False on every other thread, including threads that have no looper.
     */
    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()
}

/** Runtime entry points of the shared library. */
object MpRuntime {
    @JvmStatic
    fun getMainThread(): ThreadController = MainThread.getController()
}

/**
 * The controller of the calling thread's looper; threads without a looper get the main thread's,
 * which is where their results are handed back.
 */
fun currentThreadController(): ThreadController {
    // Work posted to a thread without a looper would never run, so the main thread takes it.
    val looper = Looper.myLooper() ?: return MainThread.getController()
    return ThreadController.forLooper(looper)
}

/**
 * Created and started on first use; all callers share this one worker.
 */
private val worker by lazy { android.os.HandlerThread("worker").apply { start() } }

/** The worker thread's controller, for loads that leave the calling thread (ThreadTask). */
fun threadController(): ThreadController = ThreadController.forLooper(worker.looper)

/** A piece of work handed to the host to run once it is ready. */
interface MpRunnable {
    fun run()
}
