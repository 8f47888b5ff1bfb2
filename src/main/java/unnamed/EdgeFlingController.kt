/*
 * Drives overscroll edge effects for an area whose size, offsets, deltas and velocities are packed
 * into Longs, with the X or width float in the high 32 bits and the Y or height float in the low
 * 32 bits. Setting size rounds it and resizes the effects; the pull methods turn a drag delta into
 * a pull on one edge and report the pixels taken; fling lets stretched edges take velocity first,
 * passes the rest to the caller, then absorbs the leftover and releases the edges. Size should be
 * set before pulling or flinging, since those divide by it.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.widget.EdgeEffect

/**
 * Wraps an EdgeEffects set built from the rounded initial size; density is passed on to the fling
 * velocity calculation.
 */
class EdgeFlingController(
    context: Context,
    val density: DensityScale,
    initialSize: Long,
    fadeEnabled: EffectOptions,
) {
    var flinging = false

    val edgeEffects = EdgeEffects(context, ValueConversions.toInt(initialSize))

    // Both halves hold the NaN bit pattern, marking an unset position.
    var overscrollOffset: Long = 0x7FC000007FC00000L

    var size: Long = 0L
        set(value) {
            // True when the previous size was zero, so the first resize from zero does not release
            // edges.
            val firstResize = SizeOps.areEqual(field, 0L)
            // Holds when the new size equals the stored one, so the resize block below runs only
            // on an actual change.
            val sizeChanged = SizeOps.areEqual(value, field)
            field = value
            if (!sizeChanged) {
                val widthPx = MathUtils.roundToInt(Float.fromBits((value shr 32).toInt()))
                // Each float is rounded to an int and the pair repacked, width high and height
                // low; for example 100.6 by 50.2 becomes 101 and 50.
                val edgeEffectSize =
                    (MathUtils.roundToInt(Float.fromBits((value and 0xffffffffL).toInt())).toLong() and 0xffffffffL) or
                        (widthPx.toLong() shl 32)
                edgeEffects.size = edgeEffectSize
                val w = (edgeEffectSize shr 32).toInt()
                val h = (edgeEffectSize and 0xffffffffL).toInt()
                // Y edges span the width, so they take (w, h); X edges take the pair swapped, so
                // their length runs along the height.
                edgeEffects.positiveY?.setSize(w, h)
                edgeEffects.negativeY?.setSize(w, h)
                edgeEffects.positiveX?.setSize(h, w)
                edgeEffects.negativeX?.setSize(h, w)
                edgeEffects.positiveYExtra?.setSize(w, h)
                edgeEffects.negativeYExtra?.setSize(w, h)
                edgeEffects.positiveXExtra?.setSize(h, w)
                edgeEffects.negativeXExtra?.setSize(h, w)
            }

            // A change from a nonzero size also releases the primary edges; the change away from
            // zero does not.
            if (!firstResize && !sizeChanged) {
                releaseEdges()
            }
        }

    var pointerId: Long = -1L

    /**
     * The written value is always Unit, so whether a write counts as a change is left to
     * StatePolicies.invalidating.
     */
    val invalidator = ObservableValue(Unit, StatePolicies.invalidating)

    val invalidationEnabled: Boolean = true

    fun invalidate() {
        if (invalidationEnabled) {
            invalidator.setValue(Unit)
        }
    }

    /**
     * Built once from a PointerInputHandler whose callback refers back to this controller in mode
     * 0; fadeEnabled reaches the node only below API 31.
     */
    val flingAnimation: EffectNode =
        PointerInputHandler(null, null, PointerCallback(this, 0.toByte())).let { pointerInput ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                EdgeEffectNode(pointerInput, this, edgeEffects)
            } else {
                EdgeEffectNode(pointerInput, this, edgeEffects, fadeEnabled)
            }
        }

    /**
     * Calls onRelease on the four primary effects only; the Extra effects are resized by the size
     * setter but not released here.
     */
    fun releaseEdges() {
        // Invalidate only when an edge effect is still animating after release.
        var finished = true

        fun EdgeEffect.releaseIfNeeded() {
            onRelease()
            // finished stays true only when every released effect reports isFinished, so one
            // still-animating effect triggers an invalidate.
            finished = isFinished && finished
        }
        edgeEffects.positiveY?.releaseIfNeeded()
        edgeEffects.negativeY?.releaseIfNeeded()
        edgeEffects.positiveX?.releaseIfNeeded()
        edgeEffects.negativeX?.releaseIfNeeded()
        if (!finished) {
            invalidate()
        }
    }

    /**
     * An empty size skips all edge handling and hands the whole velocity to onFling.
     */
    suspend fun fling(velocity: Long, onFling: suspend (PackedVelocity) -> PackedVelocity) {
        if (SizeOps.isEmpty(size)) {
            onFling(PackedVelocity(velocity))
            return
        }
        val flungX =
            when {
                // A stretched edge takes velocity of the opposite sign to its own side. Both X
                // branches pass consumeVelocity a negative speed with the width as length, and the
                // negativeX branch negates the result so it keeps the sign of the original
                // velocity: x = 300 gives consumeVelocity(effect, -300, width, density), then the
                // negated result.
                EdgeEffects.isStretched(edgeEffects.positiveX) && PackedVelocity.getX(velocity) < 0f -> {
                    EdgeFling.consumeVelocity(
                        edgeEffects.positiveXEffect(),
                        PackedVelocity.getX(velocity),
                        Float.fromBits((size shr 32).toInt()),
                        density,
                    )
                }
                EdgeEffects.isStretched(edgeEffects.negativeX) && PackedVelocity.getX(velocity) > 0f -> {
                    -EdgeFling.consumeVelocity(
                        edgeEffects.negativeXEffect(),
                        -PackedVelocity.getX(velocity),
                        Float.fromBits((size shr 32).toInt()),
                        density,
                    )
                }
                else -> 0f
            }
        val flungY =
            when {
                // Same rule on the Y axis, with the height as length.
                EdgeEffects.isStretched(edgeEffects.positiveY) && PackedVelocity.getY(velocity) < 0f -> {
                    EdgeFling.consumeVelocity(
                        edgeEffects.positiveYEffect(),
                        PackedVelocity.getY(velocity),
                        Float.fromBits((size and 0xffffffffL).toInt()),
                        density,
                    )
                }
                EdgeEffects.isStretched(edgeEffects.negativeY) && PackedVelocity.getY(velocity) > 0f -> {
                    -EdgeFling.consumeVelocity(
                        edgeEffects.negativeYEffect(),
                        -PackedVelocity.getY(velocity),
                        Float.fromBits((size and 0xffffffffL).toInt()),
                        density,
                    )
                }
                else -> 0f
            }
        val consumedVelocity = Velocities.of(flungX, flungY)
        // Any nonzero packed value means an edge took some velocity, so a redraw is requested.
        if (consumedVelocity != 0L) {
            invalidate()
        }

        // Velocity left after the edges goes to the caller; whatever the caller does not consume
        // becomes leftVelocity.
        val flungVelocity = PackedVelocity.minus(velocity, consumedVelocity)
        val consumed = onFling(PackedVelocity(flungVelocity))
        val leftVelocity = PackedVelocity.minus(flungVelocity, consumed.packed)
        flinging = false
        // absorb runs before releaseEdges, so the leftover velocity reaches an edge first and the
        // finish check then decides whether to invalidate.
        absorb(leftVelocity)
        releaseEdges()
    }

    /**
     * Leftover velocity goes to the edge on the side it travels toward, as a positive int: x =
     * -120.4 rounds to -120 and is negated to 120 for negativeX. Below API 31 an effect absorbs
     * only when isFinished, so an animation already running is left alone.
     */
    private fun absorb(leftVelocity: Long) {
        if (PackedVelocity.getX(leftVelocity) > 0f) {
            edgeEffects.positiveXEffect().run {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S || isFinished) {
                    onAbsorb(MathUtils.roundToInt(PackedVelocity.getX(leftVelocity)))
                }
            }
        } else if (PackedVelocity.getX(leftVelocity) < 0f) {
            edgeEffects.negativeXEffect().run {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S || isFinished) {
                    onAbsorb(-MathUtils.roundToInt(PackedVelocity.getX(leftVelocity)))
                }
            }
        }

        if (PackedVelocity.getY(leftVelocity) > 0f) {
            edgeEffects.positiveYEffect().run {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S || isFinished) {
                    onAbsorb(MathUtils.roundToInt(PackedVelocity.getY(leftVelocity)))
                }
            }
        } else if (PackedVelocity.getY(leftVelocity) < 0f) {
            edgeEffects.negativeYEffect().run {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S || isFinished) {
                    onAbsorb(-MathUtils.roundToInt(PackedVelocity.getY(leftVelocity)))
                }
            }
        }
    }

    /**
     * Returns the position as a fraction of size per axis, packed like size: size 200 by 100 with
     * offset (50, 25) gives (0.25, 0.25). A zero dimension yields NaN or infinity for that axis.
     */
    fun getOffsetRatio(): Long {
        // An unset position falls back to one derived from the size.
        val current =
            if ((overscrollOffset and 0x7fffffff7fffffffL) == 0x7FC000007FC00000L) {
                SizeGeometry.center(size)
            } else {
                overscrollOffset
            }
        val resizeRatioX = Float.fromBits((current shr 32).toInt()) / Float.fromBits((size shr 32).toInt())
        val resizeRatioY = Float.fromBits((current and 0xffffffffL).toInt()) / Float.fromBits((size and 0xffffffffL).toInt())

        return (resizeRatioY.toRawBits().toLong() and 0xffffffffL) or (resizeRatioX.toRawBits().toLong() shl 32)
    }

    /**
     * Pulls negativeY by the Y delta as a fraction of height, with displacement 1 minus the X
     * ratio, and returns -applied times height. On API 31 and later, if the effect's distance is
     * still nonzero after the pull, the full Y delta is returned instead. Below API 31 the pull
     * counts as applied in full: height 100 and Y delta 20 give distance 0.2, a pull of -0.2 and a
     * return of 20.
     */
    fun pullLeft(delta: Long): Float {
        val resizeRatio = Float.fromBits((getOffsetRatio() shr 32).toInt())
        val effect = edgeEffects.negativeYEffect()
        val appliedResize =
            effect.run {
                val distance = Float.fromBits((delta and 0xffffffffL).toInt()) / Float.fromBits((size and 0xffffffffL).toInt())
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    EdgeEffectApi31.pullDistance(
                        this,
                        -distance,
                        1f - resizeRatio,
                    )
                } else {
                    onPull(-distance, 1f - resizeRatio)
                    -distance
                }
            }

        // Negating undoes the sign flip of the pull, so the pixel result carries the delta's sign.
        val offsetPixels = -appliedResize * Float.fromBits((size and 0xffffffffL).toInt())
        val remainingDelta =
            (
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    EdgeEffectApi31.distance(effect)
                } else {
                    0f
                }
            )
        return if (remainingDelta == 0f) {
            offsetPixels
        } else {
            Float.fromBits((delta and 0xffffffffL).toInt())
        }
    }

    /**
     * Same scheme as pullLeft on positiveX: X delta over width, no sign flip, displacement 1 minus
     * the Y ratio.
     */
    fun pullRight(delta: Long): Float {
        val resizeRatio = Float.fromBits((getOffsetRatio() and 0xffffffffL).toInt())
        val effect = edgeEffects.positiveXEffect()
        val appliedResize =
            effect.run {
                val distance = Float.fromBits((delta shr 32).toInt()) / Float.fromBits((size shr 32).toInt())
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    EdgeEffectApi31.pullDistance(
                        this,
                        distance,
                        1f - resizeRatio,
                    )
                } else {
                    onPull(distance, 1f - resizeRatio)
                    distance
                }
            }

        val offsetPixels = appliedResize * Float.fromBits((size shr 32).toInt())
        val remainingDelta =
            (
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    EdgeEffectApi31.distance(effect)
                } else {
                    0f
                }
            )
        return if (remainingDelta == 0f) {
            offsetPixels
        } else {
            Float.fromBits((delta shr 32).toInt())
        }
    }

    /**
     * Same scheme as pullLeft on negativeX: X delta over width, sign flipped, displacement the Y
     * ratio itself.
     */
    fun pullTop(delta: Long): Float {
        val resizeRatio = Float.fromBits((getOffsetRatio() and 0xffffffffL).toInt())
        val effect = edgeEffects.negativeXEffect()
        val appliedResize =
            effect.run {
                val distance = Float.fromBits((delta shr 32).toInt()) / Float.fromBits((size shr 32).toInt())
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    EdgeEffectApi31.pullDistance(this, -distance, resizeRatio)
                } else {
                    onPull(-distance, resizeRatio)
                    -distance
                }
            }
        val offsetPixels = -appliedResize * Float.fromBits((size shr 32).toInt())
        val remainingDelta =
            (
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    EdgeEffectApi31.distance(effect)
                } else {
                    0f
                }
            )
        return if (remainingDelta == 0f) {
            offsetPixels
        } else {
            Float.fromBits((delta shr 32).toInt())
        }
    }

    /**
     * Same scheme as pullLeft on positiveY: Y delta over height, no sign flip, displacement the X
     * ratio itself.
     */
    fun pullBottom(delta: Long): Float {
        val resizeRatio = Float.fromBits((getOffsetRatio() shr 32).toInt())
        val effect = edgeEffects.positiveYEffect()
        val appliedResize =
            effect.run {
                val distance = Float.fromBits((delta and 0xffffffffL).toInt()) / Float.fromBits((size and 0xffffffffL).toInt())
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    EdgeEffectApi31.pullDistance(
                        this,
                        distance,
                        resizeRatio,
                    )
                } else {
                    onPull(distance, resizeRatio)
                    distance
                }
            }
        val offsetPixels = appliedResize * Float.fromBits((size and 0xffffffffL).toInt())
        val remainingDelta =
            (
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    EdgeEffectApi31.distance(effect)
                } else {
                    0f
                }
            )
        return if (remainingDelta == 0f) {
            offsetPixels
        } else {
            Float.fromBits((delta and 0xffffffffL).toInt())
        }
    }
}
