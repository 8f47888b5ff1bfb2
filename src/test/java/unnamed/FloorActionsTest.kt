/*
 * Pairs MainActivity with a local VenueServer through a deep link, then drives its floor request
 * tasks, bill-line changes and history loading, checking the cells, sink calls, toasts and server
 * state they leave. Pairing must have stored a token first, since the server refuses /floor/ calls
 * without a known bearer token.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.devquake.venue.MainActivity
import com.devquake.venue.server.VenueServer
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Staff sign-in, bill line changes and call history against the venue stand-in, with the models MainActivity made after pairing from a link. */
@RunWith(RobolectricTestRunner::class)
class FloorActionsTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh server with untouched
     * wrong-PIN counts and bill lines.
     */
    private val server = VenueServer.start(0)
    private val bare = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private lateinit var a: MainActivity
    private var ran = false

    @Before fun pair() {
        val link = "devquake-venue://pair?code=ABCDEFGH23&server=" + Uri.encode(server.url())
        a = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        // Polls up to 501 times, 20 ms apart, idling the main looper so the posted pairing result
        // can land; if no token arrives the loop just ends.
        for (i in 0..500) {
            if (a.store.token.getValue() != null) break
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // A server that answers with a status and no body.
        bare.createContext("/") { it.sendResponseHeaders(if (it.requestMethod == "GET") 200 else 500, -1); it.close() }
        bare.start()
    }

    @After fun stop() {
        server.stop()
        bare.stop(0)
    }

    private fun run(make: (CoroutineScope) -> BinaryBlock) =
        runBlocking { withTimeout(10000) { Launcher.launch(this, null, make(this), 1).join() } }

    /**
     * Returns the three cells after the task; the assertions read them as a flag that starts true,
     * the selected staff id and the message, which success leaves as false, null, null.
     */
    private fun signIn(staff: Int, pin: String): List<Any?> {
        val cells = listOf(StateCell(true), StateCell(staff), StateCell(null))
        run { FloorRequestTask(a.api, StaffMember(staff), Task { ran = true }, "wrong", "wait", "fallback",
            StateCell(pin), cells[0], cells[1], cells[2], null) }
        return cells.map { it.value }
    }

    /**
     * Gives the kind passed to lineChanged, or null when the task never reports a change, as after
     * a server error.
     */
    private fun line(id: Int, kind: Byte): Byte? {
        var told: Byte? = null
        val sink = object : FeedbackSink { override suspend fun lineChanged(kind: Byte) { told = kind } }
        run { FloorRequestTask(a.floorModel, BillLine(id, "x", 0, 2, 2, 0, null), it, sink, StateCell(id),
            StateCell(true), a, "failed", null, kind) }
        return told
    }

    private fun history(): Any? {
        val state = HistoryState("old")
        runBlocking { withTimeout(10000) {
            suspendCoroutineUninterceptedOrReturn<Any?> { SuspendBlock(a.historyModel, state, null, 3).invoke(it) }
        } }
        return state.getValue()
    }

    @Test fun rightPinRunsActionAndClearsSelection() {
        assertEquals(listOf(false, null, null), signIn(1, "1234"))
        assertTrue(ran)
    }

    @Test fun failuresShowWrongPinWaitBodyErrorOrFallback() {
        // The server counts wrong PINs per staff id and refuses with pinWait once three are
        // recorded, before it compares the PIN, so the fourth call gets the wait message whatever
        // PIN it sends.
        repeat(3) { assertEquals(listOf(false, 2, "wrong"), signIn(2, "0000")) }
        assertEquals("wait", signIn(2, "4321")[2])
        assertEquals("staffUnknown", signIn(9, "1")[2])
        // The bare server sends 500 with no body to any request but GET; with no error text to
        // show, the fallback message is expected.
        a.store.server.setValue("http://127.0.0.1:" + bare.address.port)
        assertEquals("fallback", signIn(1, "1234")[2])
        assertFalse(ran)
    }

    @Test fun deliveredGoesUpByOne() {
        assertEquals(0.toByte(), line(101, 0))
        assertEquals(1, server.delivered(101))
    }

    @Test fun removedLineIsGoneAndASecondRemovalShowsTheError() {
        assertEquals(1.toByte(), line(103, 1))
        assertNull(server.delivered(103))
        // The line is already removed, so the server answers 404 with lineUnknown and the sink is
        // not called.
        assertNull(line(103, 1))
        assertEquals("lineUnknown", ShadowToast.getTextOfLatestToast())
    }

    @Test fun historyHoldsTheStandInsCalls() {
        assertEquals(listOf(1, 2), (history() as List<*>).map { (it as WaiterCall).id })
    }

    @Test fun refusedGoesToOnErrorAndAnUnreadableBodyStoresNull() {
        a.store.token.setValue("bad")
        assertEquals("old", history())
        assertEquals("unauthorized", ShadowToast.getTextOfLatestToast())
        a.store.server.setValue("http://127.0.0.1:" + bare.address.port)
        assertNull(history())
    }
}
