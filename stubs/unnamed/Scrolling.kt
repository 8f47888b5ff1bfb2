// Stands in for Compose foundation's scrollable node and scrolling logic, and animation-core's Animatable and specs.
package unnamed

import android.animation.TimeInterpolator
import android.view.animation.AccelerateDecelerateInterpolator
import kotlin.coroutines.Continuation
import kotlinx.coroutines.delay

enum class InputPriority { Default, UserInput }

/** The scroll position, kept within 0..max on each axis (packed like offsets). */
class ScrollLogic(private val max: Long) {
    @JvmField var position = 0L

    /** Moves by delta as far as the bounds allow; returns the part moved. */
    fun scrollBy(delta: Long): Long {
        val x = (position.highFloat() + delta.highFloat()).coerceIn(0f, max.highFloat())
        val y = (position.lowFloat() + delta.lowFloat()).coerceIn(0f, max.lowFloat())
        val consumed = packFloats(x - position.highFloat(), y - position.lowFloat())
        position = packFloats(x, y)
        return consumed
    }

    /** Applies step. Steps finish at once, so no other scroll can be running to give way. */
    fun scroll(priority: InputPriority, step: ScrollStep, cont: Continuation<Any?>): Any? {
        step.applyTo(this)
        return Unit
    }

    /** Ends a drag; with fling the velocity carries on by its exponential decay distance (v / 4.2). */
    fun settle(velocity: Long, fling: Boolean, cont: Continuation<Any?>): Any? {
        if (fling) scrollBy(packFloats(velocity.highFloat() / 4.2f, velocity.lowFloat() / 4.2f))
        return Unit
    }
}

class ScrollNode(@JvmField val logic: ScrollLogic)

class ScrollStep(@JvmField val offset: Long, completion: Continuation<Any?>?) {
    fun applyTo(logic: ScrollLogic): Long = logic.scrollBy(offset)
}

object ScrollActions {
    /** Scrolls by offset; returns the consumed part as a PackedOffset. */
    @JvmStatic fun scrollBy(logic: ScrollLogic, offset: Long, cont: Continuation<Any?>): Any? = PackedOffset(logic.scrollBy(offset))
}

class MotionSpec(@JvmField val durationMillis: Long, @JvmField val easing: TimeInterpolator)

object MotionSpecs {
    @JvmField val defaultSpec = MotionSpec(300, AccelerateDecelerateInterpolator())
}

/** An animated offset. */
class Animator(@JvmField @Volatile var value: Long) {
    companion object {
        /** Moves value to target along spec, a frame each 16 ms; defaults bits 2 and 3 leave out start velocity and frame block. */
        @JvmStatic
        fun animate(animator: Animator, target: PackedOffset, spec: MotionSpec, cont: Continuation<Any?>, defaults: Int): Any? = callSuspend(cont) {
            val from = animator.value
            val start = System.nanoTime()
            do {
                delay(16)
                val t = ((System.nanoTime() - start) / 1e6f / spec.durationMillis).coerceAtMost(1f)
                val f = spec.easing.getInterpolation(t)
                animator.value = packFloats(
                    from.highFloat() + (target.packed.highFloat() - from.highFloat()) * f,
                    from.lowFloat() + (target.packed.lowFloat() - from.lowFloat()) * f,
                )
            } while (t < 1f)
            Unit
        }
    }
}
