package ralretia.tech.speedtest.repositories

import kotlinx.coroutines.Job

/**
 * Keeps one job per method name; a new job under the same name cancels the one it replaces.
 */
open class JobManager(private val className: String) {

    private val jobs: HashMap<String, Job> = HashMap()

    fun addJob(methodName: String, job: Job) {
        // Cancels the job already stored under this name. If there is none, nothing is cancelled.
        jobs[methodName]?.cancel()
        jobs[methodName] = job
    }

    fun getTAG(): String = "AppDebug-$className"
}
