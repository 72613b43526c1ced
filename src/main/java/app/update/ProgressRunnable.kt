package app.update

/** Shows the download's progress (percent) on the main thread. */
class ProgressRunnable(private val appUpdater: AppUpdater, private val progress: Int) : Runnable {
    override fun run() {
        appUpdater.progress = progress
    }
}
