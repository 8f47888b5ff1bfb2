/*
 * Robolectric tests that build the gesture and overscroll types directly and drive them inside
 * runBlocking: edge sizing, pulls and flings, long-press timing, gesture collection, press
 * emitters, the ScopedFlow kinds and scroll dispatch. Blocks go through Launcher in the test's
 * scope, so a test joins the returned Job or cancels leftover children before runBlocking can
 * return.
 */
package unnamed

import android.widget.EdgeEffect
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers

/** Robolectric's own EdgeEffect shadow turns every effect off; this keeps the effect's real type. */
@Implements(EdgeEffect::class)
class RealEdgeEffectShadow {
    @RealObject lateinit var real: EdgeEffect

    @Implementation protected fun getCurrentEdgeEffectBehavior(): Int = ReflectionHelpers.getField(real, "mEdgeEffectType")
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealEdgeEffectShadow::class])
class GesturesTest {
    private fun xy(x: Float, y: Float) = Velocities.of(x, y)

    /**
     * Density and font scale of 1 make dp and pixels equal, so the pixel numbers in the assertions
     * apply directly.
     */
    private fun controller(w: Float, h: Float) = EdgeFlingController(RuntimeEnvironment.getApplication(), object : ScreenDensity {
        override fun getDensity() = 1f
        override fun getFontScale() = 1f
    }, 0L, EffectOptions(0)).apply { size = xy(w, h) }

    private fun CoroutineScope.run(block: BinaryBlock) = Launcher.launch(this, null, block, 1)

    @Test fun resizeSizesEdgesReleasesOnLaterChangeAndRatioFollowsOffset() {
        val c = controller(0f, 0f)
        val early = c.edgeEffects.positiveXEffect()
        early.onPullDistance(0.3f, 0.5f)
        c.size = xy(100.6f, 50.4f)
        // Width 100.6 rounds to 101 and height 50.4 to 50, packed with the width in the high 32
        // bits.
        assertEquals((101L shl 32) or 50L, c.edgeEffects.size)
        assertTrue(early.maxHeight > 0)
        c.size = xy(100.6f, 50.4f)
        assertEquals(0, c.invalidator.changes) // the first resize keeps the stretch
        c.size = xy(120f, 200f)
        assertEquals(1, c.invalidator.changes) // released, still receding
        assertEquals(xy(0.5f, 0.5f), c.getOffsetRatio())
        c.overscrollOffset = xy(30f, 50f)
        assertEquals(xy(0.25f, 0.25f), c.getOffsetRatio())
    }

    @Test fun pullsReturnPixelsAppliedAndFlingFeedsStretchedEdgeFirst() = runBlocking {
        val c = controller(100f, 200f)
        assertEquals(40f, c.pullRight(xy(40f, 0f)), 0.01f) // stays stretched: the whole delta
        // Of the -60, 40 undo the earlier stretch and the other 20 are not applied.
        assertEquals(-40f, c.pullRight(xy(-60f, 0f)), 0.01f) // only the stretch comes back
        assertEquals(0f, c.pullLeft(xy(0f, 30f)), 0.01f)
        assertEquals(20f, c.pullBottom(xy(0f, 20f)), 0.01f)
        assertEquals(-30f, c.pullTop(xy(-30f, 0f)), 0.01f)
        c.pullRight(xy(40f, 0f))
        var handed = 0L
        // The right edge is stretched by 40 again, so the fling's -50 of x is spent there before
        // the lambda runs; the lambda is handed 0, 3000 and reports 1000 of y as used.
        c.fling(xy(-50f, 3000f)) { handed = it.packed; PackedVelocity(xy(0f, 1000f)) }
        assertEquals(xy(0f, 3000f), handed)
        assertFalse(c.edgeEffects.positiveY!!.isFinished) // absorbed the 2000 left
        // With a zero size there are no edge effects, so the whole velocity is handed on
        // untouched.
        val empty = controller(0f, 0f)
        empty.fling(xy(-50f, 3000f)) { handed = it.packed; it }
        assertEquals(xy(-50f, 3000f), handed)
        assertNull(empty.edgeEffects.positiveY)
    }

    @Test fun longPressFiresAfterTimeoutOnlyWhileDown() = runBlocking {
        var fired = 0
        lateinit var up: PointerChange
        @Suppress("UNCHECKED_CAST")
        suspend fun press(type: Int, liftAfter: Long): Int {
            val events = GestureScope(100)
            val job = FlowCollectorJob(this, PressHandler { fired++ }, null) as suspend (Any?) -> Any?
            events.send(PointerChange(1, 0, true, type))
            val gesture = launch { job(events) }
            delay(liftAfter)
            val before = fired
            up = PointerChange(1, 0, false, type)
            events.send(up)
            withTimeout(2000) { gesture.join() }
            return before
        }
        // A pointer of type 1 lifted after 20 ms has not fired and its up is left unconsumed; type
        // 3 held 300 ms fires once before the lift and its up is consumed.
        assertEquals(0, press(1, 20))
        assertFalse(up.isConsumed)
        assertEquals(1, press(3, 300))
        assertTrue(up.isConsumed)
        press(2, 300) // a mouse never long-presses
        assertEquals(1, fired)
    }

    @Test fun collectContinuationRunsBothModes() = runBlocking<Unit> {
        val seen = ArrayList<Long>()
        val target = object : InputTarget {
            override suspend fun onGesture(events: GestureScope, scope: CoroutineScope) {
                seen += events.awaitEvent().id
            }
        }
        val handler = PointerInputHandler(null, null, null)
        for (id in 1L..2L) {
            handler.events.send(PointerChange(id, 0, true))
            handler.events.send(PointerChange(id, 0, false))
        }
        // Mode 0 goes on waiting for further gestures, so it is cancelled after 50 ms; mode 1
        // below handles one gesture and returns, so it can run inline.
        val each = launch { CollectContinuation(handler, target, 0)(this) }
        delay(50)
        each.cancel()
        assertEquals(listOf(1L, 2L), seen) // once per gesture
        handler.events.send(PointerChange(3, 0, true))
        CollectContinuation(handler, target, 1)(this)
        assertEquals(listOf(1L, 2L, 3L), seen)
        val plain = object : InputSource { override val events = GestureScope() }
        // A source that is only an InputSource, not a PointerInputHandler, is expected to fail
        // with ClassCastException.
        assertThrows(ClassCastException::class.java) { runBlocking { CollectContinuation(plain, target, 1)(this) } }
    }

    @Test fun itemEmitterEmitsPressReleaseCancelAndDispatches() = runBlocking {
        val sink = InteractionSink()
        val got = ArrayList<UserInteraction>()
        launch(start = CoroutineStart.UNDISPATCHED) { sink.interactions.collect { got += it } }
        val gate = Job()
        val held = run(ItemEmitter(gate, 7L, sink, null, 0))
        yield()
        assertTrue(got.isEmpty()) // waits for the job
        gate.complete()
        held.join()
        yield()
        val press = got[0] as PressStart
        assertEquals(7L, press.position)
        assertSame(press, (got[1] as PressRelease).press)
        val cell = StateCell(press)
        // Kind 2 with a cell holding a press emits a PressCancel of that press, then the press now
        // in the cell.
        run(ItemEmitter(cell, 8L, sink, null, 2)).join()
        yield()
        assertSame(press, (got[2] as PressCancel).press)
        assertSame(cell.value, got[3])
        run(ItemEmitter(cell, 9L, null, null, 2)).join() // no sink: nothing emitted
        assertEquals(9L, (cell.value as PressStart).position)
        assertEquals(4, got.size)
        val log = ArrayList<String>()
        val coordinator = Coordinator().apply { pending = DispatchRequest { delay(10); log += "pending" } }
        run(ItemEmitter(coordinator, 0L, Dispatcher(), DispatchRequest { log += "request" }, null)).join()
        assertEquals(listOf("pending", "request"), log)
        // The collector never ends by itself, so it is cancelled to let runBlocking return.
        coroutineContext.cancelChildren()
    }

    @Test fun scopedFlowRelaunchesShowsOverlayAndCountsInteractions() = runBlocking {
        val seen = ArrayList<Any?>()
        val holder = ObjectHolder(null)
        val state = InteractionState()
        val counter = ScopedFlow(IntHolder(), IntHolder(), IntHolder(), state, 2)
        // Value 1 sleeps 5 s so it is still running when 2 arrives; a cancellation is recorded by
        // its class.
        val flow = LatestTransformFlow { _, v ->
            try {
                if (v == 1) delay(5000)
                seen += v
            } catch (e: CancellationException) {
                seen += e.javaClass
            }
        }
        val latest = ScopedFlow(holder, this, flow, counter, 0)
        suspendCoroutineUninterceptedOrReturn<Any?> { latest.emit(1, it) }
        // yield lets the first block start and reach its delay before 2 is emitted, which then
        // cancels it with FlowCancelledException.
        yield()
        suspendCoroutineUninterceptedOrReturn<Any?> { latest.emit(2, it) }
        (holder.value as Job).join()
        assertEquals(listOf<Any?>(FlowCancelledException::class.java, 2), seen)

        val handle = OverlayHandle(true)
        val host = OverlayHost()
        // True attaches the handle to the host at position 5 from the config, false detaches it,
        // and a true sent after ready is cleared ends with no host.
        val overlay = ScopedFlow(handle, host, OverlayConfig(5L, 3), object : OverlayContent {}, 1)
        overlay.emit(true, null)
        assertSame(host, handle.host)
        assertEquals(5L, handle.position)
        overlay.emit(false, null)
        assertNull(handle.host)
        overlay.emit(true, null)
        handle.ready = false
        overlay.emit(true, null)
        assertNull(handle.host)

        val p = PressStart(0)
        // Two presses and one release leave pressed true, and only the first press changes the
        // state, so there is one draw.
        for (i in listOf(p, p, PressRelease(p))) counter.emit(i, null)
        assertTrue(state.pressed)
        assertEquals(1, state.drawRequests) // only changes redraw
        counter.emit(HoverStart(), null)
        counter.emit(PressRelease(p), null)
        assertTrue(state.hovered && !state.pressed)
        assertEquals(3, state.drawRequests)
    }

    @Test fun inputDispatcherScrollsSettlesScrollsByAndAnimates() = runBlocking {
        val logic = ScrollLogic(xy(100f, 100f))
        val node = ScrollNode(logic)
        run(InputDispatcher(0, xy(30f, 10f), null, node)).join()
        assertEquals(xy(30f, 10f), logic.position)
        run(InputDispatcher(1, xy(42f, 0f), null, node)).join()
        // The test expects kind 1 to move x by 42 / 4.2 = 10, from 30 to 40.
        val x = 30f + 42f / 4.2f
        assertEquals(xy(x, 10f), logic.position)
        val consumed = suspendCoroutineUninterceptedOrReturn<Any?> { InputDispatcher(node, null).invoke(PackedOffset(xy(80f, -5f)), it) }
        // Position 40, 10 moved by 80, -5 is limited at 100 in x: 60 of x is used and all of the
        // -5 of y.
        assertEquals(xy(100f - x, -5f), (consumed as PackedOffset).packed)
        val animator = Animator(0L)
        run(InputDispatcher(3, xy(12f, 24f), null, animator)).join()
        assertEquals(xy(12f, 24f), animator.value)
    }
}
