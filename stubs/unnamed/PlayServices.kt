// Stands in for Play services' tasks (Task as GmsTask, TaskCompletionSource, CancellationTokenSource, Tasks, SuccessContinuation) and its binder calls (RemoteCall, binding report, ConnectionResult and its listener, StatusCallback, service proxies, the module install client, parcel writer, Api, options); the binder transport is plain.
package unnamed

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.a

/** A task: ends once, with a result (c), a failure (d) or cancelled (e), then tells its listeners. */
class GmsTask {
    @JvmField var b = false
    @JvmField var c: Any? = null
    @JvmField var d: Exception? = null
    @JvmField var e = false
    private val listeners = ArrayList<(GmsTask) -> Unit>()

    /** Calls listener when the task ends (at once if it has). */
    fun a(listener: (GmsTask) -> Unit): GmsTask {
        synchronized(this) {
            if (!b) {
                listeners.add(listener)
                return this
            }
        }
        listener(this)
        return this
    }

    fun o(result: Any?) = end { c = result }

    fun p(failure: Exception) = end { d = failure }

    fun q() = end { e = true }

    private fun end(set: () -> Unit): Boolean {
        val waiting = synchronized(this) {
            if (b) return false
            set()
            b = true
            listeners.toList()
        }
        waiting.forEach { it(this) }
        return true
    }
}

/** A cancellation source: cancelling ends its token's task (a.g). */
class CancellationTokenSource {
    @JvmField val a = Token()

    class Token {
        @JvmField val g = GmsTask()
    }
}

/** A task source: its task (a) is cancelled when the token fires. */
class TaskCompletionSource(token: CancellationTokenSource.Token) {
    @JvmField val a = GmsTask()

    init {
        token.g.a { a.q() }
    }
}

object Tasks {
    @JvmStatic fun g(failure: Exception): GmsTask = GmsTask().apply { p(failure) }
}

/** Continues with a task's result. */
fun interface SuccessContinuation {
    fun n(result: Any?): GmsTask
}

/** A call run against a client, ending a task source. */
fun interface RemoteCall {
    fun accept(client: Any?, source: Any?)
}

/** Told how binding the service went. */
fun interface BindReport {
    fun d(result: ConnectionResult)
}

/** A connection result: g is the error code, 0 for success. */
class ConnectionResult(@JvmField val g: Int)

/** Told when connecting fails. */
fun interface OnConnectionFailedListener {
    fun b(result: ConnectionResult)
}

/** The API a call belongs to. */
class Api

/** The options a call sends: the module names a. */
class ModuleOptions(@JvmField val a: List<String>) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeStringList(a)
}

/** The binder a service answers on (kind b): status 0 completes the source's task, others fail it. */
class StatusCallback(@JvmField val a: TaskCompletionSource, @JvmField val b: Int) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        val status = data.readInt()
        if (status == 0) a.a.o(null) else a.a.p(IllegalStateException("Status $status"))
        return true
    }
}

/** A service proxy: calls go over binder c under descriptor d. */
open class ServiceProxy(@JvmField val c: IBinder, @JvmField val d: String) {
    /** Sends data one way as transaction code, then recycles it. */
    fun a(data: Parcel, code: Int) {
        try {
            c.transact(code, data, null, IBinder.FLAG_ONEWAY)
        } finally {
            data.recycle()
        }
    }
}

class ModuleInstallServiceProxy(binder: IBinder) : ServiceProxy(binder, "com.google.android.gms.common.moduleinstall.internal.IModuleInstallService")

/** The client of that service. */
class ModuleInstallClient(binder: IBinder) : a(binder) {
    override fun m(binder: IBinder): Any = ModuleInstallServiceProxy(binder)
}

/** Writes parcelables; a is the class loader they are read with. */
object ParcelableWriter {
    @JvmField val a: ClassLoader? = ParcelableWriter::class.java.classLoader

    /** Writes 1 and value, or 0 for none. */
    @JvmStatic fun c(parcel: Parcel, value: Parcelable?) {
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            value.writeToParcel(parcel, 0)
        }
    }
}
