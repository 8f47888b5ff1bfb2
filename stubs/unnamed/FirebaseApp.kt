// Stands in for Firebase common: FirebaseApp, FirebaseOptions and the component event bus.
package unnamed

import android.content.Context

/** The settings an app is set up with. */
class AppOptions(
    @JvmField val applicationId: String,
    @JvmField val apiKey: String,
    @JvmField val databaseUrl: String?,
    @JvmField val gaTrackingId: String?,
    @JvmField val gcmSenderId: String?,
    @JvmField val storageBucket: String?,
    @JvmField val projectId: String?,
)

/** The Firebase app of this process, set up once with initialize. */
class AppHandle private constructor(context: Context, @JvmField val options: AppOptions) {
    private val context: Context = context.applicationContext ?: context

    @JvmField val eventBus = EventBus()

    val applicationContext: Context
        get() = context

    /** Apps here are never deleted, so there is nothing to refuse. */
    fun checkNotDeleted() {}

    companion object {
        private val apps = ArrayList<AppHandle>()

        @JvmStatic
        fun getApps(): List<AppHandle> = synchronized(apps) { apps.toList() }

        @JvmStatic
        fun getDefault(): AppHandle = synchronized(apps) {
            apps.firstOrNull() ?: throw IllegalStateException("Default FirebaseApp is not initialized in this process")
        }

        @JvmStatic
        fun initialize(context: Context, options: AppOptions): AppHandle = synchronized(apps) {
            check(apps.isEmpty()) { "FirebaseApp name [DEFAULT] already exists!" }
            AppHandle(context, options).also { apps.add(it) }
        }
    }
}

/** Hands events to the subscribed handlers. */
class EventBus {
    private val handlers = LinkedHashSet<Any>()

    fun subscribe(handler: Any) {
        synchronized(handlers) { handlers.add(handler) }
    }

    fun unsubscribe(handler: Any) {
        synchronized(handlers) { handlers.remove(handler) }
    }
}
