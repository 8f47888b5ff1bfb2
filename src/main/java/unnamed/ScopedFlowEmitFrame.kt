package unnamed

import kotlin.coroutines.Continuation

/** The resumable call of ScopedFlow.emit: keeps the collector and item while the previous child ends. */
class ScopedFlowEmitFrame(@JvmField var collector: ScopedFlow, completion: Continuation<Any?>?) : ResumableCall(completion) {
    @JvmField var value: Any? = null

    override fun resume(): Any? = collector.emit(null, this)
}
