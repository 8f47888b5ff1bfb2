package unnamed

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job

/**
 * A continuation resumed at most once, as kotlinx's cancellable continuation (its class is
 * internal). getResult() gives the outcome if it came already, else COROUTINE_SUSPENDED, and the
 * outcome goes on to delegate when it comes. resumeMode 1 is kotlinx's cancellable mode.
 */
class CancellableCont(@JvmField val resumeMode: Int, @JvmField val delegate: Continuation<Any?>) : Continuation<Any?> {
    private val decision = AtomicInteger(UNDECIDED)
    private val resumed = AtomicBoolean()
    @Volatile private var outcome: Result<Any?>? = null
    @Volatile private var cancelHandle: DisposableHandle? = null

    override val context: CoroutineContext
        get() = delegate.context

    /** Cancelling the job resumes this with the job's CancellationException. */
    @OptIn(InternalCoroutinesApi::class)
    fun initCancellability() {
        val job = context[Job] ?: return
        cancelHandle = job.invokeOnCompletion(onCancelling = true) { cause ->
            resumeWith(Result.failure(cause ?: CancellationException("Job completed")))
        }
        if (resumed.get()) cancelHandle?.dispose()
    }

    override fun resumeWith(result: Result<Any?>) {
        if (!resumed.compareAndSet(false, true)) return
        cancelHandle?.dispose()
        outcome = result
        if (!decision.compareAndSet(UNDECIDED, RESUMED)) delegate.resumeWith(result)
    }

    fun getResult(): Any? {
        if (decision.compareAndSet(UNDECIDED, SUSPENDED)) return COROUTINE_SUSPENDED
        return outcome!!.getOrThrow()
    }

    private companion object {
        const val UNDECIDED = 0
        const val SUSPENDED = 1
        const val RESUMED = 2
    }
}

object ContinuationUtil {
    /** The continuation as its context's dispatcher wraps it, so resuming it dispatches there. */
    @JvmStatic
    fun intercepted(continuation: Continuation<Any?>): Continuation<Any?> =
        continuation.context[ContinuationInterceptor]?.interceptContinuation(continuation) ?: continuation
}
