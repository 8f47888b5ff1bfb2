// Stands in for kotlinx.coroutines' flow internals: a flow collected with an explicit continuation (ca1), its body (ka0) and the safe collector (ts, jf1; internal there).
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.FlowCollector

/** A flow: e hands its values to collector; completion is the caller's continuation. */
fun interface ca1 {
    fun e(collector: FlowCollector<Any?>, completion: Continuation<Any?>): Any?
}

/** The body of a flow, run with the safe collector. */
fun interface ka0 {
    fun g(collector: ts, continuation: Continuation<Any?>): Any?
}

/** A collector released (r) when collecting ends. */
interface ts : FlowCollector<Any?> {
    fun r()
}

/** Hands values on to a while collecting in context b; r() releases it (b becomes null). */
class jf1(@JvmField val a: FlowCollector<Any?>, @JvmField var b: CoroutineContext?) : ts {
    override suspend fun emit(value: Any?) = a.emit(value)

    override fun r() {
        b = null
    }
}
