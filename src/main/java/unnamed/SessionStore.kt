package unnamed

import android.content.SharedPreferences

/** A value that the screens observe. */
class MutableValue(initial: Any?) {
    @Volatile
    private var current: Any? = initial

    fun getValue(): Any? = current

    fun setValue(value: Any?) {
        current = value
    }
}

/** The paired session, read from and saved to the app's preferences. */
class SessionStore(@JvmField val prefs: SharedPreferences) {
    @JvmField val server = MutableValue(prefs.getString("server", null))
    @JvmField val token = MutableValue(prefs.getString("token", null))
    @JvmField val venueName = MutableValue(prefs.getString("venue", null))
    @JvmField var currency: String = prefs.getString("currency", null) ?: "EUR"
    @JvmField var decimals: Int = prefs.getInt("decimals", 2)
}
