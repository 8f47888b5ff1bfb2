/*
 * Gathers unrelated helpers into one class whose behaviour depends on the byte in type, with the
 * matching object kept in value. Most instance methods cast value to the class they need, so each
 * method works only on an instance built by the constructor that stores that object. The path
 * methods append nodes to the kind 14 list, the animation overrides delegate to a wrapped
 * VectorizedFloatAnimationSpec or to a per-dimension spring array, and the notification readers
 * look up keys in a Bundle copy. Other methods write crash report files, send a module install
 * request, launch a barcode scan, start emoji metadata loading and log profile installer results,
 * while the companion holds a lazily created shared instance and constants.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import androidx.profileinstaller.ProfileInstallReceiver
import com.devquake.venue.VenueApplication
import com.google.mlkit.vision.codescanner.internal.GmsBarcodeScanningDelegateActivity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.time.Instant
import java.util.ArrayList
import java.util.Arrays
import java.util.MissingFormatArgumentException
import java.util.NoSuchElementException
import java.util.UUID
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReadWriteLock
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.flow.FlowCollector

/**
 * Calling a method from any of these interfaces only works when type and value match what that
 * method casts to; otherwise it fails with a ClassCastException.
 */
class VenueAppHelper :
    VectorizedAnimationSpec,
    VectorizedFiniteAnimationSpec,
    RemoteCall,
    BindReport,
    CollectableFlow,
    MetadataRepoLoader,
    Provider,
    DiagnosticsCallback,
    SuccessContinuation,
    Animations {
    /**
     * Set once by each constructor; get() and toString() branch on it, and it records which
     * constructor built the object.
     */
    @JvmField
    val type: Byte

    /**
     * Its runtime class depends on the constructor, for example an ArrayList for kind 14, a Bundle
     * copy for kind 13 and an Array of FloatSpringSpec for kind 21.
     */
    @JvmField
    var value: Any? = null

    /**
     * Only kinds 12, 14 and 15 get their own value; every other kind, including the 0 used by
     * getInstance, gets a MutableVector with 16 empty slots.
     */
    constructor(kind: Byte) {
        type = kind
        when (kind.toInt()) {
            12 -> {
                val newManagedValuesStore = ManagedValuesStore()
                value = newManagedValuesStore
                // Entry happens only while g is false, and h records that a() has already run, so
                // a second attempt fails with IllegalStateException before a() can run again.
                if (!newManagedValuesStore.g) {
                    if (newManagedValuesStore.h) {
                        error("ManagedValuesStore tried to enter composition twice. Did you attempt to install the same store multiple times or into two compositions?")
                    }
                    newManagedValuesStore.a()
                    newManagedValuesStore.h = true
                }
            }
            14 -> {
                value = ArrayList<Any?>(32)
            }
            15 -> {
                // API 28 and later get the Api28 variant; both variants are built with 12.
                value = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) EmojiConfigHelperApi28(12) else EmojiConfigHelper(12)
            }
            else -> {
                value = MutableVector(arrayOfNulls<VectorElement>(16))
            }
        }
    }

    /**
     * Copies the array and inserts it into a new list at position b, growing the buffer as needed;
     * the result becomes the value for kind 18.
     */
    constructor(values: LongArray?) {
        type = 18
        value =
            if (values != null) {
                // Copying first keeps later changes to the caller's array out of the list.
                val elements = Arrays.copyOf(values, values.size)
                val list = MutableLongList(elements.size)
                val start = list.b
                if (start < 0) {
                    throw IndexOutOfBoundsException("")
                    throw NullPointerException()
                }
                if (elements.isNotEmpty()) {
                    val required = elements.size + start
                    var buffer = list.a
                    if (buffer.size < required) {
                        // The new capacity is the larger of the required size and 1.5 times the
                        // old one; for example, capacity 16 needing 20 grows to 24, while needing
                        // 30 grows to 30.
                        buffer = Arrays.copyOf(buffer, Math.max(required, buffer.size * 3 / 2))
                        list.a = buffer
                    }
                    val size = list.b
                    if (start != size) {
                        buffer.copyInto(buffer, elements.size + start, start, size)
                    }
                    // The values land at start and b then grows by their count, so three values
                    // put into an empty list leave b at 3.
                    elements.copyInto(buffer, start, 0, elements.size)
                    list.b += elements.size
                }
                list
            } else {
                // A null array gives an empty list built with 16 passed to MutableLongList.
                MutableLongList(16)
            }
    }

    /**
     * Stores the object unchanged under the given kind; BRADFORD uses this with a FloatArray and
     * kind 1.
     */
    constructor(initialValue: Any?, kind: Byte) {
        type = kind
        value = initialValue
    }

    /**
     * Keeping the application context, rather than the passed one, stops the helper from holding
     * on to a shorter-lived Context such as an activity.
     */
    constructor(context: Context) {
        type = 8
        value = context.applicationContext
    }

    constructor(kind: Byte, flag: Boolean) {
        type = kind
    }

    /**
     * Uses b() as the dimension count and builds one FloatSpringSpec per dimension, each with the
     * same two floats and that dimension's a(index) as its third argument; get(index) later
     * returns these.
     */
    constructor(vector: AnimationVector, first: Float, second: Float) {
        type = 21
        val size = vector.b()
        val specs = arrayOfNulls<FloatSpringSpec>(size)
        for (index in 0 until size) {
            specs[index] = FloatSpringSpec(first, second, vector.a(index))
        }
        value = specs
    }

    constructor(px: px) {
        type = 19
        value = b60(tn1.a, px)
    }

    /**
     * The Bundle is copied, so later changes by the caller do not alter what getString and the
     * other readers see.
     */
    constructor(bundle: Bundle) {
        type = 13
        value = Bundle(bundle)
    }

    /**
     * Kind 2 wraps the spec so that b, h, l and m can delegate to it.
     */
    constructor(spring: SpringConfig, converter: VectorConverter, threshold: FloatPair) {
        type = 2
        value = VectorizedFloatAnimationSpec(spring, converter, threshold)
    }

    /**
     * Only the options are kept; accept later writes them into the install request parcel.
     */
    constructor(owner: Api, options: ModuleOptions) {
        type = 25
        value = options
    }

    /**
     * Without a vector, a single spec with the default visibility threshold (0.01f) as its third argument is used.
     */
    constructor(first: Float, second: Float, vector: AnimationVector?) {
        type = 22
        val spec: Any
        // With a vector, the spec is a kind 21 helper holding one spring per dimension, instead of
        // one shared spring.
        if (vector != null) {
            spec = VenueAppHelper(vector, first, second)
        } else {
            val holder = SameAnimations()
            spec = holder
            holder.f = FloatSpringSpec(first, second, SpringDefaults.visibilityThreshold)
        }
        value = VectorizedFloatAnimationSpec(spec)
    }

    /**
     * Keeps the application for writeCrashReport, which reads its shared preferences and its files
     * directory.
     */
    constructor(application: VenueApplication, options: CrashReporterOptions?) {
        type = 7
        value = application
    }

    /**
     * Each path method appends one node to the kind 14 list, so the nodes keep the order of the
     * calls.
     */
    fun B(x: Float, y: Float) {
        (value as ArrayList<Any?>).add(MoveTo(x, y))
    }

    fun C(x: Float, y: Float) {
        (value as ArrayList<Any?>).add(LineTo(x, y))
    }

    fun D(x: Float, y: Float) {
        (value as ArrayList<Any?>).add(RelativeLineTo(x, y))
    }

    /**
     * Returns a copy that keeps only keys with the google.c.a. prefix and the key from, and leaves
     * the stored Bundle unchanged.
     */
    fun getAnalyticsData(): Bundle {
        val bundle = value as Bundle
        val bundle2 = Bundle(bundle)
        // Keys are read from the original while they are removed from the copy, so the loop never
        // changes the set it walks over.
        for (str in bundle.keySet()) {
            if (!str.startsWith("google.c.a.") && str != "from") {
                bundle2.remove(str)
            }
        }
        return bundle2
    }

    fun F(x1: Float, y1: Float, x2: Float, y2: Float) {
        (value as ArrayList<Any?>).add(RelativeReflectiveCurveTo(x1, y1, x2, y2))
    }

    /**
     * Writes one JSON report describing the root cause of th and then adds the caller's map
     * entries; every key and value in the map must be a String, or the casts throw.
     */
    @Throws(IOException::class, NoSuchAlgorithmException::class, JSONException::class)
    fun writeCrashReport(th: Throwable, map: Map<*, *>) {
        val app = value as VenueApplication
        // The last element of the cause chain is the root cause.
        val causes = generateSequence(th, NextCause(14)).iterator()
        if (!causes.hasNext()) {
            throw NoSuchElementException("Sequence is empty.")
        }
        var last = causes.next()
        while (causes.hasNext()) {
            last = causes.next()
        }
        val rootCause = last as Throwable
        val stackTrace = rootCause.stackTrace
        val frames = ArrayList<StackFrame>(stackTrace.size)
        for (stackTraceElement in stackTrace) {
            frames.add(StackFrame(stackTraceElement.className, stackTraceElement.methodName))
        }
        val stringWriter = StringWriter()
        // The stack field holds the full printed trace of th, including its causes, while
        // exception and message describe only the root cause.
        th.printStackTrace(PrintWriter(stringWriter))
        val base =
            JSONObject()
                .put("kind", "crash")
                .put("app", "venue")
                .put("version", "0.2.0")
                .put("build", 2)
                .put("platform", "android")
                .put("os", "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")")
                .put("device", Build.MANUFACTURER + " " + Build.MODEL)
        // The install id is created on first use and kept in preferences, so every report from one
        // install carries the same id; apply() saves it asynchronously.
        val sharedPreferences = app.getSharedPreferences("devquake_install", 0)
        var string = sharedPreferences.getString("id", null)
        if (string == null) {
            string = UUID.randomUUID().toString()
            sharedPreferences.edit().putString("id", string).apply()
        }
        val details =
            base
                .put("install", string)
                .put("at", Instant.now().toString())
                .put("exception", rootCause.javaClass.name)
                .put("message", (rootCause.message ?: "").take(1000))
                .put("stack", stringWriter.toString().take(16000))
        val name = rootCause.javaClass.name
        val appFrames = ArrayList<StackFrame>()
        for (frame in frames) {
            if (frame.className.startsWith("com.devquake")) {
                appFrames.add(frame)
            }
        }
        // The fingerprint prefers the app's own frames and falls back to the whole trace.
        val sb = StringBuilder(name)
        // At most five frames are used. For example, with two app frames among twenty, the key is
        // the exception class name followed by those two frames, each written as |class.method.
        for (item in (if (!appFrames.isEmpty()) appFrames else frames).take(5)) {
            val frame = item as StackFrame
            sb.append('|')
            sb.append(frame.className)
            sb.append('.')
            sb.append(frame.methodName)
        }
        val hex =
            StringBuilder().apply {
                // Each digest byte becomes two lowercase hex digits, 64 in all, and only the first
                // 16 are stored; the same root-cause class and the same top frames give the same
                // fingerprint.
                for (aByte in MessageDigest.getInstance("SHA-256").digest(sb.toString().toByteArray(Charsets.UTF_8))) {
                    append(String.format("%02x", aByte))
                }
            }.toString()
        val report = details.put("fingerprint", hex.take(16))
        for (entry in map.entries) {
            // Caller entries are put after the built-in fields, so a map key such as kind or
            // fingerprint replaces the computed value.
            report.put(entry.key as String, entry.value as String)
        }
        val file = File(app.filesDir, "dq-reports")
        file.mkdirs()
        // Reports are kept to at most 50. With 50 or more files, size - 49 of them are deleted
        // before the new one is written. For example, 53 files lose 4, leaving 49, and the new
        // file makes 50. Which files go depends on the ReportFileOrder(9) sort order.
        var reportFiles: Array<File> = file.listFiles(ReportFileFilter()) ?: arrayOf()
        val order = ReportFileOrder(9)
        if (reportFiles.isNotEmpty()) {
            reportFiles = Arrays.copyOf(reportFiles, reportFiles.size)
            if (reportFiles.size > 1) {
                Arrays.sort(reportFiles, order)
            }
        }
        val asList = Arrays.asList(*reportFiles)
        if (asList.size >= 50) {
            for (old in asList.take(asList.size - 49)) {
                old.delete()
            }
        }
        val reports = File(app.filesDir, "dq-reports")
        reports.mkdirs()
        // The name combines the current time in milliseconds with eight characters of a random
        // UUID, so two reports written in the same millisecond still get different names.
        val reportFile = File(reports, "${System.currentTimeMillis()}-${UUID.randomUUID().toString().take(8)}.json")
        val json = report.toString()
        // use closes the stream even if the write throws; any IOException reaches the caller.
        FileOutputStream(reportFile).use { stream ->
            stream.write(json.toByteArray(Charsets.UTF_8))
        }
    }

    fun I(coordinate: Float) {
        (value as ArrayList<Any?>).add(HorizontalTo(coordinate))
    }

    fun J(coordinate: Float) {
        (value as ArrayList<Any?>).add(VerticalTo(coordinate))
    }

    override fun a(): Boolean {
        return false
    }

    /**
     * Writes a module install request into a Parcel in a fixed order: the interface token, a
     * StatusCallback binder wrapping the TaskCompletionSource, the options stored by the kind 25
     * constructor, and a null binder. It then sends the request through the service with code 2.
     * The order matters because a Parcel is read back by position.
     */
    override fun accept(o: Any?, o1: Any?) {
        val options = value as ModuleOptions
        val client: com.google.android.gms.common.internal.a = o as ModuleInstallClient
        val source = o1 as TaskCompletionSource
        val callback = StatusCallback(source, 1)
        val service: ServiceProxy = client.q() as ModuleInstallServiceProxy
        val obtain = Parcel.obtain()
        obtain.writeInterfaceToken(service.d)
        ParcelableWriter.a
        obtain.writeStrongBinder(callback)
        ParcelableWriter.c(obtain, options)
        obtain.writeStrongBinder(null)
        service.a(obtain, 2)
    }

    /**
     * b, h, l and m each pass straight to the spec wrapped by kind 2 or 22 instances.
     */
    override fun b(start: AnimationVector, end: AnimationVector, velocity: AnimationVector): Long {
        return (value as VectorizedFloatAnimationSpec).b(start, end, velocity)
    }

    /**
     * A result counts as success when its g is 0. On failure with no listener set in o, the result
     * is dropped without notice.
     */
    override fun d(result: ConnectionResult) {
        val success = result.g == 0
        val client = value as com.google.android.gms.common.internal.a
        if (success) {
            client.l(null, client.w)
            return
        }
        val callbacks = client.o
        if (callbacks != null) {
            (callbacks.value as OnConnectionFailedListener).b(result)
        }
    }

    /**
     * Implements a suspending collect as a state machine: label 0 is the first entry, and label 1
     * is the resume after the body in value suspended.
     */
    override fun e(collector: FlowCollector<Any?>, completion: Continuation<Any?>): Any? {
        val continuation: CollectCall
        val pending = completion as? CollectCall
        // The high bit of label marks a continuation reused for a new call to this function; the
        // bit is cleared and the object reused, otherwise a new CollectCall wraps the caller's
        // completion.
        if (pending != null && (pending.label and Int.MIN_VALUE) != 0) {
            pending.label -= Int.MIN_VALUE
            continuation = pending
        } else {
            continuation = CollectCall(this, completion)
        }
        val result = continuation.result
        val safeCollector: ReleasableCollector
        when (continuation.label) {
            0 -> {
                ResultUtil.throwOnFailure(result)
                // The caller's collector is wrapped in a SafeCollector tied to this coroutine's
                // context before the body runs.
                val created = SafeCollector(collector, continuation.context)
                val outcome: Any?
                try {
                    // The collector and label 1 are stored before the call, so if the body
                    // suspends, the resume path finds the collector to release.
                    continuation.safeCollector = created
                    continuation.label = 1
                    outcome = (value as FlowBody).g(created, continuation)
                } catch (e: Throwable) {
                    // The collector is released with releaseIntercepted() on failure as well as on normal
                    // completion, so it is never left open.
                    created.releaseIntercepted()
                    throw e
                }
                // On suspension the collector stays open; it is released only when the function
                // resumes at label 1.
                if (outcome === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
                safeCollector = created
            }
            1 -> {
                safeCollector = continuation.safeCollector
                try {
                    // A failed resume rethrows the stored exception, but only after releasing the
                    // collector.
                    ResultUtil.throwOnFailure(result)
                } catch (e: Throwable) {
                    safeCollector.releaseIntercepted()
                    throw e
                }
            }
            else -> {
                error("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        // Both the direct path and the resumed path finish here, releasing the collector and
        // returning Unit.
        safeCollector.releaseIntercepted()
        return Unit
    }

    /**
     * Core size 0, a maximum of 1 and an unbounded queue mean at most one loader thread runs while
     * further tasks wait. Because core threads may time out, that thread ends after 15 idle
     * seconds. The executor itself is handed to MetadataLoadRun together with the callback.
     */
    override fun g(di: MetadataRepoLoaderCallback) {
        val threadFactory = BackgroundThreadFactory("EmojiCompatInitializer")
        val executor = ThreadPoolExecutor(
            0,
            1,
            15L,
            TimeUnit.SECONDS,
            LinkedBlockingDeque(),
            threadFactory,
        ).apply { allowCoreThreadTimeOut(true) }
        executor.execute(MetadataLoadRun(this, di, executor, 2))
    }

    /**
     * Kind 5 builds a new ContextFactory on every call, from the Context held by the wrapped helper.
     */
    override fun get(): Any? = when (type.toInt()) {
        5 -> {
            // Kind 5 expects value to be another helper whose value is a Context, such as one
            // built by the Context constructor.
            val context = (value as VenueAppHelper).value as Context
            val WallClock = WallClock(15)
            val UptimeClock = UptimeClock(14)
            ContextFactory(context, WallClock, UptimeClock, 6)
        }
        else -> value
    }

    override fun h(playTime: Long, start: AnimationVector, end: AnimationVector, velocity: AnimationVector): AnimationVector {
        return (value as VectorizedFloatAnimationSpec).h(playTime, start, end, velocity)
    }

    override fun i() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * Maps the code to a name for the log. Codes 6, 7 and 8 are logged as errors with data as the
     * Throwable (so data must be a Throwable or null), while all other codes are logged at debug
     * level; code 9 or any unlisted code logs an empty message. Finally the code is stored on the
     * ProfileInstallReceiver held in value.
     */
    override fun j(code: Int, data: Any?) {
        val str = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        if (code == 6 || code == 7 || code == 8) {
            Log.e("ProfileInstaller", str, data as Throwable?)
        } else {
            Log.d("ProfileInstaller", str)
        }
        (this.value as ProfileInstallReceiver).resultCode = code
    }

    override fun l(playTime: Long, start: AnimationVector, end: AnimationVector, velocity: AnimationVector): AnimationVector {
        return (value as VectorizedFloatAnimationSpec).l(playTime, start, end, velocity)
    }

    override fun m(start: AnimationVector, end: AnimationVector, velocity: AnimationVector): AnimationVector {
        return (value as VectorizedFloatAnimationSpec).m(start, end, velocity)
    }

    /**
     * The scanner activity is used only when options.f is set and an activity in the package
     * com.google.android.gms resolves for the scan action; in every other case the module download
     * path runs.
     */
    override fun n(obj: Any?): GmsTask {
        val client = value as ScannerClient
        val scannerAvailable: Int
        if ((obj as ScannerOptions).f) {
            val packageManager = client.a.applicationContext.packageManager
            scannerAvailable =
                if (Intent().setPackage("com.google.android.gms")
                        .setAction("com.google.android.gms.mlkit.ACTION_SCAN_BARCODE")
                        .resolveActivity(packageManager) != null
                ) {
                    1
                } else {
                    0
                }
        } else {
            scannerAvailable = 0
        }
        // Requests are serialised on ScannerClient.f. A still-pending earlier scan is completed with null
        // before a new one takes its place, so only one request is ever outstanding.
        return synchronized(ScannerClient.f) {
            // Both clocks are read before the launch, so the completion logger and the failure
            // report measure from the moment of the request.
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val currentTimeMillis = System.currentTimeMillis()
            if (scannerAvailable != 0) {
                @Suppress("UNCHECKED_CAST")
                val atomicReference = ScannerClient.e as AtomicReference<Any?>
                val previous = atomicReference.getAndSet(null) as Pair<*, *>?
                if (previous != null) {
                    ((previous.second as CancellationTokenSource).a.g as GmsTask).o(null)
                }
                val source = CancellationTokenSource()
                val completion = TaskCompletionSource(source.a)
                // The new completion source and its cancellation source are stored as a Pair, so a
                // later call can complete this request.
                atomicReference.set(Pair(completion, source))
                val intent = Intent(client.a, GmsBarcodeScanningDelegateActivity::class.java)
                intent.putExtra("extra_supported_formats", client.b.a)
                intent.putExtra("extra_allow_manual_input", false)
                intent.putExtra("extra_enable_auto_zoom", false)
                intent.setFlags(268435456)
                client.a.startActivity(intent)
                val task = completion.a
                task.a(ScanCompletionLogger(client, elapsedRealtime, currentTimeMillis))
                return task
            }
            // The module download is requested at most once per process, tracked by the static
            // ScannerClient.g flag. Each call without a scanner still reports code 200.
            if (!ScannerClient.g) {
                ModuleRequest.a(client.a)
                ScannerClient.g = true
            }
            client.b(200, elapsedRealtime, currentTimeMillis)
            Tasks.g(ScannerException("Waiting for the Barcode UI module to be downloaded.", 200))
        }
    }

    /**
     * Appends the shared PathNode.c constant rather than a newly created node.
     */
    fun o() {
        (value as ArrayList<Any?>).add(PathNode.c)
    }

    fun p(x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float) {
        (value as ArrayList<Any?>).add(CurveTo(x1, y1, x2, y2, x3, y3))
    }

    fun q(x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float) {
        (value as ArrayList<Any?>).add(RelativeCurveTo(x1, y1, x2, y2, x3, y3))
    }

    /**
     * True for the text 1 or for true in any letter case; a missing key gives false, because
     * parseBoolean(null) returns false.
     */
    fun getBoolean(str: String): Boolean {
        val x = getString(str)
        return "1" == x || java.lang.Boolean.parseBoolean(x)
    }

    /**
     * Returns an already true state when c() reports 1. Otherwise it returns a false state that
     * EmojiInitCallback receives.
     */
    fun s(): SnapshotState {
        val emoji = EmojiCompat.a()
        if (emoji.c() == 1) {
            return FixedState(true)
        }
        val loaded = StateFactory.create(false)
        val callback = EmojiInitCallback(loaded, this)
        (emoji.a as ReadWriteLock).writeLock().lock()
        try {
            // Under the write lock, a status other than 1 or 2 queues the callback in b; if the
            // status is already 1 or 2, the callback is posted to handler d at once with that
            // status. Holding the lock means a status change cannot slip in between the check and
            // the registration.
            if (emoji.c.toInt() != 1 && emoji.c.toInt() != 2) {
                emoji.b.add(callback)
            } else {
                val handler = emoji.d
                val state = emoji.c
                val callbacks = Arrays.asList(callback)
                handler.post(ListenerDispatcher(callbacks, state, null))
            }
        } finally {
            (emoji.a as ReadWriteLock).writeLock().unlock()
        }
        return loaded
    }

    override fun toString(): String {
        // Any kind 1 instance, such as BRADFORD, prints as Bradford; all other kinds use the
        // default from Object.
        if (type.toInt() == 1) {
            return "Bradford"
        }
        return super.toString()
    }

    /**
     * A missing or empty value gives null, and so does an unparsable one, which also logs a
     * warning with the key's gcm.n. prefix removed.
     */
    fun getInteger(str: String): Int? {
        val x = getString(str)
        if (!TextUtils.isEmpty(x)) {
            try {
                return Integer.parseInt(x)
            } catch (e: NumberFormatException) {
                Log.w(
                    "NotificationParams",
                    "Couldn't parse value of " + stripGcmNotificationPrefix(str) + "(" + x + ") into an int",
                )
                return null
            }
        }
        return null
    }

    /**
     * Only malformed JSON is logged; a missing or empty value gives null without a warning.
     */
    fun getArray(str: String): JSONArray? {
        val x = getString(str)
        if (!TextUtils.isEmpty(x)) {
            try {
                return JSONArray(x)
            } catch (e: JSONException) {
                Log.w(
                    "NotificationParams",
                    "Malformed JSON for key " + stripGcmNotificationPrefix(str) + ": " + x + ", falling back to default",
                )
                return null
            }
        }
        return null
    }

    /**
     * The lookup order is as follows. A literal value under str wins; otherwise str_loc_key names
     * a string resource in packageName, formatted with str_loc_args when those are present. For
     * example, gcm.n.title_loc_key set to welcome with args ["5"] returns getString(id of welcome,
     * "5").
     */
    fun getLocalizationResourceForKey(resources: Resources, packageName: String, str: String): String? {
        val args: Array<String?>?
        val w: String? = getString(str)
        if (!TextUtils.isEmpty(w)) {
            return w
        }
        val x = getString(str + "_loc_key")
        if (TextUtils.isEmpty(x)) {
            return null
        }
        val identifier = resources.getIdentifier(x, "string", packageName)
        // getIdentifier returns 0 when no such resource exists, so the caller falls back to its
        // default.
        if (identifier == 0) {
            Log.w(
                "NotificationParams",
                stripGcmNotificationPrefix(str + "_loc_key") + " resource not found: " + str + " Default value will be used.",
            )
            return null
        }
        val jSONArray: JSONArray? = getArray(str + "_loc_args")
        if (jSONArray == null) {
            args = null
        } else {
            val length = jSONArray.length()
            val strArr = arrayOfNulls<String>(length)
            for (i in 0 until length) {
                // optString makes each element text, so a JSON number 5 is passed to the format as
                // "5".
                strArr[i] = jSONArray.optString(i)
            }
            args = strArr
        }
        // Without args the resource text is returned as stored, and no format specifiers are
        // applied.
        if (args == null) {
            return resources.getString(identifier)
        }
        return try {
            resources.getString(identifier, *args)
        } catch (e: MissingFormatArgumentException) {
            Log.w(
                "NotificationParams",
                "Missing format argument for " + stripGcmNotificationPrefix(str) + ": " + Arrays.toString(args) + " Default value will be used.",
                e,
            )
            null
        }
    }

    /**
     * A gcm.n. key missing from the Bundle is retried with the gcm.notification. prefix, so
     * gcm.n.title falls back to gcm.notification.title. If neither key exists, the original key is
     * used and null comes back.
     */
    fun getString(str: String): String? {
        var key = str
        val bundle = value as Bundle
        if (!bundle.containsKey(key) && key.startsWith("gcm.n.")) {
            val alternative =
                if (!key.startsWith("gcm.n.")) {
                    key
                } else {
                    key.replace("gcm.n.", "gcm.notification.")
                }
            if (bundle.containsKey(alternative)) {
                key = alternative
            }
        }
        return bundle.getString(key)
    }

    fun y(coordinate: Float) {
        (value as ArrayList<Any?>).add(RelativeHorizontalTo(coordinate))
    }

    fun z(coordinate: Float) {
        (value as ArrayList<Any?>).add(RelativeVerticalTo(coordinate))
    }

    /**
     * Returns the spring for one dimension of a kind 21 instance; an index at or past the vector's
     * size throws ArrayIndexOutOfBoundsException.
     */
    override fun get(index: Int): FloatAnimationSpec {
        return (value as Array<FloatSpringSpec>)[index]
    }

    companion object {
        /**
         * Filled in lazily by getInstance under the class lock.
         */
        @JvmField
        var instance: VenueAppHelper? = null

        @JvmField
        val DEFAULT_OPTIONS = se1(0, false, false, 0, 0)

        /**
         * Kind 1 holds the nine matrix values as a FloatArray, in the order listed, and this
         * instance prints as Bradford.
         */
        @JvmField
        val BRADFORD =
            VenueAppHelper(
                floatArrayOf(
                    0.8951f, -0.7502f, 0.0389f,
                    0.2664f, 1.7135f, -0.0685f,
                    -0.1614f, 0.0367f, 1.0296f,
                ),
                1,
            )

        @JvmField
        val DEFAULT_HOLDER = EmojiConfigHelper(15)

        @JvmStatic
        fun getInstance(): VenueAppHelper {
            // Locking on the class object makes concurrent first calls agree on a single instance,
            // built with kind 0 and so holding a 16-slot MutableVector.
            synchronized(VenueAppHelper::class.java) {
                return instance ?: VenueAppHelper(0, false).also { instance = it }
            }
        }

        @JvmStatic
        fun isNotification(bundle: Bundle): Boolean {
            // True when the e flag is the text 1 under either the short gcm.n. prefix or the long
            // gcm.notification. prefix.
            return "1" == bundle.getString("gcm.n.e") ||
                "1" == bundle.getString("gcm.n.e".replace("gcm.n.", "gcm.notification."))
        }

        @JvmStatic
        fun stripGcmNotificationPrefix(key: String): String {
            // Drops the six-character gcm.n. prefix for log messages, so gcm.n.title becomes
            // title; all other keys pass through unchanged.
            return if (key.startsWith("gcm.n.")) key.substring(6) else key
        }
    }
}
