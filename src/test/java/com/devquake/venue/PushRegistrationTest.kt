/*
 * Checks push-token registration against a local venue server: after pairing, the device's
 * messaging token is sent once and saved under push; disabled push or a refused request leaves
 * nothing saved, so the next start tries again; unregistering clears both the server's and the
 * local token. registerDevice and unregisterDevice are called directly through run, which turns
 * their continuation-passing form into a blocking call.
 */
package com.devquake.venue

import android.content.Context
import android.os.Looper
import com.devquake.venue.server.VenueServer
import com.google.firebase.messaging.FirebaseMessaging
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.ApiClient
import unnamed.ApiRequest
import unnamed.AppHandle
import unnamed.PlatformHelper
import unnamed.PushSettings
import unnamed.SessionStore

@RunWith(RobolectricTestRunner::class)
class PushRegistrationTest {
    private val server = VenueServer.start(0)
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("venue", Context.MODE_PRIVATE)
    private val helper = PlatformHelper(0)

    @After
    fun stop() = server.stop()

    /**
     * Pumps the main looper every 10 ms until done holds or ms have passed; the callers assert
     * afterwards, so a timeout shows up as a failed assertion.
     */
    private fun idle(ms: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        } while (!done() && System.currentTimeMillis() < end)
    }

    private fun localToken() = FirebaseMessaging.getInstance(AppHandle.getDefault()).e()

    private fun client(token: String?): ApiClient {
        // commit writes synchronously, so the server and token are in place before the client is
        // built on them.
        prefs.edit().putString("server", server.url()).putString("token", token).commit()
        return ApiClient(SessionStore(prefs))
    }

    /**
     * Pairs straight through the HTTP API with the known code to get a token the server accepts,
     * without starting the app.
     */
    private fun pairedToken() = JSONObject(ApiRequest(server.url(), "/phone/pair", "POST", null,
        JSONObject().put("code", "ABCDEFGH23"), null).send().body).getString("token")

    private fun run(call: (kotlin.coroutines.Continuation<Any?>) -> Any?) = runBlocking {
        // A plain return value is the result; if the call returns COROUTINE_SUSPENDED the
        // coroutine waits for the continuation to be resumed, for at most 20 seconds.
        withTimeout(20000) { suspendCoroutineUninterceptedOrReturn<Any?> { call(it) } }
    }

    @Test
    fun pairingRegistersAndStartingAgainSendsNothing() {
        startApp("devquake-venue://pair?server=${server.url()}&code=ABCDEFGH23")
        idle(20000) { prefs.getString("push", null) != null }
        val token = localToken()
        assertNotNull(token)
        assertEquals(token, server.deviceToken())
        assertEquals(token, prefs.getString("push", null))
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // done is always false, so this idles the full 1.5 seconds, giving a second registration
        // time to happen before the writes are counted.
        idle(1500) { false }
        assertEquals(1, server.deviceWrites())
    }

    @Test
    fun disabledOrRefusedSendsAgainOnNextStart() { // registration's other branches
        prefs.edit().putBoolean("push_enabled", false).commit()
        // With push_enabled false, registration sends nothing to the server.
        run { helper.registerDevice(app, PushSettings(prefs), client(pairedToken()), it) }
        assertEquals(0, server.deviceWrites())
        prefs.edit().putBoolean("push_enabled", true).commit()
        // The stand-in answers 401 to a token it never handed out.
        run { helper.registerDevice(app, PushSettings(prefs), client("not-a-venue-token"), it) }
        assertNull(server.deviceToken())
        assertNull(prefs.getString("push", null))
        // The returned client is not needed; the call only stores a token the server accepts, for
        // the next MainActivity start to use.
        client(pairedToken())
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle(20000) { server.deviceToken() != null }
        assertEquals(localToken(), server.deviceToken())
    }

    @Test
    fun unregisterClearsServerAndLocalToken() {
        val api = client(pairedToken())
        run { helper.registerDevice(app, PushSettings(prefs), api, it) }
        assertNotNull(server.deviceToken())
        run { helper.unregisterDevice(app, api, it) }
        assertNull(server.deviceToken())
        // The local token can clear after the call returns, so the looper is pumped until it does.
        idle(5000) { localToken() == null }
        assertNull(localToken())
    }
}
