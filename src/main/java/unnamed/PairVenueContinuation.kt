/*
 * Pairs the device with a venue: the code is POSTed as JSON to the server's /phone/pair on
 * Dispatchers.IO, and a successful reply yields a token plus venue name, currency and decimals. On
 * success these go to the store's prefs and live values and a long toast names the venue;
 * otherwise error gets one of two messages. loading is cleared in both cases, before the outcome
 * is applied.
 */
package unnamed

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class PairVenueContinuation(
    private val server: String,
    private val code: String,
    private val store: SessionStore,
    private val context: Context,
    private val successFormat: String,
    private val errorMessage: String,
    private val fallbackMessage: String,
    private val loading: MutableValue,
    private val error: MutableValue,
) {
    suspend operator fun invoke() {
        val payload =
            JSONObject().put("code", code)
        val response =
            CoroutineHelpers.withContext(
                Dispatchers.IO,
                ApiRequest(server, "/phone/pair", "POST", null, payload, null),
            ) as HttpResult
        val paired =
            if (response.isSuccessful()) {
                // Any parse failure, such as a missing token or a body that is not JSON, yields
                // null and is handled like a failed request.
                runCatching {
                    val rootJson = JSONObject(response.body)
                    val venue = rootJson.optJSONObject("venue")
                    val token = rootJson.getString("token")
                    val name = venue?.optString("name") ?: ""
                    // Currency falls back to EUR unless the venue gives exactly three characters;
                    // decimals default to 2, also when venue is absent.
                    val currency =
                        venue?.optString("currency").takeIf {
                            it != null && it.length == 3
                        } ?: "EUR"
                    PairedVenue(
                        venue?.optInt("decimals", 2) ?: 2,
                        token,
                        name,
                        currency,
                    )
                }.getOrNull()
            } else {
                null
            }
        loading.setValue(false)
        if (paired != null) {
            val editor = store.prefs.edit()
            editor.putString("server", server)
            editor.putString("token", paired.token)
            editor.putString("venue", paired.name)
            editor.putString("currency", paired.currency)
            editor.putInt("decimals", paired.decimals)
            // A stored push value is dropped whenever a new pairing is saved.
            editor.remove("push")
            editor.apply()
            store.server.setValue(server)
            store.token.setValue(paired.token)
            store.venueName.setValue(paired.name)
            store.currency = paired.currency
            store.decimals = paired.decimals
            Toast.makeText(
                context,
                successFormat.format(paired.name),
                Toast.LENGTH_LONG,
            ).show()
        } else {
            // A status code of 0 means no response was received.
            error.setValue(if (response.statusCode == 0) errorMessage else fallbackMessage)
        }
    }
}
