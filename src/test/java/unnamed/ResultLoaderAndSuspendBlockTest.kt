/*
 * Runs ResultLoader and three SuspendBlock kinds on Robolectric's main looper and checks what each
 * leaves behind: a summary or null in a cell, values passed to a callback, the current modal and a
 * toolbar action mode. Main-dispatched work runs only when the looper is idled, so start() idles
 * right after launching to carry a block to its first suspension before the test inspects state.
 */
package unnamed

import android.app.Activity
import android.os.Looper
import android.view.View
import java.io.IOException
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** ResultLoader and SuspendBlock kinds 0–2. */
@RunWith(RobolectricTestRunner::class)
class ResultLoaderAndSuspendBlockTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun start(first: Any?, second: Any?, kind: Byte) = CoroutineScope(Dispatchers.Main).launch {
        suspendCoroutineUninterceptedOrReturn<Any?> { SuspendBlock(first, second, null, kind).invoke(it) }
    }.also { idle() }

    /**
     * The source is started uninterceptedly, so ResultLoader gets either a direct result or a
     * suspension; both an immediate throw and a throw after a delay are expected to leave null in
     * place of "old".
     */
    private fun load(source: suspend () -> List<*>): Any? {
        val cell = StateCell("old")
        runBlocking {
            Launcher.launch(this, null, ResultLoader({ source.startCoroutineUninterceptedOrReturn(it) }, cell, null), 1).join()
        }
        return cell.value
    }

    @Test fun storesASummaryAndNullOnAFailingSource() {
        val summary = load { delay(1); listOf("a", "b", "c") } as ListSummary
        assertEquals(3, summary.count)
        // Three items give a count of 3 and a preview of the first two.
        assertEquals(listOf("a", "b"), summary.preview)
        assertNull(load { throw IOException() })
        assertNull(load { delay(1); throw IOException() })
    }

    @Test fun stateCollectDeliversValues() {
        val state = ObservedState("a")
        val seen = ArrayList<Any?>()
        val job = start(state, StateCallback { seen.add(it) }, 0)
        state.value = "b"
        // The new value reaches the callback only after the looper runs.
        idle()
        assertEquals(listOf("a", "b"), seen)
        job.cancel()
    }

    @Test fun modalIsCurrentOnlyWhileAwaited() {
        val host = ModalHost()
        val modal = PendingModal()
        val job = start(host, modal, 2)
        // The modal is current while its result is awaited; completing the result ends the block
        // and clears it.
        assertSame(modal, host.current.getValue())
        modal.result.complete(true)
        idle()
        assertNull(host.current.getValue())
        assertTrue(job.isCompleted)
    }

    /** A toolbar on a shown view; the list gets each call's callback. */
    private fun toolbar(callbacks: MutableList<ToolbarCallback>): ToolbarController {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = View(activity)
        activity.setContentView(view)
        idle()
        return ToolbarController(view).apply {
            // Keeps each ToolbarCallback so the test can check its signal.
            callbackWrapper = object : Callback {
                override fun invoke(p1: Any?): Any? = null.also { callbacks.add(p1 as ToolbarCallback) }
            }
        }
    }

    @Test fun toolbarStartsAnActionModeAndFinishesItWhenDismissed() {
        val callbacks = ArrayList<ToolbarCallback>()
        val host = toolbar(callbacks)
        val job = start(host, MenuRequest(Task {}, Task {}), 1)
        assertNotNull(host.actionMode)
        assertTrue(host.status.shown)
        // Cancelling the block finishes the action mode, hides the status and completes the
        // callback's signal.
        job.cancel()
        idle()
        assertNull(host.actionMode)
        assertFalse(host.status.shown)
        assertTrue(callbacks[0].signal.deferred.isCompleted)
    }

    @Test fun toolbarShownAndHiddenOffTheViewThread() {
        val callbacks = java.util.Collections.synchronizedList(ArrayList<ToolbarCallback>())
        val host = toolbar(callbacks)
        fun show() = CoroutineScope(Dispatchers.IO).launch {
            suspendCoroutineUninterceptedOrReturn<Any?> { SuspendBlock(host, MenuRequest(Task {}, Task {}), null, 1).invoke(it) }
        }.also {
            // From the IO thread the action mode is started through the main looper, so the test
            // waits until work is queued there, sees no mode yet, then idles to start it.
            while (shadowOf(Looper.getMainLooper()).isIdle) Thread.sleep(1)
            assertNull(host.actionMode)
            idle()
            assertNotNull(host.actionMode)
        }
        val job = show()
        // Cancel comes from a third thread; the callback's signal is still expected to complete
        // once the looper runs.
        kotlin.concurrent.thread { job.cancel() }.join()
        runBlocking { withTimeout(5000) { job.join() } }
        idle()
        assertTrue(callbacks[0].signal.deferred.isCompleted)
        val second = show()
        // Finishing the mode directly, rather than cancelling, is also expected to end the block.
        host.actionMode!!.finish()
        runBlocking { withTimeout(5000) { second.join() } }
        assertTrue(callbacks[1].signal.deferred.isCompleted)
    }
}
