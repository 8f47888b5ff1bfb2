/*
 * Collects values with one of three behaviors, chosen by kind. Kind 0 cancels the job started for
 * the previous value, waits for it to finish, then launches a new LatestCollectBlock for the new
 * value and keeps its job in the holder, so only the newest value is being processed. Kind 1 shows
 * or hides an overlay based on a boolean value. Kind 2 keeps running counts of press, focus and
 * hover interactions and updates an InteractionState, redrawing it only when a flag changes.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class ScopedFlow(
    @JvmField val voiceScope: Any?,
    @JvmField val audioContext: Any?,
    @JvmField val block: Any?,
    @JvmField val accumulator: Any?,
    @JvmField val kind: Byte
) : ValueCollector {
    override fun emit(item: Any?, continuation: Continuation<Any?>?): Any? {
        val emit = kind
        val acc = accumulator
        val ctx = audioContext
        val scope = voiceScope
        val blk = block
        return when (emit) {
            0.toByte() -> {
                var self: ScopedFlow = this
                var current = item
                // Reuse the frame when resuming, otherwise start a new one
                val s: ScopedFlowEmitFrame =
                    if (continuation is ScopedFlowEmitFrame && (continuation.label and Int.MIN_VALUE) != 0) {
                        // A set sign bit on the frame label marks a resumption; the bit is removed
                        // before the label is read.
                        continuation.label -= Int.MIN_VALUE
                        continuation
                    } else {
                        ScopedFlowEmitFrame(this, continuation)
                    }
                val res = s.result
                val suspendFlag = s.label
                if (suspendFlag != 0) {
                    if (suspendFlag != 1) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // Resuming after the join: the item and the collector saved in the frame are
                    // restored.
                    current = s.value
                    self = s.collector
                    ResultChecks.throwIfFailed(res)
                } else {
                    ResultChecks.throwIfFailed(res)
                    // Cancel previous
                    val prev = (scope as ObjectHolder).value as Job?
                    if (prev != null) {
                        prev.cancel(FlowCancelledException("Child of the scoped flow was cancelled", 0.toByte()))
                        // The collector and item are saved in the frame before joining, so a
                        // suspended join can resume at label 1.
                        s.collector = this
                        s.value = current
                        s.label = 1
                        val r = prev.join(s)
                        if (r == COROUTINE_SUSPENDED) return r
                    }
                }
                // The new job is launched in the scope held by audioContext and replaces the
                // holder's value, so it becomes the job the next item cancels.
                val provider = LatestCollectBlock(
                    self.block as LatestTransformFlow,
                    self.accumulator as ValueCollector,
                    current,
                    null
                )
                (self.voiceScope as ObjectHolder).value = Launcher.launch(self.audioContext as CoroutineScope, null, provider, 1)
                Unit
            }
            1.toByte() -> {
                val gate = item as Boolean
                val state = blk as OverlayConfig
                val s2 = scope as OverlayHandle
                val targetId = ctx as OverlayHost
                val liveState = acc as OverlayContent
                // The overlay is shown only when the value is true and the handle reports ready;
                // every other case hides it.
                if (gate && s2.isReady()) {
                    Overlays.show(targetId, s2, state.position(), liveState, state.flags)
                } else {
                    Overlays.hide(s2)
                }
                Unit
            }
            else -> {
                val state = item as UserInteraction
                val colA = blk as IntHolder
                val colB = ctx as IntHolder
                val colC = scope as IntHolder
                // Release and cancel both undo a press, so each count tracks how many interactions
                // of that type are still open.
                when (state) {
                    is PressStart -> colC.value++
                    is PressRelease -> colC.value--
                    is PressCancel -> colC.value--
                    is FocusStart -> colB.value++
                    is FocusEnd -> colB.value--
                    is HoverStart -> colA.value++
                    is HoverEnd -> colA.value--
                }
                // A flag is true while its count is above zero, e.g. two press starts and one
                // release leave a count of 1, so pressed stays true.
                val micActive = colC.value > 0
                val gateActive = colB.value > 0
                val outputActive = colA.value > 0
                val s = acc as InteractionState
                var dirty = false
                if (s.pressed != micActive) {
                    s.pressed = micActive
                    dirty = true
                }
                if (s.focused != gateActive) {
                    s.focused = gateActive
                    dirty = true
                }
                if (s.hovered != outputActive) {
                    s.hovered = outputActive
                    dirty = true
                }
                // Invalidation happens at most once per value, and only if at least one flag
                // changed.
                if (dirty) Redraw.invalidate(s)
                Unit
            }
        }
    }
}
