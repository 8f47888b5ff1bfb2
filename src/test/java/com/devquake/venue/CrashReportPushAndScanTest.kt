/*
 * Checks three roles of VenueAppHelper, each built through a different constructor: the crash
 * reporter fed by the app's default uncaught-exception handler, which writes JSON reports under
 * files/dq-reports and prunes old ones; the reading of push message bundles, including localized
 * fields resolved from app resources; and the barcode scanner client, which starts the scanning
 * activity when a scanner answers and otherwise fails and requests the module.
 */
package com.devquake.venue

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import com.google.mlkit.vision.codescanner.internal.GmsBarcodeScanningDelegateActivity
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.ScannerClient
import unnamed.ScannerException
import unnamed.ScannerOptions
import unnamed.VenueAppHelper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CrashReportPushAndScanTest {
    private val app = RuntimeEnvironment.getApplication()
    private val reports = File(app.filesDir, "dq-reports")

    @Test fun uncaughtExceptionLeavesReport() {
        // The report must name the root cause, so the inner exception's class and message are
        // expected, not the outer ones.
        val e = try { throw RuntimeException("outer", IllegalStateException("root")) } catch (t: Throwable) { t }
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), e)
        val r = JSONObject(reports.listFiles()!!.single().readText())
        // The report's install field must equal the id already saved in the install preferences
        // file.
        assertEquals(app.getSharedPreferences("devquake_install", 0).getString("id", null), r.getString("install"))
        assertEquals("java.lang.IllegalStateException", r.getString("exception"))
        assertEquals("root", r.getString("message"))
        // fingerprint is exactly 16 lowercase hex digits.
        assertTrue(r.getString("fingerprint").matches(Regex("[0-9a-f]{16}")))
    }

    @Test fun reportsKeepFiftyAndCallerEntriesWin() {
        reports.mkdirs()
        // Names 1000000000100 to 1000000000152 share one length, so name order is numeric order;
        // 53 old files plus the new report make 54, and keeping 50 drops the four oldest, 100 to
        // 103.
        repeat(53) { File(reports, "1000000000${100 + it}-old.json").writeText("{}") }
        VenueAppHelper(app as VenueApplication, null).writeCrashReport(Exception("x"), mapOf("screen" to "floor", "at" to "then"))
        // File sorting compares paths, so the new report is expected after every old name.
        val files = reports.listFiles()!!.sorted()
        assertEquals(50, files.size)
        assertEquals("1000000000104-old.json", files[0].name)
        val r = JSONObject(files.last().readText())
        assertEquals("floor", r.getString("screen"))
        // Both caller entries appear in the report exactly as given.
        assertEquals("then", r.getString("at"))
    }

    private fun push(vararg pairs: Pair<String, String>) = Bundle().apply { pairs.forEach { putString(it.first, it.second) } }

    @Test fun pushMessageFields() {
        val b = push("gcm.notification.title" to "Long", "gcm.n.body" to "Short", "gcm.notification.body" to "No", "gcm.notification.e" to "1",
            "flag" to "TRUE", "n" to "12", "bad" to "1.5", "list" to "[1,\"a\"]", "broken" to "[1,", "from" to "me", "google.c.a.e" to "1")
        val h = VenueAppHelper(b)
        // gcm.n.title is found under its gcm.notification. form; for body both forms are present
        // and the gcm.n. value wins over the other.
        assertEquals("Long", h.getString("gcm.n.title"))
        assertEquals("Short", h.getString("gcm.n.body"))
        // TRUE reads as true and a missing key as false; 1.5 is not an integer and yields null,
        // and an unparsable array yields null rather than throwing.
        assertTrue(h.getBoolean("flag"))
        assertFalse(h.getBoolean("none"))
        assertEquals(12, h.getInteger("n"))
        assertNull(h.getInteger("bad"))
        assertEquals(2, h.getArray("list")!!.length())
        assertNull(h.getArray("broken"))
        // Of all the bundle's keys, only from and google.c.a.e are kept as analytics data.
        assertEquals(setOf("from", "google.c.a.e"), h.getAnalyticsData().keySet())
        // This bundle carries gcm.notification.e set to 1, and isNotification reports it as a
        // notification.
        assertTrue(VenueAppHelper.isNotification(b))
        assertEquals("title", VenueAppHelper.stripGcmNotificationPrefix("gcm.n.title"))
    }

    @Test fun localizedFieldsFromResources() {
        val h = VenueAppHelper(push("t" to "Literal", "t_loc_key" to "app_name", "u_loc_key" to "paired_with", "u_loc_args" to "[\"Bar\"]",
            "v_loc_key" to "app_name", "w_loc_key" to "nothing_here", "x_loc_key" to "paired_with", "x_loc_args" to "[]"))
        val res = app.resources
        // A literal value under the key is returned even though t_loc_key is also set.
        assertEquals("Literal", h.getLocalizationResourceForKey(res, app.packageName, "t"))
        // u fills the paired_with format string from its JSON args array.
        assertEquals("Paired with Bar", h.getLocalizationResourceForKey(res, app.packageName, "u"))
        assertEquals("Venue", h.getLocalizationResourceForKey(res, app.packageName, "v"))
        // w names no resource, and x names a format string but passes an empty args array; both
        // give null.
        assertNull(h.getLocalizationResourceForKey(res, app.packageName, "w"))
        assertNull(h.getLocalizationResourceForKey(res, app.packageName, "x"))
    }

    @Test fun scanStartsScannerAndEndsEarlierScan() {
        val gms = ComponentName("com.google.android.gms", "Scan")
        // A fake activity answering the ML Kit scan action makes a scanner appear installed, so
        // the scan can start.
        shadowOf(app.packageManager).addActivityIfNotPresent(gms)
        shadowOf(app.packageManager).addIntentFilterForActivity(gms,
            IntentFilter("com.google.android.gms.mlkit.ACTION_SCAN_BARCODE").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val scanner = VenueAppHelper(ScannerClient(app, ScannerOptions(256, true)), 24)
        val first = scanner.n(ScannerOptions(0, true))
        val started = shadowOf(app).nextStartedActivity
        // The scan goes through the delegate activity, and its formats come from the client's
        // options (256), not the per-call options (0).
        assertEquals(GmsBarcodeScanningDelegateActivity::class.java.name, started.component!!.className)
        assertEquals(256, started.getIntExtra("extra_supported_formats", 0))
        assertFalse(first.b)
        // After this second scan the first result is checked again, so starting another scan
        // changes the earlier one's result.
        val second = scanner.n(ScannerOptions(0, true))
        assertTrue(first.e)
        assertFalse(second.b)
    }

    @Test fun scanWithoutScannerFailsAndAsksForModuleOnce() {
        ScannerClient.g = false
        val scanner = VenueAppHelper(ScannerClient(app, ScannerOptions(0, true)), 24)
        // Both attempts fail with a ScannerException whose a is 200, yet only one module request
        // broadcast goes out across the two.
        repeat(2) { assertEquals(200, (scanner.n(ScannerOptions(0, true)).d as ScannerException).a) }
        assertEquals(1, shadowOf(app).broadcastIntents.count { it.action == "com.google.android.gms.vision.DEPENDENCY" })
    }
}
