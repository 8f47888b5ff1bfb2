// Stands in for kotlinx flow's transformLatest children and Compose foundation's overlay (magnifier) plumbing.
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.cancellation.CancellationException

/** Holds the running child of a latest-value collector. */
typealias ObjectHolder = StateCell

/** A flow collector taking its continuation openly. */
interface ValueCollector {
    fun emit(item: Any?, continuation: Continuation<Any?>?): Any?
}

/** Cancels the child of an earlier value when a newer one arrives. */
class FlowCancelledException(message: String, kind: Byte) : CancellationException(message)

/** A transform run for the latest value only. */
class LatestTransformFlow(@JvmField val transform: suspend (ValueCollector, Any?) -> Unit)

/** The child launched for one value: runs the transform on it into collector. */
class LatestCollectBlock(
    private val flow: LatestTransformFlow,
    private val collector: ValueCollector,
    private val value: Any?,
    completion: Continuation<Any?>?,
) : BinaryBlock {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Any?, completion: Any?): Any? =
        callSuspend(completion as Continuation<Any?>) { flow.transform(collector, value) }
}

/** The window an overlay shows over. */
class OverlayHost

/** What an overlay draws. */
interface OverlayContent

class OverlayConfig(private val position: Long, @JvmField val flags: Int) {
    fun position(): Long = position
}

/** One overlay; host is where it shows, null while hidden. */
class OverlayHandle(@JvmField var ready: Boolean) {
    @JvmField var host: OverlayHost? = null
    @JvmField var position = 0L
    @JvmField var content: OverlayContent? = null
    @JvmField var flags = 0

    fun isReady(): Boolean = ready
}

object Overlays {
    @JvmStatic fun show(host: OverlayHost, handle: OverlayHandle, position: Long, content: OverlayContent, flags: Int) {
        handle.host = host
        handle.position = position
        handle.content = content
        handle.flags = flags
    }

    @JvmStatic fun hide(handle: OverlayHandle) {
        handle.host = null
    }
}
