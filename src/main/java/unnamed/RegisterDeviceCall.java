package unnamed;

import android.content.Context;
import kotlin.coroutines.Continuation;

/**
 * The resumable call of PlatformHelper.registerDevice. Kotlin checks that function's arguments for
 * null, so the call keeps the ones it was first given.
 */
public final class RegisterDeviceCall extends ResumableCall {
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
    public Object resume() {
        return helper.registerDevice(firstContext, firstSettings, firstClient, this);
    }
}
