// Stands in for Firebase Messaging's token work on its executors.
package unnamed

import com.google.firebase.messaging.FirebaseMessaging

/** Kind 1 fetches the token into source, kind 0 deletes it and completes with null. */
class TokenTask(
    private val messaging: FirebaseMessaging,
    private val source: TaskSource,
    private val kind: Int,
) : Runnable {
    override fun run() {
        try {
            if (kind == 1) {
                source.setResult(messaging.blockingGetToken())
            } else {
                messaging.blockingDeleteToken()
                source.setResult(null)
            }
        } catch (e: Exception) {
            source.setException(e)
        }
    }
}
