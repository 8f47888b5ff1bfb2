/*
 * Runs one of three suspendable floor requests, chosen by kind: 0 sends a PUT that raises a
 * delivery line's delivered count by one, 1 sends a DELETE for that line, and 2 posts a staff PIN
 * to open a floor session. invoke goes through create, which copies the captured fields into a
 * fresh instance with a new completion, and then starts that copy's invokeSuspend with Unit.
 * invokeSuspend is entered twice when the request suspends. The first pass saves what it needs
 * into mutable fields and sets resumed, and the second pass reads those fields back and finishes
 * with the response. Kinds 0 and 1 pass the response to ResponseHandling, while kind 2 writes the
 * outcome into the loading, selection and error state cells itself.
 */
package unnamed

import android.content.Context
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope

import org.json.JSONObject

/**
 * The same fields hold different things for each kind, so each branch casts them back to the types
 * its constructor stored.
 */
class FloorRequestTask : SuspendLambdaBase, BinaryBlock {
    /**
     * Holds the owning model for kinds 0 and 1, or the scope given to create for kind 2, so it is
     * still there after a suspension.
     */
    @JvmField var savedOwner: Any? = null
    /**
     * Set just before the request is sent, so a true value on entry means this call is resuming
     * with the response.
     */
    @JvmField var resumed: Boolean = false
    @JvmField val kind: Byte
    @JvmField val api: Any?
    @JvmField val payload: Any?
    @JvmField val target: Any?
    @JvmField val output: Any?
    @JvmField val inputState: StateCell
    @JvmField val loadingState: StateCell
    @JvmField val environment: Any?
    @JvmField val message: String?
    @JvmField var extra: Any? = null
    @JvmField var text: String? = null

    /**
     * Session constructor for kind 2. The wrong-PIN, wait and fallback messages go into text,
     * message and payload, and the error branch reads them back from there.
     */
    constructor(
        client: ApiClient,
        staff: StaffMember,
        onSuccess: Action,
        wrongPinMessage: String?,
        waitMessage: String?,
        fallbackMessage: String?,
        pinState: StateCell,
        loadingState: StateCell,
        selectionState: StateCell,
        errorState: StateCell,
        completion: Continuation<Any?>?
    ) : super(2, completion) {
        kind = 2
        api = client
        extra = staff
        environment = onSuccess
        text = wrongPinMessage
        message = waitMessage
        payload = fallbackMessage
        inputState = pinState
        this.loadingState = loadingState
        target = selectionState
        output = errorState
    }

    /**
     * Line constructor for kinds 0 and 1; the caller picks the operation through kind.
     */
    constructor(
        model: FloorScreenModel,
        line: DeliveryLine,
        scope: CoroutineScope,
        feedback: FeedbackSink,
        inputState: StateCell,
        loadingState: StateCell,
        context: Context,
        message: String?,
        completion: Continuation<Any?>?,
        kind: Byte
    ) : super(2, completion) {
        this.kind = kind
        api = model
        payload = line
        target = scope
        output = feedback
        this.inputState = inputState
        this.loadingState = loadingState
        environment = context
        this.message = message
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(first: Any?, second: Any?): Any? {
        val scope = first as CoroutineScope?
        val completion = second as Continuation<Any?>?
        return when (kind) {
            // All three branches do the same thing: build a fresh copy through create and start it
            // with Unit as the first result.
            0.toByte() -> (create(completion, scope) as FloorRequestTask).invokeSuspend(Unit)
            1.toByte() -> (create(completion, scope) as FloorRequestTask).invokeSuspend(Unit)
            else -> (create(completion, scope) as FloorRequestTask).invokeSuspend(Unit)
        }
    }

    override fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?> {
        return when (kind) {
            0.toByte() -> FloorRequestTask(
                api as FloorScreenModel,
                payload as DeliveryLine,
                target as CoroutineScope,
                output as FeedbackSink,
                inputState,
                loadingState,
                environment as Context,
                message,
                completion,
                0.toByte()
            )
            1.toByte() -> FloorRequestTask(
                api as FloorScreenModel,
                payload as DeliveryLine,
                target as CoroutineScope,
                output as FeedbackSink,
                inputState,
                loadingState,
                environment as Context,
                message,
                completion,
                1.toByte()
            )
            else -> {
                // Only kind 2 keeps the value passed to create, storing it in savedOwner on the
                // new task.
                val task = FloorRequestTask(
                    api as ApiClient,
                    extra as StaffMember,
                    environment as Action,
                    text,
                    message,
                    payload as String?,
                    inputState,
                    loadingState,
                    target as StateCell,
                    output as StateCell,
                    completion
                )
                task.savedOwner = value
                task
            }
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        var response = result
        when (kind) {
            0.toByte() -> {
                val scope = api as FloorScreenModel
                val resumedNow = resumed
                var msg: String? = message
                val ctx: Context
                val owner: FloorScreenModel
                // Resuming path: restores the message, context and owner that were saved before
                // the request suspended.
                if (resumedNow) {
                    if (!resumedNow) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    msg = text
                    ctx = extra as Context
                    owner = savedOwner as FloorScreenModel
                    ResultChecks.throwIfFailed(response)
                } else {
                    ResultChecks.throwIfFailed(response)
                    ctx = environment as Context
                    val client = scope.api as ApiClient
                    val item = payload as DeliveryLine
                    val lineId = item.id
                    // Sends the count one above the current value, e.g. delivered 3 is sent as
                    // {"delivered": 4}.
                    val nextDelivered = item.delivered + 1
                    // These must be saved before the request. On suspension this method returns,
                    // and the resumed call can only see what is in the fields.
                    savedOwner = scope
                    extra = ctx
                    text = msg
                    resumed = true
                    response = client.request(
                        "PUT",
                        "/floor/lines/$lineId",
                        JSONObject().put("delivered", nextDelivered),
                        this
                    )
                    // On suspension the marker is returned, and the response arrives later through
                    // a second invokeSuspend call.
                    if (response == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    owner = scope
                }
                // The handler receives the screen scope, the feedback sink, the model, both state
                // cells and the kind, so an update and a delete can be told apart.
                val config = LineResultHandler(
                    target as CoroutineScope,
                    output as FeedbackSink,
                    scope,
                    inputState,
                    loadingState,
                    0.toByte()
                )
                ResponseHandling.handle(owner, ctx, msg, response as ApiResponse, config)
                return Unit
            }
            1.toByte() -> {
                val scope = api as FloorScreenModel
                val resumedNow = resumed
                var msg: String? = message
                val ctx: Context
                val owner: FloorScreenModel
                if (resumedNow) {
                    if (!resumedNow) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    msg = text
                    ctx = extra as Context
                    owner = savedOwner as FloorScreenModel
                    ResultChecks.throwIfFailed(response)
                } else {
                    ResultChecks.throwIfFailed(response)
                    ctx = environment as Context
                    val client = scope.api as ApiClient
                    val lineId = (payload as DeliveryLine).id
                    savedOwner = scope
                    extra = ctx
                    text = msg
                    resumed = true
                    // Same save-then-suspend sequence as the update, but the request has no body.
                    response = client.request("DELETE", "/floor/lines/$lineId", null, this)
                    if (response == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    owner = scope
                }
                val config = LineResultHandler(
                    target as CoroutineScope,
                    output as FeedbackSink,
                    scope,
                    inputState,
                    loadingState,
                    1.toByte()
                )
                ResponseHandling.handle(owner, ctx, msg, response as ApiResponse, config)
                return Unit
            }
            else -> {
                val errorState = output as StateCell
                // For kind 2, savedOwner was filled in by create with the scope that was passed to
                // invoke.
                val scope = savedOwner as CoroutineScope?
                val resumedNow = resumed
                if (resumedNow) {
                    if (!resumedNow) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwIfFailed(response)
                } else {
                    ResultChecks.throwIfFailed(response)
                    val client = api as ApiClient
                    val staffId = (extra as StaffMember).id
                    // The PIN is read from the input state cell at the moment the request is sent.
                    val pin = inputState.value as String?
                    savedOwner = scope
                    resumed = true
                    response = client.request(
                        "POST",
                        "/floor/session",
                        JSONObject().put("staffId", staffId).put("pin", pin),
                        this
                    )
                    if (response == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
                val reply = response as ApiResponse
                // Loading is cleared for every outcome before the reply is examined.
                loadingState.value = false
                // Success clears the selection cell and runs the success action. The error codes
                // "pinWrong" and "pinWait" select the wrong-PIN message or the wait message.
                if (reply.isSuccessful()) {
                    (target as StateCell).value = null
                    (environment as Action).run()
                } else if (Equality.same(reply.errorCode(), "pinWrong")) {
                    errorState.value = text
                } else if (Equality.same(reply.errorCode(), "pinWait")) {
                    errorState.value = message
                } else {
                    // Fall back to the default message when the body carries no readable error
                    val parsed: Any? = try {
                        // JSONObject and getString throw on an unparsable body or a missing key.
                        // The throwable is wrapped in ResultFailure instead of being propagated.
                        JSONObject(reply.body).getString("error")
                    } catch (e: Throwable) {
                        ResultFailure(e)
                    }
                    // A ResultFailure selects the fallback string held in payload; otherwise the
                    // parsed error text goes into the error cell.
                    val fallback = payload as String?
                    errorState.value = (if (parsed is ResultFailure) fallback else parsed) as String?
                }
                return Unit
            }
        }
    }
}
