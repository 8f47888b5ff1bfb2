// Stands in for Jetpack Compose runtime: a snapshot State and snapshotFlow { state.value }.collect { ... }.
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/** An observable value; each change goes to its flow. */
class ObservedState(initial: Any?) {
    @JvmField val flow = MutableStateFlow(initial)

    var value: Any?
        get() = flow.value
        set(value) {
            flow.value = value
        }
}

/** Hears each value of a collected state. */
fun interface StateCallback {
    fun onValue(value: Any?)
}

/** Reads the state's value (the snapshotFlow block). */
class ValueReader(@JvmField val state: ObservedState, @JvmField val kind: Byte) : Func0 {
    override fun invoke(): Any? = state.value
}

/** Hands each collected value to the callback. */
class CollectAction(
    @JvmField val callback: StateCallback,
    @JvmField val state: ObservedState,
    @JvmField val extra: Any?,
    @JvmField val kind: Byte,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = callback.onValue(value)
}

object Flows {
    /** Emits the reader's value now and after each change of its state, skipping repeats; never ends. */
    @JvmStatic
    fun collect(reader: ValueReader, action: CollectAction, continuation: Continuation<Any?>): Any? {
        val call: suspend () -> Any? = { reader.state.flow.map { reader.invoke() }.distinctUntilChanged().collect(action) }
        return call.startCoroutineUninterceptedOrReturn(continuation)
    }
}
