/*
 * Makes one blocking JSON HTTP call to the paired server on Dispatchers.IO. ApiClient.request
 * builds an ApiRequest from the stored server and token and runs it through withContext. Invoking
 * the request builds a copy bound to the new continuation, and that copy's invokeSuspend rethrows
 * a failed resume value and then sends. send turns every IOException into status 0 with an empty
 * body, so callers read any failure from the ApiResponse.
 */
package unnamed

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

/** A server's answer. A status of 0 means no answer came. */
class ApiResponse(@JvmField val statusCode: Int, @JvmField val body: String) {
    /**
     * Both ends count: 200 and 299 succeed, while 0 (no answer), 304 and 400 do not.
     */
    fun isSuccessful(): Boolean = statusCode in 200..299

    /** The body's "error" value, or null when it has none. */
    fun errorCode(): String? = runCatching { JSONObject(body).optString("error") }.getOrNull()?.ifEmpty { null }
}

typealias HttpResult = ApiResponse

/** One HTTP call with a JSON body, run as a suspend block. */
class ApiRequest(
    @JvmField val server: String,
    @JvmField val path: String,
    @JvmField val method: String,
    @JvmField val token: String?,
    @JvmField val payload: JSONObject?,
    completion: Continuation<Any?>?,
) : SuspendLambdaBase(2, completion), BinaryBlock {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(first: Any?, second: Any?): Any? =
        (create(second as Continuation<Any?>?, first) as ApiRequest).invokeSuspend(Unit)

    override fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?> =
        ApiRequest(server, path, method, token, payload, completion)

    override fun invokeSuspend(result: Any?): Any? {
        ResultChecks.throwIfFailed(result)
        return send()
    }

    fun send(): ApiResponse {
        val connection = try {
            // With no stored server, request passes an empty string, so the URL is the path alone,
            // for example "/floor/session". That throws MalformedURLException, which is an
            // IOException, so the result is status 0.
            URL(server + path).openConnection() as HttpURLConnection
        } catch (e: IOException) {
            return ApiResponse(0, "")
        }
        return try {
            connection.requestMethod = method
            connection.connectTimeout = 10000
            connection.readTimeout = 15000
            connection.setRequestProperty("Accept", "application/json")
            if (token != null) connection.setRequestProperty("Authorization", "Bearer $token")
            if (payload != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(payload.toString().toByteArray(Charsets.UTF_8)) }
            }
            val status = connection.responseCode
            // Statuses of 400 and above carry their body on errorStream, which may be null and
            // then leaves the body empty.
            val stream = if (status >= 400) connection.errorStream else connection.inputStream
            ApiResponse(status, stream?.use { String(it.readBytes(), Charsets.UTF_8) } ?: "")
        } catch (e: IOException) {
            ApiResponse(0, "")
        } finally {
            connection.disconnect()
        }
    }
}

/** Calls the paired server with the paired token, off the caller's thread. */
class ApiClient(@JvmField val store: SessionStore) {
    /**
     * Returns the ApiResponse at once if the IO work finished without suspending. Otherwise it
     * returns COROUTINE_SUSPENDED, and the response goes to continuation later.
     */
    fun request(method: String, path: String, body: JSONObject?, continuation: Continuation<Any?>): Any? {
        // The server and token are read when the call is made, not when it is sent.
        val request = ApiRequest(
            store.server.getValue() as String? ?: "", path, method, store.token.getValue() as String?, body, null,
        )
        val call: suspend () -> Any? = { CoroutineHelpers.withContext(Dispatchers.IO, request) }
        return call.startCoroutineUninterceptedOrReturn(continuation)
    }
}
