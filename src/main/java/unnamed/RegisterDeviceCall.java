package unnamed;

import android.content.Context;
import kotlin.coroutines.Continuation;

/**
 * The resumable state of PlatformHelper.registerDevice. Resuming stores the outcome in result, sets
 * the sign bit on label and calls registerDevice again with this call. Kotlin checks that call's
 * arguments for null, so the call keeps the ones it was first given.
 */
public final class RegisterDeviceCall extends SuspendFunctionBase {
    public int label;
    public Object result;
    public PushSettings settings;
    public ApiClient client;
    private final PlatformHelper helper;
    private final Context firstContext;
    private final PushSettings firstSettings;
    private final ApiClient firstClient;

    public RegisterDeviceCall(PlatformHelper helper, Continuation<Object> completion, Context context,
            PushSettings settings, ApiClient client) {
        super(completion);
        this.helper = helper;
        firstContext = context;
        firstSettings = settings;
        firstClient = client;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return helper.registerDevice(firstContext, firstSettings, firstClient, this);
    }
}
