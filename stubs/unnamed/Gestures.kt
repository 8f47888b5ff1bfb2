// Stands in for Compose ui's pointer input and foundation's gesture helpers: one stream of pointer changes per scope.
package unnamed

import android.view.ViewConfiguration
import kotlin.coroutines.Continuation
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.Channel

/** Runs block as a suspend call that hands its outcome to cont. */
internal fun callSuspend(cont: Continuation<Any?>?, block: suspend () -> Any?): Any? =
    block.startCoroutineUninterceptedOrReturn(cont!!)

/** One pointer's change. type: 1 touch, 2 mouse, 3 stylus. */
class PointerChange(
    @JvmField val id: Long,
    @JvmField val position: Long,
    @JvmField val pressed: Boolean,
    @JvmField val type: Int = 1,
) {
    @JvmField var isConsumed = false

    fun consume() {
        isConsumed = true
    }
}

/** The passes an event goes through; one handler per scope here, so all see the same stream. */
enum class EventPass { Initial, Main, Final }

class GestureConfig(private val longPressTimeout: Long) {
    fun timeoutMillis(): Long = longPressTimeout
}

class GestureTimeout : CancellationException("Timed out waiting for the pointer")

/** The pointer changes of one input, taken in the order they were sent. */
class GestureScope(longPressTimeout: Long = ViewConfiguration.getLongPressTimeout().toLong()) {
    private val config = GestureConfig(longPressTimeout)
    private val changes = Channel<PointerChange>(Channel.UNLIMITED)

    /** Whether the pointer is down, as of the last change taken. */
    var pressed = false
        private set

    fun config(): GestureConfig = config

    fun send(change: PointerChange) {
        changes.trySend(change)
    }

    suspend fun awaitEvent(): PointerChange = changes.receive().also { pressed = it.pressed }

    /** The change that lifts the pointer, or null when a change was consumed first. */
    suspend fun awaitUp(): PointerChange? {
        while (true) {
            val change = awaitEvent()
            if (change.isConsumed) return null
            if (!change.pressed) return change
        }
    }

    /** Runs block; if it has not finished after millis, throws GestureTimeout. */
    fun withTimeout(millis: Long, block: TimeoutBlock, cont: Continuation<Any?>): Any? = callSuspend(cont) {
        try {
            kotlinx.coroutines.withTimeout(millis) { block.run(this@GestureScope) }
        } catch (e: TimeoutCancellationException) {
            throw GestureTimeout()
        }
    }
}

object GestureUtil {
    /** Waits for a pointer to go down; with bit 0 of flags, downs already consumed are skipped. */
    @JvmStatic fun awaitFirstDown(scope: GestureScope, cont: Continuation<Any?>, flags: Int): Any? = callSuspend(cont) {
        var change: PointerChange
        do change = scope.awaitEvent() while (!change.pressed || (flags and 1 != 0 && change.isConsumed))
        change
    }

    @JvmStatic fun waitForUp(scope: GestureScope, pass: EventPass?, cont: Continuation<Any?>): Any? = callSuspend(cont) { scope.awaitUp() }
}

/** What a long press runs. */
fun interface PressHandler {
    fun onLongPress()
}

/** The block run under the long-press timeout: it waits for the up. */
class TimeoutBlock(@JvmField val pass: EventPass?, completion: Continuation<Any?>?, kind: Int) {
    suspend fun run(scope: GestureScope): PointerChange? = scope.awaitUp()
}

/** Launched when the long-press timeout ran out: sets the flag and runs the handler. */
class LongPressBlock(private val flag: FlagState, private val handler: PressHandler, completion: Continuation<Any?>?, kind: Int) : BinaryBlock {
    override fun invoke(scope: Any?, completion: Any?): Any? {
        flag.update(null, true)
        handler.onLongPress()
        return Unit
    }
}

/** A pointer input scope: it hands out its events. */
interface InputSource {
    val events: GestureScope
}

/** A gesture's handler, run inside an event scope; scope launches its side work. */
interface InputTarget {
    suspend fun onGesture(events: GestureScope, scope: CoroutineScope)
}

class SourceTask(private val receiver: CoroutineScope, private val target: InputTarget, completion: Continuation<Any?>?) {
    suspend fun run(events: GestureScope) = target.onGesture(events, receiver)
}

class EventScopeTask(private val receiver: CoroutineScope, private val target: InputTarget, completion: Continuation<Any?>?) {
    suspend fun run(events: GestureScope) = target.onGesture(events, receiver)
}

object InputScopes {
    /** Runs task once per gesture until cancelled; the next starts once the pointer of the last is up. */
    suspend fun runWith(source: InputSource, task: SourceTask) {
        val events = source.events
        while (true) {
            task.run(events)
            while (events.pressed) events.awaitEvent()
        }
    }
}

/** A pointer input node: its callback runs over its events. */
class PointerInputHandler(key1: Any?, key2: Any?, private val callback: PointerCallback?) : InputSource {
    override val events = GestureScope()

    /** What the node does once pointers arrive: runs the callback until cancelled. */
    suspend fun run() {
        callback?.run(events)
    }

    suspend fun withEventScope(task: EventScopeTask) = task.run(events)
}

/** Kind 0 keeps the controller's pointerId and overscrollOffset on the pointer that is down. */
class PointerCallback(private val controller: EdgeFlingController, private val kind: Byte) {
    suspend fun run(events: GestureScope) {
        while (true) {
            var change = events.awaitEvent()
            while (change.pressed) {
                controller.pointerId = change.id
                controller.overscrollOffset = change.position
                change = events.awaitEvent()
            }
            controller.pointerId = -1L
        }
    }
}
