/*
 * Runs one of three suspendable steps, chosen by kind, and each step can be resumed through the
 * label field. Kind 0 waits for a job and then emits a press at position followed by its release.
 * Kind 1 finishes any pending step of a coordinator and then hands a dispatch request to a
 * dispatcher. Kind 2 cancels the press stored in a state cell and replaces it with a new one.
 * invoke builds a fresh instance through create and starts it with Unit. Before each suspension
 * the method stores in state whatever the next pass needs and advances label, so a resumed call
 * picks up after the step that suspended.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class ItemEmitter : SuspendLambdaBase, BinaryBlock {
    /**
     * Resume point: 0 is the first entry and each higher value marks a step already started.
     * Values that a kind does not handle raise an illegal-state failure.
     */
    @JvmField var label: Byte = 0
    @JvmField val kind: Byte
    @JvmField val source: Any?
    @JvmField val position: Long
    @JvmField val sink: Any?
    @JvmField var state: Any? = null

    /**
     * Kind 1 constructor; the coordinator is kept in state rather than in source.
     */
    constructor(
        coordinator: Coordinator,
        position: Long,
        dispatcher: Dispatcher,
        request: DispatchRequest,
        completion: Continuation<Any?>?
    ) : super(2, completion) {
        kind = 1
        state = coordinator
        this.position = position
        source = dispatcher
        sink = request
    }

    constructor(
        source: Any?,
        position: Long,
        sink: InteractionSink?,
        completion: Continuation<Any?>?,
        kind: Byte
    ) : super(2, completion) {
        this.kind = kind
        this.source = source
        this.position = position
        this.sink = sink
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(first: Any?, second: Any?): Any? {
        val scope = first as CoroutineScope?
        val completion = second as Continuation<Any?>?
        return when (kind) {
            0.toByte() -> (create(completion, scope) as ItemEmitter).invokeSuspend(Unit)
            1.toByte() -> (create(completion, scope) as ItemEmitter).invokeSuspend(Unit)
            else -> (create(completion, scope) as ItemEmitter).invokeSuspend(Unit)
        }
    }

    override fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?> {
        return when (kind) {
            0.toByte() -> ItemEmitter(source as Job, position, sink as InteractionSink?, completion, 0.toByte())
            1.toByte() -> ItemEmitter(
                state as Coordinator,
                position,
                source as Dispatcher,
                sink as DispatchRequest,
                completion
            )
            else -> ItemEmitter(source as StateCell, position, sink as InteractionSink?, completion, 2.toByte())
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        when (kind) {
            0.toByte() -> {
                // Waits for the given job, then emits a press followed by its release
                val ch = sink as InteractionSink
                val step = label
                val release: PressRelease
                // Label 2 means the press was emitted and its emit suspended, so only the release
                // saved in state remains to be sent.
                if (step == 2.toByte()) {
                    release = state as PressRelease
                    ResultChecks.throwIfFailed(result)
                } else {
                    when (step) {
                        0.toByte() -> {
                            ResultChecks.throwIfFailed(result)
                            // Label is set before join, so a suspended join resumes in the label-1
                            // branch and then goes on to emit the press.
                            label = 1
                            if ((source as Job).join(this) == COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        }
                        1.toByte() -> ResultChecks.throwIfFailed(result)
                        // Label 3 means the release was already emitted, so the resumed call only
                        // completes.
                        3.toByte() -> {
                            ResultChecks.throwIfFailed(result)
                            return Unit
                        }
                        else -> {
                            Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                    }
                    val press = PressStart(position)
                    release = PressRelease(press)
                    // The release is kept in state because, after a suspended press emit, only the
                    // fields survive.
                    state = release
                    label = 2
                    if (ch.emit(press, this) == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
                // State is cleared before the final emit, since nothing is needed after it.
                state = null
                label = 3
                if (ch.emit(release, this) != COROUTINE_SUSPENDED) {
                    return Unit
                }
                return COROUTINE_SUSPENDED
            }
            1.toByte() -> {
                val step = label
                if (step != 0.toByte()) {
                    if (step != 1.toByte()) {
                        if (step == 2.toByte()) {
                            ResultChecks.throwIfFailed(result)
                            return Unit
                        }
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwIfFailed(result)
                } else {
                    ResultChecks.throwIfFailed(result)
                    // A non-null pending entry is run first, and the dispatch waits until it
                    // finishes.
                    val feed = (state as Coordinator).pending
                    if (feed != null) {
                        label = 1
                        if (PendingStep(feed.target, this, 0.toByte()).invokeSuspend(Unit) == COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                }
                val upstream = source as Dispatcher
                val downstream = sink as DispatchRequest
                // Label 2 marks the dispatch as started, so resuming from it only checks the
                // result.
                label = 2
                if (upstream.dispatch(downstream, this) != COROUTINE_SUSPENDED) {
                    return Unit
                }
                return COROUTINE_SUSPENDED
            }
            else -> {
                // Cancels the press held in the state cell, then emits and stores a new one
                val ch = sink as InteractionSink?
                val cell = source as StateCell
                val step = label
                if (step != 0.toByte()) {
                    if (step != 1.toByte()) {
                        // After the new press was emitted, it is read back from state and only
                        // then stored in the cell.
                        if (step == 2.toByte()) {
                            val press = state as PressStart
                            ResultChecks.throwIfFailed(result)
                            cell.value = press
                            return Unit
                        }
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // After the cancel was emitted, the cell saved in state is cleared.
                    val previous = state as StateCell
                    ResultChecks.throwIfFailed(result)
                    previous.value = null
                } else {
                    ResultChecks.throwIfFailed(result)
                    val current = cell.value as PressStart?
                    if (current != null) {
                        val cancel = PressCancel(current)
                        // With a null sink nothing is emitted. The cell is simply cleared here and
                        // set to the new press below.
                        if (ch != null) {
                            state = cell
                            label = 1
                            if (ch.emit(cancel, this) == COROUTINE_SUSPENDED) {
                                return COROUTINE_SUSPENDED
                            }
                        }
                        cell.value = null
                    }
                }
                // Example: a cell holding an earlier press and a non-null sink produce a cancel
                // for that press, then a press at position, which ends up in the cell.
                val press = PressStart(position)
                if (ch != null) {
                    state = press
                    label = 2
                    if (ch.emit(press, this) == COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                cell.value = press
                return Unit
            }
        }
    }
}
