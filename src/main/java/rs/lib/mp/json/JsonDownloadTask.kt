/*
 * Downloads a URL as text and parses it as JSON through two child tasks of an AsyncTask. doInit()
 * calls load(), which creates a DownloadTask, subscribes onDownloadFinish to its finish signal,
 * records it in textDownloadTask and adds it as a child. doRetry() repeats load() with a fresh
 * task. After a successful download the text goes to a ParseJsonTask child, which parses it and
 * turns a failure reply into a task error. On success it writes json and then calls onJsonLoaded()
 * for subclasses.
 */
package rs.lib.mp.json

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import rs.lib.mp.Config
import rs.lib.mp.Console
import rs.lib.mp.ErrorReporter
import rs.lib.mp.Platform
import rs.lib.mp.RsError
import rs.lib.mp.download.DownloadTask
import rs.lib.mp.download.DownloadTaskFactory
import rs.lib.mp.event.Event
import rs.lib.mp.locale.Localization
import rs.lib.mp.task.AsyncTask
import rs.lib.mp.task.ItemTask
import rs.lib.mp.task.TaskEvent

open class JsonDownloadTask(val url: String, keepText: Boolean) : AsyncTask() {
	/**
	 * Written only by ParseJsonTask.doFinish after a successful parse, so it stays null while
	 * loading and after an error.
	 */
	var json: JsonElement? = null
	/**
	 * The task most recently created by load(); onDownloadFinish compares the finishing task
	 * against it.
	 */
	private var textDownloadTask: DownloadTask? = null
    // passed to the download task by the load() started in doInit()
    var loadOnInit = false
	/**
	 * Filled only when Config.isDebug holds.
	 */
	var debugText: String? = null
		private set
	/**
	 * Raw downloaded text, kept only when keepText is true.
	 */
	var text: String? = null
		private set

	private val keepText: Boolean

    constructor(url: String): this(url, false)

    init {
		this.keepText = keepText
		setName("JsonDownloadTask, url=" + url)
	}

	/**
	 * Returns null only when nothing is stored; any stored element goes through the library
	 * accessor, which throws for anything other than an array.
	 */
	fun getJsonArray(): JsonArray? {
		return if (json == null) null else json!!.jsonArray
	}

	fun getJsonObject(): JsonObject? {
		return if (json !is JsonObject) null else json!!.jsonObject
	}

	/**
	 * Looks for an error reply inside a parsed object. A "result" equal to "failure" yields an
	 * error carrying the whole object as debug text. Otherwise an "error" object yields an error
	 * carrying its "$t" string. Returns null when neither is present.
	 */
	private fun findError(data: JsonObject?): RsError? {
		if (data == null) {
			throw RuntimeException("json is null, url=" + url)
		}
		var result = JsonUtils.getString(data, "result")
		if (result != null && result.equals("failure")) {
			var e = RsError("error", Localization.translate("Update error"))
			e.setInternalMessage(JsonUtils.toDebugString(data))
			return e
		}
		val errorJsonObject = JsonUtils.getJsonObjectOrNull(data, "error")
		if (errorJsonObject != null) {
			var message = JsonUtils.getString(errorJsonObject, "\$t")
			var e = RsError("error", Localization.translate("Update error"))
			e.setInternalMessage(message)
			return e
		}
		return null
	}

	private fun onDownloadFinish(e: Event?) {
        var task = (e as TaskEvent).task as DownloadTask
        // Detach first so this listener runs once per download task; each load() attaches to a new
        // task.
        task.onFinishSignal.remove(::onDownloadFinish)
		if (!task.isSuccess()) return
		// A mismatch is only reported; parsing still goes on with the text of the task that
		// finished.
		if (task != textDownloadTask) {
			ErrorReporter.putDetail("url", url)
			Console.log("JsonDownloadTask.onDownloadFinish(), task=" + task.hashCode() + ", textDownloadTask=" + textDownloadTask.hashCode())
			ErrorReporter.reportException(IllegalStateException("textDownloadTask and task mismatch"))
		}

		val text = checkNotNull(task.getText())

		if (Config.isDebug) {
			debugText = text
		}

		if (this.keepText) this.text = text

		// run parsing in separate task
		add(ParseJsonTask(this, text))
	}

	class ParseJsonTask(private val host: JsonDownloadTask, private val text: String) : ItemTask() {
		private var parsed: JsonElement? = null


        override fun doFinish(e: TaskEvent) {
            super.doFinish(e)

			// After a failed parse host.json is left untouched and onJsonLoaded() is not called.
			if (!isSuccess()) {
                return
            }
			host.json = parsed
			host.onJsonLoaded()
		}

        override fun doRun() {
			try {
				parsed = JsonUtils.parseJson(text)
			} catch (t: Throwable) {
				// Only serialization and illegal-state failures become a task error; any other
				// throwable propagates.
				when (t) {
					is SerializationException,
					is IllegalStateException -> {
						errorFinish(RsError("loadError", Localization.translate("Error"), t.message))
					}
					else -> throw t
				}
				return
			}
			if (parsed == null) {
				errorFinish(RsError("loadError", Localization.translate("Error"), "json is null"))
				return
			}
			// Arrays and primitives skip the error check and count as success.
			if (parsed is JsonObject) {
				var e: RsError? = host.findError(parsed as JsonObject)
				if (e != null) {
					errorFinish(e)
					return
				}
			}
		}
	}

	// called after the parsed json has been stored
	protected open fun onJsonLoaded() {}

	private fun load(retry: Boolean) {
		Console.log("JsonDownloadTask.load(), url=" + url + ", this=" + hashCode())
		var task = DownloadTaskFactory.create(url)
		task.setRetry(retry)
		task.setDebugName("JsonDownloadTask.name=" + getName())
		task.setConstructionStack(getConstructionStack())
		task.setUserCanRetryAfterError(getUserCanRetryAfterError())
        task.onFinishSignal.add(::onDownloadFinish)
		textDownloadTask = task
		add(task)
	}

	override fun doInit() {
		Console.log("JsonDownloadTask.doInit(), this=" + hashCode())
		Platform.instance().init()
		load(loadOnInit)
	}


	/**
	 * Each retry builds a new download task with the given retry flag instead of restarting the
	 * previous one.
	 */
	override fun doRetry(retry: Boolean) {
		Console.log("JsonDownloadTask.doRetry(), url=" + url)
		load(retry)
	}

}
