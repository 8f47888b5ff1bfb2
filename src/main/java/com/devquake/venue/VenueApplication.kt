package com.devquake.venue

import android.app.Application
import unnamed.EmojiCompat
import unnamed.VenueAppHelper

/** The app. */
class VenueApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // An uncaught exception leaves a crash report, then goes on to the previous handler.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                VenueAppHelper(this, null).writeCrashReport(throwable, emptyMap<String, String>())
            } catch (_: Throwable) {
            }
            previous?.uncaughtException(thread, throwable)
        }
        // Emoji metadata loads with the app's own loader, as the platform's startup initializer does.
        EmojiCompat.a().load(VenueAppHelper(this))
    }
}
