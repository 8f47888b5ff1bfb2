/*
 * Loads a list from a ListSource in a coroutine, turns it into a ListSummary and writes it to a
 * target state cell. invoke runs a fresh copy made by create, which carries the scope passed in.
 * invokeSuspend records the cell in output and sets resumed before calling load. That way a
 * suspended load completes on a second call, which reads the cell back from output.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope

class ResultLoader : SuspendLambdaBase, BinaryBlock {
    @JvmField var output: StateCell? = null
    @JvmField var mode: Byte = 0
    @JvmField var resumed: Boolean = false
    @JvmField var scope: Any? = null
    @JvmField val source: ListSource
    @JvmField val target: StateCell

    constructor(source: ListSource, target: StateCell, completion: Continuation<Any?>?) : super(2, completion) {
        this.source = source
        this.target = target
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(first: Any?, second: Any?): Any? {
        val scope = first as CoroutineScope?
        return (create(second as Continuation<Any?>?, scope) as ResultLoader).invokeSuspend(Unit)
    }

    override fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?> {
        val loader = ResultLoader(source, target, completion)
        loader.scope = value
        return loader
    }

    override fun invokeSuspend(result: Any?): Any? {
        val scope = this.scope as CoroutineScope?
        val resumedNow = resumed
        var value = result
        var failure: Throwable? = null
        val step: Byte
        val cell: StateCell
        if (resumedNow) {
            if (!resumedNow) {
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            step = mode
            cell = output as StateCell
            // On resumption, a failed load result is caught here and ends with a null cell.
            try {
                ResultChecks.throwIfFailed(value)
            } catch (e: Throwable) {
                failure = e
            }
        } else {
            ResultChecks.throwIfFailed(value)
            cell = target
            var loaded: Any? = null
            try {
                // The scope is dropped before loading because nothing after this point reads it.
                this.scope = null
                output = cell
                mode = 2
                resumed = true
                // A throw from load is kept in failure rather than propagated.
                loaded = source.load(this)
            } catch (e: Throwable) {
                failure = e
            }
            if (failure == null) {
                if (loaded == COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
                value = loaded
            }
            // Both paths pass 2 to ListSummaries.build, because mode is set to 2 before loading.
            step = 2
        }
        // Any failure while loading or building leaves the cell empty
        val outcome: Any? = if (failure != null) {
            ResultFailure(failure)
        } else {
            try {
                // A value that is not a list fails this cast inside the try and is treated like
                // any other build failure.
                ListSummaries.build(step, value as List<*>?)
            } catch (e: Throwable) {
                ResultFailure(e)
            }
        }
        cell.value = (if (outcome !is ResultFailure) outcome else null) as ListSummary?
        return Unit
    }
}
