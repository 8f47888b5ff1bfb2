package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

// The resumable call of VenueAppHelper.e.

/** The resumable call of VenueAppHelper.e: its safe collector (i), result (j) and label (l). */
class r(@JvmField val owner: VenueAppHelper, completion: Continuation<Any?>?) : SuspendFunctionBase(completion) {
    @JvmField var j: Any? = null
    @JvmField var l = 0
    lateinit var i: ts

    /** The context the safe collector emits in. */
    val g: CoroutineContext
        get() = context

    override fun invokeSuspend(result: Any?): Any? {
        j = result
        l = l or Int.MIN_VALUE
        return owner.e(i, this)
    }
}
