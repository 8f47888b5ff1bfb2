/*
 * Runs one scroll or animation step as a suspend lambda, choosing its work by kind and passing
 * itself as the continuation of the scroll-logic or animator call it makes. Each invoke builds a
 * new instance, through create or directly for kind 2, and runs its invokeSuspend with Unit, so
 * the invoked instance's own fields are left as they were. The resumed flag splits invokeSuspend:
 * the first run sets it and starts the call, and a later resumption only rethrows a failed resume
 * value before finishing. target is a ScrollNode for kinds 0 to 2 and an Animator otherwise.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope

/**
 * Kind 0 scrolls by offset at user-input priority, kind 1 settles at offset, kind 2 scrolls by a
 * packed offset, and any other kind animates the animator to offset.
 */
class InputDispatcher : SuspendLambdaBase, BinaryBlock {
    /**
     * Starts false in every new instance; once set, the next invokeSuspend is treated as a
     * resumption and only checks its result.
     */
    @JvmField var resumed: Boolean = false
    @JvmField val kind: Byte
    @JvmField val target: Any?
    @JvmField var offset: Long = 0L

    /**
     * Used for kinds 0, 1 and 3. offset is stored as given, and target must match the cast that
     * kind's branch makes later, or a ClassCastException follows.
     */
    constructor(kind: Byte, offset: Long, completion: Continuation<Any?>?, target: Any?) : super(2, completion) {
        this.kind = kind
        this.target = target
        this.offset = offset
    }

    /**
     * Leaves offset at 0; both places that build a kind 2 instance set offset right afterwards
     * from a PackedOffset's packed value.
     */
    constructor(node: ScrollNode, completion: Continuation<Any?>?) : super(2, completion) {
        kind = 2
        target = node
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(first: Any?, second: Any?): Any? {
        // Kinds 0, 1 and 3 hand the scope to create as its value, which they ignore; only the
        // stored offset and target carry over.
        return when (kind) {
            0.toByte() -> {
                val scope = first as CoroutineScope?
                (create(second as Continuation<Any?>?, scope) as InputDispatcher).invokeSuspend(Unit)
            }
            1.toByte() -> {
                val scope = first as CoroutineScope?
                (create(second as Continuation<Any?>?, scope) as InputDispatcher).invokeSuspend(Unit)
            }
            2.toByte() -> {
                // Kind 2 takes its offset from the first argument on every call, not from this
                // instance.
                val packed = (first as PackedOffset).packed
                val completion = second as Continuation<Any?>?
                val task = InputDispatcher(target as ScrollNode, completion)
                task.offset = packed
                task.invokeSuspend(Unit)
            }
            else -> {
                val scope = first as CoroutineScope?
                (create(second as Continuation<Any?>?, scope) as InputDispatcher).invokeSuspend(Unit)
            }
        }
    }

    override fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?> {
        return when (kind) {
            0.toByte() -> InputDispatcher(0.toByte(), offset, completion, target as ScrollNode)
            1.toByte() -> InputDispatcher(1.toByte(), offset, completion, target as ScrollNode)
            2.toByte() -> {
                val task = InputDispatcher(target as ScrollNode, completion)
                // For kind 2, value must be a PackedOffset, because the offset is read from it.
                task.offset = (value as PackedOffset).packed
                task
            }
            else -> InputDispatcher(3.toByte(), offset, completion, target as Animator)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        // a stays Unit unless the call suspends, so kinds 0, 1 and 3 finish with Unit and drop
        // whatever scroll, settle or animate returned.
        var a: Any? = Unit
        when (kind) {
            0.toByte() -> {
                val k = resumed
                if (k) {
                    if (k) {
                        ResultChecks.throwIfFailed(result)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        a = null
                    }
                } else {
                    ResultChecks.throwIfFailed(result)
                    val logic = (target as ScrollNode).logic
                    val step = ScrollStep(offset, null)
                    // resumed is set before the call so a resumption skips straight to the result
                    // check.
                    resumed = true
                    // If scroll returns at once, the step ends here. If it suspends, the scroll
                    // logic later resumes this instance, which then takes the resumed branch.
                    if (logic.scroll(InputPriority.UserInput, step, this) == COROUTINE_SUSPENDED) {
                        a = COROUTINE_SUSPENDED
                    }
                }
                return a
            }
            1.toByte() -> {
                val k = resumed
                if (k) {
                    if (k) {
                        ResultChecks.throwIfFailed(result)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        a = null
                    }
                } else {
                    ResultChecks.throwIfFailed(result)
                    val logic = (target as ScrollNode).logic
                    val current = offset
                    resumed = true
                    if (logic.settle(current, true, this) == COROUTINE_SUSPENDED) {
                        a = COROUTINE_SUSPENDED
                    }
                }
                return a
            }
            2.toByte() -> {
                // value starts as the resume value, so on resumption kind 2 returns what scrollBy
                // later delivered, after the failure check.
                var value = result
                val k = resumed
                if (k) {
                    if (k) {
                        ResultChecks.throwIfFailed(value)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        value = null
                    }
                } else {
                    ResultChecks.throwIfFailed(value)
                    val current = offset
                    val logic = (target as ScrollNode).logic
                    resumed = true
                    // Only kind 2 returns the call's own result. The other kinds return Unit
                    // unless they suspended.
                    value = ScrollActions.scrollBy(logic, current, this)
                    if (value == COROUTINE_SUSPENDED) {
                        value = COROUTINE_SUSPENDED
                    }
                }
                return value
            }
            else -> {
                val k = resumed
                if (k) {
                    if (k) {
                        ResultChecks.throwIfFailed(result)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        a = null
                    }
                } else {
                    ResultChecks.throwIfFailed(result)
                    val animator = target as Animator
                    val current = offset
                    // The Long offset is wrapped in a PackedOffset to serve as the animation's
                    // destination.
                    val destination = PackedOffset(current)
                    val spec = MotionSpecs.defaultSpec
                    resumed = true
                    if (Animator.animate(animator, destination, spec, this, 12) == COROUTINE_SUSPENDED) {
                        a = COROUTINE_SUSPENDED
                    }
                }
                return a
            }
        }
    }
}
