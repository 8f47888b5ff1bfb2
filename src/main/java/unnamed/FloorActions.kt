package unnamed

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The floor screen's model: the screen's requests go through its client. */
class FloorScreenModel(@JvmField val api: ApiClient)

/** A line whose delivered count the floor screen marks: a bill line. */
typealias DeliveryLine = BillLine

/** What runs once a staff member has signed in. */
typealias Action = Task

/** A staff member choosing to sign in with a PIN. */
class StaffMember(@JvmField val id: Int)

/** Where the floor screen hears that a line changed: kind 0 delivered, 1 removed. */
interface FeedbackSink {
    suspend fun lineChanged(kind: Byte)
}

/** A short text for a failed answer: the body's error, else its status. */
object ErrorText {
    @JvmStatic
    fun of(response: ApiResponse): String =
        response.errorCode() ?: if (response.statusCode == 0) "No answer" else "HTTP ${response.statusCode}"
}

/**
 * Ends a line request (kind 0 delivered, 1 removed): loading stops; on success the input is
 * cleared and the feedback sink is told, in the screen's scope.
 */
class LineResultHandler(
    @JvmField val scope: CoroutineScope,
    @JvmField val feedback: FeedbackSink,
    @JvmField val model: FloorScreenModel,
    @JvmField val inputState: StateCell,
    @JvmField val loadingState: StateCell,
    @JvmField val kind: Byte,
) {
    fun finish(success: Boolean) {
        loadingState.value = false
        if (success) {
            inputState.value = null
            scope.launch { feedback.lineChanged(kind) }
        }
    }
}

object ResponseHandling {
    /** A failure is toasted with the body's error, or message when it has none; the handler runs either way. */
    @JvmStatic
    fun handle(model: FloorScreenModel, context: Context, message: String?, response: ApiResponse, handler: LineResultHandler) {
        if (!response.isSuccessful()) Toast.makeText(context, response.errorCode() ?: message, Toast.LENGTH_SHORT).show()
        handler.finish(response.isSuccessful())
    }
}
