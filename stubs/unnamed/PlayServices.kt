// Stands in for Play services' tasks (Task io2, TaskCompletionSource xr1, CancellationTokenSource hk, Tasks ji2, SuccessContinuation wc1) and its binder calls (remote call o20, binding report wd1, connection result mr and listener sb0, status callback n72, service proxy g62/c72, client r72, parcel writer t62, API k72, options tb); the binder transport is plain.
package unnamed

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.a

/** A task: ends once, with a result (c), a failure (d) or cancelled (e), then tells its listeners. */
class io2 {
    @JvmField var b = false
    @JvmField var c: Any? = null
    @JvmField var d: Exception? = null
    @JvmField var e = false
    private val listeners = ArrayList<(io2) -> Unit>()

    /** Calls listener when the task ends (at once if it has). */
    fun a(listener: (io2) -> Unit): io2 {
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
class hk {
    @JvmField val a = Token()

    class Token {
        @JvmField val g = io2()
    }
}

/** A task source: its task (a) is cancelled when the token fires. */
class xr1(token: hk.Token) {
    @JvmField val a = io2()

    init {
        token.g.a { a.q() }
    }
}

object ji2 {
    @JvmStatic fun g(failure: Exception): io2 = io2().apply { p(failure) }
}

/** Continues with a task's result. */
fun interface wc1 {
    fun n(result: Any?): io2
}

/** A call run against a client, ending a task source. */
fun interface o20 {
    fun accept(client: Any?, source: Any?)
}

/** Told how binding the service went. */
fun interface wd1 {
    fun d(result: mr)
}

/** A connection result: g is the error code, 0 for success. */
class mr(@JvmField val g: Int)

/** Told when connecting fails. */
fun interface sb0 {
    fun b(result: mr)
}

/** The API a call belongs to. */
class k72

/** The options a call sends: the module names a. */
class tb(@JvmField val a: List<String>) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeStringList(a)
}

/** The binder a service answers on (kind b): status 0 completes the source's task, others fail it. */
class n72(@JvmField val a: xr1, @JvmField val b: Int) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        val status = data.readInt()
        if (status == 0) a.a.o(null) else a.a.p(IllegalStateException("Status $status"))
        return true
    }
}

/** A service proxy: calls go over binder c under descriptor d. */
open class g62(@JvmField val c: IBinder, @JvmField val d: String) {
    /** Sends data one way as transaction code, then recycles it. */
    fun a(data: Parcel, code: Int) {
        try {
            c.transact(code, data, null, IBinder.FLAG_ONEWAY)
        } finally {
            data.recycle()
        }
    }
}

class c72(binder: IBinder) : g62(binder, "com.google.android.gms.common.moduleinstall.internal.IModuleInstallService")

/** The client of that service. */
class r72(binder: IBinder) : a(binder) {
    override fun m(binder: IBinder): Any = c72(binder)
}

/** Writes parcelables; a is the class loader they are read with. */
object t62 {
    @JvmField val a: ClassLoader? = t62::class.java.classLoader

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
