package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** A failed outcome handed to invokeSuspend in place of a value. */
class ResultFailure(@JvmField val exception: Throwable)

object ResultUtil {
    @JvmStatic fun throwOnFailure(value: Any?) {
        if (value is ResultFailure) throw value.exception
    }
}

object ResultChecks {
    @JvmStatic fun throwIfFailed(value: Any?) = ResultUtil.throwOnFailure(value)
}

object Failures {
    @JvmStatic fun illegalState(message: String): Nothing = throw IllegalStateException(message)
}

/** A one-argument function: a callback, or a suspend block taking its continuation. */
interface Callback : (Any?) -> Any?

/** A two-argument function: a suspend lambda taking its receiver and continuation. */
interface BinaryBlock : (Any?, Any?) -> Any?

interface Callback2 : (Any?, Any?) -> Any?

fun interface Func0 {
    fun invoke(): Any?
}

fun interface Func1 {
    fun invoke(value: Any?): Any?
}

fun interface Task {
    fun run()
}

/** Runs one step with the resumed value (or a ResultFailure) and hands a finished outcome on. */
private inline fun resumeStep(result: Result<Any?>, completion: Continuation<Any?>?, invokeSuspend: (Any?) -> Any?) {
    val outcome = try {
        val value = invokeSuspend(result.fold({ it }, { ResultFailure(it) }))
        if (value === COROUTINE_SUSPENDED) return
        Result.success(value)
    } catch (e: Throwable) {
        Result.failure(e)
    }
    completion?.resumeWith(outcome)
}

/** A suspend lambda: resuming runs invokeSuspend and hands its outcome on to the completion. */
abstract class SuspendLambdaBase(@JvmField val arity: Int, @JvmField val completion: Continuation<Any?>?) : Continuation<Any?> {
    override val context: CoroutineContext
        get() = completion?.context ?: EmptyCoroutineContext

    abstract fun invokeSuspend(result: Any?): Any?

    open fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?> =
        throw UnsupportedOperationException("create has not been overridden")

    override fun resumeWith(result: Result<Any?>) = resumeStep(result, completion, ::invokeSuspend)
}

/** A suspend function object with a non-null completion. */
abstract class SuspendFunctionBase(@JvmField val completion: Continuation<Any?>?) : Continuation<Any?> {
    override val context: CoroutineContext
        get() = completion?.context ?: EmptyCoroutineContext

    abstract fun invokeSuspend(result: Any?): Any?

    open fun create(completion: Continuation<Any?>, value: Any?): Continuation<Any?> =
        throw UnsupportedOperationException("create has not been overridden")

    override fun resumeWith(result: Result<Any?>) = resumeStep(result, completion, ::invokeSuspend)
}

/**
 * The resumable call of a suspend function: resuming stores the result, sets the sign bit on label
 * and runs the function again with this call.
 */
abstract class ResumableCall(completion: Continuation<Any?>?) : SuspendFunctionBase(completion) {
    @JvmField var label = 0
    @JvmField var result: Any? = null

    /** Runs the function again with this call. */
    abstract fun resume(): Any?

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return resume()
    }
}

/** Fails a resumable call that was resumed before it was invoked. */
interface EventCallback {
    companion object {
        @JvmStatic fun fail(message: String): Nothing = throw IllegalStateException(message)
    }
}

@Suppress("UNCHECKED_CAST")
object Launcher {
    /** Starts block as a coroutine in scope; bit 0 of defaults means no context was given. */
    @JvmStatic
    fun launch(scope: CoroutineScope, context: CoroutineContext?, block: Any, defaults: Int): Job =
        scope.launch(if (defaults and 1 != 0 || context == null) EmptyCoroutineContext else context,
            block = block as suspend CoroutineScope.() -> Unit)
}

@Suppress("UNCHECKED_CAST")
object CoroutineHelpers {
    @JvmStatic
    suspend fun withContext(context: CoroutineContext, block: Any): Any? =
        kotlinx.coroutines.withContext(context, block as suspend CoroutineScope.() -> Any?)
}

/** Waits for the job, handing continuation the outcome. */
fun Job.join(continuation: Continuation<Any?>): Any? =
    (Job::join as suspend Job.() -> Any?).startCoroutineUninterceptedOrReturn(this, continuation)
