// Stands in for Compose foundation's interactions (press, focus, hover), their source, the indication state and a dispatch queue.
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

interface UserInteraction

class PressStart(@JvmField val position: Long) : UserInteraction

class PressRelease(@JvmField val press: PressStart) : UserInteraction

class PressCancel(@JvmField val press: PressStart) : UserInteraction

class FocusStart : UserInteraction

class FocusEnd(@JvmField val focus: FocusStart) : UserInteraction

class HoverStart : UserInteraction

class HoverEnd(@JvmField val hover: HoverStart) : UserInteraction

/** Where interactions are emitted; collectors read them from interactions. */
class InteractionSink {
    private val flow = MutableSharedFlow<UserInteraction>(extraBufferCapacity = 16, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val interactions: SharedFlow<UserInteraction> get() = flow

    fun emit(item: UserInteraction, cont: Continuation<Any?>): Any? = callSuspend(cont) { flow.emit(item) }
}

class IntHolder(@JvmField var value: Int = 0)

/** What an indication draws; drawRequests counts the redraws asked for. */
class InteractionState {
    @JvmField var pressed = false
    @JvmField var focused = false
    @JvmField var hovered = false
    @JvmField var drawRequests = 0
}

object Redraw {
    @JvmStatic fun invalidate(state: InteractionState) {
        state.drawRequests++
    }
}

/** One unit of dispatched work. */
class DispatchRequest(@JvmField val target: suspend () -> Unit)

/** Keeps work left pending from before, to run ahead of the next dispatch. */
class Coordinator {
    @JvmField var pending: DispatchRequest? = null
}

class Dispatcher {
    fun dispatch(request: DispatchRequest, cont: Continuation<Any?>): Any? = callSuspend(cont) { request.target() }
}

/** Runs a pending target, then resumes its completion. */
class PendingStep(private val target: suspend () -> Unit, completion: Continuation<Any?>?, kind: Byte) : SuspendLambdaBase(1, completion) {
    private var label = 0

    override fun invokeSuspend(result: Any?): Any? {
        ResultUtil.throwOnFailure(result)
        if (label == 0) {
            label = 1
            val outcome = callSuspend(this) { target() }
            if (outcome === COROUTINE_SUSPENDED) return outcome
        }
        return Unit
    }
}
