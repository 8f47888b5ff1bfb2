// Stands in for Compose foundation's lazy list, its fling (spline decay) and edge overscroll pieces, and the restarter of the list screen.
package unnamed

import android.content.Context
import android.view.ViewConfiguration

/** What the lazy list hands its content: the list's state, fling and overscroll. */
class ListScope(
    @JvmField val state: ListScrollState,
    @JvmField val flingBehavior: DecayFlingBehavior?,
    @JvmField val overscrollEffect: EdgeOverscrollEffect?,
)

object ScrollingList {
    /** Plain stand-in for the lazy list: no drawing, it hands the content its list scope. */
    @JvmStatic
    fun render(
        changed: Int,
        changed1: Int,
        verticalAlignment: VerticalAlignment?,
        overscrollEffect: EdgeOverscrollEffect?,
        arrangement: HorizontalArrangement?,
        composer: UiComposer,
        flingBehavior: DecayFlingBehavior?,
        content: Func1,
        state: ListScrollState,
        modifier: UiModifier?,
        contentPadding: ContentPadding?,
        userScrollEnabled: Boolean,
    ) {
        composer.startReplaceGroup(-1)
        content.invoke(ListScope(state, flingBehavior, overscrollEffect))
        composer.endGroup(false)
    }
}

object ListDefaultValues

object ListDefaults {
    @JvmField val defaults = ListDefaultValues
}

object ScrollDefaults {
    /** The platform's fling friction. */
    @JvmField val defaultValue: Float = ViewConfiguration.getScrollFriction()
}

class SplineDecaySpec(@JvmField val density: ScreenDensity)

class DecaySpec(@JvmField val spline: SplineDecaySpec)

class DecayFlingBehavior(@JvmField val decay: DecaySpec)

/** Makes edge overscroll effects; equal factories make alike effects. */
data class EdgeOverscrollFactory(
    @JvmField val context: Context,
    @JvmField val density: ScreenDensity,
    @JvmField val glowColor: Long,
    @JvmField val glowDrawPadding: ContentPadding,
)

class EdgeOverscrollEffect(
    @JvmField val context: Context,
    @JvmField val density: ScreenDensity,
    @JvmField val glowColor: Long,
    @JvmField val glowDrawPadding: ContentPadding,
)

object OverscrollLocals {
    @JvmField val localOverscrollFactory = CompositionLocalKey("LocalOverscrollFactory") { null }
}

/** Re-runs ScreenContent with the values it resolved; bit 0 of changed marks them resolved. */
class ScreenContentRestarter(
    private val changed: Int,
    private val defaults: Int,
    private val verticalAlignment: VerticalAlignment?,
    private val overscrollEffect: EdgeOverscrollEffect?,
    private val arrangement: HorizontalArrangement?,
    private val flingBehavior: DecayFlingBehavior?,
    private val content: Func1,
    private val state: ListScrollState?,
    private val modifier: UiModifier?,
    private val contentPadding: ContentPadding?,
    private val userScrollEnabled: Boolean,
) : BinaryBlock {
    override fun invoke(composer: Any?, force: Any?): Any? {
        ComposeHelpers.ScreenContent(
            changed or 1, defaults, verticalAlignment, overscrollEffect, arrangement, composer as UiComposer,
            flingBehavior, content, state, modifier, contentPadding, userScrollEnabled,
        )
        return Unit
    }
}
