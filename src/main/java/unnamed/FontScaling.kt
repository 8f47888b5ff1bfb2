package unnamed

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
    private val sizes = floatArrayOf(8f, 10f, 12f, 14f, 18f, 20f, 24f, 30f, 100f)

    // Large scales grow small text fully and large text less, so headings don't outgrow the screen.
    private val tables = mapOf(
        1.5f to floatArrayOf(12f, 15f, 18f, 21f, 25f, 27f, 31f, 37f, 100f),
        2.0f to floatArrayOf(16f, 20f, 24f, 28f, 32f, 34f, 38f, 44f, 100f),
    )

    /** The non-linear converter for fontScale, or null when there is no table for it. */
    @JvmStatic
    fun forScale(fontScale: Float): FontScaleConverter? =
        tables.entries.firstOrNull { Math.abs(it.key - fontScale) < 0.01f }?.let { TableConverter(sizes, it.value) }

    private class TableConverter(private val sp: FloatArray, private val dp: FloatArray) : FontScaleConverter {
        override fun convertSpToDp(sp: Float): Float = lookup(sp, this.sp, dp)

        override fun convertDpToSp(dp: Float): Float = lookup(dp, this.dp, sp)

        /** Interpolates between the table's rows: from 0 up to the first, along the last segment past the end. */
        private fun lookup(value: Float, from: FloatArray, to: FloatArray): Float {
            if (value < 0) return -lookup(-value, from, to)
            var i = from.indexOfFirst { it >= value }
            if (i < 0) i = from.size - 1
            val x0 = if (i == 0) 0f else from[i - 1]
            val y0 = if (i == 0) 0f else to[i - 1]
            return y0 + (value - x0) * (to[i] - y0) / (from[i] - x0)
        }
    }
}
