// Stands in for kotlinx.coroutines' flow internals: a flow collected with an explicit continuation, its body and the safe collector (internal there).
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.FlowCollector

/** A flow: e hands its values to collector; completion is the caller's continuation. */
fun interface CollectableFlow {
    fun e(collector: FlowCollector<Any?>, completion: Continuation<Any?>): Any?
}

/** The body of a flow, run with the safe collector. */
fun interface FlowBody {
    fun g(collector: ReleasableCollector, continuation: Continuation<Any?>): Any?
}

/** A collector released when collecting ends. */
interface ReleasableCollector : FlowCollector<Any?> {
    fun releaseIntercepted()
}

/** Hands values on to a while collecting in context b; releaseIntercepted() releases it (b becomes null). */
class SafeCollector(@JvmField val a: FlowCollector<Any?>, @JvmField var b: CoroutineContext?) : ReleasableCollector {
    override suspend fun emit(value: Any?) = a.emit(value)

    override fun releaseIntercepted() {
        b = null
    }
}
