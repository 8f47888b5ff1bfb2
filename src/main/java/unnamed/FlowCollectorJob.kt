/*
 * Runs a pointer-input coroutine that waits for a first down and then races the configured timeout
 * against the gesture. If the timed block inside withTimeout finishes first, the shared flag is
 * cleared and nothing else happens. If GestureTimeout fires instead, it launches LongPressBlock on
 * the dispatcher scope with the flag and sourceFlow, waits for the pointer to go up and consumes
 * that change. invokeSuspend is a resumable state machine: label picks the resume point, and the
 * fields hold the locals that must survive each suspension. Every exit, normal or thrown, ends
 * with flag.update(null, false).
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope

class FlowCollectorJob(
    @JvmField val dispatcher: CoroutineScope,
    @JvmField val sourceFlow: PressHandler,
    completion: Continuation<Any?>?
) : SuspendFunctionBase(completion), Callback2 {
    /**
     * The flag created on the first run, saved here while suspended at labels 1 and 2; it is
     * cleared before label 3, when the flag moves into input.
     */
    @JvmField
    var state: FlagState? = null
    /**
     * The pointer pass handed to TimeoutBlock and waitForUp; once set it is always
     * EventPass.Initial.
     */
    @JvmField
    var phase: EventPass? = null
    /**
     * The timeout in milliseconds read from the scope's config, kept for the withTimeout call
     * after resuming at label 1.
     */
    @JvmField
    var timestamp: Long = 0
    /**
     * The resume point: 0 before the first run, 1 after awaitFirstDown, 2 after withTimeout and 3
     * after waitForUp; any other value is rejected.
     */
    @JvmField
    var label: Byte = 0
    /**
     * Holds the GestureScope through labels 0 to 2 and the FlagState at label 3, so each reader
     * casts it according to label.
     */
    @JvmField
    var input: Any? = null

    /**
     * Builds a fresh job bound to this completion and scope and starts it with Unit, so each
     * gesture gets its own saved state.
     */
    override fun invoke(value: Any?, completion: Any?): Any? {
        val scope = value as GestureScope
        return (create(completion as Continuation<Any?>, scope) as FlowCollectorJob).invokeSuspend(Unit)
    }

    override fun create(completion: Continuation<Any?>, value: Any?): Continuation<Any?> =
        FlowCollectorJob(dispatcher, sourceFlow, completion).also { it.input = value }

    /**
     * The three nested runs are exit targets: collected means the timed block finished, cancelled
     * means the timeout fired, and released means the pointer came up after a long press.
     */
    override fun invokeSuspend(result: Any?): Any? {
        var value = result
        val step = this.label.toInt()
        lateinit var flag: FlagState
        run released@{
            lateinit var source: GestureScope
            var currentPhase: EventPass? = null
            run cancelled@{
                run collected@{
                    var start = 0L
                    if (step != 0) {
                        if (step != 1) {
                            if (step != 2) {
                                // Resuming after waitForUp: a failed result clears the flag and
                                // rethrows; otherwise the up change in value goes on to be
                                // consumed.
                                if (step == 3) {
                                    flag = input as FlagState
                                    try {
                                        ResultUtil.throwOnFailure(value)
                                        return@released
                                    } catch (e: Throwable) {
                                        flag.update(null, false)
                                        throw e
                                    }
                                }
                                EventCallback.fail("call to 'resume' before 'invoke' with coroutine")
                                return null
                            }
                            // Resuming after withTimeout: a GestureTimeout surfaced here takes the
                            // long-press path, the same as one thrown synchronously below.
                            currentPhase = phase
                            flag = state as FlagState
                            source = input as GestureScope
                            try {
                                ResultUtil.throwOnFailure(value)
                                return@collected
                            } catch (e: GestureTimeout) {
                                return@cancelled
                            } catch (e: Throwable) {
                                flag.update(null, false)
                                throw e
                            }
                        }
                        // Resuming after awaitFirstDown with the saved locals restored; value now
                        // holds the down change.
                        start = timestamp
                        currentPhase = phase
                        flag = state as FlagState
                        source = input as GestureScope
                        ResultUtil.throwOnFailure(value)
                    } else {
                        ResultUtil.throwOnFailure(value)
                        source = input as GestureScope
                        // The new flag starts false, and every later exit resets it with
                        // update(null, false).
                        flag = StateFactory.create(false)
                        start = source.config().timeoutMillis()
                        input = source
                        state = flag
                        currentPhase = EventPass.Initial
                        phase = currentPhase
                        timestamp = start
                        // Locals are stored and label is set before suspending, so a resume lands
                        // in the label 1 branch.
                        this.label = 1
                        val next = GestureUtil.awaitFirstDown(source, this, 1)
                        if (next === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                        value = next
                    }
                    val type = (value as PointerChange).type
                    // Only change types 1 and 3 start the timed phase; any other first-down type
                    // ends the job without touching the flag.
                    if (type != 1 && type != 3) {
                        return Unit
                    }
                    try {
                        val block = TimeoutBlock(currentPhase, null, 0)
                        input = source
                        state = flag
                        phase = currentPhase
                        this.label = 2
                        // A normal return from withTimeout falls through to collected, which
                        // clears the flag.
                        if (source.withTimeout(start, block, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    } catch (e: GestureTimeout) {
                        return@cancelled
                    } catch (e: Throwable) {
                        flag.update(null, false)
                        throw e
                    }
                }
                flag.update(null, false)
                return Unit
            }
            // The timeout ran out while the pointer was still down.
            try {
                // LongPressBlock is launched on the outer dispatcher scope, so it runs alongside
                // the wait for release below.
                Launcher.launch(dispatcher, null, LongPressBlock(flag, sourceFlow, null, 0), 1)
                // Only the flag is needed from here on, so it moves into input and the other saved
                // fields are dropped.
                input = flag
                state = null
                phase = null
                this.label = 3
                value = GestureUtil.waitForUp(source, currentPhase, this)
                if (value === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            } catch (e: Throwable) {
                flag.update(null, false)
                throw e
            }
        }
        // waitForUp may resume with null, in which case nothing is consumed and the flag is still
        // cleared.
        try {
            (value as PointerChange?)?.consume()
        } catch (e: Throwable) {
            flag.update(null, false)
            throw e
        }
        flag.update(null, false)
        return Unit
    }
}
