package unnamed

import org.json.JSONArray

/** The call history screen's model: its client, and where a refused request is reported. */
class CallHistoryModel(@JvmField val api: ApiClient, @JvmField val onError: Callback)

/** The history list the screen shows; null when the answer could not be read. */
typealias HistoryState = MutableValue

object JsonUtil {
    /** The calls of a history array, read as the floor's calls are. */
    @JvmStatic
    fun toList(array: JSONArray?): List<*> = VenueJsonParser.parseCalls(array)
}
