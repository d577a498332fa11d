package rs.lib.mp.download

/** Makes the task that downloads a URL. */
object DownloadTaskFactory {
    @JvmStatic
    fun create(url: String): DownloadTask = DownloadTask(url)
}
