/*
 * Starts MainActivity under Robolectric, either plainly or opened with a pairing link, then prints
 * the latest toast, the error and the saved preferences so a run shows what pairing did. startApp
 * is shared with the other tests: it builds the launch intent, runs the activity through setup and
 * pumps the main looper until loading ends.
 */
package com.devquake.venue

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Starts the app; with -Dvenue.link=... it pairs (the README's start command) and prints what the app shows. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun start() {
        // orEmpty turns an unset property into an empty link, which startApp treats as a plain
        // launch.
        val link = System.getProperty("venue.link").orEmpty()
        val activity = startApp(link)
        assertTrue(RuntimeEnvironment.getApplication() is VenueApplication)
        val prefs = activity.getSharedPreferences("venue", Context.MODE_PRIVATE)
        println("Toast: " + ShadowToast.getTextOfLatestToast())
        println("Error: " + activity.error.getValue())
        for (key in listOf("server", "token", "venue", "currency")) println("Saved $key: " + prefs.getString(key, null))
        println("Saved decimals: " + prefs.all["decimals"])
        // Only a plain launch has a fixed outcome: nothing pairs, so there is no token and no
        // toast.
        if (link.isEmpty()) {
            assertNull(activity.store.token.getValue())
            assertEquals(0, ShadowToast.shownToastCount())
        }
    }
}

/** Launches MainActivity as Android does, opened with link if given, and waits (bounded) until pairing ends. */
fun startApp(link: String): MainActivity {
    val intent = if (link.isEmpty()) Intent(Intent.ACTION_MAIN) else Intent(Intent.ACTION_VIEW, Uri.parse(link))
    val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    val end = System.currentTimeMillis() + 30000
    // Pumping the main looper every 10 ms lets posted results land; a null loading counts as
    // finished because only true keeps the loop going, and the 30-second end stops a stuck pairing
    // from hanging the test.
    do {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    } while (activity.loading.getValue() == true && System.currentTimeMillis() < end)
    return activity
}
