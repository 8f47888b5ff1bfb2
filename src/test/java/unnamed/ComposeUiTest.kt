/*
 * Drives the app's Compose-layer helpers by hand through a UiComposer instead of a running UI:
 * remembered list state, fling and overscroll across recompositions; per-View insets holders and
 * their effects; remembered row policies; text metrics, iteration, layout and font scaling;
 * snapshot value records; the activity's model initializer; and several small holders. Values
 * reach composables through provide on the composer, and recompose runs the composition again so
 * the tests can see what was remembered.
 */
package unnamed

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Parcel
import android.view.View
import androidx.compose.ui.platform.LocalView
import com.devquake.venue.MainActivity
import java.text.CharacterIterator.DONE
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ComposeUiTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun density(d: Float) = object : ScreenDensity {
        override fun getDensity() = d
        override fun getFontScale() = 1f
    }

    @Test fun screenContentAndRestarter() {
        val c = UiComposer()
        val d = density(1f)
        c.provide(CompositionLocals.localDensity, d)
        // The factory carries glow colour 7 and zero padding; the colour is checked on the effect
        // it builds.
        c.provide(OverscrollLocals.localOverscrollFactory, EdgeOverscrollFactory(app, d, 7L, ContentPadding(0f, 0f, 0f, 0f)))
        val seen = ArrayList<ListScope>()
        // The content lambda records each ListScope it receives, one per composition, so seen
        // holds one entry per pass.
        ComposeHelpers.ScreenContent(0, 0x21, null, null, Arrangements.start, c, null, Func1 { seen.add(it as ListScope) }, null, null, null, false)
        c.recompose()
        val (first, again) = seen
        assertEquals(0, first.state.firstVisibleItemIndex)
        assertSame(d, first.flingBehavior!!.decay.spline.density)
        assertEquals(7L, first.overscrollEffect!!.glowColor)
        // Recomposing with unchanged locals must hand back the same remembered state, fling
        // behaviour and overscroll effect.
        assertSame(first.state, again.state)
        assertSame(first.flingBehavior, again.flingBehavior)
        assertSame(first.overscrollEffect, again.overscrollEffect)
        // A new density rebuilds decay and fling; with no factory there is no overscroll.
        c.provide(CompositionLocals.localDensity, density(2f))
        c.provide(OverscrollLocals.localOverscrollFactory, null)
        c.recompose()
        val changed = seen[2]
        // The list state survives the density change.
        assertSame(first.state, changed.state)
        assertEquals(2f, changed.flingBehavior!!.decay.spline.density.getDensity())
        assertNull(changed.overscrollEffect)
    }

    @Test fun insets() {
        val view = View(app)
        // Eight threads race to get the holder for one View; an identity map that ends with a
        // single key shows they all got the same object.
        val holders = Collections.synchronizedMap(IdentityHashMap<ViewInsetsHolder, Boolean>())
        (1..8).map { thread { holders[ComposeHelpers.ownerFor(view)] = true } }.forEach { it.join() }
        val holder = holders.keys.single()
        assertNotSame(holder, ComposeHelpers.ownerFor(View(app)))
        val c = UiComposer()
        // One composition pass: provide the View, open a replace group and remember its owner,
        // closing the group again so the composer stays balanced.
        fun pass(v: View): ViewInsetsHolder {
            c.provide(LocalView, v)
            c.startReplaceGroup(1)
            return ComposeHelpers.rememberViewOwner(c).also { c.endGroup(false) }
        }
        assertSame(holder, pass(view))
        pass(view)
        // Two passes with the same View still count one accessor, so the effect is not added again
        // while the View is unchanged.
        assertEquals(1, holder.accessors)
        // Another View: its holder's effect replaces the old one.
        val other = pass(View(app))
        assertEquals(0, holder.accessors)
        assertEquals(1, other.accessors)
        // A new label starts with zero insets on all four sides.
        val label = ComposeHelpers.createLabel("ime", 8)
        assertEquals("ime", label.name)
        assertEquals(InsetValues(0, 0, 0, 0), label.value)
        val ime = AtomicBoolean()
        // decorView is read before insetsController so the window has its decor when the
        // controller is requested.
        val controller = android.app.Dialog(app).window!!.run { decorView; insetsController!! }
        // Mask 9 sets the flag and mask 1 clears it.
        InsetsVisibilityListener(ime).onControllableInsetsChanged(controller, 9)
        assertTrue(ime.get())
        InsetsVisibilityListener(ime).onControllableInsetsChanged(controller, 1)
        assertFalse(ime.get())
    }

    @Test fun rowPolicy() {
        val c = UiComposer()
        assertSame(RememberedPairs.defaultPair, RememberedPairs.rememberPair(Arrangements.start, RowAlignment(-1f), c, 0))
        val bottom = RowAlignment(1f)
        // Bottom alignment builds a new policy that keeps the given alignment and is remembered
        // for the same inputs.
        val policy = RememberedPairs.rememberPair(Arrangements.start, bottom, c, 0)
        assertSame(bottom, policy.alignment)
        assertSame(policy, RememberedPairs.rememberPair(Arrangements.start, bottom, c, 0))
        // Change bits saying "different" rebuild it.
        assertNotSame(policy, RememberedPairs.rememberPair(Arrangements.start, bottom, c, 32))
    }

    @Test fun text() {
        val fm = Paint.FontMetricsInt().apply { ascent = -8; descent = 2 }
        // Line height 19.2 against a 10-pixel font height from ascent -8 and descent 2 gives -16
        // and 4, twice the original metrics.
        FixedLineHeightSpan(19.2f).chooseHeight("a", 0, 1, 0, 0, fm)
        assertEquals(-16, fm.ascent)
        assertEquals(4, fm.descent)
        val flat = Paint.FontMetricsInt()
        // All-zero metrics are left at zero.
        FixedLineHeightSpan(19.2f).chooseHeight("a", 0, 1, 0, 0, flat)
        assertEquals(0, flat.ascent)
        // With end 2 the iterator covers ab: last is b, and next past the end returns DONE while
        // the index stays at 2.
        val ci = CharSequenceIterator("abc", 2)
        assertEquals('b', ci.last())
        assertEquals(DONE, ci.next())
        assertEquals(DONE, ci.next())
        assertEquals(2, ci.index)
        // setIndex accepts the end itself and returns DONE there; any index past it throws.
        assertEquals(DONE, ci.setIndex(2))
        assertThrows(IllegalArgumentException::class.java) { ci.setIndex(3) }
        ci.first()
        // previous at the start returns DONE and leaves the index at 0.
        assertEquals(DONE, ci.previous())
        assertEquals(0, ci.index)
        // An empty range has no last character.
        assertEquals(DONE, CharSequenceIterator("", 0).last())
        assertEquals(BidiRun(1, 4, true), BidiRun(1, 4, true))
        assertEquals(BidiRun(1, 4, true).hashCode(), BidiRun(1, 4, true).hashCode())
        // Swapping start and end changes the hash, so the hash depends on field order.
        assertNotEquals(BidiRun(1, 4, true).hashCode(), BidiRun(4, 1, true).hashCode())
        // Three text lines with 2 passed give two laid-out lines and set didExceedMaxLines; with
        // no spans or placeholders the measurer shares the empty list.
        val p = Dimens.createLabelItem("a\nb\nc", TextStyleSpec(), 0L, density(1f), object : FontResolver {}, 2, 0)
        assertSame(EmptyItems.instance, p.measurer.spanStyles)
        assertSame(EmptyItems.instance, p.measurer.placeholders)
        assertEquals(2, p.lineCount)
        assertTrue(p.didExceedMaxLines)
        assertSame(ContentLambdas.defaultInstance, Styles.defaultTextStyle.block)
        assertEquals(Unit, Styles.defaultTextStyle.invoke(UiComposer(), 0))
        // At each scale the app's converter must match the platform's nonlinear converter for
        // small, body, large and very large sizes.
        for (scale in floatArrayOf(1.3f, 1.5f, 1.8f)) {
            RuntimeEnvironment.setFontScale(scale)
            val platform = android.content.res.FontScaleConverter.forScale(scale)!!
            for (sp in floatArrayOf(8f, 14f, 24f, 100f))
                assertEquals(platform.convertSpToDp(sp), VenueJsonParser.createDensity(app).converter.convertSpToDp(sp), 0f)
        }
        // At 1.8, 24 sp is not scaled linearly: the result is more than half a dp away from 43.2.
        assertNotEquals(24f * 1.8f, VenueJsonParser.createDensity(app).converter.convertSpToDp(24f), 0.5f)
        RuntimeEnvironment.setFontScale(1f)
        // At scale 1 the converter is linear.
        assertTrue(VenueJsonParser.createDensity(app).converter is LinearFontScaleConverter)
    }

    @Test fun valueRecord() {
        val v = object : RecordValue {}
        val a = ValueRecord(1, v).apply { version = 3; flags = 5 }
        val b = ValueRecord(2, null)
        // assign copies value, version and flags from a.
        b.assign(a)
        assertSame(v, b.value)
        assertEquals(3, b.version)
        assertEquals(5, b.flags)
        // create keeps the value but starts a new record at the given snapshot id, with version
        // and flags zero.
        val made = a.create(7) as ValueRecord
        assertSame(v, made.value)
        assertEquals(7L, made.snapshotId)
        assertEquals(0, made.version + made.flags)
    }

    @Test fun activityInitializer() {
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("table", 7)).get()
        // The model's extras hold the intent's extras as default arguments, the application and
        // the activity as store owner.
        val model = ActivityInitializer(activity, 1).invoke() as SavedStateHandlesModel
        val values = model.extras.values
        assertEquals(7, (values[StateKeys.defaultArgs] as Bundle).getInt("table"))
        assertSame(activity.application, values[ModelKeys.application])
        assertSame(activity, values[StateKeys.storeOwner])
        // A second initializer for the same activity returns the same model.
        assertSame(model, ActivityInitializer(activity, 1).invoke())
        // Not attached, no intent: neither application nor default arguments.
        val bare = (ActivityInitializer(BaseActivity(), 1).invoke() as SavedStateHandlesModel).extras.values
        assertEquals(setOf(StateKeys.registryOwner, StateKeys.storeOwner), bare.keys)
        // Variant 0 marks the activity as fully drawn.
        ActivityInitializer(activity, 0).invoke()
        assertTrue(shadowOf(activity).reportFullyDrawn)
    }

    @Test fun smallHolders() {
        val pair = arrayOf<Any>("a", "b")
        // SingleElementList exposes only the element at its index; reading past its single entry
        // throws.
        assertEquals(listOf("b"), SingleElementList(1, pair))
        assertEquals("a", SingleElementList(0, pair)[0])
        assertThrows(IndexOutOfBoundsException::class.java) { SingleElementList(0, pair)[1] }
        val out = CountingOutputStream(0)
        // 3 bytes plus 1 count as 4; an offset plus length that overflows int throws instead of
        // counting.
        out.write(ByteArray(4), 1, 3)
        out.write(9)
        assertEquals(4L, out.count)
        assertThrows(IndexOutOfBoundsException::class.java) { out.write(ByteArray(4), 1, Int.MAX_VALUE) }
        val parcel = Parcel.obtain()
        // A parcel round trip keeps both the label and the position.
        SavedPosition("row", 12).writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val back = SavedPosition.CREATOR.createFromParcel(parcel)
        assertEquals(12, back.position)
        assertEquals("row", back.label)
        val cause = Exception()
        assertSame(cause, AppException("m", cause).cause)
        // AppException keeps its cause and is not a RuntimeException.
        assertFalse(RuntimeException::class.java.isInstance(AppException()))
        // EmptyTask's run returns without throwing.
        EmptyTask().run()
    }
}
