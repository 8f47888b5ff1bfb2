/*
 * Exercises PlatformHelper variants against Robolectric's Android: typefaces from weights and
 * generic families, centred arrangement of child sizes, window size and density, package
 * signatures, logging of module install failures, and building components from a dependency
 * container. A variant is picked either by a number passed to the constructor or by a VARIANT_
 * constant.
 */
package com.devquake.venue

import android.app.Activity
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Rect
import android.graphics.Typeface
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import unnamed.BackgroundExecutor
import unnamed.DependencyContainer
import unnamed.ExecutorComponent
import unnamed.FontWeightSpec
import unnamed.GenericFontFamily
import unnamed.LayoutDir
import unnamed.PlatformHelper
import unnamed.QualifiedType
import unnamed.RequiredService
import unnamed.ScreenDensity
import unnamed.TypefaceStyles
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class PlatformHelperTest {
    private val helper = PlatformHelper.VARIANT_1

    @Test
    fun typefaces() {
        // Normal weight with style 0 must return the shared Typeface.DEFAULT itself; weight 700
        // with style 1 maps to bold italic.
        assertSame(Typeface.DEFAULT, helper.createDefaultTypeface(FontWeightSpec.NORMAL, 0))
        assertEquals(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC), helper.createDefaultTypeface(FontWeightSpec(700), 1))
        val family = GenericFontFamily("sans-serif")
        // Weights are bucketed by hundreds; bold from 600 up.
        for ((weight, name) in listOf(150 to "sans-serif-thin", 350 to "sans-serif-light", 550 to "sans-serif-medium",
            650 to "sans-serif", 950 to "sans-serif-black", 1100 to "sans-serif")) {
            // The expected typeface uses the same styleFor rule, so only the chosen family name is
            // under test; 1100 lies past the named buckets and falls back to the plain family.
            val expected = Typeface.create(name, TypefaceStyles.styleFor(FontWeightSpec(weight), 1))
            assertEquals("$weight", expected, helper.createFontFamilyTypeface(family, FontWeightSpec(weight), 1))
        }
    }

    @Test
    fun centres() {
        val density = object : ScreenDensity {
            override fun getDensity() = 1f
            override fun getFontScale() = 1f
        }
        val out = IntArray(3)
        // PlatformHelper(9) is the centred arrangement, as its toString shows.
        val center = PlatformHelper(9)
        // Sizes add to 60, leaving 41 of 101; half is 20.5, so items start at 20.5, 30.5 and 50.5,
        // asserted as 21, 31 and 51.
        center.arrangeHorizontally(density, 101, intArrayOf(10, 20, 30), LayoutDir.Ltr, out)
        assertArrayEquals(intArrayOf(21, 31, 51), out)
        // Right to left places the last item first: 30 at 20.5, 20 at 50.5 and 10 at 70.5, giving
        // offsets 71, 51 and 21 in the original order.
        center.arrangeHorizontally(density, 101, intArrayOf(10, 20, 30), LayoutDir.Rtl, out)
        assertArrayEquals(intArrayOf(71, 51, 21), out)
        // Vertically, 100 less 60 leaves 40, split evenly, so the offsets 20, 30 and 50 need no
        // rounding.
        center.arrangeVertically(100, density, intArrayOf(10, 20, 30), out)
        assertArrayEquals(intArrayOf(20, 30, 50), out)
        assertEquals("Arrangement#Center", center.toString())
    }

    @Test
    fun windowDensitySignaturesAndLog() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val real = activity.windowManager.defaultDisplay
        val size = Rect().also { real.getRectSize(it) }
        val display = shadowOf(real)
        val res = activity.resources
        // The navigation bar height is read from the platform dimension so the real display can be
        // made exactly that much taller, then that much wider.
        val bar = res.getDimensionPixelSize(res.getIdentifier("navigation_bar_height", "dimen", "android"))
        display.setRealHeight(size.bottom + bar)
        // getSafeRect reports the full real display size, bar included, whichever side the extra
        // space is on.
        assertEquals(Rect(0, 0, size.right, size.bottom + bar), helper.getSafeRect(activity))
        display.setRealHeight(size.bottom)
        display.setRealWidth(size.right + bar)
        assertEquals(Rect(0, 0, size.right + bar, size.bottom), helper.getSafeRect(activity))

        // The xhdpi qualifier means a density of 2.
        RuntimeEnvironment.setQualifiers("+xhdpi")
        assertEquals(2f, helper.getDensity(activity.application), 0f)

        val pm = activity.packageManager
        val signature = Signature("0a0b")
        shadowOf(pm).installPackage(PackageInfo().apply { packageName = "com.example.signed"; signatures = arrayOf(signature) })
        assertArrayEquals(arrayOf(signature), helper.getSignatures(pm, "com.example.signed"))
        // A package that is not installed makes getSignatures throw NameNotFoundException rather
        // than return an empty array.
        try {
            helper.getSignatures(pm, "com.example.missing")
            fail()
        } catch (expected: PackageManager.NameNotFoundException) {
        }

        val failure = IllegalStateException("no module")
        helper.onModuleInstallFailed(failure)
        // The failure is logged exactly once under OptionalModuleUtils, with the throwable
        // attached.
        val log = ShadowLog.getLogsForTag("OptionalModuleUtils").single()
        assertEquals("Failed to request modules install request", log.msg)
        assertSame(failure, log.throwable)
    }

    @Test
    fun createsComponents() {
        val background = Executor { it.run() }
        val asked = ArrayList<Class<*>>()
        val container = object : DependencyContainer {
            // Only the Executor qualified by BackgroundExecutor resolves; every other qualified
            // lookup gets null, and each by-class lookup is recorded in asked.
            override fun getQualified(type: QualifiedType): Any? =
                if (type == QualifiedType(BackgroundExecutor::class.java, Executor::class.java)) background else null
            override fun getByClass(type: Class<*>) = asked.add(type)
        }
        assertSame(background, (PlatformHelper.VARIANT_3.createComponent(container) as ExecutorComponent).executor)
        assertEquals((PlatformHelper.VARIANT_5.createComponent(container) as PlatformHelper).variant, 0.toByte())
        // VARIANT_5 asks the container by class for RequiredService only, and VARIANT_3 makes no
        // by-class lookup at all.
        assertEquals(listOf(RequiredService::class.java), asked)
    }
}
