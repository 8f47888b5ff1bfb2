// Stands in for the ML Kit code scanner's client pieces: options (ScannerOptions), the client (ScannerClient), its completion logger (ScanCompletionLogger), the module request (ModuleRequest) and its exception (ScannerException).
package unnamed

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.util.Log
import android.util.Pair
import java.util.concurrent.atomic.AtomicReference

/** Scanner options: the barcode formats a, and f to look for the scanner. */
class ScannerOptions(@JvmField val a: Int, @JvmField val f: Boolean)

/** The scanner client of context a with options b. */
class ScannerClient(@JvmField val a: Context, @JvmField val b: ScannerOptions) {
    /** Logs how a scan request ended (code) and how long it took. */
    fun b(code: Int, elapsedRealtime: Long, currentTimeMillis: Long) {
        Log.d("GmsBarcodeScanner", "scan of $currentTimeMillis ended with $code after ${SystemClock.elapsedRealtime() - elapsedRealtime} ms")
    }

    companion object {
        /** The pending scan: its task source and cancellation source. */
        @JvmField val e = AtomicReference<Pair<TaskCompletionSource, CancellationTokenSource>?>()
        @JvmField val f = Any()

        /** Whether the module was asked for. */
        @JvmField var g = false
    }
}

/** Logs the end of a scan task: its exception's code, 1 when cancelled, 0 on success. */
class ScanCompletionLogger(@JvmField val a: ScannerClient, @JvmField val b: Long, @JvmField val c: Long) : (GmsTask) -> Unit {
    override fun invoke(task: GmsTask) = a.b((task.d as? ScannerException)?.a ?: if (task.e) 1 else if (task.d != null) 13 else 0, b, c)
}

/** A scanner failure with code a. */
class ScannerException(message: String, @JvmField val a: Int) : Exception(message)

/** Asks Play services to download the scanner module. */
object ModuleRequest {
    @JvmStatic fun a(context: Context) {
        context.sendBroadcast(
            Intent("com.google.android.gms.vision.DEPENDENCY").setPackage("com.google.android.gms")
                .putExtra("com.google.android.gms.vision.DEPENDENCIES", "barcode_ui")
                .putExtra("requester_app_package", context.packageName),
        )
    }
}
