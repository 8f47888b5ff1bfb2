/*
 * Holds one suspended call of PlatformHelper.uploadPushToken: the constructor keeps the helper and
 * the call's first settings, client and token, and resume calls uploadPushToken again with those
 * same arguments, passing this object as the continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;

/** The resumable state of PlatformHelper.uploadPushToken; resumes as RegisterDeviceCall does. */
public final class UploadTokenCall extends ResumableCall {
    public PushSettings settings;
    public String token;
    private final PlatformHelper helper;
    private final PushSettings firstSettings;
    private final ApiClient firstClient;
    private final String firstToken;

    public UploadTokenCall(PlatformHelper helper, Continuation<Object> completion, PushSettings settings,
            ApiClient client, String token) {
        super(completion);
        this.helper = helper;
        firstSettings = settings;
        firstClient = client;
        firstToken = token;
    }

    @Override
    public Object resume() {
        return helper.uploadPushToken(firstSettings, firstClient, firstToken, this);
    }
}
