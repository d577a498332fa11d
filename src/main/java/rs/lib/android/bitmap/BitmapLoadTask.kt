package rs.lib.android.bitmap

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.HashMap
import rs.lib.mp.AppContext
import rs.lib.mp.Config
import rs.lib.mp.Console
import rs.lib.mp.GeneralTelemetry
import rs.lib.mp.Log
import rs.lib.mp.MainThread
import rs.lib.mp.RsError
import rs.lib.mp.locale.Localization
import rs.lib.mp.Platform
import rs.lib.mp.task.Task

class BitmapLoadTask : Task {

    companion object {
        /**
         * Global switch read by every loader: when true, paths ending in ".png" take the loadPng
         * route; when false, every input goes through loadJava and BitmapFactory.
         */
        @JvmField
        var usePng = true
    }

    private var context: Context? = null
    private var loader: BitmapLoader? = null
    var path: String? = null
        private set
    /**
     * -1 marks "no resource"; key and loadJava test against it to choose between the resource id
     * and the path.
     */
    private var resourceId = -1
    /**
     * Set only inside onLoadFinish and cleared again after done(), so getBitmapData returns the
     * result only while done() runs and null before and after.
     */
    private var bitmapData: BitmapData? = null

    constructor(context: Context?, resourceId: Int) : super() {
        this.context = context
        this.resourceId = resourceId
        this.setName("resource=$resourceId")
    }


    constructor(path: String) : super() {
        this.path = path
        this.setName(path)
    }

    override fun doStart() {
        // Must be called on the main thread; the loader's result later comes back through
        // threadController, not on the worker thread.
        MainThread.getController().checkThread()
        if (BitmapManager.isLogEnabled()) {
            Console.log("BitmapLoadTask.doStart(), key=" + this.key)
        }
        BitmapManager.registerTask(this)
        val assetManager = AppContext.getContext().assets
        // The loader receives only the path; for resource tasks it reads resourceId and context
        // from the enclosing task.
        this.loader = BitmapLoader(assetManager, this.path)
        try {
            Thread(this.loader).start()
        } catch (error: OutOfMemoryError) {
            throw RuntimeException("\n    Looks like too many download threads\n    ${Platform.getThreadsInfo()}\n    caused by ${Console.throwableToString(error)}\n    ".trimIndent())
        }
    }

    /**
     * Resource tasks are keyed by BitmapManager's resource key, and path tasks by the path itself;
     * a task with neither fails checkNotNull.
     */
    val key: String
        get() {
            val path = this.path
            return if (resourceId != -1) BitmapManager.getResourceKey(resourceId) else checkNotNull(path)
        }

    private fun onLoadFinish(bitmapData: BitmapData?, error: RsError?) {
        if (BitmapManager.isLogEnabled()) {
            Console.log("BitmapLoadTask.onLoadFinish(), key=${key}, cancelled=${this.isCancelled}")
        }
        if (this.isCancelled) {
            // if task is cancelled
            if (bitmapData != null) {
                bitmapData.release(key)
                // Rough size at 4 bytes per pixel, for the log only: 2000x1000 gives 8,000,000
                // bytes, printed as 8 MB.
                val memoryB = bitmapData.width * bitmapData.height * 4
                if (BitmapManager.isLogEnabled()) {
                    Console.log("bitmap released ${bitmapData.width}x${bitmapData.height}, " + "${memoryB/1000/1000} MB, path=${this.path}")
                }
            }
            this.bitmapData = null
            BitmapManager.unregisterTask(this)
            return
        }

        // task not cancelled
        this.bitmapData = bitmapData
        // The task leaves BitmapManager's registry before any finish call, on both the error path
        // and the success path.
        BitmapManager.unregisterTask(this)

        if (error != null) {
            // With an error, any partial data is released under the task key and not handed on.
            if (bitmapData != null) bitmapData.release(key)
            this.bitmapData = null
            this.errorFinish(error)
            return
        }

        // error is null and bitmapData is null
        if (bitmapData == null) {
            // A null result with no error is reported as an internal inconsistency, and the task
            // still finishes with an error.
            Log.setParam("myPath", path)
            Log.report(IllegalStateException("bitmap is null with no error"))
            this.errorFinish(RsError("error", "bitmap is null, but no error"))
            return
        }

        // bitmapData was assigned above, so code run by done() can read it through getBitmapData;
        // it is dropped right after.
        done()
        this.bitmapData = null
    }

    fun getBitmapData(): BitmapData? {
        return this.bitmapData
    }

    private inner class BitmapLoader(private val assetManager: AssetManager, private val path: String?) : Runnable {
        /**
         * The loader's own result; it shadows the task's field and is what the posted callback
         * passes to onLoadFinish.
         */
        private var bitmapData: BitmapData? = null

        override fun run() {
            // A null path counts as non-PNG, so resource-id tasks always go to loadJava, which
            // handles openRawResource.
            val png = this.path?.endsWith(".png") ?: false
            var error: RsError? = null
            if (BitmapLoadTask.usePng && png) {
                try {
                    this.bitmapData = loadPng()
                } catch (oom: OutOfMemoryError) {
                    Log.setParam("path", this.path)
                    Log.setParam("e", oom.message)
                    Log.report(OutOfMemoryError("PNG load"))
                    error = RsError("outOfMemory", "Out of memory png load")
                    error.setInternalMessage(oom.message)
                    val params: MutableMap<String, String?> = HashMap<String, String?>()
                    params.put("path", this.path)
                    GeneralTelemetry.logEvent("bitmap_load_error_oom", params)
                } catch (ioe: IOException) {
                    // The crash report is made only in debug builds and is posted to the main
                    // thread; the error itself is built on every build.
                    if (Config.isDebug) {
                        MainThread.getController().post {
                            Log.setParam("path", this.path)
                            Log.report(IllegalStateException("Bitmap load error"))
                        }
                    }
                    error = RsError("error", "Bitmap load error")
                    error.setInternalMessage(ioe.message)

                    val params: MutableMap<String, String?> = HashMap<String, String?>()
                    params.put("path", this.path)
                    GeneralTelemetry.logEvent("bitmap_load_error", params)
                }

            } else {
                try {
                    this.bitmapData = this.loadJava()
                    // loadJava returns null after an IOException it has already logged, so that
                    // case becomes a generic error here.
                    if (this.bitmapData == null) {
                        // it means error happen, but was properly handled, like FileNotFound exception
                        error = RsError("error", "Unknown error")
                    }
                } catch (oom: OutOfMemoryError) {
                    Console.error("BitmapLoadTask.OutOfMemory", "\n     myPath=${this.path}, e...\n     ${Console.throwableToString(oom)}\n     ".trimIndent())
                    error = RsError("outOfMemory", "Out of memory")
                } catch (re: RsError) {
                    error = re
                } catch (e: Throwable) {
                    error = RsError("error", Localization.translate("Error"), e.message)
                }
            }
            // Runs whether loading succeeded or failed; onLoadFinish always executes on the task's
            // thread, never on this worker.
            this@BitmapLoadTask.threadController.post {
                this@BitmapLoadTask.onLoadFinish(bitmapData, error)
            }
        }

        private fun loadJava(): BitmapData? {
            try {
                val context = this@BitmapLoadTask.context
                var path = this.path
                var bitmap: Bitmap? = null
                if (path != null) {
                    var isAsset = false
                    if (path.contains("://") || path.startsWith("/")) {
                    } else {
                        isAsset = true
                    }
                    if (!isAsset && path.startsWith("assets://")) {
                        path = path.substring(9)
                        isAsset = true
                    }

                    bitmap = if (isAsset) {
                        this.assetManager.open(path).use { BitmapFactory.decodeStream(it) }
                    } else {
                        BitmapFactory.decodeFile(path)
                    }
                }
                else if (context != null && this@BitmapLoadTask.resourceId != -1) {
                    bitmap = context.resources.openRawResource(this@BitmapLoadTask.resourceId).use { BitmapFactory.decodeStream(it) }
                } else throw IllegalStateException("Unexpected input, myResourceId=${this@BitmapLoadTask.resourceId}, myPath=${this@BitmapLoadTask.path}")
                // A null bitmap from decodeFile is told apart by whether the file exists, so a
                // missing file and an undecodable one give different internal messages.
                if (bitmap == null) {
                    if (path == null) {
                        throw IllegalStateException("Required value was null.")
                    }
                    val exists = File(path).exists()
                    if (!exists) {
                        val error = RsError("error", Localization.translate("Landscape load error"))
                        error.setInternalMessage("Bitmap file missing, myPath=$path")
                        throw error
                    }
                    Console.error("BitmapLoadTask.loadJava(), bitmap is null, but file exists", "myPath=$path")
                    val error = RsError("error", Localization.translate("Landscape load error"))
                    error.setInternalMessage("Bitmap is null, but file exists")
                    throw error
                }
                // The decoded Bitmap is converted into BitmapData under the task key; the source
                // is then recycled, so only the converted copy is kept.
                val textureBitmap = TextureUtil.toBitmapData(bitmap, key)
                bitmap.recycle()

                return textureBitmap
            } catch (ioe: IOException) {
                Console.warn("bitmap not found, path: \"${this@BitmapLoadTask.path}\"")
                return null
            }
        }


        private fun loadPng(): BitmapData {
            var inputStream: InputStream? = null
            // The first 24 bytes reach past the end of the PNG width and height fields, which is
            // all this method reads before handing the load on.
            val bytes = ByteArray(24)
            var error: IOException? = null
            try {
                val context = this@BitmapLoadTask.context
                var path = this.path
                if (path != null) {
                    var isAsset = false
                    if (path.contains("://") || path.startsWith("/")) {
                    } else {
                        isAsset = true
                    }
                    if (!isAsset && path.startsWith("assets://")) {
                        path = path.substring(9)
                        isAsset = true
                    }
                    inputStream = if (isAsset) this.assetManager.open(path) else FileInputStream(File(path))
                } else {
                    if (context != null && this@BitmapLoadTask.resourceId != -1) {
                        inputStream = context.resources.openRawResource(this@BitmapLoadTask.resourceId)
                    } else {
                        throw IllegalStateException("Unexpected input, myResourceId=${this@BitmapLoadTask.resourceId}, myPath=${this.path}")
                    }
                }
                // Only the header is read here; the full image is loaded later by
                // TextureBitmapData.
                inputStream!!.read(bytes, 0, 24)
            } catch (e: IOException) {
                error = e
                Console.warn("""
    PNG load error, path=${this.path}, e...
    ${e.message}
    """.trimIndent())
            } finally {
                try {
                    inputStream?.close()
                } catch (e: IOException) {
                    Console.warn("""
    PNG load error, path=${this.path}, e...
    ${e.message}
    """.trimIndent())
                }
            }
            // The IOException is rethrown only after the stream has been closed in finally; run
            // turns it into a "Bitmap load error".
            if (error != null) throw error

            // PNG IHDR: width and height are big-endian ints at byte offsets 16 and 20
            val width = (bytes[16].toInt() and 0xFF shl 24) or
                    (bytes[17].toInt() and 0xFF shl 16) or
                    (bytes[18].toInt() and 0xFF shl 8) or
                    (bytes[19].toInt() and 0xFF)
            // Header bytes 00 00 02 00 at offsets 20 to 23 give a height of 512.
            val height = (bytes[20].toInt() and 0xFF shl 24) or
                    (bytes[21].toInt() and 0xFF shl 16) or
                    (bytes[22].toInt() and 0xFF shl 8) or
                    (bytes[23].toInt() and 0xFF)
            // The buffer is sized from the header alone, before any pixel data is read.
            val bitmapData = TextureBitmapData.forSize(width, height, key)
            if (BitmapManager.isLogEnabled()) {
                Console.log("BitmapManager.LOG, Before create bitmap, path=${this.path}")
            }
            // The PNG route needs a path; a task built from a resource id cannot use it.
            var path = this.path ?: throw IllegalStateException("resources without myPath are not supported")
            var isAsset = false
            // The same asset-or-file rule as in the header read above, applied again to pick the
            // full loader.
            if (!path.contains("://")) {
                isAsset = if (path.startsWith("/")) {
                    false
                } else {
                    true
                }
            }
            if (!isAsset && path.startsWith("assets://")) {
                path = path.substring(9)
                isAsset = true
            }
            // The full decode happens in TextureBitmapData, and the sized object is returned to
            // run as the loader's result.
            if (isAsset) bitmapData.loadAsset(this.assetManager, path) else bitmapData.loadFile(path)
            return bitmapData
        }
    }
}
