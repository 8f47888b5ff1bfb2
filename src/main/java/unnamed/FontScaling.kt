package unnamed

import android.os.Build

/** Converts text sizes between sp and dp for one font scale. */
interface FontScaleConverter {
    fun convertSpToDp(sp: Float): Float

    fun convertDpToSp(dp: Float): Float
}

/** Scales every size by the font scale. */
class LinearFontScaleConverter(@JvmField val fontScale: Float) : FontScaleConverter {
    override fun convertSpToDp(sp: Float): Float = sp * fontScale

    override fun convertDpToSp(dp: Float): Float = if (fontScale == 0f) dp else dp / fontScale
}

/** The screen's density and font scale, with the converter for that scale. */
class ScaledDensity(
    private val density: Float,
    private val fontScale: Float,
    @JvmField val converter: FontScaleConverter,
) : ScreenDensity {
    override fun getDensity(): Float = density

    override fun getFontScale(): Float = fontScale
}

object FontScaleConverters {
    /** The platform's non-linear converter for fontScale, or null when it has none (or before API 35). */
    @JvmStatic
    fun forScale(fontScale: Float): FontScaleConverter? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) return null
        val platform = android.content.res.FontScaleConverter.forScale(fontScale) ?: return null
        return object : FontScaleConverter {
            override fun convertSpToDp(sp: Float): Float = platform.convertSpToDp(sp)

            override fun convertDpToSp(dp: Float): Float = platform.convertDpToSp(dp)
        }
    }
}
