package unnamed;

import android.content.Context;
import kotlin.coroutines.Continuation;

/** The resumable state of PlatformHelper.unregisterDevice; resumes as RegisterDeviceCall does. */
public final class UnregisterDeviceCall extends SuspendFunctionBase {
    public int label;
    public Object result;
    private final PlatformHelper helper;
    private final Context firstContext;
    private final ApiClient firstClient;

    public UnregisterDeviceCall(PlatformHelper helper, Continuation<Object> completion, Context context,
            ApiClient client) {
        super(completion);
        this.helper = helper;
        firstContext = context;
        firstClient = client;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return helper.unregisterDevice(firstContext, firstClient, this);
    }
}
