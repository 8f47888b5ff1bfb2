/*
 * Pairs the app with a local venue server through the same link a user would open, and checks what
 * pairing saves and shows. The success test checks that preferences and the in-memory store agree;
 * the failure test tells apart an unknown code, which the server answers, from a server that
 * cannot be reached.
 */
package com.devquake.venue

import android.content.Context.MODE_PRIVATE
import com.devquake.venue.server.VenueServer
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PairingTest {
    /**
     * Port 0 lets the system pick a free port; server.url() reports it, and stopping after each
     * test frees it.
     */
    private val server = VenueServer.start(0)

    @After
    fun stop() = server.stop()

    @Test
    fun pairsWithVenue() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("venue", MODE_PRIVATE)
        // An old push token is seeded so the test can see pairing drop it.
        prefs.edit().putString("push", "old").commit()
        // The trailing slash and the lowercase, dashed, spaced code must be normalized; the saved
        // server carries no slash.
        val app = startApp("devquake-venue://pair?server=${server.url()}/&code=abcd-efgh 23")
        assertEquals("Paired with Harbour Hall", ShadowToast.getTextOfLatestToast())
        val token = prefs.getString("token", null)
        assertEquals(
            listOf(server.url(), "Harbour Hall", "EUR", 2),
            listOf(prefs.getString("server", null), prefs.getString("venue", null), prefs.getString("currency", null),
                prefs.getInt("decimals", -1)),
        )
        assertNotEquals("old", prefs.getString("push", null)) // dropped; registering may write the new token
        assertEquals(32, token!!.length)
        val store = app.store
        assertEquals(listOf(server.url(), token, "Harbour Hall", "EUR", 2),
            listOf(store.server.getValue(), store.token.getValue(), store.venueName.getValue(), store.currency, store.decimals))
        assertEquals(listOf(false, null), listOf(app.loading.getValue(), app.error.getValue()))
    }

    @Test
    fun failuresSetTheErrorMessage() { // unknown code → fallback message; no answer → error message
        val unknown = startApp("devquake-venue://pair?server=${server.url()}&code=ZZZZZZZZ22")
        assertEquals(unknown.getString(R.string.pair_failed), unknown.error.getValue())
        // Binding port 0 and closing it at once gives a port with nothing listening, so the
        // connection fails instead of getting an answer.
        val closedPort = ServerSocket(0).use { it.localPort }
        val silent = startApp("devquake-venue://pair?server=http://127.0.0.1:$closedPort&code=ABCDEFGH23")
        assertEquals(silent.getString(R.string.pair_error), silent.error.getValue())
        assertEquals(listOf(false, null, 0), listOf(silent.loading.getValue(), silent.store.token.getValue(), ShadowToast.shownToastCount()))
    }
}
