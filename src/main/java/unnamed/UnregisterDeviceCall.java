/*
 * Keeps the helper and the first context and client, so that resuming calls unregisterDevice again
 * with them and passes this object as its continuation.
 */
package unnamed;

import android.content.Context;
import kotlin.coroutines.Continuation;

/** The resumable state of PlatformHelper.unregisterDevice; resumes as RegisterDeviceCall does. */
public final class UnregisterDeviceCall extends ResumableCall {
    private final PlatformHelper helper;
    private final Context firstContext;
    private final ApiClient firstClient;

    public UnregisterDeviceCall(PlatformHelper helper, Continuation<Object> completion, Context context,
            ApiClient client) {
        super(completion);
        this.helper = helper;
        // These fields are final and set only here, so every resume passes the same context and
        // client.
        firstContext = context;
        firstClient = client;
    }

    @Override
    public Object resume() {
        return helper.unregisterDevice(firstContext, firstClient, this);
    }
}
