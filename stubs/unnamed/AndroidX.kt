// Stands in for AndroidX emoji2 (MetadataRepoLoader and its callback, the loader's background thread factory and load run, EmojiCompat with its load, init callback and ListenerDispatcher, the config helpers) and profileinstaller's DiagnosticsCallback.
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Process
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadFactory
import java.util.concurrent.locks.ReadWriteLock
import java.util.concurrent.locks.ReentrantReadWriteLock

/** Diagnostics of a profile install: i a diagnostic, j a result code with data. */
interface DiagnosticsCallback {
    fun i()

    fun j(code: Int, data: Any?)
}

/** Loads emoji metadata, telling callback. */
fun interface MetadataRepoLoader {
    fun g(callback: MetadataRepoLoaderCallback)
}

/** Told that metadata loaded (a) or failed (b). */
interface MetadataRepoLoaderCallback {
    fun a(metadata: Any?)

    fun b(error: Throwable?)
}

/** Makes background-priority threads named a. */
class BackgroundThreadFactory(@JvmField val a: String) : ThreadFactory {
    override fun newThread(runnable: Runnable) = Thread({
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
        runnable.run()
    }, a)
}

/** Kind 2: loads metadata for loader a (a Provider of its context) and tells callback b, then shuts executor c down. */
class MetadataLoadRun(@JvmField val a: Any?, @JvmField val b: Any?, @JvmField val c: Any?, @JvmField val d: Int) : Runnable {
    override fun run() {
        val callback = b as MetadataRepoLoaderCallback
        try {
            val context = (a as Provider).get() as Context
            val provider = context.packageManager.queryIntentContentProviders(Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)
                .firstOrNull() ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
            callback.a(provider.providerInfo)
        } catch (e: Throwable) {
            callback.b(e)
        } finally {
            (c as ExecutorService).shutdown()
        }
    }
}

/** EmojiCompat: load state c (0 loading, 1 loaded, 2 failed) under lock a, callbacks b waiting for it, main handler d. */
class EmojiCompat {
    @JvmField val a: ReadWriteLock = ReentrantReadWriteLock()
    @JvmField val b = ArrayList<EmojiInitCallback>()
    @JvmField @Volatile var c = 0
    @JvmField val d = Handler(Looper.getMainLooper())

    fun c(): Int {
        a.readLock().lock()
        try {
            return c
        } finally {
            a.readLock().unlock()
        }
    }

    /** Loads with loader: loading (0) until it answers, then loaded (1) or failed (2), telling those waiting. */
    fun load(loader: MetadataRepoLoader) {
        a.writeLock().lock()
        try {
            c = 0
        } finally {
            a.writeLock().unlock()
        }
        loader.g(object : MetadataRepoLoaderCallback {
            override fun a(metadata: Any?) = settle(1, null)

            override fun b(error: Throwable?) = settle(2, error)
        })
    }

    private fun settle(state: Int, error: Throwable?) {
        a.writeLock().lock()
        try {
            c = state
            val waiting = ArrayList(b)
            b.clear()
            d.post(ListenerDispatcher(waiting, state, error))
        } finally {
            a.writeLock().unlock()
        }
    }

    companion object {
        private var instance: EmojiCompat? = null

        /** The EmojiCompat, made when first asked for. */
        @JvmStatic @Synchronized fun a(): EmojiCompat = instance ?: EmojiCompat().also { instance = it }
    }
}

/** Sets state a true once emoji load (a()); a failure (b) leaves it false. b is the owner. */
class EmojiInitCallback(@JvmField val a: FlagState, @JvmField val b: Any?) {
    fun a() {
        a.value = true
    }

    fun b(error: Throwable?) {}
}

/** Tells callbacks a that loading ended in state b (1 loaded, else failed with c). */
class ListenerDispatcher(@JvmField val a: List<EmojiInitCallback>, @JvmField val b: Int, @JvmField val c: Throwable?) : Runnable {
    override fun run() = a.forEach { if (b == 1) it.a() else it.b(c) }
}

/** Emoji config helper for API 28 and later. */
class EmojiConfigHelperApi28(a: Int) : EmojiConfigHelper(a)

/** Emoji config helper of kind a. */
open class EmojiConfigHelper(@JvmField val a: Int)
