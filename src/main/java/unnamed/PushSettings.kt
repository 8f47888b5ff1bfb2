package unnamed

import android.content.SharedPreferences

/** The push choice, kept in the app's preferences; "push" there holds the token the server has. */
class PushSettings(@JvmField val preferences: SharedPreferences) {
    fun isEnabled(): Boolean = preferences.getBoolean("push_enabled", true)
}
