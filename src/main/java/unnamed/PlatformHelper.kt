/*
 * Bundles several platform services behind one class: typeface creation from weight and style,
 * centred arrangement of children, the visible window rectangle including the navigation bar,
 * display density, and push-notification registration. A variant byte chooses what createComponent
 * and toString return. The push path is a chain of hand-written suspend state machines:
 * registerDevice sets up Firebase, writes the auto_init preference, fetches a token and tail-calls
 * uploadPushToken. uploadPushToken sends the token with a PUT and caches it in preferences under
 * "push". unregisterDevice sends a DELETE and then starts a token task on its own thread. Each
 * suspend method keeps its locals in its own call object between resumptions.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Typeface
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import org.json.JSONObject

/**
 * The variant value selects the behaviour of createComponent (3 versus any other) and toString (9
 * versus any other); the other overrides ignore it.
 */
open class PlatformHelper(@JvmField val variant: Byte) : ComponentFactory, PlatformTypefaces, VerticalArrangement,
    HorizontalArrangement, WindowBoundsCalculator, DensitySource, SignatureReader,
    FailureListener {

    override fun createDefaultTypeface(weight: FontWeightSpec, style: Int): Typeface {
        return createTypeface(null, weight, style)
    }

    override fun createFontFamilyTypeface(family: GenericFontFamily, weight: FontWeightSpec, style: Int): Typeface {
        // Integer division buckets the weight by hundreds. For example, 550 / 100 = 5 gives
        // "sans-serif-medium" and 950 gives "sans-serif-black"; weights of 1100 and above fall to
        // the else branch.
        val name: String = when (weight.weight / 100) {
            0, 1 -> "sans-serif-thin"
            2, 3 -> "sans-serif-light"
            4 -> "sans-serif"
            5 -> "sans-serif-medium"
            6, 7 -> "sans-serif"
            8, 9, 10 -> "sans-serif-black"
            else -> "sans-serif"
        }
        // The named family is kept only if it resolves to something other than the plain default
        // typeface for that weight and style. When the family comes back as a default, the call
        // falls back to "sans-serif" with the same weight and style.
        return name.takeIf { it.isNotEmpty() }?.let { n ->
            createTypeface(n, weight, style).takeIf { typeface ->
                typeface != Typeface.create(
                    Typeface.DEFAULT,
                    TypefaceStyles.styleFor(weight, style)
                ) && typeface != createTypeface(null, weight, style)
            }
        } ?: createTypeface("sans-serif", weight, style)
    }

    /**
     * Always 0.
     */
    override fun getAscentScale(): Float {
        return 0.0f
    }

    override fun arrangeHorizontally(
        density: DensityScope,
        totalSize: Int,
        sizes: IntArray,
        direction: LayoutDir,
        outPositions: IntArray
    ) {
        // Both directions centre the children; only the boolean passed to placeCenter differs,
        // false for left-to-right and true otherwise.
        if (direction == LayoutDir.Ltr) {
            ArrangementMath.placeCenter(totalSize, sizes, outPositions, false)
            return
        }
        ArrangementMath.placeCenter(totalSize, sizes, outPositions, true)
    }

    /**
     * Vertical placement ignores density and always centres with false.
     */
    override fun arrangeVertically(totalSize: Int, density: DensityScope, sizes: IntArray, outPositions: IntArray) {
        ArrangementMath.placeCenter(totalSize, sizes, outPositions, false)
    }

    /**
     * Starts from the display's reported size and adds the navigation bar height back to one edge,
     * but only outside multi-window mode; in multi-window mode the reported size is returned
     * unchanged.
     */
    override fun getSafeRect(activity: Activity): Rect {
        val rect = Rect()
        val display = activity.windowManager.defaultDisplay
        display.getRectSize(rect)
        if (!activity.isInMultiWindowMode) {
            val point = Point()
            display.getRealSize(point)
            val resources = activity.resources
            val dimensionPixelSize =
                resources.getIdentifier("navigation_bar_height", "dimen", "android").let {
                    if (it > 0) {
                        resources.getDimensionPixelSize(it)
                    } else {
                        0
                    }
                }
            // The navigation bar belongs to whichever edge it extends to the real display size.
            val bottom = rect.bottom + dimensionPixelSize
            // Example: a reported bottom of 1794 plus a bar of 126 equals a real height of 1920,
            // so the bottom becomes 1920 and the right edge is left alone. If the sum misses, the
            // same height is tried against the right edge.
            if (bottom == point.y) {
                rect.bottom = bottom
                return rect
            }
            val right = rect.right + dimensionPixelSize
            if (right == point.x) {
                rect.right = right
            }
        }
        return rect
    }

    override fun getDensity(wrapper: ContextWrapper): Float {
        return wrapper.resources.displayMetrics.density
    }

    override fun onModuleInstallFailed(e: Exception) {
        Log.e("OptionalModuleUtils", "Failed to request modules install request", e)
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getSignatures(manager: PackageManager, packageName: String): Array<Signature>? {
        // Throws NameNotFoundException when the package is not installed; the returned signatures
        // array may be null.
        return manager.getPackageInfo(packageName, 64).signatures
    }

    /**
     * Variant 3 builds an ExecutorComponent from the executor registered under the
     * BackgroundExecutor qualifier. Every other variant looks up RequiredService in the container
     * and returns a new helper with variant 0.
     */
    override fun createComponent(container: DependencyContainer): Any {
        return when (variant.toInt()) {
            3 -> {
                val executor = container.getQualified(
                    QualifiedType(BackgroundExecutor::class.java, Executor::class.java)
                ) as Executor
                ExecutorComponent(executor)
            }
            else -> {
                container.getByClass(RequiredService::class.java)
                PlatformHelper(0)
            }
        }
    }

    /**
     * A suspend function in continuation-passing form: it returns COROUTINE_SUSPENDED while
     * waiting, Unit when done, and null after reporting a bad resume.
     */
    fun registerDevice(
        context: Context,
        settings: PushSettings,
        client: ApiClient,
        continuation: Continuation<Any?>
    ): Any? {
        var pushSettings = settings
        var apiClient = client
        val call: RegisterDeviceCall
        // A continuation of this method's own call type with the sign bit set is a resumption, so
        // the bit is cleared and the saved state is reused. Anything else starts a new call object
        // that wraps the caller's continuation.
        if (continuation is RegisterDeviceCall && (continuation.label and Int.MIN_VALUE) != 0) {
            continuation.label -= Int.MIN_VALUE
            call = continuation
        } else {
            call = RegisterDeviceCall(this, continuation, context, settings, client)
        }
        var value = call.result
        val label = call.label
        if (label != 0) {
            if (label != 1) {
                if (label == 2) {
                    ResultUtil.throwOnFailure(value)
                    return Unit
                }
                EventCallback.fail("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            // Label 1 resumes after the token fetch; the settings and client saved before
            // suspending are restored.
            apiClient = call.client
            pushSettings = call.settings
            ResultUtil.throwOnFailure(value)
        } else {
            ResultUtil.throwOnFailure(value)
            initFirebase(context)
            // With push disabled, the method stops after Firebase setup and fetches no token.
            if (!pushSettings.isEnabled()) {
                return Unit
            }
            // The instance is fetched while holding the FirebaseMessaging class lock.
            val instance = synchronized(FirebaseMessaging::class.java) {
                FirebaseMessaging.getInstance(AppHandle.getDefault())
            }
            val autoInit = instance.e
            // Turn automatic initialisation on and persist the choice.
            synchronized(autoInit) {
                autoInit.init()
                // Any pending handler is unsubscribed and cleared before the preference is
                // written; apply persists the write asynchronously.
                val handler = autoInit.handler as EventCallback?
                if (handler != null) {
                    (autoInit.subscriber as EventBus).unsubscribe(handler)
                    autoInit.handler = null
                }
                val app = (autoInit.messaging as FirebaseMessaging).a
                app.checkNotDeleted()
                val editor = app.applicationContext.getSharedPreferences("com.google.firebase.messaging", 0).edit()
                editor.putBoolean("auto_init", true)
                editor.apply()
                (autoInit.messaging as FirebaseMessaging).h()
                autoInit.enabled = true
            }
            call.settings = pushSettings
            call.client = apiClient
            call.label = 1
            // The Firebase task is bridged to this coroutine: ResumeListener resumes the
            // cancellable continuation when the task finishes, and getResult returns either the
            // token at once or COROUTINE_SUSPENDED.
            val cancellable = CancellableCont(1, ContinuationUtil.intercepted(call))
            cancellable.initCancellability()
            val source = TaskSource()
            instance.f.execute(TokenTask(instance, source, 1))
            source.task.addListener(ResumeListener(cancellable))
            value = cancellable.getResult()
            if (value === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
        }
        // A null token ends the registration without an upload.
        val token = value as String? ?: return Unit
        // The saved fields are cleared before the tail call, since label 2 only rethrows a failure
        // or returns Unit.
        call.settings = null
        call.client = null
        call.label = 2
        if (uploadPushToken(pushSettings, apiClient, token, call) === COROUTINE_SUSPENDED) {
            return COROUTINE_SUSPENDED
        }
        return Unit
    }

    /**
     * Uses the same continuation scheme as registerDevice, with one suspension at the PUT request.
     */
    fun uploadPushToken(
        settings: PushSettings,
        client: ApiClient,
        token: String,
        continuation: Continuation<Any?>
    ): Any? {
        var pushSettings = settings
        var pushToken = token
        val call: UploadTokenCall
        if (continuation is UploadTokenCall && (continuation.label and Int.MIN_VALUE) != 0) {
            continuation.label -= Int.MIN_VALUE
            call = continuation
        } else {
            call = UploadTokenCall(this, continuation, settings, client, token)
        }
        var value = call.result
        val label = call.label
        if (label != 0) {
            if (label != 1) {
                EventCallback.fail("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            pushToken = call.token
            pushSettings = call.settings
            ResultUtil.throwOnFailure(value)
        } else {
            ResultUtil.throwOnFailure(value)
            // Skip the upload when the server already has this token.
            if (pushToken == pushSettings.preferences.getString("push", null)) {
                return Unit
            }
            call.settings = pushSettings
            call.token = pushToken
            call.label = 1
            // Sends a JSON body with platform "fcm" and the token; the call object resumes this
            // method at label 1 with the ApiResponse.
            value = client.request(
                "PUT",
                "/floor/device",
                JSONObject().put("platform", "fcm").put("token", pushToken), call
            )
            if (value === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
        }
        // The token is cached only on success, so after a failed upload the stored value stays as
        // it was and the next registration sends again.
        if ((value as ApiResponse).isSuccessful()) {
            val preferences = pushSettings.preferences
            val editor = preferences.edit()
            editor.putString("push", pushToken)
            editor.apply()
        }
        return Unit
    }

    /**
     * The DELETE response is not inspected; the local Firebase step runs as soon as the request
     * returns.
     */
    fun unregisterDevice(
        context: Context,
        client: ApiClient,
        continuation: Continuation<Any?>
    ): Any? {
        val call: UnregisterDeviceCall
        if (continuation is UnregisterDeviceCall && (continuation.label and Int.MIN_VALUE) != 0) {
            continuation.label -= Int.MIN_VALUE
            call = continuation
        } else {
            call = UnregisterDeviceCall(this, continuation, context, client)
        }
        val value = call.result
        val label = call.label
        if (label != 0) {
            if (label != 1) {
                EventCallback.fail("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            ResultUtil.throwOnFailure(value)
        } else {
            ResultUtil.throwOnFailure(value)
            call.label = 1
            if (client.request("DELETE", "/floor/device", null, call) === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
        }
        // The local step runs only when at least one Firebase app exists.
        if (!AppHandle.getApps().isEmpty()) {
            try {
                val instance = synchronized(FirebaseMessaging::class.java) {
                    FirebaseMessaging.getInstance(AppHandle.getDefault())
                }
                // A null result from e() gives an already completed task and schedules nothing.
                // Otherwise TokenTask runs with 0, instead of the 1 used during registration, on a
                // dedicated thread.
                if (instance.e() == null) {
                    TaskUtil.completed(null)
                } else {
                    val source = TaskSource()
                    // Each call creates a new single-thread executor; it ends once its task has run.
                    Executors.newSingleThreadExecutor(NamedThreads("Firebase-Messaging-Network-Io"))
                        .apply { execute(TokenTask(instance, source, 0)) }.shutdown()
                }
            } catch (e: Throwable) {
                // Removing the local token is best effort.
            }
        }
        return Unit
    }

    /**
     * Variant 9 names itself as the centre arrangement; every other variant uses the default
     * object text.
     */
    override fun toString(): String {
        return when (variant.toInt()) {
            9 -> "Arrangement#Center"
            else -> super.toString()
        }
    }

    /**
     * Shared instances for variants 1 through 8, each created once when the companion loads.
     */
    companion object {
        @JvmField
        val VARIANT_1 = PlatformHelper(1)
        @JvmField
        val VARIANT_2 = PlatformHelper(2)
        @JvmField
        val VARIANT_3 = PlatformHelper(3)
        @JvmField
        val VARIANT_4 = PlatformHelper(4)
        @JvmField
        val VARIANT_5 = PlatformHelper(5)
        @JvmField
        val VARIANT_6 = PlatformHelper(6)
        @JvmField
        val VARIANT_7 = PlatformHelper(7)
        @JvmField
        val VARIANT_8 = PlatformHelper(8)

        @JvmStatic
        fun createTypeface(familyName: String?, weight: FontWeightSpec, style: Int): Typeface {
            // A null or empty family with style 0 and normal weight returns the shared DEFAULT
            // object, which createFontFamilyTypeface compares against to spot an unresolved
            // family.
            return if (style == 0 && weight == FontWeightSpec.NORMAL && (familyName == null || familyName.length == 0)) {
                Typeface.DEFAULT
            } else {
                TypefaceStyles.styleFor(weight, style).let {
                    // Without a family, the default typeface for the computed style is used;
                    // otherwise the named family is requested with that style.
                    if (familyName == null || familyName.length == 0) {
                        Typeface.defaultFromStyle(it)
                    } else {
                        Typeface.create(familyName, it)
                    }
                }
            }
        }

        @JvmStatic
        fun initFirebase(context: Context): Boolean {
            // The default app is initialised only once; later calls find an existing app and skip
            // to returning true, so the result is always true.
            if (AppHandle.getApps().isEmpty()) {
                // Checks that the fixed application id and API key strings are non-empty before
                // they go into the options.
                Checks.notEmpty("YOUR_APPLICATION_ID", "ApplicationId must be set.")
                Checks.notEmpty("YOUR_API_KEY", "ApiKey must be set.")
                AppHandle.initialize(
                    context,
                    AppOptions(
                        "YOUR_APPLICATION_ID",
                        "YOUR_API_KEY",
                        null,
                        null,
                        "YOUR_SENDER_ID",
                        null,
                        "YOUR_PROJECT_ID"
                    )
                )
            }
            return true
        }
    }
}
