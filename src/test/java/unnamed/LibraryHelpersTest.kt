/*
 * Robolectric tests that build VenueAppHelper through many of its constructor forms and check each
 * result: path nodes, spring specs, profile-installer result codes and logs, emoji loading flags,
 * a module-install Binder call, flow collection and value holders. Where a helper wraps a library
 * type, the expected values come from that type directly, such as FloatSpringSpec, so both must
 * agree on the same inputs.
 */
package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.content.pm.ProviderInfo
import android.os.Looper
import android.os.Binder
import android.os.Parcel
import android.util.Log
import androidx.profileinstaller.ProfileInstallReceiver
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

@RunWith(RobolectricTestRunner::class)
class LibraryHelpersTest {
    private val app: Context = RuntimeEnvironment.getApplication()

    @Test fun pathNodes() {
        val p = VenueAppHelper(14)
        p.B(1f, 2f); p.C(3f, 4f); p.D(5f, 6f); p.F(1f, 2f, 3f, 4f); p.I(7f); p.J(8f); p.y(9f); p.z(10f)
        p.p(1f, 2f, 3f, 4f, 5f, 6f); p.q(6f, 5f, 4f, 3f, 2f, 1f); p.o()
        // The helper's value must equal the eleven-node list exactly and in order, ending with
        // PathNode.c.
        assertEquals(listOf(MoveTo(1f, 2f), LineTo(3f, 4f), RelativeLineTo(5f, 6f), RelativeReflectiveCurveTo(1f, 2f, 3f, 4f), HorizontalTo(7f), VerticalTo(8f), RelativeHorizontalTo(9f), RelativeVerticalTo(10f),
            CurveTo(1f, 2f, 3f, 4f, 5f, 6f), RelativeCurveTo(6f, 5f, 4f, 3f, 2f, 1f), PathNode.c), p.value)
    }

    @Test fun springSpecs() {
        val s = FloatSpringSpec(0.5f, 200f, 0.5f)
        val start = AnimationVector(0f, 10f); val end = AnimationVector(100f, 10f); val v = AnimationVector(0f, 0f)
        // Dimension 0 runs from 0 to 100, whose expected values come from a FloatSpringSpec built
        // with the same three numbers; dimension 1 starts and ends at 10 and is expected to stay
        // there.
        val spec = VenueAppHelper(0.5f, 200f, AnimationVector(0.5f, 0.5f))
        val d = spec.b(start, end, v)
        assertEquals(s.b(0f, 100f, 0f), d)
        assertEquals(0f, spec.h(0, start, end, v).a(0))
        assertEquals(s.h(d / 3, 0f, 100f, 0f), spec.h(d / 3, start, end, v).a(0))
        assertEquals(10f, spec.h(d / 3, start, end, v).a(1))
        // At d the value is expected within 0.5 of the 100 target.
        assertEquals(100f, spec.h(d, start, end, v).a(0), 0.5f)
        assertEquals(s.l(d / 3, 0f, 100f, 0f), spec.l(d / 3, start, end, v).a(0))
        assertEquals(0f, spec.m(start, end, v).a(0))
        assertFalse(spec.a())
        // A null third argument must give the same result as a FloatSpringSpec whose third value
        // is 0.01.
        assertEquals(FloatSpringSpec(0.5f, 200f, 0.01f).b(0f, 100f, 0f), VenueAppHelper(0.5f, 200f, null).b(start, end, v))
        assertEquals(0.5f, (VenueAppHelper(AnimationVector(0.5f), 1f, 2f).get(0) as FloatSpringSpec).c)
        assertEquals(d, VenueAppHelper(SpringConfig(0.5f, 200f), VectorConverter { AnimationVector(it.a, it.b) }, FloatPair(0.5f, 0.5f)).b(start, end, v))
    }

    @Test fun profileResults() {
        val receiver = ProfileInstallReceiver()
        val h = VenueAppHelper(receiver, 9)
        val e = IOException("disk")
        // The helper is bound to the receiver; after these calls the receiver holds result code 1,
        // and a later 7 replaces it.
        h.i(); h.j(1, null)
        assertEquals(1, receiver.resultCode)
        h.j(7, e)
        assertEquals(7, receiver.resultCode)
        val logs = ShadowLog.getLogsForTag("ProfileInstaller")
        // The three messages must appear in this order under the ProfileInstaller tag, the last at
        // error level with the same IOException attached.
        assertEquals(listOf("DIAGNOSTIC_PROFILE_IS_COMPRESSED", "RESULT_INSTALL_SUCCESS", "RESULT_IO_EXCEPTION"), logs.map { it.msg })
        assertEquals(Log.ERROR, logs[2].type)
        assertSame(e, logs[2].throwable)
    }

    @Test fun emojiLoading() {
        val emoji = EmojiCompat.a()
        fun settles(state: Int) {
            // Waits up to 5 s for the state to reach the given value, then asserts it.
            val end = System.nanoTime() + 5_000_000_000
            while (emoji.c() != state && System.nanoTime() < end) Thread.sleep(1)
            assertEquals(state, emoji.c())
        }
        settles(2) // the app's start loaded, and there is no emoji font provider
        val failed = VenueAppHelper(app).s() as FlagState
        shadowOf(Looper.getMainLooper()).idle()
        // With no font provider, the flag ends false once the looper has run.
        assertEquals(false, failed.value)
        val provider = ComponentName("com.example.fonts", "com.example.fonts.EmojiProvider")
        // Registering a provider that answers the emoji font action lets the next load settle at
        // state 1 instead of 2.
        shadowOf(app.packageManager).addOrUpdateProvider(ProviderInfo().apply {
            packageName = provider.packageName; name = provider.className; authority = "com.example.fonts"
        })
        shadowOf(app.packageManager).addIntentFilterForProvider(provider, IntentFilter("androidx.content.action.LOAD_EMOJI_FONT"))
        val loaded: FlagState
        emoji.a.writeLock().lock() // so the flag is taken before the load settles
        try {
            emoji.load(VenueAppHelper(app))
            loaded = VenueAppHelper(app).s() as FlagState
        } finally {
            emoji.a.writeLock().unlock()
        }
        settles(1)
        // The flag stays false until the main looper runs and then turns true, so the loaded
        // result arrives as a posted task.
        assertEquals(false, loaded.value)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, loaded.value)
    }

    @Test fun playServicesCalls() {
        var got: List<Any?>? = null
        // The fake service checks the interface token and records the transaction code and the
        // arguments in the order they were written.
        val service = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                data.enforceInterface("com.google.android.gms.common.moduleinstall.internal.IModuleInstallService")
                got = listOf(code, data.readStrongBinder(), data.readInt(), data.createStringArrayList(), data.readStrongBinder())
                return true
            }
        }
        val client = ModuleInstallClient(service)
        val failed = ArrayList<ConnectionResult>()
        client.o = VenueAppHelper(OnConnectionFailedListener { failed.add(it) }, 0)
        val binding = VenueAppHelper(client, 0)
        val miss = ConnectionResult(7)
        // A failed ConnectionResult goes to the registered listener.
        binding.d(miss)
        assertEquals(listOf(miss), failed)
        assertThrows(IllegalStateException::class.java) { client.q() }
        binding.d(ConnectionResult(0))
        VenueAppHelper(Api(), ModuleOptions(listOf("barcode_ui"))).accept(client, TaskCompletionSource(CancellationTokenSource().a))
        // The call arrives as transaction 2 with a StatusCallback binder, then 1, the requested
        // module names and a null binder.
        assertEquals(2, got!![0])
        assertTrue(got!![1] is StatusCallback)
        assertEquals(listOf(1, listOf("barcode_ui"), null), got!!.drop(2))
    }

    @Test fun collectReleasesSafeCollector() {
        val seen = ArrayList<Any?>()
        var used: SafeCollector? = null
        var later: Continuation<Any?>? = null
        var outcome: Result<Any?>? = null
        val done = Continuation<Any?>(EmptyCoroutineContext) { outcome = it }
        // The body emits 5 synchronously through runBlocking, so collection finishes without
        // suspending.
        val flow = VenueAppHelper(FlowBody { c, _ -> used = c as SafeCollector; runBlocking { c.emit(5) }; Unit }, 0)
        assertEquals(Unit, flow.e(FlowCollector { seen.add(it) }, done))
        assertEquals(listOf<Any?>(5), seen)
        // The collector's field is expected null after a normal finish or a throw, set while the
        // body stays suspended, and null again once the suspended body is resumed with a failure,
        // which also reaches done.
        assertNull(used!!.b)
        val failing = VenueAppHelper(FlowBody { c, _ -> used = c as SafeCollector; throw IOException() }, 0)
        assertThrows(IOException::class.java) { failing.e(FlowCollector { }, done) }
        assertNull(used!!.b)
        val pending = VenueAppHelper(FlowBody { c, k -> used = c as SafeCollector; later = k; COROUTINE_SUSPENDED }, 0)
        assertSame(COROUTINE_SUSPENDED, pending.e(FlowCollector { }, done))
        assertNotNull(used!!.b)
        later!!.resumeWith(Result.failure(IOException()))
        assertNull(used!!.b)
        assertTrue(outcome!!.exceptionOrNull() is IOException)
    }

    @Test fun holders() {
        val values = longArrayOf(1, 2, 3)
        val list = VenueAppHelper(values).value as MutableLongList
        // Changing the source array after construction must not show in the list.
        values[0] = 9
        assertEquals(listOf(1L, 2L, 3L), list.a.take(list.b))
        assertEquals(16, (VenueAppHelper(null as LongArray?).value as MutableLongList).a.size)
        assertTrue((VenueAppHelper(12).value as ManagedValuesStore).h)
        assertTrue(VenueAppHelper(15).value is EmojiConfigHelperApi28)
        assertEquals(16, (VenueAppHelper(3).value as MutableVector).a.size)
        val five = VenueAppHelper(VenueAppHelper(app), 5)
        val made = five.get() as ContextFactory
        assertSame(app, made.a)
        // Each get is expected to return a new ContextFactory.
        assertNotSame(made, five.get())
        // getInstance is expected to give one shared object.
        assertSame(VenueAppHelper.getInstance(), VenueAppHelper.getInstance())
        assertEquals("Bradford", VenueAppHelper.BRADFORD.toString())
        assertNotNull(VenueAppHelper.DEFAULT_OPTIONS)
        assertNotNull(VenueAppHelper.DEFAULT_HOLDER)
    }
}
