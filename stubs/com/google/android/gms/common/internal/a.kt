// Stands in for Play services' BaseGmsClient: fetches its service over a binder (v) and hands out the service interface.
package com.google.android.gms.common.internal

import android.os.IBinder
import unnamed.VenueAppHelper

abstract class a(@JvmField val v: IBinder) {
    /** The scopes asked for. */
    @JvmField var w: Set<Any?> = emptySet()

    /** Told when connecting fails; its value is the listener. */
    @JvmField var o: VenueAppHelper? = null

    @Volatile private var service: Any? = null

    /** Fetches the service interface. */
    fun l(accessor: Any?, scopes: Set<*>) {
        service = m(v)
    }

    fun q(): Any = service ?: throw IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.")

    /** The service interface over binder. */
    protected abstract fun m(binder: IBinder): Any
}
