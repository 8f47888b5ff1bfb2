package unnamed

import kotlin.coroutines.Continuation

/** The resumable call of VenueAppHelper.e: its safe collector, result and label. */
class CollectCall(@JvmField val owner: VenueAppHelper, completion: Continuation<Any?>?) : ResumableCall(completion) {
    lateinit var safeCollector: ReleasableCollector

    override fun resume(): Any? = owner.e(safeCollector, this)
}
