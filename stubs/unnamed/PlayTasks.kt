// Stands in for Google Play services tasks (TaskCompletionSource, Tasks.forResult, OnFailureListener, NamedThreadFactory) and kotlinx-coroutines-play-services' await listener.
package unnamed

import java.util.concurrent.ThreadFactory

/** Completes its task once, with a value or an exception. */
class TaskSource {
    @JvmField val task = Handle()

    fun setResult(value: Any?) = task.complete(value, null)

    fun setException(e: Exception) = task.complete(null, e)

    /** The outcome to come; listeners run on the thread that completes it. */
    class Handle {
        private var done = false
        private val listeners = ArrayList<ResumeListener>()
        @Volatile var result: Any? = null
            private set
        @Volatile var exception: Exception? = null
            private set

        fun addListener(listener: ResumeListener): Handle {
            synchronized(this) {
                if (!done) {
                    listeners.add(listener)
                    return this
                }
            }
            listener.onComplete(this)
            return this
        }

        internal fun complete(value: Any?, e: Exception?) {
            val waiting = synchronized(this) {
                check(!done) { "Task is already complete" }
                result = value
                exception = e
                done = true
                listeners.toList().also { listeners.clear() }
            }
            waiting.forEach { it.onComplete(this) }
        }
    }
}

object TaskUtil {
    @JvmStatic
    fun completed(value: Any?): TaskSource.Handle = TaskSource().also { it.setResult(value) }.task
}

/** Resumes the continuation with the task's value or exception. */
class ResumeListener(@JvmField val continuation: CancellableCont) {
    fun onComplete(task: TaskSource.Handle) {
        val e = task.exception
        continuation.resumeWith(if (e != null) Result.failure(e) else Result.success(task.result))
    }
}

/** Told when a request fails. */
interface FailureListener {
    fun onModuleInstallFailed(e: Exception)
}

/** Makes daemon threads with the given name. */
class NamedThreads(@JvmField val name: String) : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread = Thread(runnable, name).apply { isDaemon = true }
}
