package unnamed

import kotlin.coroutines.Continuation

/** The resumable call of VenueAppHelper.e: its safe collector, result and label. */
class CollectCall(@JvmField val owner: VenueAppHelper, completion: Continuation<Any?>?) : SuspendFunctionBase(completion) {
    @JvmField var result: Any? = null
    @JvmField var label = 0
    lateinit var safeCollector: ReleasableCollector

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return owner.e(safeCollector, this)
    }
}
