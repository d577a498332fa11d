package rs.lib.mp.thread

import android.os.Handler
import android.os.Looper

/**
 * Runs code on one looper thread. [post] queues a block behind what is already queued there, even
 * when called from that same thread.
 */
class ThreadController(val looper: Looper) {
    private val handler = Handler(looper)

    val name: String
        get() = looper.thread.name

    fun isThread(): Boolean = Looper.myLooper() == looper

    /**
     * This always goes through the Handler queue, so the block never runs inside this call.
     */
    fun post(block: () -> Unit) {
        handler.post { block() }
    }

    /**
     * The returned Runnable is the one posted; cancelPosted needs this same instance to remove it.
     */
    fun postDelayed(delayMs: Long, block: () -> Unit): Runnable {
        val r = Runnable { block() }
        handler.postDelayed(r, delayMs)
        return r
    }

    /**
     * This has no effect once the runnable has run or was never posted here.
     */
    fun cancelPosted(r: Runnable) {
        handler.removeCallbacks(r)
    }

    /** Throws when called from another thread than this controller's. */
    fun checkThread() {
        if (!isThread()) {
            throw IllegalStateException("Wrong thread: expected \"$name\", called from \"${Thread.currentThread().name}\"")
        }
    }

    companion object {
        /**
         * Synchronized because any thread may ask; forLooper gives one controller per looper.
         */
        private val controllers = HashMap<Looper, ThreadController>()

        fun forLooper(looper: Looper): ThreadController = synchronized(controllers) {
            controllers.getOrPut(looper) { ThreadController(looper) }
        }
    }
}
