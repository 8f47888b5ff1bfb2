package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Deferred

/** Waits for the deferred value, handing continuation the outcome. */
fun Deferred<*>.await(continuation: Continuation<Any?>): Any? {
    val call: suspend () -> Any? = { await() }
    return call.startCoroutineUninterceptedOrReturn(continuation)
}
